/*
 * Home screen showing a tip of the day, a search field and buttons that open the app's sections,
 * logging each action to Flurry analytics. onCreate hands the connectivity manager to WebService
 * and requests the tip with this activity as listener. The tip or a failure comes back through the
 * two TipOfTheDayListener callbacks, which render it as escaped HTML in a WebView. Other screens
 * return here through goToHomeAndShow, which stores a section code in the static nextActivity.
 * onResume then opens that section and resets the code, so each request is acted on once.
 */
package com.ralrilio.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.TipOfTheDayWS;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.ui.common.APCEWebClient;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.SimpleWebActivity;
import com.ralrilio.android.ui.createOrStart.CreateOrStartActivity;
import com.ralrilio.android.ui.events.EventsActivity;
import com.ralrilio.android.ui.events.EventsDepartmentsActivity;
import com.ralrilio.android.ui.help.HelpDepartmentsActivity;
import com.ralrilio.android.ui.help.JobTypeActivity;
import com.ralrilio.android.ui.news.NewsActivity;
import com.ralrilio.android.ui.search.SearchResultsActivity;
import com.ralrilio.android.ui.servicesPlus.ServicesPlusActivity;
import com.ralrilio.android.ui.tips.TipsActivity;
import com.ralrilio.android.ui.videos.VideosActivity;
import com.flurry.android.FlurryAgent;
import com.dranelor.base.tools.convert.Convert;

public class HomeActivity extends Activity implements TipOfTheDayWS.TipOfTheDayListener {
	
	/**
	 * Section codes shared with MenuHelpers and goToHomeAndShow; ACTIVITY_NONE means no pending
	 * section.
	 */
	public static final int ACTIVITY_NONE = 0;
	public static final int ACTIVITY_CREATE_OR_START = 1;
	public static final int ACTIVITY_NEWS = 2;
	public static final int ACTIVITY_HELP = 3;
	public static final int ACTIVITY_VIDEOS = 4;
	public static final int ACTIVITY_EVENTS = 5; 
	public static final int ACTIVITY_SERVICES = 6; 
	
