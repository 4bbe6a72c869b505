package com.ralrilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/** Shared test plumbing: the stand-in server, waiting for answers, reading what a screen shows. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server once for the JVM. */
	public static void startServer() {
		StandInServer.start();
	}

	/** Idles the main looper until the condition holds, letting background requests land. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible text views and the content of the web views under a view. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** What a web view was last given: its HTML data, or else its URL. */
	public static String page(WebView webView) {
		ShadowWebView shadow = shadowOf(webView);
		if (shadow.getLastLoadDataWithBaseURL() != null) {
			return shadow.getLastLoadDataWithBaseURL().data;
		}
		if (shadow.getLastLoadData() != null) {
			return shadow.getLastLoadData().data;
		}
		return String.valueOf(shadow.getLastLoadedUrl());
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView) {
			sb.append(page((WebView) view)).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Starts, as the system would, the activity the given one last started, and returns it. */
	public static android.app.Activity follow(android.app.Activity from) throws Exception {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		return org.robolectric.Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(android.app.Activity.class), intent).setup().get();
	}
}
