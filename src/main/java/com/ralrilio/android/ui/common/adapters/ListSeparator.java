/*
 * Joins several titled adapters into one list. Every method walks the sections in the order they
 * were added, subtracting one header plus the section's row count until the position falls inside
 * a section. View type 0 is reserved for headers, and each section's own types are shifted past
 * the types of the sections before it, so views are only recycled between rows of the same kind.
 */
package com.ralrilio.android.ui.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralrilio.android.R;

import java.util.ArrayList;

/**
 * One list made of titled sections: a header row (list_header) before the rows of each section's
 * adapter. Positions count the headers, e.g. header 0, rows 1-2, header 3, row 4. Headers are not
 * enabled, so they cannot be clicked.
 */
public class ListSeparator extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private LayoutInflater inflater;
	/**
	 * Parallel to sections: titles.get(i) is the header of sections.get(i).
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public ListSeparator(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			// Sections of two rows and one row give (1 + 2) + (1 + 1) = 5.
			count += 1 + adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				return titles.get(i);
			}
			// Positions 1 to count of the current section map to its rows 0 to count - 1.
			if (position <= adapter.getCount()) {
				return adapter.getItem(position - 1);
			}
			// Tracing position 4 with a first section of two rows: it is neither the header nor a
			// row there, so 4 - 3 = 1, which is row 0 of the second section.
			position -= 1 + adapter.getCount();
		}
		// A position past the last section gives null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The header type, then the types of each section in turn.
		int count = 1;
		for (Adapter adapter : sections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts at 1 because 0 belongs to headers.
		int type = 1;
		for (Adapter adapter : sections) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position <= adapter.getCount()) {
				// With a first section of one type and a second of two, the first section's rows
				// get type 1 and the second section's rows get 2 or 3.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= 1 + adapter.getCount();
			type += adapter.getViewTypeCount();
		}
		// A position past the end is never recycled.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : sections) {
			if (position == 0) {
				return false;
			}
			if (position <= adapter.getCount()) {
				// A plain Adapter has no isEnabled, so its rows count as enabled.
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= 1 + adapter.getCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				// Only headers have type 0, so a recycled view offered here was built as a header.
				View header = convertView;
				if (header == null) {
					header = inflater.inflate(R.layout.list_header, parent, false);
				}
				((TextView) header.findViewById(R.id.list_header_title)).setText(titles.get(i));
				return header;
			}
			if (position <= adapter.getCount()) {
				// The section receives the recycled view unchanged; the shifted view types keep it
				// to views that section built.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= 1 + adapter.getCount();
		}
		return null;
	}
}
