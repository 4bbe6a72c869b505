package com.ralrilio.android.backend.selfEmployed;

import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.ArticlesWS;

/**
 * A webservice to get all the more informations, through a list
 * of articles in XML format.
 * 
 */
public class SelfEmployedMoreResultWS {
	
	/**
	 * A method for the webservice. All the articles will be returned to the listener.
	 * @param listener The listener used to interpret data.
	 * @param category The category id chosen by the user.
	 * @param idIntro The value sent as the start parameter.
	 */
	public static void get(APCEArticleXMLListener listener, String category, int idIntro){
		ArticlesWS.launchRequest("http://www.creation-agency.example/iphone/autoentrepreneur.faq.php?id=" + category + "&start=" + idIntro, listener, false);
	}
	
}
