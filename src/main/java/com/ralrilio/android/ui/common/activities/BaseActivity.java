/*
 * A base activity that nests every screen's layout inside a shared frame with a nav bar, a title
 * bar, a progress view and an overlay menu. setContentView must run first, because it fills all
 * the view fields that the other methods use. The overlay menu takes the place of the options
 * menu: the menu key toggles it and Back closes it. The class also runs an analytics session from
 * onStart to onStop, builds the failure dialog with retry and cancel hooks, and picks the email
 * footer by platform version.
 */
package com.ralrilio.android.ui.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.APCEEditText;
import com.ralrilio.android.ui.common.APCEFrameLayout;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.search.SearchWebActivity;
import com.flurry.android.FlurryAgent;

@SuppressWarnings("deprecation")
public class BaseActivity extends Activity implements APCEFrameLayout.BackButtonListener {
	
	/**
	 * These view fields stay null until setContentView inflates the base layout.
	 */
	protected ImageButton buttonSearch = null;
	protected ImageButton buttonMenu = null;
	protected ImageButton buttonPlus = null;
	protected Button buttonCancel = null;
	protected ImageButton buttonArrowUp = null;
	protected ImageButton buttonArrowDown = null;
	protected ImageButton buttonArrowReload = null;
	
	protected TextView titleTextView = null;
	protected View titleLayout = null;
	protected ImageView logoImageView = null;
	protected View progressView = null;
	protected View menuView = null;
	
	
	
	@Override
	public void setContentView(int layoutResID) {
		Log.d("ExampleOrg", "start activity "+this.getClass().getName());
		//we nest into base layout
		APCEFrameLayout rootView = (APCEFrameLayout)getLayoutInflater().inflate(R.layout.base_layout, null);
		FrameLayout content = (FrameLayout)rootView.findViewById(R.id.content);
		
		buttonSearch = (ImageButton)rootView.findViewById(R.id.imageButtonSearch);
		buttonMenu = (ImageButton)rootView.findViewById(R.id.imageButtonMenu);
		buttonPlus = (ImageButton)rootView.findViewById(R.id.imageButtonPlus);
		buttonCancel = (Button)rootView.findViewById(R.id.buttonCancel);
		buttonArrowUp = (ImageButton)rootView.findViewById(R.id.imageButtonArrowUp);
		buttonArrowDown = (ImageButton)rootView.findViewById(R.id.imageButtonArrowDown);
		buttonArrowReload = (ImageButton)rootView.findViewById(R.id.imageButtonReload);
        logoImageView = (ImageView)rootView.findViewById(R.id.logo);
        titleTextView = (TextView)rootView.findViewById(R.id.title);
        titleLayout = rootView.findViewById(R.id.titleLayout);
        progressView = rootView.findViewById(R.id.progress);
        menuView = rootView.findViewById(R.id.menu);
        
		// The title, progress and menu views start hidden. setTitle, showProgress and
		// onCreateOptionsMenu reveal them later.
		titleLayout.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
		
		
		// This must come after the button lookups above, since it uses those fields.
		setStandardNavBar();
		
		//register backbutton
		rootView.setBackButtonListener(this);
		
		
		// The layout is inflated against content without attaching, so it gets FrameLayout
		// parameters. It is then inserted at index 0, below any children that content already has.
		View view = getLayoutInflater().inflate(layoutResID, content, false);

		content.addView(view,0);
		
		super.setContentView(rootView);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	    FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	public void setStandardNavBar() {
		buttonSearch.setVisibility(View.VISIBLE);
    	buttonMenu.setVisibility(View.VISIBLE);
    	buttonPlus.setVisibility(View.GONE);
    	buttonArrowUp.setVisibility(View.GONE);
    	buttonArrowDown.setVisibility(View.GONE);
    	logoImageView.setVisibility(View.VISIBLE);
	}
	
	public void setCategoryNavBar() {
		buttonSearch.setVisibility(View.VISIBLE);
    	buttonMenu.setVisibility(View.VISIBLE);
    	buttonPlus.setVisibility(View.VISIBLE);
    	buttonArrowUp.setVisibility(View.GONE);
    	buttonArrowDown.setVisibility(View.GONE);
    	logoImageView.setVisibility(View.VISIBLE);
	}
	
	public void setLogoOnlyNavBar() {
		buttonSearch.setVisibility(View.GONE);
    	buttonMenu.setVisibility(View.GONE);
    	buttonPlus.setVisibility(View.GONE);
    	buttonArrowUp.setVisibility(View.GONE);
    	buttonArrowDown.setVisibility(View.GONE);
    	logoImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * This is the only bar mode that changes buttonCancel; the other modes leave its visibility as
	 * it was.
	 */
	public void setRightButtonNavBar(String buttonTitle) {
		buttonSearch.setVisibility(View.GONE);
    	buttonMenu.setVisibility(View.GONE);
    	buttonPlus.setVisibility(View.GONE);
    	buttonArrowUp.setVisibility(View.GONE);
    	buttonArrowDown.setVisibility(View.GONE);
    	logoImageView.setVisibility(View.VISIBLE);
    	buttonCancel.setVisibility(View.VISIBLE);
    	buttonCancel.setText(buttonTitle);
	}
	
	public void onMenuClicked(View view) {
		
		Intent intent = new Intent(this, HomeActivity.class);
		// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
		// activities above it are finished, instead of a new home being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void onSearchClicked(View view) {
		// Show search
		Intent intent = new Intent(this, SearchWebActivity.class);
		startActivity(intent);
	}
	
	/**
	 * These do nothing here; subclasses override them.
	 */
	public void onPlusClicked(View view) {
		//to overwrite
	}
	
	public void onReloadClicked(View view) {
		//to overwrite
	}
	
	public void hideMenu(View v) {
    	menuView.setVisibility(View.GONE);
	}
	
	public void setTitle(String title) {
		titleLayout.setVisibility(View.VISIBLE);
		// Newlines become spaces, so "Line one\nLine two" shows as "Line one Line two".
		titleTextView.setText(title.replace('\n', ' '));
	}
	
	public void setTitleWithReloadButton(String title) {
		buttonArrowReload.setVisibility(View.VISIBLE);
		setTitle(title);
	}
	
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles the custom overlay menu in place of the system menu. If the overlay is hidden, it is
	 * set up and shown; if it is showing, it is hidden.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (menuView.getVisibility() == View.GONE) {
			// When an APCEEditText has held focus, the keyboard is hidden first and the menu
			// appears 100 ms later.
			if (APCEEditText.getFocusEdit() != null) {
		    	InputMethodManager imm = (InputMethodManager) getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(APCEEditText.getFocusEdit().getWindowToken(), 0);
		    	
		    	new Handler().postDelayed(new Runnable(){ 
		            public void run() { 
		            	MenuHelpers.setupMenu(menuView);
						menuView.setVisibility(View.VISIBLE);
		            } 
		     }, 100);
			} else {
				MenuHelpers.setupMenu(menuView);
				menuView.setVisibility(View.VISIBLE);
			}
		} else {
			menuView.setVisibility(View.GONE);
		}
		return false; // Don't show the default menu
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the overlay menu first. Only when the menu is hidden does the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void menuCreate(View v) {
		// Each menu entry returns to HomeActivity with a constant that names the section to show.
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_CREATE_OR_START);
	}

	public void menuNews(View v) {
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_NEWS);
	}

