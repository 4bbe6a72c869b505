/*
 * Drives the help flow end to end under Robolectric, with the test server started before each
 * test. The flow starts at the home screen's help prompt. The negative answer goes through a
 * department wheel; the positive answer is the around-me route with a faked location. Both then
 * pass through the job type and help type lists to the places screen and a place's detail screen.
 * The helpers pick, places and position let tests chain these steps, and each waits with
 * TestSupport.waitFor for lists that fill asynchronously before tapping. Tests check place counts
 * on the map and in the list, the intents a detail screen starts, the arrows between places, and
 * the retry after a failed load.
 */
package com.ralrilio.android.ui.help;

import static com.ralrilio.android.ui.events.EventsTest.answer;
import static com.ralrilio.android.ui.events.EventsTest.follow;
import static com.ralrilio.android.ui.events.EventsTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.common.activities.SimpleWebActivity;
import com.ralrilio.android.ui.events.EventsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Rebuilt by setUp before each test through setup(), so every test starts from a fresh,
	 * resumed home screen.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Started before the home screen is built, so the screens opened later in each test find a
		// server to answer their requests.
		TestSupport.startServer();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Picks the department on the wheel and confirms. */
	static void pick(HelpDepartmentsActivity departments, String name) {
		// The wheel fills asynchronously, so the row bearing the name may not exist yet. The test
		// waits for it before clicking. It then confirms with the button found by its "OK" text
		// anywhere in the content view.
		View wheel = departments.findViewById(R.id.departments);
		TestSupport.waitFor(() -> withText(wheel, name) != null);
		withText(wheel, name).performClick();
		withText(departments.findViewById(android.R.id.content), "OK").performClick();
	}

	/** From the job types to the places, tapping the rows named. */
	static HelpPoisActivity places(JobTypeActivity jobTypes, String jobType, String helpType) {
		ListView list = (ListView) jobTypes.findViewById(R.id.listview);
		// The adapter stays null until the job types arrive, so the click waits for it.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// position throws when no row shows the text, so a misspelt job type fails here instead of
		// clicking a wrong row.
		shadowOf(list).performItemClick(position(list, jobType));
		HelpTypeActivity helpTypes = follow(jobTypes, HelpTypeActivity.class);
		// Unlike the job type list, the help types are read without a wait on the screen that
		// follow returns.
		ListView types = (ListView) helpTypes.findViewById(R.id.help_types);
		shadowOf(types).performItemClick(position(types, helpType));
		return follow(helpTypes, HelpPoisActivity.class);
	}

	/**
	 * Scans rows top to bottom, asking the adapter for a fresh view of each row (no recycled view)
	 * and searching it for the text. It returns the first match, so of two rows with the same text
	 * the upper one wins. For example, with rows "Commerce" and "Services", the text "Services"
	 * gives 1. An empty adapter or no match throws an AssertionError carrying the text.
	 */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void byDepartmentFromHomeToPlaceContacts() {
		// The negative answer to the prompt leads to the department wheel; aroundMe uses the
		// positive answer to reach the job types directly.
		home.showHelp(null);
		answer(DialogInterface.BUTTON_NEGATIVE);
		HelpDepartmentsActivity departments = follow(home, HelpDepartmentsActivity.class);
		pick(departments, "Paris (75)");
		HelpPoisActivity pois = places(follow(departments, JobTypeActivity.class), "Commerce", "S'informer et s'orienter");
		ViewGroup map = EventsTest.placesLoaded(pois);
		// The map holds 2 children, matching the 2 rows the list shows after the swap.
		assertEquals(2, map.getChildCount());
		// The swap button switches the same places from the map to the list.
		pois.findViewById(R.id.swap).performClick();
		ListView list = (ListView) pois.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);

		HelpPoiDetailsActivity details = follow(pois, HelpPoiDetailsActivity.class);
		View screen = details.findViewById(android.R.id.content);
		// The expected string has one line per text of the detail screen, each ending in a
		// newline: name, address, the help types, phone, mail and site.
		assertEquals("CCI Paris - Centre de formalités\n2 place de la Bourse, 75002 Paris\nS'informer et s'orienter\n"
				+ "Se former\nAccomplir ses formalités\n0155654400\ncreation@cci-paris.example\n"
				+ "http://www.entrepreneur-portal.example/structure.php?id=1\n", texts(screen));
		// Tapping the phone first shows a dialog echoing the number. The ACTION_CALL intent with a
		// tel: URI is started only after the dialog's positive answer.
		details.findViewById(R.id.phone).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("0155654400", ((TextView) call.findViewById(R.id.phone)).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0155654400", dial.getDataString());
		// The mail button starts ACTION_SEND at once, with the address as the single EXTRA_EMAIL
		// entry.
		details.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "creation@cci-paris.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The site opens in the app's own web screen, whose content is checked for the page's
		// query.
		details.findViewById(R.id.website).performClick();
		SimpleWebActivity web = follow(details, SimpleWebActivity.class);
		assertTrue(TestSupport.texts(web.findViewById(android.R.id.content)).contains("structure.php?id=1"));
	}

	/**
	 * Shared start of the around-me tests. The positive answer skips the department wheel, the two
	 * rows are tapped, and fix gives the places screen a position with an accuracy of 50f.
	 */
	private HelpPoisActivity aroundMe(String jobType, String helpType, double lat, double lng) {
		home.showHelp(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		HelpPoisActivity pois = places(follow(home, JobTypeActivity.class), jobType, helpType);
		EventsTest.fix(pois, lat, lng, 50f);
		return pois;
	}

	@Test
	public void aroundMeNearestFirstAndBalloonOpensItsPlace() {
		// A position in central Paris. Three places are expected, and the list's second row must
		// be the one checked again by the up arrow below.
		HelpPoisActivity pois = aroundMe("Services", "S'informer et s'orienter", 48.8566, 2.3522);
		ViewGroup map = EventsTest.placesLoaded(pois);
		assertEquals("S'informer et s'orienter", ((TextView) pois.findViewById(R.id.subtitle)).getText().toString());
		ListView list = (ListView) pois.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(TestSupport.texts(list.getAdapter().getView(1, null, list)).startsWith("Initiative Paris\n"));
		assertEquals(3, map.getChildCount());
		// Clicking map child 2 opens a balloon inside the map with that place's name and address.
		// Tapping the balloon opens the same place's detail screen.
		map.getChildAt(2).performClick();
		View balloon = map.findViewById(R.id.balloon_main_layout);
		assertEquals("Pépinière d'entreprises de Boulogne\n18 rue de Solférino, 92100 Boulogne-Billancourt\n", TestSupport.texts(balloon));
		balloon.performClick();
		HelpPoiDetailsActivity details = follow(pois, HelpPoiDetailsActivity.class);
		View screen = details.findViewById(android.R.id.content);
		assertTrue(texts(screen).startsWith("Pépinière d'entreprises de Boulogne\n18 rue de Solférino, 92100 Boulogne-Billancourt\n"
				+ "S'informer et s'orienter\nÊtre hébergé\n0141310600\n"));
		// The down arrow is disabled on this place, which fits it being the last of the three
		// rows. Up moves to the place in row 1 of the list.
		assertFalse(details.findViewById(R.id.imageButtonArrowDown).isEnabled());
		details.findViewById(R.id.imageButtonArrowUp).performClick();
		assertTrue(texts(screen).startsWith("Initiative Paris\n45 rue de Lancry, 75010 Paris\nS'informer et s'orienter\nTrouver un financement\n"));
	}

	@Test
	public void noPlaceFailedAnswerAndPlaceWithoutMail() {
		home.showHelp(null);
		answer(DialogInterface.BUTTON_NEGATIVE);
		HelpDepartmentsActivity departments = follow(home, HelpDepartmentsActivity.class);
		// Calls the failure callback directly instead of waiting for a real failure. After the
		// positive answer the wheel can be picked normally, so the departments are there again.
		departments.onFailedReceivingDepartements();
		assertEquals("Le chargement a échoué. Vérifiez votre connexion.", EventsTest.latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		pick(departments, "Hérault (34)");
		HelpPoisActivity pois = places(follow(departments, JobTypeActivity.class), "Commerce", "Trouver un financement");
		EventsTest.placesLoaded(pois);
		ListView list = (ListView) pois.findViewById(R.id.listview);
		// No place matches this department and help type. The empty list stays visible and the
		// swap button is hidden, so the empty map cannot be reached.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, pois.findViewById(R.id.swap).getVisibility());

		// A second flow starts from the same home screen; pois is reused for its places screen.
		pois = aroundMe("Commerce", "Obtenir une aide sociale", 45.76, 4.84);
		EventsTest.placesLoaded(pois);
		ListView found = (ListView) pois.findViewById(R.id.listview);
		// The current adapter is kept so that the wait below can tell when the retry has installed
		// a new one.
		Adapter first = found.getAdapter();
		pois.onFailedReceivingHelp();
		assertEquals("Le chargement a échoué. Vérifiez votre connexion.", EventsTest.latestMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> found.getAdapter() != first);
		// After the retry the list holds the one place found near the position given above.
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		HelpPoiDetailsActivity details = follow(pois, HelpPoiDetailsActivity.class);
		assertEquals("Pôle emploi Lyon Part-Dieu\n120 rue Garibaldi, 69003 Lyon\nS'informer et s'orienter\nObtenir une aide sociale\n"
				+ "3949\nhttp://www.entrepreneur-portal.example/structure.php?id=6\n", texts(details.findViewById(android.R.id.content)));
		// This place has no mail, so its mail button is GONE and no address appears in the
		// expected texts.
		assertEquals(View.GONE, details.findViewById(R.id.email).getVisibility());
	}

	/** The texts of the details without the navigation bar's title. */
	static String texts(View screen) {
		return TestSupport.texts(screen.findViewById(R.id.content));
	}
}
