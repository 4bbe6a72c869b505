/*
 * Lists videos: at first the latest ones grouped by category, and after a category is chosen in
 * VideoCategoriesActivity, that category's videos grouped by date. titleCategory and idCategory
 * hold the current filter and feed every VideosWS call: first page, next page, retry and reload.
 * Choosing a category replaces the adapter and starts again from offset 0. Results arrive through
 * the article listener callbacks and are appended to whichever adapter is current.
 */
package com.ralrilio.android.ui.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.VideosWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.VideoAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class VideosActivity extends BaseActivity implements APCEArticleXMLListener {
	
	/**
	 * onActivityResult does not compare the request code, so any OK result is treated as a
	 * category choice.
	 */
	static final int REQUEST_CODE_CATEGORIES = 1;


	ListView listView;
	String titleCategory = null;
	/**
	 * Null means no filter, that is, the latest videos across all categories.
	 */
	String idCategory = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// inflate super layout
        setContentView(R.layout.listview_base);

		listView = (ListView)findViewById(R.id.listViewBase);
        listView.setAdapter(new VideoAdapterSub(this, APCEAdapter.Section.BY_CATEGORY));
        listView.setOnItemClickListener(itemClickListener);

		titleCategory = getResources().getString(R.string.last_videos);
		setTitleWithReloadButton(titleCategory);

		setCategoryNavBar();
		showProgress();
		// onReloadClicked is the only caller that passes a non-zero fourth argument and true as
		// the last one.
		VideosWS.get(this, null, 0, 0, false);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Marks the videos section as current on every resume, including when returning from the
        // category screen.
        MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_VIDEOS);
    }


	@Override
	public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticlesAvailable) {
        hideProgress();
        getVideoAdapter().append(articles, moreArticlesAvailable);
        getVideoAdapter().notifyDataSetChanged();
	}

	@Override
	public void onFailedReceivingArticles(String errorMsg) {
        hideProgress();
        showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
        showProgress();
		VideosWS.get(this, idCategory, getVideoAdapter().getItems().size(), 0, false);
	}


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		ArticleDetailsActivity.show(VideosActivity.this, titleCategory, getVideoAdapter().getItems(), position, ArticleDetailsActivity.class);
    	}
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled result leaves the current list and filter untouched.
    	if (resultCode == RESULT_OK) {
    		super.onActivityResult(requestCode, resultCode, data);
        	String id = data.getStringExtra("id");
        	String name = data.getStringExtra("name");   
        	
        	APCEAdapter.Section section;
        	
            // Both id and name must be non-empty to filter; an empty id, such as the extra first
            // category entry, or a missing extra falls back to the latest videos.
            if (id!=null && id.length() > 0 && name!=null && name.length() > 0) {
            	titleCategory = name;
        		idCategory = id;
                section = APCEAdapter.Section.BY_DATE;
            }
            else {
                titleCategory = getResources().getString(R.string.last_videos);
                idCategory = null;
                section = APCEAdapter.Section.BY_CATEGORY;
            }
        
            setTitle(titleCategory);
    		
    		showProgress();
    		// A new adapter drops the old items, which is why the request below starts at offset
    		// 0.
    		listView.setAdapter(new VideoAdapterSub(this,section));
    		VideosWS.get(this, idCategory, 0, 0, false);

            // Logs the chosen section name under "rubrique" for both branches, including the
            // latest-videos fallback.
            HashMap<String, String> flurryParameters = new HashMap<String, String>();
            flurryParameters.put("rubrique", titleCategory);
            FlurryAgent.logEvent("VideosRubrique", flurryParameters);
    	}
    }
    
    
    @Override
    public void onPlusClicked(View v) {
        Intent intent = new Intent(this, VideoCategoriesActivity.class);
        // Sends the current id, null when unfiltered, so the category screen knows the current
        // choice.
        intent.putExtra("category", idCategory);
        startActivityForResult(intent, REQUEST_CODE_CATEGORIES); 
    }
    
    
    
	@Override
	public void onReloadClicked(View v) {

		showProgress();
		
	    // The count is taken before clear, which would make it 0; with 40 items shown the call
	    // becomes get(this, idCategory, 0, 40, true).
	    int count = getVideoAdapter().getItems().size(); 
		getVideoAdapter().clear();
		
		VideosWS.get(this, idCategory, 0, count, true);	
	}
    
    
    VideoAdapterSub getVideoAdapter() {
        return (VideoAdapterSub)listView.getAdapter();
    }
	
	
	class VideoAdapterSub extends VideoAdapter {

		public VideoAdapterSub(Activity context, Section sectionKind) {
			super(context, sectionKind);
		}

        @Override
        protected void showMore() {
            showProgress();
            // Continues from the number of items already in this adapter, within the current
            // category filter.
            VideosWS.get(VideosActivity.this, idCategory, items.size(), 0, false);
        }
    }
}
