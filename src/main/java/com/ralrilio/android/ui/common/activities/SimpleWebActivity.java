/*
 * Opens a web page in a WebView whose client is APCEWebClient; other code starts it through show
 * with the address to load.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.APCEWebClient;

/**
 * Shows the page of the "url" extra; its links go through APCEWebClient.
 */
public class SimpleWebActivity extends BaseActivity {

	/**
	 * Passes the address as the "url" extra, the key onCreate reads back.
	 */
	public static void show(Context context, String url) {
		Intent intent = new Intent(context, SimpleWebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_web);

		WebView webView = (WebView) findViewById(R.id.web_view);
		// The client is set before loadUrl, so link handling applies from the first page on.
		webView.setWebViewClient(new APCEWebClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
