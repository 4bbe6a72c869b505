/*
 * Sends the creation date and the selected type ids to the result web service and displays the
 * threshold it returns. onCreate and failedRetry both read the two extras from the intent and
 * issue the same request. The answer arrives in onReceivedBundle or onFailedReceivingBundle.
 * buildView sets the subtitle, then fills the year, the global threshold, the optional maximum
 * amount and the HTML reminder from the bundle.
 */
package com.ralrilio.android.ui.createOrStart;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedThresholdResultWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;

/**
 * Troisième et dernière étape de la page d'aide à la détermination du plafond du travailleur indépendant. Permet d'afficher le résultat de
 * l'étude.
 */
public class SelfEmployedThresholdActivity3 extends BaseActivity implements APCEJSONListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_threshold_result);
		setTitle(getResources().getString(R.string.start_activity_threshold_title));

		// Both extras were put by the second step, under keys declared in the first two steps.
		String date = getIntent().getExtras().getString(SelfEmployedThresholdActivity.DATE);
		String ids = getIntent().getExtras().getString(SelfEmployedThresholdActivity2.IDS);

		showProgress();
		SelfEmployedThresholdResultWS.get(this, date, ids);
	}

	@Override
	public void onReceivedBundle(Bundle bundle) {
		hideProgress();
		buildView(bundle);
	}

	@Override
	public void onFailedReceivingBundle() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
		// Read again from the intent rather than kept in fields, so a retry sends exactly the
		// original request.
		String date = getIntent().getExtras().getString(SelfEmployedThresholdActivity.DATE);
		String ids = getIntent().getExtras().getString(SelfEmployedThresholdActivity2.IDS);

		showProgress();
		SelfEmployedThresholdResultWS.get(this, date, ids);
	}

	protected void buildView(Bundle bundle) {
		setSubTitleView();
		setContent(bundle);
	}

	protected void setSubTitleView() {
		((TextView) findViewById(R.id.textViewSubTitle)).setText(R.string.threshold_result_sub_title);
	}

	protected void setContent(Bundle bundle) {
		TextView year = (TextView) findViewById(R.id.textViewYear);
		TextView threshold = (TextView) findViewById(R.id.textViewGlobalThreshold);
		TextView amoutThreshold = (TextView) findViewById(R.id.textViewAmountThreshold);
		TextView reminder = (TextView) findViewById(R.id.textViewReminder);

		year.setText(bundle.getInt("year") + "");
		// The euro symbol comes from a string resource parsed as HTML before it is appended.
		threshold.setText(formatAmouts(bundle.getInt("global_threshold") + "") + " " + Html.fromHtml(getResources().getString(R.string.symbol_euro)));
		/*
		 * Ne doit s'afficher que si l'étape précédente a demandé l'affichage du montant maximal.
		 */
		if (getIntent().getBooleanExtra(SelfEmployedThresholdActivity2.MUST_DISPLAY_THRESHOLD_AMOUNT, false)) {
			amoutThreshold.setText(getResources().getString(R.string.amount_threshold_1) + " " + formatAmouts(bundle.getInt("amount_threshold") + "")
					+ " " + Html.fromHtml(getResources().getString(R.string.symbol_euro)) + " " + getResources().getString(R.string.amount_threshold_2));
		}
		// The reminder is HTML from the service and is rendered through Html.fromHtml.
		reminder.setText(Html.fromHtml(bundle.getString("reminder")));
	}

	/**
	 * Groups digits by threes from the right with a space: "1234567" becomes "1 234 567" and
	 * "32900" becomes "32 900".
	 */
	private String formatAmouts(String amount) {
		String result = "";
		for (int i = amount.length() - 1, cpt = 1; i >= 0; i--, cpt++) {
			result = amount.charAt(i) + result;
			// cpt counts the characters taken from the right. The i != 0 test stops a space from
			// being put before the leading digit, so "123456" gives "123 456" and not " 123 456".
			if (cpt % 3 == 0 && i != 0)
				result = " " + result;
		}
		return result;

	}
}
