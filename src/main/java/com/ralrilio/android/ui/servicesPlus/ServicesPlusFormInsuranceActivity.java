/*
 * Runs an insurance contact form. onCreate binds the views and asks ServicePlusInsuranceWS for the
 * insurances; onReceivedBundle keeps those bundles, builds one row per insurance and only then
 * attaches the listeners. Toggling the building or self-employed box, or typing a five-character
 * post code, re-runs checkInsuranceParametersOk, which greys out rows whose insurance does not fit
 * the answers and keeps their labels in arrayInsuranceUnavailable for the red warning shown in a
 * web view. postData sends the contact fields plus the id of every checked, enabled row through
 * ServicePlusInsuranceWSResult, and the reply comes back to onReceivedMessage or
 * onFailedReceivingMessage.
 */
package com.ralrilio.android.ui.servicesPlus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.ServicePlusListener;
import com.ralrilio.android.backend.servicesPlus.ServicePlusInsuranceWS;
import com.ralrilio.android.backend.servicesPlus.ServicePlusInsuranceWSResult;
import com.ralrilio.android.ui.common.DialogIds;
import com.flurry.android.FlurryAgent;
import com.dranelor.base.tools.convert.Convert;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServicesPlusFormInsuranceActivity extends ServicesPlusFormActivity implements ServicePlusListener, APCEJSONListener {

	protected boolean				isInsurance= false;
	protected CheckBox        		checkBoxSelfEmployed = null;
	protected CheckBox        		checkBoxBuilding = null;
	protected CheckBox         		checkBoxInsurance1 = null;
	protected CheckBox         		checkBoxInsurance2 = null;
	protected EditText				editTextPhoneBis = null;
	protected EditText				editTextCorporateName = null;
	protected EditText				editTextLineOfBusiness = null;
	protected EditText				editTextNbEmployees = null;
	protected EditText				editTextSurface = null;
	protected WebView				textViewAllowed = null;
	protected TextView         		textViewInsurance1 = null;
	protected TextView         		textViewInsurance2 = null;
	protected ImageButton      		imageButtonInsurance1 = null;
	protected boolean               isBuilding = false;
	protected boolean               isSelfEmployed = false;
	/**
	 * Labels of the rows currently disabled, each stored once; the two availability setters keep
	 * it in step with the row styling, and its size is compared with the row count to detect that
	 * nothing is left.
	 */
	private ArrayList<String>       arrayInsuranceUnavailable = null;
	/**
	 * Three-digit prefixes matched by postCodeIsInDOMTOM; any post code starting with one of them
	 * counts as a match.
	 */
	private String[]				postCodeDOMTOM = {"971", "972", "973", "974", "975", "976", "984", "986", "987","988","977","978"};
	/**
	 * Exact length the post code must reach before the text watcher re-runs the availability
	 * checks.
	 */
	private final int				PC_COUNT = 5;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Get layout
		setContentView(R.layout.form_contact_insurance);
		
		//Set Title
		titleAlert =R.string.contact_insurance;
		setTitle(getResources().getString(R.string.contact_insurance));
		
		//Find Views
		checkBoxSelfEmployed = (CheckBox) findViewById(R.id.checkBoxSelfEmployed);
		checkBoxBuilding = (CheckBox) findViewById(R.id.checkBoxBuilding);
		radioGroupContact1 = (RadioGroup) findViewById(R.id.radioGroupContact1);
		radioGroupContact2 = (RadioGroup) findViewById(R.id.radioGroupContact2);
		editTextPostCode = (EditText) findViewById(R.id.editTextPostCode);
		editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
		editTextLastName = (EditText) findViewById(R.id.editTextLastName);		
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);	
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPhoneBis = (EditText) findViewById(R.id.editTextPhoneBis);
		editTextCorporateName = (EditText) findViewById(R.id.editTextCorporateName);		
		editTextLineOfBusiness = (EditText) findViewById(R.id.editTextLineOfBusiness);
		editTextNbEmployees = (EditText) findViewById(R.id.editTextNbEmployees);		
		editTextSurface = (EditText) findViewById(R.id.editTextSurface);
		textViewAllowed =(WebView) findViewById(R.id.textViewAllowed);
		credits = (TextView) findViewById(R.id.textViewCredits);
		credits.setText(Html.fromHtml(creditsString));
		tableContact = (TableLayout) findViewById(R.id.tableLayoutContact);
		
		// Add Array For insurance Not allowed
		arrayInsuranceUnavailable = new ArrayList<String>();
				
		// Get data from server
		showProgress();
		// The answer is delivered to this activity through onReceivedBundle or
		// onFailedReceivingBundle, and both hide the progress shown just above.
		ServicePlusInsuranceWS.get(this);
	}
	
	public void onReceivedBundle(Bundle bundle) {
		hideProgress();
		
		// arrayRowsContact is sized to match, so index i refers to the same insurance in both
		// arrays; checkInsuranceParametersOk, postData and isContactChosen all rely on this
		// pairing.
		infosBundles = bundle.getParcelableArray("insurances");
		arrayRowsContact = new View[infosBundles.length];
		
		buildRows();
		// Listeners are attached only after the rows exist, so no check runs against rows that
		// have not been built yet.
		setListeners();
		
	}
	
	public void onFailedReceivingBundle() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}
	
	@Override
	protected void setListeners() {
		// On checkBoxSelfEmployed clicked
		checkBoxSelfEmployed.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	isSelfEmployed = checkBoxSelfEmployed.isChecked();
	        	checkInsuranceParametersOk();
	        }
	    });
		
		// On checkBoxBuilding clicked
		checkBoxBuilding.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	isBuilding = checkBoxBuilding.isChecked();
	        	checkInsuranceParametersOk();
	        }
	    });
		
		
		// On editTextPostCode text changed
		editTextPostCode.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { 
		    	// Checks run only at exactly five characters: typing the fifth digit triggers
		    	// them, while four or six characters leave the rows as they were.
		    	if(s.length()==PC_COUNT) {
		    		checkInsuranceParametersOk();
				}
	        }
	    }); 
	}
	
	/**
	 * Every row starts as available and is ruled out when the user ticked building but the
	 * insurance has "batiment" false, ticked self-employed but it has "autoentrepreneur" false, or
	 * entered an overseas post code while it has "metropole" true. For example, an insurance with
	 * batiment false is greyed as soon as the building box is checked, and is enabled again when
	 * it is unchecked. A null bundle leaves its row available. When the label list ends up as long
	 * as the row array, a "no insurance available" alert is shown.
	 */
	protected void checkInsuranceParametersOk() {	
		if(arrayRowsContact!=null) {
			for(int i=0;i<arrayRowsContact.length;i++) { // loop all lines
				Bundle infos = (Bundle)infosBundles[i];
				boolean areInfosOk = true; // init
				boolean isDOMTOM=postCodeIsInDOMTOM(editTextPostCode.getText().toString());
				if(infos!=null){
					if(!infos.getBoolean("batiment")) {
						if(isBuilding){
							areInfosOk=false;
						}					
					}	            	
					if(!infos.getBoolean("autoentrepreneur")) {
						if(isSelfEmployed){
							areInfosOk=false;
						}
					}		
					if(infos.getBoolean("metropole")) {
						if(isDOMTOM){
							areInfosOk=false;
						}
							
					}	
				}
				if(areInfosOk){
					setInsuranceAvalaible(arrayRowsContact[i]);
				}
				else{
					setInsuranceNotAvalaible(arrayRowsContact[i]);
				}						
			}
			if(arrayRowsContact.length==arrayInsuranceUnavailable.size()){				
				displayAlert(R.string.no_insurance_available);
			}
		}
	}
	
	/**
	 * Prefix test by startsWith, so "97400" matches "974"; an empty post code matches nothing and
	 * returns false.
	 */
	protected Boolean postCodeIsInDOMTOM(String postCode) {
		
						
		for(int i=0;i<postCodeDOMTOM.length;i++) {
			if(postCode.startsWith(postCodeDOMTOM[i])){
				return true;
			}
		}
		return false;			
	}
	
	/**
	 * The row is restyled, unchecked and disabled only when its label first enters the list, so
	 * repeated checks do not redo it; disabling makes isContactChosen skip the row. The warning
	 * text is then rebuilt from every stored label, for example labels A and B give " A, B".
	 */
	protected void setInsuranceNotAvalaible(View view) {
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
		TextView textView = (TextView)view.findViewById(R.id.textView1);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);


		if(!arrayInsuranceUnavailable.contains(textView.getText().toString())) {
			arrayInsuranceUnavailable.add(textView.getText().toString());
			textView.setTextColor(getResources().getColor(R.color.light_grey));
			textView.setTypeface(Typeface.DEFAULT);
			textView.setTextAppearance(this,R.style.content_medium);
			imageView.setAlpha(50);
			checkBox.setChecked(false);
			checkBox.setEnabled(false);
			checkBox.setButtonDrawable(R.drawable.checkbow_off_alpha);

			
		}		
		if(arrayInsuranceUnavailable.size()>0) {
			textViewAllowed.setVisibility(View.VISIBLE);
			
			String message = getResources().getString(R.string.insurance_not_allowed);
			String messageNames = " ";
			for(int i=0;i<arrayInsuranceUnavailable.size();i++) {
		    	messageNames = messageNames + arrayInsuranceUnavailable.get(i);
		    	if(i<(arrayInsuranceUnavailable.size()-1)) {
		    		messageNames = messageNames+", ";
		    	}
			}
			// The prefix and the label list both pass through Convert.escapeHTML before being
			// placed into the HTML that the web view renders.
			textViewAllowed.loadData(" <span style=\"color:red;\"> "+Convert.escapeHTML(message,"<>")+" </span><span style=\"color:grey\"><b>"+Convert.escapeHTML(messageNames,"")+" </b></span >","text/html", "UTF-8");
			
			final WebSettings webSettings = textViewAllowed.getSettings();
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);			
		}	
	}
	
	/**
	 * Undoes the greying only for a row whose label is in the list, re-enabling its box but
	 * leaving it unchecked, so the user must tick it again; the warning is hidden once no label
	 * remains.
	 */
	protected void setInsuranceAvalaible(View view) {
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
		TextView textView = (TextView)view.findViewById(R.id.textView1);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);

		if(arrayInsuranceUnavailable.contains(textView.getText().toString())) {
			arrayInsuranceUnavailable.remove(textView.getText().toString());
			textView.setTextColor(getResources().getColor(R.color.grey));
			textView.setTypeface(Typeface.DEFAULT);
			textView.setTextAppearance(this,R.style.content_medium);
			imageView.setAlpha(200);
			checkBox.setEnabled(true);
			checkBox.setButtonDrawable(R.drawable.custum_checkbox);
		}	
		if(arrayInsuranceUnavailable.size()==0) {
			textViewAllowed.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * Flags and opt-ins are sent as "1" or "0", with an opt-in set to "1" only when its Yes button
	 * is selected. One ASSURANCE_ID[] pair is added per chosen row. If no row is chosen, an alert
	 * is shown and nothing is posted. The 2 passed to ArrayList is only an initial capacity.
	 */
	protected void postData() {	
		FlurryAgent.logEvent("AssuranceEnvoi");
		String optinAPCE = "0";
		String optinPartn = "0";
		String building = "0";
		String selfEmployed = "0";
		
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		
		if (isBuilding) {
			building = "1";
		}
		
		if (isSelfEmployed) {
			selfEmployed = "1";
		}
		
		nameValuePairs.add(new BasicNameValuePair("batiment", building));
		nameValuePairs.add(new BasicNameValuePair("autoentrepreneur",selfEmployed));
		nameValuePairs.add(new BasicNameValuePair("NOM_CONTACT", editTextLastName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("PRENOM_CONTACT", editTextFirstName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("ADRESSE_CONTACT", editTextAddress.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("CP_CONTACT", editTextPostCode.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("VILLE_CONTACT", editTextCity.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("EMAIL_CONTACT", editTextEmail.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("TELEPHONE_CONTACT", editTextPhone.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("TELEPHONE_CONTACT_BIS", editTextPhoneBis.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("RAISON_SOCIALE_CONTACT", editTextCorporateName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("SECTEUR_ACTIVITE_CONTACT", editTextLineOfBusiness.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("NB_EMPLOYES_CONTACT", editTextNbEmployees.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("SURFACE_CONTACT", editTextSurface.getText().toString()));
		if (radioGroupContact1.getCheckedRadioButtonId() == R.id.radioButtonContact1Yes) {
			optinAPCE="1";
		}
		
		nameValuePairs.add(new BasicNameValuePair("OPTIN_APCE", optinAPCE));
		if (radioGroupContact2.getCheckedRadioButtonId() == R.id.radioButtonContact2Yes) {
			optinPartn="1";
		}
		
		nameValuePairs.add(new BasicNameValuePair("OPTIN_PARTENAIRE", optinPartn));
		nameValuePairs.add(new BasicNameValuePair("OS_FROM", "ANDROID"));
		
		Boolean isNoInsuranceChosen = true; 

		for (int i=0;i<infosBundles.length;i++)
		{ 
			if (isContactChosen(i) ) {
				if(isNoInsuranceChosen) {
					isNoInsuranceChosen = false;
				}
				Bundle infos = (Bundle)infosBundles[i];
				// The same key is repeated once per chosen insurance, and the id is turned into
				// text by string concatenation.
				nameValuePairs.add(new BasicNameValuePair("ASSURANCE_ID[]", "" + infos.get("id")));				
			}
			
        }
		
		if(isNoInsuranceChosen) {
			displayAlert(R.string.no_insurance);
		}
		else{
			// The server's answer arrives in onReceivedMessage or onFailedReceivingMessage, which
			// hide this progress indicator.
			ServicePlusInsuranceWSResult.post(this, nameValuePairs);
			showProgress();
		}
	}	
	
	
	/**
	 * A row counts as chosen only when its box is both enabled and checked, so greyed rows are
	 * never sent even if a box kept its state.
	 */
	protected boolean isContactChosen(int i) {
		RelativeLayout view = (RelativeLayout)arrayRowsContact[i];	
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox1);
		return (checkBox.isEnabled() && checkBox.isChecked());
	}
	
	/**
	 * All fields except the second phone and the surface are required. After that, the email, the
	 * phone, the second phone (only when it is filled in) and the post code are validated in that
	 * order. At the first failure the field gets focus, an alert is shown and false is returned.
	 * An id of -1 means no button in that radio group is selected.
	 */
	protected Boolean verifFieldAreNotEmpty() {
		if(editTextPostCode.getText().length() != 0 &&
			editTextFirstName.getText().length() != 0 &&
			editTextLastName.getText().length() != 0 &&
			editTextAddress.getText().length() != 0 &&
			editTextCity.getText().length() != 0 &&
			editTextEmail.getText().length() != 0 &&
			editTextPhone.getText().length() != 0 &&
			editTextCorporateName.getText().length() != 0 &&
			editTextLineOfBusiness.getText().length() != 0 &&
			editTextNbEmployees.getText().length() != 0 
			) {
			
			if (!isEmailValid(editTextEmail.getText().toString())) {
				editTextEmail.requestFocus();
				displayAlert(R.string.check_fields_failed);
				return false;
			}
			
			if (!isPhoneValid(editTextPhone.getText().toString())) {
				editTextPhone.requestFocus();
				displayAlert(R.string.check_fields_failed);
				return false;
			}
			
			if (editTextPhoneBis.getText().toString().length() > 0 && !isPhoneValid(editTextPhoneBis.getText().toString())) {
				editTextPhoneBis.requestFocus();
				displayAlert(R.string.check_fields_failed);
				return false;
			}
			
			if (!isPostCodeValid(editTextPostCode.getText().toString())) {
				editTextPostCode.requestFocus();
				displayAlert(R.string.check_fields_failed);
				return false;
			}
			
			if (radioGroupContact1.getCheckedRadioButtonId() == -1) {
				displayAlert(R.string.form_insurance_sentence_1);
				return false;
			}
			
			if (radioGroupContact2.getCheckedRadioButtonId() == -1) {
				displayAlert(R.string.form_insurance_sentence_1);
				return false;
			}
			
		}
		else {
			displayAlert(R.string.form_insurance_sentence_1);
			return false;
		}
		
		return true;
	}

	public void onReceivedMessage(final String message) {
		hideProgress();		
		// The server message is parsed as HTML and shown as plain text, and the activity finishes
		// once the alert is dismissed.
		displayAlertAndFinishActivity(Html.fromHtml(message).toString(), this);	
	}

	public void onFailedReceivingMessage() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}
	


	
}
