/*
 * Feeds hand-built JSON replies into HelpPoisWS and checks what reaches the listener, which this
 * test class implements itself. The callbacks keep the last viewport and place list and count
 * failures, and the tests read them right after each call. The first test covers which places are
 * kept and how their icon names become service flags. The second checks that a bare array, an
 * incomplete reply or a failed request counts as a failure and delivers no places.
 */
package com.ralrilio.android.backend.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrilio.android.backend.Viewport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPoisWSTest implements HelpPoisWS.HelpListener {

	/**
	 * Set only by onReceivedHelp; still null at the end of the second test, so no reply there was
	 * accepted.
	 */
	private Viewport viewport;
	private ArrayList<HelpPoi> pois;
	private int failures;

	public void onReceivedHelp(Viewport viewport, ArrayList<HelpPoi> pois) {
		this.viewport = viewport;
		this.pois = pois;
	}

	public void onFailedReceivingHelp() {
		failures++;
	}

	@Test
	public void placesNeedCoordinatesAndGetTheirServices() throws Exception {
		// Of five items only the first has a name, address, lat and lng. The ones without
		// position, without longitude or without name, and the bare number, are dropped, leaving
		// one place.
		new HelpPoisWS(this).onJSONRequestFinished(new JSONObject("{liste: ["
				+ "{nom: 'Adie', adresse: 'Strasbourg', lat: 48.58, lng: 7.73, telephone: '0969', icones: 'financements,formations,inconnu'},"
				+ "{nom: 'Sans position', adresse: 'Lyon', telephone: '04', icones: 'information'},"
				+ "{nom: 'Sans longitude', adresse: 'Lyon', lat: 45.7},"
				+ "{adresse: 'Paris', lat: 48.8, lng: 2.3}, 3],"
				+ "viewport: {lat: 48.58, lng: 7.73, latDelta: 0.02, lngDelta: 0.03}}"));
		assertEquals(1, pois.size());
		HelpPoi adie = pois.get(0);
		assertEquals("Adie", adie.name);
		assertEquals(7.73, adie.longitude, 0);
		// The comma-separated icones names are OR-ed into a bit set; 'inconnu' adds no bit, so
		// financements and formations give exactly SERVICE_FINANCING | SERVICE_TRAINING.
		assertEquals(HelpParametersWS.SERVICE_FINANCING | HelpParametersWS.SERVICE_TRAINING, adie.services);
		assertEquals("0969", adie.phone);
		// Keys missing from the item read as empty strings.
		assertEquals("", adie.email);
		assertEquals("", adie.website);
		assertEquals("", adie.imageUrl);
		assertEquals(0.03, viewport.longitudeDelta, 0);
		assertEquals(0, failures);
	}

	@Test
	public void otherShapesFailOnce() throws Exception {
		HelpPoisWS ws = new HelpPoisWS(this);
		// Three calls on one instance end in a single failure in total.
		ws.onJSONRequestFinished(new JSONArray("[{nom: 'A', adresse: 'a', lat: 1, lng: 2}]"));
		ws.onJSONRequestFinished(new JSONObject("{liste: [], viewport: {lat: 1, lng: 2, latDelta: 1, lngDelta: 1}}"));
		ws.onJSONRequestFailed("");
		assertEquals(1, failures);
		// Each new instance adds one failure, the third because a non-numeric lat makes the
		// viewport invalid: 1 + 4 = 5.
		new HelpPoisWS(this).onJSONRequestFinished(new JSONObject("{liste: [{nom: 'A', adresse: 'a', lat: 1, lng: 2}]}"));
		new HelpPoisWS(this).onJSONRequestFinished(new JSONObject("{viewport: {lat: 1, lng: 2, latDelta: 1, lngDelta: 1}}"));
		new HelpPoisWS(this).onJSONRequestFinished(new JSONObject("{liste: [], viewport: {lat: 'nord', lng: 2, latDelta: 1, lngDelta: 1}}"));
		new HelpPoisWS(this).onJSONRequestFailed("");
		assertEquals(5, failures);
		assertNull(pois);
	}
}
