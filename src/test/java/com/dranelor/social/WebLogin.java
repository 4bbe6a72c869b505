package com.dranelor.social;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the browser behind a login web view: keeps the web view last told to load a URL, fetches
 * its pages from the stand-in server, submits their forms and tells the WebViewClient as a WebView
 * does (page started, redirects offered to shouldOverrideUrlLoading, page finished).
 */
@Implements(WebView.class)
public class WebLogin extends ShadowWebView {

	private static final Pattern HIDDEN = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"");
	private static final Pattern ACTION = Pattern.compile("action=\"([^\"]*)\"");

	public static WebView last;
	private static String shown;

	@RealObject
	private WebView real;

	@Override
	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		last = real;
	}

	/** Loads the URL the web view was told to load; the page's HTML, or null when the app took over. */
	public static String open(WebView view) throws IOException {
		return go(view, shadowOf(view).getLastLoadedUrl(), null);
	}

	/** Submits the page's form with its hidden fields and the given name, value pairs. */
	public static String submit(WebView view, String page, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		Matcher hidden = HIDDEN.matcher(page);
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8"));
		}
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		Matcher action = ACTION.matcher(page);
		action.find();
		return go(view, new URL(new URL(shown), action.group(1)).toString(), form.substring(1));
	}

	public static String go(WebView view, String url, String form) throws IOException {
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, url, null);
		while (true) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			if (status / 100 == 3) {
				url = connection.getHeaderField("Location");
				form = null;
				if (client.shouldOverrideUrlLoading(view, url)) {
					return null;
				}
				continue;
			}
			try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
				shown = url;
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				client.onPageFinished(view, url);
				return page;
			}
		}
	}
}
