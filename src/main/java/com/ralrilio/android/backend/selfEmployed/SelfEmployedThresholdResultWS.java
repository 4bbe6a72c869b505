package com.ralrilio.android.backend.selfEmployed;

import android.os.Bundle;
import android.util.Log;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A webservice to get all the informations related to self employed thresholds.
 * 
 */
public class SelfEmployedThresholdResultWS implements WebService.JSONListener {
	
	/**
	 * The url of the webservice.
	 */
	private static final String URL = "http://www.creation-agency.example/iphone/application.seuils.resultat.php";
	
	/**
	 * The key to access a year.
	 */
	public static final String YEAR = "year";
	
	
	public static final String GLOBAL_THRESHOLD = "global_threshold";


	/**
	 * The key to access an amount of thresholds.
	 */
	public static final String AMOUNT_THRESHOLD = "amount_threshold";

	/**
	 * The key to access a reminder description.
	 */
	public static final String REMINDER = "reminder";

	
	/**
	 * The tag of the class loggers.
	 */
	private static final String TAG = SelfEmployedThresholdResultWS.class.getName();
	
	
	/**
	 * The listener to send back data.
	 */
	private APCEJSONListener listener = null;
	
			
	/**
	 * Create the listener.
	 * @param listener The listener to alert when receiving data.
	 */
	public SelfEmployedThresholdResultWS(APCEJSONListener listener){
		this.listener = listener;
	}
	
	/**
	 * Get data from the server and return them to a listener.
	 * @param listener The listener that handles received data.
	 * @param date 
	 * @param types
	 */
	public static void get(APCEJSONListener listener, String date, String types){
		String url = URL + "?" + "date=" + date + "&" + "types=" + types;
		
		
		Log.d(TAG, url);
		
		WebService.instance().launchJSONRequest(url, RequestType.GET, new SelfEmployedThresholdResultWS(listener));
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if(listener != null){
			Bundle bundleToReturn = new Bundle();
			
			try {
				bundleToReturn.putInt(YEAR, jsonObject.getInt("annee"));
				bundleToReturn.putInt(GLOBAL_THRESHOLD, jsonObject.getInt("seuil_global"));
				if(jsonObject.has("montant_presta")){
					bundleToReturn.putInt(AMOUNT_THRESHOLD, jsonObject.getInt("montant_presta"));
				}
				bundleToReturn.putString(REMINDER, jsonObject.getString("rappel"));
			} catch (JSONException e) {
				e.printStackTrace();
				onJSONRequestFailed(null);
				return;
			}

			listener.onReceivedBundle(bundleToReturn);
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if(listener != null){
			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFailed(String message) {
		if(listener != null){
			listener.onFailedReceivingBundle();
			listener = null;
		}
	}	
}
