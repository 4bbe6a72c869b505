/*
 * Fetches the list of question-and-answer categories from a web service and shows each category's
 * "titre" in a list. The request runs behind a progress indicator. The result arrives through the
 * listener callbacks: success fills the list, and failure shows a dialog whose retry runs the same
 * request again. Tapping a category opens the next screen with that category's bundle and title.
 */
package com.ralrilio.android.ui.createOrStart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.APCEJSONListener;
import com.ralrilio.android.backend.QRCategoryWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;

public class QRActivity extends BaseActivity implements APCEJSONListener {
	ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listview_base);
		
		listView = (ListView)findViewById(R.id.listViewBase);
		setTitle(getResources().getStringArray(R.array.menu_create_or_start)[2]);
		
		showProgress();
		// Completes later through onReceivedBundle or onFailedReceivingBundle on this activity.
		QRCategoryWS.get(this);
	}
	
	//APCEJSONListener
	@Override
	public void onReceivedBundle(final Bundle bundle) {
		hideProgress();
		
		// The "categories" entries are expected to be Bundles; each one is one row.
		listView.setAdapter(new QRAdapter(bundle.getParcelableArray("categories")));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getApplicationContext(), QRActivity2.class);
				// Re-reads the same array the adapter was built from, so position indexes the
				// tapped category directly.
				Bundle bundleItem = (Bundle) (bundle.getParcelableArray("categories")[position]);
				intent.putExtra("category", bundleItem);
				intent.putExtra("titre", bundleItem.getString("titre"));

				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onFailedReceivingBundle() {
		hideProgress();
		
		showDialog(DialogIds.FAILURE);
	}
	
	@Override
	protected void failedRetry() {
		// Repeats the original request after a failure, with the progress indicator shown again.
		showProgress();
		QRCategoryWS.get(this);
	}
	
	//Adapter
	class QRAdapter extends ArrayAdapter<Parcelable> {

		protected QRAdapter(Parcelable[] list) {
			super(getApplicationContext(), R.layout.row_image, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_image, parent, false);
			}
			
			TextView  title = (TextView)row.findViewById(R.id.rowImageTextView);
			ImageView arrow = (ImageView)row.findViewById(R.id.rowImage);

			// A non-Bundle element would throw ClassCastException here.
			Bundle category = (Bundle)getItem(position);

			arrow.setImageDrawable(getResources().getDrawable(R.drawable.button_fleche));
			title.setText(category.getString("titre"));
			
			return row;
		}
	}
}
