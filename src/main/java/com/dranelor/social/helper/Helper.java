/*
 * Base class that ties a session, an engine, a DialogManager and a login flow together for one
 * network, with subclasses supplying the session class, the engine and the login helper. create
 * must be called with a Context before anything else, since session storage, the engine and the
 * dialogs all use it; destroy cancels the login and running tasks and releases the dialogs.
 * execute runs a Request in a RequestTask behind the progress dialog when the session is logged in
 * or login is not required; otherwise it starts a login and runs the request once that login
 * finishes. The session is cached in a field and read from SessionManager in a single slot.
 */
package com.dranelor.social.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.util.Log;

import com.dranelor.social.Engine;
import com.dranelor.social.LoginHelper;
import com.dranelor.social.LoginListener;
import com.dranelor.social.Session;
import com.dranelor.social.SocialException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Clase principale pour accéder à un reséau social.
 *
 * Il gére la session, le login avec l'interface web et l'éxecution des requêtes à la sauce asynchronous http request.
 *
 */
public abstract class Helper<S extends Session, E extends Engine> {

	/**
	 * Slot passed to SessionManager, so every helper using the same configuration resource shares
	 * slot 0.
	 */
	private static final int SESSION_ID = 0;

	protected final int configurationResourceId;
	protected final int progressTitleResourceId;
	protected final int progressMessageResourceId;

	private Context context;

	private S session;
	private E engine;
	private DialogManager dialogManager;
	private LoginHelper<S> loginHelper;

	/**
	 * Holds each task from its onPreExecute until onPostExecute or onCancelled, so destroy can
	 * cancel the ones still running.
	 */
	private Collection<RequestTask<S, E>> tasks;

	public Helper(int configurationResourceId, int progressTitleResourceId, int progressMessageResourceId) {
		this.tasks = Collections.synchronizedCollection(new ArrayList<RequestTask<S, E>>());
		this.configurationResourceId = configurationResourceId;
		this.progressTitleResourceId = progressTitleResourceId;
		this.progressMessageResourceId = progressMessageResourceId;
	}

	protected String getLogTag() {
		return getClass().getSimpleName();
	}

	protected Context getContext() {
		return context;
	}

	protected DialogManager newDialogManager() {
		return new DialogManager(context, getLogTag(), progressTitleResourceId, progressMessageResourceId);
	}

	/**
	 * True between create and destroy, since create sets the context and destroy clears it.
	 */
	public final boolean isCreated() {
		return context != null;
	}

	public final void create(Context context) {
		this.context = context;
		// The engine is built before the dialog manager and only then given the context.
		this.engine = newEngine();
		this.dialogManager = newDialogManager();
		this.engine.create(context);
	}

	public final void destroy() {
		this.context = null;
		this.engine = null;
		if (loginHelper != null) {
			loginHelper.cancel();
		}
		for (RequestTask<S, E> task : tasks) {
			task.cancel(true);
		}
		// destroy needs a prior create, because it releases the dialog manager and then drops it.
		this.dialogManager.release();
	  	this.dialogManager = null;
	}

	public final void clearSession() {
		// Writes the configuration defaults and marks the slot as unsaved, then reloads so the
		// cached session holds those defaults.
		SessionManager.clearSession(context, configurationResourceId, SESSION_ID, getSessionClass());
		loadSession();
	}

	public final S getSession() {
		// Loads lazily on the first call and returns the cached session after that.
		return session == null ? loadSession() : session;
	}

	/**
	 * Always reads storage and replaces the cached session.
	 */
	public final S loadSession() {
		session = SessionManager.loadSession(context, configurationResourceId, SESSION_ID, getSessionClass());
		return session;
	}

	public final void saveSession(S session) {
		this.session = session;
		SessionManager.saveSession(context, configurationResourceId, SESSION_ID, session);
	}

	public final E getEngine() {
		return engine;
	}

	public final DialogManager getDialogManager() {
		return dialogManager;
	}

