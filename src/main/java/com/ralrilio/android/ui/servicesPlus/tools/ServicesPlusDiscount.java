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

public class ServicesPlusDiscount extends ServicesPlusToolActivity {
	final static String HINT_FINAL_PERCENTAGE = "Remise %";
	final static String HINT_FINAL_PRICE = "Prix final €";

	final static String CAPTION_FINAL_PERCENTAGE = "% de remise :";
	final static String CAPTION_FINAL_PRICE = "Prix final :";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	FlurryAgent.logEvent("CalculerRemise");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.services_plus_discount);

		setTitle(getResources().getString(R.string.compute_discount));

		// Price mode is the starting mode, so the hint and captions set next are the ones for
		// entering a percentage.
		getPriceRadioButton().setChecked(true);

        getPercentageFinalPriceEditText().setHint(HINT_FINAL_PERCENTAGE);
		getCaptionTextView(2).setText(CAPTION_FINAL_PERCENTAGE);
		getCaptionTextView(3).setText(CAPTION_FINAL_PRICE);

		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");
		findViewById(R.id.result).setVisibility(View.INVISIBLE);

		// Listener to round the start price in the text view automatically when losing
		// focus to make the result clearer
		getStartPriceEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            // An empty field is skipped and left empty rather than parsed and rewritten.
	            if (!hasFocus && ServicesPlusDiscount.this.getStartPriceEditText().getText().length() > 0) {
	            	double value = Formatting.stringToDouble(ServicesPlusDiscount.this.getStartPriceEditText().getText().toString());
	        		ServicesPlusDiscount.this.getStartPriceEditText().setText(Formatting.formatAmount(value));
	            }
	        }
	    });

		// Listener to round the result in the text view automatically when losing
		// focus or entering 'Ok' in the keyboard to make the result clearer
		getPercentageFinalPriceEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus)
	            	formatPercentageFinalPriceEditText();
	        }
	    });
		// The keyboard action hides the keyboard and moves focus to the dummyFocus view, so this
		// field loses focus as after a tap elsewhere; returning true consumes the action.
		getPercentageFinalPriceEditText().setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Dummy focus for the actual ending of editing transparently
	            findViewById(R.id.dummyFocus).requestFocus();
	            formatPercentageFinalPriceEditText();
				return true;
			}
		});
	}

	/**
	 * Rewrites the shared field in the format of its current meaning: a percentage in price mode,
	 * an amount in percentage mode. If neither button is checked, the text is left unchanged.
	 */
	void formatPercentageFinalPriceEditText() {
		if (getPercentageFinalPriceEditText().getText().length() > 0) {
        	double value = Formatting.stringToDouble(getPercentageFinalPriceEditText().getText().toString());

        	if (getPriceRadioButton().isChecked())
        		getPercentageFinalPriceEditText().setText(Formatting.formatPercentage(value));
        	if (getPercentageRadioButton().isChecked())
        		getPercentageFinalPriceEditText().setText(Formatting.formatAmount(value));
        }
	}

	/**
	 * Handler for both radio buttons. It clears the input and the results first, because a value
	 * typed in one mode means something else in the other. Each button unchecks the other
	 * explicitly, so exclusivity does not rely on a RadioGroup.
	 */
	public void radioButtonChecked(View v) {
		getPercentageFinalPriceEditText().setText("");
		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");

		if (v == getPriceRadioButton()) {
			getPercentageRadioButton().setChecked(false);
	        getPercentageFinalPriceEditText().setHint(HINT_FINAL_PERCENTAGE);
			getCaptionTextView(2).setText(CAPTION_FINAL_PERCENTAGE);
			getCaptionTextView(3).setText(CAPTION_FINAL_PRICE);
		}
		if (v == getPercentageRadioButton()) {
			getPriceRadioButton().setChecked(false);
	        getPercentageFinalPriceEditText().setHint(HINT_FINAL_PRICE);
			getCaptionTextView(2).setText(CAPTION_FINAL_PRICE);
			getCaptionTextView(3).setText(CAPTION_FINAL_PERCENTAGE);
		}
	}

	/**
	 * Each check is skipped once errorDialog is set, so only the first problem is reported:
	 * missing start price, then missing second value, then the range rule of the current mode.
	 * Returns false after showing the error and true after writing the results.
	 */
	@Override
	boolean displayResult() {
		// Validate input fields
		ErrorDialog errorDialog = null;

		if (errorDialog == null && getStartPriceEditText().getText().length() == 0)
			errorDialog = new ErrorDialog(this, "Merci de renseigner le montant initial.",
					getStartPriceEditText());
		if (errorDialog == null && getPercentageFinalPriceEditText().getText().length() == 0) {
			if (getPriceRadioButton().isChecked())
				errorDialog = new ErrorDialog(this, "Merci de renseigner le pourcentage de remise.",
						getPercentageFinalPriceEditText());
			if (getPercentageRadioButton().isChecked())
				errorDialog = new ErrorDialog(this, "Merci de renseigner le montant final.",
						getPercentageFinalPriceEditText());
		}

		// Validate values
		double startPrice = Formatting.stringToDouble(getStartPriceEditText().getText().toString());
		// Both fields are parsed even when one is empty; the values are only read by the range
		// checks, which are skipped once an emptiness error is set, and by the result branch.
		double percentageFinalPrice = Formatting.stringToDouble(getPercentageFinalPriceEditText().getText().toString());

		// In percentage mode the final price must be strictly lower than the start price, so the
		// computed discount is above 0 %.
		if (errorDialog == null && getPercentageRadioButton().isChecked() && percentageFinalPrice >= startPrice)
			errorDialog = new ErrorDialog(this, "Le montant final doit être inférieur au montant initial.",
					getPercentageFinalPriceEditText());
		// In price mode the discount must lie strictly between 0 and 100, so a positive start
		// price yields a final price that is positive and lower than the start price.
		if (errorDialog == null && getPriceRadioButton().isChecked() && (percentageFinalPrice <= 0
				|| percentageFinalPrice >= 100))
			errorDialog = new ErrorDialog(this, "Le pourcentage de remise doit être supérieur à 0 et " +
					"inférieur à 100.", getPercentageFinalPriceEditText());

		if (errorDialog != null) {
			// Display the error
			errorDialog.show();
			return false;
		} else {
			// Display the result
			getResultTextView(1).setText(Formatting.formatAmount(startPrice));

			if (getPriceRadioButton().isChecked()) {
				// Example: a start price of 80 with a 25 % discount gives (75 * 80) / 100 = 60.
				double finalPrice = ((100 - percentageFinalPrice) * startPrice)/100;
				getResultTextView(2).setText(Formatting.formatPercentage(percentageFinalPrice));
				getResultTextView(3).setText(Formatting.formatAmount(finalPrice));
			}

			if (getPercentageRadioButton().isChecked()) {
				// Example: a start price of 80 and a final price of 60 give (100 * 20) / 80 = 25
				// %.
				double percentage = (100 * (startPrice - percentageFinalPrice)) / startPrice;
				getResultTextView(2).setText(Formatting.formatAmount(percentageFinalPrice));
				getResultTextView(3).setText(Formatting.formatPercentage(percentage));
			}
		}
		return true;
	}

	RadioButton getPriceRadioButton() {
		return (RadioButton) findViewById(R.id.radioButtonPrice);
	}

	RadioButton getPercentageRadioButton() {
		return (RadioButton) findViewById(R.id.radioButtonPercentage);
	}

	EditText getStartPriceEditText() {
		return (EditText) findViewById(R.id.startPrice);
	}

	EditText getPercentageFinalPriceEditText() {
		return (EditText) findViewById(R.id.percentageFinalPrice);
	}
}
