/*
 * Keeps cookies in a plain list for the Apache HTTP client. Adding a cookie first drops any stored
 * cookie with the same name, domain and path. clearExpired builds a new list of the still-valid
 * cookies and swaps it in. getCookies returns the stored list without copying it.
 */
package com.dranelor.base.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

public class HttpCookieStore implements CookieStore {

	private static final CookieIdentityComparator IDENTITY = new CookieIdentityComparator();

	private List<Cookie> mCookies = new ArrayList<Cookie>();
	
	/**
	 * A cookie replaces the stored one with the same name, domain and path; an expired one only
	 * removes it.
	 */
	@Override
	public void addCookie(Cookie cookie) {
		for (Iterator<Cookie> it = mCookies.iterator(); it.hasNext();) {
			if (IDENTITY.compare(cookie, it.next()) == 0) {
				it.remove();
			}
		}
		if (!cookie.isExpired(new Date())) {
			mCookies.add(cookie);
		}
	}

	@Override
	public void clear() {
		mCookies.clear();
	}

	@Override
	public boolean clearExpired(Date date) {
		List<Cookie> newCookies = new ArrayList<Cookie>();

		for (Cookie c : mCookies) {
			if (!c.isExpired(date)) {
				newCookies.add(c);
			}
		}

		// Only removals can change the size here, so a difference means at least one cookie had
		// expired by the given date.
		boolean removed = mCookies.size() != newCookies.size();

		mCookies = newCookies;

		return removed;
	}

	@Override
	public List<Cookie> getCookies() {
		return mCookies;
	}
	
}
