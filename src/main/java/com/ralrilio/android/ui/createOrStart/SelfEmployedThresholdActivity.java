/*
 * Collects the company's creation day and month on two wheel pickers as the first step of the
 * self-employed threshold helper, and fetches the entry data that the later steps need. onCreate
 * starts the request behind showProgress. The answer comes back through onReceivedBundle, which
 * keeps the bundle and fills the explanatory text and the question with the current year. On
 * failure a dialog is shown, and failedRetry sends the same request again. onSubmit checks the
 * picked day against the real length of the month, then hands the bundle, a dd/MM/yyyy date and
 * the year to the second step.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedThresholdEntryWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.ralrilio.android.ui.common.wheel.adapters.ArrayWheelAdapter;
import com.ralrilio.android.ui.common.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Première étape de la page d'aide à la détermination du plafond du travailleur indépendant. Permet de renseigner la date de création de la
 * société.
 */
public class SelfEmployedThresholdActivity extends BaseActivity implements APCEJSONListener {

	/**
	 * Extra keys shared with the second and third steps, which read the bundle, the date and the
	 * year back under these names.
	 */
	final static String BUNDLE = "bundle";
	final static String DATE = "date";
	final static String CURRENT_YEAR = "currYear";

	private WheelView month = null;
	private WheelView day = null;
	/**
	 * Entry data from the web service, kept only so it can be forwarded unchanged to the next
	 * step.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_date_threshold);
		setTitle(getResources().getString(R.string.start_activity_threshold_title));

		month = (WheelView) findViewById(R.id.month);
		// Wheel index 0 stands for the first entry of the months array, so onSubmit adds one to
		// get the month number.
		month.setViewAdapter(new DateArrayAdapter(this, getResources().getStringArray(R.array.months)));
		month.setVisibleItems(10);
		day = (WheelView) findViewById(R.id.day);
		// Offers 1 to 31 for every month; the real length of the month is only checked at submit
		// time.
		day.setViewAdapter(new DateNumericAdapter(this, 1, 31));
		day.setVisibleItems(10);

		showProgress();
		// The activity is its own listener, so the answer comes back through onReceivedBundle or
		// onFailedReceivingBundle.
		SelfEmployedThresholdEntryWS.get(this);
	}

	@Override
	public void onReceivedBundle(Bundle bundle) {
		hideProgress();
		this.bundle = bundle;
		TextView textViewText = (TextView) findViewById(R.id.textViewText);
		textViewText.setText(getResources().getString(R.string.start_activity_threshold_text));

		String question = getResources().getString(R.string.start_activity_question);
		question += " " + getCurrentYear() + " :";
		TextView textViewQuestion = (TextView) findViewById(R.id.textViewQuestion);
		textViewQuestion.setText(question);
	}

	@Override
	public void onFailedReceivingBundle() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
		showProgress();
		SelfEmployedThresholdEntryWS.get(this);
	}

	public void onSubmit(View view) {
		// Both wheels are zero-based: index 4 on the day wheel means day 5, and index 1 on the
		// month wheel means February.
		int dayValue = day.getCurrentItem() + 1;
		int monthValue = month.getCurrentItem() + 1;
		Calendar calendar = Calendar.getInstance();
		// Premier jour du mois pour éviter un débordement sur le mois suivant
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH is zero-based too, so the raw wheel index is used here, unlike
		// monthValue.
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For example, February in a non-leap year gives maxDays 28, so a pick of 30 shows the
		// error dialog with 28 formatted into the message, and no activity is started.
		if (dayValue > maxDays) {
			String msg = String.format(getResources().getString(R.string.invalid_date_msg), maxDays);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getResources().getString(R.string.invalid_date_title));
			builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
			builder.show();
		} else {
			String stringDay;
			if (dayValue < 10)
				stringDay = "0" + dayValue;
			else
				stringDay = "" + dayValue;

			// Zero-pads day and month: day 5 and month 3 give "05/03/" followed by the current
			// year.
			String date = stringDay + "/" + (monthValue < 10 ? "0" + monthValue : "" + monthValue) + "/" + getCurrentYear();
			Intent intent = new Intent(this, SelfEmployedThresholdActivity2.class);
			intent.putExtra(BUNDLE, bundle);
			intent.putExtra(DATE, date);
			// Passed as a string because the second step reads it back with getString.
			intent.putExtra(CURRENT_YEAR, "" + getCurrentYear());
			startActivity(intent);
		}
	}

	/**
	 * Read from a fresh Calendar on each call rather than stored, and used both for the question
	 * text and for the submitted date.
	 */
	int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Adaptateur entre le wheel et la liste des mois
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		public DateArrayAdapter(Context context, String items[]) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			// Keeps the base styling and only switches the font to sans serif; DateNumericAdapter
			// does the same for the day wheel.
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	/**
	 * Adaptateur entre le wheel et les jours
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
}
