/*
 * Exercises the home screen and the screens it opens, with the local server started and a new
 * HomeActivity built before each test. Static helpers find views by type or label, send key
 * presses, wait until a list has a given number of rows, read a screen title and call a web view's
 * JavaScript bridge. They are public so ArticleDetailsJobTest can reuse button, rows and bridge.
 * TestSupport.follow moves to the next screen from an activity's started intent, so each test
 * walks a chain of screens the way a user would.
 */
package com.ralrilio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.backend.TipOfTheDayWS;
import com.ralrilio.android.ui.common.activities.SimpleWebActivity;
import com.ralrilio.android.ui.news.NewsActivity;
import com.ralrilio.android.ui.search.SearchWebActivity;
import com.ralrilio.android.ui.videos.VideosActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private HomeActivity home;

	@Before
	public void openHome() {
		TestSupport.startServer();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The views of a type under a view, in layout order. */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Matches the button label against the string resource; throws instead of returning null, so a
	 * missing button fails the test at once.
	 */
	public static Button button(Activity activity, int text) {
		for (Button button : views(activity.getWindow().getDecorView(), Button.class)) {
			if (button.getText().toString().equals(activity.getString(text))) {
				return button;
			}
		}
		throw new AssertionError("no button " + activity.getString(text));
	}

	private static void key(Activity activity, int code) {
		// Sends both down and up, as a real key press does.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The list once its rows have landed. */
	public static ListView rows(Activity activity, int id, final int count) {
		final ListView list = (ListView) activity.findViewById(id);
		// Rows come from the server, so this polls until the adapter exists and holds exactly
		// count rows.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	/** Calls, as the page's script does, a method of the object the web view gives the page under that name. */
	public static void bridge(WebView view, String name, String method) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface(name);
		// getDeclaredMethod with setAccessible reaches the no-argument method even when it is not
		// public.
		java.lang.reflect.Method call = bridge.getClass().getDeclaredMethod(method);
		call.setAccessible(true);
		call.invoke(bridge);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The tip of the day, escaped, in the web view; the fallback text when the service fails. */
	@Test
	public void homeShowsTipOfTheDay() {
		WebView tip = (WebView) home.findViewById(R.id.tipOfTheDay);
		// Waits for the HTML from the server; accented letters arrive as numeric entities, such as
		// &#233;.
		TestSupport.waitFor(() -> TestSupport.page(tip).startsWith("<b>"));
		assertTrue(TestSupport.page(tip), TestSupport.page(tip).startsWith(
				"<b>Testez votre id&#233;e avant de vous lancer</b><br><p>Parlez de votre projet"));
		// A failed request on a new TipOfTheDayWS for the same activity replaces the page with the
		// fallback text.
		new TipOfTheDayWS(home).onXMLRequestFailed("");
		assertEquals("<b>Le conseil du jour</b><br>Le conseil du jour n'est pas disponible pour le moment. V&#233;rifiez votre connexion.",
				TestSupport.page(tip));
	}

	/** The menu key shows the menu with the current section greyed, back closes it, a section goes through home. */
	@Test
	public void menuKeyAndSectionButton() throws Exception {
		button(home, R.string.home_news).performClick();
		Activity news = TestSupport.follow(home);
		View menu = news.findViewById(R.id.menu);
		// The menu starts hidden. The menu key shows it, with the current section disabled and
		// grey (0xFF888888) and the others enabled and white.
		assertEquals(View.GONE, menu.getVisibility());
		key(news, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertFalse(news.findViewById(R.id.menuNews).isEnabled());
		assertEquals(0xFF888888, ((TextView) news.findViewById(R.id.text_news)).getCurrentTextColor());
		assertTrue(news.findViewById(R.id.menuVideos).isEnabled());
		assertEquals(0xFFFFFFFF, ((TextView) news.findViewById(R.id.text_videos)).getCurrentTextColor());
		// Back closes the menu instead of finishing the screen.
		key(news, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(news.isFinishing());
		key(news, KeyEvent.KEYCODE_MENU);
		news.findViewById(R.id.menuVideos).performClick();
		// A menu section goes back to HomeActivity with CLEAR_TOP and NEW_TASK; home, rebuilt from
		// that intent, then starts VideosActivity.
		Intent toHome = shadowOf(news).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, toHome.getFlags());
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
		assertEquals(VideosActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming starts nothing more, so home forwards to the section only once.
		again.pause().resume();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
	}

	/** The info button opens the info page, whose links open in the app, in a mail or, for a PDF, in a viewer. */
	@Test
	public void infoButtonOpensInfoPage() throws Exception {
		// The first ImageButton in layout order is the info button.
		views(home.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		Activity info = TestSupport.follow(home);
		assertTrue(info instanceof SimpleWebActivity);
		WebView web = (WebView) info.findViewById(R.id.web_view);
		assertEquals("http://www.info-portal.example/iphone/information_android.php", TestSupport.page(web));
		WebViewClient links = shadowOf(web).getWebViewClient();
		// A quoted URL has its quotes removed and opens in the app through the "url" extra; true
		// means the web view does not load it itself.
		assertTrue(links.shouldOverrideUrlLoading(web, "\"http://www.info-portal.example/partenaires.php\""));
		assertEquals("http://www.info-portal.example/partenaires.php", shadowOf(info).getNextStartedActivity().getStringExtra("url"));
		// A mailto link opens an ACTION_SEND intent with its address in EXTRA_EMAIL.
		links.shouldOverrideUrlLoading(web, "mailto:contact@portal.example");
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A link ending in upper-case .PDF opens as a document viewer URL with the link as its url
		// parameter.
		links.shouldOverrideUrlLoading(web, "http://www.info-portal.example/guide.PDF");
		assertEquals("http://docs.google.com/viewer?url=http://www.info-portal.example/guide.PDF",
				shadowOf(info).getNextStartedActivity().getDataString());
	}

	/** The search field lists results, the "more" row the next page; a result opens its page. */
	@Test
	public void searchPagesResultsAndOpensOne() throws Exception {
		TextView field = (TextView) home.findViewById(R.id.search);
		field.setText("prêt");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity results = TestSupport.follow(home);
		// The first page has six rows, the last being the "more" row. Its button loads one more
		// result, giving seven rows, and row 6 is then opened.
		ListView list = rows(results, R.id.results, 6);
		assertEquals("prêt", title(results));
		String screen = TestSupport.texts(list);
		assertTrue(screen, screen.startsWith("Le prêt à la création d'entreprise relevé à 7 000 euros\n"));
		list.getAdapter().getView(5, null, list).findViewById(R.id.moreButton).performClick();
		rows(results, R.id.results, 7);
		shadowOf(list).performItemClick(6);
		Activity page = TestSupport.follow(results);
		assertEquals("http://www.entrepreneur-portal.example/article.php?id=505",
				TestSupport.page((WebView) page.findViewById(R.id.web_view)));
	}

	/** An empty query asks for a word, on Home and on the search screen; a query of spaces is searched and finds nothing. */
	@Test
	public void emptyAndNoResultSearches() throws Exception {
		// The second ImageButton starts the search; with an empty field it shows the empty_search
		// dialog and starts nothing.
		views(home.getWindow().getDecorView(), ImageButton.class).get(1).performClick();
		assertEquals(home.getString(R.string.empty_search), dialogMessage());
		assertNull(shadowOf(home).getNextStartedActivity());

		button(home, R.string.home_news).performClick();
		Activity news = TestSupport.follow(home);
		news.findViewById(R.id.imageButtonSearch).performClick();
		Activity search = TestSupport.follow(news);
		assertTrue(search instanceof SearchWebActivity);
		((SearchWebActivity) search).search(null);
		assertEquals(home.getString(R.string.empty_search), dialogMessage());
		((TextView) search.findViewById(R.id.search)).setText("   ");
		((TextView) search.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity results = TestSupport.follow(search);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(home.getString(R.string.no_result)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> results.isFinishing());
	}
}
