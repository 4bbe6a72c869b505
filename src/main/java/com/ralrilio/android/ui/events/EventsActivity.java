/*
 * Lists events for a department or for the device location, as a list and, when some events have
 * coordinates, as map markers. onCreate either requests events for the department passed through
 * show() or starts geolocation, whose callback requests events by coordinates. The web service
 * answers through onReceivedEvents or onFailedReceivingEvents. onReceivedEvents installs a new
 * list adapter. Its items are the list that both row clicks and map balloon taps pass, with a
 * position, to the details screen.
 */
package com.ralrilio.android.ui.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.ralrilio.android.backend.events.Event;
import com.ralrilio.android.backend.events.EventsWS;
import com.ralrilio.android.ui.HomeActivity;
import com.ralrilio.android.ui.MenuHelpers;
import com.ralrilio.android.ui.common.DialogIds;
import com.ralrilio.android.ui.common.activities.BaseMapActivity;
import com.ralrilio.android.ui.common.adapters.APCEAdapter;
import com.ralrilio.android.ui.common.maps_ballons.BalloonItemizedOverlay;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class EventsActivity extends BaseMapActivity implements EventsWS.EventsListener {

    private static final String DEPARTMENT_KEY = "department";

    /**
     * A null or empty department makes onCreate fall back to geolocation.
     */
    public static void show(Context context, String department) {
        Intent intent = new Intent(context, EventsActivity.class);
        intent.putExtra(DEPARTMENT_KEY, department);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(getResources().getString(R.string.event_subtitle));

        String department = getIntent().getStringExtra(DEPARTMENT_KEY);
        if (department != null && department.length() > 0) {
            EventsWS.get(this, department);
        } else {
            startGeolocation();
        }

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                // Passes the adapter's full event list along with the tapped row's position.
                EventDetailsActivity.show(EventsActivity.this, getResources().getString(R.string.events_title),
                        getEvents(), position, EventDetailsActivity.class);
            }
        });
        getTitleTextView().setText(getResources().getString(R.string.events_title));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the events section as current each time the screen comes back to the front.
        MenuHelpers.setCurrentSection(HomeActivity.ACTIVITY_EVENTS);
    }

    @Override
    protected void geolocationDidFinish(double latitude, double longitude) {
        EventsWS.get(this, latitude, longitude);
    }

    @Override
    public void onFailedReceivingEvents() {
        hideProgress();
        // The progress indicator is hidden first so the failure dialog is not shown over it;
        // failedRetry shows it again.
        showDialog(FAILURE_DLG);
    }

    @Override
    protected void failedRetry() {
        showProgress();
        String department = getIntent().getStringExtra(DEPARTMENT_KEY);
        // Retry reads the same intent extra as onCreate, so it repeats the same kind of request:
        // by department, or by the stored coordinates.
        if (department != null && department.length() > 0) {
            EventsWS.get(this, department);
        } else {
            EventsWS.get(this, latitude, longitude);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (id) {
        case DialogIds.DISPLAY_NATIONAL_EVENTS:
            builder.setMessage(R.string.display_national_events);
            // The dialog cannot be cancelled with back, so only its OK button, which has no
            // listener and just dismisses it, closes it.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", null);
            dialog = builder.create();
            break;

        default:
            // Other ids, such as FAILURE_DLG, are built by the base class.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onReceivedEvents(Viewport viewport, ArrayList<Event> events) {
        ArrayList<Event> geolocalizedEvents = new ArrayList<Event>();
        // The flag starts true only for a non-empty result, and any non-national event clears it.
        // Two national events give true, an empty list gives false, so the national dialog never
        // shows for no results.
        boolean onlyNationalEvents = !events.isEmpty();
        for (Event event : events) {
            if (!event.isNational()) {
                onlyNationalEvents = false;
                // A coordinate of exactly 0.0 on either axis counts as missing, so that event
                // appears in the list but not on the map.
                if (event.latitude != 0.0 && event.longitude != 0.0)
                    geolocalizedEvents.add(event);
            }
        }
        hideProgress();

        EventsAdapter eventsAdapter = new EventsAdapter(this, APCEAdapter.Section.NONE);
        // Every event goes into the list, national ones included; only geolocated ones become
        // markers.
        eventsAdapter.append(events, false);
        this.getListView().setAdapter(eventsAdapter);

        // With no markers, the swap button is hidden and the list is shown.
        if (geolocalizedEvents.isEmpty()) {
            FlurryAgent.logEvent("Evenements_NonGeolocalise");
            getSwapButton().setVisibility(View.INVISIBLE);
            showList();
            if (onlyNationalEvents) {
                showDialog(DialogIds.DISPLAY_NATIONAL_EVENTS);
            }

        } else {

            MapView mapView = getMapView();

            MapController mapControler = mapView.getController();
            // GeoPoint takes microdegrees, so a latitude of 48.85 becomes 48850000; the spans
            // below are scaled the same way.
            GeoPoint geoPointCenter = new GeoPoint((int) (viewport.latitude * 1E6), (int) (viewport.longitude * 1E6));

            mapControler.setCenter(geoPointCenter);
            int latitudeSpan = (int) (viewport.latitudeDelta * 1E6);
            int longitudeSpan = (int) (viewport.longitudeDelta * 1E6);
            mapControler.zoomToSpan(latitudeSpan, longitudeSpan);

            EventsOverlay eventsOverlay = new EventsOverlay(geolocalizedEvents, getMapView(), getResources()
                    .getDrawable(R.drawable.marker));

            getMapView().getOverlays().add(eventsOverlay);
            showMap();
        }
    }

    /**
     * The cast requires that onReceivedEvents has already installed an EventsAdapter.
     */
    ArrayList<Event> getEvents() {
        EventsAdapter adapter = (EventsAdapter) getListView().getAdapter();
        return adapter.getItems();
    }

    class EventsAdapter extends APCEAdapter<Event> {

        public EventsAdapter(Activity context, Section section) {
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
        protected void setupView(View view, Event item) {
            ImageView logo = (ImageView) view.findViewById(R.id.eventLogo);
            // iconUrl is read without a null check, so rows expect it to be non-null. An empty
            // value hides the logo with GONE, so it takes no space.
            if (item.iconUrl.length() > 0) {
                WebService.instance().downloadBitmap(item.iconUrl, logo);
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.GONE);
            }

            TextView date = (TextView) view.findViewById(R.id.date);
            date.setText(item.dateShort);

            TextView theme = (TextView) view.findViewById(R.id.theme);
            theme.setText(item.theme);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(item.name);

            TextView address = (TextView) view.findViewById(R.id.address);
            address.setText(item.address);
        }

    }

    /**
     * The item keeps its Event so a balloon tap can map back to the list entry.
     */
    class EventOverlayItem extends OverlayItem {

        Event event;

        public EventOverlayItem(Event event) {
            super(event.getGeoPoint(), event.name, event.address);
            this.event = event;
        }

        Event getEvent() {
            return event;
        }

    }

    class EventsOverlay extends BalloonItemizedOverlay<EventOverlayItem> {

        private ArrayList<Event> events;

        public EventsOverlay(ArrayList<Event> events, MapView mapView, Drawable defaultMarker) {
            // boundCenterBottom anchors each marker's bottom centre on its point. populate() calls
            // size() and createItem, which read events, so it must run after the field is set.
            super(boundCenterBottom(defaultMarker), mapView);
            this.events = events;
            populate();
        }

        @Override
        protected EventOverlayItem createItem(int i) {
            return new EventOverlayItem(events.get(i));
        }

        @Override
        public int size() {
            return events.size();
        }

        @Override
        protected boolean onBalloonTap(int i, EventOverlayItem item) {
            // Overlay indexes count only geolocated events and differ from list positions, so the
            // index is looked up in the adapter list. With list [national A, local B], marker 0 is
            // B at list position 1.
            EventDetailsActivity.show(EventsActivity.this, getResources().getString(R.string.events_title),
                    getEvents(), getEvents().indexOf(item.getEvent()), EventDetailsActivity.class);
            return false;
        }

    }

    @Override
    protected void logShowList() {
        FlurryAgent.logEvent("Evenements_List");
    }

    @Override
    protected void logShowMap() {
        FlurryAgent.logEvent("Evenements_Map");
    }
}
