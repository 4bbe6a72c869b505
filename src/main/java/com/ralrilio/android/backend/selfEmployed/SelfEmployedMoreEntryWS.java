package com.ralrilio.android.backend.selfEmployed;

import com.ralrilio.android.backend.ArticleJSONParser;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.backend.articles.Article;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A webservice to get more than the basic articles for self-employed section.
 * These articles are send as JSON.
 * 
 */
public class SelfEmployedMoreEntryWS implements WebService.JSONListener {
	
	/**
	 * The URL of the service.
	 */
	private static final String URL = "http://www.creation-agency.example/iphone/autoentrepreneur.rubrique.php";
	
	/**
	 * A listener to handle the results of calling the webservice.
	 *
	 */
	public interface SelfEmployedMoreListener{
		/**
		 * Called when the more informations contained in an array of articles are fetched.
		 * @param articles The more informations to handle.
		 */
		public void onReceivedArticles(ArrayList<Article> articles);
		
		/**
		 * Called when something went wrong and no article is fetched.
		 */
		public void onFailedReceivingArticles();
	}
	
	/**
	 * The informations fetched from the web.
	 */
	private ArrayList<Article> articles = null;
	
	/**
	 * The listener to give back the informations to.
	 */
	private SelfEmployedMoreListener listener = null;
	
	/**
	 * Instantiates an entry with a listener.
	 * @param listener The listener to handle the results of calling the webservice.
	 */
	public SelfEmployedMoreEntryWS(SelfEmployedMoreListener listener){
		this.listener = listener;
	}
	
	/**
	 * Get additional information from the web to handle them in a listener.
	 * @param listener The listener to handle the results of calling the webservice.
	 */
	public static void get(SelfEmployedMoreListener listener){
		WebService.instance().launchJSONRequest(URL, RequestType.GET, new SelfEmployedMoreEntryWS(listener));
	}
	
	/**
	 * Get more informations fetched from the web. It returns null until
	 * the informations have arrived.
	 * @return The more informations, as articles, fetched from the web.
	 */
	ArrayList<Article> getArticles(){
		return articles;
	}
	
	@Override
	public void onJSONRequestFinished(JSONArray result) { 
		if(listener != null){
			ArticleJSONParser parser = new ArticleJSONParser();
			articles = parser.parse(result);
			listener.onReceivedArticles(articles);
			listener = null; //clean that
		}
	}

	@Override
	public void onJSONRequestFinished(JSONObject result) {
		if(listener != null){
			listener.onFailedReceivingArticles();
			listener = null; //clean that	
		}
	}

	@Override
	public void onJSONRequestFailed(String message) {
		if(listener != null){
			listener.onFailedReceivingArticles();
			listener = null; //clean that	
		}		
	}
	
}
