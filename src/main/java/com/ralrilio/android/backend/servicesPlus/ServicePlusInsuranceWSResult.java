/*
 * Posts an insurance form to the backend and passes the server's text reply to a
 * ServicePlusListener. Instances come only from post(), which hands a new one to
 * ServicesPlusWebService as the callback for that single request.
 */
package com.ralrilio.android.backend.servicesPlus;

import com.ralrilio.android.backend.ServicePlusListener;
import com.dranelor.base.http.RequestType;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServicePlusInsuranceWSResult implements
		ServicesPlusWebService.ServicesPlusResultListener {
	private ServicePlusListener listener = null;

	public static void post(ServicePlusListener listener,
			List<BasicNameValuePair> params) {
		String url = "https://www.backend.example/iphone/assurance.formulaire.php";
		ServicesPlusWebService.instance().launchRequest(url, RequestType.POST,
				new ServicePlusInsuranceWSResult(listener), params);
	}

	private ServicePlusInsuranceWSResult(ServicePlusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRequestSucess(String message) {
		// The null check, together with clearing the listener, keeps a second callback from being
		// forwarded.
		if (listener != null) {
			listener.onReceivedMessage(message);
			listener = null;
		}

	}

	@Override
	public void onRequestFailed(String message) {
		if (listener != null) {
			listener.onFailedReceivingMessage();
			listener = null;
		}
	}

}
