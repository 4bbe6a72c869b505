/*
 * Text-based wheel data source giving the item count, each item's string and the maximum item
 * length.
 */
package com.ralrilio.android.ui.common.wheel;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
