/*
 * Checks Formatting's date, amount, percentage and integer output under chosen default locales,
 * and its lenient parsing of numbers out of text; it runs as plain JUnit without Robolectric.
 */
package com.ralrilio.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class FormattingTest {

	/**
	 * French number formats may separate groups and the currency or percent sign with a
	 * non-breaking or narrow no-break space, so both become plain spaces before comparing.
	 */
	private static String spaced(String text) {
		return text.replaceAll("[\u00a0\u202f]", " ");
	}

	/** Dates "dd/MM/yyyy" in long French; amounts, percentages and integers in the default locale; parsing keeps only digits (and the decimal mark). */
	@Test
	public void formatsAndParses() {
		assertEquals("5 mars 2012", Formatting.formatDate("05/03/2012"));
		assertEquals("31 décembre 2013", Formatting.formatDate("31/12/2013"));
		try {
			Formatting.formatDate("05/03");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// The default locale is saved and restored in finally so other tests do not run under
		// French or English.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			assertEquals("1 234,50 €", spaced(Formatting.formatAmount(1234.5)));
			assertEquals("0,00 €", Formatting.formatAmount(0));
			assertEquals("12,5 %", spaced(Formatting.formatPercentage(12.5)));
			assertEquals("20 %", spaced(Formatting.formatPercentage(20)));
			assertEquals("1 234 567", spaced(Formatting.formatInt(1234567)));
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("1,234.50 €", Formatting.formatAmount(1234.5));
		} finally {
			Locale.setDefault(locale);
		}
		// Parsing keeps only digits and the decimal mark, so the sign is lost: "-3.5" gives 3.5,
		// "-12" gives 12, and text with no digit gives 0.
		assertEquals(1234.56, Formatting.stringToDouble("1 234,56 €"), 1e-9);
		assertEquals(3.5, Formatting.stringToDouble("-3.5"), 1e-9);
		assertEquals(0, Formatting.stringToDouble("abc"), 0);
		assertEquals(12, Formatting.stringToInt("-12"));
		// For integers the dot is dropped as well, so "3.7" becomes 37.
		assertEquals(37, Formatting.stringToInt("3.7"));
		assertEquals(1500, Formatting.stringToInt("1 500 €"));
		assertEquals(0, Formatting.stringToInt(""));
	}
}
