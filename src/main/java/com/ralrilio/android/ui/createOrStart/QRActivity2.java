/*
 * Shows the questions of one category without any network call, reading the "contenu" array from
 * the category bundle passed in the intent. The category's title goes in the grey header. Tapping
 * a question opens the article list screen with that question's "id" and "titre".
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
import com.ralrilio.android.ui.common.activities.BaseActivity;

public class QRActivity2 extends BaseActivity {
	ListView listView = null;
	Bundle categoryBundle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// If the extra is missing, getBundleExtra returns null and the adapter setup below throws
		// NullPointerException.
		categoryBundle = getIntent().getBundleExtra("category");
		
		setContentView(R.layout.qr);
		setTitle(getResources().getStringArray(R.array.menu_create_or_start)[2]);
		
		TextView textView = (TextView)findViewById(R.id.grey_title);
		textView.setText(getIntent().getStringExtra("titre"));
		listView = (ListView)findViewById(R.id.listViewBase);

		listView.setAdapter(new QRAdapter(categoryBundle.getParcelableArray("contenu")));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getApplicationContext(), QRActivity3.class);
				// Uses the same "contenu" array as the adapter, so position maps straight to the
				// tapped question.
				Bundle bundleItem = (Bundle) (categoryBundle.getParcelableArray("contenu")[position]);
				
				String idArticle = bundleItem.getString("id");
				
				// Passed as a String, matching the getStringExtra read on the receiving screen.
				intent.putExtra("id", idArticle);
				intent.putExtra("titre", bundleItem.getString("titre"));
				
				startActivity(intent);
			}
			
		});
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

			// Each "contenu" element is cast to Bundle and titled by its "titre" key.
			Bundle qrItem = (Bundle)getItem(position);

			arrow.setImageDrawable(getResources().getDrawable(R.drawable.button_fleche));
			title.setText(qrItem.getString("titre"));
			
			return row;
		}
	}
}
