package com.ralrilio.android.backend.selfEmployed;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A webservice to get all the informations related to self employed 
 * social charges.
 * 
 */
public class SelfEmployedChargesResultWS implements WebService.JSONListener {
	
	/**
	 * The url of the webservice.
	 */
	private static final String URL = "http://www.creation-agency.example/iphone/application.charges.resultat.php";
	
	/**
	 * The key to access to the year.
	 */
	public static final String year = "annee";

	/**
	 * The key to access a month.
	 */
	public static final String month = "mois";

	/**
	 * The key to access a description.
	 */
	public static final String description = "description";

	/**
	 * The key to access the reminders.
	 */
	public static final String reminder = "rappel";

	/**
	 * The key to access a warning.
	 */
	public static final String warning = "attention";
	
	/**
	 * The key to access a deadline.
	 */
	public static final String deadLine = "echeance";

	/**
	 * The key to access the "ms" data.
	 */
	public static final String ms = "ms";

	/**
	 * The key to access the "ms_vfl" data.
	 */
	public static final String ms_vfl = "ms_vfl";

	/**
	 * The key to access a amount.
	 */
	public static final String amount = "montant";
	
	/**
	 * The tag of the class loggers.
	 */
	private static final String TAG = SelfEmployedChargesResultWS.class.getName();
	
	
	public interface SelfEmployedChargesResultListener extends APCEJSONListener {
		/**
		 * When something went wrong.
		 * @param message
		 */
		public void onFailedReceivingBundle(String message);
	}

	
	/**
	 * The listener to send back data.
	 */
	private SelfEmployedChargesResultListener listener = null;
	
			
	/**
	 * Create the listener.
	 * @param listener The listener to alert when receiving data.
	 */
	public SelfEmployedChargesResultWS(SelfEmployedChargesResultListener listener){
		this.listener = listener;
	}
	
	/**
	 * Get data from the server and return them to a listener.
	 * @param listener The listener that handles received data.
	 * @param args The parameters needed for fetching informations.
	 */
	public static void get(SelfEmployedChargesResultListener listener, Bundle args){
		String url = new String(URL);
		url += "?" + "date=" + args.getString("date");
		url += "&" + "accre=" + args.getBoolean("accre");
		url += "&" + "outremer=" + args.getBoolean("outremer");
		url += "&" + "mois=" + args.getString("month");
		url += "&" + "annee=" + args.getString("year");
		String[] amounts = args.getStringArray("amounts");
		for (int i = 0; i < amounts.length; i++) {
			url += "&montant[" + (i + 1) + "]=" + Uri.encode(amounts[i]);
		}
		url += "&principale[4]=" + (args.getBoolean("isMainActivity") ? "1" : "0");
		
		Log.d(TAG, url);
		
		WebService.instance().launchJSONRequest(url, RequestType.GET, new SelfEmployedChargesResultWS(listener));
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if(listener != null){
			if(jsonObject.has("message")){
				try {
					Bundle errorBundle = new Bundle();
					errorBundle.putString("message", jsonObject.getString("message"));
					listener.onReceivedBundle(errorBundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				Bundle bundleToReturn = new Bundle();
				Bundle microEntreprise = new Bundle();
				Bundle microEntrepriseTodayAndMicroSocialToday = new Bundle();
				
				try {
					/* ms */
					JSONObject msObject = jsonObject.getJSONObject(ms);
					int[] months = new int[msObject.getJSONArray(month).length()];
					for (int i = 0; i < msObject.getJSONArray(month).length(); i++) {
						try {
							months[i] = msObject.getJSONArray(month).getInt(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					microEntreprise.putIntArray(month, months);
					microEntreprise.putString(year, msObject.getString(year));
					microEntreprise.putString(deadLine, msObject.getString(deadLine));
					microEntreprise.putString(amount, msObject.getString(amount));
					
					/* ms_vfl */
					msObject = jsonObject.getJSONObject(ms_vfl);
					months = new int[msObject.getJSONArray(month).length()];
					for (int i = 0; i < msObject.getJSONArray(month).length(); i++) {
						try {
							months[i] = msObject.getJSONArray(month).getInt(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					microEntrepriseTodayAndMicroSocialToday.putIntArray(month, months);
					microEntrepriseTodayAndMicroSocialToday.putString(year, msObject.getString(year));
					microEntrepriseTodayAndMicroSocialToday.putString(deadLine, msObject.getString(deadLine));
					microEntrepriseTodayAndMicroSocialToday.putString(amount, msObject.getString(amount));
					
					
					/* reminder descriptions */
					JSONArray arrayRappel = jsonObject.getJSONArray(reminder);
					String[] descriptions = new String[arrayRappel.length()];
					for (int i = 0; i < arrayRappel.length(); i++) {
						descriptions[i] = arrayRappel.getJSONObject(i).getString("description");
					}
					bundleToReturn.putBundle(ms, microEntreprise);
					bundleToReturn.putBundle(ms_vfl, microEntrepriseTodayAndMicroSocialToday);
					bundleToReturn.putStringArray(reminder, descriptions);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFailedReceivingBundle();
					listener = null;
					return;
				}
				listener.onReceivedBundle(bundleToReturn);
				listener = null;
			}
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
			listener.onFailedReceivingBundle(message);
			listener = null;
		}
	}
	
}
