/*
 * Sends links clicked in a WebView to other activities instead of loading them in place. An http
 * link opens SimpleWebActivity with the URL as the "url" extra, except a link ending in .pdf,
 * which becomes a VIEW intent for an online viewer page. A mailto link opens a send intent
 * addressed to that recipient.
 */
package com.ralrilio.android.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrilio.android.ui.common.activities.SimpleWebActivity;

public class APCEWebClient extends WebViewClient {
	
	private Activity activity;
	
	public APCEWebClient(Activity activity) {
	    this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// Strip surrounding quotes
		while (url.length() > 0 && url.charAt(0) == '"') {
			url = url.substring(1);
		}
		while (url.length() > 0 && url.charAt(url.length()-1) == '"') {
			url = url.substring(0, url.length()-1);
		}
		
		if (url.startsWith("http")) {
	    	Intent intent = new Intent(activity, SimpleWebActivity.class);
			intent.putExtra("url", url);
			// The check ignores case, so both "report.pdf" and "report.PDF" take the viewer path.
			if (url.length() > 4 && url.substring(url.length()-4, url.length()).equalsIgnoreCase(".pdf")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url="+url), "text/html");
			}
			activity.startActivity(intent);
		} else if (url.startsWith("mailto:")) {
			String email = url.replaceFirst("mailto:", "").trim();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text").putExtra(Intent.EXTRA_EMAIL,
					new String[] { email });
			activity.startActivity(intent);
		}
		
		// Returning true in every case stops the WebView from loading any clicked URL itself, and
		// a link with neither prefix does nothing.
		return true;
	}
}
