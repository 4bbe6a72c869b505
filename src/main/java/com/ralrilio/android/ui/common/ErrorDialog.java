/*
 * Shows a one-button alert with a message. If an EditText was given, pressing OK gives that field
 * focus again and then asks for the soft keyboard on it.
 */
package com.ralrilio.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ErrorDialog {

	/**
	 * This stays null when the two-argument constructor is used, and then OK only closes the
	 * dialog.
	 */
	EditText focusEdit = null;
	String errorMsg = null;
	Context context = null;
	
	public ErrorDialog(Context context, String errorMsg) {
		this.context = context;
		this.errorMsg = errorMsg;
	}
	
	public ErrorDialog(Context context, String errorMsg, EditText focusEdit) {
		this.context = context;
		this.errorMsg = errorMsg;
		this.focusEdit = focusEdit;
	}
	
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(errorMsg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (focusEdit != null) {
					focusEdit.requestFocus();
					// The keyboard request waits 200 ms after focus is requested, so it runs only
					// after the click has returned and the dialog is closing.
					new Handler().postDelayed(new Runnable(){ 
				        public void run() { 
				    		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				    		imm.showSoftInput(focusEdit, InputMethodManager.SHOW_IMPLICIT );
				        } 
					}, 200);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
