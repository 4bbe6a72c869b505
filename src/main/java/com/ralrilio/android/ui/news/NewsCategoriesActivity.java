/*
 * Category chooser for news that requests the news categories. Before handing them to the
 * superclass, it inserts a first entry with an empty id, titled the same way as
 * NewsActivity.buildTitle; an empty id falls into NewsActivity's all-news branch.
 */
package com.ralrilio.android.ui.news;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.categories.Category;
import com.ralrilio.android.backend.categories.CategoryWS;
import com.ralrilio.android.ui.common.activities.CategoriesActivity;
import com.ralrilio.android.utils.Utils;

import java.util.ArrayList;

public class NewsCategoriesActivity
	extends CategoriesActivity
{
	@Override
	protected void launchRequest()
	{
		CategoryWS.getNewsCategories(this);
	}
	
	@Override
	public void onReceivedCategories(ArrayList<Category> categories)
	{
		categories.add(0, new Category("", getResources().getString(R.string.news_title) + " " + Utils.getLastFormattedStrDateNewsUpdate(this)));
		super.onReceivedCategories(categories);
	}	
}
