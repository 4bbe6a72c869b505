/*
 * Builds the news list request, using the per-category endpoint when a category is given. It then
 * sends the request through ArticlesWS with an update hour of 15 and an update minute of 30.
 */
package com.ralrilio.android.backend.articles;

import android.util.Pair;

import com.ralrilio.android.backend.WebService;

import java.util.ArrayList;

/** News web service.
 *  Allows getting the list of news from the server. 
 */
public class NewsWS {
	public static void get(APCEArticleXMLListener listener, String category, int start, int maxRecords, boolean forcedUpdate) {	
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    	
    	String url;
    	if (category != null) {
    		params.add(new Pair<String, String>("categorie", category));
    		url = "actualite.liste.rubrique.php";
    	} else {
    		url = "actualite.liste.php";
    	}
    	// Zero or negative values add no parameter; for example, start 20 with maxRecords 0 sends
    	// only start=20.
    	if (start > 0) {
        	params.add(new Pair<String, String>("start", "" + start));
    	}
    	if (maxRecords > 0) {
        	params.add(new Pair<String, String>("records", "" + maxRecords));
    	}

		url = WebService.buildUrl("http://www.entrepreneur-portal.example/iphone/" + url, params);
		ArticlesWS.launchRequest(url, listener, forcedUpdate, 15, 30);
	}
}
