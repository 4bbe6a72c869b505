/*
 * Lists tips page by page, with this activity acting as the listener for TipsWS results. onCreate
 * installs an adapter sectioned by date and asks for the first page from offset 0. Each batch is
 * appended along with a flag for whether more exist. The adapter's showMore and failedRetry both
 * ask for the next page, starting at the current item count. Tapping a tip opens the details
 * screen over the whole loaded list.
 */
package com.ralrilio.android.ui.tips;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.TipsWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.ArticleAdapter;

import java.util.ArrayList;

public class TipsActivity extends BaseActivity implements APCEArticleXMLListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);

        getTipsListView().setAdapter(new TipsAdapter(this, APCEAdapter.Section.BY_DATE));
        getTipsListView().setOnItemClickListener(itemClickListener);

        // The progress indicator is hidden again in both the success and the failure callback.
        showProgress();
        TipsWS.get(this, 0);
        setTitle(getResources().getString(R.string.home_all_tips));
    }

    @Override
    public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticlesAvailable) {
        hideProgress();
        getTipsAdapter().append(articles, moreArticlesAvailable);
        getTipsAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFailedReceivingArticles(String errorMsg) {
        hideProgress();
        showDialog(DialogIds.FAILURE);
    }

    @Override
    protected void failedRetry() {
        showProgress();
        // Retries from the current item count, so pages already shown are not fetched again; with
        // 20 items loaded the retry asks from offset 20.
        TipsWS.get(this, getTipsAdapter().getItems().size());
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row that returns no article, such as a non-article row, is ignored.
            Article article = (Article)getTipsAdapter().getItem(position);
            if (article != null) {

                // Passes every loaded tip and the tapped position, so the details screen can start
                // there and page through the rest.
                ArticleDetailsActivity.show(TipsActivity.this,
                        getResources().getString(R.string.home_all_tips),
                        getTipsAdapter().getItems(), position, TipDetailsActivity.class);
            }
        }
    };

    ListView getTipsListView() {
        return (ListView)findViewById(R.id.tips);
    }

    /**
     * Read back from the list view on every call, so it only works after onCreate has set the
     * adapter.
     */
    TipsAdapter getTipsAdapter() {
        return (TipsAdapter)getTipsListView().getAdapter();
    }


    class TipsAdapter extends ArticleAdapter {

        public TipsAdapter(Activity context, Section sectionKind) {
            super(context, sectionKind);
        }

        @Override
        protected void showMore() {
            showProgress();
            // Uses the same offset rule as failedRetry: the next page starts at the number of
            // items already loaded.
            TipsWS.get(TipsActivity.this, getItems().size());
        }

    }
}
