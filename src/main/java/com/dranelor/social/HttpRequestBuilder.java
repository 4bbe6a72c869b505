package com.dranelor.social;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Construit une requête HTTP vers un service : chemin relatif au point d'entrée et paramètres,
 * passés dans l'URL pour un GET, dans un formulaire pour un POST.
 *
 */
public class HttpRequestBuilder {

	private final Uri endpoint;
	private final List<NameValuePair> params;
	private boolean post;
	private String path;

	public HttpRequestBuilder(Uri endpoint) {
		this.endpoint = endpoint;
		this.params = new ArrayList<NameValuePair>();
	}

	public HttpRequestBuilder get(String path) {
		this.post = false;
		this.path = path;
		return this;
	}

	public HttpRequestBuilder post(String path) {
		this.post = true;
		this.path = path;
		return this;
	}

	public HttpRequestBuilder param(String name, String value) {
		return param(name, value, true);
	}

	/**
	 * When required is false, a null or empty value leaves the parameter out.
	 */
	public HttpRequestBuilder param(String name, String value, boolean required) {
		if (required || (value != null && value.length() > 0)) {
			params.add(new BasicNameValuePair(name, value));
		}
		return this;
	}

	public HttpUriRequest build() throws UnsupportedEncodingException {
		Uri.Builder builder = endpoint.buildUpon();
		if (path != null) {
			builder.appendEncodedPath(path);
		}
		if (post) {
			HttpPost request = new HttpPost(builder.build().toString());
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return request;
		}
		if (!params.isEmpty()) {
			builder.encodedQuery(URLEncodedUtils.format(params, HTTP.UTF_8));
		}
		return new HttpGet(builder.build().toString());
	}

}
