package com.dranelor.base.threading;

import com.dranelor.base.http.Request;

/**
 * Runs a Request off the main thread (request.start() in the background) and tells its listener
 * on the main thread: onTaskStarted when executed, onTaskEnded when the request is over.
 */
public class AsyncTask extends android.os.AsyncTask<Void, Integer, Void> {

	private final Request request;
	private AsyncTaskListener asyncTaskListener;

	public AsyncTask(Request request) {
		super();
		this.request = request;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public Request getRequest() {
		return request;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onTaskStarted(this);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		request.start();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onTaskProgressUpdated(this, values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onTaskEnded(this);
		}
	}
}
