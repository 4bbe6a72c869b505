/*
 * Screen with a text field for starting a search. Either the keyboard's search action or the
 * search method launches SearchResultsActivity with the typed text, and an empty field shows a
 * dialog instead.
 */
package com.ralrilio.android.ui.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;

public class SearchWebActivity
	extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_web);
		
		setTitle(getResources().getString(R.string.search_www));
		
		setRightButtonNavBar(getResources().getString(R.string.cancel));
		
		// Only the IME search action is consumed; returning false for any other action leaves it
		// to the field's default handling.
		getSearchTextView().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_SEARCH)
			    {
			        // search never reads its View argument, so null is passed when the keyboard
			        // triggers it.
			        search(null);
			        handled = true;
			    }
			    return handled;
			}
		}); 
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Sets ACTIVITY_NONE as the current section each time this screen comes back to the front.
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_NONE);
	}
	
	public void search(View view)
	{
		EditText editText = (EditText)findViewById(R.id.search);
		String search = editText.getText().toString();
		
		// An empty field opens the EMPTY_SEARCH dialog rather than sending a request.
		if (search.length() == 0)
			showDialog(DialogIds.EMPTY_SEARCH);
		else
			SearchResultsActivity.search(this, search);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch(id)
        {
        case DialogIds.EMPTY_SEARCH:
			builder.setMessage(R.string.empty_search);
			builder.setTitle(R.string.search);
			// A null listener means OK only dismisses the dialog, so the user stays on the form.
			builder.setPositiveButton("OK", null);
			dialog = builder.create();
        	break;
        }
        
        return dialog;		
	}
	
	TextView getSearchTextView()
	{
		// Cast to EditText but returned as TextView, which is all that setOnEditorActionListener
		// needs.
		return (EditText)findViewById(R.id.search);
	}
}
