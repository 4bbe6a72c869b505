/*
 * Shows one help place at a time, with arrows to move through the places. For each place,
 * updateForItem fills the logo, name, address, the service rows whose bits are set, and the
 * contact rows that have a value. Clicks on the contacts use the current item at the moment of the
 * click. The phone row opens a confirmation dialog that is built once in onCreateDialog;
 * onPrepareDialog writes the current place's number into it each time it is shown, and only Yes
 * starts the call.
 */
package com.ralrilio.android.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.backend.help.HelpParametersWS;
import com.ralrilio.android.backend.help.HelpPoi;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseItemsActivity;
import com.ralrilio.android.ui.common.activities.SimpleWebActivity;

/**
 * A place's details, with the arrows to the previous and next places: logo, name, address, the
 * services it offers, and its phone (call after a confirmation), e-mail and website.
 */
public class HelpPoiDetailsActivity extends BaseItemsActivity<HelpPoi> {

	/**
	 * Each service bit of HelpPoi.services and the row that shows it.
	 */
	private static final int[] SERVICES = { HelpParametersWS.SERVICE_INFORMATION, HelpParametersWS.SERVICE_FINANCING,
			HelpParametersWS.SERVICE_ACCOMODATION, HelpParametersWS.SERVICE_SOCIAL_HELPS,
			HelpParametersWS.SERVICE_EXAMINATION, HelpParametersWS.SERVICE_TRAINING,
			HelpParametersWS.SERVICE_FISCAL_EXONERATIONS, HelpParametersWS.SERVICE_FORMALITIES };
	/**
	 * Parallel to SERVICES: the row SERVICE_ROWS[i] shows the bit SERVICES[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] SERVICE_ROWS = { R.id.information, R.id.financing, R.id.accomodations, R.id.social_helps,
			R.id.examinations, R.id.trainings, R.id.fiscal_exonerations, R.id.formalities };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		setContentView(R.layout.help_poi_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_HELP);
	}

	@Override
	protected void updateForItem(HelpPoi poi) {
		ImageView logo = (ImageView) findViewById(R.id.logoPoi);
		// Cleared first, so the previous place's logo is not shown while the new one downloads.
		logo.setImageDrawable(null);
		// An empty image address hides the logo instead of downloading.
		if (poi.imageUrl.length() > 0) {
			WebService.instance().downloadBitmap(poi.imageUrl, logo);
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.name)).setText(poi.name);
		((TextView) findViewById(R.id.address)).setText(poi.address);

		// Every row is either filled and shown or hidden, so no row is left over from the previous
		// place.
		for (int i = 0; i < SERVICES.length; i++) {
			TextView service = (TextView) findViewById(SERVICE_ROWS[i]);
			// A place whose bits are SERVICE_INFORMATION and SERVICE_TRAINING shows only those two
			// rows.
			if ((poi.services & SERVICES[i]) != 0) {
				service.setText(HelpParametersWS.getHelpDescription(SERVICES[i]));
				service.setVisibility(View.VISIBLE);
			} else {
				service.setVisibility(View.GONE);
			}
		}

		showContact(R.id.phone, poi.phone);
		showContact(R.id.email, poi.email);
		showContact(R.id.website, poi.website);
	}

	/**
	 * An empty value hides the row.
	 */
	private void showContact(int id, String value) {
		TextView contact = (TextView) findViewById(id);
		contact.setText(value);
		contact.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
	}

	public void onPhoneClicked(View v) {
		// The dialog is built on the first call, and onPrepareDialog runs before each showing.
		showDialog(DialogIds.PHONE_CALL);
	}

	public void onEmailClicked(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// EXTRA_EMAIL takes an array of addresses, here the one address of the current place.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getCurrentItem().email });
		startActivity(emailIntent);
	}

	public void onWebsiteClicked(View v) {
		SimpleWebActivity.show(this, getCurrentItem().website);
	}

	/**
	 * Set when the phone dialog is built and read by onPrepareDialog.
	 */
	private TextView phoneCallNumber;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DialogIds.PHONE_CALL) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.help_phone_call_title);
			View view = getLayoutInflater().inflate(R.layout.help_poi_phone_call, null);
			phoneCallNumber = (TextView) view.findViewById(R.id.phone);
			builder.setView(view);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The number is read again at the click, from the place shown at that moment.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getCurrentItem().phone)));
				}
			});
			// A null listener means No simply closes the dialog.
			builder.setNegativeButton(R.string.no, null);
			return builder.create();
		}
		// Any other dialog id goes to the base class.
		return super.onCreateDialog(id);
	}

	/**
	 * The dialog is built once, so the number of the place shown is set each time it opens, in the
	 * view kept when it was built (Robolectric prepares a new dialog before it installs its view).
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DialogIds.PHONE_CALL) {
			phoneCallNumber.setText(getCurrentItem().phone);
		}
	}
}
