package com.dranelor.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Request whose body is JSON. After computeResponse, getResponseArray() holds the body when it
 * is an array and getResponseObject() when it is an object; both are null when the body is
 * neither (empty, not JSON, or a bare value).
 */
public class JSONRequest extends Request {

	private JSONArray responseArray;
	private JSONObject responseObject;

	public JSONRequest(String url, RequestType requestType) {
		super(url, requestType);
	}

	@Override
	public void computeResponse(InputStream responseStream) {
		responseArray = null;
		responseObject = null;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = responseStream.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			Object value = new JSONTokener(output.toString(encoding)).nextValue();
			if (value instanceof JSONArray) {
				responseArray = (JSONArray) value;
			} else if (value instanceof JSONObject) {
				responseObject = (JSONObject) value;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONArray getResponseArray() {
		return responseArray;
	}

	public JSONObject getResponseObject() {
		return responseObject;
	}
}
