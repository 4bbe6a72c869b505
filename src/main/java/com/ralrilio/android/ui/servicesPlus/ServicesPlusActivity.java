/*
 * Shows a fixed six-entry menu of contact forms and calculators, and opens the matching screen
 * when an entry is tapped. The adapter draws each row from its position, and the click listener
 * picks the target activity from that same position, so both switches must keep the same order
 * from 0 to 5. The first two entries also pass a page name under TYPE_KEY to their form screen,
 * while the four calculators get no extras.
 */
package com.ralrilio.android.ui.servicesPlus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.servicesPlus.tools.ServicesPlusDiscount;
import com.ralrilio.android.ui.servicesPlus.tools.ServicesPlusMileageAllowanceActivity;
import com.ralrilio.android.ui.servicesPlus.tools.ServicesPlusSimulateCreditActivity;
import com.ralrilio.android.ui.servicesPlus.tools.ServicesPlusTvaActivity;

public class ServicesPlusActivity extends BaseActivity {
	/**
	 * These are the values sent under TYPE_KEY: the bank entry sends BANK and the insurance entry
	 * sends INSURANCE.
	 */
	public static final String BANK = "banque.html";
	public static final String INSURANCE = "assureur.html";
	public static final String TYPE_KEY = "type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.services_plus);
		setTitle(getResources().getString(R.string.menu_services_plus));
		getListView().setAdapter(new ServicePlusAdapter());
		
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// Position 0 opens the bank form and 1 the insurance form, each tagged with its
				// page name; 2 to 5 open the calculators in the order the adapter shows them.
				switch(position) {
				case 0:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusBankFormActivity.class);
					intent.putExtra(TYPE_KEY, BANK);
					break;
				case 1:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusFormInsuranceActivity.class);
					intent.putExtra(TYPE_KEY, INSURANCE);
					break;
				case 2:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusTvaActivity.class);
					break;
				case 3:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusDiscount.class);
					break;
				case 4:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusMileageAllowanceActivity.class);
					break;
				case 5:
					intent = new Intent(ServicesPlusActivity.this, ServicesPlusSimulateCreditActivity.class);
					break;
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// This runs on every resume, not only on creation, so the current section goes back to
		// services each time this screen returns to the foreground.
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_SERVICES);
	}

	/**
	 * The list is looked up by id on each call rather than cached, so this works only after
	 * setContentView has run.
	 */
	ListView getListView () {
		return (ListView) findViewById(R.id.list);
	}
	
	class ServicePlusAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is fixed at six to match the cases in getView and in the click listener,
			// so adding an entry means changing all three.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call, and its title and icon are then chosen by
			// position.
			View root = getLayoutInflater().inflate(R.layout.services_plus_row, null);
			TextView titleView = (TextView) root.findViewById(R.id.row_title_create);
			ImageView image = (ImageView) root.findViewById(R.id.row_image_create);
			
			switch(position) {
			case 0:
				titleView.setText(R.string.contact_bank);
				image.setImageResource(R.drawable.button_banque);
				break;
			case 1:
				titleView.setText(R.string.contact_insurance);
				image.setImageResource(R.drawable.button_assureur);
				break;
			case 2:
				titleView.setText(R.string.compute_tva);
				image.setImageResource(R.drawable.tva);
				break;
			case 3:
				titleView.setText(R.string.compute_discount);
				image.setImageResource(R.drawable.calculer_remise);
				break;
			case 4:
				titleView.setText(R.string.compute_mileage_allowance);
				image.setImageResource(R.drawable.calcul_frais_kilo);
				break;
			case 5:
				titleView.setText(R.string.simulate_credit);
				image.setImageResource(R.drawable.simuler);
				break;
			}

			return root;
		}
		
	}
}
