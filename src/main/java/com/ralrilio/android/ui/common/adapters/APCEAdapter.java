/*
 * Base list adapter that keeps items and a parallel cache of built row views. append adds items
 * plus null placeholders, and getView builds each row once on demand and reuses it. When more is
 * set, one extra position past the items shows a footer whose button calls showMore. createRow
 * adds a section header above a row whose section string differs from the previous item's.
 */
package com.ralrilio.android.ui.common.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrilio.android.R;

import java.util.ArrayList;

public abstract class APCEAdapter<T> extends BaseAdapter {
	
	public enum Section {
		NONE,
		BY_CATEGORY,
		BY_DATE
	};
	
	protected Activity activity;
	protected Section section;
	
	/**
	 * We keep the generated rows in a separate array list. Its entries must match the ones from items.
	 */
	protected ArrayList<View> rows = new ArrayList<View>();

	
	protected ArrayList<T> items = new ArrayList<T>();					// item to display
	protected boolean more = false;										// true if extra element (more) is required at the end

	public APCEAdapter(Activity activity, Section section) {
		this.activity = activity;
		this.section = section;
	}

	protected abstract int getRowLayout();
	protected abstract int getRulerId();
	protected abstract void setupView(View rowView, T item);
	
	/**
	 * Hook for the footer's more button; it does nothing unless a subclass overrides it.
	 */
	protected void showMore() {
		
		
	}
	
	public void append(ArrayList<T> other, boolean hasMore) {

		items.addAll(other);
		more = hasMore;
		for (int i=0; i<other.size(); ++i) {
			rows.add(null); 
		}
	}

	public void clear() {
		items.clear();
		rows.clear();
		more = false;
	}
	
	
	public Object getItem(int index) {
		// Past the last item it returns null, which getItemViewType and getView treat as the more
		// footer.
		return index < items.size() ? items.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) == null ? 0 : 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		T item = (T)getItem(position);
		if (item != null) {
			// Item rows ignore convertView and come from the cache, so each row keeps its header
			// and ruler state.
			if (rows.get(position) == null) {
				rows.set(position, createRow(item, position));
			}
			row = rows.get(position);
		} else {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.more_footer, null, false);
				Button moreButton = (Button) convertView.findViewById(R.id.moreButton);
				moreButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showMore();
					}
					
				});
			}
			row = convertView;
		}

		return row;
	}
	
	View createRow(T item, int position) {
		
		View row = activity.getLayoutInflater().inflate(getRowLayout(), null, false);
		setupView(row, item);
		
		
		// build the section separation layout
		String sectionTitle = null;
		// For items in categories A, A, B: position 0 gets header "A", position 1 none, and
		// position 2 gets "B".
		if (this.section != Section.NONE) {
			if (position == 0) {
				sectionTitle = getSectionString(item);
			} else {
				T previous = items.get(position-1);
				final String previousSection = getSectionString(previous);
				final String currentSection = getSectionString(item);
				if (!previousSection.equals(currentSection)) {
					sectionTitle = currentSection;
				}
			}
		}
		
		
		if (sectionTitle != null) {
			TextView header = (TextView)activity.getLayoutInflater().inflate(R.layout.list_header, null, false);
			header.setText(sectionTitle);
			LinearLayout container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.VERTICAL);
			container.addView(header);
			container.addView(row);
			
			// Hides the ruler under the previous row when a new section starts there, but only if
			// that row was already built.
			hidePreviousRowRuler(position);
			row = container;
		}
		
		return row;
	}
	
	/**
	 * The default returns the same empty string for every item, so no header appears after
	 * position 0.
	 */
	protected String getSectionString(T item) {
		return "";
	}
	
	void hidePreviousRowRuler(int position) {
		
		if (position > 0 && rows.get(position-1) != null) {
			View ruler = rows.get(position-1).findViewById(getRulerId());
			if (ruler != null) {
				ruler.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		// The extra position holds the more footer.
		return more ? items.size() + 1 : items.size();
	}
	
	public ArrayList<T> getItems() {
		return items;
	}
}
