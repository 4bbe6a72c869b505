package com.ralrilio.android.ui.tips;

import static com.ralrilio.android.ui.HomeJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class TipsJobTest {

	/** Home's button lists the tips under their dates, the "more" row loads the rest, a tip opens its details. */
	@Test
	public void tipsByDatePagedAndOpened() throws Exception {
		TestSupport.startServer();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeJobsTest.button(home, R.string.home_all_tips).performClick();
		Activity tips = TestSupport.follow(home);
		// Six rows are expected. Row 5 holds the moreButton and gets an item only once the next
		// page has loaded, which is what the later wait polls for.
		ListView list = rows(tips, R.id.tips, 6);
		assertEquals("Tous les conseils", HomeJobsTest.title(tips));
		String first = TestSupport.texts(list.getAdapter().getView(0, null, list));
		assertTrue(first, first.startsWith("15 janvier 2013\nTestez votre idée avant de vous lancer\nParlez de votre projet"));
		list.getAdapter().getView(5, null, list).findViewById(R.id.moreButton).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getItem(5) != null);
		// The count stays at 6 after loading, so the one remaining tip took row 5 and no new more
		// row follows it.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("8 janvier 2013\nAnticipez vos besoins de trésorerie\n", TestSupport.texts(list.getAdapter().getView(5, null, list))
				.replaceAll("(?s)(trésorerie\n).*", "$1"));
		shadowOf(list).performItemClick(5);
		Activity details = TestSupport.follow(tips);
		assertTrue(details instanceof TipDetailsActivity);
		String page = TestSupport.page((WebView) details.findViewById(R.id.articleWebView));
		assertTrue(page, page.contains("<div class=\"category\">8 janvier 2013</div><div class=\"subtitletext\">Anticipez vos besoins de trésorerie</div>"));
	}
}
