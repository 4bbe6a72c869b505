/*
 * Builds the video list request and sends it through ArticlesWS. The category is added as an id
 * parameter, and start and records are added only when they are positive.
 */
package com.ralrilio.android.backend.articles;

import android.util.Pair;

import com.ralrilio.android.backend.WebService;

import java.util.ArrayList;

/** Videos web service.
 *  Allows getting the list of videos from the server. 
 */
public class VideosWS {
	public static void get(APCEArticleXMLListener listener, String category, int start, int maxRecords, boolean forceReload) {
		String url = "http://www.entrepreneur-portal.example/iphone/video.liste.php";
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        	
	   	if (category != null) {
	   		params.add(new Pair<String, String>("id", category));
	   	}
	   	// Values of zero or less are left out, so start 0 with maxRecords 10 sends only
	   	// records=10.
	   	if (start > 0) {
	       	params.add(new Pair<String, String>("start", "" + start));
	   	}
	   	if (maxRecords > 0) {
	       	params.add(new Pair<String, String>("records", "" + maxRecords));
	   	}

	   	url = WebService.buildUrl(url, params);
		ArticlesWS.launchRequest(url, listener, forceReload);
	}
}
