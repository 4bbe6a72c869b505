/*
 * Checks Convert.escapeHTML under Robolectric: which characters become character references given
 * a string of characters to keep, what empty and null input give, and that Html.fromHtml reads the
 * escaped text back as the original.
 */
package com.dranelor.base.tools.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

	/** & < > " and non-ASCII text become references unless kept; ASCII passes; the HTML reads back as the text. */
	@Test
	public void escapeHTMLEscapesAllButKept() {
		assertEquals("<b>&#233; &amp; co</b>", Convert.escapeHTML("<b>é & co</b>", "<>"));
		assertEquals("&lt;p class=&quot;x&quot;&gt;R&amp;D 'a' =;#&lt;/p&gt;", Convert.escapeHTML("<p class=\"x\">R&D 'a' =;#</p>", ""));
		assertEquals("<a href=\"u?a=1&b=2\">&#8364;</a>", Convert.escapeHTML("<a href=\"u?a=1&b=2\">€</a>", "\"&<>"));
		assertEquals("Créer &#224; No&#235;l &#128512; été", Convert.escapeHTML("Créer à Noël \uD83D\uDE00 été", "\u00e9"));
		assertEquals("", Convert.escapeHTML("", "<>"));
		assertNull(Convert.escapeHTML(null, "<>"));
		String text = "Aide \"ACCRE\" < 50 % & TVA à 5,5 € — 日本";
		assertEquals(text, Html.fromHtml(Convert.escapeHTML(text, "")).toString());
	}
}
