/*
 * Base screen holding a map view and a list view that the user can swap between, plus a one-shot
 * location search, a progress indicator and an overlay menu. startGeolocation listens to the
 * network and GPS providers and arms a 30-second timeout. onLocationChanged takes the first fix
 * more precise than 1000 m, stops listening, cancels the timeout and hands the coordinates to the
 * subclass through geolocationDidFinish. A failure or the timeout stops listening and shows a
 * dialog whose Retry restarts the search, and locationManager is cleared whenever a search ends.
 */
package com.ralrilio.android.ui.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.search.SearchWebActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

public abstract class BaseMapActivity extends MapActivity implements LocationListener{
	
	
	//Handling the Geolocation.
    private LocationManager							locationManager = null;
    /**
     * Last accepted fix; these stay 0 until a search succeeds.
     */
    protected double  latitude = 0;
    protected double longitude = 0;
    /**
     * Holds the pending timeout; geolocFailedRunnable is removed from it whenever a search ends
     * another way.
     */
    Handler geolocHandler = new Handler();

	//Runnables
	Runnable geolocFailedRunnable =  new Runnable() {
		// Runs when no good-enough fix arrived in time, so listening stops before the error dialog
		// opens.
		public void run() {
			locationManager.removeUpdates(BaseMapActivity.this);
			locationManager = null;
			showGeolocFailedDialog();
		}
	};
	
	
	//***********************************************
	//********* Activity lifecycle methods **********
	//***********************************************
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.base_map_layout);
		// log page view
		FlurryAgent.onPageView();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each visible period opens an analytics session that onStop closes.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
    @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still waiting for a fix ends with the screen.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		// Without this, the timeout could still fire and open a dialog after the screen is gone.
		geolocHandler.removeCallbacks(geolocFailedRunnable);
	}
	
    
	//***********************************************
	//************* Dialogs management **************
	//***********************************************
    protected final static int	FAILURE_DLG			= 0;
    
    /**
     * Builds the dialog for FAILURE_DLG, whose buttons go to the failedRetry and failedCancel
     * hooks. It is not cancelable, so the user must pick one. Any other id yields null.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch(id) {
			case FAILURE_DLG:
				builder.setMessage(R.string.request_failed);
				builder.setTitle(R.string.error);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						failedRetry();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						failedCancel();
					}
				});
				dialog = builder.create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
	
	
	/**
	 * Does nothing here; subclasses override it to repeat whatever request failed.
	 */
	protected void failedRetry() {
	}
	/**
	 * By default, cancelling leaves the screen.
	 */
	protected void failedCancel() {
		finish();
	}
    
    
	//***********************************************
	//***************** Geolocation *****************
	//***********************************************
	protected void startGeolocation()
	{
		//Check the connection
		if (!WebService.isConnected()) {
			// With no connection, no search starts; the only button closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.geolocation_no_connexion_msg);
			builder.setTitle(R.string.geolocation_no_connexion_title);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					finish();
				}
			});	
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			//Request coordinates from the Location manager
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Both providers report to this activity with zero minimum time and distance, so every
			// update from either one reaches onLocationChanged until removeUpdates is called.
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,0, 0, this);
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,0, 0, this);
	
			//Set the timeout Handler
			geolocHandler.removeCallbacks(geolocFailedRunnable);
			// Clearing first keeps a retry from leaving two timeouts pending; the search gives up
			// after 30000 ms.
			geolocHandler.postDelayed(geolocFailedRunnable, 30000);
		}
	}

	/**
	 * An update that arrives after the search ended (manager null) or that carries no location
	 * counts as a failure, and so does a fix without accuracy data. A fix with an accuracy of,
	 * say, 1500 m is neither accepted nor failed: it is ignored, and the search keeps waiting for
	 * a better fix or the timeout.
	 */
	public void onLocationChanged(Location location) {
		boolean failed = false;
		
		//no location manager yet
		if (locationManager == null) {
			failed = true;
		}
		
		//no location found
		if (location == null) {
			failed = true;
		}
		
		// The failed flag is tested first, so a null location is never dereferenced.
		if (!failed && location.hasAccuracy()) {
			//precision OK.
			if (location.getAccuracy() < 1000.0f) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				
				//Stop location requester
				locationManager.removeUpdates(this);
				locationManager = null;
				
				//Stop Handler
				geolocHandler.removeCallbacks(geolocFailedRunnable);
				
				// Listening and the timeout are already cleared when the subclass receives the
				// coordinates.
				geolocationDidFinish(latitude,longitude);
			}
		} else {
			failed=true;
		}

		//abort
		if (failed) {
			// The manager is already null here when the update came after the search ended.
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager = null;
			}
			geolocHandler.removeCallbacks(geolocFailedRunnable);

			showGeolocFailedDialog();
		}
	}
	
	/**
	 * Retry starts a whole new search, including the connection check and a fresh timeout; Cancel
	 * closes the screen.
	 */
	void showGeolocFailedDialog() {
		//Dialog Failed
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
		builder.setMessage(R.string.geolocation_failed);
		builder.setTitle(R.string.error);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				startGeolocation();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}
	
	/**
	 * Receives the accepted fix; also stored in latitude and longitude.
	 */
	protected abstract void geolocationDidFinish(double latitude, double longitude);
	
	public void onProviderDisabled(String provider) { }
	public void onProviderEnabled(String provider) { }
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	
	
	//***********************************************
	//**************** View Swapping ****************
	//***********************************************
	public void swap(View view)
	{
		// The map's visibility decides the direction: a visible map switches to the list, and
		// anything else switches to the map.
		if (getMapView().getVisibility() == View.VISIBLE) {
			showList();
		} else {
			showMap();
		}
	}
	protected void showList()
	{
		//Logs
		logShowList();
		// The button is labelled with the view it would switch to, so while the list shows it
		// carries the map label.
		getSwapButton().setText(getResources().getString(R.string.map));
		getMapView().setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
	}
	protected void showMap()
	{
		//Logs
		logShowMap();
		getSwapButton().setText(getResources().getString(R.string.list));
		getMapView().setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
	}
    public void onMenuClicked(View v)
    {
		Intent intent = new Intent(this, HomeActivity.class);
		// Returns to the home screen, closing the activities stacked above it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }
    
    public void onSearchClicked(View v)
    {
    	Intent intent = new Intent(this, SearchWebActivity.class);
		startActivity(intent);
    }
  
    
	//***********************************************
	//****************** Progress *******************
	//***********************************************
	public void showProgress()
	{
		getProgressView().setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		getProgressView().setVisibility(View.GONE);
	}

	//***********************************************
	//********************** Map ********************
	//***********************************************

	protected boolean isRouteDisplayed() {
		// No route is drawn on the map, and MapActivity requires this to be declared.
		return false;
	}

	//***********************************************
	//*************** Abstract Methods **************
	//***********************************************
	protected abstract void logShowList();
	protected abstract void logShowMap();
	
	
	//***********************************************
	//******************* Getters *******************
	//***********************************************
	protected MapView getMapView() {
		// These getters look views up on each call, so the layout in use must contain these ids.
		return (MapView) findViewById(R.id.mapview);
	}
	
	protected ListView getListView() {
		return (ListView) findViewById(R.id.listview);
	}
	
	private View getProgressView() {
		return findViewById(R.id.progress);
	}
	
	protected Button getSwapButton() {
		return ((Button)findViewById(R.id.swap));
	}

	protected TextView getTitleTextView() {
		return ((TextView) findViewById(R.id.title));
	}

	//Menu click listeners
	public void menuCreate(View view)
	{
		// Each menu handler goes through the home screen, with a constant naming the section to
		// open.
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_CREATE_OR_START);
	}
	public void menuNews(View view)
	{
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_NEWS);
	}
	public void menuHelp(View view)
	{
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_HELP);
	}
	public void menuVideos(View view)
	{
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_VIDEOS);
	}
	public void menuEvents(View view)
	{
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_EVENTS);
	}
	public void menuServicesPlus(View view)
	{
		HomeActivity.goToHomeAndShow(this,HomeActivity.ACTIVITY_SERVICES);
	}
	public void hideMenu(View view)
	{
		getMenuView().setVisibility(View.GONE);
	}


	//***********************************************
	//***************** Menu Helpers ****************
	//***********************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options-menu key toggles the overlay menu and fills it only when it opens; returning
		// false keeps the system options menu from showing.
		if (getMenuView().getVisibility() == View.GONE) {
			MenuHelpers.setupMenu(getMenuView());
			getMenuView().setVisibility(View.VISIBLE);
		} else {
			getMenuView().setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back first closes an open overlay menu; only when the menu is closed does the key reach
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (getMenuView().getVisibility() == View.VISIBLE)) {
			getMenuView().setVisibility(View.GONE);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	View getMenuView() {
		return findViewById(R.id.menu);
	}
}
