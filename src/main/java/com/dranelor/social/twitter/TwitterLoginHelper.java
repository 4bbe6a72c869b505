/*
 * Carries out the three OAuth 1.0a steps through the LoginHelper hooks. prepareLoginUrl gets a
 * request token, processUrl keeps the verifier from the callback, and postprocessing exchanges
 * both for the access token. The consumer, provider and verifier fields link these calls, so an
 * instance serves a single login, and postprocessing relies on both earlier steps having run.
 */
package com.dranelor.social.twitter;

import android.net.Uri;
import android.webkit.WebView;

import com.dranelor.social.LoginHelper;
import com.dranelor.social.SocialException;
import com.dranelor.social.SocialException.ErrorCode;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Login OAuth 1.0a : jeton de requête, page d'autorisation dans la WebView, retour sur l'URL de
 * callback avec oauth_verifier, puis jeton d'accès.
 *
 */
public class TwitterLoginHelper extends LoginHelper<TwitterSession> {

	private static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	/**
	 * Keeps the request token between prepareLoginUrl and postprocessing.
	 */
	private OAuthConsumer consumer;
	/**
	 * Built with the three endpoint URLs and used for both token exchanges.
	 */
	private OAuthProvider provider;
	private String verifier;

	@Override
	protected String prepareLoginUrl(TwitterSession session) throws Exception {
		consumer = new CommonsHttpOAuthConsumer(session.getConsumerKey(), session.getConsumerSecret());
		provider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);
		// Returns the authorize URL with the request token, and leaves that token and its secret
		// in the consumer for the access-token exchange.
		return provider.retrieveRequestToken(consumer, session.getCallbackUrl());
	}

	@Override
	protected boolean processUrl(WebView view, TwitterSession session, String url) {
		// Only a prefix match is needed, so the callback may carry query parameters; any other URL
		// is left to the WebView.
		if (!url.startsWith(session.getCallbackUrl())) return false;
		Uri uri = Uri.parse(url);
		String verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
		if (verifier != null) {
			this.verifier = verifier;
			return true;
		}
		// Without a verifier, a "denied" parameter means the user refused and anything else is
		// unexpected; either way fail ends the login, and false is returned.
		if (uri.getQueryParameter("denied") != null) {
			fail(new SocialException(ErrorCode.USER_DENIED, "Access denied"));
		} else {
			fail(new SocialException(ErrorCode.UNEXPECTED, "no oauth_verifier in " + url));
		}
		return false;
	}

	/**
	 * The authorize page comes back with the form after a wrong password.
	 */
	@Override
	protected boolean isLoginFormUrl(String url) {
		// A prefix match, so the authorize URL with its oauth_token query still counts.
		return url.startsWith(AUTHORIZE_URL);
	}

	@Override
	protected void postprocessing(TwitterSession session) throws Exception {
		// Uses the verifier caught by processUrl; afterwards the consumer holds the access token
		// pair, which is copied into the session.
		provider.retrieveAccessToken(consumer, verifier);
		session.setAccessToken(consumer.getToken(), consumer.getTokenSecret());
	}

}
