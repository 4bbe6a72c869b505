/*
 * Shows the places offering one help type for one job type, looked up either by department or
 * around a location fix. onCreate picks the path: a non-empty department queries HelpPoisWS at
 * once, otherwise geolocation runs first and geolocationDidFinish sends the coordinate query.
 * onReceivedHelp gets the result and builds a new list adapter; when there are places, it also
 * centres the map on the viewport and adds a marker overlay. The adapter is the only holder of the
 * places: getPois reads them back for both list taps and balloon taps. failedRetry repeats the
 * same department-or-coordinates choice.
 */
package com.ralrilio.android.ui.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.Viewport;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.backend.help.HelpPoi;
import com.ralrilio.android.backend.help.HelpPoisWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.activities.BaseMapActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.maps_ballons.BalloonItemizedOverlay;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The places offering the chosen help type for the chosen job type, by department or around a
 * location fix when the department is empty; in a list and on the map.
 */
public class HelpPoisActivity extends BaseMapActivity implements HelpPoisWS.HelpListener {

	/**
	 * Keys of the extras written by show and read back by onCreate and the getters; each pair must
	 * use the same key.
	 */
	private static final String DEPARTMENT_KEY = "department";
	private static final String JOB_TYPE_KEY = "job_type";
	private static final String HELP_TYPE_KEY = "help_type";
	private static final String HELP_TYPE_NAME_KEY = "help_type_name";

	/**
	 * A null or empty department makes onCreate take the geolocation path instead of a department
	 * query.
	 */
	public static void show(Context context, String department, int jobTypeId, int helpTypeId, String helpTypeName) {
		Intent intent = new Intent(context, HelpPoisActivity.class);
		intent.putExtra(DEPARTMENT_KEY, department);
		intent.putExtra(JOB_TYPE_KEY, jobTypeId);
		intent.putExtra(HELP_TYPE_KEY, helpTypeId);
		intent.putExtra(HELP_TYPE_NAME_KEY, helpTypeName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The subtitle shows the help type name that show received, since the ids alone carry no
		// text.
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setVisibility(View.VISIBLE);
		subtitle.setText(getIntent().getStringExtra(HELP_TYPE_NAME_KEY));

		String department = getDepartment();
		// Null and "" both fall to startGeolocation; in that case the places only arrive once
		// geolocationDidFinish has a fix.
		if (department != null && department.length() > 0) {
			HelpPoisWS.get(this, department, getJobTypeId(), getHelpTypeId());
		} else {
			startGeolocation();
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The details screen gets the whole list, read back from the adapter, plus the
				// tapped row's position in it.
				HelpPoiDetailsActivity.show(HelpPoisActivity.this, getResources().getString(R.string.help_title),
						getPois(), position, HelpPoiDetailsActivity.class);
			}
		});
		getTitleTextView().setText(getResources().getString(R.string.help_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_HELP);
	}

	String getDepartment() {
		return getIntent().getStringExtra(DEPARTMENT_KEY);
	}

	/**
	 * Both ids default to 0 when the extra is absent.
	 */
	int getJobTypeId() {
		return getIntent().getIntExtra(JOB_TYPE_KEY, 0);
	}

	int getHelpTypeId() {
		return getIntent().getIntExtra(HELP_TYPE_KEY, 0);
	}

	@Override
	protected void geolocationDidFinish(double latitude, double longitude) {
		// Sends the coordinate query with the same job and help type ids the department query
		// would use.
		HelpPoisWS.get(this, latitude, longitude, getJobTypeId(), getHelpTypeId());
	}

	@Override
	public void onFailedReceivingHelp() {
		hideProgress();
		// Shows the failure dialog; failedRetry below sends the same request again.
		showDialog(FAILURE_DLG);
	}

	@Override
	protected void failedRetry() {
		showProgress();
		String department = getDepartment();
		if (department != null && department.length() > 0) {
			HelpPoisWS.get(this, department, getJobTypeId(), getHelpTypeId());
		} else {
			// latitude and longitude here are fields inherited from BaseMapActivity, not
			// parameters, so a retry reuses them rather than asking for a new fix.
			HelpPoisWS.get(this, latitude, longitude, getJobTypeId(), getHelpTypeId());
		}
	}

