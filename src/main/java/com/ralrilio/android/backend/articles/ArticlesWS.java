/*
 * Starts GET requests for article XML through the shared WebService, parses the returned stream,
 * and reports the result to one listener. Each request gets its own ArticlesWS. That instance is
 * first the WebService callback and then the parsing task's callback, so the listener field
 * carries state between the two stages. The listener is cleared after the first report, so it
 * receives at most one success or failure call.
 */
package com.ralrilio.android.backend.articles;

import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.io.InputStream;
import java.util.ArrayList;

/** Articles web service.
 *  Encapsulates the logic of receiving news, tips, etc. 
 */
public class ArticlesWS implements WebService.XMLListener, ArticlesXmlParsingTask.XmlParsingListener {
	APCEArticleXMLListener listener = null;

	public static void launchRequest(String url, APCEArticleXMLListener listener, boolean forcedReload) {
		WebService.instance().launchXMLRequest(url, RequestType.GET, new ArticlesWS(listener), forcedReload);
	}

	public static void launchRequest(String url, APCEArticleXMLListener listener, boolean forcedReload, int updateHour, int updateMinute) {
		WebService.instance().launchXMLRequest(url, RequestType.GET, new ArticlesWS(listener), forcedReload, updateHour, updateMinute);
	}

	public static void launchRequestWithoutCache(String url, APCEArticleXMLListener listener) {
		WebService.instance().launchXMLRequestWithoutCache(url, RequestType.GET, new ArticlesWS(listener));
	}

	public ArticlesWS(APCEArticleXMLListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onXMLRequestFinished(InputStream inputStream) {
		ArticlesXmlParsingTask parsingTask = new ArticlesXmlParsingTask(this);
		parsingTask.execute(inputStream);
	}

	@Override
	public void onFinishedParsingXml(ArrayList<Article> articles, boolean moreArticles) {
		if (listener != null) {
			// A null list from the parser is reported as a failure with no error text.
			if (articles == null) {
				listener.onFailedReceivingArticles(null);
			} else {
				listener.onReceivedArticles(articles, moreArticles);
			}
		}

		// This runs even when no listener was set, so any later callback on this instance does
		// nothing.
		listener = null;
	}

	@Override
	public void onXMLRequestFailed(String error) {
		if (listener != null) {
			listener.onFailedReceivingArticles(error);
			listener = null;
		}
	}
}
