/*
 * Fetches the charges entry data with a GET request and turns the JSON reply into a Bundle for an
 * APCEJSONListener. The static get wraps the listener in a new instance and hands it to the
 * WebService singleton, which calls back one of the three JSONListener methods. Each callback
 * reports to the listener at most once, then clears it so that later callbacks do nothing. An
 * object reply becomes "dates" strings and "amounts" bundles, while an array reply or a request
 * failure reports a failure.
 */
package com.ralrilio.android.backend.selfEmployed;

import android.os.Bundle;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web service to get informations the information needed when users access
 * to their social charges.
 * 
 */
public class SelfEmployedChargesEntryWS implements WebService.JSONListener {
	
	/**
	 * The web service's URL. 
	 */
	private static final String URL = "http://www.creation-agency.example/iphone/application.charges.calcul.php";
	
	
	/**
	 * The listener to call when data arrives.
	 */
	private APCEJSONListener listener = null;
	
	
	/**
	 * Instantiates a new web service with a listener.
	 * @param listener The listener to call when data arrives.
	 */
	public SelfEmployedChargesEntryWS(APCEJSONListener listener){
		this.listener = listener;
	}
	
	/**
	 * Tell the webservice to fetch informations from the web.
	 * @param listener The listener to call when fetching data. 
	 */
	public static void get(APCEJSONListener listener){
		WebService.instance().launchJSONRequest(URL, RequestType.GET, new SelfEmployedChargesEntryWS(listener));
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if(listener != null){
			Bundle bundleToReturn = new Bundle();
			
    		JSONArray arrayDates = null, arrayAmounts = null;
    		Bundle bundleAmount = null;
    		try {
				// If either "annees" or "montants" is missing, a failure is reported and nothing
				// else is delivered.
				arrayDates = (jsonObject.getJSONArray("annees"));
				arrayAmounts = (jsonObject.getJSONArray("montants"));
			} catch (JSONException e) {
				e.printStackTrace();
				onJSONRequestFailed(null);
				return;
			}

			String[] arrayStringDates = new String[arrayDates.length()];
    		for (int i = 0; i < arrayDates.length(); i++) {
    			try {
					// Concatenating with "" turns numbers into strings, so 2015 becomes "2015". An
					// element that throws is left null in the array.
					arrayStringDates[i] = "" + arrayDates.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		bundleToReturn.putStringArray("dates", arrayStringDates);

			Bundle[] arrayBundleAmount = new Bundle[arrayAmounts.length()];
    		for (int i = 0; i < arrayAmounts.length(); i++) {
    			try {
					bundleAmount = new Bundle();
					JSONObject jsonObj = arrayAmounts.getJSONObject(i);
					bundleAmount.putInt("id", jsonObj.getInt("id"));
					JSONArray arrayDescription = jsonObj.getJSONArray("description");
					String[] arrayStringAmounts = new String[arrayDescription.length()];
		    		for (int j = 0; j < arrayDescription.length(); j++) {
		    			arrayStringAmounts[j] = arrayDescription.getString(j);
		    		}
		    		bundleAmount.putStringArray("description", arrayStringAmounts);
					// This flag is optional, so when it is absent the key is never put and readers
					// get the Bundle default.
					if(jsonObj.has("demanderPrincipale")){
						bundleAmount.putBoolean("demanderPrincipale", jsonObj.getBoolean("demanderPrincipale"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A single malformed amount entry fails the whole reply instead of delivering
					// a partial array.
					onJSONRequestFailed(null);
					return;
				}
				arrayBundleAmount[i] = bundleAmount;
    		}
    		bundleToReturn.putParcelableArray("amounts", arrayBundleAmount);
    		
    		listener.onReceivedBundle(bundleToReturn);
    		// Clearing the listener makes any later callback on this instance skip its work.
    		listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		// An array reply is not the expected shape, so it is reported as a failure.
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
