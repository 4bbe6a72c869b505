/*
 * Requests the list for a QR code, with the code URL-encoded and the start offset appended.
 */
package com.ralrilio.android.backend.articles;

import android.net.Uri;

public class QRArticlesWS {
	public static void get(APCEArticleXMLListener listener, String qrCode, int startingElement) {
		ArticlesWS.launchRequest("http://www.entrepreneur-portal.example/iphone/faq.liste.php?id=" + Uri.encode(qrCode) + "&start=" + startingElement, listener, false);
	}
}
