/*
 * Fetches VAT rates as JSON and delivers them to a TvaListener as a list of doubles. get() starts
 * a GET through the shared WebService, and the array callback reads the taux field of each
 * element.
 */
package com.ralrilio.android.backend.servicesPlus;

import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePlusTvaWS implements WebService.JSONListener{
	
	public interface TvaListener {
		void onReceivedRates(ArrayList<Double> rates);
		void onFailedReceivingRates();
	}
	
	TvaListener listener;
	
	public static void get(TvaListener listener) {
		StringBuilder url = new StringBuilder("http://www.backend.example/iphone/").append("tva.php");
		WebService.instance().launchJSONRequest(url.toString(), RequestType.GET, new ServicePlusTvaWS(listener));
	}
	
	private ServicePlusTvaWS(TvaListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onJSONRequestFinished(JSONArray result) {
		if(listener != null) {
			ArrayList<Double> rates = new ArrayList<Double>(result.length());
			for(int i = 0; i < result.length(); i++) {
				try {
					JSONObject rateObj = (JSONObject) result.get(i);
					double rate = rateObj.getDouble("taux");
					// Only rates strictly between 0 and 100 are kept, so a reply of 5.5, 0, 20 and
					// 150 yields [5.5, 20].
					if(rate > 0 && rate < 100)
						rates.add(new Double(rate));
					
				} catch (JSONException e) {
					// A missing or non-numeric taux skips only that element and the loop
					// continues, so a reply with no usable rates still reaches onReceivedRates
					// with an empty list.
					e.printStackTrace();
				}
			}
			listener.onReceivedRates(rates);
			listener = null;
		}
	}
	
	@Override
	public void onJSONRequestFinished(JSONObject result) {
		if(listener != null) {
			listener.onFailedReceivingRates();
			listener = null;
		}
	}
	

	@Override
	public void onJSONRequestFailed(String errorMessage) {
		if(listener != null) {
			listener.onFailedReceivingRates();
			listener = null;
		}
	}

}