	public void menuHelp(View v) {
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_HELP);
	}

	public void menuVideos(View v) {
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_VIDEOS);
	}

	public void menuEvents(View v) {
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_EVENTS);
	}

	public void menuServicesPlus(View v) {
		HomeActivity.goToHomeAndShow(this, HomeActivity.ACTIVITY_SERVICES);
	}

	public void cancel(View v) {
		finish();
	}
	
	protected void showTitleSearchIcon(boolean show) {
		// This needs a view with id icon_search in the current layout.
		findViewById(R.id.icon_search).setVisibility(show ? View.VISIBLE : View.GONE);
    }

	/*-------------------------------------------------------------------------------*/
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	AlertDialog alert = null;
    	// Only DialogIds.FAILURE produces a dialog; any other id returns null.
    	switch (id) {
			case DialogIds.FAILURE:
				builder.setMessage(R.string.request_failed);
				builder.setTitle(R.string.error);
			    // The dialog cannot be cancelled, so the user must choose Retry or Cancel, which
			    // call failedRetry or failedCancel.
			    builder.setCancelable(false);
			    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   failedRetry();
			           }
			    });
			    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   failedCancel();
			           }
			    });
			    alert = builder.create();
			    break;
			default:
				break;
		}
    	return alert;
    }
    
    protected void failedRetry() {
    	
    }
    
    protected void failedCancel() {
    	// By default, choosing Cancel on the failure dialog closes the activity.
    	finish();
    }
    
    /*
     * Get the HTML email footer matching the platform version
     */
    protected String getHtmlEmailFooter() {
		// ArticleDetailsActivity.shareMail appends the footer chosen here to its HTML email body.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return getResources().getString(R.string.mail_footer);
		} else {
			return getResources().getString(R.string.mail_footer_safe);
		}
    }

	@Override
	public boolean processBackButton() {
		// Returning false leaves Back unconsumed, so the frame passes it on and onKeyDown can
		// close the menu.
		return false;
	}
}
