/*
 * Collects four amounts for the chosen period and passes them on to the result screen. onCreate
 * shows the main-activity checkbox only when an entry of the nested "amounts" array asks for it.
 * onSubmit reads the fields in a fixed order and turns an empty field into "0". It stops with an
 * alert at the first field that NumberUtils.isNumber rejects, and refuses when all four are "0".
 * Otherwise it starts SelfEmployedChargesActivity5 with every incoming extra, the four strings
 * under "amounts" and the "isMainActivity" flag.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.activities.BaseActivity;

import org.apache.commons.lang3.math.NumberUtils;

public class SelfEmployedChargesActivity4 extends BaseActivity {
	private EditText editTextSales = null;
	private EditText editTextServices = null;
	private EditText editTextRSI = null;
	private EditText editTextCIPAV = null;
	private CheckBox checkBoxIsMain = null;
	/**
	 * Becomes true if any entry carries the flag, because the OR never clears it; flags false then
	 * true give true.
	 */
	private Boolean askMainActivity = false;
	/**
	 * Size of the amounts array. Indexes 0 to 3 hold sales, services, RSI and CIPAV in that order,
	 * and the next screen receives them in that order.
	 */
	private final int nbFields = 4;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charges_screen_4);
		setTitle(getResources().getString(R.string.start_activity_charges_title));

		editTextSales = (EditText) findViewById(R.id.EditTextSale);
		editTextServices = (EditText) findViewById(R.id.EditTextServices);
		editTextRSI = (EditText) findViewById(R.id.EditTextRSI);
		editTextCIPAV = (EditText) findViewById(R.id.EditTextCIPAV);
		
		checkBoxIsMain = (CheckBox) findViewById(R.id.CheckBoxIsMain);
		
		// The entry service flags "demanderPrincipale" in the entries of the "amounts" array of the
		// bundle the first screen passes on. The checkbox shows only when the question is asked.
		Parcelable[] entries = getIntent().getBundleExtra("bundle").getParcelableArray("amounts");
		// Every entry is cast to Bundle, so the array must hold Bundles. The "bundle" extra and
		// its "amounts" key are also read without being checked first.
		for (Parcelable entry : entries) {
			askMainActivity |= ((Bundle) entry).getBoolean("demanderPrincipale", false);
		}
		checkBoxIsMain.setVisibility(askMainActivity ? View.VISIBLE : View.GONE);
			
	}

	public void onSubmit(View view) {
		Intent intent = new Intent(this, SelfEmployedChargesActivity5.class);

		String[] amounts = new String[nbFields];
		amounts[0] = editTextSales.getText().toString();
		// Empty means zero. Text such as "abc" fails the number check and ends the submit with an
		// alert, leaving the later fields unread.
		if (amounts[0].equals("")) {
			amounts[0] = "0";
		}
		/* Check if the amount field is a number. */
		else if (!NumberUtils.isNumber(amounts[0])) {
			showAlert(getResources().getString(R.string.request_number));
			return;
		}
		amounts[1] = editTextServices.getText().toString();
		if (amounts[1].equals("")) {
			amounts[1] = "0";
		}
		/* Check if the amount field is a number. */
		else if (!NumberUtils.isNumber(amounts[1])) {
			showAlert(getResources().getString(R.string.request_number));
			return;
		}
		amounts[2] = editTextRSI.getText().toString();
		if (amounts[2].equals("")) {
			amounts[2] = "0";
		}
		/* Check if the amount field is a number. */
		else if (!NumberUtils.isNumber(amounts[2])) {
			showAlert(getResources().getString(R.string.request_number));
			return;
		}
		
		amounts[3] = editTextCIPAV.getText().toString();
		if (amounts[3].equals("")) {
			amounts[3] = "0";
		}
		/* Check if the amount field is a number. */
		else if (!NumberUtils.isNumber(amounts[3])) {
			showAlert(getResources().getString(R.string.request_number));
			return;
		}

		// Strings are compared, so only fields left empty or typed exactly as "0" count as zero
		// here.
		if (amounts[0].equals("0") && amounts[1].equals("0") && amounts[2].equals("0") && amounts[3].equals("0")) {
			showAlert(getResources().getString(R.string.charge_request_amount));
		} else {
			Boolean isMainActivity = false;
			// When the question was not asked, the flag stays false whatever the hidden checkbox
			// holds.
			if(askMainActivity){
				isMainActivity = checkBoxIsMain.isChecked();
			}
			// Incoming extras are copied first so values from earlier screens, such as "bundle",
			// reach the result screen.
			intent.putExtras(getIntent().getExtras());
			intent.putExtra("amounts", amounts);
			intent.putExtra("isMainActivity", isMainActivity);

			startActivity(intent);
		}
	}
	
	/**
	 * Only shows the message with an Ok button that closes the dialog. Callers return right after
	 * it themselves to stop the submit.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
