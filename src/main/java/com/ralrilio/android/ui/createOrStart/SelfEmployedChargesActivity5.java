/*
 * Fetches the charges result for the extras built by the earlier screens and shows it. onCreate
 * shows progress and calls SelfEmployedChargesResultWS.get with all incoming extras; the answer
 * comes back through the listener methods. A bundle with "message" becomes an alert whose Ok
 * closes the screen. Otherwise the "ms" and "ms_vfl" bundles each become a paragraph through
 * createParagraph, and each "rappel" string becomes its own block. The resulting HTML is loaded
 * into the web view. Failures show either the FAILURE dialog or an alert that finishes the screen,
 * and failedRetry repeats the request.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedChargesResultWS;
import com.ralrilio.android.ui.common.APCEWebClient;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.dranelor.base.tools.convert.Convert;

public class SelfEmployedChargesActivity5 extends BaseActivity implements SelfEmployedChargesResultWS.SelfEmployedChargesResultListener {
	/**
	 * Pixel top margin used for every block in the page.
	 */
	private static final int MARGIN = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charges_screen_5);
		setTitle(getResources().getString(R.string.start_activity_charges_title));

		showProgress();
		SelfEmployedChargesResultWS.get(this, getIntent().getExtras());
	}

	public void onReceivedBundle(Bundle bundle) {
		hideProgress();

		// The Ok button of this dialog closes the screen. A message bundle holds nothing else, so
		// no page is built from it.
		if (bundle.containsKey("message")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// The server text goes through Convert.escapeHTML with the characters "&<>" and then
			// Html.fromHtml. toString keeps only the plain text for the dialog.
			String msg = Html.fromHtml(Convert.escapeHTML(bundle.getString("message"), "&<>")).toString();
			builder.setMessage(msg);

			builder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
			return;
		}

		// Get the bundles
		Bundle bundleMS = bundle.getBundle("ms");
		Bundle bundleMSVFL = bundle.getBundle("ms_vfl");
		// Masking with 0xffffff drops the alpha byte so the value can serve as a CSS colour;
		// 0xff888888 becomes "888888", written after "#" in the body tag.
		String textColor=String.format("%x",getResources().getColor(R.color.grey)& 0xffffff);
		// Create the html string
		StringBuilder html = new StringBuilder(
				"<body text=\"#" +textColor+"\"" +
						">");
		html.append(createParagraph(R.string.charge_screen_5_sentence_1, bundleMS));
		html.append(createParagraph(R.string.charge_screen_5_sentence_3, bundleMSVFL));

		// Each reminder string is appended as given inside its own div, so any markup it holds is
		// interpreted by the web view.
		String[] arrayStringReminders = bundle.getStringArray("rappel");
		for (int i = 0; i < arrayStringReminders.length; i++) {
			html.append("<div style=\"margin-top:").append(MARGIN).append("px;\">").append(arrayStringReminders[i]).append("</div>");
		}

		html.append("</body>");
		
		Log.d("APCE",html.toString());

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new APCEWebClient(this));
		webView.loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8", "");

	}

	

	public void onFailedReceivingBundle() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	/**
	 * Shows progress again and repeats the request from onCreate with the same extras.
	 */
	protected void failedRetry() {
		showProgress();
		SelfEmployedChargesResultWS.get(this, getIntent().getExtras());
	}

	/**
	 * An empty error text is replaced by the request_failed string. The dialog cannot be
	 * cancelled, so its Ok button, which finishes the screen, is the only way out.
	 */
	public void onFailedReceivingBundle(String errorMessage) {
		String message = errorMessage;
		if(errorMessage.equals("")){
			message = getResources().getString(R.string.request_failed);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String msg = Html.fromHtml(Convert.escapeHTML(message, "&<>")).toString();
		
		builder.setMessage(msg).setCancelable(false)
				.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds one bold title block and one sentence block for a result bundle. The sentence names
	 * one month when "mois" has one entry and three months otherwise, then adds "annee", the
	 * "montant" amount with the currency string, and "echeance". Month numbers start at 1: "mois"
	 * {4,5,6} picks entries 3, 4 and 5 of the months array, lowercased and joined with ", ".
	 */
	String createParagraph(int titleResourceid, Bundle bundle) {
		StringBuilder html = new StringBuilder("<div style=\"font-weight:bold; margin-top:").append(MARGIN).append("px;\">");
		html.append(getResources().getString(titleResourceid));
		html.append("</div><div style=\"margin-top:").append(MARGIN).append("px;\">");

		int[] arrayMonth = bundle.getIntArray("mois");

		html.append(getResources().getString(R.string.charge_screen_5_sentence_2_part_1));
		// Any length other than 1 reads exactly three entries, so "mois" must hold either one
		// month or three.
		if (arrayMonth.length == 1) {
			html.append(getResources().getString(R.string.charge_screen_5_sentence_2_part_2_month)).append(" ");
			html.append(getResources().getStringArray(R.array.months)[arrayMonth[0] - 1].toLowerCase()).append(" ");
		} else {
			html.append(getResources().getString(R.string.charge_screen_5_sentence_2_part_2_period)).append(" ");
			html.append(getResources().getStringArray(R.array.months)[arrayMonth[0] - 1].toLowerCase()).append(", ");
			html.append(getResources().getStringArray(R.array.months)[arrayMonth[1] - 1].toLowerCase()).append(", ");
			html.append(getResources().getStringArray(R.array.months)[arrayMonth[2] - 1].toLowerCase()).append(" ");
		}
		html.append(bundle.getString("annee")).append(" ");
		html.append(getResources().getString(R.string.charge_screen_5_sentence_2_part_3)).append(" ");
		html.append(bundle.getString("montant")).append(" ").append(getResources().getString(R.string.devise)).append(" ");
		html.append(getResources().getString(R.string.charge_screen_5_sentence_2_part_4)).append(" ");
		html.append(bundle.getString("echeance")).append(".");

		html.append("</div>");

		return html.toString();

	}

}
