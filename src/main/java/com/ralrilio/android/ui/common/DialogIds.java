/*
 * Integer ids for activity dialogs. BaseActivity.onCreateDialog builds a dialog only for FAILURE
 * and returns null for the other ids.
 */
package com.ralrilio.android.ui.common;

public class DialogIds {
	public final static int FAILURE = 0;
	public final static int NO_RESULT = 1;
	public final static int EMPTY_SEARCH = 2;
	public final static int HELP_LOCALIZATION = 3;
	public final static int EVENTS_LOCALIZATION = 4;
	public final static int DATE_DIALOG = 5;
	public final static int DISPLAY_NATIONAL_EVENTS = 6;
	public final static int PHONE_CALL = 7;
}
