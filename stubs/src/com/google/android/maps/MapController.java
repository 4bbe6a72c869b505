// Stand-in for com.google.android.maps.MapController of the Google Maps add-on, which cannot be
// had here. It keeps the centre and the span its MapView places the markers in.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	// Before any call, the whole world.
	GeoPoint center = new GeoPoint(0, 0);
	int latitudeSpanE6 = 180000000;
	int longitudeSpanE6 = 360000000;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
		mapView.requestLayout();
	}
}
