/*
 * Loads the articles for one question id in pages and shows their titles in a list. The list is
 * backed by an article adapter that appends each page and can ask for more. The first page is
 * requested at offset 0. Later pages and retries request from the number of items already held, so
 * they continue rather than restart. A tap hands the whole loaded list and the tapped position to
 * the details screen.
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
import com.ralrilio.android.backend.articles.QRArticlesWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.ArticleAdapter;

import java.util.ArrayList;

public class QRActivity3 extends BaseActivity implements APCEArticleXMLListener {
	ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qr);
		setTitle(getResources().getStringArray(R.array.menu_create_or_start)[2]);
		
		TextView textView = (TextView)findViewById(R.id.grey_title);
		textView.setText(getIntent().getStringExtra("titre"));
		listView = (ListView)findViewById(R.id.listViewBase);

		listView.setAdapter(new QRAdapter(this, APCEAdapter.Section.NONE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Passes every loaded article rather than one, so the details screen receives the
				// full list along with the tapped index.
				QRDetailsActivity.show(QRActivity3.this,
						getResources().getStringArray(R.array.menu_create_or_start)[2],
						getQRAdapter().getItems(),
						position,
						QRDetailsActivity.class);
			}
			
		});
		
		showProgress();
		// Offset 0 requests the first page; results come back through onReceivedArticles or
		// onFailedReceivingArticles.
		QRArticlesWS.get(this, getQRId(), 0);
	}
	
	//APCEArticleXMLListener
	@Override
	public void onReceivedArticles(ArrayList<Article> articles,
			boolean moreArticles) {

		hideProgress();
		
		// The moreArticles flag goes to the adapter together with the new page; the list is then
		// redrawn.
		getQRAdapter().append(articles, moreArticles);
		getQRAdapter().notifyDataSetChanged();
	}

	@Override
	public void onFailedReceivingArticles(String errorMsg) {
		hideProgress();
		
		showDialog(DialogIds.FAILURE);
	}
	
	@Override
	protected void failedRetry() {
		showProgress();
		// Uses the count already loaded as the offset, so after 20 articles a retry asks from 20
		// and loaded rows are not fetched again.
		QRArticlesWS.get(this, getQRId(), getQRAdapter().getItems().size());
	}
	
	private String getQRId() {
		return getIntent().getStringExtra("id");
	}
	
	private QRAdapter getQRAdapter() {
		// The cast holds because onCreate always installs a QRAdapter on this list.
		return (QRAdapter)listView.getAdapter();
	}
	
	//Adapter
	class QRAdapter extends ArticleAdapter {
		public QRAdapter(Activity activity, Section section) {
			super(activity, section);
		}
		
		@Override
		protected int getRowLayout() {
			return R.layout.row_text_with_disclosure;
		}
		
		@Override
		protected void setupView(View view, Article item) {
			TextView title = (TextView)view.findViewById(R.id.textView1);
			
			// Lets a long title wrap onto as many as ten lines instead of a fixed count.
			title.setLines(0);
			title.setMaxLines(10);
			title.setText(item.getTitle());
		}
		
		@Override
		protected void showMore() {
			showProgress();
			// Requests the next page from items.size(), the offset just past the last loaded
			// article.
			QRArticlesWS.get(QRActivity3.this, getQRId(), items.size());
		}
	}
}
