package com.dranelor.base.threading;

/**
 * Callbacks of an AsyncTask, all made on the main thread.
 */
public interface AsyncTaskListener {

	/**
	 * Called by execute(), before the request starts.
	 */
	public void onTaskStarted(AsyncTask asyncTask);

	public void onTaskProgressUpdated(AsyncTask asyncTask, int progress);

	/**
	 * Called once the request has finished; its outcome is in getRequest().getState().
	 */
	public void onTaskEnded(AsyncTask asyncTask);
}
