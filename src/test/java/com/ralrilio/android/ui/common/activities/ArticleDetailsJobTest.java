/*
 * Follows one user path from home to the first news article and checks the details screen. It
 * covers the up and down arrows between articles, the font size in the page changed through the
 * page's JavaScript bridge, that size carrying over to other articles and to a screen opened
 * later, and sharing by e-mail. It reuses HomeJobsTest's helpers for labelled buttons, waiting for
 * list rows and calling the bridge. Its checks read the HTML the web view was given, through
 * TestSupport.page.
 */
package com.ralrilio.android.ui.common.activities;

import static com.ralrilio.android.ui.HomeJobsTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.HomeJobsTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsJobTest {

	/** Category and subtitle lines, the arrows, the text size, redrawn on the main thread and kept between articles and screens, sharing by e-mail. */
	@Test
	public void arrowsTextSizeAndMail() throws Exception {
		TestSupport.startServer();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeJobsTest.button(home, R.string.home_news).performClick();
		Activity news = TestSupport.follow(home);
		HomeJobsTest.rows(news, R.id.newsList, 6);
		shadowOf((android.widget.ListView) news.findViewById(R.id.newsList)).performItemClick(0);
		Activity details = TestSupport.follow(news);
		View up = details.findViewById(R.id.imageButtonArrowUp);
		View down = details.findViewById(R.id.imageButtonArrowDown);
		// On the first article the up arrow is shown but disabled, and down is enabled.
		assertEquals(View.VISIBLE, up.getVisibility());
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		WebView web = (WebView) details.findViewById(R.id.articleWebView);
		String page = TestSupport.page(web);
		// The page puts the category in its own div, then a cell with the linked partner logo and
		// the article subtitle.
		assertTrue(page, page.contains("<div class=\"category\">Financement</div><div class=\"subtitlecell\">"));
		assertTrue(page, page.contains("<a href=\"http://www.info-portal.example/partenaires.php\"><img src=\"http://media.portal.example/image/logo_bpi.png\" />"
				+ "</a></td><td valign:\"middle\"><div class=\"subtitletext\">Le prêt à la création d'entreprise relevé à 7 000 euros</div>"));
		// The default size is 14 px.
		assertTrue(page.contains("font-size:14px;"));

		// Each incTextSize goes one step, from 14 to 16, 20 and then 24. The page is redrawn on
		// the main thread, so the looper runs for 200 ms before the page is read.
		for (String size : new String[] { "16", "20", "24" }) {
			bridge(web, "android", "incTextSize");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(TestSupport.page(web).contains("font-size:" + size + "px;"));
		}
		// At 24 px the increase control shows its disabled image and has no incTextSize link.
		assertTrue(TestSupport.page(web).contains("button_text_size_right_disabled.png"));
		assertFalse(TestSupport.page(web).contains("incTextSize()\" >"));
		// One step down from 24 gives 20.
		bridge(web, "android", "decTextSize");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(TestSupport.page(web).contains("font-size:20px;"));
		// Down moves to the second article, enables up and keeps 20 px.
		down.performClick();
		assertTrue(up.isEnabled());
		page = TestSupport.page(web);
		assertTrue(page, page.contains("font-size:20px;") && page.contains("<div class=\"subtitletext\">Financement participatif : un cadre en préparation</div>"));
		up.performClick();
		assertFalse(up.isEnabled());
		assertTrue(TestSupport.page(web).contains("relevé à 7 000 euros"));
		// Back on the second article, so the mail carries its title and link.
		down.performClick();

		bridge(web, "android", "shareMail");
		// The mail intent may not be started when the bridge call returns, so the test waits with
		// peek and only then takes it.
		TestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent mail = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is the organisation name followed by the article title.
		assertEquals("ExampleOrg Financement participatif : un cadre en préparation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Le financement participatif séduit de plus en plus de créateurs."));
		assertTrue(text, text.contains("http://www.entrepreneur-portal.example/article.php?id=105"));

		// A new details screen opened from the third row shows the 20 px size kept from before.
		HomeJobsTest.rows(news, R.id.newsList, 6);
		shadowOf((android.widget.ListView) news.findViewById(R.id.newsList)).performItemClick(2);
		Activity other = TestSupport.follow(news);
		assertTrue(TestSupport.page((WebView) other.findViewById(R.id.articleWebView)).contains("font-size:20px;"));
	}
}
