/*
 * Walks from the home screen into create-or-start and then down each of its four rows to a leaf
 * screen. These are the ten-step video list, the self-employed corner, the seven takeover steps
 * and the question-and-answer themes. Screens are reached by clicking and then following the
 * started intent through TestSupport.follow. Leaf pages are checked through the HTML loaded into
 * their web views, and paged lists are extended with their "more" row before the added item is
 * opened.
 */
package com.ralrilio.android.ui.createOrStart;

import static com.ralrilio.android.ui.HomeJobsTest.rows;
import static com.ralrilio.android.ui.HomeJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.HomeJobsTest;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateOrStartJobTest {

	/**
	 * Reads the HTML that the details screen loaded into its articleWebView.
	 */
	private static String page(Activity details) {
		return TestSupport.page((WebView) details.findViewById(R.id.articleWebView));
	}

	/**
	 * Builds a fresh view for the position, with the list as parent, and joins its texts.
	 */
	private static String row(ListView list, int position) {
		return TestSupport.texts(list.getAdapter().getView(position, null, list));
	}

	/** The four rows open 10 steps, the self-employed corner, 7 steps and Q&A, each down to an article. */
	@Test
	public void fourRowsDownToArticles() throws Exception {
		// Started before any screen is built, since the screens below load their lists and pages
		// through it.
		TestSupport.startServer();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeJobsTest.button(home, R.string.home_create_or_start).performClick();
		Activity start = TestSupport.follow(home);
		ListView menu = rows(start, R.id.list_create_or_start, 7);
		assertEquals("Créer une entreprise\n", row(menu, 0));
		assertEquals("Questions - réponses\n", row(menu, 6));

		// Position 1 is the first clickable row, because position 0 is the "Créer une entreprise"
		// header.
		shadowOf(menu).performItemClick(1);
		Activity ten = TestSupport.follow(start);
		ListView steps = rows(ten, R.id.listViewBase, 10);
		assertEquals("10. Le démarrage\n", row(steps, 9));
		shadowOf(steps).performItemClick(9);
		Activity step = TestSupport.follow(ten);
		assertTrue(step instanceof ArticleDetailsActivity);
		assertEquals("Les 10 étapes de la création en vidéo", title(step));
		assertTrue(page(step).contains("<div class=\"category\">Créer en 10 étapes</div><div class=\"subtitletext\">10. Le démarrage</div>"));

		shadowOf(menu).performItemClick(2);
		Activity corner = TestSupport.follow(start);
		ListView topics = rows(corner, R.id.listViewBase, 5);
		assertEquals("Calculer mes seuils de chiffre d'affaires\n", row(topics, 0));
		shadowOf(topics).performItemClick(0);
		// The threshold and charges rows open their own screens, which are only checked by class
		// here and not followed.
		assertEquals(SelfEmployedThresholdActivity.class.getName(), shadowOf(corner).getNextStartedActivity().getComponent().getClassName());
		shadowOf(topics).performItemClick(1);
		assertEquals(SelfEmployedChargesActivity.class.getName(), shadowOf(corner).getNextStartedActivity().getComponent().getClassName());
		shadowOf(topics).performItemClick(3);
		Activity faq = TestSupport.follow(corner);
		assertEquals("Déclarer et payer", ((android.widget.TextView) faq.findViewById(R.id.grey_title)).getText().toString());
		ListView answers = rows(faq, R.id.listViewBase, 6);
		// Row 5 starts as the "more" row with a null item. Its button loads the next page, and the
		// wait lasts until position 5 holds an article.
		answers.getAdapter().getView(5, null, answers).findViewById(R.id.moreButton).performClick();
		TestSupport.waitFor(() -> answers.getAdapter().getItem(5) != null);
		assertEquals("Le versement libératoire de l'impôt\n", row(answers, 5));
		shadowOf(answers).performItemClick(5);
		Activity answer = TestSupport.follow(faq);
		assertEquals("Le coin de l'auto-entrepreneur", title(answer));
		assertTrue(page(answer).contains("<body leftmargin=\"0px\" rightmargin=\"0px\" topmargin=\"0px\" marginwidth=\"0px\" marginheight=\"0px\"><div class=\"subtitletext\">Le versement libératoire"));

		shadowOf(menu).performItemClick(4);
		Activity seven = TestSupport.follow(start);
		ListView takeOver = rows(seven, R.id.listViewBase, 7);
		android.widget.ImageView icon = (android.widget.ImageView) takeOver.getAdapter().getView(3, null, takeOver).findViewById(R.id.imageView1);
		// Robolectric records the resource a drawable was created from, which ties the row icon to
		// monter_reprise.
		assertEquals(R.drawable.monter_reprise, shadowOf(icon.getDrawable()).getCreatedFromResId());
		shadowOf(takeOver).performItemClick(3);
		Activity stage = TestSupport.follow(seven);
		assertTrue(page(stage).contains("<div class=\"subtitletext\">Monter le projet de reprise</div><div class=\"content\"><img src=\"file:///android_asset/monter_reprise.png\" align=\"left\" />"));

		// Position 6 is the "Questions - réponses" row that follows the header of the same name.
		shadowOf(menu).performItemClick(6);
		Activity qr = TestSupport.follow(start);
		ListView themes = rows(qr, R.id.listViewBase, 3);
		assertEquals("Avant de créer\n", row(themes, 0));
		shadowOf(themes).performItemClick(0);
		Activity questions = TestSupport.follow(qr);
		ListView asked = rows(questions, R.id.listViewBase, 2);
		assertEquals("Avant de créer", ((android.widget.TextView) questions.findViewById(R.id.grey_title)).getText().toString());
		shadowOf(asked).performItemClick(0);
		Activity replies = TestSupport.follow(questions);
		ListView paged = rows(replies, R.id.listViewBase, 6);
		paged.getAdapter().getView(5, null, paged).findViewById(R.id.moreButton).performClick();
		TestSupport.waitFor(() -> paged.getAdapter().getItem(5) != null);
		shadowOf(paged).performItemClick(5);
		Activity reply = TestSupport.follow(replies);
		assertTrue(reply instanceof QRDetailsActivity);
		// Question-and-answer details leave out the category div that the article pages above
		// contain.
		assertFalse(page(reply).contains("<div class=\"category\">"));
		assertTrue(page(reply).contains("<div class=\"subtitletext\">Le stage de préparation"));
	}
}
