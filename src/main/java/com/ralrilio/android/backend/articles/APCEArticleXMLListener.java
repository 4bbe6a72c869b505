/*
 * Callback contract for article requests: a list with a more-articles flag, or an error.
 */
package com.ralrilio.android.backend.articles;

import java.util.ArrayList;

public interface APCEArticleXMLListener {
	public void onReceivedArticles(ArrayList<Article> articles, boolean loadingMore);
	public void onFailedReceivingArticles(String error);
}
