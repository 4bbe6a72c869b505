/*
 * Shows an editable tweet and sends it. The static share method starts this activity with the text
 * as an extra and records the calling context in parentContext. onCreate fills the text field from
 * that extra, and the share button hands the edited text to ShareToTwitter with parentContext.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralrilio.android.R;
import com.ralrilio.android.shared.ShareToTwitter;
import com.flurry.android.FlurryAgent;

public class TwitterActivity extends BaseActivity {

	private static final String STATUS_KEY = "status";
	/**
	 * Static, so all instances share it and the most recent share call wins.
	 */
	private static Context parentContext = null;
	
	public static void share(String tweet, Context context) {

		Intent intent = new Intent(context, TwitterActivity.class);
		intent.putExtra(STATUS_KEY, tweet);
		context.startActivity(intent);
		parentContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		EditText statusView = (EditText) findViewById(R.id.status);
		String tweet = getIntent().getStringExtra(STATUS_KEY);
		statusView.setText(tweet);
	}

	public void share(View v) {
		EditText statusView = (EditText) findViewById(R.id.status);
		String tweet = statusView.getText().toString();
		ShareToTwitter.share(parentContext, tweet);
		FlurryAgent.logEvent("Partage_Twitter");
		// Logs the analytics event and closes, returning to the screen that opened it.
		finish();
	}

	@Override
	public void cancel(View v) {
		finish();
	}

	@Override
	public boolean processBackButton() {
		finish();
		return true;
	}
}
