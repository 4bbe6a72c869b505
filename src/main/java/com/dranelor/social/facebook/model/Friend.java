package com.dranelor.social.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ami Facebook, tel que le renvoie la liste des amis ("data").
 *
 */
public class Friend {

	private String id;
	private String name;

	/**
	 * Reads the "data" array of one page; the paging is read by FacebookEngine.
	 */
	public static List<Friend> parseCollection(JSONObject jsonObject) throws JSONException {
		JSONArray data = jsonObject.getJSONArray("data");
		List<Friend> friends = new ArrayList<Friend>(data.length());
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			Friend friend = new Friend();
			friend.id = item.getString("id");
			friend.name = item.optString("name", null);
			friends.add(friend);
		}
		return friends;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
