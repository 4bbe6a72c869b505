package com.dranelor.social;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Moteur qui exécute ses requêtes avec le client HTTP d'Apache.
 *
 */
public class HttpEngine extends Engine {

	private HttpClient client;

	@Override
	public void create(Context context) {
		client = new DefaultHttpClient();
	}

	/**
	 * The caller reads the response and must consume its entity before the next request.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

}
