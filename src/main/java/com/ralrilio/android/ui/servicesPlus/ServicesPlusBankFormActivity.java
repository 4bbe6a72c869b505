/*
 * Collects a bank contact request: it loads the list of banks from a web service, builds one
 * selectable row per bank, lets the user pick a birth date with three wheels in a dialog,
 * validates the form and posts it with the ids of the chosen banks. onCreate shows progress and
 * starts the bank request, which is answered by onReceivedBundle or onFailedReceivingBundle.
 * postData sends the form, and its result comes back through onReceivedMessage or
 * onFailedReceivingMessage. The birthdayDialogVisible flag is shared by every path that opens or
 * closes the date dialog, so displayDatePicker does not show it again while it is open.
 */
package com.ralrilio.android.ui.servicesPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.ServicePlusListener;
import com.ralrilio.android.backend.servicesPlus.ServicePlusBankWS;
import com.ralrilio.android.backend.servicesPlus.ServicePlusBankWSResult;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.ralrilio.android.ui.common.wheel.adapters.ArrayWheelAdapter;
import com.ralrilio.android.ui.common.wheel.adapters.NumericWheelAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServicesPlusBankFormActivity extends ServicesPlusFormActivity implements
		ServicePlusListener, APCEJSONListener {
	// Date picker
	protected static final int FIRST_YEAR = 1900;
	
	protected EditText editTextProject = null;
	protected EditText editTextAppointment = null;
	protected EditText editTextBirthDate = null;
	
	/**
	 * The flag is true from displayDatePicker until the dialog closes through Cancel, a valid OK
	 * or cancellation; an OK with an invalid day leaves it true because the dialog stays open.
	 */
	boolean birthdayDialogVisible = false;
	protected WheelView dayWheelView = null;
	protected WheelView monthWheelView = null;
	protected WheelView yearWheelView = null;
	
	/**
	 * The wheel layout is inflated once in onCreate and reused by birthdayDialog, so the wheels
	 * keep their positions between openings of the dialog.
	 */
	protected View dialogContent = null;
	AlertDialog birthdayDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_contact_bank);
		
		titleAlert = R.string.contact_bank;
		setTitle(getResources().getString(R.string.contact_bank));
		
		radioGroupContact1 = (RadioGroup) findViewById(R.id.radioGroupContact1);
		radioGroupContact2 = (RadioGroup) findViewById(R.id.radioGroupContact2);

		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPostCode = (EditText) findViewById(R.id.editTextPostCode);
		editTextProject = (EditText) findViewById(R.id.editTextProject);
		editTextAppointment = (EditText) findViewById(R.id.editTextAppointment);
		editTextBirthDate = (EditText) findViewById(R.id.editTextBirthDate);
		editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
		editTextLastName = (EditText) findViewById(R.id.editTextLastName);
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);

		credits = (TextView) findViewById(R.id.textViewCredits);
		credits.setText(Html.fromHtml(creditsString));
		
		tableContact = (TableLayout) findViewById(R.id.tableLayoutContact);
		
		// The progress indicator stays up until one of the bank-list callbacks hides it.
		showProgress();
		ServicePlusBankWS.get(this);
		
		dialogContent = getLayoutInflater().inflate(R.layout.birthday_dialog, null);
		Calendar calendar = Calendar.getInstance();

		dayWheelView = (WheelView) dialogContent.findViewById(R.id.day);
		// The day wheel lists 1 to 31 for every month; the OK handler rejects days past the end of
		// the chosen month.
		dayWheelView.setViewAdapter(new DateNumericAdapter
				(this, 1, 31));
		dayWheelView.setVisibleItems(10);
		
		monthWheelView = (WheelView) dialogContent.findViewById(R.id.month);
		monthWheelView.setViewAdapter(new DateArrayAdapter
				(this, getResources().getStringArray(R.array.months)));
		monthWheelView.setVisibleItems(10);
		
		yearWheelView = (WheelView) dialogContent.findViewById(R.id.year);
		// Index i shows year FIRST_YEAR + i, so the default index below, current year minus
		// FIRST_YEAR minus 16, shows the year sixteen years before the current one.
		yearWheelView.setViewAdapter(new DateNumericAdapter
				(this, FIRST_YEAR, calendar.get(Calendar.YEAR)));
		yearWheelView.setVisibleItems(10);
		
		// Set default age to 16 years
		yearWheelView.setCurrentItem(calendar.get(Calendar.YEAR) - FIRST_YEAR - 16);
		
		// Both buttons get null listeners here and real ones in the OnShowListener, because the
		// stock button handling always dismisses the dialog; attaching to the buttons directly
		// lets OK keep the dialog open when the day is invalid.
		birthdayDialog = new AlertDialog.Builder(this)
		.setView(dialogContent)
		.setPositiveButton(getResources().getString(R.string.ok), null)
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.create();
		// Back or a touch outside closes the dialog without its buttons.
		birthdayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				birthdayDialogVisible = false;
			}
		});
		
		// getButton returns the buttons only once the dialog has been shown, so the handlers are
		// attached here, and they are set again on each show.
		birthdayDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// onCancel
				birthdayDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						birthdayDialogVisible = false;
						birthdayDialog.dismiss();
					}
				});
				
				// onValidate
				birthdayDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Calendar calendar = Calendar.getInstance();
						// Start from the first day so the month is not shifted by the current day
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						// The wheel indexes go straight into Calendar, since the month wheel index
						// and Calendar's zero-based month number are the same value.
						calendar.set(Calendar.YEAR, FIRST_YEAR + yearWheelView.getCurrentItem());
						calendar.set(Calendar.MONTH, monthWheelView.getCurrentItem());

						// Example: month index 1 with year index 0 (1900, not a leap year) gives
						// lastDay 28; picking day 29 (index 28) gives 29 > 28, so a toast names
						// the limit and the dialog stays open.
						int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
						if ((dayWheelView.getCurrentItem() + 1) > lastDay) {
							String msg = String.format(getResources().getString(R.string.invalid_date_msg), lastDay);
							Toast.makeText(ServicesPlusBankFormActivity.this, msg, Toast.LENGTH_LONG).show();
						}
						else {
							// Day and month are shown one-based and zero-padded, and the year in
							// full, so day index 4 with month index 0 gives a text beginning
							// "05/01/".
							String date = String.format("%02d/%02d/%d", dayWheelView.getCurrentItem() + 1,
									monthWheelView.getCurrentItem() + 1, yearWheelView.getCurrentItem() + FIRST_YEAR);

							editTextBirthDate.setText(date);
							birthdayDialogVisible = false;
							birthdayDialog.dismiss();
						}
					}
				});
			}
		});
	}
	
	// Date picker
	protected class DateNumericAdapter extends NumericWheelAdapter {
		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			// Both adapters use the same styling so the day, month and year wheels look alike.
			super.configureTextView(view);
			view.setPadding(0, 0, 0, 0);
			view.setTypeface(Typeface.SANS_SERIF);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}
	
	// Date picker
	protected class DateArrayAdapter extends ArrayWheelAdapter<String> {
		public DateArrayAdapter(Context context, String[] items) {
			super(context, items);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setPadding(0, 0, 0, 0);
			view.setTypeface(Typeface.SANS_SERIF);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}
	
	@Override
	public void onReceivedBundle(Bundle bundle) {
		hideProgress();
		
		// The array order sets the row order, and postData later reads infosBundles[i] for row i,
		// so both rely on this same array.
		infosBundles = bundle.getParcelableArray("banques");
		
		// One slot per bank is allocated before buildRows fills the rows.
		arrayRowsContact = new View[infosBundles.length];
		buildRows();
		
		// The birth date listeners are attached only after the bank list has arrived.
		setListeners();
	}
	
	@Override
	protected void setListeners() {
		// Returning true consumes every touch, so a touch never brings up the keyboard or a cursor
		// here; the picker opens only when the finger lifts.
		editTextBirthDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// When clicking, only a single ACTION_UP event will be generated
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Force focus anyway
					EditText editText = (EditText)view;
					// requestFocus may fire the focus listener below, which also calls
					// displayDatePicker; the birthdayDialogVisible guard keeps the dialog from
					// being shown twice.
					editText.requestFocus();
					// Dismiss the keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					
					displayDatePicker();
				}
				
				return true;
			}
		});
		
		// This handles focus that reaches the field without a touch on it.
		editTextBirthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					EditText editText = (EditText)view; 
					// Dismiss the keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					
					displayDatePicker();
				}
			}
		});
	}
	
	@Override
	public void onFailedReceivingBundle() {
		hideProgress();
		// An error occured while retrieving the list of banks
		showDialog(DialogIds.FAILURE);
	}
	
	/**
	 * The dialog is shown only when the flag says it is not already open.
	 */
	public void displayDatePicker() {
		if (!birthdayDialogVisible) {
			birthdayDialogVisible = true;
			birthdayDialog.show();
		}
	}
	
	@Override
	public void postData() {
		// The analytics event is logged before the checks, so it is recorded even when no bank is
		// chosen and nothing is sent.
		FlurryAgent.logEvent("BanqueEnvoi");
		
		String optinAPCE = "0";
		String optinPartn = "0";
		
		// The capacity of 2 is only an initial size, and the list grows to hold every field.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("NOM_CONTACT", editTextLastName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("PRENOM_CONTACT", editTextFirstName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("ADRESSE_CONTACT", editTextAddress.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("CP_CONTACT", editTextPostCode.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("VILLE_CONTACT", editTextCity.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("EMAIL_CONTACT", editTextEmail.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("TELEPHONE_CONTACT", editTextPhone.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("DISPONIBILITE_CONTACT", editTextAppointment.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("PROJET_CONTACT", editTextProject.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("DATE_NAISSANCE", editTextBirthDate.getText().toString()));

		// An opt-in is "1" only when its Yes button is checked; any other state, including no
		// choice, sends "0".
		if (radioGroupContact1.getCheckedRadioButtonId() == R.id.radioButtonContact1Yes)
			optinAPCE = "1";
		nameValuePairs.add(new BasicNameValuePair("OPTIN_APCE", optinAPCE));
		
		if (radioGroupContact2.getCheckedRadioButtonId() == R.id.radioButtonContact2Yes)
			optinPartn = "1";
		nameValuePairs.add(new BasicNameValuePair("OPTIN_PARTENAIRE", optinPartn));
		
		nameValuePairs.add(new BasicNameValuePair("OS_FROM", "ANDROID"));
		
		// Each chosen bank adds one BANQUE_ID[] pair under the same repeated key, and row i maps
		// to infosBundles[i].
		Boolean isNoBankChosen = true;
		for (int i = 0; i < infosBundles.length; i++) {
			if (isContactChosen(i)) {
				// 1 bank at least
				if (isNoBankChosen)
					isNoBankChosen = false;
				
				Bundle infos = (Bundle) infosBundles[i];
				nameValuePairs.add(new BasicNameValuePair("BANQUE_ID[]", "" + infos.get("id")));
			}
		}
		
		// With no bank chosen, nothing is posted and no progress indicator is shown.
		if (isNoBankChosen) {
			// No bank chosen
			displayAlert(R.string.no_bank);
		}
		else {
			ServicePlusBankWSResult.post(this, nameValuePairs);
			showProgress();
		}
	}

	@Override
	protected Boolean verifFieldAreNotEmpty() {
		// The project and appointment fields are not required. The checks stop at the first
		// failure, and only the email, phone and postcode checks move focus to the failing field.
		Boolean fieldsValid = true;
		
		if (editTextPostCode.getText().length() == 0 ||
			editTextFirstName.getText().length() == 0 ||
			editTextLastName.getText().length() == 0 ||
			editTextAddress.getText().length() == 0 ||
			editTextCity.getText().length() == 0 ||
			editTextEmail.getText().length() == 0 ||
			editTextPhone.getText().length() == 0 ||
			editTextBirthDate.getText().length() == 0) {
		    
			displayAlert(R.string.form_insurance_sentence_1);
			fieldsValid = false;
		}
		else {		
			// Check email field
			if (!isEmailValid(editTextEmail.getText().toString())) {
				editTextEmail.requestFocus();
				displayAlert(R.string.check_fields_failed);
				fieldsValid = false;
			}
			else
			// Check phone number
			if (!isPhoneValid(editTextPhone.getText().toString())) {
				editTextPhone.requestFocus();
				displayAlert(R.string.check_fields_failed);
				fieldsValid = false;
			}
			else
			// Check postcode
			if (!isPostCodeValid(editTextPostCode.getText().toString())) {
				editTextPostCode.requestFocus();
				displayAlert(R.string.check_fields_failed);
				fieldsValid = false;
			}
			else
			if (radioGroupContact1.getCheckedRadioButtonId() == -1) {
				// No OPT-IN APCE chosen
				displayAlert(R.string.form_insurance_sentence_1);
				fieldsValid = false;
			}
			else
			if (radioGroupContact2.getCheckedRadioButtonId() == -1) {
				// No OPT-IN SERVICES PARTENAIRES chosen
				displayAlert(R.string.form_insurance_sentence_1);
				fieldsValid = false;
			}
		}
		
		return fieldsValid;
	}

	@Override
	public void onReceivedMessage(String message) {
		hideProgress();
		// The server message is HTML, so it is turned into plain text for the alert, which then
		// finishes the activity.
		displayAlertAndFinishActivity(Html.fromHtml(message).toString(), this);
	}

	@Override
	public void onFailedReceivingMessage() {
		hideProgress();
		// This shows the same failure dialog as a failed bank-list request.
		showDialog(DialogIds.FAILURE);
	}
}
