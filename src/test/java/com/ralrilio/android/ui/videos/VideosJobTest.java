package com.ralrilio.android.ui.videos;

import static com.ralrilio.android.ui.HomeJobsTest.rows;
import static com.ralrilio.android.ui.HomeJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
public class VideosJobTest {

	/** Latest videos by category, paging, reload, a category picked with "+", a video's play link. */
	@Test
	public void videosByCategoryThenPlayed() throws Exception {
		TestSupport.startServer();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeJobsTest.button(home, R.string.home_videos).performClick();
		Activity videos = TestSupport.follow(home);
		ListView list = rows(videos, R.id.listViewBase, 6);
		assertEquals("Dernières vidéos", title(videos));
		// Row 0 carries its category heading above the title, while row 1, in the same category,
		// shows the title alone.
		assertEquals("Témoignages de créateurs\nClaire, créatrice d'une épicerie fine à Lyon\n", TestSupport.texts(list.getAdapter().getView(0, null, list)));
		assertEquals("Karim a repris une menuiserie\n", TestSupport.texts(list.getAdapter().getView(1, null, list)));
		list.getAdapter().getView(5, null, list).findViewById(R.id.moreButton).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getItem(5) != null);
		assertEquals("Lever des fonds auprès de business angels\n", TestSupport.texts(list.getAdapter().getView(5, null, list)));
		videos.findViewById(R.id.imageButtonReload).performClick();
		// Reload empties the list at once, before new rows arrive. The wait then requires all six
		// rows, with row 5 filled.
		assertEquals(0, list.getAdapter().getCount());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 6 && list.getAdapter().getItem(5) != null);

		videos.findViewById(R.id.imageButtonPlus).performClick();
		// The pick intent is peeked before follow because receiveResult below needs the request it
		// answers.
		Intent pick = shadowOf(videos).peekNextStartedActivityForResult().intent;
		Activity categories = TestSupport.follow(videos);
		ListView choices = rows(categories, R.id.listViewBase, 4);
		assertEquals("Dernières vidéos\n", TestSupport.texts(choices.getAdapter().getView(0, null, choices)));
		// Choice 3 is the category whose title, checked after the result, is "Financer son
		// projet".
		shadowOf(choices).performItemClick(3);
		// Robolectric does not pass a result from one activity back to another by itself, so the
		// categories activity's result code and data are delivered to videos here.
		shadowOf(videos).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		assertEquals("Financer son projet", title(videos));
		ListView chosen = rows(videos, R.id.listViewBase, 2);
		// In a chosen category, row 0 starts with the date where the latest list shows a category
		// heading.
		assertEquals("5 décembre 2012\nConvaincre son banquier\n", TestSupport.texts(chosen.getAdapter().getView(0, null, chosen)));
		shadowOf(chosen).performItemClick(0);
		Activity details = TestSupport.follow(videos);
		WebView page = (WebView) details.findViewById(R.id.articleWebView);
		assertTrue(TestSupport.page(page).contains("<img src=\"http://media.portal.example/image/video_banquier.png\" width=\"300\""));
		// The play action reached through android_video must start a VIEW intent with the
		// vnd.youtube scheme and the video's id, which the assertions below check.
		HomeJobsTest.bridge(page, "android_video", "playVideo");
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("vnd.youtube:Tz5hJc8NmUa", play.getDataString());
	}
}
