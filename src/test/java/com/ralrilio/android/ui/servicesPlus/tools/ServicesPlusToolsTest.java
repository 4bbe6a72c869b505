/*
 * Tests the calculators opened from rows 2 to 5 of the Services Plus list: VAT, discount, mileage
 * allowance and credit. Each test runs with the default locale set to France and restores it
 * after. Inputs use comma decimals, and results are compared as French-formatted text. compute
 * presses submit and returns either the error alert's message or the result text flattened onto
 * one line. pick shows a wheel picker by tapping its field and may confirm an item.
 */
package com.ralrilio.android.ui.servicesPlus.tools;

import static com.ralrilio.android.ui.servicesPlus.ServicesPlusFormsTest.click;
import static com.ralrilio.android.ui.servicesPlus.ServicesPlusFormsTest.ok;
import static com.ralrilio.android.ui.servicesPlus.ServicesPlusFormsTest.open;
import static com.ralrilio.android.ui.servicesPlus.ServicesPlusFormsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.common.wheel.WheelView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesPlusToolsTest {

	/**
	 * Saved before each test and put back after it, so the French default does not leak into other
	 * test classes.
	 */
	private Locale locale;

	@Before
	public void french() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
	}

	@After
	public void restore() {
		Locale.setDefault(locale);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Computes; returns the results shown, or the error dialog's message. */
	static String compute(ServicesPlusToolActivity a) {
		// Resetting first keeps an alert from an earlier compute from being taken as this one's
		// error.
		ShadowAlertDialog.reset();
		click(a.findViewById(R.id.buttonSubmit));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		if (error != null) {
			return shadowOf(error).getMessage().toString();
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.result).getVisibility());
		// Newlines, narrow no-break spaces and no-break spaces all become plain spaces. That way
		// "8 000 km" matches whichever space the French number format inserts.
		return TestSupport.texts(a.findViewById(R.id.result)).replace('\n', ' ').replace('\u202f', ' ').replace('\u00a0', ' ').trim();
	}

	static WheelView pick(ServicesPlusToolActivity a, View field, View dialogContent, AlertDialog picker, int item) {
		// The wheel's items load asynchronously, so the field is tapped only once the wheel has
		// some.
		WheelView wheel = dialogContent.findViewById(R.id.wheel);
		TestSupport.waitFor(() -> wheel.getViewAdapter() != null && wheel.getViewAdapter().getItemsCount() > 0);
		tap(field);
		assertTrue(picker.isShowing());
		// A negative item leaves the picker open and only returns the wheel, for tests that read
		// its position or close the dialog another way.
		if (item >= 0) {
			wheel.setCurrentItem(item);
			ok(picker);
		}
		return wheel;
	}

	@Test
	public void vatFromAPriceBeforeTax() {
		ServicesPlusTvaActivity a = open(2);
		pick(a, a.getRateEditText(), a.dialogContent, a.pickerDialog, 0);
		assertEquals("20,0 %", a.getRateEditText().getText().toString());
		type(a, R.id.amount, "100");
		// 100 before tax at 20 % gives 20,00 VAT and 120,00 with tax.
		assertEquals("Prix HT : 100,00 € TVA : 20,00 € Prix TTC : 120,00 €", compute(a));
	}

	@Test
	public void vatFromAPriceWithTaxAndTheRememberedRate() {
		ServicesPlusTvaActivity a = open(2);
		// Without a rate, compute returns the prompt instead of results.
		assertEquals("Merci de renseigner le taux de TVA.", compute(a));
		pick(a, a.getRateEditText(), a.dialogContent, a.pickerDialog, 2);
		click(a.getTtcRadioButton());
		// In with-tax mode, 105,50 at the rate of item 2 splits into 100,00 before tax and 5,50
		// VAT, since 105,5 / 1,055 = 100.
		type(a, R.id.amount, "105,5");
		assertEquals("Prix TTC : 105,50 € TVA : 5,50 € Prix HT : 100,00 €", compute(a));
		ServicesPlusTvaActivity again = open(2);
		// A new screen opens with the wheel already on item 2, so the picked rate is kept across
		// activities.
		assertEquals(2, pick(again, again.getRateEditText(), again.dialogContent, again.pickerDialog, -1).getCurrentItem());
	}

	@Test
	public void failedAnswerOffersARetry() throws Exception {
		// A cache entry holding "{}" is written where the rates are cached, so the screen gets an
		// answer with no rates and shows request_failed. Deleting the file before OK lets the
		// retry load real rates.
		File cache = new File(Environment.getExternalStorageDirectory(), "BizPortal/cache/_tva_php");
		cache.getParentFile().mkdirs();
		Files.writeString(cache.toPath(), "{}");
		ServicesPlusTvaActivity a = open(2);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.request_failed), shadowOf(failure).getMessage().toString());
		cache.delete();
		ok(failure);
		pick(a, a.getRateEditText(), a.dialogContent, a.pickerDialog, 1);
		// After the retry, item 1 is 10,0 %.
		assertEquals("10,0 %", a.getRateEditText().getText().toString());
	}

	@Test
	public void discountGivesTheFinalPrice() {
		ServicesPlusDiscount a = open(3);
		type(a, R.id.startPrice, "50");
		type(a, R.id.percentageFinalPrice, "20");
		// 50 less 20 % gives 40,00.
		assertEquals("Montant initial : 50,00 € % de remise : 20 % Prix final : 40,00 €", compute(a));
	}

	@Test
	public void discountBounds() {
		ServicesPlusDiscount a = open(3);
		type(a, R.id.percentageFinalPrice, "20");
		assertEquals("Merci de renseigner le montant initial.", compute(a));
		type(a, R.id.startPrice, "50");
		// Both 0 and 100 are refused, so the percentage must lie strictly between them.
		for (String refused : new String[] { "0", "100" }) {
			type(a, R.id.percentageFinalPrice, refused);
			assertEquals("Le pourcentage de remise doit être supérieur à 0 et inférieur à 100.", compute(a));
		}
		// Switching to final-price mode clears the field and gives it a price hint.
		click(a.getPercentageRadioButton());
		assertEquals("", a.getPercentageFinalPriceEditText().getText().toString());
		assertEquals("Prix final €", a.getPercentageFinalPriceEditText().getHint().toString());
		// A final price equal to or above the start price, here 50 or 60, is refused.
		for (String refused : new String[] { "50", "60" }) {
			type(a, R.id.percentageFinalPrice, refused);
			assertEquals("Le montant final doit être inférieur au montant initial.", compute(a));
		}
		type(a, R.id.percentageFinalPrice, "40");
		// A final price of 40 from 50 gives back the 20 % discount.
		assertEquals("Montant initial : 50,00 € Prix final : 40,00 € % de remise : 20 %", compute(a));
	}

	@Test
	public void mileageAllowanceForACar() {
		ServicesPlusMileageAllowanceActivity a = open(4);
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, 2);
		assertEquals("5 CV", a.getPowerEditText().getText().toString());
		// The legal note names the scale that the amounts below come from.
		assertEquals("Barème 2024 pour l'imposition des revenus de l'année 2023.",
				((TextView) a.findViewById(R.id.legal)).getText().toString());
		type(a, R.id.distance, "8000");
		assertEquals("Véhicule : Voiture Puissance : 5 CV Distance : 8 000 km Indemnités : 4 251 €", compute(a));
		// The wheel is moved and then cancelled, so the power stays 5 CV and the result is
		// unchanged.
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, -1).setCurrentItem(0);
		click(a.pickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Véhicule : Voiture Puissance : 5 CV Distance : 8 000 km Indemnités : 4 251 €", compute(a));
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, -1);
		// After the dialog is cancelled, the next tap shows it again, and item 1 gives 4 CV.
		a.pickerDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, 1);
		assertEquals("4 CV", a.getPowerEditText().getText().toString());
	}

	@Test
	public void mileageTableRowIsTheSmallestBoundCoveringTheDistance() {
		ServicesPlusMileageAllowanceActivity a = open(4);
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, 2);
		// Distances around the 20 000 km bound: 20 000 and 20 001 give different amounts. Each
		// case is checked on the end of the result, with the distance as the message.
		String[][] cases = { { "4000", "2 544 €" }, { "20000", "8 535 €" }, { "20001", "8 540 €" } };
		for (String[] c : cases) {
			type(a, R.id.distance, c[0]);
			assertTrue(c[0], compute(a).endsWith(c[1]));
		}
		click(a.getMotorcycleRadioButton());
		// After switching to motorcycle, the power must be picked again from the motorcycle list,
		// where item 0 is 2 CV.
		assertEquals("Merci de renseigner la puissance administrative.", compute(a));
		pick(a, a.getPowerEditText(), a.dialogContent, a.pickerDialog, 0);
		assertEquals("2 CV", a.getPowerEditText().getText().toString());
		click(a.getMopedRadioButton());
		// A moped needs no power, so its result has no power line.
		type(a, R.id.distance, "6001");
		assertEquals("Véhicule : Cyclomoteur Distance : 6 001 km Indemnités : 1 188 €", compute(a));
	}

	@Test
	public void creditMonthlyPayment() {
		ServicesPlusSimulateCreditActivity a = open(5);
		// 10 000 over 12 months at 12 % a year is 1 % a month. The payment is 10000 × 0,01 / (1 −
		// 1,01^−12) ≈ 888,4879, shown as 888,49. The total is 888,4879 × 12 = 10 661,85, not
		// 888,49 × 12, so the totals use the unrounded payment.
		type(a, R.id.amount, "10000");
		click(a.getMonthsRadioButton());
		type(a, R.id.duration, "12");
		type(a, R.id.rate, "12");
		assertEquals("Mensualité : 888,49 € Coût la première année : 10 661,85 € Montant total remboursé : 10 661,85 € "
				+ "Coût du crédit : 661,85 €", compute(a));
	}

	@Test
	public void creditAtZeroRate() {
		ServicesPlusSimulateCreditActivity a = open(5);
		// The duration is in years by default: 2 years make 24 months, and at 0 % the payment is
		// 12 000 / 24 = 500,00, or 6 000,00 in the first year.
		type(a, R.id.amount, "12000");
		type(a, R.id.duration, "2");
		type(a, R.id.rate, "0");
		assertEquals("Mensualité : 500,00 € Coût la première année : 6 000,00 € Montant total remboursé : 12 000,00 € "
				+ "Coût du crédit : 0,00 €", compute(a));
		// In months, 1 200 over 6 gives 200,00 a month, all of it paid within the first year.
		click(a.getMonthsRadioButton());
		type(a, R.id.amount, "1200");
		type(a, R.id.duration, "6");
		assertTrue(compute(a).startsWith("Mensualité : 200,00 € Coût la première année : 1 200,00 €"));
	}
}
