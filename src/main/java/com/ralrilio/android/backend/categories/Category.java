package com.ralrilio.android.backend.categories;

/**
 * A category of news or videos, as listed by CategoryWS.
 */
public class Category {
	public String id;
	public String name;

	public Category(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
