/*
 * Computes a mileage allowance from tables fetched when the screen opens.
 * ServicePlusMileageAllowanceWS.get reports back through onReceivedTables, which stores the car,
 * motorcycle and moped tables, or through onFailedReceivingTables, which shows a failure dialog;
 * failedRetry repeats the request. For cars and motorcycles the power is picked from a wheel in
 * one reusable dialog, filled with the distinct powers of the current table; mopeds have no power.
 * displayResult keeps the entries of the chosen power, picks the one whose distance bound fits,
 * and shows offset plus coefficient times distance in whole euros.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.Formatting;
import com.ralrilio.android.backend.servicesPlus.ServicePlusMileageAllowanceWS;
import com.ralrilio.android.backend.servicesPlus.ServicePlusMileageAllowanceWS.MileageAllowanceListener;
import com.ralrilio.android.backend.servicesPlus.ServicePlusMileageAllowanceWS.TableEntry;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.ErrorDialog;
import com.ralrilio.android.ui.common.WheelStringAdapter;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ServicesPlusMileageAllowanceActivity extends ServicesPlusToolActivity implements
		MileageAllowanceListener {
	/**
	 * These stay null until onReceivedTables runs; displayResult returns false without a message
	 * while the table of the checked vehicle is null or empty.
	 */
	ArrayList<TableEntry> carTable = null;
	ArrayList<TableEntry> motorcycleTable = null;
	ArrayList<TableEntry> mopedTable = null;

	AlertDialog pickerDialog;
	/**
	 * Set when the picker opens and cleared by every way it closes; it stops the touch and focus
	 * handlers, which can both fire for one tap, from showing the dialog twice.
	 */
	boolean pickerVisible = false;
	View dialogContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	FlurryAgent.logEvent("CalculeFraisKilometriques");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.services_plus_mileage_allowance);

		setTitle(getResources().getString(R.string.compute_mileage_allowance));

		getCarRadioButton().setChecked(true);

		getResultTextView(1).setText("");
		getResultTextView(2).setText("");
		getResultTextView(3).setText("");
		getResultTextView(4).setText("");
		findViewById(R.id.result).setVisibility(View.INVISIBLE);

		// Automatically display power picker if the power text view gains focus
		getPowerEditText().setOnTouchListener(new EditText.OnTouchListener() {
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
				// Only the release of a touch opens the picker. Returning true consumes every
				// touch event, so the field gets no default touch handling and focus is requested
				// here by hand.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getPowerEditText().requestFocus();
					displayPowerPicker();
				}
				return true;
			}
		});
		getPowerEditText().setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
	        public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					displayPowerPicker();
			}
		});

		// Setup the Wheel picker
		dialogContent = getLayoutInflater().inflate(R.layout.single_picker_dialog, null);
		// The buttons are created with null listeners, and their real handlers are attached in
		// onShow. There, each handler clears pickerVisible and then dismisses the dialog itself.
		pickerDialog = new AlertDialog.Builder(this)
				.setView(dialogContent)
				.setPositiveButton(getResources().getString(R.string.ok), null)
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create();
		// Back or a touch outside closes the picker without its buttons.
		pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pickerVisible = false;
			}
		});
		pickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button b = pickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pickerVisible = false;
						pickerDialog.dismiss();
					}
				});
				b = pickerDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The chosen label, such as "7 CV", is copied into the power field as is;
						// displayResult later reads the power back from that text.
						WheelView powerWheel = (WheelView) dialogContent.findViewById(R.id.wheel);
						int powerIndex = powerWheel.getCurrentItem();
						WheelStringAdapter adapter = (WheelStringAdapter)powerWheel.getViewAdapter();
						getPowerEditText().setText(adapter.getItemText(powerIndex));
						pickerVisible = false;
						pickerDialog.dismiss();
					}
				});
			}
		});

		// Listener to format the distance in the text view automatically when losing
		// focus to make the result clearer
		getDistanceEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus)
	            	formatDistanceEditText();
	        }
	    });
		// Same pattern as the discount screen: hide the keyboard, move focus to dummyFocus so the
		// field loses focus, format it, and consume the action.
		getDistanceEditText().setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Dummy focus for the actual ending of editing transparently
	            findViewById(R.id.dummyFocus).requestFocus();
	            formatDistanceEditText();
				return true;
			}
		});

		// Hit the network to fetch the table
		showProgress();
		ServicePlusMileageAllowanceWS.get(this);
	}

	/**
	 * The keyboard is always hidden, since the power is never typed; the dialog is shown only when
	 * pickerVisible says it is not already open.
	 */
	void displayPowerPicker() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getPowerEditText().getWindowToken(), 0);

	    if (!pickerVisible) {
			pickerVisible = true;
			pickerDialog.show();
		}
	}

	void formatDistanceEditText() {
		if (getDistanceEditText().getText().length() > 0) {
        	int value = Formatting.stringToInt(getDistanceEditText().getText().toString());
        	getDistanceEditText().setText(Formatting.formatInt(value) + " km");
        }
	}

	@Override
	protected void failedRetry() {
		showProgress();
		ServicePlusMileageAllowanceWS.get(this);
	}

	@Override
	public void onFailedReceivingTables() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	/**
	 * All three tables are kept so that switching vehicle needs no new request. Only the wheel for
	 * a checked car or motorcycle is refilled now, since mopeds have no power list.
	 */
	@Override
	public void onReceivedTables(int year, ArrayList<TableEntry> car,
			ArrayList<TableEntry> motorcycle, ArrayList<TableEntry> moped) {
		hideProgress();

		this.carTable = car;
		this.motorcycleTable = motorcycle;
		this.mopedTable = moped;

		if (getCarRadioButton().isChecked())
			updateWheelFromTable(car);
		if (getMotorcycleRadioButton().isChecked())
			updateWheelFromTable(motorcycle);

		TextView legalTextView = (TextView) findViewById(R.id.legal);
		legalTextView.setText("Barème " + year + " pour l'imposition des revenus de l'année " +
				(year-1) + ".");
	}

	/**
	 * Hides the power field for mopeds and shows it otherwise, refills the wheel from the chosen
	 * table, and clears any picked power, because the power lists differ between tables.
	 */
	public void radioButtonChecked(View v) {
		if (v == getMopedRadioButton())
			getPowerEditText().setVisibility(View.INVISIBLE);
		else
			getPowerEditText().setVisibility(View.VISIBLE);

		if (v == getCarRadioButton())
			updateWheelFromTable(carTable);
		if (v == getMotorcycleRadioButton())
			updateWheelFromTable(motorcycleTable);

		getPowerEditText().setText("");
	}

	@Override
	boolean displayResult() {
		// Validate input fields
		ErrorDialog errorDialog = null;

		// A missing power counts only for cars and motorcycles; a missing distance is checked
		// next, and only the first error is kept.
		if (errorDialog == null && !getMopedRadioButton().isChecked() &&
				getPowerEditText().getText().length() == 0) {
			errorDialog = new ErrorDialog(this, "Merci de renseigner la puissance administrative.");
		}
		if (errorDialog == null && getDistanceEditText().getText().length() == 0) {
			errorDialog = new ErrorDialog(this, "Merci de renseigner la distance parcourue.",
					getDistanceEditText());
		}

		// When no table is loaded for the checked vehicle, the method stops here, before any
		// pending error dialog is shown.
		ArrayList<TableEntry> table = null;
		if (getCarRadioButton().isChecked())
			table = carTable;
		if (getMopedRadioButton().isChecked())
			table = mopedTable;
		if (getMotorcycleRadioButton().isChecked())
			table = motorcycleTable;
		if (table == null || table.isEmpty())
			return false;

		// Get the distance and the power, 0 if no power to choose (moped)

		int power = 0;
		// The power is read from the field text ("N CV"), not from the wheel, which a cancelled
		// picker may have left elsewhere. It stays 0 for mopeds, so moped entries are matched on
		// power 0.
		if (!getMopedRadioButton().isChecked()) {
			power = Formatting.stringToInt(getPowerEditText().getText().toString());
		}
		int distance = Formatting.stringToInt(getDistanceEditText().getText().toString());

		// If we got input errors now, this is the right time to display them
		if (errorDialog != null) {
			errorDialog.show();
			return false;
		}

		// Keep only the entries for the chosen power
		ArrayList<TableEntry> entries = new ArrayList<TableEntry>();
		for (Iterator<TableEntry> it = table.iterator(); it.hasNext();) {
			TableEntry entry = it.next();
			if (entry.power == power)
				entries.add(entry);
		}

		// Try to find which entry matches the mileage
		TableEntry bestEntry = null;
		// Example, with entries for the chosen power bounded at 5000, 20000 and 0 km: 3000 km
		// picks the 5000 entry, 12000 km picks the 20000 entry, and 30000 km fits no bound and
		// falls back to the 0 entry. When several entries have a bound of 0, the last one in table
		// order is kept.
		TableEntry supEntry = null;
		for (Iterator<TableEntry> it = entries.iterator(); it.hasNext();) {
			TableEntry entry = it.next();
			// Don't take the entries with km_max of 0, but store
			// them somewhere if we don't find a suitable entry
			if (entry.km_max == 0) {
				supEntry = entry;
				continue;
			}
			// Pick the entry covering the distance with the
			// smallest upper bound
			if (distance <= entry.km_max) {
				if (bestEntry == null || (entry.km_max < bestEntry.km_max))
					bestEntry = entry;
			}
		}
		if (bestEntry == null)
			bestEntry = supEntry;

		if (bestEntry != null) {
			if (getMopedRadioButton().isChecked()) {
				// No power to display for mopeds
				findViewById(R.id.resultLine2).setVisibility(View.GONE);
			} else {
				findViewById(R.id.resultLine2).setVisibility(View.VISIBLE);
			}
			// Display the chosen vehicle
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        	RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        	getResultTextView(1).setText(rb.getText());

        	getResultTextView(2).setText((getMopedRadioButton().isChecked() ? "-" : (Formatting.formatInt(power) + " CV")));
			getResultTextView(3).setText(Formatting.formatInt(distance) + " km");

			// Example: an offset of 1000 and a coefficient of 0.3 give 1000 + 0.3 * 12000 = 4600 €
			// for 12000 km; the sum is rounded to the nearest integer before formatting.
			double fees = bestEntry.offset + bestEntry.coef * distance;
			getResultTextView(4).setText(Formatting.formatInt((int)Math.round(fees)) + " €");
		}
		return true;
	}

	/**
	 * Fills the power wheel with the distinct positive powers of a table, in ascending order and
	 * labelled like the field text: powers 7, 3, 5, 3 become "3 CV", "5 CV", "7 CV". The selection
	 * then returns to the smallest power.
	 */
	void updateWheelFromTable(ArrayList<TableEntry> table) {
		WheelView powerWheel = (WheelView) dialogContent.findViewById(R.id.wheel);

		ArrayList<Integer> powers = new ArrayList<Integer>();
		for (Iterator<TableEntry> it = table.iterator(); it.hasNext();) {
			TableEntry entry = it.next();

			if (entry.power <= 0)
				// Install a guard here, just in case
				continue;

			Integer p = entry.power;
			if (!powers.contains(p))
				powers.add(p);
		}
		Collections.sort(powers);

		String[] values = new String[powers.size()];
		for (int i = 0; i < powers.size(); i++)
			values[i] = String.valueOf(powers.get(i)) + " CV";
		powerWheel.setViewAdapter(new WheelStringAdapter(this, values));
		powerWheel.setVisibleItems(10);
		powerWheel.setCurrentItem(0, false);
	}

	RadioButton getCarRadioButton() {
		return (RadioButton) findViewById(R.id.radioButtonCar);
	}

	RadioButton getMopedRadioButton() {
		return (RadioButton) findViewById(R.id.radioButtonMoped);
	}

	RadioButton getMotorcycleRadioButton() {
		return (RadioButton) findViewById(R.id.radioButtonMotorcycle);
	}

	EditText getPowerEditText() {
		return (EditText) findViewById(R.id.power);
	}

	EditText getDistanceEditText() {
		return (EditText) findViewById(R.id.distance);
	}
}
