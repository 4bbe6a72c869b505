/*
 * Shows the department list for the help section, reusing the departments screen. It supplies the
 * layout and title, loads the help departments, marks the help section on resume, and opens the
 * job types of the department chosen.
 */
package com.ralrilio.android.ui.help;

import android.os.Bundle;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.DepartementsWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.DepartmentsActivity;

/**
 * "Who can help you" by department: the chosen department opens the job types.
 */
public class HelpDepartmentsActivity extends DepartmentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.help_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so returning from another section marks help as current again.
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_HELP);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.help_departments;
	}

	@Override
	protected void onSelectDepartment(DepartementsWS.Department department) {
		// Only the department's id is passed on to the job types screen.
		JobTypeActivity.show(this, department.id);
	}

	@Override
	protected void retrieveDepartmentsFromWS() {
		// Loads the departments from the help variant of the departments web service.
		DepartementsWS.getHelp(this);
	}

}
