package com.dranelor.base.http;

import org.apache.http.client.CookieStore;

/**
 * Application wide cookie store. Empty (null) until a Request fills it with the cookies it is
 * given.
 */
public class CookieJar {

	private static CookieJar instance = new CookieJar();

	private CookieStore cookieStore;

	private CookieJar() {
	}

	public static CookieJar getInstance() {
		return instance;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}
}
