/*
 * Walks the news screen from its home button under Robolectric, with the test server running. The
 * test checks the first page of rows, loading more from the last row's button, and a reload that
 * empties then refills the list. It then picks a category in the screen started for a result, and
 * hands that result back by hand. Finally it opens one row's article and checks the page loaded in
 * its web view.
 */
package com.ralrilio.android.ui.news;

import static com.ralrilio.android.ui.HomeJobsTest.rows;
import static com.ralrilio.android.ui.HomeJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.HomeJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

	/** News by category under the last update date, paging, reload, a category picked with "+", a row's details. */
	@Test
	public void newsByCategoryThenPickedCategory() throws Exception {
		TestSupport.startServer();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeJobsTest.button(home, R.string.home_news).performClick();
		Activity news = TestSupport.follow(home);
		// The first page is expected to hold 6 rows.
		ListView list = rows(news, R.id.newsList, 6);
		assertEquals("Actualités au 14 janvier 2013", title(news));
		assertEquals(View.VISIBLE, news.findViewById(R.id.imageButtonReload).getVisibility());
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).startsWith("Financement\nLe prêt à la création"));
		// The "more" button sits in the last row of the first page, index 5; after it the list
		// grows to 8 rows.
		list.getAdapter().getView(5, null, list).findViewById(R.id.moreButton).performClick();
		rows(news, R.id.newsList, 8);
		news.findViewById(R.id.imageButtonReload).performClick();
		// The reload empties the adapter at once, so the count is checked before the rows come
		// back.
		assertEquals(0, list.getAdapter().getCount());
		rows(news, R.id.newsList, 8);

		news.findViewById(R.id.imageButtonPlus).performClick();
		// The intent is only peeked, not taken, so TestSupport.follow can still build the category
		// screen from it. The intent is kept to match the result delivered later.
		Intent pick = shadowOf(news).peekNextStartedActivityForResult().intent;
		Activity categories = TestSupport.follow(news);
		ListView choices = rows(categories, R.id.listViewBase, 5);
		View all = choices.getAdapter().getView(0, null, choices);
		// Row 0 is the choice covering all news; it is drawn on the subtitle background colour.
		assertEquals("Actualités au 14 janvier 2013\n", TestSupport.texts(all));
		assertEquals(news.getResources().getColor(R.color.subtitle_background),
				((ColorDrawable) all.findViewById(R.id.background).getBackground()).getColor());
		shadowOf(choices).performItemClick(2);
		assertTrue(categories.isFinishing());
		// The finished category screen's result code and intent are handed to the news screen by
		// hand, matched to the intent kept above. The title then becomes the category's name.
		shadowOf(news).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		assertEquals("Juridique et fiscal", title(news));
		list = rows(news, R.id.newsList, 2);
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).startsWith("20 décembre 2012\nLoi de finances 2013"));
		shadowOf(list).performItemClick(1);
		Activity details = TestSupport.follow(news);
		assertTrue(details instanceof NewsDetailsActivity);
		assertEquals("Juridique et fiscal", title(details));
		// The article is checked in the HTML loaded into the web view, nested content divs
		// included.
		String page = TestSupport.page((WebView) details.findViewById(R.id.articleWebView));
		assertTrue(page, page.contains("<div class=\"subtitletext\">Immatriculation en ligne : le guichet unique s'étend</div>"
				+ "<div class=\"content\"><div class=\"content\"><img src=\"http://media.portal.example/image/actu_guichet_min.png\""));
	}
}
