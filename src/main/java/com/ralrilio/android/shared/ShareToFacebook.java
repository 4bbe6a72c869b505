/*
 * Posts a share with a title, description, about text, image URL and app link to Facebook through
 * the dranelor social library. A Facebook object is built from resource ids and created against
 * the context. If its session is already logged in, the post goes out at once. Otherwise a login
 * flow starts, and the post is sent from the login-finished callback.
 */
package com.ralrilio.android.shared;

import android.content.Context;

import com.ralrilio.android.R;
import com.dranelor.social.LoginListener;
import com.dranelor.social.SocialException;
import com.dranelor.social.facebook.Facebook;
import com.dranelor.social.facebook.FacebookSession;

public class ShareToFacebook {
	
	public static void shareToFacebook(final Context context, 
			final String title, final String description, final String about,
			final String imagesUrl, final String applink) {
		
		Facebook facebook = createFacebook();
        facebook.create(context);
		FacebookSession facebookSession = facebook.getSession();
		if(facebookSession.isLoggedIn()){
			publishToFacebook(context, facebook, title, description, about, imagesUrl, applink);
		} else {
			// A final copy for the anonymous listener below to capture.
			final Facebook f = facebook;
			facebook.getLoginHelper(new LoginListener.Default<FacebookSession>() {

				public void onLoginStarted(FacebookSession session) {
					super.onLoginStarted(session);
				}

				public void onLoginFormLoaded(FacebookSession session) {
					super.onLoginFormLoaded(session);
				}

				public void onLoginFormSumbitted(FacebookSession session) {
					super.onLoginFormSumbitted(session);
				}

				// Only a finished login triggers the post. The failure and cancel callbacks just
				// defer to the default listener, so nothing is posted from those paths.
				public void onLoginFinished(FacebookSession session) {
					publishToFacebook(context, f, title, description, about, imagesUrl, applink);
				}

				public void onLoginFailed(FacebookSession session, SocialException ex) {
					super.onLoginFailed(session, ex);
				}

				public void onLoginCanceled(FacebookSession session) {
					super.onLoginCanceled(session);
				}

			}).login();

		}
	}

	private static void publishToFacebook(final Context context, Facebook fb, 
			String title, String description, String about, String imagesUrl, 
			String applink) {
		// Hands all six values to Facebook.post unchanged, using the caller's context.
		fb.post(context, title, description, about, imagesUrl, applink);
	}

	/**
	 * Built from resource ids: an array resource for the Facebook setup plus the progress title
	 * and message strings.
	 */
	private static Facebook createFacebook() {
		return new Facebook(
				R.array.facebook, 
				R.string.progress_title, 
				R.string.progress_message);
	}
}
