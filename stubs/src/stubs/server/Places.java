/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): the
 * departments, the events (by department or near a position, with the national ones) and the places
 * that can help creators (by help type, job type and department or position), each list with the
 * map viewport around it.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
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

class Places {

	/** Events and places farther than these from the position sent are left out. */
	static final double EVENTS_RADIUS_KM = 100;
	static final double HELP_RADIUS_KM = 50;

	/** Centre of mainland France, shown when a list holds nothing to put on the map. */
	private static final double FRANCE_LAT = 46.6;
	private static final double FRANCE_LNG = 2.4;

	private static final String PORTAL = "www.entrepreneur-portal.example/iphone/";
	private static final String CREATION = "www.business-creation.example/iphone/";

	private static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH);

	private final JSONArray departments;
	private final List<JSONObject> events;
	private final JSONObject help;

	Places(File data) throws IOException, JSONException {
		departments = StandInServer.readJson(data, "departments.json").getJSONArray("departements");
		events = StandInServer.objects(StandInServer.readJson(data, "events.json").getJSONArray("evenements"));
		help = StandInServer.readJson(data, "help.json");
	}

	boolean serve(Call c) throws Exception {
		switch (c.url) {
		case CREATION + "aide.departement.php":
		case CREATION + "evenement.departement.php":
			JSONArray list = new JSONArray();
			for (int i = 0; i < departments.length(); i++) {
				JSONObject department = departments.getJSONObject(i);
				list.put(new JSONObject().put("id", department.getString("id")).put("titre", department.getString("titre")));
			}
			c.json(list);
			return true;
		case PORTAL + "evenement.geo.v11.php":
			sendEvents(c);
			return true;
		case PORTAL + "aide.activite.php":
			c.json(new JSONObject().put("activite", help.getJSONArray("activite")).put("recherche", help.getJSONArray("recherche")));
			return true;
		case PORTAL + "aide.geo.v11.php":
			sendPlaces(c);
			return true;
		case "www.entrepreneur-portal.example/evenement.php":
			sendEventPage(c);
			return true;
		case "www.entrepreneur-portal.example/structure.php":
			sendPlacePage(c);
			return true;
		default:
			return false;
		}
	}

	// Events

	/**
	 * By "dep": the department's events; by "lat" and "lng": the events within EVENTS_RADIUS_KM.
	 * The national events (no department, no position) come with either. Soonest first.
	 */
	private void sendEvents(Call c) throws Exception {
		String dep = c.param("dep");
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		double lat, lng, delta;
		if (dep != null) {
			for (JSONObject event : events) {
				if (event.has("lat") && event.optString("dep").equals(dep)) {
					chosen.add(event);
				}
			}
			JSONObject department = StandInServer.find(departments, "id", dep);
			lat = department == null ? FRANCE_LAT : department.getDouble("lat");
			lng = department == null ? FRANCE_LNG : department.getDouble("lng");
			delta = department == null ? 9 : 0.5;
		} else {
			lat = c.doubleParam("lat");
			lng = c.doubleParam("lng");
			delta = 1;
			for (JSONObject event : events) {
				if (event.has("lat")
						&& StandInServer.distanceKm(lat, lng, event.getDouble("lat"), event.getDouble("lng")) <= EVENTS_RADIUS_KM) {
					chosen.add(event);
				}
			}
		}
		List<double[]> points = new ArrayList<double[]>();
		for (JSONObject event : chosen) {
			points.add(new double[] { event.getDouble("lat"), event.getDouble("lng") });
		}
		for (JSONObject event : events) {
			if (!event.has("lat")) {
				chosen.add(event);
			}
		}
		Collections.sort(chosen, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("jours") - b.optInt("jours");
			}
		});

		JSONArray list = new JSONArray();
		for (JSONObject event : chosen) {
			LocalDate date = LocalDate.now().plusDays(event.getInt("jours"));
			JSONObject out = new JSONObject()
					.put("titre", event.getString("titre"))
					.put("adresse", event.getString("adresse"))
					.put("presentation", event.getString("presentation"))
					.put("logo", StandInServer.media(event.optString("logo")))
					.put("date", date.format(SHORT_DATE))
					.put("dateEvent", "Le " + date.format(LONG_DATE) + ", " + event.optString("horaires"))
					.put("organisateurs", event.optString("organisateurs"))
					.put("theme", event.optString("theme"))
					.put("type", event.optString("type"))
					.put("lieu", event.optString("lieu"))
					.put("url", "http://www.entrepreneur-portal.example/evenement.php?id=" + event.getString("id"));
			if (event.has("lat")) {
				out.put("lat", event.getDouble("lat")).put("lng", event.getDouble("lng"));
			}
			list.put(out);
		}
		c.json(new JSONObject().put("liste", list).put("viewport", StandInServer.viewport(points, lat, lng, delta)));
	}

	private void sendEventPage(Call c) throws Exception {
		for (JSONObject event : events) {
			if (event.getString("id").equals(c.value("id"))) {
				LocalDate date = LocalDate.now().plusDays(event.getInt("jours"));
				c.html(StandInServer.htmlPage(event.getString("titre"), "<p><b>Le " + date.format(LONG_DATE) + ", "
						+ StandInServer.escape(event.optString("horaires")) + "</b><br/>"
						+ StandInServer.escape(event.optString("lieu")) + "<br/>"
						+ StandInServer.escape(event.optString("adresse")) + "</p>" + event.optString("presentation")
						+ "<p>Organisé par " + StandInServer.escape(event.optString("organisateurs")) + "</p>"));
				return;
			}
		}
		c.html(404, StandInServer.htmlPage("Événement introuvable", "<p>Cet événement n'existe pas ou plus.</p>"));
	}

	// Help

	/**
	 * The places offering the help "type" (an id of the help types; 0: any) to the job type
	 * "activite" (0: any), in the department "dep" or within HELP_RADIUS_KM of "lat", "lng" (nearest
	 * first).
	 */
	private void sendPlaces(Call c) throws Exception {
		int type = c.intParam("type", 0);
		int activity = c.intParam("activite", 0);
		String dep = c.param("dep");
		final double lat, lng;
		double delta;
		String icon = null;
		if (type != 0) {
			JSONObject helpType = StandInServer.find(help.getJSONArray("recherche"), "id", "" + type);
			icon = helpType == null ? "?" : helpType.getString("icone");
		}
		if (dep != null) {
			JSONObject department = StandInServer.find(departments, "id", dep);
			lat = department == null ? FRANCE_LAT : department.getDouble("lat");
			lng = department == null ? FRANCE_LNG : department.getDouble("lng");
			delta = department == null ? 9 : 0.5;
		} else {
			lat = c.doubleParam("lat");
			lng = c.doubleParam("lng");
			delta = 1;
		}

		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject place : StandInServer.objects(help.getJSONArray("structures"))) {
			boolean offers = icon == null || ("," + place.getString("icones") + ",").contains("," + icon + ",");
			JSONArray activities = place.getJSONArray("activites");
			boolean serves = activity == 0 || activities.length() == 0;
			for (int i = 0; i < activities.length(); i++) {
				serves = serves || activities.getInt(i) == activity;
			}
			boolean near = dep != null ? place.getString("dep").equals(dep)
					: StandInServer.distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= HELP_RADIUS_KM;
			if (offers && serves && near) {
				chosen.add(place);
			}
		}
		if (dep == null) {
			Collections.sort(chosen, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(StandInServer.distanceKm(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
							StandInServer.distanceKm(lat, lng, b.optDouble("lat"), b.optDouble("lng")));
				}
			});
		}

		JSONArray list = new JSONArray();
		List<double[]> points = new ArrayList<double[]>();
		for (JSONObject place : chosen) {
			points.add(new double[] { place.getDouble("lat"), place.getDouble("lng") });
			list.put(new JSONObject()
					.put("nom", place.getString("nom"))
					.put("adresse", place.getString("adresse"))
					.put("lat", place.getDouble("lat"))
					.put("lng", place.getDouble("lng"))
					.put("telephone", place.optString("telephone"))
					.put("mail", place.optString("mail"))
					.put("url", "http://www.entrepreneur-portal.example/structure.php?id=" + place.getString("id"))
					.put("logo", StandInServer.media(place.optString("logo")))
					.put("icones", place.getString("icones")));
		}
		c.json(new JSONObject().put("liste", list).put("viewport", StandInServer.viewport(points, lat, lng, delta)));
	}

	private void sendPlacePage(Call c) throws Exception {
		JSONObject place = StandInServer.find(help.getJSONArray("structures"), "id", c.value("id"));
		if (place == null) {
			c.html(404, StandInServer.htmlPage("Structure introuvable", "<p>Cette structure n'existe pas ou plus.</p>"));
			return;
		}
		StringBuilder offers = new StringBuilder("<ul>");
		for (String icon : place.getString("icones").split(",")) {
			JSONObject helpType = StandInServer.find(help.getJSONArray("recherche"), "icone", icon);
			if (helpType != null) {
				offers.append("<li>").append(StandInServer.escape(helpType.getString("nom"))).append("</li>");
			}
		}
		offers.append("</ul>");
		c.html(StandInServer.htmlPage(place.getString("nom"), "<p>" + StandInServer.escape(place.getString("adresse"))
				+ "<br/>Tél. : " + StandInServer.escape(place.optString("telephone")) + "</p>" + offers));
	}
}
