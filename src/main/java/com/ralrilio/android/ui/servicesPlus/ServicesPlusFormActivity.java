package com.ralrilio.android.ui.servicesPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.ui.common.activities.BaseActivity;

/**
 * Base of the bank and insurance contact forms: the contact fields, one row to tick per contact
 * received (infosBundles), the field checks and the alerts. The submit button posts only when
 * verifFieldAreNotEmpty accepts the fields.
 */
public abstract class ServicesPlusFormActivity extends BaseActivity {

	/** Title of the alerts. */
	protected int titleAlert;

	protected RadioGroup radioGroupContact1 = null;
	protected RadioGroup radioGroupContact2 = null;
	protected EditText editTextLastName = null;
	protected EditText editTextFirstName = null;
	protected EditText editTextAddress = null;
	protected EditText editTextPostCode = null;
	protected EditText editTextCity = null;
	protected EditText editTextPhone = null;
	protected EditText editTextEmail = null;

	/** Legal notice, shown as HTML in credits. */
	protected TextView credits = null;
	protected String creditsString = null;

	protected TableLayout tableContact = null;
	/** One Bundle per contact, with its "id", "nom" and "logo". */
	protected Parcelable[] infosBundles = null;
	/** The row of each contact, at the same index as in infosBundles. */
	protected View[] arrayRowsContact = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creditsString = getResources().getString(R.string.credits);
	}

	/**
	 * Adds to tableContact one row per contact: its logo, its name and a box to tick.
	 */
	protected void buildRows() {
		for (int i = 0; i < infosBundles.length; i++) {
			Bundle infos = (Bundle) infosBundles[i];
			View row = getLayoutInflater().inflate(R.layout.row_image_text_check, tableContact, false);

			ImageView imageView = (ImageView) row.findViewById(R.id.imageView1);
			WebService.instance().downloadBitmap(infos.getString("logo"), imageView);
			TextView textView = (TextView) row.findViewById(R.id.textView1);
			textView.setText(infos.getString("nom"));

			tableContact.addView(row);
			arrayRowsContact[i] = row;
		}
	}

	protected abstract void setListeners();

	/**
	 * A contact is chosen when its box is ticked and enabled.
	 */
	protected boolean isContactChosen(int i) {
		CheckBox checkBox = (CheckBox) arrayRowsContact[i].findViewById(R.id.checkBox1);
		return checkBox.isEnabled() && checkBox.isChecked();
	}

	protected void displayAlert(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleAlert)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	/**
	 * The alert's OK button finishes the activity.
	 */
	protected void displayAlertAndFinishActivity(String message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleAlert)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activity.finish();
			}
		});
		builder.create().show();
	}

	protected boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A French number: ten digits starting with 0, e.g. "0612345678".
	 */
	protected boolean isPhoneValid(String phone) {
		return phone.matches("0[0-9]{9}");
	}

	/**
	 * Five digits, e.g. "75001".
	 */
	protected boolean isPostCodeValid(String postCode) {
		return postCode.matches("[0-9]{5}");
	}

	/**
	 * Checks the fields, shows an alert on the first one that fails and returns false then.
	 */
	protected abstract Boolean verifFieldAreNotEmpty();

	protected abstract void postData();

	/**
	 * Submit button.
	 */
	public void onSubmit(View view) {
		if (verifFieldAreNotEmpty()) {
			postData();
		}
	}
}
