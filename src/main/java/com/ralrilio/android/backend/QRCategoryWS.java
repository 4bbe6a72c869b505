/*
 * Downloads the question-and-answer categories as a JSON array and repackages them as nested
 * Bundles for an APCEJSONListener. The static get starts a GET through the WebService singleton,
 * with a fresh instance for each request. That instance converts the reply in
 * onJSONRequestFinished. The result holds "categories", an array of category bundles. Each has
 * "id", "titre" and a "contenu" array of item bundles carrying "id" and "titre".
 */
package com.ralrilio.android.backend;

import android.os.Bundle;
import android.util.Log;

import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class permettant de contacter un web service afin de récupérer la liste des catégories de Questions/Réponses sur Android.
 *
 */

public class QRCategoryWS implements WebService.JSONListener {
	
	
	public interface QRCategoryListener 
	{
		void onReceivedBundle(Bundle results);
		void onFailedReceivingBundle();
	}
	
	private static final String TAG = QRCategoryWS.class.getName();
	private static final String URL = "http://www.business-creation.example/iphone/faq.rubrique.php";
	/**
	 * Public key names that match the literals used when filling the bundles, so callers can read
	 * the values back.
	 */
	public static final String categories = "categories";
	public static final String category = "category";
	public static final String content = "contenu";
	public static final String id = "id";
	public static final String title = "titre";
	
	// STATIQUE
	public static void get(APCEJSONListener listener) 
	{
		String url = QRCategoryWS.URL;
		Log.d(TAG, url);
		WebService.instance().launchJSONRequest(url, RequestType.GET, new QRCategoryWS(listener));
	}
	

	// PRIVATE	
	private APCEJSONListener listener = null;
	
	public QRCategoryWS(APCEJSONListener listener)
	{
		this.listener = listener;
	}
	

	// JSONListener
	public void onJSONRequestFinished(JSONArray json)
	{
		if(this.listener != null)
		{
			Bundle bundleToReturn = new Bundle();

			// Liste des categories
			Bundle[] arrayBundle;
			// Une categories
			Bundle oneCategoryBundle = null;
			Bundle[] arrayContentBundle;
			
			// An empty array still counts as success and delivers a zero-length categories array.
			int nbCategory = json.length();
			arrayBundle = new Bundle[nbCategory];
			for (int i = 0; i < nbCategory ; i++)
			{
				// On a JSONException the bundle keeps whatever was put before the error, so it may
				// lack "contenu". It is stored at index i either way, so no slot is left null.
				try
				{
					oneCategoryBundle = new Bundle();
					JSONObject objectCategory = json.getJSONObject(i);
					
					oneCategoryBundle.putString("id",objectCategory.getString("id"));
					oneCategoryBundle.putString("titre",objectCategory.getString("titre"));
					
					JSONArray contentArray = objectCategory.getJSONArray("contenu");
					int nbItemInContent = contentArray.length(); 
					arrayContentBundle = new Bundle[nbItemInContent];
					for(int b = 0; b < nbItemInContent ; b++)
					{
						Bundle contentBundle = new Bundle();
						JSONObject objectContent= contentArray.getJSONObject(b);
						contentBundle.putString("id", objectContent.getString("id"));
						contentBundle.putString("titre", objectContent.getString("titre"));
						arrayContentBundle[b] = contentBundle;
					}
					
					oneCategoryBundle.putParcelableArray("contenu", arrayContentBundle);
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				arrayBundle[i] = oneCategoryBundle;
			}
			
			bundleToReturn.putParcelableArray("categories", arrayBundle);

			this.listener.onReceivedBundle(bundleToReturn);

		}
	}
	
	public void onJSONRequestFailed(String errorMsg)
	{
		if (this.listener != null)
		{
			this.listener.onFailedReceivingBundle();
			this.listener = null;
		}
	}
	
	/**
	 * A single JSON object instead of an array is reported as a failure. The listener is then
	 * cleared, so this path notifies it only once.
	 */
	public void onJSONRequestFinished(JSONObject jsonObject)
	{
		if (this.listener != null)
		{
			this.listener.onFailedReceivingBundle();
			this.listener = null;
		}
	}
}