	public final LoginHelper<S> getLoginHelper() {
		// Only one login runs at a time; asking for a new helper cancels the one in progress.
		if (loginHelper != null) {
			// on cancel ancien login
			loginHelper.cancel();
		}

		// creation nouvelle login helper
		loginHelper = newLoginHelper();

		// boite de dialogue de login
		LoginDialogListener<S> loginDialogListener = new LoginDialogListener<S>(context, dialogManager, loginHelper);
		// The login starts from the freshly stored session rather than the cached one, and it uses
		// the WebView that the dialog listener will show.
		loginHelper.init(loginDialogListener.getWebView(), loadSession());

		// logging des evenements
		loginHelper.addLoginListener(new LoginListener.Logger<S>(Log.DEBUG, getLogTag()));

		// ajout de la boite de dialogue au listener du login helper
		loginHelper.addLoginListener(loginDialogListener);

		// sauvegarde de la session apres reussite du login
		loginHelper.addLoginListener(new LoginListener.Default<S>() {
			// Each outcome clears the field, so the next getLoginHelper does not cancel a login
			// that has already ended.
			@Override
			public void onLoginFinished(S session) {
				saveSession(session);
				loginHelper = null;
			}

			@Override
			public void onLoginCanceled(S session) {
				loginHelper = null;
			}

			@Override
			public void onLoginFailed(S session, SocialException exception) {
				loginHelper = null;
			}
		});

		return loginHelper;
	}

	/**
	 * Returns a new helper, built as above, with the caller's listener added after the built-in
	 * ones.
	 */
	public final LoginHelper<S> getLoginHelper(LoginListener<S> loginListener) {
		LoginHelper<S> loginHelper = getLoginHelper();
		loginHelper.addLoginListener(loginListener);
		return loginHelper;
	}

	private void nativeExecute(final Request<S, E> request, RequestListener<S, E> callerListener) {

		// execute calls getSession before reaching here, so the session field is loaded when the
		// task captures it.
		final RequestTask<S, E> task = new RequestTask<S, E>(session, engine, request, dialogManager);

		// A user cancel on the progress dialog cancels this task through AsyncTask.cancel.
		final OnCancelListener onCancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		};

		RequestListener.Wrapper<S, E> requestListener = new RequestListener.Wrapper<S, E>();

		// Added first, so the Wrapper runs this bookkeeping before the caller's listener on every
		// callback.
		requestListener.addListener(new RequestListener<S, E>() {
			@Override
			public void onPreExecute(E engine, S session) {
				tasks.add(task);
				dialogManager.showProgressDialog(onCancelListener);
			}

			@Override
			public void onPostExecute(E engine, S session) {
				dialogManager.hideProgressDialog(onCancelListener);
				tasks.remove(task);
			}

			@Override
			public void onCancelled(E engine, S session) {
				// Cancellation can arrive after destroy has cleared the dialog manager, hence the
				// null check here only.
				if (dialogManager != null) {
					dialogManager.hideProgressDialog(onCancelListener);
				}
				tasks.remove(task);
			}
		});

		if (callerListener != null) {
			requestListener.addListener(callerListener);
		}

		task.setListener(requestListener);
		task.execute();
	}

	public final void execute(final boolean login, final Request<S, E> request, final RequestListener<S, E> requestListener) {
		// With login false, the request runs even when the session is logged out.
		if (getSession().isLoggedIn() || !login) {
			nativeExecute(request, requestListener);
		} else {
			// The request runs only after a successful login; if the login is cancelled or fails,
			// the request is dropped.
			getLoginHelper(new LoginListener.Default<S>() {
				@Override
				public void onLoginFinished(S session) {
					nativeExecute(request, requestListener);
				}
			}).login();
		}
	}

	public final void execute(boolean login, Request<S, E> request) {
		execute(login, request, null);
	}

	// defaut (login)

	public final void execute(Request<S, E> request, RequestListener<S, E> requestListener) {
		execute(true, request, requestListener);
	}

	public final void execute(Request<S, E> request) {
		execute(true, request, null);
	}

	public final void execute(RequestListener<S, E> requestListener) {
		// With a null request the task skips the run but still fires its callbacks, so the
		// listener runs behind the progress dialog once login is ensured.
		execute(true, null, requestListener);
	}

	// impl

	protected abstract Class<S> getSessionClass();

	protected abstract E newEngine();

	public abstract LoginHelper<S> newLoginHelper();
}