	/**
	 * Static so it can be set before this activity is brought forward; read and cleared in
	 * onResume.
	 */
	private static int nextActivity = ACTIVITY_NONE;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		// Done before the tip request on the next line.
		WebService.setConnectivityManager((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
		// Passes this activity as the listener; the answer arrives through onReceivedTipOfTheDay
		// or onFailedReceivingTipOfTheDay.
		TipOfTheDayWS.get(this);
		getSearchTextView().clearFocus();
		getSearchTextView().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action runs search. Other actions return
						// false so the system handles them.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search(null);
							handled = true;
						}
						return handled;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Codes not listed, ACTIVITY_NONE included, open nothing.
		switch (nextActivity) {
		case ACTIVITY_CREATE_OR_START:
			showCreateOrStart(null);
			break;
		case ACTIVITY_NEWS:
			showNews(null);
			break;
		case ACTIVITY_HELP:
			showHelp(null);
			break;
		case ACTIVITY_VIDEOS:
			showVideos(null);
			break;
		case ACTIVITY_EVENTS:
			showEvents(null);
			break;
		case ACTIVITY_SERVICES:
			showServicesPlus(null);
			break;
		}
		// Cleared after one use so a later return to home does not reopen the same section. The
		// menu selection is reset too, since home is not a section.
		nextActivity = ACTIVITY_NONE;
		MenuHelpers.setCurrentSection(ACTIVITY_NONE);

		// Analytics
		FlurryAgent.logEvent("Accueil");

		// Set focus on hidden view to hide keyboard
		if (getSearchTextView().getText().toString().length() == 0)
			findViewById(R.id.dummyFocus).requestFocus();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Escapes <, > and & in both strings before building HTML, so a tip like "a<b" shows as typed
	 * instead of being parsed as markup. The result is the bold title, a line break, then the tip.
	 */
	void updateTipOfDayWebView(final String title, final String tip) {
		String titleHTML = Convert.escapeHTML(title, "<>&");
		String tipHTML = Convert.escapeHTML(tip, "<>&");
		String content = "<b>" + titleHTML + "</b><br>" + tipHTML;
		getTipOfTheDayWebView().loadData(content, "text/html", "UTF-8");
	}

	public void showInfo(View view) {
		SimpleWebActivity.show(this, "http://www.info-portal.example/iphone/information_android.php");
		FlurryAgent.logEvent("Infos");
	}
	
	public void showTips(View view) {
		Intent intent = new Intent(this, TipsActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("TousLesConseils");
	}

	public void showCreateOrStart(View view) {
		Intent intent = new Intent(this, CreateOrStartActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("Creer_Ou_Reprendre");
	}
	
	public void showNews(View view) {
		Intent intent = new Intent(this, NewsActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("Actualite");
	}
	
	/**
	 * Opens a choice dialog instead of a screen; the dialog built in onCreateDialog starts the
	 * next activity.
	 */
	public void showHelp(View view) {
		showDialog(DialogIds.HELP_LOCALIZATION);
		FlurryAgent.logEvent("QuiPeutVousAider");
	}
	
	public void showVideos(View view) {
		Intent intent = new Intent(this, VideosActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("Videos");
	}
	
	public void showEvents(View view) {
		showDialog(DialogIds.EVENTS_LOCALIZATION);
		FlurryAgent.logEvent("Evenements");
	}
	
	public void showServicesPlus(View view) {
		Intent intent = new Intent(this, ServicesPlusActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("ServicesPlus");
	}

	/**
	 * An empty field shows the empty-search dialog. Any other text is searched, even spaces only:
	 * "  " has length 2.
	 */
	public void search(View view) {
		String query = getSearchTextView().getText().toString();
		if (query.length() == 0)
			showDialog(DialogIds.EMPTY_SEARCH);
		else
			SearchResultsActivity.search(this, query);
	}

	/**
	 * DialogIds.EMPTY_SEARCH builds the empty-search dialog, HELP_LOCALIZATION the help dialog and
	 * EVENTS_LOCALIZATION the events dialog. Any other id returns null. Each dialog is built once
	 * per activity and then reused, so these ids must stay distinct.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id, and that null is what gets returned.
		AlertDialog alertDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DialogIds.HELP_LOCALIZATION:
			builder.setMessage(R.string.localization_message_help);
			builder.setTitle(R.string.localization_title);
			// The positive button calls JobTypeActivity.show with an empty string. The negative
			// button logs an event and starts HelpDepartmentsActivity.
			builder.setPositiveButton(R.string.localization_continue,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							JobTypeActivity.show(HomeActivity.this, "");
						}
					});
			builder.setNegativeButton(R.string.localization_select,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							FlurryAgent.logEvent("QPVA_NonGeolocalise");
							Intent intent = new Intent(HomeActivity.this,
									HelpDepartmentsActivity.class);
							startActivity(intent);
						}
					});
			alertDialog = builder.create();
			break;
		case DialogIds.EVENTS_LOCALIZATION:
			builder.setMessage(R.string.localization_message_events);
			builder.setTitle(R.string.localization_title);
			// Same two-button shape as the help dialog, leading to EventsActivity or
			// EventsDepartmentsActivity, without the extra analytics event.
			builder.setPositiveButton(R.string.localization_continue,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							EventsActivity.show(HomeActivity.this, "");
						}
					});
			builder.setNegativeButton(R.string.localization_select,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomeActivity.this,
									EventsDepartmentsActivity.class);
							startActivity(intent);
						}
					});
			alertDialog = builder.create();
			break;
		case DialogIds.EMPTY_SEARCH:
			builder.setMessage(R.string.empty_search);
			builder.setTitle(R.string.search);
			// With a null listener, OK only dismisses the dialog.
			builder.setPositiveButton(getResources().getString(R.string.ok),
					null);
			alertDialog = builder.create();
			break;
		}
		return alertDialog;
	}

	public void onReceivedTipOfTheDay(String title, String tip) {
		updateTipOfDayWebView(title, tip);
	}

	/**
	 * Shows a fixed title and failure text from resources in place of the tip, through the same
	 * escaping path.
	 */
	public void onFailedReceivingTipOfTheDay() {
		updateTipOfDayWebView(
				getResources().getString(R.string.home_tip_of_the_day),
				getResources().getString(R.string.tip_of_the_day_failure));
	}

	/**
	 * CLEAR_TOP removes any activities above an existing HomeActivity, and NEW_TASK lets a
	 * non-activity context start it. The static is set before startActivity so onResume finds it;
	 * for example, passing ACTIVITY_NEWS brings home forward and then opens NewsActivity.
	 */
	public static void goToHomeAndShow(Context context, int nextActivity) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		HomeActivity.nextActivity = nextActivity;
		context.startActivity(intent);
	}

	/**
	 * Each call looks the view up again and reapplies JavaScript and a new APCEWebClient before
	 * returning it.
	 */
	WebView getTipOfTheDayWebView() {
		WebView webView = (WebView) findViewById(R.id.tipOfTheDay);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new APCEWebClient(this));
		return webView;
	}

	TextView getSearchTextView() {
		return (TextView) findViewById(R.id.search);
	}
}
