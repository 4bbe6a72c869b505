/*
 * Defines the callbacks a LoginHelper makes at each login stage, with two ready implementations:
 * one that does nothing and one that writes each stage to the Android log. A login sends
 * onLoginStarted first, then onLoginFormLoaded and onLoginFormSumbitted in pairs (several times if
 * the form is shown again), and at most one of finished, failed or canceled, since all three are
 * guarded by the same ended flag.
 */
package com.dranelor.social;

import android.util.Log;

/**
 * Listener des étapes du login d'un LoginHelper.
 *
 * Toutes les méthodes sont appelées dans la thread UI.
 *
 */
public interface LoginListener<S extends Session> {

	/**
	 * A no-op base, so subclasses override only the stages they need.
	 */
	class Default<S extends Session> implements LoginListener<S> {
		@Override
		public void onLoginStarted(S session) {}
		@Override
		public void onLoginFormLoaded(S session) {}
		@Override
		public void onLoginFormSumbitted(S session) {}
		@Override
		public void onLoginFinished(S session) {}
		@Override
		public void onLoginFailed(S session, SocialException exception) {}
		@Override
		public void onLoginCanceled(S session) {}
	}

	/**
	 * Logs each stage with the given priority and tag.
	 */
	class Logger<S extends Session> implements LoginListener<S> {

		/**
		 * An android.util.Log priority such as Log.DEBUG, handed to Log.println as is.
		 */
		private final int priority;
		private final String tag;

		public Logger(int priority, String tag) {
			this.priority = priority;
			this.tag = tag;
		}

		@Override
		public void onLoginStarted(S session) {
			// The session appears through its toString.
			Log.println(priority, tag, "login started: " + session);
		}

		@Override
		public void onLoginFormLoaded(S session) {
			Log.println(priority, tag, "login form loaded: " + session);
		}

		@Override
		public void onLoginFormSumbitted(S session) {
			Log.println(priority, tag, "login form submitted: " + session);
		}

		@Override
		public void onLoginFinished(S session) {
			Log.println(priority, tag, "login finished: " + session);
		}

		@Override
		public void onLoginFailed(S session, SocialException exception) {
			Log.println(priority, tag, "login failed: " + session + ": " + exception);
		}

		@Override
		public void onLoginCanceled(S session) {
			Log.println(priority, tag, "login canceled: " + session);
		}
	}

	/**
	 * Sent synchronously from login(), before cookies are set up and before the login URL is
	 * prepared.
	 */
	void onLoginStarted(S session);

	void onLoginFormLoaded(S session);

	/**
	 * Sent when a page starts loading while the form is shown, or when the callback is caught, so
	 * navigating away from the form also triggers it.
	 */
	void onLoginFormSumbitted(S session);

	void onLoginFinished(S session);

	/**
	 * The exception comes from processUrl, or wraps any other exception with ErrorCode.UNEXPECTED.
	 */
	void onLoginFailed(S session, SocialException exception);

	/**
	 * Sent only by cancel, and only if no other end stage came first.
	 */
	void onLoginCanceled(S session);

}
