/*
 * Shows a list with two fixed tool rows above the articles fetched by SelfEmployedMoreEntryWS.
 * onCreate shows progress and requests the articles, and onReceivedArticles installs an adapter
 * and a click listener over them. Positions 0 and 1 open the threshold and charges screens and log
 * a Flurry event. Any later position opens SelfEmployedMoreActivity2 for the article at that
 * position minus 2. On failure the FAILURE dialog is shown, and failedRetry repeats the request.
 */
package com.ralrilio.android.ui.createOrStart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedMoreEntryWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class SelfEmployedMoreActivity extends BaseActivity implements SelfEmployedMoreEntryWS.SelfEmployedMoreListener {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_base);
		setTitle(getResources().getStringArray(R.array.home_create_or_start)[1]);

		listView = (ListView) findViewById(R.id.listViewBase);

		showProgress();
		SelfEmployedMoreEntryWS.get(this);
	}

	@Override
	public void onReceivedArticles(final ArrayList<Article> articles) {
		hideProgress();
		

		// Adapter and listener are created for each response, so a later successful retry replaces
		// both.
		listView.setAdapter(new SelfEmployedMoreAdapter(articles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(SelfEmployedMoreActivity.this, SelfEmployedThresholdActivity.class);
					startActivity(intent);
					FlurryAgent.logEvent("CalculDesSeuils");
				} else if (position == 1) {
					Intent intent = new Intent(SelfEmployedMoreActivity.this, SelfEmployedChargesActivity.class);
					startActivity(intent);
					FlurryAgent.logEvent("CalculDesCharges");
				} else {
					Intent intent = new Intent(SelfEmployedMoreActivity.this, SelfEmployedMoreActivity2.class);
					// The two fixed rows shift article indexes by 2. Tapping position 3 opens
					// articles.get(1), whose id and title go in "category" and "titleCategory".
					Article article = articles.get(position - 2);
					intent.putExtra("category", article.getId());
					intent.putExtra("titleCategory", article.getTitle());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onFailedReceivingArticles() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
		showProgress();
		SelfEmployedMoreEntryWS.get(this);
	}


	/**
	 * getCount, getView and getItem share the same offset of 2. With three articles the list has
	 * five rows, and getItem(4) asks the parent for index 2.
	 */
	class SelfEmployedMoreAdapter extends APCEArrayAdapter<Article> {
		protected SelfEmployedMoreAdapter(ArrayList<Article> array) {
			super(array);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused, and every branch below sets both the image and the title,
			// so it shows no content from its previous position.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_image, parent, false);
			}

			// Get the widgets
			TextView title = (TextView) row.findViewById(R.id.rowImageTextView);
			ImageView image = (ImageView) row.findViewById(R.id.rowImage);

			// Rows 0 and 1 use the gear drawable and fixed titles; article rows use the arrow
			// drawable.
			if (position == 1 || position == 0) {
				image.setImageDrawable(getResources().getDrawable(R.drawable.button_engrenages));
				if (position == 0) {
					title.setText(getResources().getString(R.string.start_activity_threshold_title2));
				} else {
					title.setText(getResources().getString(R.string.start_activity_charges_title));
				}
			} else {
				Article article = items.get(position - 2);
				image.setImageDrawable(getResources().getDrawable(R.drawable.button_fleche));
				title.setText(article.getTitle());
			}

			return row;
		}

		@Override
		public int getCount() {
			return super.getCount() + 2;
		}

		@Override
		public Object getItem(int position) {
			return super.getItem(position - 2);
		}
	}
}
