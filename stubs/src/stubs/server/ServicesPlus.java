/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): the
 * "services plus" of www.backend.example: banks and insurers, VAT rates, mileage allowance tables, and
 * the bank and insurance contact forms (https), which check what they receive and answer the message
 * the app shows.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the backend's list and form URLs: the bank and insurer lists go out as copies whose logo
 * is passed through StandInServer.media, the VAT rates as loaded, and the mileage table wrapped in
 * a one-element array with its "_comment" key dropped at load. Both form URLs refuse anything but
 * POST with 405. Otherwise they run the shared contact checks plus their own, then answer HTML
 * listing every problem found, or a thank-you naming the chosen banks or insurers. serve returns
 * false for any other URL.
 */
class ServicesPlus {

	private static final String BACKEND = "www.backend.example/iphone/";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	private final JSONArray banks;
	private final JSONArray insurers;
	private final JSONArray rates;
	private final JSONObject mileage;

	ServicesPlus(File data) throws IOException, JSONException {
		banks = StandInServer.readJson(data, "banks.json").getJSONArray("banques");
		insurers = StandInServer.readJson(data, "insurers.json").getJSONArray("assurances");
		rates = StandInServer.readJson(data, "vat.json").getJSONArray("taux");
		mileage = StandInServer.readJson(data, "mileage.json");
		mileage.remove("_comment");
	}

	boolean serve(Call c) throws Exception {
		switch (c.url) {
		case BACKEND + "banque.liste.php":
			c.json(withLogos(banks));
			return true;
		case BACKEND + "assurance.liste.php":
			c.json(withLogos(insurers));
			return true;
		case BACKEND + "tva.php":
			c.json(rates);
			return true;
		case BACKEND + "frais.kilometriques.php":
			c.json(new JSONArray().put(mileage));
			return true;
		case BACKEND + "banque.formulaire.php":
			if (!c.isPost()) {
				c.text(405, "POST only");
			} else {
				c.html(bankForm(c));
			}
			return true;
		case BACKEND + "assurance.formulaire.php":
			if (!c.isPost()) {
				c.text(405, "POST only");
			} else {
				c.html(insuranceForm(c));
			}
			return true;
		default:
			return false;
		}
	}

