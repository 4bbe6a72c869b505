/*
 * Fetches the video articles, lists them through a VideoAdapter without sections, and opens
 * ArticleDetailsActivity on the tapped one. The title is the first entry of home_create_or_start,
 * read each time through createTitle.
 */
package com.ralrilio.android.ui.createOrStart;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.TenStepsInVideoWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.VideoAdapter;

import java.util.ArrayList;

/**
 * Liste des articles vidéos
 */
public class TenStepsInVideoActivity extends BaseActivity implements APCEArticleXMLListener {

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_base);
		listView = (ListView) findViewById(R.id.listViewBase);
		showProgress();
		TenStepsInVideoWS.get(this);
		// The title is set after the request starts, since it does not depend on the answer.
		this.setTitle(createTitle());
	}

	@Override
	public void onReceivedArticles(final ArrayList<Article> articles, boolean moreArticles) {
		hideProgress();
		VideoAdapter adapter = new VideoAdapter(this, APCEAdapter.Section.NONE);
		// articles is final so that the click listener below can hand the same list to the detail
		// screen.
		adapter.append(articles, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the whole list with the tapped position, plus the same title as this
				// screen.
				ArticleDetailsActivity.show(TenStepsInVideoActivity.this, createTitle(), articles, position, ArticleDetailsActivity.class);
			}
		});
	}

	@Override
	public void onFailedReceivingArticles(String errorMsg) {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
		showProgress();
		TenStepsInVideoWS.get(this);
	}

	String createTitle() {
		return getResources().getStringArray(R.array.home_create_or_start)[0];
	}
}
