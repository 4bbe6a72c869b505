/*
 * Computes value-added tax from either a price before tax (HT) or after tax (TTC), with the rate
 * chosen from a wheel picker instead of typed. onCreate sets the captions, builds the picker
 * dialog once and requests the rate list. onReceivedRates fills the wheel, while
 * onFailedReceivingRates and failedRetry handle a failed request. Touching or focusing the rate
 * field opens the picker, with ratePickerVisible keeping it to one dialog at a time. The OK button
 * copies the selected rate into the field and stores its index in user settings, and displayResult
 * validates the inputs and fills three result rows.
 */
package com.ralrilio.android.ui.servicesPlus.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.Formatting;
import com.ralrilio.android.backend.servicesPlus.ServicePlusTvaWS;
import com.ralrilio.android.ui.common.APCEEditText;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.ErrorDialog;
import com.ralrilio.android.ui.common.UserSettings;
import com.ralrilio.android.ui.common.WheelStringAdapter;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ServicesPlusTvaActivity extends ServicesPlusToolActivity implements ServicePlusTvaWS.TvaListener
{
	final static String CAPTION_HT = "Prix HT :";
	final static String CAPTION_TTC = "Prix TTC :";

	/**
	 * Built once in onCreate and reused for every showing; its content view holds the wheel that
	 * onReceivedRates fills.
	 */
	AlertDialog pickerDialog;
	/**
	 * True from the moment displayRatePicker shows the dialog until a button or cancel closes it;
	 * dismiss() does not fire the cancel listener, so both button handlers reset it themselves.
	 */
	boolean ratePickerVisible = false;
	View dialogContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FlurryAgent.logEvent("CalculerTVA");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.services_plus_tva);

		// title
		setTitle(getResources().getString(R.string.compute_tva));

		// initialize the inputs
		getHtRadioButton().setChecked(true);
		getCaptionTextView(1).setText(CAPTION_HT);
		getCaptionTextView(3).setText(CAPTION_TTC);

		// clear the outputs
		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");
		findViewById(R.id.result).setVisibility(View.INVISIBLE);

		// Consumes every touch so the field never handles taps itself; the picker opens only on
		// release.
		getRateEditText().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// only react when the touch is released
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					getRateEditText().requestFocus();
					displayRatePicker();
				}

				// return true to prevent further processing
				return true;
			}
		});

		// Focus arriving by other means also opens the picker; when a tap both focuses the field
		// and calls displayRatePicker, the flag keeps it to one dialog.
		getRateEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					displayRatePicker();
				}
			}
		});

		// initialize the Rates picker
		dialogContent = getLayoutInflater().inflate(R.layout.single_picker_dialog, null);
		// The null button listeners are replaced in onShow, because AlertDialog buttons exist only
		// once the dialog is shown.
		pickerDialog = new AlertDialog.Builder(this).setView(dialogContent)
				.setPositiveButton(getResources().getString(R.string.ok), null)
				.setNegativeButton(getResources().getString(R.string.cancel), null).create();

		// allow the picker to be shown again after it was cancelled
		pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				ratePickerVisible = false;
			}
		});

		// bind the Rates picker
		pickerDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				WheelView wheelView = ((WheelView) dialogContent.findViewById(R.id.wheel));

				// select default item
				int indexDefault = UserSettings.getLastRateIndex(ServicesPlusTvaActivity.this);
				// Runs on every showing, so the wheel reopens at the last confirmed rate rather
				// than where a cancelled selection left it.
				wheelView.setCurrentItem(indexDefault);

				// bind the cancel button
				pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ratePickerVisible = false;
						pickerDialog.dismiss();
					}
				});

				// bind the ok button
				pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// retrieve the selected item
								WheelView wv = ((WheelView) dialogContent.findViewById(R.id.wheel));
								int index = wv.getCurrentItem();
								WheelStringAdapter adapter = (WheelStringAdapter) wv.getViewAdapter();

								// The field receives the displayed text, such as "20.0 %", which
								// displayResult later parses back into a number.
								getRateEditText().setText(adapter.getItemText(index));

								// save the selection
								UserSettings.setLastRateIndex(ServicesPlusTvaActivity.this, index);

								ratePickerVisible = false;
								pickerDialog.dismiss();
							}
						});
			}
		});

		getAmountEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// format the amount
				if (!hasFocus)
					formatAmountEditText();
			}
		});

		getAmountEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				findViewById(R.id.dummyFocus).requestFocus();

				formatAmountEditText();
				return true;
			}
		});

		// retrieve the list of rates
		showProgress();
		// The progress indicator stays up until one of the two listener callbacks hides it.
		ServicePlusTvaWS.get(this);
	}

	void formatAmountEditText()
	{
		if (getAmountEditText().getText().length() > 0)
		{
			// format the amount
			double amount = Formatting.stringToDouble(getAmountEditText().getText().toString());
			getAmountEditText().setText(Formatting.formatAmount(amount));
		}
	}

	/**
	 * Unchecks the other button by hand and swaps captions: row 1 always echoes the entered
	 * amount, and row 3 shows the opposite price.
	 */
	public void radioButtonChecked(View view)
	{
		// clear the outputs
		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");

		// swap the input captions
		if (view == getHtRadioButton())
		{
			getTtcRadioButton().setChecked(false);
			getCaptionTextView(1).setText(CAPTION_HT);
			getCaptionTextView(3).setText(CAPTION_TTC);
		}
		if (view == getTtcRadioButton())
		{
			getHtRadioButton().setChecked(false);
			getCaptionTextView(1).setText(CAPTION_TTC);
			getCaptionTextView(3).setText(CAPTION_HT);
		}
	}

	@Override
	boolean displayResult()
	{
		ErrorDialog dialog = null;

		// The rate error names no field to return to, since the rate is set only through the
		// picker.
		if (dialog == null && getRateEditText().getText().length() == 0)
		{
			dialog = new ErrorDialog(this, "Merci de renseigner le taux de TVA.");
		}

		if (dialog == null && getAmountEditText().getText().length() == 0)
		{
			dialog = new ErrorDialog(this, "Merci de renseigner le montant.", getAmountEditText());
		}

		double rate = Formatting.stringToDouble(getRateEditText().getText().toString());
		double amount = Formatting.stringToDouble(getAmountEditText().getText().toString());

		if (dialog == null && amount <= 0)
		{
			dialog = new ErrorDialog(this, "Le montant doit être strictement positif.", getAmountEditText());
		}

		if (dialog != null)
		{
			dialog.show();
			return false;
		}

		// convert percentage to rate
		rate *= 0.01;

		// rate is now a fraction, so 20 becomes 0.2; row 1 repeats the input amount in either
		// mode.
		getResultTextView(1).setText(Formatting.formatAmount(amount));

		if (getHtRadioButton().isChecked())
		{
			// From HT: 100 at 0.2 gives tax 20 and TTC 120.
			double tax = amount * rate;
			double ttc = amount + tax;

			getResultTextView(2).setText(Formatting.formatAmount(tax));
			getResultTextView(3).setText(Formatting.formatAmount(ttc));
		}

		if (getTtcRadioButton().isChecked())
		{
			// From TTC the tax is the rate's share of the gross: 120 at 0.2 gives 120 × 0.2 / 1.2
			// = 20 and HT 100.
			double tax = amount * rate / (1 + rate);
			double ht = amount - tax;

			getResultTextView(2).setText(Formatting.formatAmount(tax));
			getResultTextView(3).setText(Formatting.formatAmount(ht));
		}

		return true;
	}

	public void displayRatePicker()
	{
		// hide the soft keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every call, even when the picker is already showing.
		inputManager.hideSoftInputFromWindow(getRateEditText().getWindowToken(), 0);

		// don't display the rate picker twice if the button is clicked many
		// times
		if (!ratePickerVisible)
		{
			ratePickerVisible = true;
			pickerDialog.show();
		}
	}

	@Override
	protected void failedRetry()
	{
		// Repeats the rate request, again behind the progress indicator.
		showProgress();
		ServicePlusTvaWS.get(this);
	}

	@Override
	public void onFailedReceivingRates()
	{
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	public void onReceivedRates(ArrayList<Double> rates)
	{
		hideProgress();

		// format the number (format to display the one decimal point)
		DecimalFormat rateFormat = new DecimalFormat("###,###.0");
		String[] ratesString = new String[rates.size()];

		for (int i = 0; i < rates.size(); i++)
		{
			// retrieve the rate
			Double rate = rates.get(i);

			// append the % value
			ratesString[i] = rateFormat.format(rate) + " %";
		}

		// display the rates
		WheelView wv = (WheelView) dialogContent.findViewById(R.id.wheel);
		wv.setViewAdapter(new WheelStringAdapter(this, ratesString));
		// Ten rows of the wheel are visible at once; the adapter from this response replaces any
		// earlier one.
		wv.setVisibleItems(10);
	}

	RadioButton getHtRadioButton()
	{
		return ((RadioButton) findViewById(R.id.radioButtonHt));
	}

	RadioButton getTtcRadioButton()
	{
		return ((RadioButton) findViewById(R.id.radioButtonTtc));
	}

	APCEEditText getRateEditText()
	{
		return ((APCEEditText) findViewById(R.id.rate));
	}

	APCEEditText getAmountEditText()
	{
		return ((APCEEditText) findViewById(R.id.amount));
	}
}
