package com.ralrilio.android.backend.selfEmployed;

import android.os.Bundle;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A webservice to get the basic informations for self employed thresholds,
 * for he moment when users access the beginning. These informations are
 * send as JSON.
 * 
 */
public class SelfEmployedThresholdEntryWS implements WebService.JSONListener {

	/**
	 * The URL of the service.
	 */
	private static final String URL = "http://www.creation-agency.example/iphone/application.seuils.calcul.php";
	
	/**
	 * The key to access an id.
	 */
	public static final String ID = "id";

	/**
	 * The key to access a description.
	 */
	public static final String DESCRIPTION = "description";

	/**
	 * The key to access a array of types.
	 */
	public static final String TYPES = "types";
	
	
	/**
	 * The listener that will be used to handle the requested informations.
	 */
	private APCEJSONListener listener = null;
	
	/**
	 * Instantiates an entry with a listener.
	 * @param listener The listener to handle the results of calling the webservice.
	 */
	public SelfEmployedThresholdEntryWS(APCEJSONListener listener){
		this.listener = listener;
	}
	
	/**
	 * Tells to get the informations from the web.
	 * @param listener The listener to handle the results of calling the webservice.
	 */
	public static void get(APCEJSONListener listener){
		WebService.instance().launchJSONRequest(URL, RequestType.GET, new SelfEmployedThresholdEntryWS(listener));
	}
	
	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if(listener != null){
			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if(listener != null){
			Bundle bundleToReturn = new Bundle();
			Bundle typeBundle = null;
			
			/* parse the result to get all the types */
			Bundle[] arrayBundle = new Bundle[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					typeBundle = new Bundle();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					typeBundle.putInt(ID, jsonObj.getInt("id"));
					typeBundle.putString(DESCRIPTION, jsonObj.getString("description"));
					
				} catch (JSONException e) {
					e.printStackTrace();
					onJSONRequestFailed(null);
					return;
				}
				arrayBundle[i] = typeBundle;
			}
			bundleToReturn.putParcelableArray(TYPES, arrayBundle);
				
			listener.onReceivedBundle(bundleToReturn);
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
