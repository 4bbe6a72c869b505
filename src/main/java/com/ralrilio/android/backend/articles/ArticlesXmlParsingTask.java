/*
 * Parses the articles XML on a background thread and hands the result to a listener on the main
 * thread. doInBackground runs an ArticlesHandler over the first stream and closes the stream
 * whether or not parsing succeeds. It then copies the handler's more flag into the task, so
 * onPostExecute can pass it along with the list. The handler builds one Article from each article
 * element's attributes and gathers the contenu text between its start and end tags. It adds the
 * article to the list when the article element closes. The listener is called at most once and is
 * then dropped.
 */
package com.ralrilio.android.backend.articles;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a list of articles off the main thread, then gives it to the listener on the main
 * thread (a null list when the document cannot be parsed). The format:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;articles plus="1"&gt;        plus="1" when more articles follow this page, "0" otherwise
 *   &lt;article id="12" titre="Title" categorie="Category name" date="25/11/2012" url="http://..."
 *            image="http://..." miniature="http://..." youtube="dQw4w9WgXcQ" logo="..."
 *            logourl="http://..." icone="iconname" soustitre="subtitle"&gt;
 *     &lt;contenu&gt;&lt;![CDATA[&lt;p&gt;HTML content&lt;/p&gt;]]&gt;&lt;/contenu&gt;
 *   &lt;/article&gt;
 * &lt;/articles&gt;
 * </pre>
 *
 * Attributes are absent when empty; soustitre is not read.
 */
public class ArticlesXmlParsingTask extends AsyncTask<InputStream, Void, ArrayList<Article>> {

	/**
	 * Receives the parsed list, which is null when parsing failed, and whether another page
	 * follows.
	 */
	public interface XmlParsingListener {
		void onFinishedParsingXml(ArrayList<Article> articles, boolean more);
	}

	/**
	 * Cleared after the first delivery, so the listener is notified only once and is not held
	 * afterwards.
	 */
	private XmlParsingListener listener;
	/**
	 * Stays false when parsing fails, because it is only copied from the handler after a
	 * successful parse.
	 */
	private boolean more = false;

	public ArticlesXmlParsingTask(XmlParsingListener listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<Article> doInBackground(InputStream... streams) {
		// A new handler for each run, so no article or flag is carried over from another parse.
		ArticlesHandler handler = new ArticlesHandler();
		try {
			// Only the first stream is parsed; any further streams passed to execute are ignored.
			SAXParserFactory.newInstance().newSAXParser().parse(streams[0], handler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block closes the stream after both success and failure; a failed close
			// is only logged and does not change the result.
			try {
				streams[0].close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Kept in a field because onPostExecute receives only the list.
		more = handler.more;
		return handler.articles;
	}

	@Override
	protected void onPostExecute(ArrayList<Article> articles) {
		// Null when the task was built without a listener or has already delivered.
		if (listener != null) {
			listener.onFinishedParsingXml(articles, more);
			listener = null;
		}
	}

	private static class ArticlesHandler extends DefaultHandler {

		ArrayList<Article> articles = new ArrayList<Article>();
		boolean more = false;
		/**
		 * Null outside an article element, so contenu text found outside an article is gathered
		 * but not stored anywhere.
		 */
		private Article article = null;
		/**
		 * Non-null only between a contenu start tag and its end tag, which limits characters to
		 * the content text.
		 */
		private StringBuilder content = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String name = elementName(localName, qName);
			if (name.equals("articles")) {
				// Only the exact value "1" gives true; a missing attribute gives null, and
				// therefore false.
				more = "1".equals(attributes.getValue("plus"));
			} else if (name.equals("article")) {
				// A new article element replaces any article that was never closed.
				article = new Article();
				for (int i = 0; i < attributes.getLength(); i++) {
					// Attribute names are resolved like element names, since the local name may be
					// empty.
					setAttribute(article, elementName(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
				}
			} else if (name.equals("contenu")) {
				content = new StringBuilder();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (content != null) {
				// SAX can deliver one text node in several chunks, so each chunk is appended
				// rather than assigned.
				content.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String name = elementName(localName, qName);
			if (name.equals("contenu") && content != null) {
				if (article != null) {
					// The gathered text is trimmed, so line breaks around the CDATA section do not
					// reach the HTML content.
					article.setHtmlContent(content.toString().trim());
				}
				// Reset so that later text outside contenu is not gathered.
				content = null;
			} else if (name.equals("article") && article != null) {
				// The article joins the list only on its end tag, after all its attributes and its
				// content are set.
				articles.add(article);
				article = null;
			}
		}

		private static String elementName(String localName, String qName) {
			// With the default factory, which is not namespace-aware, localName may be empty, and
			// the qualified name is used instead.
			return (localName == null || localName.length() == 0) ? qName : localName;
		}

		/**
		 * Names with no matching branch, such as soustitre, are ignored.
		 */
		private static void setAttribute(Article article, String name, String value) {
			if (name.equals("id")) {
				article.setId(value);
			} else if (name.equals("titre")) {
				article.setTitle(value);
			} else if (name.equals("categorie")) {
				article.setCategory(value);
			} else if (name.equals("date")) {
				article.setDate(value);
			} else if (name.equals("url")) {
				article.setUrl(value);
			} else if (name.equals("image")) {
				article.setImage(value);
			} else if (name.equals("miniature")) {
				article.setMiniature(value);
			} else if (name.equals("youtube")) {
				article.setYoutubeID(value);
			} else if (name.equals("logo")) {
				article.setLogo(value);
			} else if (name.equals("logourl")) {
				article.setLogoUrl(value);
			} else if (name.equals("icone")) {
				article.setIcon(value);
			}
		}
	}
}
