/*
 * Holds four doubles read from a JSON object's lat, lng, latDelta and lngDelta keys; a missing or
 * non-numeric key makes the constructor throw JSONException.
 */
package com.ralrilio.android.backend;

import org.json.JSONException;
import org.json.JSONObject;

public class Viewport
{
	public double latitude;
	public double longitude;
	public double latitudeDelta;
	public double longitudeDelta;
	
	public Viewport(JSONObject json) throws JSONException
	{
		latitude = json.getDouble("lat");
		longitude = json.getDouble("lng");
		latitudeDelta = json.getDouble("latDelta");
		longitudeDelta = json.getDouble("lngDelta");
	}
}
