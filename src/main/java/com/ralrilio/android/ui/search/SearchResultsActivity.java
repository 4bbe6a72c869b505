/*
 * Runs a text search through SearchWS and lists the matching articles in pages. The static search
 * method starts this activity with the text in the intent and logs the search. onCreate reads that
 * text back and sends the first request, while showMore and failedRetry send it again with the
 * current item count. Replies arrive through the listener callbacks, which are dropped once the
 * activity is finishing, and a tapped result opens its URL in SimpleWebActivity.
 */
package com.ralrilio.android.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.APCEArticleXMLListener;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.backend.articles.SearchWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.activities.SimpleWebActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.adapters.ArticleAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultsActivity
	extends BaseActivity
	implements APCEArticleXMLListener
{
	/**
	 * Intent extra holding the search text; every request rereads it from the intent rather than
	 * from a field.
	 */
	private static final String SEARCH_KEY = "search";
	
	public static void search(Context context, String search)
	{
		Intent intent = new Intent(context, SearchResultsActivity.class);
		intent.putExtra(SEARCH_KEY, search);
		context.startActivity(intent);
		
		// Logging happens here at launch, so each search is counted once and not again for every
		// further page.
		HashMap<String, String> flurryParamters = new HashMap<String, String>();
	    flurryParamters.put("texte", search);
	    FlurryAgent.logEvent("recherche", flurryParamters);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search_results);
	    
	    getResultsListView().setAdapter(new SearchResultsAdapter(this, APCEAdapter.Section.NONE));
	    getResultsListView().setOnItemClickListener(itemClickListener);
	    
	    String search = getIntent().getStringExtra(SEARCH_KEY);
	    // Zero as the second argument starts from the first result; later calls pass the number of
	    // results already listed.
	    SearchWS.search(search, 0, this);	    
	    
	    setRightButtonNavBar(getResources().getString(R.string.close));
	    showTitleSearchIcon(true);
	    setTitle(search);
	    showProgress();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id)
        {
        // OK closes the activity along with the dialog, so a search with no results returns to the
        // previous screen.
        case DialogIds.NO_RESULT:
        	builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.no_result);
			builder.setTitle(R.string.search);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        	{
        		public void onClick(DialogInterface dialog, int id)
        		{
        			finish();
        		}
        	});
			dialog = builder.create();
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        
        return dialog;		
	}

	public void onReceivedArticles(ArrayList<Article> articles, boolean moreArticlesAvailable)
	{
		// Replies can arrive after the screen was closed; once it is finishing, they are dropped
		// instead of touching its views or dialogs.
		if (!isFinishing())
		{
			hideProgress();
			
			// An empty batch shows the no-result dialog instead of adding to the list.
			if (articles.size() == 0)
				showDialog(DialogIds.NO_RESULT);
			else
			{
				getResultsAdapter().append(articles, moreArticlesAvailable);
				getResultsAdapter().notifyDataSetChanged();
			}
		}
	}

	public void onFailedReceivingArticles(String errorMsg)
	{
		if (!isFinishing())
		{
			// A non-empty message from the service goes into its own dialog, whose OK closes the
			// activity. Otherwise the FAILURE dialog is used, which this class leaves to the
			// superclass's onCreateDialog.
			if (errorMsg != null && errorMsg.length() > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(errorMsg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				hideProgress();
				showDialog(DialogIds.FAILURE);
			}
		}
	}
	
	protected void failedRetry()
	{
		showProgress();
        String search = getIntent().getStringExtra(SEARCH_KEY);
		// Retries with the number of results already listed as the second argument, as showMore
		// does.
		SearchWS.search(search, getResultsAdapter().getItems().size(), this);
	}
    
    ListView getResultsListView()
    {
    	return (ListView)findViewById(R.id.results);
    }
    
    SearchResultsAdapter getResultsAdapter()
    {
    	return (SearchResultsAdapter)getResultsListView().getAdapter();
    }
    
    /**
     * Adapter whose showMore requests more results, passing the number it already holds.
     */
    private class SearchResultsAdapter
    	extends ArticleAdapter
    {
    	public SearchResultsAdapter(Activity activity, APCEAdapter.Section section)
    	{
    		super(activity, section);
    	}

		@Override
		protected void showMore()
		{
			showProgress();
			String search = getIntent().getStringExtra(SEARCH_KEY);
	        SearchWS.search(search, getResultsAdapter().getItems().size(), SearchResultsActivity.this);
		}
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
        	// Items are cast to Article; a null item is ignored rather than opened.
        	Article article = (Article)getResultsAdapter().getItem(position);
        	if (article != null)
        		SimpleWebActivity.show(SearchResultsActivity.this, article.getUrl());
		}
	};    
}
