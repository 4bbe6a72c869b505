/*
 * Lists the articles of one category, loaded page by page, and opens one on tap. The category id
 * and heading come from the "category" and "titleCategory" extras. Each request to
 * SelfEmployedMoreResultWS passes the number of items already held as the start offset: 0 in
 * onCreate, and the current count in showMore and failedRetry. onReceivedArticles appends each
 * page with its moreArticles flag and refreshes the list.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedMoreResultWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.ArticleAdapter;

import java.util.ArrayList;

public class SelfEmployedMoreActivity2 extends BaseActivity implements APCEArticleXMLListener {
	private ListView listView;

	static private final String CATEGORY_KEY = "category";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qr);
		setTitle(getResources().getStringArray(R.array.home_create_or_start)[1]);

		TextView tv = (TextView) findViewById(R.id.grey_title);
		tv.setText(getIntent().getStringExtra("titleCategory"));

		listView = (ListView) findViewById(R.id.listViewBase);

		// The adapter is set before the first request, so the cast in getSelfEmployedMoreAdapter
		// finds this adapter when pages arrive or rows are tapped.
		listView.setAdapter(new SelfEmployedMoreAdapter(this, APCEAdapter.Section.NONE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The whole loaded list and the tapped position go to ArticleDetailsActivity.show,
				// with QRDetailsActivity as the screen class.
				ArticleDetailsActivity.show(
						SelfEmployedMoreActivity2.this, 
						getResources().getStringArray(R.array.home_create_or_start)[1], 
						getSelfEmployedMoreAdapter().getItems(), 
						position, 
						QRDetailsActivity.class);

			}
		});

		showProgress();
		SelfEmployedMoreResultWS.get(this, getCategory(), 0);
	}

	
	public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticles) {
		hideProgress();
		getSelfEmployedMoreAdapter().append(articles, moreArticles);
		getSelfEmployedMoreAdapter().notifyDataSetChanged();
	}

	
	public void onFailedReceivingArticles(String message) {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	protected void failedRetry() {
		showProgress();
		// Using the current count as offset asks again for the page that failed; with 20 items
		// loaded, the request starts at 20.
		SelfEmployedMoreResultWS.get(this, getCategory(), getSelfEmployedMoreAdapter().getItems().size());
	}

	private SelfEmployedMoreAdapter getSelfEmployedMoreAdapter() {
		return (SelfEmployedMoreAdapter) listView.getAdapter();
	}

	private String getCategory() {
		return getIntent().getStringExtra(CATEGORY_KEY);
	}

	class SelfEmployedMoreAdapter extends ArticleAdapter {
		public SelfEmployedMoreAdapter(Activity activity, APCEAdapter.Section section) {
			super(activity, section);
		}

		protected int getRowLayout()
		{
			return R.layout.row_text_with_disclosure;
		}

		protected void setupView(View view, Article article)
		{
			TextView title = (TextView) view.findViewById(R.id.textView1);
			// setLines(0) sets the minimum to zero lines and setMaxLines(10) then raises the
			// maximum, so long titles wrap over up to ten lines.
			title.setLines(0);
			title.setMaxLines(10);  
			title.setText(article.getTitle());
		}

		protected void showMore()
		{
			// Requests the page after the items held, so offset 20 with 20 loaded. The page comes
			// back through onReceivedArticles.
			showProgress();
			SelfEmployedMoreResultWS.get(SelfEmployedMoreActivity2.this, getCategory(), items.size());
		}
	}
}
