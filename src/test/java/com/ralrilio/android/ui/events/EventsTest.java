/*
 * Follows the events feature from the home screen, either around the user's location or by a
 * chosen department. The static helpers follow started intents, answer the latest alert, feed
 * network location fixes and find views by text, and the scenario methods build on them. The cases
 * cover the map and list views, the details page and its itinerary link, rejected fixes and
 * retries, no network, load failure, a screen destroyed while waiting, and the fallback to
 * national events. A fresh HomeActivity is built before each case with the content server started.
 */
package com.ralrilio.android.ui.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.backend.events.EventsWS;
import com.ralrilio.android.ui.HomeActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Rebuilt for every case in setUp, so alerts and started intents do not carry over.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		TestSupport.startServer();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Follows the activity that from started last, checking its class. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Throws a NullPointerException if nothing was started, and the assertion fails if the
		// wrong screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a button of the latest alert dialog. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work that the button click posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String latestMessage() {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Gives the location manager a network fix; accuracy null: a fix without one. */
	public static void fix(Activity activity, double lat, double lng, Float accuracy) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time, so the fix counts as fresh. Leaving accuracy unset gives
		// a fix for which hasAccuracy is false.
		location.setTime(System.currentTimeMillis());
		if (accuracy != null) {
			location.setAccuracy(accuracy);
		}
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root showing text. */
	public static View withText(View root, String text) {
		// Depth-first search that returns the first match in child order, or null if no view under
		// root shows the text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the list, then gives the map's children: one marker per item, then any balloon. */
	public static ViewGroup placesLoaded(Activity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return (ViewGroup) activity.findViewById(R.id.mapview);
	}

	private EventsActivity aroundMe() {
		// In the dialog that showEvents raises, the positive button picks the search around the
		// user. byDepartment uses the negative one.
		home.showEvents(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		return follow(home, EventsActivity.class);
	}

	@Test
	public void aroundMeFromHomeToItinerary() throws Exception {
		EventsActivity events = aroundMe();
		// A fix in Paris with 50 m accuracy.
		fix(events, 48.8566, 2.3522, 50f);
		ViewGroup map = placesLoaded(events);
		ListView list = (ListView) events.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(3, map.getChildCount());
		Button swap = (Button) events.findViewById(R.id.swap);
		swap.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		assertEquals("Carte", swap.getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		String rows = TestSupport.texts(list.getAdapter().getView(1, null, list));
		assertTrue(rows, rows.contains("27 avenue de Friedland, 75008 Paris"));

		shadowOf(list).performItemClick(1);
		EventDetailsActivity details = follow(events, EventDetailsActivity.class);
		WebView page = (WebView) details.findViewById(R.id.articleWebView);
		assertTrue(TestSupport.page(page).contains("<b>Adresse :</b> 27 avenue de Friedland, 75008 Paris"));
		// Looks up the object the page registered under "itinary" and calls showItinary by
		// reflection, as the page's script would. setAccessible allows the call even if its class
		// is not public.
		Object itinerary = shadowOf(page).getJavascriptInterface("itinary");
		Method show = itinerary.getClass().getMethod("showItinary");
		show.setAccessible(true);
		show.invoke(itinerary);
		Intent maps = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The address is percent-encoded into the daddr parameter.
		assertEquals("http://maps.google.com/maps?daddr=27%20avenue%20de%20Friedland%2C%2075008%20Paris", maps.getDataString());
	}

	@Test
	public void locationFailuresAndRetries() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		// Without an active network, the screen refuses to search, and acknowledging the alert
		// finishes it.
		network.setActiveNetworkInfo(null);
		EventsActivity events = aroundMe();
		assertEquals("La recherche autour de vous demande une connexion à Internet.", latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(events.isFinishing());

		network.setActiveNetworkInfo(connected);
		events = aroundMe();
		// A fix with no accuracy is refused with a failure alert.
		fix(events, 45.76, 4.84, null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Impossible de trouver votre position.", latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		// An accuracy of 1000 raises no new dialog at once. After 30 seconds a second failure
		// alert appears, and 999 is then accepted.
		fix(events, 45.76, 4.84, 1000f);
		assertEquals(failed, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != failed);
		assertEquals("Impossible de trouver votre position.", latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		fix(events, 45.76, 4.84, 999f);
		ListView list = (ListView) events.findViewById(R.id.listview);
		// This Lyon fix leaves one child on the map and three list rows.
		assertEquals(1, placesLoaded(events).getChildCount());
		assertEquals(3, list.getAdapter().getCount());

		Adapter first = list.getAdapter();
		// An empty array answer counts as a failed load. The positive button retries, and the wait
		// lasts until a new adapter replaces the first.
		new EventsWS(events).onJSONRequestFinished(new JSONArray());
		assertEquals("Le chargement a échoué. Vérifiez votre connexion.", latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> list.getAdapter() != first);
		assertTrue(TestSupport.texts(list.getAdapter().getView(1, null, list)).contains("69002 Lyon"));
		events.onFailedReceivingEvents();
		// The negative button of the failure alert gives up and finishes the screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(events.isFinishing());

		home.showEvents(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The controller is kept so the screen can be destroyed while it waits for a fix. The
		// 30-second idle afterwards shows that no new alert appears.
		ActivityController<EventsActivity> left = Robolectric.buildActivity(EventsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	private EventsActivity byDepartment(String name) {
		home.showEvents(null);
		answer(DialogInterface.BUTTON_NEGATIVE);
		EventsDepartmentsActivity departments = follow(home, EventsDepartmentsActivity.class);
		View wheel = departments.findViewById(R.id.departments);
		// The department wheel fills after loading, so the name is polled for before it is
		// clicked.
		TestSupport.waitFor(() -> withText(wheel, name) != null);
		withText(wheel, name).performClick();
		withText(departments.findViewById(R.id.content), "OK").performClick();
		return follow(departments, EventsActivity.class);
	}

	@Test
	public void byDepartmentWestOfGreenwichAndNationalOnly() {
		// Rennes lies west of Greenwich, so its longitude is negative. Its single place still gets
		// a marker whose balloon shows the address.
		EventsActivity events = byDepartment("Ille-et-Vilaine (35)");
		ViewGroup map = placesLoaded(events);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(1, map.getChildCount());
		map.getChildAt(0).performClick();
		assertTrue(TestSupport.texts(map).contains("20 place Sainte-Anne, 35000 Rennes"));

		events = byDepartment("Alpes-Maritimes (06)");
		placesLoaded(events);
		// A department with no local events shows only national ones, with the swap button hidden
		// and the list shown in place of the map.
		assertEquals("Aucun événement près de chez vous : seuls les événements nationaux sont listés.", latestMessage());
		assertEquals(View.INVISIBLE, events.findViewById(R.id.swap).getVisibility());
		ListView list = (ListView) events.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void balloonOpensItsEvent() {
		EventsActivity events = aroundMe();
		fix(events, 48.8566, 2.3522, 50f);
		ViewGroup map = placesLoaded(events);
		// Tapping a marker opens the balloon. After it is closed, tapping another marker shows it
		// again with that event's details.
		map.getChildAt(0).performClick();
		View balloon = map.findViewById(R.id.balloon_main_layout);
		assertEquals("Atelier « Réussir son business plan »", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		balloon.findViewById(R.id.balloon_close).performClick();
		assertEquals(View.GONE, balloon.getVisibility());
		map.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("Journée de la création à Nanterre\n88 rue du 8 mai 1945, 92000 Nanterre\n", TestSupport.texts(balloon));
		// A tap on the balloon opens the event's details screen.
		balloon.performClick();
		EventDetailsActivity details = follow(events, EventDetailsActivity.class);
		assertTrue(TestSupport.page((WebView) details.findViewById(R.id.articleWebView)).contains("88 rue du 8 mai 1945"));
		assertTrue(details.findViewById(R.id.imageButtonArrowUp).isEnabled());
	}
}
