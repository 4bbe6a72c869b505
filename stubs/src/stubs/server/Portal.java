/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): the
 * articles (news, tips, videos, steps, Q&A answers, self-employed FAQ, search) in the XML the app's
 * ArticlesXmlParsingTask and TipOfTheDayWS read, their categories, the article and information
 * pages, and the images under http://media.portal.example/image/.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Portal {

	/** Articles per page when the request names no "records". */
	static final int PAGE_SIZE = 5;

	static final String ARTICLE_URL = "http://www.entrepreneur-portal.example/article.php?id=";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private static final String PORTAL = "www.entrepreneur-portal.example/iphone/";
	private static final String CREATION = "www.business-creation.example/iphone/";
	private static final String AGENCY = "www.creation-agency.example/iphone/";

	private final List<JSONObject> articles;
	private final JSONObject categories;
	private final JSONArray faq;
	private final File pages;

	Portal(File data) throws IOException, JSONException {
		articles = StandInServer.objects(StandInServer.readJson(data, "articles.json").getJSONArray("articles"));
		categories = StandInServer.readJson(data, "categories.json");
		faq = StandInServer.readJson(data, "faq.json").getJSONArray("categories");
		pages = new File(data, "pages");
	}

	boolean serve(Call c) throws Exception {
		switch (c.url) {
		case PORTAL + "actualite.liste.php":
			sendArticles(c, byCategory(filter("actualite", null, null)), true);
			return true;
		case PORTAL + "actualite.liste.rubrique.php":
			sendArticles(c, byDate(filter("actualite", "rubrique", c.value("categorie"))), true);
			return true;
		case PORTAL + "actualite.conseil.du.jour.php":
		case CREATION + "actualite.conseil.du.jour.php":
			// The tip of the day is the first of the tips, the latest one.
			sendArticles(c, byDate(filter("conseil", null, null)), true);
			return true;
		case PORTAL + "video.liste.php":
			String video = c.param("id");
			sendArticles(c, video == null ? byCategory(filter("video", null, null)) : byDate(filter("video", "rubrique", video)), true);
			return true;
		case PORTAL + "recherche.liste.php":
			sendArticles(c, search(c.value("MOTCLE")), true);
			return true;
		case PORTAL + "faq.liste.php":
			sendArticles(c, byDate(filter("faq", "question", c.value("id"))), true);
			return true;
		case AGENCY + "autoentrepreneur.faq.php":
			sendArticles(c, byDate(filter("autoentrepreneur", "rubrique", c.value("id"))), true);
			return true;
		case PORTAL + "etape.creation.liste.php":
			sendArticles(c, filter("etape_creation", null, null), false);
			return true;
		case PORTAL + "etape.reprise.liste.php":
			sendArticles(c, filter("etape_reprise", null, null), false);
			return true;
		case PORTAL + "actualite.rubrique.php":
			c.json(categories.getJSONArray("actualite"));
			return true;
		case PORTAL + "video.rubrique.php":
			c.json(categories.getJSONArray("video"));
			return true;
		case AGENCY + "autoentrepreneur.rubrique.php":
			c.json(categories.getJSONArray("autoentrepreneur"));
			return true;
		case CREATION + "faq.rubrique.php":
			c.json(faq);
			return true;
		case "www.entrepreneur-portal.example/article.php":
			sendArticlePage(c);
			return true;
		default:
			if (c.host.equals("media.portal.example") && c.path.startsWith("/image/")) {
				sendImage(c, c.path.substring("/image/".length()));
				return true;
			}
			if (c.host.equals("www.info-portal.example") && c.path.endsWith(".php")) {
				// Static pages: /iphone/information_android.php is pages/information_android.html
				String name = c.path.substring(c.path.lastIndexOf('/') + 1).replace(".php", ".html");
				File page = new File(pages, name);
				if (page.isFile()) {
					c.html(StandInServer.readText(page));
					return true;
				}
			}
			return false;
		}
	}

	/** The articles of a type, in the data's order; with key, only those whose key has that value. */
	private List<JSONObject> filter(String type, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject article : articles) {
			if (article.optString("type").equals(type) && (key == null || article.optString(key).equals(value))) {
				list.add(article);
			}
		}
		return list;
	}

	/** Latest first. */
	private static List<JSONObject> byDate(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return date(b).compareTo(date(a));
			}
		});
		return list;
	}

	private static LocalDate date(JSONObject article) {
		return LocalDate.parse(article.optString("date"), DATE);
	}

	/**
	 * All news or videos, grouped by category (the app shows a header per category), the category
	 * of the latest article first, latest first within a category: the first article is the latest one.
	 */
	private static List<JSONObject> byCategory(List<JSONObject> list) {
		List<JSONObject> sorted = byDate(list);
		final List<String> order = new ArrayList<String>();
		for (JSONObject article : sorted) {
			if (!order.contains(article.optString("rubrique"))) {
				order.add(article.optString("rubrique"));
			}
		}
		Collections.sort(sorted, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return order.indexOf(a.optString("rubrique")) - order.indexOf(b.optString("rubrique"));
			}
		});
		return sorted;
	}

	/** Articles holding every word of the keywords in their title or text, case and accents aside. */
	private List<JSONObject> search(String keywords) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String[] words = fold(keywords).split("\\s+");
		if (fold(keywords).length() == 0) {
			return found;
		}
		for (JSONObject article : articles) {
			String text = fold(article.optString("titre") + " " + article.optString("contenu").replaceAll("<[^>]*>", " "));
			boolean all = true;
			for (String word : words) {
				all = all && text.contains(word);
			}
			if (all) {
				found.add(article);
			}
		}
		return byDate(found);
	}

	private static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH).trim();
	}

	private String categoryName(JSONObject article) throws JSONException {
		String type = article.optString("type");
		if (type.equals("faq")) {
			for (int i = 0; i < faq.length(); i++) {
				JSONObject category = faq.getJSONObject(i);
				if (StandInServer.find(category.getJSONArray("contenu"), "id", article.optString("question")) != null) {
					return category.getString("titre");
				}
			}
			return "";
		}
		JSONArray list = categories.optJSONArray(type);
		if (list != null) {
			JSONObject category = StandInServer.find(list, "id", article.optString("rubrique"));
			return category == null ? "" : category.getString("titre");
		}
		return categories.getJSONObject("libelles").optString(type);
	}

	/**
	 * Writes one page of the list: from "start" (0 when absent), "records" articles (PAGE_SIZE when
	 * absent), plus="1" when more follow. Unpaged lists are sent whole.
	 */
	private void sendArticles(Call c, List<JSONObject> list, boolean paged) throws Exception {
		int start = 0;
		int records = list.size();
		if (paged) {
			start = Math.max(0, c.intParam("start", 0));
			records = c.intParam("records", PAGE_SIZE);
			if (records <= 0) {
				records = PAGE_SIZE;
			}
		}
		int end = Math.min(list.size(), start + records);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<articles plus=\"").append(end < list.size() ? "1" : "0").append("\">\n");
		for (int i = start; i < end; i++) {
			JSONObject article = list.get(i);
			xml.append("<article");
			attribute(xml, "id", article.optString("id"));
			attribute(xml, "titre", article.optString("titre"));
			attribute(xml, "categorie", categoryName(article));
			attribute(xml, "date", article.optString("date"));
			attribute(xml, "url", ARTICLE_URL + article.optString("id"));
			attribute(xml, "image", StandInServer.media(article.optString("image")));
			attribute(xml, "miniature", StandInServer.media(article.optString("miniature")));
			attribute(xml, "youtube", article.optString("youtube"));
			attribute(xml, "logo", StandInServer.media(article.optString("logo")));
			attribute(xml, "logourl", article.optString("logourl"));
			attribute(xml, "icone", article.optString("icone"));
			attribute(xml, "soustitre", article.optString("soustitre"));
			xml.append(">\n<contenu><![CDATA[").append(article.optString("contenu").replace("]]>", "]]]]><![CDATA[>"))
					.append("]]></contenu>\n</article>\n");
		}
		xml.append("</articles>\n");
		c.xml(xml.toString());
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value != null && value.length() > 0) {
			xml.append(' ').append(name).append("=\"").append(StandInServer.escape(value)).append('"');
		}
	}

	/** The page an article's url opens (search results, links in shared posts). */
	private void sendArticlePage(Call c) throws Exception {
		JSONObject article = null;
		for (JSONObject candidate : articles) {
			if (candidate.optString("id").equals(c.value("id"))) {
				article = candidate;
			}
		}
		if (article == null) {
			c.html(404, StandInServer.htmlPage("Article introuvable", "<p>Cet article n'existe pas ou plus.</p>"));
			return;
		}
		String image = StandInServer.media(article.optString("image"));
		c.html(StandInServer.htmlPage(article.optString("titre"), "<p><i>" + StandInServer.escape(categoryName(article))
				+ " - " + article.optString("date") + "</i></p>"
				+ (image.length() > 0 ? "<p><img src=\"" + image + "\"/></p>" : "") + article.optString("contenu")));
	}

	/** Any name: a miniature ("_min") is 84x63, a logo 120x60, other images 300x200. */
	private static void sendImage(Call c, String name) throws IOException {
		if (name.contains("_min")) {
			c.png(StandInServer.png(name, 84, 63));
		} else if (name.startsWith("logo")) {
			c.png(StandInServer.png(name, 120, 60));
		} else {
			c.png(StandInServer.png(name, 300, 200));
		}
	}
}
