package com.ralrilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Callable;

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

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView) {
			String data = shadowOf((WebView) view).getLastLoadedData();
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			if (data != null) {
				sb.append(data).append('\n');
			} else if (url != null) {
				sb.append(url).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
