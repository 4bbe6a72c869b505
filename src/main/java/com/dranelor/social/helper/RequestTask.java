/*
 * Runs a Request on the AsyncTask background thread and relays the task's lifecycle to one
 * RequestListener on the UI thread. An exception from the request is not rethrown: it is published
 * as progress, shown through the DialogManager, and the task ends with false. The listener must be
 * set before execute to receive onPreExecute.
 */
package com.dranelor.social.helper;

import android.os.AsyncTask;

import com.dranelor.social.Engine;
import com.dranelor.social.Session;

/**
 * Gestion asynchrome des requêtes passeport des réseaux sociaux.
 *
 * Et détails des exceptions dues aux requêtes lorsqu'un DialogManager est passé au constructeur.
 *
 */
public class RequestTask<S extends Session, E extends Engine> extends AsyncTask<Object, Exception, Boolean> {

	private final S session;

	private final E engine;

	private final Request<S, E> request;

	private final DialogManager dialogManager;

	private RequestListener<S, E> listener;

	public RequestTask(S session, E engine, Request<S, E> request, DialogManager dialogManager) {
		super();
		this.session = session;
		this.engine = engine;
		this.request = request;
		this.dialogManager = dialogManager;
	}

	public void setListener(RequestListener<S, E> listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			if (request != null) {
				request.run(engine, session);
			}
			// A null request counts as success.
			return true;
		} catch (Exception exception) {
			// publishProgress hands the exception to onProgressUpdate on the UI thread.
			publishProgress(exception);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The Boolean result is not passed on, so the listener gets onPostExecute after both
		// success and failure.
		if (listener != null) {
			listener.onPostExecute(engine, session);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(engine, session);
		}
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled(engine, session);
		}
	}

	@Override
	protected void onProgressUpdate(Exception... values) {
		// A cancelled task shows no error; only the first value is read because each publish
		// carries one exception.
		if (dialogManager != null && !isCancelled()) {
			dialogManager.showException(values[0]);
		}
	}
}
