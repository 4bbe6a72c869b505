/*
 * Shortens a URL with one blocking GET to the bit.ly v3 shorten call in text format, returning the
 * response body as the short link, or the long URL on any refusal or network error.
 */
package com.dranelor.social.twitter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dranelor.social.HttpRequestBuilder;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Raccourcit les liens avec bit.ly.
 *
 */
public class Bitly {

	private static final Uri ENDPOINT = Uri.parse("https://api-ssl.bitly.com/");

	/**
	 * The configuration array holds the login and the API key. Returns the long URL when the
	 * service refuses or cannot be reached.
	 */
	public static String shorten(Context context, int configArrayId, String url) {
		// Index 0 is the login and 1 the API key; an array with fewer items throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		String[] config = context.getResources().getStringArray(configArrayId);
		try {
			HttpUriRequest request = new HttpRequestBuilder(ENDPOINT).get("v3/shorten")
					.param("login", config[0]).param("apiKey", config[1])
					.param("longUrl", url).param("format", "txt").build();
			// A new client for each call, so no connection or cookie state is shared between
			// calls.
			HttpResponse response = new DefaultHttpClient().execute(request);
			String body = EntityUtils.toString(response.getEntity()).trim();
			// Both a 200 status and a non-blank body are needed; a 200 with a blank body falls
			// back to the long URL.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && body.length() > 0) {
				return body;
			}
			Log.w("Bitly", "cannot shorten " + url + ": " + response.getStatusLine() + " " + body);
		} catch (IOException e) {
			Log.w("Bitly", "cannot shorten " + url, e);
		}
		// Reached both after a refusal and after an IOException.
		return url;
	}

}
