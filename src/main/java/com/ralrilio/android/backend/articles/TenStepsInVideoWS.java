/*
 * Requests the fixed creation steps list as articles, without forcing a reload.
 */
package com.ralrilio.android.backend.articles;

public class TenStepsInVideoWS {
	public static void get(APCEArticleXMLListener listener) {
		ArticlesWS.launchRequest("http://www.entrepreneur-portal.example/iphone/etape.creation.liste.php", listener, false);
	}
}
