/*
 * Feeds hand-built JSON replies straight into EventsWS and checks what reaches the listener, which
 * this test class implements itself. The two callbacks record the last viewport and event list and
 * count failures, and the tests read these fields right after the calls return. The first test
 * covers which list items become events and how missing keys are filled in. The second checks that
 * replies that are not an object with both a list and a full viewport, and request failures, end
 * in failures and no events.
 */
package com.ralrilio.android.backend.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrilio.android.backend.Viewport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsWSTest implements EventsWS.EventsListener {

	/**
	 * Set only by onReceivedEvents, so they stay null when only failures were reported, which the
	 * second test asserts.
	 */
	private Viewport viewport;
	private ArrayList<Event> events;
	/**
	 * Counts onFailedReceivingEvents calls; JUnit makes a new instance for each test, so it starts
	 * at zero.
	 */
	private int failures;

	public void onReceivedEvents(Viewport viewport, ArrayList<Event> events) {
		this.viewport = viewport;
		this.events = events;
	}

	public void onFailedReceivingEvents() {
		failures++;
	}

	@Test
	public void eventsWithoutCoordinatesAreNationalAndIncompleteOnesSkipped() throws Exception {
		// Four items: a full one, one without coordinates, one without an address and a bare
		// string; only the first two become events.
		new EventsWS(this).onJSONRequestFinished(new JSONObject("{liste: ["
				+ "{titre: 'Forum', adresse: 'Rennes', presentation: 'p', lat: 48.11, lng: -1.68, date: '02/03/2030', theme: 'Création'},"
				+ "{titre: 'Semaine', adresse: 'France', presentation: 'p'},"
				+ "{titre: 'Sans adresse', presentation: 'p', lat: 45, lng: 4}, 'texte'],"
				+ "viewport: {lat: 48, lng: -1.5, latDelta: 0.5, lngDelta: 0.6}}"));
		assertEquals(2, events.size());
		Event forum = events.get(0);
		assertFalse(forum.isNational());
		assertEquals(-1.68, forum.longitude, 0);
		assertEquals("02/03/2030", forum.dateShort);
		assertEquals("Création", forum.theme);
		// Keys missing from the item come back as empty strings, not null.
		assertEquals("", forum.iconUrl);
		assertEquals("", forum.url);
		// The item without lat and lng is the national one, and its latitude is -1.
		assertTrue(events.get(1).isNational());
		assertEquals(-1, events.get(1).latitude, 0);
		// The viewport keys lat, lng, latDelta and lngDelta fill latitude, longitude and their
		// deltas.
		assertEquals(-1.5, viewport.longitude, 0);
		assertEquals(0.6, viewport.longitudeDelta, 0);
		assertEquals(0, failures);
	}

	@Test
	public void otherShapesFailOnce() throws Exception {
		EventsWS ws = new EventsWS(this);
		// Three calls on one instance (a bare array, then an empty list with a full viewport, then
		// a request failure) add up to one failure and no events.
		ws.onJSONRequestFinished(new JSONArray("[{titre: 'A', adresse: 'a', presentation: 'p'}]"));
		ws.onJSONRequestFinished(new JSONObject("{liste: [], viewport: {lat: 1, lng: 2, latDelta: 1, lngDelta: 1}}"));
		ws.onJSONRequestFailed("");
		assertEquals(1, failures);
		assertNull(events);
		// Each new instance adds one failure: a list without viewport, a viewport without list, a
		// viewport missing lngDelta, and a failed request, so 1 + 4 = 5.
		new EventsWS(this).onJSONRequestFinished(new JSONObject("{liste: [{titre: 'A', adresse: 'a', presentation: 'p'}]}"));
		new EventsWS(this).onJSONRequestFinished(new JSONObject("{viewport: {lat: 1, lng: 2, latDelta: 1, lngDelta: 1}}"));
		new EventsWS(this).onJSONRequestFinished(new JSONObject("{liste: [], viewport: {lat: 1, lng: 2, latDelta: 1}}"));
		new EventsWS(this).onJSONRequestFailed("Not found");
		assertEquals(5, failures);
		assertNull(events);
	}
}
