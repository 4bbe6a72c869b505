/*
 * Feeds XML straight to ArticlesWS.onXMLRequestFinished, with no network involved, and records
 * what it reports to its listener. receive() builds a fresh Recorder and ArticlesWS for each
 * document and idles the main looper until the first callback arrives. The checks cover how
 * attributes map to Article fields, the plus flag, an empty list, and three documents that do not
 * parse.
 */
package com.ralrilio.android.backend.articles;

import static org.junit.Assert.assertEquals;

import com.ralrilio.android.TestSupport;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticlesWSTest {

	/**
	 * A format string whose %s is the plus attribute; the first article has &amp; in its title, a
	 * CDATA body padded with spaces and an extra soustitre attribute, while the second has only a
	 * title.
	 */
	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><articles plus=\"%s\">"
			+ "<article id=\"12\" titre=\"Créer &amp; gérer\" categorie=\"Aides\" date=\"25/11/2012\" url=\"http://www.portal.example/a/12\" youtube=\"dQw4w9WgXcQ\" icone=\"cle\" soustitre=\"ignoré\">"
			+ "<contenu><![CDATA[ <p>Un <b>texte</b> &eacute;</p> ]]></contenu></article>"
			+ "<article id=\"13\" titre=\"Second\"/></articles>";

	/** A page gives its articles, with more to follow when plus is 1; a document that does not parse fails with null. */
	@Test
	public void pagesAndUnparsableDocument() throws Exception {
		Recorder more = receive(String.format(PAGE, "1"));
		assertEquals(1, more.calls.size());
		assertEquals(Boolean.TRUE, more.more);
		assertEquals(2, more.articles.size());
		Article first = more.articles.get(0);
		assertEquals("12", first.getId());
		assertEquals("Créer & gérer", first.getTitle());
		assertEquals("Aides", first.getCategory());
		assertEquals("25/11/2012", first.getDate());
		assertEquals("http://www.portal.example/a/12", first.getUrl());
		assertEquals("dQw4w9WgXcQ", first.getYoutubeID());
		assertEquals("cle", first.getIcon());
		assertEquals("", first.getImage());
		// The CDATA body is trimmed but kept as HTML, while getRawContent drops the tags and
		// resolves &eacute; to é; getImage is empty because no image attribute is given.
		assertEquals("<p>Un <b>texte</b> &eacute;</p>", first.getHtmlContent());
		assertEquals("Un texte é", first.getRawContent());
		assertEquals("Second", more.articles.get(1).getTitle());
		assertEquals("", more.articles.get(1).getHtmlContent());
		// plus="0", and also plus missing as in <articles/>, report that no more pages follow.
		assertEquals(Boolean.FALSE, receive(String.format(PAGE, "0")).more);
		Recorder last = receive("<articles/>");
		assertEquals(0, last.articles.size());
		assertEquals(Boolean.FALSE, last.more);
		// An unclosed document, an empty one and plain text each give one failure with a null
		// error; a later onXMLRequestFailed on the same ArticlesWS is not passed on, so the
		// listener hears about a request once.
		for (String bad : new String[] { "<articles plus=\"1\"><article titre=\"x\">", "", "not xml" }) {
			Recorder failed = receive(bad);
			assertEquals(bad, "[failed null]", failed.calls.toString());
			failed.ws.onXMLRequestFailed("later");
			assertEquals(1, failed.calls.size());
		}
	}

	private Recorder receive(String xml) throws Exception {
		final Recorder recorder = new Recorder();
		recorder.ws = new ArticlesWS(recorder);
		recorder.ws.onXMLRequestFinished(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !recorder.calls.isEmpty();
			}
		});
		return recorder;
	}

	/**
	 * Stores each callback as a word in calls, so the tests check both which callbacks came and
	 * how many.
	 */
	static class Recorder implements APCEArticleXMLListener {
		List<String> calls = new ArrayList<String>();
		ArrayList<Article> articles;
		Boolean more;
		ArticlesWS ws;

		public void onReceivedArticles(ArrayList<Article> articles, boolean loadingMore) {
			calls.add("received");
			this.articles = articles;
			more = loadingMore;
		}

		public void onFailedReceivingArticles(String error) {
			calls.add("failed " + error);
		}
	}
}
