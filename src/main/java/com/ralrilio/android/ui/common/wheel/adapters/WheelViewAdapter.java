/*
 * View-based wheel data source that builds each item's view, possibly reusing a cached one. It
 * also supplies a view for empty slots and lets observers register and unregister for data
 * changes.
 */
package com.ralrilio.android.ui.common.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
    View getItem(int index, View cachedView, ViewGroup parent);
    int getItemsCount();
    View getEmptyItem(View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
