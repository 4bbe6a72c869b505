/*
 * Fetches video or news categories as JSON and turns each array element into a Category for a
 * single listener. Each call creates its own CategoryWS as the WebService callback. Whichever of
 * the three callbacks comes first reports to the listener and clears it, so later callbacks do
 * nothing.
 */
package com.ralrilio.android.backend.categories;

import com.ralrilio.android.backend.WebService;
import com.dranelor.base.http.RequestType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Category web service.
 *  Allows getting the categories of elements, for example, news or videos. 
 */
public class CategoryWS implements WebService.JSONListener {
	public interface CategoryListener {
		public void onReceivedCategories(ArrayList<Category> categories);
		public void onFailedReceivingCategories();
	}
	CategoryListener listener = null;

	public static void getVideoCategories(CategoryListener listener) {
		WebService.instance().launchJSONRequest("http://www.entrepreneur-portal.example/iphone/video.rubrique.php", RequestType.GET, new CategoryWS(listener));
	}

	public static void getNewsCategories(CategoryListener listener) {
		WebService.instance().launchJSONRequest("http://www.entrepreneur-portal.example/iphone/actualite.rubrique.php", RequestType.GET, new CategoryWS(listener));
	}
	
	public CategoryWS(CategoryListener listener) {
		this.listener = listener;
	}

	@Override
	public void onJSONRequestFinished(JSONArray jsonArray) {
		if (listener != null) {
			final ArrayList<Category> categories = new ArrayList<Category>();
			// An element missing id or titre is skipped and the rest are still kept. An empty
			// array yields an empty list, not a failure.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject categoryObject = jsonArray.getJSONObject(i);
					String id = categoryObject.getString("id");
					String name = categoryObject.getString("titre");
					categories.add(new Category(id, name));
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			listener.onReceivedCategories(categories);
			listener = null;
		}		
	}

	/**
	 * Categories are expected as a top-level array, so an object reply is reported as a failure.
	 */
	@Override
	public void onJSONRequestFinished(JSONObject jsonObject) {
		if (listener != null) {
			listener.onFailedReceivingCategories();
			listener = null;
		}
	}

	@Override
	public void onJSONRequestFailed(String error) {
		if (listener != null) {
			listener.onFailedReceivingCategories();
			listener = null;
		}
	}
}
