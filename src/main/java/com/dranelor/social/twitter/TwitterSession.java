/*
 * Holds the app's Twitter consumer key, consumer secret and callback URL, plus the access token
 * pair once logged in. It moves these values between a resource string array, shared preferences
 * stored under a caller-given key prefix, and a Parcel. The consumer fields are fixed at
 * construction; only the tokens change, through setAccessToken and clear.
 */
package com.dranelor.social.twitter;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;

import com.dranelor.social.Session;

public final class TwitterSession implements Session {

	public static final Creator<TwitterSession> CREATOR = new Creator<TwitterSession>() {

		@Override
		public TwitterSession createFromResources(Resources resources,
				int resourceId) {
			return new TwitterSession(resources, resourceId);
		}

		@Override
		public TwitterSession createFromPreferences(
				SharedPreferences preferences, String prefix) {
			// The consumer-key entry decides whether a session was saved; without it null is
			// returned rather than a session with null keys. With prefix "tw.", for example, it
			// looks for "tw.consumer-key".
			return preferences.contains(prefix + CONSUMER_KEY) ? new TwitterSession(
					preferences, prefix) : null;
		}

		@Override
		public TwitterSession createFromParcel(Parcel source) {
			return new TwitterSession(source);
		}

		@Override
		public TwitterSession[] newArray(int size) {
			return new TwitterSession[size];
		}

	};

	/**
	 * Key suffixes appended to the caller's prefix; changing one makes previously saved values
	 * unreadable.
	 */
	private static final String CONSUMER_KEY = "consumer-key";
	private static final String CONSUMER_SECRET = "consumer-secret";
	private static final String CALLBACK_URL = "callback-url";
	private static final String ACCESS_TOKEN = "access-token";
	private static final String ACCESS_TOKEN_SECRET = "access-token-secret";

	private final String consumerKey;
	private final String consumerSecret;
	private final String callbackUrl;
	private String accessToken;
	private String accessTokenSecret;

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessToken(String accessToken, String accessTokenSecret) {
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
	}

	@Override
	public void clear() {
		// Only the tokens go, so the same session can log in again with its consumer key and
		// callback URL.
		accessToken = null;
		accessTokenSecret = null;
	}

	@Override
	public boolean isLoggedIn() {
		// An empty token counts as logged out, like a null one; the secret is not checked.
		return accessToken != null && accessToken.length() > 0;
	}

	/**
	 * Reads the five strings in the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	private TwitterSession(Parcel source) {
		consumerKey = source.readString();
		consumerSecret = source.readString();
		callbackUrl = source.readString();
		accessToken = source.readString();
		accessTokenSecret = source.readString();
	}

	private TwitterSession(SharedPreferences preferences, String prefix) {
		// Missing keys read back as null.
		consumerKey = preferences.getString(prefix + CONSUMER_KEY, null);
		consumerSecret = preferences.getString(prefix + CONSUMER_SECRET, null);
		callbackUrl = preferences.getString(prefix + CALLBACK_URL, null);
		accessToken = preferences.getString(prefix + ACCESS_TOKEN, null);
		accessTokenSecret = preferences.getString(prefix + ACCESS_TOKEN_SECRET, null);
	}

	private TwitterSession(Resources resources, int resourceId) {
		// The array lists the consumer key, consumer secret and callback URL in that order; extra
		// items are ignored, and fewer items throw.
		String[] values = resources.getStringArray(resourceId);
		int i = 0;
		consumerKey = values[i++];
		consumerSecret = values[i++];
		callbackUrl = values[i++];
		// A session built from resources is never logged in.
		accessToken = null;
		accessTokenSecret = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(consumerKey);
		dest.writeString(consumerSecret);
		dest.writeString(callbackUrl);
		dest.writeString(accessToken);
		dest.writeString(accessTokenSecret);
	}

	@Override
	public void writeToPreferences(SharedPreferences preferences, String prefix) {
		// A null token is stored as a null value, which the Editor treats as a removal, so a
		// cleared session reads back with null tokens; commit writes synchronously.
		preferences.edit()
				.putString(prefix + CONSUMER_KEY, consumerKey)
				.putString(prefix + CONSUMER_SECRET, consumerSecret)
				.putString(prefix + CALLBACK_URL, callbackUrl)
				.putString(prefix + ACCESS_TOKEN, accessToken)
				.putString(prefix + ACCESS_TOKEN_SECRET, accessTokenSecret).commit();
	}

}
