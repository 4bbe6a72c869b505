/*
 * Shows a local HTML form from the app's assets in a web view with JavaScript enabled, choosing
 * the file from the "type" extra; "assureur.html" switches the alert title to the insurance
 * string. The page calls back through the object registered as "form": showAlert and
 * showDatePicker post their work to mHandler. A date picked in the dialog is formatted as
 * dd/MM/yyyy and pushed back into the page through setReturnDate. Page alerts and console messages
 * are only logged.
 */
package com.ralrilio.android.ui.servicesPlus;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.activities.BaseActivity;

import java.util.Calendar;

public class ServicesPlusWebFormActivity extends BaseActivity  {

	private static final String TAG = ServicesPlusWebFormActivity.class.getName();

	
	WebView webView = null;

	private String nameResource = null;
	private Handler mHandler = new Handler();
	
	Boolean isInsurance = false;
	
    /**
     * Read once when the activity is created, so the date picker opens on that day's date.
     */
    final Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	
	DatePickerDialog dialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.form_insurance);
        
        webView = (WebView) findViewById(R.id.webViewForm);
        webView.getSettings().setJavaScriptEnabled(true);
                
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "form");
        webView.setWebChromeClient(new MyWebChromeClient());
        
        // With no "type" extra, or a null one, nothing is loaded and the web view stays empty.
        if (getIntent().hasExtra("type")) {
        	nameResource = getIntent().getStringExtra("type");
        	if (nameResource == null) {
        		Log.d(TAG, "resource not found");
        	}
        	else {
        		if (nameResource.equals("assureur.html")) {
        			isInsurance = true;
        		}
        		else {
        			isInsurance = false;
        		}
        		buildView();
        	}
        }
		
		// The dialog is built once and reused by displayDatePicker. mDateSetListener is already
		// set here because field initializers run before onCreate.
		dialog = new DatePickerDialog(this,
	                mDateSetListener,
	                mYear, mMonth, mDay);
        
    }
     
        
    /**
     * Build layout view
     */
    void buildView() {
    	String fileName = nameResource;
    	webView.loadUrl("file:///android_asset/"+fileName);
    }
	
    
    final class MyWebChromeClient extends WebChromeClient {
    	
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    		Log.d(TAG, message);
    		result.confirm();
    		return true;
    	} 
    	
    	@Override
    	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    	    Log.d(TAG, consoleMessage.message());
    	    return super.onConsoleMessage(consoleMessage);
    	}
    }
    
    final class DemoJavaScriptInterface {
    	public void showAlert() {
			// Work is posted to mHandler, which was created with the activity, so the dialog is
			// built on that thread rather than the one running the JavaScript call.
			mHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ServicesPlusWebFormActivity.this);	
					builder.setMessage(R.string.form_insurance_sentence_1)
					.setTitle(isInsurance ? R.string.contact_insurance : R.string.contact_bank)
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
					});
					AlertDialog alert = builder.create();
					alert.show();
					}
			});
    	}
    	
    	
    	public void showDatePicker() {
			mHandler.post(new Runnable() {
				public void run() {
					displayDatePicker();
				}
			});
    	}
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date = new String();
			// Day and month are padded to two digits, and the month is made one-based. For
			// example, dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by the year.
			date += (dayOfMonth < 10) ? "0"+dayOfMonth : dayOfMonth;
			date += "/";
			date += (monthOfYear+1) < 10 ? "0"+(monthOfYear+1) : (monthOfYear+1);
			date += "/";
			date += year;
			loadJS("javascript:setReturnDate('DATE_NAISSANCE', '"+date+"');");	
		}
    };
    
    /**
     * Loading a "javascript:" URL runs the script inside the page that is currently loaded.
     */
    public void loadJS(String javascript) {
    	webView.loadUrl(javascript);
    }
    
    public void displayDatePicker() {
    	dialog.show();
    }
    
}
