/*
 * Posts a text status to Twitter and reports the outcome with a toast. share builds a Twitter
 * instance from resources, then either posts at once when the session is logged in or starts a
 * login whose finished callback posts. The post itself runs in TwitterSend, an AsyncTask. Its
 * doInBackground calls statusesUpdate off the UI thread and returns success. Its onPostExecute
 * then runs on the UI thread and picks a toast from that result and from the static idMessage,
 * which the background step sets when the server reports a duplicate status.
 */
package com.ralrilio.android.shared;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ralrilio.android.R;
import com.dranelor.social.LoginListener;
import com.dranelor.social.SocialException;
import com.dranelor.social.twitter.Twitter;
import com.dranelor.social.twitter.TwitterEngine;
import com.dranelor.social.twitter.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToTwitter {

	/**
	 * Compared with the "error" field parsed from a SocialException's reason to detect a duplicate
	 * status.
	 */
	private static final String STATUS_DUPLICATED = "Status is a duplicate.";

	/**
	 * Gives "class com.ralrilio.android.shared.ShareToTwitter".
	 */
	private static final String TAG = "" + ShareToTwitter.class;

	/**
	 * Resource id of a specific failure toast, or 0 for the generic one. It is written in
	 * doInBackground and read in onPostExecute, and being static it is shared by every send.
	 */
	private static int idMessage = 0;

	public static void share(final Context context, final String message) {
		Twitter twitter = createTwitter();
		twitter.create(context);

		TwitterSession twitterSession = twitter.getSession();
		if (twitterSession.isLoggedIn()) {
			publishToTwitter(context, twitter, message);
		} else {
			final Twitter tw = twitter;
			LoginListener<TwitterSession> twitterListener = new LoginListener.Default<TwitterSession>() {

				public void onLoginStarted(TwitterSession session) {
					super.onLoginStarted(session);
				}

				public void onLoginFormLoaded(TwitterSession session) {
					super.onLoginFormLoaded(session);
				}

				public void onLoginFormSumbitted(TwitterSession session) {
					super.onLoginFormSumbitted(session);
				}

				// Only login completion posts; failed or canceled logins post nothing.
				public void onLoginFinished(TwitterSession session) {
					publishToTwitter(context, tw, message);
				}

				public void onLoginFailed(TwitterSession session, SocialException ex) {
					super.onLoginFailed(session, ex);
				}

				public void onLoginCanceled(TwitterSession session) {
					super.onLoginCanceled(session);
				}

			};
			// The listener is attached before login() starts the flow.
			twitter.getLoginHelper(twitterListener).login();
		}
	}

	private static Twitter createTwitter() {
		return new Twitter(
				R.array.twitter,
				R.string.progress_title,
				R.string.progress_message);
	}

	private static void publishToTwitter(Context context, Twitter twitter,
			String message) {
		TwitterEngine twitterEngine = twitter.getEngine();
		TwitterSession twitterSession = twitter.getSession();

		TwitterSend twitterSend = new TwitterSend(twitterEngine, twitterSession,
				message, context);
		// A null varargs array; doInBackground takes no arguments.
		twitterSend.execute((Void[]) null);
	}

	static class TwitterSend extends AsyncTask<Void, Void, Boolean> {

		private TwitterEngine twitterEngine;
		private TwitterSession twitterSession;
		private String status;

		private Context context;
		/**
		 * Holds the last error text for logging only; the toasts use resource ids.
		 */
		private String errorMessage;

		public TwitterSend(TwitterEngine twitterEngine, TwitterSession twitterSession,
				String status, Context context) {
			super();
			this.twitterEngine = twitterEngine;
			this.twitterSession = twitterSession;
			this.status = status;
			this.context = context;
		}

		protected Boolean doInBackground(Void... args) {
			try {
				twitterEngine.statusesUpdate(twitterSession, status);
			} catch (Exception e) {
				// Reset first so a duplicate flag left by an earlier failure does not carry into
				// this one.
				idMessage = 0;
				// Exact class match, so a subclass of SocialException skips the JSON parse and
				// gets the generic toast. For example, a reason of {"error":"Status is a
				// duplicate."} selects the duplicate message.
				if (e.getClass().equals(SocialException.class)) {
					try {
						errorMessage = new JSONObject(((SocialException) e)
								.getReason()).getString("error");
						Log.e(TAG + " error got: ", errorMessage);
						if (errorMessage.equals(STATUS_DUPLICATED))
							idMessage = R.string.twitter_dublon_message;
					} catch (JSONException e1) {
						// A reason that is not JSON or has no "error" key ends here and leaves
						// idMessage at 0.
						e1.printStackTrace();
					}
				}
				// Replaces the parsed error with the exception message, or "" when that is null,
				// before logging.
				if (e.getMessage() != null)
					errorMessage = e.getMessage();
				else
					errorMessage = "";
				Log.e(TAG + " error while twitter posting: ", errorMessage);
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean success) {
			if (success) {
				Toast.makeText(context, R.string.twitter_success_message,
						Toast.LENGTH_LONG).show();
			} else {
				// idMessage is non-zero only when a duplicate was detected; otherwise the generic
				// failure toast shows.
				if (idMessage != 0)
					Toast.makeText(context, idMessage, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(context,
							R.string.twitter_fail_message, 
							Toast.LENGTH_LONG).show();
			}
		}
	}
}
