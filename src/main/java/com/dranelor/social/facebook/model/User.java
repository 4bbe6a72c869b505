/*
 * Builds a profile from a JSON object: "id" is required, and name, first and last name stay null
 * when absent.
 */
package com.dranelor.social.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profil Facebook : les champs demandés par FacebookEngine.user.
 *
 */
public class User {

	private String id;
	private String name;
	private String firstName;
	private String lastName;

	public static User parse(JSONObject jsonObject) throws JSONException {
		User user = new User();
		// getString throws JSONException when "id" is missing, so the whole parse fails.
		user.id = jsonObject.getString("id");
		// optString with a null default keeps a missing field null rather than empty.
		user.name = jsonObject.optString("name", null);
		user.firstName = jsonObject.optString("first_name", null);
		user.lastName = jsonObject.optString("last_name", null);
		return user;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

}
