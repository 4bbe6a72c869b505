/*
 * A BaseAdapter over a list; it counts and fetches items by position and leaves row views to
 * subclasses.
 */
package com.ralrilio.android.ui.common.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list of items; subclasses make the rows.
 */
public abstract class APCEArrayAdapter<T> extends BaseAdapter {

	/**
	 * The same list object that getItems returns, so changes made to it are seen by this adapter.
	 */
	protected ArrayList<T> items;

	public APCEArrayAdapter(ArrayList<T> items) {
		this.items = items;
	}

	public ArrayList<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An item's id is its position.
		return position;
	}
}
