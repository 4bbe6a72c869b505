/*
 * Sends a keyword search as an article request, with the keywords URL-encoded, the starting
 * element appended and forcedReload set to true.
 */
package com.ralrilio.android.backend.articles;

import android.net.Uri;

/** Search web service.
 *  Allows searching articles. 
 */
public class SearchWS {
	public static void search(String keywords, int startingElement, APCEArticleXMLListener listener) {
		String keywordsEncoded = Uri.encode(keywords);
		ArticlesWS.launchRequest("http://www.entrepreneur-portal.example/iphone/recherche.liste.php?MOTCLE=" + keywordsEncoded + "&start=" + startingElement, listener, true);
	}
}
