/*
 * Tests the Services Plus screens: the bank and insurance request forms, their web-page variants
 * and their input checks. open taps a row of the list screen and builds whatever activity it
 * started, checking the title against the row. Smaller helpers find fields by hint, fill the
 * shared contact block, and tick the offer boxes in tableLayoutContact. submit returns the alert's
 * message. The forms load their four offers asynchronously, so tests call loaded before touching
 * the boxes. Several helpers idle the main looper after acting, so that work posted to it, such as
 * dialogs, has run before the checks.
 */
package com.ralrilio.android.ui.servicesPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesPlusFormsTest {

	/** Taps the row of ServicesPlusActivity and opens the screen it starts, titled as the row. */
	public static <T extends Activity> T open(int row) {
		// open starts the server itself, so the tests here and in the tools test that call it need
		// no setup method.
		TestSupport.startServer();
		ServicesPlusActivity list = Robolectric.buildActivity(ServicesPlusActivity.class).setup().get();
		ListView view = list.findViewById(R.id.list);
		// The row view comes straight from the adapter. Its title can be read and the same view
		// passed to performItemClick.
		View rowView = view.getAdapter().getView(row, null, view);
		view.performItemClick(rowView, row, 0);
		// The class is read from the intent the click started, so open serves every row. The cast
		// to T is unchecked, so a wrong type only fails where the caller assigns the result.
		Intent intent = shadowOf(list).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			T screen = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			assertEquals(((TextView) rowView.findViewById(R.id.row_title_create)).getText().toString(),
					((TextView) screen.findViewById(R.id.title)).getText().toString());
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(View view) {
		// Idling after the click runs anything the click posted to the main looper before the
		// caller checks.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void ok(Dialog dialog) {
		// The cast also covers DatePickerDialog, which extends AlertDialog, so ok confirms both
		// kinds of picker.
		click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Dispatches a single ACTION_UP at (1,1) with no DOWN before it, then idles. The tests use
		// it on the fields that open pickers.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The field whose hint is the given label. */
	static EditText field(View view, String hint) {
		// Depth-first search that returns the first match in child order, or null. String.valueOf
		// turns a missing hint into "null", so a view without a hint matches no real label.
		// Callers use the result directly, so they expect the label to exist.
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void type(Activity a, String... hintsAndValues) {
		// Reads the arguments in pairs: an even index is a hint and the next index is the value.
		// For example, type(a, "Ville *", "Paris") sets the field hinted "Ville *". An odd count
		// reads past the end of the array.
		for (int i = 0; i < hintsAndValues.length; i += 2) {
			field(a.getWindow().getDecorView(), hintsAndValues[i]).setText(hintsAndValues[i + 1]);
		}
	}

	static void fillContact(ServicesPlusFormActivity a, String postCode) {
		// Fills the seven required contact fields with fixed values. The postal code is left to
		// the caller because the insurance offers depend on it.
		type(a, "Nom *", "Dupont", "Prénom *", "Jean", "Adresse *", "1 rue de la Paix", "Code postal *", postCode,
				"Ville *", "Paris", "E-mail *", "jean.dupont@example.fr", "Téléphone *", "0612345678");
		// The two contact questions are answered yes and no; formChecksStopThePost clears these
		// groups to test the unanswered case.
		a.findViewById(R.id.radioButtonContact1Yes).performClick();
		a.findViewById(R.id.radioButtonContact2No).performClick();
	}

	static CheckBox box(ServicesPlusFormActivity a, int row) {
		// row is a row of tableLayoutContact, from 0 to 3 once loaded; its checkBox1 is that
		// offer's box.
		return (CheckBox) ((ViewGroup) a.findViewById(R.id.tableLayoutContact)).getChildAt(row).findViewById(R.id.checkBox1);
	}

	static void loaded(ServicesPlusFormActivity a) {
		// Four rows mean the offers have arrived; enabled relies on the same count.
		TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.tableLayoutContact)).getChildCount() == 4);
	}

	/** Submits; returns the message of the alert then shown. */
	static String submit(Activity a) {
		// Resetting first means the wait below sees the alert raised by this submit, not one left
		// from an earlier step.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.buttonSubmit).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void pickBirthDate(ServicesPlusBankFormActivity a, int day, int month, int year) {
		// The wheels are zero-based: day 5 is item 4, month 2 is item 1, and years count from
		// FIRST_YEAR. The dialog's OK then accepts or refuses the date.
		a.dayWheelView.setCurrentItem(day - 1);
		a.monthWheelView.setCurrentItem(month - 1);
		a.yearWheelView.setCurrentItem(year - ServicesPlusBankFormActivity.FIRST_YEAR);
		ok(a.birthdayDialog);
	}

	@Test
	public void bankFormPostsTheTickedBanksAndShowsTheServersMessage() {
		ServicesPlusBankFormActivity a = open(0);
		loaded(a);
		assertTrue(TestSupport.texts(a.findViewById(R.id.tableLayoutContact)).contains("Crédit Mutuel des Créateurs"));
		// Boxes 0 and 2 are ticked; the thank-you message names exactly the two matching banks.
		box(a, 0).performClick();
		box(a, 2).performClick();
		tap(a.editTextBirthDate);
		assertTrue(a.birthdayDialog.isShowing());
		// 5 February 1990 is written day first as 05/02/1990.
		pickBirthDate(a, 5, 2, 1990);
		assertFalse(a.birthdayDialog.isShowing());
		assertEquals("05/02/1990", field(a.getWindow().getDecorView(), "Date de naissance *").getText().toString());
		fillContact(a, "75002");
		String message = submit(a);
		assertTrue(message, message.startsWith("Merci Jean Dupont, votre demande a bien été transmise à : "
				+ "Banque Régionale des Entrepreneurs, Caisse d'Épargne et de Prévoyance Pro."));
		// Confirming the thank-you alert finishes the form.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.isFinishing());
	}

	@Test
	public void insuranceFormPostsTheOffersLeftByTheBuildingBox() {
		ServicesPlusFormInsuranceActivity a = open(1);
		loaded(a);
		// The building box disables offers 1 and 3 and lists the allowed offers in
		// textViewAllowed. That view is a WebView, so it is read with page.
		a.findViewById(R.id.checkBoxBuilding).performClick();
		assertFalse(box(a, 1).isEnabled());
		assertFalse(box(a, 3).isEnabled());
		assertTrue(TestSupport.page(a.textViewAllowed).contains("Assurances Pro Horizon, Pr"));
		box(a, 0).performClick();
		box(a, 2).performClick();
		fillContact(a, "75011");
		type(a, "Raison sociale *", "Dupont Bâtiment", "Secteur d’activité *", "Maçonnerie", "Nombre de salariés *", "3");
		String message = submit(a);
		assertTrue(message, message.startsWith("Merci Jean Dupont, votre demande de devis pour Dupont Bâtiment a bien été "
				+ "transmise à : Mutuelle des Artisans du Bâtiment, Groupe Assur'Entreprise."));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.isFinishing());
	}

	@Test
	public void webFormPagesUseTheDatePickerAndAlertBridges() throws Exception {
		// Both asset pages are shown by the same activity class, chosen by the TYPE_KEY extra.
		for (String page : new String[] { ServicesPlusActivity.BANK, ServicesPlusActivity.INSURANCE }) {
			Intent intent = new Intent().putExtra(ServicesPlusActivity.TYPE_KEY, page);
			ServicesPlusWebFormActivity a = Robolectric.buildActivity(ServicesPlusWebFormActivity.class, intent).setup().get();
			WebView web = a.findViewById(R.id.webViewForm);
			assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
			assertTrue(shadowOf(web).getWebChromeClient() instanceof ServicesPlusWebFormActivity.MyWebChromeClient);
			// The asset is read to check that the page defines setReturnDate and the birth date
			// input. It also checks that the page calls the "form" bridge methods the test then
			// calls from Java.
			InputStream in = a.getAssets().open(page);
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("function setReturnDate(name, value)") && html.contains("id=\"DATE_NAISSANCE\"")
					&& html.contains("window.form.showDatePicker()") && html.contains("window.form.showAlert()"));

			ServicesPlusWebFormActivity.DemoJavaScriptInterface form =
					(ServicesPlusWebFormActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("form");
			// Calls the bridge as the page would. The dialog appears asynchronously, hence the
			// wait.
			form.showDatePicker();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
					&& ShadowDialog.getLatestDialog().isShowing());
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months are zero-based, so month 1 is February. The date comes back to the
			// page as a javascript: URL calling setReturnDate with 05/02/1990.
			picker.updateDate(1990, 1, 5);
			ok(picker);
			assertEquals("javascript:setReturnDate('DATE_NAISSANCE', '05/02/1990');", shadowOf(web).getLastLoadedUrl());

			form.showAlert();
			// The alert is told apart from the date picker, which is also an AlertDialog, by being
			// a different dialog.
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.form_insurance_sentence_1), shadowOf(alert).getMessage().toString());
			// The title depends on the page: contact_insurance for assureur.html and contact_bank
			// otherwise.
			assertEquals(a.getString(page.equals("assureur.html") ? R.string.contact_insurance : R.string.contact_bank),
					shadowOf(alert).getTitle().toString());
		}
	}

	/**
	 * Puts one bad value in a field, submits, and checks that the alert shows the given message
	 * and the progress view is GONE. It then restores the field, so each check starts from
	 * otherwise valid input. The hint doubles as the assertion message, naming the field that
	 * failed.
	 */
	static void assertStopped(Activity a, String hint, String value, int message) {
		EditText edit = field(a.getWindow().getDecorView(), hint);
		String before = edit.getText().toString();
		edit.setText(value);
		assertEquals(hint, a.getString(message), submit(a));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		edit.setText(before);
	}

	@Test
	public void formChecksStopThePost() {
		ServicesPlusBankFormActivity bank = open(0);
		loaded(bank);
		fillContact(bank, "75002");
		bank.editTextBirthDate.setText("05/02/1990");
		// An empty required field gives form_insurance_sentence_1; badly formed values give
		// check_fields_failed.
		assertStopped(bank, "Ville *", "", R.string.form_insurance_sentence_1);
		assertStopped(bank, "E-mail *", "jean.dupont@", R.string.check_fields_failed);
		// The failed e-mail check also moves the focus to the e-mail field.
		assertTrue(field(bank.getWindow().getDecorView(), "E-mail *").isFocused());
		// Nine digits are refused, and so are ten digits without a leading 0.
		assertStopped(bank, "Téléphone *", "061234567", R.string.check_fields_failed);
		assertStopped(bank, "Téléphone *", "6123456789", R.string.check_fields_failed);
		assertStopped(bank, "Code postal *", "7500", R.string.check_fields_failed);
		// With every field valid but no bank ticked, the message is no_bank.
		assertStopped(bank, "Ville *", "Paris", R.string.no_bank);
		// A bank is now ticked, but each contact question left unanswered counts as a missing
		// field.
		box(bank, 1).performClick();
		bank.radioGroupContact2.clearCheck();
		assertStopped(bank, "Ville *", "Paris", R.string.form_insurance_sentence_1);
		bank.findViewById(R.id.radioButtonContact2Yes).performClick();
		bank.radioGroupContact1.clearCheck();
		assertStopped(bank, "Ville *", "Paris", R.string.form_insurance_sentence_1);

		ServicesPlusFormInsuranceActivity insurance = open(1);
		loaded(insurance);
		fillContact(insurance, "75011");
		type(insurance, "Raison sociale *", "Dupont SARL", "Secteur d’activité *", "Commerce");
		// The employee count is required on the insurance form.
		assertStopped(insurance, "Nombre de salariés *", "", R.string.form_insurance_sentence_1);
		type(insurance, "Nombre de salariés *", "2");
		// The second phone may be empty, but a value such as 12345 is refused.
		assertStopped(insurance, "Second téléphone", "12345", R.string.check_fields_failed);
		assertStopped(insurance, "Code postal *", "750", R.string.check_fields_failed);
		// With the second phone empty and everything else valid, the post only stops because no
		// offer is ticked, giving no_insurance.
		assertStopped(insurance, "Second téléphone", "", R.string.no_insurance);
	}

	@Test
	public void birthDateBeyondTheMonthsEndIsRefused() {
		ServicesPlusBankFormActivity a = open(0);
		loaded(a);
		tap(a.editTextBirthDate);
		// 31 April is refused with a toast naming 30 days, and the dialog stays open.
		pickBirthDate(a, 31, 4, 1990);
		assertEquals("Ce mois ne compte que 30 jours.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.birthdayDialog.isShowing());
		// 1900 is divisible by 100 but not by 400, so it is not a leap year. 29 February is
		// refused with 28 days, and the field stays empty.
		pickBirthDate(a, 29, 2, 1900);
		assertEquals("Ce mois ne compte que 28 jours.", ShadowToast.getTextOfLatestToast());
		assertEquals("", a.editTextBirthDate.getText().toString());
		click(a.birthdayDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(a.birthdayDialog.isShowing());
		// A dialog closed by cancel is shown again by the next tap.
		tap(a.editTextBirthDate);
		a.birthdayDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		tap(a.editTextBirthDate);
		assertTrue(a.birthdayDialog.isShowing());
		// 2000 is divisible by 400, so 29 February is accepted.
		pickBirthDate(a, 29, 2, 2000);
		assertEquals("29/02/2000", a.editTextBirthDate.getText().toString());
	}

	@Test
	public void offersAreGreyedByBuildingSelfEmployedAndOverseasPostCode() {
		ServicesPlusFormInsuranceActivity a = open(1);
		loaded(a);
		WebView banner = a.findViewById(R.id.textViewAllowed);
		// Box 1 is ticked first; the last check shows that greying it out cleared the tick.
		box(a, 1).performClick();
		// Self-employed disables offers 2 and 3 and shows the banner; unticking it restores all
		// four and hides the banner.
		click(a.findViewById(R.id.checkBoxSelfEmployed));
		assertEquals("[true, true, false, false]", enabled(a));
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(a.findViewById(R.id.checkBoxSelfEmployed));
		assertEquals("[true, true, true, true]", enabled(a));
		assertEquals(View.GONE, banner.getVisibility());
		// Four digits change nothing. The full overseas code 97200 disables offers 0 and 3.
		type(a, "Code postal *", "9720");
		assertEquals("[true, true, true, true]", enabled(a));
		type(a, "Code postal *", "97200");
		assertEquals("[false, true, true, false]", enabled(a));
		assertTrue(TestSupport.page(banner).contains("Mutuelle des Artisans du B"));
		ShadowAlertDialog.reset();
		// Building on top of that leaves only offer 2, and no alert appears while one offer
		// remains.
		click(a.findViewById(R.id.checkBoxBuilding));
		assertEquals("[false, false, true, false]", enabled(a));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Self-employed then leaves no offer, so the no_insurance_available alert appears.
		click(a.findViewById(R.id.checkBoxSelfEmployed));
		assertEquals("[false, false, false, false]", enabled(a));
		assertEquals(a.getString(R.string.no_insurance_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(a.findViewById(R.id.checkBoxBuilding));
		click(a.findViewById(R.id.checkBoxSelfEmployed));
		// Clearing all three conditions enables every box again, but box 1 stays unticked.
		type(a, "Code postal *", "75011");
		assertEquals("[true, true, true, true]", enabled(a));
		assertFalse(box(a, 1).isChecked());
	}

	static String enabled(ServicesPlusFormActivity a) {
		// Arrays.toString gives strings such as "[true, true, false, false]", which the tests
		// compare directly. The size 4 matches the row count loaded waits for.
		boolean[] states = new boolean[4];
		for (int i = 0; i < 4; i++) {
			states[i] = box(a, i).isEnabled();
		}
		return java.util.Arrays.toString(states);
	}
}
