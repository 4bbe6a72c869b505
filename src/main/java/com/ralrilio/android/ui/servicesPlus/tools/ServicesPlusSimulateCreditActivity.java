/*
 * Simulates a fixed-rate loan. onCreate prepares the form and its formatting listeners. The
 * inherited compute action then calls displayResult, which validates the amount, duration and
 * annual rate and converts them to months and a monthly rate. It fills four result rows with the
 * monthly payment, first-year cost, total repaid and interest cost. Until a computation succeeds,
 * the rows stay empty and the result block stays hidden.
 */
package com.ralrilio.android.ui.servicesPlus.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.Formatting;
import com.ralrilio.android.ui.common.ErrorDialog;
import com.flurry.android.FlurryAgent;

public class ServicesPlusSimulateCreditActivity extends ServicesPlusToolActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FlurryAgent.logEvent("SimulerCredit");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.services_plus_simulate_credit);

		// title
		setTitle(getResources().getString(R.string.simulate_credit));

		// initialize the inputs
		getYearsRadioButton().setChecked(true);

		// clear the outputs
		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");
		getResultTextView(4).setText("");
		// INVISIBLE keeps the block's space in the layout; compute in the base class shows it only
		// after displayResult returns true.
		findViewById(R.id.result).setVisibility(View.INVISIBLE);

		// Reformats only when focus leaves a non-empty field, so an empty amount stays empty for
		// the missing-field check in displayResult.
		getAmountTextEdit().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// format the amount
				if (!hasFocus && getAmountTextEdit().getText().length() > 0)
				{
					double amount = Formatting.stringToDouble(getAmountTextEdit().getText().toString());
					getAmountTextEdit().setText(Formatting.formatAmount(amount));
				}
			}
		});

		getRateTextEdit().setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					formatRateTextEdit();
			}
		});

		getRateTextEdit().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Moving focus to the dummy view takes it off the rate field, which also fires
				// that field's focus listener; returning true consumes every editor action.
				findViewById(R.id.dummyFocus).requestFocus();

				formatRateTextEdit();
				return true;
			}
		});
	}

	@Override
	boolean displayResult()
	{
		ErrorDialog dialog = null;

		// Checks run in a fixed order and only the first failure creates a dialog, passed along
		// with the related field.
		if (dialog == null && getAmountTextEdit().getText().length() == 0)
		{
			dialog = new ErrorDialog(this, "Merci de renseigner le montant emprunté.", getAmountTextEdit());
		}

		if (dialog == null && getDurationTextEdit().getText().length() == 0)
		{
			dialog = new ErrorDialog(this, "Merci de renseigner la durée du crédit.", getDurationTextEdit());
		}

		if (dialog == null && getRateTextEdit().getText().length() == 0)
		{
			dialog = new ErrorDialog(this, "Merci de renseigner le taux annuel fixe du crédit.", getRateTextEdit());
		}

		// Parsing happens even when a field is empty, but any dialog already created above is
		// shown before these values are used.
		double amount = Formatting.stringToDouble(getAmountTextEdit().getText().toString());
		int duration = Formatting.stringToInt(getDurationTextEdit().getText().toString());
		double rate = Formatting.stringToDouble(getRateTextEdit().getText().toString());

		if (dialog == null && amount <= 0)
		{
			dialog = new ErrorDialog(this, "Montant invalide.", getAmountTextEdit());
		}
		if (dialog == null && duration <= 0)
		{
			dialog = new ErrorDialog(this, "Durée invalide.", getDurationTextEdit());
		}
		// A rate of exactly zero is accepted and goes to the interest-free branch below.
		if (dialog == null && rate < 0)
		{
			dialog = new ErrorDialog(this, "Taux annuel fixe invalide.", getRateTextEdit());
		}

		if (dialog != null)
		{
			dialog.show();
			return false;
		}

		// convert years to months
		if (getYearsRadioButton().isChecked())
		{
			// Duration is in months from here on, so 2 years becomes 24.
			duration *= 12;
		}

		// convert rate to monthly
		if (rate > 0)
		{
			// Annual percentage to monthly fraction: 3.6 becomes 0.003, and 10000 over 12 months
			// then gives about 849.66 a month, 10195.9 repaid and 195.9 of interest. Zero is kept
			// out of this branch because the formula would divide by 1 - 1 = 0.
			rate = rate / 1200;

			// compute monthly payment
			double monthlyPayment = (amount * rate) / (1 - (1 / Math.pow((1 + rate), duration)));

			// intermediate calculation
			double yearlyCost = monthlyPayment * Math.min(duration, 12);
			// yearlyCost counts at most 12 payments, so a loan shorter than a year reports only
			// its own payments.
			double creditCost = duration * monthlyPayment - amount;

			getResultTextView(1).setText(Formatting.formatAmount(monthlyPayment));
			getResultTextView(2).setText(Formatting.formatAmount(yearlyCost));
			getResultTextView(3).setText(Formatting.formatAmount(duration * monthlyPayment));
			getResultTextView(4).setText(Formatting.formatAmount(creditCost));
		}
		// interest free credit
		else
		{
			double monthlyPayment = amount / duration;
			// Capped at the amount for loans under a year: 1000 over 6 months gives 166.67 a month
			// and a first-year cost of 1000, not 2000.
			double yearlyCost = Math.min(amount, 12 * monthlyPayment);
			double totalAmount = amount;

			getResultTextView(1).setText(Formatting.formatAmount(monthlyPayment));
			getResultTextView(2).setText(Formatting.formatAmount(yearlyCost));
			getResultTextView(3).setText(Formatting.formatAmount(totalAmount));
			getResultTextView(4).setText(Formatting.formatAmount(0.0));
		}

		return true;
	}

	void formatRateTextEdit()
	{
		// format the rate
		if (getRateTextEdit().getText().length() > 0)
		{
			// format the number
			double rate = Formatting.stringToDouble(getRateTextEdit().getText().toString());
			getRateTextEdit().setText(Formatting.formatPercentage(rate));
		}
	}

	/**
	 * Clears the duration so a number entered under one unit is not reinterpreted under the other.
	 */
	public void radioButtonChecked(View view)
	{
		// reset the duration field
		getDurationTextEdit().setText("");
	}

	RadioButton getYearsRadioButton()
	{
		return ((RadioButton) findViewById(R.id.years));
	}

	RadioButton getMonthsRadioButton()
	{
		return ((RadioButton) findViewById(R.id.months));
	}

	EditText getAmountTextEdit()
	{
		return ((EditText) findViewById(R.id.amount));
	}

	EditText getDurationTextEdit()
	{
		return ((EditText) findViewById(R.id.duration));
	}

	EditText getRateTextEdit()
	{
		return ((EditText) findViewById(R.id.rate));
	}
}
