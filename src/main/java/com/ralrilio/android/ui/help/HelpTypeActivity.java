/*
 * Second step of the help flow: it lists the help types and opens HelpPoisActivity for the tapped
 * one. show stores the help types in a static field before it starts the activity, and onCreate
 * binds that field to the list. The department (under JobTypeActivity's key) and the job type id
 * travel as extras. On a tap they are forwarded, together with the id and name of the tapped type.
 * The static list is shared by every instance and holds whatever the last show call stored.
 */
package com.ralrilio.android.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.help.HelpParametersWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEArrayAdapter;

import java.util.ArrayList;

/**
 * Second step of "who can help you": lists the help types (icon and name) and opens the places
 * offering the tapped one.
 */
public class HelpTypeActivity extends BaseActivity {

	/**
	 * Key of the job type id; reading it gives 0 when it is absent.
	 */
	private static final String JOB_TYPE_KEY = "job_type";

	/**
	 * The help types are not Parcelable: they are kept here, as HelpParametersWS keeps them.
	 */
	static ArrayList<HelpParametersWS.HelpType> helpTypes = new ArrayList<HelpParametersWS.HelpType>();

	/**
	 * The static field must be set before startActivity, since onCreate reads it. A later show
	 * call replaces it for any instance created after that.
	 */
	public static void show(Context context, String department, int jobTypeId, ArrayList<HelpParametersWS.HelpType> helpTypes) {
		HelpTypeActivity.helpTypes = helpTypes;
		Intent intent = new Intent(context, HelpTypeActivity.class);
		// Stored under JobTypeActivity's key, and read back below with the same key.
		intent.putExtra(JobTypeActivity.DEPARTMENT_KEY, department);
		intent.putExtra(JOB_TYPE_KEY, jobTypeId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_type);
		setTitle(getResources().getString(R.string.help_title));
		((TextView) findViewById(R.id.textViewHeaderGray)).setText(R.string.help_type_subtitle);

		ListView listView = (ListView) findViewById(R.id.help_types);
		// The adapter takes the static list as it stands when onCreate runs.
		listView.setAdapter(new HelpTypeAdapter(helpTypes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's item for that row, so it matches what
				// getView drew.
				HelpParametersWS.HelpType helpType = (HelpParametersWS.HelpType) parent.getItemAtPosition(position);
				HelpPoisActivity.show(HelpTypeActivity.this, getIntent().getStringExtra(JobTypeActivity.DEPARTMENT_KEY),
						getIntent().getIntExtra(JOB_TYPE_KEY, 0), helpType.id, helpType.name);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_HELP);
	}

	class HelpTypeAdapter extends APCEArrayAdapter<HelpParametersWS.HelpType> {

		public HelpTypeAdapter(ArrayList<HelpParametersWS.HelpType> helpTypes) {
			super(helpTypes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; otherwise a new one is inflated with attachToRoot
			// false, because the ListView adds the rows itself.
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.help_type_row, parent, false);
			}
			HelpParametersWS.HelpType helpType = items.get(position);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			// iconId is a drawable resource id, not a URL.
			icon.setImageResource(helpType.iconId);
			TextView name = (TextView) row.findViewById(R.id.text);
			name.setText(helpType.name);
			return row;
		}
	}
}
