/*
 * Tests WebService's response cache on external storage, that posted values bypass it, and that a
 * truncated answer fails. launch() resets received and starts an XML request, with or without a
 * daily update hour and minute; cached() rewrites the single cache file and backdates it so the
 * next launch sees a chosen age. A cache hit reaches the listener before launchXMLRequest returns,
 * so hits are launched with wait false and network fetches with wait true. Each test starts the
 * local server and sets the connectivity manager first.
 */
package com.ralrilio.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.dranelor.base.http.RequestType;
import com.ralrilio.android.TestSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceCacheTest {

	private static final String URL = "http://www.entrepreneur-portal.example/iphone/actualite.conseil.du.jour.php?start=0";
	private static final String CACHED = "<articles plus=\"0\"/>";
	private static final long HOUR = 3600 * 1000;

	/**
	 * Written by the listener and read by the test; null means no answer has arrived yet.
	 */
	private String received;

	/** Launches the request; what a cache hit gives is there as soon as the call returns. */
	private String launch(int hour, int minute, boolean wait) {
		received = null;
		WebService.XMLListener listener = new WebService.XMLListener() {
			public void onXMLRequestFinished(InputStream stream) {
				try {
					received = new String(stream.readAllBytes(), "UTF-8");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onXMLRequestFailed(String body) {
				received = "failed";
			}
		};
		// A negative hour selects the overload without an update time, so only the file's age
		// decides whether it is fresh.
		if (hour < 0) {
			WebService.instance().launchXMLRequest(URL, RequestType.GET, listener, false);
		} else {
			WebService.instance().launchXMLRequest(URL, RequestType.GET, listener, false, hour, minute);
		}
		if (wait) {
			TestSupport.waitFor(() -> received != null);
		}
		return received;
	}

	/**
	 * Expects exactly the one file written by the first fetch and overwrites it in place, so the
	 * file the service looks up stays the same and only its content and modification time change.
	 */
	private static void cached(String content, long age) throws Exception {
		File[] files = new File(Environment.getExternalStorageDirectory(), "BizPortal/cache").listFiles();
		assertEquals(1, files.length);
		Files.write(files[0].toPath(), content.getBytes("UTF-8"));
		files[0].setLastModified(System.currentTimeMillis() - age);
	}

	/** A fresh file is used; an empty one, one older than a day or one from before today's update time is fetched again; offline, any file is used. */
	@Test
	public void cacheRules() throws Exception {
		TestSupport.startServer();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WebService.setConnectivityManager(connectivity);
		String served = launch(-1, 0, true);
		assertTrue(served, served.contains("titre=\"Testez votre idée avant de vous lancer\""));
		File[] files = new File(Environment.getExternalStorageDirectory(), "BizPortal/cache").listFiles();
		assertEquals(served, new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));

		// One minute and 23 hours are both within a day, so the cached content comes back without
		// waiting; at 25 hours the file is stale and the served page is fetched again.
		cached(CACHED, 60 * 1000);
		assertEquals(CACHED, launch(-1, 0, false));
		cached(CACHED, 23 * HOUR);
		assertEquals(CACHED, launch(-1, 0, false));
		cached(CACHED, 25 * HOUR);
		assertEquals(served, launch(-1, 0, true));
		// An empty cached file is refetched even though it was just written.
		cached("", 0);
		assertEquals(served, launch(-1, 0, true));

		// The update time is one hour ago, or midnight when one hour ago falls on yesterday: at
		// 14:10 it is 13:10, at 00:30 it becomes 00:00 today. Waiting out the minute 00:00 keeps
		// that midnight strictly in the past.
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 && Calendar.getInstance().get(Calendar.MINUTE) == 0) {
			Thread.sleep(1000);
		}
		Calendar update = Calendar.getInstance();
		update.add(Calendar.HOUR_OF_DAY, -1);
		if (update.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			update.set(Calendar.HOUR_OF_DAY, 0);
			update.set(Calendar.MINUTE, 0);
		}
		int hour = update.get(Calendar.HOUR_OF_DAY);
		int minute = update.get(Calendar.MINUTE);
		// A file one second old was written after the update time, so it is used; a file two hours
		// old predates it, so the page is fetched again.
		cached(CACHED, 1000);
		assertEquals(CACHED, launch(hour, minute, false));
		cached(CACHED, 2 * HOUR);
		assertEquals(served, launch(hour, minute, true));

		// With no active network, freshness no longer matters: a 25-hour-old file and one older
		// than today's update time are both returned from the cache.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		cached(CACHED, 25 * HOUR);
		assertEquals(CACHED, launch(-1, 0, false));
		cached(CACHED, 2 * HOUR);
		assertEquals(CACHED, launch(hour, minute, false));
	}

	/** Posted values go to the network each time, so other values get their own answer. */
	@Test
	public void postedValuesAreNotAnsweredFromCache() throws Exception {
		TestSupport.startServer();
		WebService.setConnectivityManager((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Two POSTs to the same URL with different dates must both reach the server; an answer
		// from the cache would make the two thresholds equal.
		String url = "http://www.creation-agency.example/iphone/application.seuils.resultat.php";
		String[] thresholds = new String[2];
		String[] dates = { "01/01/2024", "01/07/2024" };
		for (int i = 0; i < 2; i++) {
			received = null;
			WebService.instance().launchJSONRequest(url, RequestType.POST, new WebService.JSONListener() {
				public void onJSONRequestFinished(JSONObject responseObject) {
					received = responseObject.optString("seuil_global");
				}

				public void onJSONRequestFinished(JSONArray responseArray) {
					received = "array";
				}

				public void onJSONRequestFailed(String body) {
					received = "failed";
				}
			}, Arrays.asList(new BasicNameValuePair("date", dates[i]), new BasicNameValuePair("types", "1")));
			TestSupport.waitFor(() -> received != null);
			thresholds[i] = received;
		}
		assertEquals("188700", thresholds[0]);
		assertEquals("94866", thresholds[1]);
	}

	/** An answer cut off before its end is a failure and leaves no cache file. */
	@Test
	public void truncatedAnswerFailsAndIsNotCached() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.16"));
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				while (in.readLine().length() > 0) {
				}
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nTransfer-Encoding: chunked\r\n\r\n"
						+ "40\r\n<articles plus=\"0\">").getBytes("UTF-8"));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}).start();
		received = null;
		WebService.instance().launchXMLRequest("http://127.0.0.16:" + server.getLocalPort() + "/iphone/cut.php", RequestType.GET,
				new WebService.XMLListener() {
					public void onXMLRequestFinished(InputStream stream) {
						received = "finished";
					}

					public void onXMLRequestFailed(String body) {
						received = "failed";
					}
				}, true);
		TestSupport.waitFor(() -> received != null);
		server.close();
		assertEquals("failed", received);
		// listFiles gives null when the cache directory was never created, which counts as no
		// file.
		File[] files = new File(Environment.getExternalStorageDirectory(), "BizPortal/cache").listFiles();
		assertEquals(0, files == null ? 0 : files.length);
	}
}
