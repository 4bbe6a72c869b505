/*
 * Lists categories fetched by the subclass's launchRequest and returns the tapped one to the
 * caller. onCreate shows progress and starts the request. The listener callbacks hide progress and
 * then either fill the list or show the failure dialog, and failedRetry repeats the request. A tap
 * puts the category's id and name into a RESULT_OK intent and finishes; currCategory marks the
 * selected row.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.categories.Category;
import com.ralrilio.android.backend.categories.CategoryWS;
import com.ralrilio.android.ui.common.DialogIds;

import java.util.ArrayList;

public abstract class CategoriesActivity extends BaseActivity implements CategoryWS.CategoryListener {
	/**
	 * Static, so the selection is shared by every instance and carries over from one opening of
	 * the screen to the next. A "category" extra or a tap replaces it.
	 */
	protected static String currCategory = "";
	
	public static final String CATEGORY_ID_KEY = "id";
	public static final String CATEGORY_NAME_KEY = "name";

	protected ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_base);
		listView = (ListView) findViewById(R.id.listViewBase);

		// Category
		if(getIntent().hasExtra("category")){
			currCategory = getIntent().getExtras().getString("category");
		}

		// Launch the request
		showProgress();

		launchRequest();
	}

	protected abstract void launchRequest();

	@Override
	protected void failedRetry() {
		showProgress();
		launchRequest();
	}

	// receive categories
	@Override
	public void onReceivedCategories(ArrayList<Category> categories) {
		hideProgress();
		listView.setAdapter(new CategoryAdapter(this, R.layout.row_image, categories));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long rowID) {

				Intent result = new Intent();
				Category clickedCategory = (Category)parent.getItemAtPosition(position);

				// Callers read the choice back under CATEGORY_ID_KEY and CATEGORY_NAME_KEY.
				result.putExtra(CATEGORY_ID_KEY, clickedCategory.id);
				result.putExtra(CATEGORY_NAME_KEY, clickedCategory.name);

				currCategory=clickedCategory.id;
				
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	// request failed
	@Override
	public void onFailedReceivingCategories() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}
	private class CategoryAdapter extends ArrayAdapter<Category> {
		public CategoryAdapter(Context context, int textViewResourceId, ArrayList<Category> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = getItem(position);
			// Rows are recycled, so every branch below sets the background; otherwise a reused row
			// could keep an old highlight.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_image, null);				
			}
			View background = convertView.findViewById(R.id.background);
			// With no current category the first row is highlighted. Otherwise the row whose id
			// equals currCategory is highlighted, and the rest are white.
			if(currCategory == null && position == 0) {
				background.setBackgroundColor(convertView.getResources().getColor(R.color.subtitle_background));
			} else if(category.id.equals(currCategory)) {
				background.setBackgroundColor(convertView.getResources().getColor(R.color.subtitle_background));
			} else {
				background.setBackgroundColor(convertView.getResources().getColor(R.color.white));
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.rowImage);
			imageView.setImageResource(R.drawable.button_plus);
			TextView textView = (TextView) convertView.findViewById(R.id.rowImageTextView);
			textView.setText(category.name);
			return convertView;
		}
	}
}
