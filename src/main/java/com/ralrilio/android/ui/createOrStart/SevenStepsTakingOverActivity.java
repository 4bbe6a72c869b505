/*
 * Lists the seven-step takeover articles fetched from a web service, each row showing a title and
 * a bundled icon, and opens the detail screen on tap. onCreate starts the request.
 * onReceivedArticles installs IconDisclosureAdapter and a click listener that passes the full
 * article list and the tapped position to SevenStepsDetailsActivity. getArticles recovers that
 * list from the adapter currently set on the ListView.
 */
package com.ralrilio.android.ui.createOrStart;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.SevenStepsTakingOverWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEArrayAdapter;

import java.util.ArrayList;

/**
 * Liste des articles des 7 étapes pour reprendre une entreprise
 */
public class SevenStepsTakingOverActivity extends BaseActivity implements APCEArticleXMLListener {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_base);
		// The third entry of the home_create_or_start array serves as the title here, and again
		// for the detail screen.
		setTitle(getResources().getStringArray(R.array.home_create_or_start)[2]);

		listView = (ListView) findViewById(R.id.listViewBase);
		showProgress();
		SevenStepsTakingOverWS.get(this);
	}

	@Override
	public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticles) {
		hideProgress();
		listView.setAdapter(new IconDisclosureAdapter(articles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getArticles is called at click time, so the detail screen gets the list held by
				// the current adapter.
				SevenStepsDetailsActivity.show(SevenStepsTakingOverActivity.this, getResources().getStringArray(R.array.home_create_or_start)[2],
						getArticles(), position, SevenStepsDetailsActivity.class);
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
		SevenStepsTakingOverWS.get(this);
	}

	ArrayList<Article> getArticles() {
		// The cast holds only after onReceivedArticles has set the adapter.
		IconDisclosureAdapter adapter = (IconDisclosureAdapter) listView.getAdapter();
		return adapter.getItems();
	}

	class IconDisclosureAdapter extends APCEArrayAdapter<Article> {
		/**
		 * Cache of one inflated row per position, filled lazily; the constructor pre-fills it with
		 * nulls so get and set by index work from the start.
		 */
		ArrayList<View> rows = new ArrayList<View>();

		public IconDisclosureAdapter(ArrayList<Article> articles) {
			super(articles);
			for (int i = 0; i < articles.size(); i++)
				rows.add(null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored: each row is built once on first display, and the same View
			// is returned afterwards.
			if (rows.get(position) == null) {
				View rowView = getLayoutInflater().inflate(R.layout.row_image_text_disclosure, parent, false);

				Article article = (Article) getItem(position);
				TextView label = (TextView) rowView.findViewById(R.id.textView1);
				label.setText(article.getTitle());
				ImageView image = (ImageView) rowView.findViewById(R.id.imageView1);

				// Maps the article's icon name to a drawable; a name outside these seven leaves
				// the image view as inflated.
				if (article.getIcon().equals("preparer_enjeu")) {
					image.setImageResource(R.drawable.preparer_enjeu);
				} else if (article.getIcon().equals("trouver_entreprise")) {
					image.setImageResource(R.drawable.trouver_entreprise);
				} else if (article.getIcon().equals("diagnostiquer_evaluer")) {
					image.setImageResource(R.drawable.diagnostiquer_evaluer);
				} else if (article.getIcon().equals("monter_reprise")) {
					image.setImageResource(R.drawable.monter_reprise);
				} else if (article.getIcon().equals("financer_reprise")) {
					image.setImageResource(R.drawable.financer_reprise);
				} else if (article.getIcon().equals("negocier_conclure")) {
					image.setImageResource(R.drawable.negocier_conclure);
				} else if (article.getIcon().equals("devenir_dirigeant")) {
					image.setImageResource(R.drawable.devenir_dirigeant);
				}

				rows.set(position, rowView);
			}
			return rows.get(position);
		}
	}
}
