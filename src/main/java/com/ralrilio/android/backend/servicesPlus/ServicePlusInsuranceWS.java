/*
 * Fetches the list of insurers as JSON and hands it to an APCEJSONListener as a Bundle. get()
 * starts a GET through the shared WebService and passes a new instance as the callback. On an
 * array reply, each element becomes a Bundle with id, name and logo strings plus the building,
 * self-employed and metropole booleans, all stored under the insurances key. An object reply, a
 * request failure or any malformed element ends in onFailedReceivingBundle.
 */
package com.ralrilio.android.backend.servicesPlus;

import android.os.Bundle;
import android.util.Log;

import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePlusInsuranceWS implements WebService.JSONListener {

	/**
	 * These keys serve both for reading the JSON fields and for the Bundle the caller receives;
	 * the list key is insurances, while the field keys match the server's field names.
	 */
	public static final String insurances = "insurances";
	public static final String id = "id";
	public static final String name = "nom";
	public static final String building = "batiment";
	public static final String selfEmployed = "autoentrepreneur";
	public static final String metropole = "metropole";
	public static final String logo = "logo";
	private static final String TAG = ServicePlusInsuranceWS.class.getName();

	public interface QRCategoryListener {
		void onFailedReceivingBundle();

		void onReceivedBundle(Bundle bundle);
	}

	private static final String URL = "http://www.backend.example/iphone/assurance.liste.php";
	private APCEJSONListener listener = null;

	// ------------------ Constructor

	public ServicePlusInsuranceWS(APCEJSONListener listener) {
		this.listener = listener;
	}

	public static void get(APCEJSONListener listener) {

		String url = URL;
		Log.d(TAG, url);
		WebService.instance().launchJSONRequest(url, RequestType.GET, new ServicePlusInsuranceWS(listener), null, true);
	}

	@Override
	public void onJSONRequestFinished(JSONObject result) {
		// An object reply is not the expected list, so it is reported as a failure and the
		// listener is dropped.
		if (listener != null) {

			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONArray result) {

		if (listener != null) {

			Bundle bundleToReturn = new Bundle();
			Bundle insuranceBundle = null;
			int nbInsurances = result.length();
			Bundle[] arrayBundle = new Bundle[nbInsurances];

			JSONObject jsonObj;

			for (int i = 0; i < nbInsurances; i++) {

				try {

					insuranceBundle = new Bundle();
					jsonObj = result.getJSONObject(i);

					insuranceBundle.putString(id, jsonObj.getString(id));
					insuranceBundle.putString(name, jsonObj.getString(name));
					// getBoolean throws when a field is absent or is neither a boolean nor the
					// string true or false, which sends the whole reply down the failure path
					// below.
					insuranceBundle.putBoolean(building, jsonObj.getBoolean(building));
					insuranceBundle.putBoolean(selfEmployed, jsonObj.getBoolean(selfEmployed));
					insuranceBundle.putBoolean(metropole, jsonObj.getBoolean(metropole));
					insuranceBundle.putString(logo, jsonObj.getString(logo));

				} catch (JSONException e) {

					e.printStackTrace();
					// Reusing onJSONRequestFailed notifies and clears the listener, and returning
					// stops the partly filled array from being delivered.
					onJSONRequestFailed(null);
					return;
				}

				arrayBundle[i] = insuranceBundle;
			}

			bundleToReturn.putParcelableArray(insurances, arrayBundle);
			listener.onReceivedBundle(bundleToReturn);

		}
	}

	@Override
	public void onJSONRequestFailed(String errorMessage) {
		if (listener != null) {

			listener.onFailedReceivingBundle();
			listener = null;
		}
	}

}
