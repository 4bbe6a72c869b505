/*
 * Second step of the charges flow: it asks two yes-or-no questions with checkboxes and stores each
 * answer by index. On submit it passes every extra received from the first step unchanged to the
 * third step, adding the two answers under the keys "accre" and "outremer".
 */
package com.ralrilio.android.ui.createOrStart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.activities.BaseActivity;

public class SelfEmployedChargesActivity2 extends BaseActivity {

	/**
	 * Order matters: index 0 is answered by the first checkbox and index 1 by the second, matching
	 * arrayBoolResponses.
	 */
	public static final String [] arrayBoolQuestions = {"accre", "outremer"};
	
	private final int NB_QUESTIONS = arrayBoolQuestions.length;	
	
	private TextView textViewQuestion1  = null;
	private CheckBox checkBoxQuestion1  = null;
	private TextView textViewQuestion2  = null;
	private CheckBox checkBoxQuestion2  = null;

	private Boolean[] arrayBoolResponses = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charges_screen_2);
			
		// Both answers start as false so an unchecked box still sends false rather than null.
		arrayBoolResponses = new Boolean[NB_QUESTIONS];

		for (int i=0 ; i < arrayBoolResponses.length ; i++) {
			arrayBoolResponses[i] = false;
		}
		
		textViewQuestion1 = (TextView)findViewById(R.id.textViewQuestion1);
		checkBoxQuestion1 = (CheckBox)findViewById(R.id.checkBoxQuestion1);
		
		textViewQuestion2 = (TextView)findViewById(R.id.textViewQuestion2);
		checkBoxQuestion2 = (CheckBox)findViewById(R.id.checkBoxQuestion2);
		
		textViewQuestion1.setText(getResources().getString(R.string.charges_question_1));
		textViewQuestion2.setText(getResources().getString(R.string.charges_question_2));
	
		checkBoxQuestion1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps answer 0 in step with the first checkbox; it is sent as "accre".
				arrayBoolResponses[0] = isChecked;
			}
			
		});
		
		checkBoxQuestion2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				arrayBoolResponses[1] = isChecked;
			}
			
		});
		
		setTitle(getResources().getString(R.string.start_activity_charges_title));
	}

	public void onSubmit(View view) {

		Intent intent = new Intent(this, SelfEmployedChargesActivity3.class);

		// Carries forward the date, "dates" and bundle extras received from the first step.
		intent.putExtras(getIntent().getExtras());

		intent.putExtra("accre", arrayBoolResponses[0]);
		intent.putExtra("outremer", arrayBoolResponses[1]);
		
		startActivity(intent);
	}
	
}
