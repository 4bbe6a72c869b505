/*
 * Department picker for the events section. It sets the events title, marks the events section as
 * current on resume, and asks the department service for the events department list. The chosen
 * department's id then opens EventsActivity, which loads events for it.
 */
package com.ralrilio.android.ui.events;

import android.os.Bundle;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.DepartementsWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.DepartmentsActivity;

public class EventsDepartmentsActivity extends DepartmentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.events_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_EVENTS);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.events_departments;
    }

    @Override
    protected void onSelectDepartment(DepartementsWS.Department department) {
        EventsActivity.show(this, department.id);
    }

    @Override
    protected void retrieveDepartmentsFromWS() {
        DepartementsWS.getEvents(this);
    }

}
