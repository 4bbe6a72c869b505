/*
 * Callback fired when a wheel item is clicked, given that item's index.
 */
package com.ralrilio.android.ui.common.wheel;

public interface OnWheelClickedListener {
	
    void onItemClicked(WheelView wheel, int itemIndex);
}
