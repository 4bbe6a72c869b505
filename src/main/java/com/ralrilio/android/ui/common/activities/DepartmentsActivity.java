/*
 * Shows departments on a scroll wheel and passes the one under the wheel's cursor to the subclass.
 * The subclass supplies the layout, performs the fetch and handles the choice. onCreate shows
 * progress and starts the fetch; the callbacks hide it and then either fill the wheel or show the
 * failure dialog. Display names come from getDepartmentName, which subclasses may override.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.DepartementsWS;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.wheel.WheelView;
import com.ralrilio.android.ui.common.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public abstract class DepartmentsActivity extends BaseActivity implements DepartementsWS.DepartementsListener  {

	/**
	 * Null until the first successful fetch; selectDepartment does nothing while it is null or
	 * empty.
	 */
	ArrayList<DepartementsWS.Department> departments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		showProgress();
		retrieveDepartmentsFromWS();
	}

	public void selectDepartment(View v) {
		if (departments != null && departments.size() > 0) {
            int  index = getDepartmentsWheel().getCurrentItem();
            // Guards against a wheel index beyond the end of the list.
            if (index < departments.size()) {
            	DepartementsWS.Department selectedDepartment = departments.get(index);
            	onSelectDepartment(selectedDepartment);
            }
		}
	}

	WheelView getDepartmentsWheel() {
		return (WheelView) findViewById(R.id.departments);
	}
	
	@Override
	public void onFailedReceivingDepartements() {
		hideProgress();
		// A failure asks the user; Retry starts a new request.
		showDialog(DialogIds.FAILURE);
	}

	@Override
	public void onReceivedDepartements(ArrayList<DepartementsWS.Department> departments) {
		hideProgress();
        this.departments = departments;
        // An empty or null list leaves the wheel without a new adapter.
        if (departments != null && departments.size() > 0) {
            getDepartmentsWheel().setVisibleItems(30);
            getDepartmentsWheel().setViewAdapter(new DepartmentAdapter(this, departments));
        }
	}

	private class DepartmentAdapter extends AbstractWheelTextAdapter {
		ArrayList<DepartementsWS.Department> departments;
		
	    // Constructor
	    protected DepartmentAdapter(Context context, ArrayList<DepartementsWS.Department> departments) {
	        super(context);
	        setTextSize(20);
	        this.departments = departments;
	    }
	    
	    @Override
	    public int getItemsCount() {
	        return departments.size();
	    }
	    
	    @Override
	    protected CharSequence getItemText(int index) {
	        return getDepartmentName(departments.get(index));
	    }

	    /**
	     * Each label is a single left-aligned line, cut with an ellipsis at the end when it is too
	     * long.
	     */
	    @Override
	    protected void configureTextView(TextView view) {
	    	super.configureTextView(view);
	    	view.setEllipsize(TextUtils.TruncateAt.END);
	    	view.setMaxLines(1);
	    	view.setGravity(Gravity.LEFT);
	    }
	}

	/**
	 * Repeats the fetch, with the progress indicator shown again.
	 */
	@Override
	protected void failedRetry() {
		showProgress();
		retrieveDepartmentsFromWS();
	}
	
	protected String getDepartmentName(DepartementsWS.Department department) {
		return department.name;
	}

	protected abstract int getContentViewId();
	protected abstract void retrieveDepartmentsFromWS();
	protected abstract void onSelectDepartment(DepartementsWS.Department department);
}
