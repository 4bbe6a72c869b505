/*
 * Requests the tips list from the given starting element, without forcing a reload.
 */
package com.ralrilio.android.backend.articles;

public class TipsWS {
	public static void get(APCEArticleXMLListener listener, int startingElement) {
		ArticlesWS.launchRequest("http://www.entrepreneur-portal.example/iphone/actualite.conseil.du.jour.php?start=" + startingElement, listener, false);
	}
}
