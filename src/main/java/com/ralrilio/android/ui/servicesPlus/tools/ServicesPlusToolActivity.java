package com.ralrilio.android.ui.servicesPlus.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.APCEEditText;
import com.ralrilio.android.ui.common.APCEScrollView;
import com.ralrilio.android.ui.common.activities.BaseActivity;

/**
 * Base for the calculator screens. Subclasses validate the inputs and fill the result views in
 * displayResult, and compute reveals those views only when it returns true.
 */
public abstract class ServicesPlusToolActivity extends BaseActivity
{
	/**
	 * Compute and show the result.
	 */
	public void compute(View view)
	{
		// call the specific displayResult method
		if (displayResult())
		{
			// show the result inputs
			findViewById(R.id.result).setVisibility(View.VISIBLE);

			// hide the keyboard
			if (APCEEditText.getFocusEdit() != null)
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(APCEEditText.getFocusEdit().getWindowToken(), 0);
			}
			// Moves focus away from the input fields once the results are shown.
			findViewById(R.id.dummyFocus).requestFocus();

			// scroll to bottom
			APCEScrollView scrollview = ((APCEScrollView) findViewById(R.id.scrollView));
			scrollview.scrollToBottom(200);
		}
	}

	/**
	 * Return the requested result {@link TextView}.
	 */
	TextView getResultTextView(int i)
	{
		// Only indexes 1 to 4 map to a view; any other index returns null.
		TextView view = null;

		switch (i)
		{
			case 1:
				view = (TextView) findViewById(R.id.textViewResult1);
				break;
			case 2:
				view = (TextView) findViewById(R.id.textViewResult2);
				break;
			case 3:
				view = (TextView) findViewById(R.id.textViewResult3);
				break;
			case 4:
				view = (TextView) findViewById(R.id.textViewResult4);
				break;
		}

		return view;
	}

	TextView getCaptionTextView(int i)
	{
		// Uses the same numbering as getResultTextView; other indexes return null.
		TextView view = null;

		switch (i)
		{
			case 1:
				view = (TextView) findViewById(R.id.textViewCaption1);
				break;
			case 2:
				view = (TextView) findViewById(R.id.textViewCaption2);
				break;
			case 3:
				view = (TextView) findViewById(R.id.textViewCaption3);
				break;
			case 4:
				view = (TextView) findViewById(R.id.textViewCaption4);
				break;
		}

		return view;
	}

	/**
	 * Compute the result and populate the inputs. Return {@code true} if the
	 * result is ready to be shown, {@code false} if any error occurred.
	 */
	abstract boolean displayResult();
}
