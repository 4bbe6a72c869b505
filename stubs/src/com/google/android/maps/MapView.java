// Stand-in for com.google.android.maps.MapView of the Google Maps add-on, which cannot be had
// here. No tiles: a plain frame in which each ItemizedOverlay item gets a marker (an ImageView
// child, placed by its GeoPoint within the centre and span given to the controller); tapping a
// marker calls its overlay's onTap(index). Children added with MapView.LayoutParams are placed
// at their GeoPoint the same way.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	public static class LayoutParams extends FrameLayout.LayoutParams {

		/** The child's bottom centre goes on the point; the only alignment this stand-in knows. */
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private final MapController controller = new MapController(this);

	private final List<Overlay> overlays = new ArrayList<Overlay>() {
		@Override
		public boolean add(Overlay overlay) {
			boolean added = super.add(overlay);
			if (overlay instanceof ItemizedOverlay) {
				addMarkers((ItemizedOverlay<?>) overlay);
			}
			return added;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	private void addMarkers(final ItemizedOverlay<?> overlay) {
		for (int i = 0; i < overlay.items.size(); i++) {
			final int index = i;
			ImageView marker = new ImageView(getContext());
			Drawable drawable = overlay.defaultMarker;
			if (drawable.getConstantState() != null) {
				// One drawable per view: an ImageView sets the bounds of the drawable it shows.
				drawable = drawable.getConstantState().newDrawable(getResources());
			}
			marker.setImageDrawable(drawable);
			marker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					overlay.onTap(index);
				}
			});
			addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					overlay.items.get(i).getPoint(), 0, 0, LayoutParams.BOTTOM_CENTER));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		// A span of 0 (one point) is the closest zoom: 1E-6 degree.
		double latSpan = Math.max(controller.latitudeSpanE6, 1);
		double lonSpan = Math.max(controller.longitudeSpanE6, 1);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				int x = width / 2 + (int) Math.round((params.point.getLongitudeE6() - controller.center.getLongitudeE6()) * width / lonSpan) + params.x;
				int y = height / 2 - (int) Math.round((params.point.getLatitudeE6() - controller.center.getLatitudeE6()) * height / latSpan) + params.y;
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				child.layout(x - childWidth / 2, y - childHeight, x - childWidth / 2 + childWidth, y);
			}
		}
	}
}