	private static JSONArray withLogos(JSONArray list) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = new JSONObject(list.getJSONObject(i).toString());
			item.put("logo", StandInServer.media(item.getString("logo")));
			out.put(item);
		}
		return out;
	}

	// Forms

	private String bankForm(Call c) throws JSONException {
		List<String> problems = contactProblems(c);
		LocalDate birth = null;
		try {
			birth = LocalDate.parse(c.value("DATE_NAISSANCE"), DATE);
		} catch (DateTimeParseException e) {
			problems.add("la date de naissance n'est pas valide");
		}
		if (birth != null && birth.plusYears(16).isAfter(LocalDate.now())) {
			problems.add("vous devez avoir au moins 16 ans");
		}
		List<String> chosen = new ArrayList<String>();
		for (String id : c.params("BANQUE_ID[]")) {
			JSONObject bank = StandInServer.find(banks, "id", id);
			if (bank == null) {
				problems.add("la banque " + id + " n'existe pas");
			} else {
				chosen.add(bank.getString("nom"));
			}
		}
		if (c.params("BANQUE_ID[]").isEmpty()) {
			problems.add("choisissez au moins une banque");
		}
		if (!problems.isEmpty()) {
			return refusal(problems);
		}
		return "<p>Merci " + StandInServer.escape(c.value("PRENOM_CONTACT") + " " + c.value("NOM_CONTACT"))
				+ ", votre demande a bien été transmise à : " + StandInServer.escape(String.join(", ", chosen))
				+ ".</p><p>Un conseiller vous contactera sous 48 heures.</p>";
	}

	private String insuranceForm(Call c) throws JSONException {
		List<String> problems = contactProblems(c);
		String[][] required = { { "RAISON_SOCIALE_CONTACT", "raison sociale" }, { "SECTEUR_ACTIVITE_CONTACT", "secteur d'activité" },
				{ "NB_EMPLOYES_CONTACT", "nombre d'employés" } };
		for (String[] field : required) {
			if (c.value(field[0]).length() == 0) {
				problems.add("le champ " + field[1] + " est obligatoire");
			}
		}
		if (c.value("NB_EMPLOYES_CONTACT").length() > 0 && !c.value("NB_EMPLOYES_CONTACT").matches("\\d+")) {
			problems.add("le nombre d'employés doit être un nombre");
		}
		if (c.value("TELEPHONE_CONTACT_BIS").length() > 0 && !isPhone(c.value("TELEPHONE_CONTACT_BIS"))) {
			problems.add("le second numéro de téléphone n'est pas valide");
		}
		boolean building = c.value("batiment").equals("1");
		boolean selfEmployed = c.value("autoentrepreneur").equals("1");
		boolean overseas = c.value("CP_CONTACT").startsWith("97") || c.value("CP_CONTACT").startsWith("98");
		List<String> chosen = new ArrayList<String>();
		for (String id : c.params("ASSURANCE_ID[]")) {
			JSONObject insurer = StandInServer.find(insurers, "id", id);
			if (insurer == null) {
				problems.add("l'assureur " + id + " n'existe pas");
			} else if ((building && !insurer.getBoolean("batiment")) || (selfEmployed && !insurer.getBoolean("autoentrepreneur"))
					|| (overseas && insurer.getBoolean("metropole"))) {
				problems.add(insurer.getString("nom") + " ne peut pas assurer votre activité");
			} else {
				chosen.add(insurer.getString("nom"));
			}
		}
		if (c.params("ASSURANCE_ID[]").isEmpty()) {
			problems.add("choisissez au moins un assureur");
		}
		if (!problems.isEmpty()) {
			return refusal(problems);
		}
		return "<p>Merci " + StandInServer.escape(c.value("PRENOM_CONTACT") + " " + c.value("NOM_CONTACT"))
				+ ", votre demande de devis pour " + StandInServer.escape(c.value("RAISON_SOCIALE_CONTACT"))
				+ " a bien été transmise à : " + StandInServer.escape(String.join(", ", chosen))
				+ ".</p><p>Vous recevrez une proposition par e-mail.</p>";
	}

	/** The checks both forms share: the contact fields and the opt-ins. */
	private static List<String> contactProblems(Call c) {
		List<String> problems = new ArrayList<String>();
		String[][] required = { { "NOM_CONTACT", "nom" }, { "PRENOM_CONTACT", "prénom" }, { "ADRESSE_CONTACT", "adresse" },
				{ "CP_CONTACT", "code postal" }, { "VILLE_CONTACT", "ville" }, { "EMAIL_CONTACT", "e-mail" },
				{ "TELEPHONE_CONTACT", "téléphone" } };
		for (String[] field : required) {
			if (c.value(field[0]).length() == 0) {
				problems.add("le champ " + field[1] + " est obligatoire");
			}
		}
		if (c.value("EMAIL_CONTACT").length() > 0 && !c.value("EMAIL_CONTACT").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
			problems.add("l'adresse e-mail n'est pas valide");
		}
		if (c.value("TELEPHONE_CONTACT").length() > 0 && !isPhone(c.value("TELEPHONE_CONTACT"))) {
			problems.add("le numéro de téléphone n'est pas valide");
		}
		if (c.value("CP_CONTACT").length() > 0 && !c.value("CP_CONTACT").matches("\\d{5}")) {
			problems.add("le code postal n'est pas valide");
		}
		if (!c.value("OPTIN_APCE").matches("[01]") || !c.value("OPTIN_PARTENAIRE").matches("[01]")) {
			problems.add("indiquez si vous acceptez d'être contacté");
		}
		return problems;
	}

	private static boolean isPhone(String phone) {
		return phone.replaceAll("[ .\\-]", "").matches("0\\d{9}|\\+33\\d{9}");
	}

	private static String refusal(List<String> problems) {
		StringBuilder message = new StringBuilder("<p>Votre demande n'a pas pu être envoyée :</p>");
		for (String problem : problems) {
			message.append("<p>- ").append(StandInServer.escape(problem)).append("</p>");
		}
		return message.toString();
	}
}
