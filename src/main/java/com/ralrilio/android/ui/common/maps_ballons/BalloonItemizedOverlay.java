package com.ralrilio.android.ui.common.maps_ballons;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay whose tapped item shows a balloon (title and snippet) above its marker. A tap
 * on the balloon calls onBalloonTap, its close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private View balloonView = null;
	private TextView title = null;
	private TextView snippet = null;
	/**
	 * The balloon's bottom sits this many pixels above the item's point, on top of the marker.
	 */
	private int markerHeight;
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		markerHeight = defaultMarker.getIntrinsicHeight();
	}

	/**
	 * Called when the balloon of the item at index is tapped.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		currentIndex = index;
		Item item = getItem(index);

		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			snippet = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);

			balloonView.findViewById(R.id.balloon_main_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
			balloonView.findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					balloonView.setVisibility(View.GONE);
				}
			});
		}

		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, -markerHeight,
				MapView.LayoutParams.BOTTOM_CENTER);
		balloonView.setVisibility(View.VISIBLE);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			// Kept above the markers.
			balloonView.setLayoutParams(params);
			balloonView.bringToFront();
		}
		return true;
	}
}
