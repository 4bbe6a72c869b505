// Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on, which cannot be had
// here. A plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
