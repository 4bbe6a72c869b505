/*
 * Shows a push message opened by XtifyNotifier, putting its title into a TextView and its content,
 * as HTML, into a WebView, with a button back to the app.
 */
package com.ralrilio.android.ui.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.HomeActivity;

public class PushActivity extends Activity
{
	private static final String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
	private static final String NOTIFICATION_CONTENT = "com.xtify.sdk.NOTIFICATION_CONTENT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);
		
		// XtifyNotifier stores the message extras as one nested bundle under this key; the title
		// and content are then read from it using the SDK's notification keys.
		Bundle bundle = getIntent().getBundleExtra(XtifyNotifier.MSG_EXTRAS_KEY);
		
		TextView titleTextView = (TextView)findViewById(R.id.title);
		titleTextView.setText(bundle.getString(NOTIFICATION_TITLE));
		
		WebView contentWebView = (WebView)findViewById(R.id.content);
		contentWebView.loadDataWithBaseURL("", bundle.getString(NOTIFICATION_CONTENT), "text/html", "UTF-8", "");		
	}
	
	/**
	 * Button handler that opens the home screen.
	 */
	public void openApp(View view)
	{
		startActivity(new Intent(this, HomeActivity.class));
	}
}
