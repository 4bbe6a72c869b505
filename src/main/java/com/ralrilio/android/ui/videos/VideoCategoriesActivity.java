/*
 * Loads the video categories and puts an extra first entry, with an empty id and the latest-videos
 * label, ahead of the received ones before handing them to the shared category list.
 */
package com.ralrilio.android.ui.videos;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.categories.Category;
import com.ralrilio.android.backend.categories.CategoryWS;
import com.ralrilio.android.ui.common.activities.CategoriesActivity;

import java.util.ArrayList;

public class VideoCategoriesActivity extends CategoriesActivity {
	

	@Override
	protected void launchRequest() {
		CategoryWS.getVideoCategories(this);
	}
	
	
	@Override
	public void onReceivedCategories(ArrayList<Category> categories) {
		
		// Pour permettre d'afficher les dernieres videos sans les afficher par categorie
		categories.add(0, new Category("", this.getResources().getString(R.string.last_videos)));
		super.onReceivedCategories(categories);
	}

}
