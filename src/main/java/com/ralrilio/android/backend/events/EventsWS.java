/*
 * Requests events near a dep value or a latitude and longitude, and parses the JSON object reply
 * into a list of Event and a Viewport for one listener. The reply must be an object holding liste
 * and viewport. An array reply, a missing key or a request failure goes to onFailedReceivingEvents
 * instead. Each request has its own EventsWS, whose listener is cleared after the first report so
 * that later callbacks do nothing.
 */
package com.ralrilio.android.backend.events;

import com.ralrilio.android.backend.Viewport;
import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Events web service.
 *  Encapsulates the logic of received events located by the server. 
 */
public class EventsWS implements WebService.JSONListener {
	public interface EventsListener {
		public void onReceivedEvents(Viewport viewport, ArrayList<Event> events);
		public void onFailedReceivingEvents();
	}
	EventsListener listener = null;
	
	public static void get(EventsListener listener, String dep) {
		String url = "http://www.entrepreneur-portal.example/iphone/evenement.geo.v11.php?dep=" + dep;
		WebService.instance().launchJSONRequest(url, RequestType.GET, new EventsWS(listener));
	}

	public static void get(EventsListener listener, double lat, double lng) {
		String url = "http://www.entrepreneur-portal.example/iphone/evenement.geo.v11.php?lat=" + lat + "&lng=" + lng;
		WebService.instance().launchJSONRequest(url, RequestType.GET, new EventsWS(listener));
	}

	public EventsWS(EventsListener listener) {
		this.listener = listener;
	}

	/**
	 * A top-level array is not the expected shape, so it is reported as a failure.
	 */
	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if (listener != null) {
			listener.onFailedReceivingEvents();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if (listener != null) {
			try {
				// Events are parsed before the viewport is read, so a missing viewport discards
				// the parsed list and reports a failure instead.
				JSONArray jsonEvents = jsonObject.getJSONArray("liste");
				ArrayList<Event> events = parseEvents(jsonEvents);
				JSONObject jsonViewport = jsonObject.getJSONObject("viewport");
				Viewport viewport = new Viewport(jsonViewport);
				listener.onReceivedEvents(viewport, events);
			} catch (JSONException e) {
				listener.onFailedReceivingEvents();
			}
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFailed(String error) {
		if (listener != null) {
			listener.onFailedReceivingEvents();
			listener = null;
		}
	}

	/**
	 * Builds one Event per array element. An element missing titre, adresse or presentation is
	 * skipped, and the others are kept.
	 */
	private ArrayList<Event> parseEvents(JSONArray jsonEvents) {
		ArrayList<Event> events = new ArrayList<Event>();
		for (int i = 0; i < jsonEvents.length(); i++) {
			try {
				JSONObject eventObject = jsonEvents.getJSONObject(i);
				// A missing lat or lng becomes -1 rather than failing the element, and the
				// optional text fields below default to an empty string.
				Event event = new Event(eventObject.getString("titre"), 
										eventObject.getString("adresse"), 
										eventObject.getString("presentation"), 
										eventObject.optDouble("lat", -1), 
										eventObject.optDouble("lng", -1));
				
				event.iconUrl = eventObject.optString("logo", "");
				event.date = eventObject.optString("dateEvent", "");
				event.organizer = eventObject.optString("organisateurs", "");
				event.theme = eventObject.optString("theme", "");
				event.type = eventObject.optString("type", "");
				event.place = eventObject.optString("lieu", "");
				event.url = eventObject.optString("url", "");
				event.dateShort = eventObject.optString("date", "");
				
				events.add(event);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		return events;
	}
}
