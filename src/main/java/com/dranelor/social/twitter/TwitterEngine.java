/*
 * Posts a status to the Twitter 1.1 API as a form POST signed with OAuth 1.0a using the session's
 * consumer key and access token pair, then runs it on the client inherited from HttpEngine. create
 * must have run before statusesUpdate, because execute uses the client that create builds.
 */
package com.dranelor.social.twitter;

import android.net.Uri;

import com.dranelor.social.HttpEngine;
import com.dranelor.social.HttpRequestBuilder;
import com.dranelor.social.SocialException;
import com.dranelor.social.SocialException.ErrorCode;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class TwitterEngine extends HttpEngine {

	private static final Uri ENDPOINT = Uri.parse("https://api.twitter.com/1.1/");

	/**
	 * Posts the status, signed with the session's tokens. A refusal throws a SocialException
	 * whose reason is the service's JSON body.
	 */
	public void statusesUpdate(TwitterSession session, String status)
			throws SocialException, IOException, OAuthException {
		HttpUriRequest request = new HttpRequestBuilder(ENDPOINT).post("statuses/update.json")
				.param("status", status).build();
		// The consumer is built from the session on every call, so it always signs with the
		// session's current tokens.
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(session.getConsumerKey(), session.getConsumerSecret());
		consumer.setTokenWithSecret(session.getAccessToken(), session.getAccessTokenSecret());
		// Signing follows build, since it adds its header to the finished request.
		consumer.sign(request);
		HttpResponse response = execute(request);
		StatusLine statusLine = response.getStatusLine();
		// The body is read in every case, which also consumes the entity as HttpEngine.execute
		// requires.
		String body = EntityUtils.toString(response.getEntity());
		// Any status outside 200–299 is a refusal: 403 / 100 gives 4 and throws, while 201 / 100
		// gives 2 and returns.
		if (statusLine.getStatusCode() / 100 != 2) {
			throw new SocialException(ErrorCode.UNEXPECTED, String.format("HTTP %d: %s",
					statusLine.getStatusCode(), statusLine.getReasonPhrase()), body);
		}
	}

}