	@Override
	public void onReceivedHelp(Viewport viewport, ArrayList<HelpPoi> pois) {
		hideProgress();

		// Each result gets a fresh adapter, which replaces any list shown before.
		HelpPoisAdapter poisAdapter = new HelpPoisAdapter(this, APCEAdapter.Section.NONE);
		poisAdapter.append(pois, false);
		getListView().setAdapter(poisAdapter);

		// With no places, the map is left as it is, the swap button is hidden and the empty list
		// is shown.
		if (pois.isEmpty()) {
			getSwapButton().setVisibility(View.INVISIBLE);
			showList();
		} else {
			MapController mapControler = getMapView().getController();
			// GeoPoint takes microdegrees: a latitude of 48.8566 becomes 48856600, with the cast
			// truncating toward zero.
			mapControler.setCenter(new GeoPoint((int) (viewport.latitude * 1E6), (int) (viewport.longitude * 1E6)));
			// The deltas are converted the same way, so a span of 0.05 degrees becomes 50000.
			mapControler.zoomToSpan((int) (viewport.latitudeDelta * 1E6), (int) (viewport.longitudeDelta * 1E6));

			getMapView().getOverlays().add(new HelpPoisOverlay(pois, getMapView(), getResources().getDrawable(R.drawable.marker)));
			showMap();
		}
	}

	ArrayList<HelpPoi> getPois() {
		// Valid only once onReceivedHelp has set the adapter; before that getAdapter gives null
		// and the cast result cannot be used.
		HelpPoisAdapter adapter = (HelpPoisAdapter) getListView().getAdapter();
		return adapter.getItems();
	}

	/**
	 * Rows are those of the events list: logo, name and address.
	 */
	class HelpPoisAdapter extends APCEAdapter<HelpPoi> {

		public HelpPoisAdapter(Activity context, Section section) {
			super(context, section);
		}

		@Override
		protected int getRowLayout() {
			return R.layout.event_row;
		}

		@Override
		protected int getRulerId() {
			return R.id.ruler;
		}

		@Override
		protected void setupView(View view, HelpPoi item) {
			ImageView logo = (ImageView) view.findViewById(R.id.eventLogo);
			// An empty imageUrl hides the logo; otherwise the download is started into that view
			// and the logo is shown.
			if (item.imageUrl.length() > 0) {
				WebService.instance().downloadBitmap(item.imageUrl, logo);
				logo.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
			}

			// The rows use the events layout, so its date and theme views are hidden because a
			// help place fills neither.
			view.findViewById(R.id.date).setVisibility(View.GONE);
			view.findViewById(R.id.theme).setVisibility(View.GONE);

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(item.name);

			TextView address = (TextView) view.findViewById(R.id.address);
			address.setText(item.address);
		}
	}

	/**
	 * Keeps its HelpPoi so that a balloon tap can find the place again.
	 */
	class HelpPoiOverlayItem extends OverlayItem {

		HelpPoi poi;

		public HelpPoiOverlayItem(HelpPoi poi) {
			// The place name becomes the title and its address the snippet.
			super(poi.getGeoPoint(), poi.name, poi.address);
			this.poi = poi;
		}
	}

	class HelpPoisOverlay extends BalloonItemizedOverlay<HelpPoiOverlayItem> {

		private ArrayList<HelpPoi> pois;

		public HelpPoisOverlay(ArrayList<HelpPoi> pois, MapView mapView, Drawable defaultMarker) {
			// boundCenterBottom puts the bottom centre of the marker on the point. pois is
			// assigned before populate because populate calls size and createItem.
			super(boundCenterBottom(defaultMarker), mapView);
			this.pois = pois;
			populate();
		}

		@Override
		protected HelpPoiOverlayItem createItem(int i) {
			// Called by populate once for each index from 0 to size() - 1.
			return new HelpPoiOverlayItem(pois.get(i));
		}

		@Override
		public int size() {
			return pois.size();
		}

		@Override
		protected boolean onBalloonTap(int i, HelpPoiOverlayItem item) {
			// The position is found with indexOf in the adapter's list, so it depends on HelpPoi
			// equality; a place not found gives -1.
			HelpPoiDetailsActivity.show(HelpPoisActivity.this, getResources().getString(R.string.help_title),
					getPois(), getPois().indexOf(item.poi), HelpPoiDetailsActivity.class);
			return false;
		}
	}

	@Override
	protected void logShowList() {
		// Sends an analytics event each time the list or the map is shown.
		FlurryAgent.logEvent("QPVA_List");
	}

	@Override
	protected void logShowMap() {
		FlurryAgent.logEvent("QPVA_Map");
	}
}
