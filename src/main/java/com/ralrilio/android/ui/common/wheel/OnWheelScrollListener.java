/*
 * Callback pair marking when scrolling of a wheel starts and when it finishes.
 */
package com.ralrilio.android.ui.common.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
