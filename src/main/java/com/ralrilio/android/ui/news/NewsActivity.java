/*
 * Shows a paged list of news articles fetched through NewsWS, either all news or a single
 * category. Each request first shows progress. The reply comes back through onReceivedArticles,
 * which hides progress and appends to the list's ArticleAdapterSub, or through
 * onFailedReceivingArticles, which hides progress and shows the failure dialog. The adapter on the
 * list is the shared state: further pages, retries and reloads all read its item count. Picking a
 * category in NewsCategoriesActivity replaces both the adapter and idCategory before a fresh
 * request goes out.
 */
package com.ralrilio.android.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.NewsWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.ArticleAdapter;
import com.ralrilio.android.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsActivity
	extends BaseActivity
	implements APCEArticleXMLListener
{
	/**
	 * Request code passed when opening NewsCategoriesActivity for a category choice.
	 */
	static final int REQUEST_CODE_CATEGORIES = 1;
	
	/**
	 * Title of the current list, also handed to NewsDetailsActivity when an article is opened.
	 */
	private String titleCategory = "";
    /**
     * Null means the unfiltered list; only then does a received batch refresh the saved update
     * date and the dated title.
     */
    private String idCategory = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.news);
	    setCategoryNavBar();
	    getNewsListView().setOnItemClickListener(itemClickListener);
	    // The first list is unfiltered, so it is grouped by category; onActivityResult switches to
	    // BY_DATE when a single category is chosen.
	    getNewsListView().setAdapter(new ArticleAdapterSub(this, APCEAdapter.Section.BY_CATEGORY));
	    showProgress();
	    // Initial request with no category, zero for both counts and the last flag false.
	    NewsWS.get(this, null, 0, 0, false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_NEWS);
	}

	public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticlesAvailable)
	{
		hideProgress();
		// Appends rather than replaces, because the same callback serves the first page, later
		// pages from showMore and retries.
		getArticleAdapter().append(articles, moreArticlesAvailable);
		
		// The first article's raw date is saved before buildTitle runs, because buildTitle reads
		// that saved date back through Utils.
		if (idCategory == null && articles.size() > 0)
		{
			Article anArticle = articles.get(0);
			String rawStrDate = anArticle.getDate();
			Utils.setLastRawStrDateNewsUpdate(rawStrDate, this);
			
			titleCategory = buildTitle();
			setTitleWithReloadButton(titleCategory);
		}
			
		getArticleAdapter().notifyDataSetChanged();
	}

	public void onFailedReceivingArticles(String errorMsg)
	{
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}
	
	protected void failedRetry()
	{
		showProgress();
		// Asks again with the current item count as the third argument, as showMore does, so the
		// items already listed stay in place.
		NewsWS.get(this, idCategory, getArticleAdapter().getItems().size(), 0, false);
	}
	    	
	public void onReloadClicked(View view)
	{
		showProgress();
		
		// Example: with 25 items listed, the adapter is emptied and the request passes 0 and 25
		// with the last flag true, asking again for as many items as were shown.
		int count = getArticleAdapter().getItems().size();
		getArticleAdapter().clear();
        NewsWS.get(this, idCategory, 0, count, true);
	}
	
	public void onPlusClicked(View view)
	{
		Intent intent = new Intent(this, NewsCategoriesActivity.class);
		// Sends the current category id, which is null while all news is shown.
		intent.putExtra("category", idCategory);
		startActivityForResult(intent, REQUEST_CODE_CATEGORIES);
	}
	
	String buildTitle()
	{
		// Builds the same text that NewsCategoriesActivity gives its first entry: the news title,
		// a space, then the formatted date saved in onReceivedArticles.
		return getResources().getString(R.string.news_title) + " " + Utils.getLastFormattedStrDateNewsUpdate(this);
	}
	
    /**
     * List adapter whose showMore requests more articles for the current idCategory, passing the
     * number of items it already holds.
     */
    class ArticleAdapterSub
		extends ArticleAdapter
	{
    	public ArticleAdapterSub(Activity activity, APCEAdapter.Section section)
    	{
    		super(activity, section);
    	}
    	
    	@Override
    	protected void showMore()
    	{
    		showProgress();
    		NewsWS.get(NewsActivity.this, idCategory, items.size(), 0, false);    		
    	}
    }
    
    ListView getNewsListView()
    {
    	return (ListView)findViewById(R.id.newsList);
    }
	
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Hands over the whole loaded list and the tapped position, so the details screen
			// receives every article loaded so far.
			NewsDetailsActivity.show(NewsActivity.this, titleCategory, getArticleAdapter().getItems(), position, NewsDetailsActivity.class);
		}
	};
    
    ArticleAdapterSub getArticleAdapter()
	{
    	return (ArticleAdapterSub)getNewsListView().getAdapter();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A canceled return leaves the list, title and category unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        String id = data.getStringExtra("id");
	        String name = data.getStringExtra("name");
	        
	        APCEAdapter.Section section = null;
	        
	        // Example: id "12" with name "Sport" filters to that category with date sections. An
	        // empty or missing id or name falls back to all news, titled by buildTitle.
	        if (id != null && id.length() > 0 && name != null && name.length() > 0)
	        {
	        	titleCategory = name;
	        	idCategory = id;
	        	section = APCEAdapter.Section.BY_DATE;
	        }
	        else //all
	        {
	        	titleCategory = buildTitle();
	        	idCategory = null;
	        	section = APCEAdapter.Section.BY_CATEGORY;
	        }
	        
	        setTitle(titleCategory);
	        
	        showProgress();
	        
	        // A new adapter drops the old items and section mode before the first request for the
	        // new choice.
	        getNewsListView().setAdapter(new ArticleAdapterSub(this, section));
	        NewsWS.get(this, idCategory, 0, 0, false);
	        
	        // Logs the resulting title with Flurry under the "rubrique" parameter.
	        HashMap<String, String> flurryParameters = new HashMap<String, String>();
	        flurryParameters.put("rubrique", titleCategory);
	        FlurryAgent.logEvent("ActualiteRubrique", flurryParameters);
		}
	}
}
