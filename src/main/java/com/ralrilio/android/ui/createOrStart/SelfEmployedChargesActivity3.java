/*
 * Lets the user pick a period and a year, then hands them to the next charges screen. Two radio
 * buttons switch the month wheel between the month list and the quarter list, and isForMonth
 * records which list is shown. The year wheel lists the strings passed in the "dates" extra.
 * onSubmit requires one radio to be checked. It then turns the month wheel position into one month
 * number or a comma list of three, and starts SelfEmployedChargesActivity4 with every incoming
 * extra plus "month" and "year".
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.ralrilio.android.ui.common.wheel.adapters.ArrayWheelAdapter;

public class SelfEmployedChargesActivity3 extends BaseActivity {
	private RadioButton radioMonth;
	private RadioButton radioQuarter;
	
	/**
	 * The radio listener sets this and onSubmit reads it to decide whether the wheel position is a
	 * month or a quarter. It starts true, matching the month list the wheel gets in onCreate.
	 */
	private Boolean isForMonth = true;



	private WheelView month = null;
	private WheelView year = null;

	private String monthSelected = null;
	private String yearSelected = null;
	
	String[] months = null;
	String[] quarters = null;
	

	/**
	 * Year labels from the "dates" extra. The year wheel shows them, and onSubmit reads the chosen
	 * one back by the wheel's index, so both must use this same array.
	 */
	String[] arrayYears = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arrayYears = getIntent().getStringArrayExtra("dates");

		setContentView(R.layout.charges_screen_3);
		setTitle(getResources().getString(R.string.start_activity_charges_title));

		radioMonth = (RadioButton) findViewById(R.id.radioButtonMonth);
		radioQuarter = (RadioButton) findViewById(R.id.radioButtonQuarter);

		radioMonth.setOnClickListener(radio_listener);
		radioQuarter.setOnClickListener(radio_listener);
		
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);

		months = getResources().getStringArray(R.array.months);
		quarters = getResources().getStringArray(R.array.quarters);

		month.setViewAdapter(new DateArrayAdapter(this,months));
		
		month.setVisibleItems(10);
		
		year.setViewAdapter(new DateArrayAdapter(this, arrayYears));
		year.setVisibleItems(10);
		
		
	}


	/**
	 * Each click rebuilds the month wheel's adapter from the month or quarter array and sets
	 * isForMonth to match. onSubmit therefore reads the position against the list that is on
	 * screen.
	 */
	private View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			if (rb.getId()==R.id.radioButtonMonth){
				isForMonth = true;
				month.setViewAdapter(new DateArrayAdapter(getApplicationContext(), months));
			}
			else {
				isForMonth = false;
				month.setViewAdapter(new DateArrayAdapter(getApplicationContext(), quarters));
			}
		}
	};
	
	/**
	 * Wheel adapter that restyles each label as 22sp sans-serif text; getItem just defers to the
	 * parent.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		
		public DateArrayAdapter(Context context, String[] array) {
			super(context, array);
    	}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
	        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
	        return super.getItem(index, cachedView, parent);
	    }
	}

	public void onSubmit(View view) {
		Intent intent = new Intent(this, SelfEmployedChargesActivity4.class);

		// Neither radio checked means no period was chosen, so the alert asks for one and the
		// method returns without starting the next screen.
		if (!radioMonth.isChecked() && !radioQuarter.isChecked())
		{
			// alert
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(
					R.string.request_specify_period));
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
			
		// Added +1 to month indice to get the month of the year selected
		// correctly
		int pos = month.getCurrentItem();
		// For months, position 0 gives "1" and position 11 gives "12". For quarters, position 2
		// gives "7,8,9", the three month numbers of that quarter.
		if( isForMonth ){
			monthSelected = "" + (pos +1);
		}
		else {
			if( pos == 0 )
				monthSelected = "1,2,3";
			else if( pos == 1 )
				monthSelected = "4,5,6";
			else if( pos == 2 )
				monthSelected = "7,8,9";
			else if( pos == 3 )
				monthSelected = "10,11,12";
		}
		
		// The year is the label itself; with the wheel at index 1 it is the second entry of
		// "dates".
		yearSelected = arrayYears[year.getCurrentItem()];

		// Every incoming extra is copied first so what earlier screens passed travels on, and the
		// two puts after it add the period.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("month", monthSelected);
		intent.putExtra("year", yearSelected);

		startActivity(intent);
	}
}
