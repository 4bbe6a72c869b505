/*
 * Callback reporting a wheel's value change, passing the wheel, its old value and its new value.
 */
package com.ralrilio.android.ui.common.wheel;

public interface OnWheelChangedListener {
	
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
