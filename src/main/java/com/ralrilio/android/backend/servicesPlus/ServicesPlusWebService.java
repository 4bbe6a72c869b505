/*
 * Runs HTTP requests that return text on a background task and reports the outcome to a
 * ServicesPlusResultListener. launchRequest builds a ServicesPlusRequest, attaches POST parameters
 * when given, and starts a ServicesPlusAsyncTask that listens to itself. When the task ends, it
 * reads the response text from the request and chooses success or failure from the request's final
 * state. One shared instance serves all callers.
 */
package com.ralrilio.android.backend.servicesPlus;

import android.util.Log;

import com.ralrilio.android.utils.Utils;
import com.dranelor.base.http.Request;
import com.dranelor.base.http.RequestState;
import com.dranelor.base.http.RequestType;
import com.dranelor.base.threading.AsyncTask;
import com.dranelor.base.threading.AsyncTaskListener;

import java.io.InputStream;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServicesPlusWebService {

	class ServicesPlusRequest extends Request {

		/**
		 * The text starts empty, so a request that never computed a response still has empty text.
		 */
		protected String message = "";

		public ServicesPlusRequest(String url, RequestType requestType) {
			super(url, requestType);
		}

		@Override
		protected void computeResponse(InputStream stream) {
			// The whole response body is kept as one string, which onTaskEnded reads back.
			message = Utils.streamToString(stream);

		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

	class ServicesPlusAsyncTask extends AsyncTask implements
			AsyncTaskListener {

		private ServicesPlusResultListener listener;

		public ServicesPlusAsyncTask(ServicesPlusRequest request,
				ServicesPlusResultListener listener) {
			super(request);
			// The task is its own listener, so onTaskEnded below is what turns the request result
			// into the caller's callback.
			setAsyncTaskListener(this);
			this.listener = listener;
		}

		@Override
		public void onTaskStarted(AsyncTask asyncTask) {
		}

		@Override
		public void onTaskEnded(AsyncTask asyncTask) {

			ServicesPlusRequest request = (ServicesPlusRequest) asyncTask
					.getRequest();
			String content = request.getMessage();

			// Any end state other than FINISHED_NORMALY counts as a failure. The response text is
			// still passed along, and null text becomes an empty string in either branch.
			if (asyncTask.getRequest().getState() != RequestState.FINISHED_NORMALY) {
				if (content != null) {
					listener.onRequestFailed(content);

				} else {
					listener.onRequestFailed("");
				}
			} else {
				if (content != null) {

					listener.onRequestSucess(content);

				} else {
					listener.onRequestSucess("");
				}
			}

		}

		@Override
		public void onTaskProgressUpdated(AsyncTask asyncTask, int progress) {
		}
	}

	interface ServicesPlusResultListener {
		void onRequestSucess(String message);

		void onRequestFailed(String message);
	}

	// Singleton
	////////////////
	private static ServicesPlusWebService instance = new ServicesPlusWebService();

	public static ServicesPlusWebService instance() {
		return instance;
	}

	private ServicesPlusWebService() {
	}
	
	public void launchRequest(String url, RequestType requestType, ServicesPlusResultListener listener, List<BasicNameValuePair> params) {
		// Without a listener nothing is sent at all, since no one could receive the result.
		if (listener != null) {

			ServicesPlusRequest request = new ServicesPlusRequest(
					url,
					requestType);
			
			
			Log.d("APCE", url);


			if (params != null) {
				
				request.setValueToPost(params);

			}

			ServicesPlusAsyncTask asyncRequest = new ServicesPlusAsyncTask(
					request, listener);
			asyncRequest.execute();
		}
		
		
	}
	
}
