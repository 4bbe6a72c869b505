package com.ralrilio.android.ui.common.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.wheel.adapters.WheelViewAdapter;

/**
 * Picker showing visibleItems item views of its adapter around the current item, which sits in
 * the middle of the wheel on the wheel_val background. Dragging by one item height moves the
 * current item by one (down brings the items above), a fling moves it further, and a tap on an
 * item makes it the current one.
 */
public class WheelView extends LinearLayout {

	/** A fling moves by the items its speed covers in this many seconds. */
	private static final float FLING_DURATION = 0.25f;

	private WheelViewAdapter viewAdapter = null;
	private int visibleItems = 5;
	private int currentItem = 0;
	private View currentView = null;
	/** Height of the current item when last laid out. */
	private int itemHeight = 0;

	// Touch
	private int touchSlop;
	private int minimumFlingVelocity;
	private VelocityTracker velocityTracker = null;
	private float downY;
	private float lastY;
	private boolean dragging = false;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The current item stays, within the new adapter's items.
		if (currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(viewAdapter.getItemsCount() - 1, 0);
		}
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's items is ignored. The wheel moves at once, animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		currentItem = index;
		rebuild();
	}

	/**
	 * Lays out the item views from currentItem - visibleItems / 2; places without an item get
	 * the adapter's empty item, so the current one stays in the middle.
	 */
	private void rebuild() {
		removeAllViews();
		currentView = null;
		if (viewAdapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View view;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(i, null, this);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
				if (i == currentItem) {
					view.setBackgroundResource(R.drawable.wheel_val);
					currentView = view;
				}
			} else {
				view = viewAdapter.getEmptyItem(null, this);
			}
			if (view != null) {
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items keep their own height even when they do not all fit in the wheel.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The current item goes to the middle of the wheel.
		if (currentView != null) {
			itemHeight = currentView.getHeight();
			int offset = (b - t) / 2 - (currentView.getTop() + currentView.getBottom()) / 2;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetTopAndBottom(offset);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			dragging = false;
			// The wheel keeps the drag from a scrolling parent.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int height = getItemHeight();
				int steps = (int) ((event.getY() - lastY) / height);
				if (steps != 0) {
					lastY += steps * height;
					moveBy(-steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minimumFlingVelocity) {
					moveBy(-(int) (velocity * FLING_DURATION / getItemHeight()));
				}
			}
			break;
		}

		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Once the finger has moved, the items get no tap.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void moveBy(int items) {
		if (viewAdapter != null) {
			setCurrentItem(Math.max(0, Math.min(currentItem + items, viewAdapter.getItemsCount() - 1)));
		}
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		return Math.max(getHeight() / visibleItems, 1);
	}
}
