/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): the
 * self-employed simulators. Thresholds: the year's turnover ceiling from the creation date and the
 * activity types, prorated to the days of activity. Charges: the contributions due for a month or a
 * quarter under the micro-social regime with and without the tax paid at source (ms, ms_vfl), from
 * the turnover amounts and the rates in simulators.json.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Simulators {

	private static final String AGENCY = "www.creation-agency.example/iphone/";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu")
			.withResolverStyle(java.time.format.ResolverStyle.STRICT);
	private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH);

	private final JSONObject thresholds;
	private final JSONObject charges;

	Simulators(File data) throws IOException, JSONException {
		JSONObject simulators = StandInServer.readJson(data, "simulators.json");
		thresholds = simulators.getJSONObject("seuils");
		charges = simulators.getJSONObject("charges");
	}

	boolean serve(Call c) throws Exception {
		switch (c.url) {
		case AGENCY + "application.seuils.calcul.php":
			JSONArray types = new JSONArray();
			for (JSONObject type : StandInServer.objects(thresholds.getJSONArray("types"))) {
				types.put(new JSONObject().put("id", type.getInt("id")).put("description", type.getString("description")));
			}
			c.json(types);
			return true;
		case AGENCY + "application.seuils.resultat.php":
			sendThreshold(c);
			return true;
		case AGENCY + "application.charges.calcul.php":
			JSONArray years = new JSONArray();
			int first = charges.getJSONArray("taux").getJSONObject(0).getInt("depuis");
			int year = LocalDate.now().getYear();
			for (int y = Math.max(first, year - charges.getInt("annees") + 1); y <= year; y++) {
				years.put(y);
			}
			c.json(new JSONObject().put("annees", years).put("montants", charges.getJSONArray("montants")));
			return true;
		case AGENCY + "application.charges.resultat.php":
			c.json(chargesResult(c));
			return true;
		default:
			return false;
		}
	}

	/** The entry of a list of {"depuis": year, ...} that applies to the year, or null before the first. */
	private static JSONObject forYear(JSONArray entries, int year) throws JSONException {
		JSONObject found = null;
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getInt("depuis") <= year) {
				found = entries.getJSONObject(i);
			}
		}
		return found;
	}

	// Thresholds

	/**
	 * "date" (dd/MM/yyyy, the start of activity) and "types" (ids, comma separated). The global
	 * threshold is the sales one when a sales type is chosen, the services one otherwise; with both
	 * kinds, the services part has its own ceiling (montant_presta). Both are prorated to the days from
	 * the date to the end of its year.
	 */
	private void sendThreshold(Call c) throws Exception {
		LocalDate date = parseDate(c.value("date"));
		if (date == null) {
			throw new Call.BadRequest("Invalid date: " + c.value("date"));
		}
		boolean sales = false;
		boolean services = false;
		for (String id : c.value("types").split(",")) {
			JSONObject type = StandInServer.find(thresholds.getJSONArray("types"), "id", id.trim());
			if (type == null) {
				throw new Call.BadRequest("Unknown activity type: " + id);
			}
			sales = sales || type.getString("nature").equals("vente");
			services = services || type.getString("nature").equals("services");
		}
		JSONObject ceilings = forYear(thresholds.getJSONArray("plafonds"), date.getYear());
		if (ceilings == null) {
			throw new Call.BadRequest("No threshold for " + date.getYear());
		}
		int days = date.lengthOfYear() - date.getDayOfYear() + 1;
		JSONObject result = new JSONObject()
				.put("annee", date.getYear())
				.put("seuil_global", prorate(ceilings.getInt(sales ? "vente" : "services"), days, date.lengthOfYear()))
				.put("rappel", String.format(Locale.FRENCH, thresholds.getString("rappel"), days, date.getYear()));
		if (sales && services) {
			result.put("montant_presta", prorate(ceilings.getInt("services"), days, date.lengthOfYear()));
		}
		c.json(result);
	}

	private static int prorate(int amount, int days, int daysInYear) {
		return (int) Math.round(amount * (double) days / daysInYear);
	}

	private static LocalDate parseDate(String text) {
		try {
			return LocalDate.parse(text, DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	// Charges

	/**
	 * From "date" (start of activity), "accre", "outremer" (true/false), "mois" (one month, or the
	 * three months of a quarter, comma separated), "annee", "montant[1]".."montant[4]" (sales,
	 * services, liberal RSI, liberal CIPAV) and "principale[4]": the amount due under each regime, the
	 * deadline (end of the month after the period) and reminders, or a "message" when it cannot be
	 * computed.
	 */
	private JSONObject chargesResult(Call c) throws JSONException {
		LocalDate start = parseDate(c.value("date"));
		int year;
		int[] months;
		double[] amounts = new double[4];
		try {
			year = Integer.parseInt(c.value("annee"));
			String[] parts = c.value("mois").split(",");
			months = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				months[i] = Integer.parseInt(parts[i].trim());
			}
			for (int i = 0; i < 4; i++) {
				String amount = c.value("montant[" + (i + 1) + "]");
				amounts[i] = amount.length() == 0 ? 0 : Double.parseDouble(amount);
			}
		} catch (NumberFormatException e) {
			return message("Les informations transmises sont incomplètes : vérifiez la période et les montants saisis.");
		}
		if (start == null) {
			return message("La date de début d'activité n'est pas valide.");
		}
		boolean month = months.length == 1 && months[0] >= 1 && months[0] <= 12;
		boolean quarter = months.length == 3 && (months[0] - 1) % 3 == 0 && months[0] >= 1 && months[0] <= 10
				&& months[1] == months[0] + 1 && months[2] == months[0] + 2;
		if (!month && !quarter) {
			return message("La période choisie doit être un mois ou un trimestre civil.");
		}
		double total = 0;
		for (double amount : amounts) {
			if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
				return message("Les montants de chiffre d'affaires ne peuvent pas être négatifs.");
			}
			total += amount;
		}
		if (total == 0) {
			return message("Saisissez le chiffre d'affaires encaissé sur la période pour au moins une activité.");
		}
		YearMonth first = YearMonth.of(year, months[0]);
		YearMonth last = YearMonth.of(year, months[months.length - 1]);
		if (last.atEndOfMonth().isBefore(start)) {
			return message("La période choisie se termine avant votre début d'activité (" + start.format(DATE)
					+ ") : aucune cotisation n'est due pour cette période.");
		}
		JSONObject rates = forYear(charges.getJSONArray("taux"), year);
		if (rates == null) {
			return message("Le simulateur ne couvre pas l'année " + year + ".");
		}

		// ACCRE: reduced rates until the end of the third quarter after the quarter of creation, then
		// for each following year the data names a factor for.
		int quartersSinceStart = (year * 4 + (months[0] - 1) / 3) - (start.getYear() * 4 + (start.getMonthValue() - 1) / 3);
		int accrePeriod = quartersSinceStart <= 3 ? 0 : (quartersSinceStart - 4) / 4 + 1;
		JSONArray accreFactors = rates.getJSONArray("accre");
		boolean accre = c.value("accre").equals("true");
		boolean accreApplies = accre && accrePeriod < accreFactors.length();
		double factor = accreApplies ? accreFactors.getDouble(accrePeriod) : 1;
		// Overseas: the contributions are lowered during the first months of activity.
		JSONObject overseas = charges.getJSONObject("outremer");
		int monthsSinceStart = (year * 12 + months[0]) - (start.getYear() * 12 + start.getMonthValue());
		boolean overseasApplies = c.value("outremer").equals("true") && monthsSinceStart < overseas.getInt("mois");
		if (overseasApplies) {
			factor *= overseas.getDouble("facteur");
		}

		JSONArray socialRates = rates.getJSONArray("ms");
		JSONArray taxRates = rates.getJSONArray("vfl");
		double social = 0;
		double tax = 0;
		for (int i = 0; i < 4; i++) {
			social += amounts[i] * socialRates.getDouble(i) / 100;
			tax += amounts[i] * taxRates.getDouble(i) / 100;
		}
		social = social * factor;

		String deadline = last.plusMonths(1).atEndOfMonth().format(LONG_DATE);
		JSONArray monthList = new JSONArray();
		for (int m : months) {
			monthList.put(m);
		}
		JSONArray reminders = new JSONArray();
		reminders.put(reminder("Taux de cotisations " + year + " : ventes " + percent(socialRates.getDouble(0))
				+ ", prestations de services " + percent(socialRates.getDouble(1)) + ", activités libérales "
				+ percent(socialRates.getDouble(2)) + " (RSI) et " + percent(socialRates.getDouble(3))
				+ " (CIPAV). Versement libératoire : " + percent(taxRates.getDouble(0)) + ", "
				+ percent(taxRates.getDouble(1)) + " et " + percent(taxRates.getDouble(2)) + "."));
		if (accreApplies) {
			reminders.put(reminder("ACCRE : vos cotisations sont ramenées à " + percent(accreFactors.getDouble(accrePeriod) * 100)
					+ " du taux normal pour cette période."));
		} else if (accre) {
			reminders.put(reminder("ACCRE : la période de cotisations réduites est terminée, les taux normaux s'appliquent."));
		}
		if (overseasApplies) {
			reminders.put(reminder("Outre-mer : vos cotisations sont réduites pendant les " + overseas.getInt("mois")
					+ " premiers mois d'activité."));
		}
		if (amounts[3] > 0) {
			reminders.put(reminder("Activité libérale relevant de la CIPAV exercée à titre "
					+ (c.value("principale[4]").equals("1") ? "principal" : "complémentaire")
					+ " : précisez-le à votre caisse de retraite."));
		}
		reminders.put(reminder("Déclarez et payez avant le " + deadline
				+ ", même si votre chiffre d'affaires est nul. Le versement libératoire n'est possible que sur option."));

		return new JSONObject()
				.put("ms", regime(monthList, first.getYear(), deadline, social))
				.put("ms_vfl", regime(monthList, first.getYear(), deadline, social + tax))
				.put("rappel", reminders);
	}

	private static JSONObject regime(JSONArray months, int year, String deadline, double amount) throws JSONException {
		return new JSONObject().put("mois", months).put("annee", "" + year).put("echeance", deadline)
				.put("montant", String.format(Locale.FRANCE, "%.2f", amount));
	}

	private static JSONObject reminder(String description) throws JSONException {
		return new JSONObject().put("description", description);
	}

	private static JSONObject message(String message) throws JSONException {
		return new JSONObject().put("message", message);
	}

	private static String percent(double rate) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.FRANCE)).format(rate) + " %";
	}
}
