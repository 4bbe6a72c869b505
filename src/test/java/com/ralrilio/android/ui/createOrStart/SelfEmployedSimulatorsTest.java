/*
 * Runs the two self-employed simulators, the turnover threshold and the charges, through their
 * screens from the create-or-start list under the French locale. Helpers set the wheels, tick
 * activity rows, type amounts and press each screen's submit button. A screen that refuses input
 * starts nothing and shows an alert, which the tests read. Expected results use the current
 * calendar year, so a threshold is prorated by the days left in that year. One case feeds a
 * charges entry answer to its web-service class directly and checks that the failure callback
 * fires.
 */
package com.ralrilio.android.ui.createOrStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedChargesEntryWS;
import com.ralrilio.android.ui.common.wheel.WheelView;

import java.time.Year;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfEmployedSimulatorsTest {

	/**
	 * Taken from the clock, so the expected years, day counts and prorated amounts follow the date
	 * the tests run.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * The four amount fields in the order type() fills them.
	 */
	private static final int[] AMOUNTS = {R.id.EditTextSale, R.id.EditTextServices, R.id.EditTextRSI, R.id.EditTextCIPAV};
	/**
	 * Saved in setUp and restored in tearDown, because the default is switched to FRANCE and would
	 * otherwise leak into other tests.
	 */
	private Locale locale;

	@Before
	public void setUp() {
		TestSupport.startServer();
		locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void thresholdFromCreateOrStart() throws Exception {
		Activity date = tool(0);
		// Wheel indexes are zero-based: day 0 and month 6 select 1 July.
		wheel(date, R.id.day, 0);
		wheel(date, R.id.month, 6);
		Activity types = submit(date);
		tick(types, 0, 3);
		Activity result = submit(types);
		waitText(result, R.id.textViewYear);
		// From 1 July through 31 December: 31+31+30+31+30+31 = 184 days.
		int days = 184;
		int length = Year.of(YEAR).length();
		assertEquals("" + YEAR, text(result, R.id.textViewYear));
		// Prorated by days over year length. For a 365-day year, 188700 × 184 / 365 = 95125.48,
		// which rounds to 95125 and is shown as "95 125 €".
		assertEquals(amount(Math.round(188700.0 * days / length)) + " €", text(result, R.id.textViewGlobalThreshold));
		assertEquals("dont au plus " + amount(Math.round(77700.0 * days / length)) + " € pour les prestations de services",
				text(result, R.id.textViewAmountThreshold));
		assertTrue(text(result, R.id.textViewReminder).contains(days + " jours d'activité en " + YEAR));
	}

	@Test
	public void chargesFromCreateOrStart() throws Exception {
		// Start on 15 March of last year with ACCRE ticked, then a quarterly declaration for
		// April–June of that year with 1000 in sales and 2000 in services.
		String page = page(result(period(15, 3, YEAR - 1, true), R.id.radioButtonQuarter, 1, YEAR - 1, false, "1000", "2000", "", ""));
		String sentence = "des mois de avril, mai, juin " + (YEAR - 1) + " vos cotisations sont de %s € à payer au plus tard le 31 juillet "
				+ (YEAR - 1) + ".";
		assertTrue(page, page.contains(String.format(sentence, "273,50")));
		assertTrue(page, page.contains(String.format(sentence, "317,50")));
		assertTrue(page, page.contains("ACCRE : vos cotisations sont ramenées à 50 %"));
	}

	@Test
	public void thresholdInvalidDateNoTypeAndServicesThreshold() throws Exception {
		Activity date = tool(0);
		// Day index 30 is the 31st and month index 3 is April, which has 30 days.
		wheel(date, R.id.day, 30);
		wheel(date, R.id.month, 3);
		assertNull(submit(date));
		assertEquals("Ce mois ne compte que 30 jours.", alert());
		wheel(date, R.id.day, 0);
		wheel(date, R.id.month, 0);
		date.findViewById(R.id.buttonSubmit).performClick();
		// Kept so that each case below starts a fresh activity-type screen with no rows ticked.
		Intent typesIntent = shadowOf(date).getNextStartedActivity();

		Activity types = start(typesIntent);
		// Row 2 is ticked twice, which leaves no activity chosen, so the submit is refused.
		tick(types, 2, 2);
		assertNull(submit(types));
		assertEquals("Cochez au moins une activité.", alert());

		// Each case lists the rows to tick as digits, the global threshold and the services line.
		// A 1 January start covers the whole year, so nothing is prorated.
		String[][] cases = {{"1", "188 700", ""}, {"34", "77 700", ""},
				{"24", "188 700", "dont au plus 77 700 € pour les prestations de services"}};
		for (String[] c : cases) {
			types = start(typesIntent);
			for (char row : c[0].toCharArray()) {
				// row - '0' turns the digit character into its row index.
				tick(types, row - '0');
			}
			Activity result = submit(types);
			waitText(result, R.id.textViewYear);
			assertEquals(c[1] + " €", text(result, R.id.textViewGlobalThreshold));
			assertEquals(c[2], text(result, R.id.textViewAmountThreshold));
			assertTrue(text(result, R.id.textViewReminder).contains(Year.of(YEAR).length() + " jours d'activité en " + YEAR));
		}
	}

	@Test
	public void chargesInvalidDateNoPeriodAmountsAndMainActivityBox() throws Exception {
		Activity date = tool(1);
		wheel(date, R.id.day, 30);
		// Month index 10 is November, which has 30 days, so the 31st is refused.
		wheel(date, R.id.month, 10);
		assertNull(submit(date));
		assertEquals("Ce mois ne compte que 30 jours.", alert());
		wheel(date, R.id.day, 28);
		wheel(date, R.id.month, 1);
		// The year wheel index is the year minus 2009, so this picks 2023, where 29 February does
		// not exist.
		wheel(date, R.id.year, 2023 - 2009);
		assertNull(submit(date));
		assertEquals("Ce mois ne compte que 28 jours.", alert());
		wheel(date, R.id.year, 2024 - 2009);
		// With 2024, a leap year, the date passes. The second submit goes through the questions
		// screen with its defaults.
		Activity period = submit(submit(date));
		assertNull(submit(period));
		assertEquals("Choisissez une déclaration au mois ou au trimestre.", alert());
		period.findViewById(R.id.radioButtonMonth).performClick();

		Activity amounts = submit(period);
		assertEquals(View.VISIBLE, amounts.findViewById(R.id.CheckBoxIsMain).getVisibility());
		assertNull(submit(amounts));
		assertEquals("Indiquez au moins un montant.", alert());
		// Kept so the next check can show that a new dialog was raised for all-zero amounts, not
		// just the earlier one.
		AlertDialog blank = ShadowAlertDialog.getLatestAlertDialog();
		type(amounts, "0", "0", "0", "0");
		assertNull(submit(amounts));
		assertNotSame(blank, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Indiquez au moins un montant.", alert());
		type(amounts, "10", "12a", "", "");
		assertNull(submit(amounts));
		assertEquals("Saisissez un nombre.", alert());

		// The bundle and each amount bundle are copied before demanderPrincipale is removed, so
		// the running screen's own intent is not changed.
		Bundle entry = new Bundle(amounts.getIntent().getBundleExtra("bundle"));
		Parcelable[] flags = entry.getParcelableArray("amounts").clone();
		for (int i = 0; i < flags.length; i++) {
			flags[i] = new Bundle((Bundle) flags[i]);
			((Bundle) flags[i]).remove("demanderPrincipale");
		}
		entry.putParcelableArray("amounts", flags);
		Activity unasked = start(new Intent(amounts.getIntent()).putExtra("bundle", entry));
		CheckBox box = (CheckBox) unasked.findViewById(R.id.CheckBoxIsMain);
		assertEquals(View.GONE, box.getVisibility());
		box.setChecked(true);
		type(unasked, "", "", "", "100");
		unasked.findViewById(R.id.buttonSubmit).performClick();
		// With the box hidden, ticking it has no effect and isMainActivity comes out false.
		assertFalse(shadowOf(unasked).getNextStartedActivity().getBooleanExtra("isMainActivity", true));
	}

	@Test
	public void chargesPeriodsMainActivityAndMessage() throws Exception {
		// Kept as an intent so that each result() call restarts the period screen from the same
		// entry.
		Intent period = period(1, 1, YEAR - 2, false);
		String[] quarters = {"janvier, février, mars", "avril, mai, juin", "juillet, août, septembre", "octobre, novembre, décembre"};
		// The quarter wheel positions 0 to 3 map to the month lists in quarters.
		for (int i = 0; i < quarters.length; i++) {
			String page = page(result(period, R.id.radioButtonQuarter, i, YEAR - 1, false, "1000", "", "", ""));
			assertTrue(page, page.contains("des mois de " + quarters[i] + " " + (YEAR - 1) + " "));
		}
		String page = page(result(period, R.id.radioButtonMonth, 4, YEAR - 1, false, "1000", "", "", ""));
		assertTrue(page, page.contains("du mois de mai " + (YEAR - 1) + " "));
		page = page(result(period, R.id.radioButtonMonth, 0, YEAR - 1, true, "", "", "", "100"));
		assertTrue(page, page.contains("exercée à titre principal"));
		page = page(result(period, R.id.radioButtonMonth, 0, YEAR - 1, false, "", "", "", "100"));
		assertTrue(page, page.contains("exercée à titre complémentaire"));

		// The activity starts on 1 December of this year, but the declared period is January two
		// years earlier, so it ends before the start.
		final Activity result = result(period(1, 12, YEAR, false), R.id.radioButtonMonth, 0, YEAR - 2, false, "100", "", "", "");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertTrue(alert(), alert().contains("se termine avant votre début d'activité (01/12/" + YEAR + ")"));
		// The web view has loaded nothing, so its page reads "null".
		assertEquals("null", TestSupport.page((WebView) result.findViewById(R.id.webView)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isFinishing());
	}

	/** An entry answer without its amounts is a failure. */
	@Test
	public void chargesEntryWithoutAmountsFails() throws Exception {
		// One-slot array, so the anonymous listener can record which callback ran.
		final String[] got = new String[1];
		new SelfEmployedChargesEntryWS(new APCEJSONListener() {
			public void onReceivedBundle(Bundle results) {
				got[0] = "received";
			}

			public void onFailedReceivingBundle() {
				got[0] = "failed";
			}
		}).onJSONRequestFinished(new JSONObject("{\"annees\":[2024]}"));
		assertEquals("failed", got[0]);
	}

	/** Create or start, its self-employed row, then the tool at the row given, its entry loaded. */
	private static Activity tool(int row) throws Exception {
		Activity home = Robolectric.buildActivity(CreateOrStartActivity.class).setup().get();
		// Position 2 of the create-or-start list is the self-employed corner.
		shadowOf((ListView) home.findViewById(R.id.list_create_or_start)).performItemClick(2);
		Activity more = next(home);
		final ListView list = (ListView) more.findViewById(R.id.listViewBase);
		// The corner's list gets its adapter only after loading, so clicking earlier would find no
		// rows.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		shadowOf(list).performItemClick(row);
		Activity tool = next(more);
		// The tool is returned only after its intro text has loaded.
		waitText(tool, R.id.textViewText);
		return tool;
	}

	/** The charges simulator up to the period screen: the intent that starts it. */
	private static Intent period(int day, int month, int year, boolean accre) throws Exception {
		Activity date = tool(1);
		wheel(date, R.id.day, day - 1);
		wheel(date, R.id.month, month - 1);
		wheel(date, R.id.year, year - 2009);
		Activity questions = submit(date);
		if (accre) {
			questions.findViewById(R.id.checkBoxQuestion1).performClick();
		}
		questions.findViewById(R.id.buttonSubmit).performClick();
		// Returns the intent that the questions screen started rather than an activity, so callers
		// can start that period screen as often as they need.
		return shadowOf(questions).getNextStartedActivity();
	}

	private static Activity result(Intent period, int radio, int position, int year, boolean main, String... amounts) throws Exception {
		Activity screen = start(period);
		screen.findViewById(radio).performClick();
		wheel(screen, R.id.month, position);
		// The year wheel index is the year's place in the "dates" extra. A year missing from it
		// gives -1.
		wheel(screen, R.id.year, Arrays.asList(period.getStringArrayExtra("dates")).indexOf("" + year));
		screen = submit(screen);
		type(screen, amounts);
		if (main) {
			screen.findViewById(R.id.CheckBoxIsMain).performClick();
		}
		return submit(screen);
	}

	private static String page(Activity result) {
		final WebView web = (WebView) result.findViewById(R.id.webView);
		// Waits for the closing body tag, so the whole page is there before it is read.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.page(web).contains("</body>");
			}
		});
		return TestSupport.page(web);
	}

	private static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null when nothing was started, which is how a refused submit shows up.
		return intent == null ? null : start(intent);
	}

	private static Activity submit(Activity screen) throws Exception {
		screen.findViewById(R.id.buttonSubmit).performClick();
		return next(screen);
	}

	private static void wheel(Activity screen, int id, int item) {
		((WheelView) screen.findViewById(id)).setCurrentItem(item);
	}

	private static void tick(Activity screen, int... rows) {
		for (int row : rows) {
			shadowOf((ListView) screen.findViewById(R.id.listViewThreshold)).performItemClick(row);
		}
	}

	private static void type(Activity screen, String... amounts) {
		for (int i = 0; i < amounts.length; i++) {
			((TextView) screen.findViewById(AMOUNTS[i])).setText(amounts[i]);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity screen, final int id) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, id).length() > 0;
			}
		});
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String amount(long value) {
		// Groups digits with US commas, then swaps them for spaces. For example, 95125 becomes
		// "95,125" and then "95 125".
		return String.format(Locale.US, "%,d", value).replace(',', ' ');
	}
}
