/*
 * Robolectric checks of ArticleAdapter, a subclass of APCEAdapter, using articles built from flat
 * category, date and title triples. Each append adds rows, and a true flag ends the list with a
 * "more" row whose click reaches showMore. The section mode decides which rows get a header:
 * BY_CATEGORY heads each new category, BY_DATE heads each new date written as a French long date,
 * and NONE shows titles only.
 */
package com.ralrilio.android.ui.common.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.backend.articles.Article;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APCEAdapterTest {

	/**
	 * Counts the calls to the overridden showMore, so a click on the "more" row can be checked.
	 */
	private int moreTaps;

	/**
	 * Reads the varargs three at a time as category, date and title, so a length that is not a
	 * multiple of three throws ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<Article> articles(String... categoryDateTitle) {
		ArrayList<Article> list = new ArrayList<Article>();
		for (int i = 0; i < categoryDateTitle.length; i += 3) {
			Article article = new Article();
			article.setCategory(categoryDateTitle[i]);
			article.setDate(categoryDateTitle[i + 1]);
			article.setTitle(categoryDateTitle[i + 2]);
			list.add(article);
		}
		return list;
	}

	/** A header opens each run of rows of one section, hiding the ruler above it; a "more" row ends the list while more follow. */
	@Test
	public void sectionHeadersAndMoreRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArticleAdapter adapter = new ArticleAdapter(activity, APCEAdapter.Section.BY_CATEGORY) {
			@Override
			protected void showMore() {
				moreTaps++;
			}
		};
		// The two articles with "Aides" and the one with "Prêts", plus the more row that the true
		// flag adds, give the count of 4 asserted next.
		adapter.append(articles("Aides", "01/02/2012", "A", "Aides", "01/02/2012", "B"), false);
		adapter.append(articles("Prêts", "01/02/2012", "C"), true);
		assertEquals(4, adapter.getCount());
		// Article rows have view type 1 and the more row has type 0 with a null item.
		assertEquals(1, adapter.getItemViewType(2));
		assertEquals(0, adapter.getItemViewType(3));
		assertNull(adapter.getItem(3));
		View first = adapter.getView(0, null, null);
		assertEquals("Aides\nA\n", TestSupport.texts(first));
		// A second call with a null convertView returns the same instance, so the adapter keeps
		// the views it has built.
		assertSame(first, adapter.getView(0, null, null));
		View second = adapter.getView(1, null, null);
		assertEquals("B\n", TestSupport.texts(second));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ruler).getVisibility());
		assertEquals("Prêts\nC\n", TestSupport.texts(adapter.getView(2, null, null)));
		// The second row's ruler is checked only after position 2, which opens the "Prêts"
		// section, has been rendered.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.ruler).getVisibility());
		adapter.getView(3, null, null).findViewById(R.id.moreButton).performClick();
		assertEquals(1, moreTaps);
		adapter.clear();
		assertEquals(0, adapter.getCount());

		ArticleAdapter byDate = new ArticleAdapter(activity, APCEAdapter.Section.BY_DATE);
		// Only the date decides the sections here, so "Aides" and "Prêts" on 05/03/2012 share one
		// header.
		byDate.append(articles("Aides", "05/03/2012", "A", "Prêts", "05/03/2012", "B", "Aides", "06/03/2012", "C"), false);
		assertEquals(3, byDate.getCount());
		assertEquals("5 mars 2012\nA\n", TestSupport.texts(byDate.getView(0, null, null)));
		assertEquals("B\n", TestSupport.texts(byDate.getView(1, null, null)));
		assertEquals("6 mars 2012\nC\n", TestSupport.texts(byDate.getView(2, null, null)));
		ArticleAdapter plain = new ArticleAdapter(activity, APCEAdapter.Section.NONE);
		plain.append(articles("Aides", "05/03/2012", "A"), false);
		assertEquals("A\n", TestSupport.texts(plain.getView(0, null, null)));
	}
}
