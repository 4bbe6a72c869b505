/*
 * Fetches a list of banks as JSON and hands it to an APCEJSONListener as a Bundle. get() starts a
 * GET through the shared WebService and passes a new instance as the callback. On an array reply,
 * each element becomes a Bundle holding id, name and logo strings, and the Bundles are stored
 * together under the banks key. A JSON object reply, a request failure or any malformed element
 * ends in onFailedReceivingBundle instead.
 */
package com.ralrilio.android.backend.servicesPlus;

import android.os.Bundle;
import android.util.Log;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePlusBankWS implements WebService.JSONListener {

	/**
	 * These keys are used both to read each JSON element and to store values in the returned
	 * Bundles, so callers read the results back with the same constants.
	 */
	public static final String banks = "banques";
	public static final String id = "id";
	public static final String name = "nom";
	public static final String logo = "logo";
	private static final String TAG = ServicePlusBankWS.class.getName();

	public interface QRCategoryListener {
		void onFailedReceivingBundle();

		void onReceivedBundle(Bundle bundle);
	}

	private static final String URL = "http://www.backend.example/iphone/banque.liste.php";
	private APCEJSONListener listener = null;

	// ------------------ Constructor

	public ServicePlusBankWS(APCEJSONListener listener) {
		this.listener = listener;
	}

	public static void get(APCEJSONListener listener) {

		String url = URL;
		Log.d(TAG, url);
		WebService.instance().launchJSONRequest(url, RequestType.GET, new ServicePlusBankWS(listener), null, true);
	}

	@Override
	public void onJSONRequestFinished(JSONObject result) {
		// An object reply is not the expected list, so it is reported as a failure, and clearing
		// the listener keeps any later callback from reaching it.
		if (listener != null) {

			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONArray result) {

		if (listener != null) {

			Bundle bundleToReturn = new Bundle();
			Bundle bankBundle = null;
			int nbBanks = result.length();
			Bundle[] arrayBundle = new Bundle[nbBanks];

			JSONObject jsonObj;

			for (int i = 0; i < nbBanks; i++) {

				try {

					bankBundle = new Bundle();
					jsonObj = result.getJSONObject(i);

					bankBundle.putString(id, jsonObj.getString(id));
					bankBundle.putString(name, jsonObj.getString(name));
					bankBundle.putString(logo, jsonObj.getString(logo));

				} catch (JSONException e) {

					e.printStackTrace();
					// One bad element aborts the whole list: the failure path notifies the
					// listener and clears it, and the return keeps the partly filled array from
					// being delivered.
					onJSONRequestFailed(null);
					return;
				}

				arrayBundle[i] = bankBundle;
			}

			bundleToReturn.putParcelableArray(banks, arrayBundle);
			listener.onReceivedBundle(bundleToReturn);

		}
	}

	@Override
	public void onJSONRequestFailed(String errorMessage) {
		if (listener != null) {

			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

}
