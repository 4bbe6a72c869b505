/*
 * Builds the create-or-start home screen as one list split into three titled sections, each backed
 * by its own icon-and-label adapter. Section titles come from one string array and row labels from
 * another; icons come from a fixed drawable table indexed in step with the labels. A tap on a row
 * maps its position in the combined list, headers included, to one of four sub-screens and logs an
 * analytics event before starting it. On each resume the screen re-marks its section as current in
 * the shared menu helpers.
 */
package com.ralrilio.android.ui.createOrStart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.ListSeparator;
import com.flurry.android.FlurryAgent;

public class CreateOrStartActivity extends BaseActivity {

	static final String TAG = "ListActivity";
	/**
	 * Parallel to the home_create_or_start labels: entry i is the icon for label i, so the four
	 * entries must stay in the same order as those strings.
	 */
	static final int [] idImagesCreateOrStartMenu = {R.drawable.button_10etapes, R.drawable.button_autoentrepreneur, R.drawable.button_7etapes, R.drawable.button_qr};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_or_start_home);
		Resources res = getResources();
		String[] arrayStringsMenuCreateOrStart = res
		.getStringArray(R.array.menu_create_or_start);
		String[] arrayStringsCreateOrStart = res
		.getStringArray(R.array.home_create_or_start);

		// Collects the three sections below into one list adapter, each added with its title.
		ListSeparator adapter = new ListSeparator(this);

		IconAdapter icAdapter;
		String [] labels;
		int [] imageIds;

		// First section
		labels = new String[2];
		labels [0] = arrayStringsCreateOrStart[0];
		labels [1] = arrayStringsCreateOrStart[1];
		imageIds = new int[2];
		imageIds [0] = idImagesCreateOrStartMenu[0];
		imageIds [1] = idImagesCreateOrStartMenu[1];
		// False hides the divider under this section's last row; only the third section passes
		// true and keeps it.
		icAdapter = new IconAdapter(this, R.layout.create_or_start_row, labels, imageIds, false);
		adapter.addSection(arrayStringsMenuCreateOrStart[0], icAdapter);

		// Second section
		labels = new String[1];
		labels [0] = arrayStringsCreateOrStart[2];
		imageIds = new int[1];
		imageIds [0] = idImagesCreateOrStartMenu[2];
		icAdapter = new IconAdapter(this, R.layout.create_or_start_row, labels, imageIds, false);
		adapter.addSection(arrayStringsMenuCreateOrStart[1], icAdapter);

		// Third section
		labels = new String[1];
		labels [0] = arrayStringsCreateOrStart[3];
		imageIds = new int[1];
		imageIds [0] = idImagesCreateOrStartMenu[3];
		icAdapter = new IconAdapter(this, R.layout.create_or_start_row, labels, imageIds, true);
		adapter.addSection(arrayStringsMenuCreateOrStart[2], icAdapter);

		ListView lv = (ListView) findViewById(R.id.list_create_or_start);
		lv.setAdapter(adapter);

		// Positions include the section headers of the separated list
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = null;

				// With one header row before each section, position 0 is a header, 1 and 2 are the
				// first section's rows, 3 is a header, 4 is the second section's row, 5 is a
				// header and 6 is the third section's row. Adding or moving a row shifts these
				// numbers.
				switch(position) {
				case 1:
					intent = new Intent(CreateOrStartActivity.this, TenStepsInVideoActivity.class); 
					FlurryAgent.logEvent("10EtapesDeLaCreation");
					break;
				case 2:
					intent = new Intent(CreateOrStartActivity.this, SelfEmployedMoreActivity.class);
					FlurryAgent.logEvent("AutoEntrepreneur");
					break;
				case 4:
					intent = new Intent(CreateOrStartActivity.this, SevenStepsTakingOverActivity.class);
					FlurryAgent.logEvent("7EtapesDeLaReprise");
					break;
				case 6:
					intent = new Intent(CreateOrStartActivity.this, QRActivity.class);
					FlurryAgent.logEvent("QuestionsReponses");
					break;
				}

				// Header positions 0, 3 and 5 match no case, so intent stays null and a tap on a
				// header does nothing.
				if (intent != null) {
					startActivity(intent);
				}
			}

		});

	}

	@Override
    protected void onResume() {
    	
        super.onResume();
        // Runs on every return to the foreground, not only on first creation, so the current
        // section is set again after back navigation.
        MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_CREATE_OR_START);
    }

	/**
	 * Row adapter holding labels and icons as parallel arrays; imageIds must have at least as many
	 * entries as there are labels.
	 */
	class IconAdapter extends ArrayAdapter<String> {

		int [] imageIds;
		boolean showLastRuler;

		public IconAdapter(Context context, int textViewResourceId,
				String[] items, int [] imageIds, boolean showLastRuler) {

			super(context, textViewResourceId, items);
			this.imageIds = imageIds;
			this.showLastRuler = showLastRuler;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.create_or_start_row, parent, false);
			}

			TextView label = (TextView) convertView.findViewById(R.id.row_title_create);
			label.setText(getItem(position));

			ImageView image = (ImageView) convertView.findViewById(R.id.row_image_create);
			image.setImageResource(imageIds[position]);

			View ruler = convertView.findViewById(R.id.ruler);
			// Recycled rows may carry a divider hidden earlier, so it is made visible again before
			// deciding.
			ruler.setVisibility(View.VISIBLE);

			// Only the last row satisfies this; with two labels, position 1 loses its divider
			// unless showLastRuler is set.
			if (!showLastRuler && position >= getCount() - 1) { 
				ruler.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
