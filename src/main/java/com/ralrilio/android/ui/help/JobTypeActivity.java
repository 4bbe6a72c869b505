/*
 * First step of the help flow. onCreate shows progress and asks HelpParametersWS for the job types
 * and help types. onReceivedHelp then fills the list and sets the tap listener. A tap passes the
 * department extra, the tapped job type's id and the help types from the same response on to
 * HelpTypeActivity. On failure a dialog is shown, and failedRetry sends the whole request again.
 * listView is assigned in onCreate before the request, so both callbacks can use it.
 */
package com.ralrilio.android.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.help.HelpParametersWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseActivity;
import com.ralrilio.android.ui.common.adapters.APCEArrayAdapter;

import java.util.ArrayList;

/**
 * First step of "who can help you": loads the job types and help types, lists the job types and
 * passes the tapped one to HelpTypeActivity.
 */
public class JobTypeActivity extends BaseActivity implements HelpParametersWS.HelpParametersListener {

	/**
	 * Package-private so that HelpTypeActivity reads and writes the department under the same key.
	 */
	static final String DEPARTMENT_KEY = "department";

	/**
	 * An empty department means "where I am": the places are then looked up around a location fix.
	 */
	public static void show(Context context, String department) {
		Intent intent = new Intent(context, JobTypeActivity.class);
		intent.putExtra(DEPARTMENT_KEY, department);
		context.startActivity(intent);
	}

	/**
	 * Assigned in onCreate before HelpParametersWS.get, so it is set by the time onReceivedHelp
	 * runs.
	 */
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_type);
		setTitle(getResources().getString(R.string.help_title));
		((TextView) findViewById(R.id.textViewHeaderGray)).setText(R.string.help_job_type_subtitle);

		listView = (ListView) findViewById(R.id.listview);
		// Progress is hidden again in both the success and the failure callback.
		showProgress();
		HelpParametersWS.get(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_HELP);
	}

	@Override
	public void onReceivedHelp(ArrayList<HelpParametersWS.JobType> jobTypes, final ArrayList<HelpParametersWS.HelpType> helpTypes) {
		hideProgress();
		listView.setAdapter(new JobTypeAdapter(jobTypes));
		// The listener captures the helpTypes of this response, so every job type passes on the
		// same help type list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HelpParametersWS.JobType jobType = (HelpParametersWS.JobType) parent.getItemAtPosition(position);
				// The department goes on unchanged; an empty one later makes HelpPoisActivity use
				// geolocation.
				HelpTypeActivity.show(JobTypeActivity.this, getIntent().getStringExtra(DEPARTMENT_KEY), jobType.id, helpTypes);
			}
		});
	}

	@Override
	public void onFailedReceivingHelp() {
		hideProgress();
		showDialog(DialogIds.FAILURE);
	}

	@Override
	protected void failedRetry() {
		showProgress();
		// The retry requests both lists again and shows progress until a callback arrives.
		HelpParametersWS.get(this);
	}

	class JobTypeAdapter extends APCEArrayAdapter<HelpParametersWS.JobType> {

		public JobTypeAdapter(ArrayList<HelpParametersWS.JobType> jobTypes) {
			super(jobTypes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// The row is inflated only when no recycled view is given; only its textView1 is
				// filled.
				row = getLayoutInflater().inflate(R.layout.row_text_with_disclosure, parent, false);
			}
			TextView name = (TextView) row.findViewById(R.id.textView1);
			name.setText(items.get(position).name);
			return row;
		}
	}
}
