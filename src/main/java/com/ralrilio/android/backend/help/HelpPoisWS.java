/*
 * Requests help points of interest near a dep value or a coordinate, for a given activity and help
 * type. It parses the JSON object reply into HelpPoi entries and a Viewport for one listener. Each
 * POI's icones text is turned into a bit set of HelpParametersWS SERVICE_ flags. An array reply, a
 * parse error on liste or viewport, or a request failure goes to onFailedReceivingHelp. The
 * listener is cleared after the first callback.
 */
package com.ralrilio.android.backend.help;

import com.ralrilio.android.backend.Viewport;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Help POIs web service.
 *  Encapsulates the logic of received help POIs located by the server. 
 */
public class HelpPoisWS implements WebService.JSONListener {
	public interface HelpListener {
		public void onReceivedHelp(Viewport viewport, ArrayList<HelpPoi> pois);
		public void onFailedReceivingHelp();
	}
	HelpListener listener = null;
	
	/**
	 * The helpId value is sent as the type parameter and activityId as activite, and dep is
	 * appended as given.
	 */
	public static void get(HelpListener listener, String dep, int activityId, int helpId) {
		String url = "http://www.entrepreneur-portal.example/iphone/aide.geo.v11.php?type=" + helpId + "&dep=" + dep + "&activite=" + activityId;
		WebService.instance().launchJSONRequest(url, RequestType.GET, new HelpPoisWS(listener));
	}

	public static void get(HelpListener listener, double lat, double lng, int activityId, int helpId) {
		String url = "http://www.entrepreneur-portal.example/iphone/aide.geo.v11.php?type=" + helpId + "&lat=" + lat + "&lng=" + lng + "&activite=" + activityId;
		WebService.instance().launchJSONRequest(url, RequestType.GET, new HelpPoisWS(listener));
	}

	HelpPoisWS(HelpListener listener) {
		this.listener = listener;
	}

	/**
	 * An array reply is not the expected object shape, so it counts as a failure.
	 */
	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if (listener != null) {
			listener.onFailedReceivingHelp();
		}
		listener = null;
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if (listener != null) {
			try {
				// The list is parsed before the viewport is read, so a missing viewport discards
				// the parsed POIs.
				JSONArray jsPois = jsonObject.getJSONArray("liste");
				ArrayList<HelpPoi> pois = parsePois(jsPois);
				JSONObject jsonViewport = jsonObject.getJSONObject("viewport");
				Viewport viewport = new Viewport(jsonViewport);
				listener.onReceivedHelp(viewport, pois);
			} catch (JSONException e) {
				listener.onFailedReceivingHelp();
			}
		}
		listener = null;
	}

	@Override
	public void onJSONRequestFailed(String error) {
		if (listener != null) {
			listener.onFailedReceivingHelp();
		}
		listener = null;
	}

	/**
	 * An element missing nom, adresse, lat or lng is skipped, and the optional text fields default
	 * to an empty string.
	 */
	private ArrayList<HelpPoi> parsePois(JSONArray jsonArray) {
		ArrayList<HelpPoi> pois = new ArrayList<HelpPoi>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject poiObject = jsonArray.getJSONObject(i);
				HelpPoi poi = new HelpPoi(poiObject.getString("nom"), 
										  poiObject.getString("adresse"), 
										  poiObject.getDouble("lat"), 
										  poiObject.getDouble("lng"));
				
				poi.phone = poiObject.optString("telephone", "");
				poi.email = poiObject.optString("mail", "");
				poi.website = poiObject.optString("url", "");
				poi.imageUrl = poiObject.optString("logo", "");
				String icones = poiObject.optString("icones", "");
				parsePoiServices(poi, icones);

				pois.add(poi);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		return pois;
	}

	/**
	 * Sets one flag for each name found as a substring, regardless of order or separator; for
	 * example, "financements,concours" sets 0x0002 | 0x0010 = 0x0012. An empty string sets no
	 * flag, and flags already set on the POI are kept.
	 */
	private void parsePoiServices(HelpPoi poi, String services) {
		if (services.contains("information")) {
			poi.services |= HelpParametersWS.SERVICE_INFORMATION;
		}
		if (services.contains("financements")) {
			poi.services |= HelpParametersWS.SERVICE_FINANCING;
		}
		if (services.contains("hebergement")) {
			poi.services |= HelpParametersWS.SERVICE_ACCOMODATION;
		}
		if (services.contains("aide_sociales")) {
			poi.services |= HelpParametersWS.SERVICE_SOCIAL_HELPS;
		}
		if (services.contains("formations")) {
			poi.services |= HelpParametersWS.SERVICE_TRAINING;
		}
		if (services.contains("exonerations_fiscales")) {
			poi.services |= HelpParametersWS.SERVICE_FISCAL_EXONERATIONS;
		}
		if (services.contains("concours")) {
			poi.services |= HelpParametersWS.SERVICE_EXAMINATION;
		}
		if (services.contains("formalites")) {
			poi.services |= HelpParametersWS.SERVICE_FORMALITIES;
		}
 	}
	
}
