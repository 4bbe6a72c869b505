/*
 * First step of the charges flow: it fetches an entry bundle from a web service, then builds day,
 * month and year wheels once that bundle arrives. On submit the three wheel positions become a
 * day, month and year, and the day is checked against the real length of the chosen month. An
 * invalid day shows an alert; a valid one forwards a "dd/MM/yyyy" date, the fetched bundle and its
 * "dates" array to the next step.
 */
package com.ralrilio.android.ui.createOrStart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.selfEmployed.SelfEmployedChargesEntryWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.ralrilio.android.ui.common.wheel.adapters.ArrayWheelAdapter;
import com.ralrilio.android.ui.common.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class SelfEmployedChargesActivity extends BaseActivity implements APCEJSONListener {

	/**
	 * Year wheel index 0 stands for this year, so index plus START_DATE gives the chosen year;
	 * index 3 is 2012.
	 */
	private final int 	  START_DATE = 2009;
	
	private Bundle 		  bundle = null;
	private WheelView 	  month  = null;
	private WheelView 	  year   = null;
	private WheelView 	  day    = null;
	
	/**
	 * Text wheel adapter that draws items in sans-serif at 22sp; getItem only defers to the parent
	 * class.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		
        public DateArrayAdapter(Context context, String items[]) {
        	super(context, items);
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
	
	/**
	 * Numeric wheel adapter with the same sans-serif 22sp styling as the month wheel.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		
        public DateNumericAdapter(Context context, int minValue, int maxValue) {
        	super(context, minValue, maxValue);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.start_activity_date);
		setTitle(getResources().getString(R.string.start_activity_charges_title));
		
		showProgress();
		SelfEmployedChargesEntryWS.get(this);
	}
	
	@Override
	public void onReceivedBundle(Bundle bundle) {			
		hideProgress();
		
		// Kept so onSubmit can forward it and its "dates" array to the next step.
		this.bundle = bundle;
		
		TextView textViewText = (TextView)findViewById(R.id.textViewText);
		textViewText.setText(getResources().getString(R.string.start_activity_charges_text));
		
		TextView textViewQuestion = (TextView)findViewById(R.id.textViewQuestion);
		textViewQuestion.setText(textViewQuestion.getText().toString());
		
		month = (WheelView)findViewById(R.id.month);
		year  = (WheelView)findViewById(R.id.year);
		day   = (WheelView)findViewById(R.id.day);
		
		// The day wheel always offers 31 days; invalid days for shorter months are rejected in
		// onSubmit.
		day.setViewAdapter(new DateNumericAdapter(this, 1, 31));
		day.setVisibleItems(10);
		
		month.setViewAdapter(new DateArrayAdapter(this, getResources().getStringArray(R.array.months)));
		month.setVisibleItems(10);
		
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
		
		// Spans START_DATE through the year reported by the device clock, both ends included.
		year.setViewAdapter(new DateNumericAdapter(this, START_DATE, curYear));
		year.setVisibleItems(10);
	}
	
	@Override
	public void onFailedReceivingBundle() {	
		hideProgress();
		
		showDialog(DialogIds.FAILURE);
	}
	
	@Override
	protected void failedRetry() {
		showProgress();
		SelfEmployedChargesEntryWS.get(this);
	}
	
	public void onSubmit(View view) {

		// Wheel positions are zero-based, so index 0 is day 1 and month 1.
		final int dayValue   = day.getCurrentItem() + 1;
		final int monthValue = month.getCurrentItem() + 1;
		final int yearValue  = year.getCurrentItem() + START_DATE;
		
		Calendar calendar = Calendar.getInstance();
		
		// Start from the first day so that changing the month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, yearValue);
		// Calendar months are zero-based like the wheel, so the raw index is used here while
		// monthValue keeps the 1-based number.
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// February 2012 gives 29, so a chosen day of 30 fails the check below.
		final int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (dayValue > maxDays) {
			
			// maxDays is the only format argument, so the message can state the month's real
			// length.
			String msg = String.format(getResources().getString(R.string.invalid_date_msg), maxDays);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        builder.setMessage(msg);
	        builder.setTitle(getResources().getString(R.string.invalid_date_title));
	        // A null listener only dismisses the alert, leaving the wheels as they are for
	        // correction.
	        builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
	        builder.show();
		}
		else {
			
			// Zero-pads to two digits: day 5, month 3 and year 2012 give "05/03/2012".
			String stringDay   = (dayValue < 10)   ? "0" + dayValue   : ""+dayValue;
			String stringMonth = (monthValue < 10) ? "0" + monthValue : ""+monthValue;
			
			final String date = stringDay + "/" + stringMonth + "/" + yearValue;
			
			Intent intent = new Intent(this, SelfEmployedChargesActivity2.class);
		
			intent.putExtra("bundle", bundle);
			intent.putExtra("date", date);
			intent.putExtra("dates", bundle.getStringArray("dates"));
			
			startActivity(intent);
		}
		
	}

}
