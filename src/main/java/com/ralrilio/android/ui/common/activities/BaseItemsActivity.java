/*
 * Shows one item at a time from a list of parcelable items passed in by intent, with up and down
 * arrow buttons to step through it. show() packs the list, the starting index and the title into
 * the intent. onCreate unpacks them, draws the starting item through the subclass's updateForItem
 * and sets which arrows are enabled. The two step handlers keep currentItem within bounds, redraw,
 * and refresh the arrows.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import com.ralrilio.android.R;

import java.util.ArrayList;

public abstract class BaseItemsActivity<Type extends Parcelable> extends BaseActivity{
	
	protected ArrayList<Type>	items;
	/**
	 * Index into items. The steps keep it between 0 and items.size()-1, but the value from the
	 * intent is only range-checked before the first draw.
	 */
	protected int 				currentItem = 0;
	
	private static final String ITEMS_KEY = "pois";
	private static final String CURRENT_ITEM_KEY = "current_item";
	private static final String TITLE_KEY = "title_item";
	
	public static <Type extends Parcelable> void show(Context context, String title, ArrayList<Type> items, int initialItem, Class<? extends BaseItemsActivity<Type>> cls) {
	    Intent intent = new Intent(context, cls);
		intent.putExtra(ITEMS_KEY, items);
		intent.putExtra(CURRENT_ITEM_KEY, initialItem);
		intent.putExtra(TITLE_KEY, title);
		context.startActivity(intent);
	}
	
	protected abstract void updateForItem(Type item);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.items = getIntent().getParcelableArrayListExtra(ITEMS_KEY);
		this.currentItem = getIntent().getIntExtra(CURRENT_ITEM_KEY, 0);
		String title = getIntent().getStringExtra(TITLE_KEY);

		setTitle(title);
		
		buttonSearch.setVisibility(View.VISIBLE);
		buttonMenu.setVisibility(View.VISIBLE);
		buttonPlus.setVisibility(View.GONE);
		
		buttonArrowUp.setVisibility(View.VISIBLE);
		buttonArrowDown.setVisibility(View.VISIBLE);
		logoImageView.setVisibility(View.GONE);

		// A starting index past the end draws nothing instead of failing; the arrows are still set
		// below.
		if(currentItem < items.size()) {
			updateForItem(items.get(currentItem));
		}

		updateItemsButtons();
	}

	private void updateItemsButtons() {
		ImageButton next = (ImageButton)findViewById(R.id.imageButtonArrowDown);
		// With 3 items, index 2 disables the down (next) arrow and enables the up (previous) one;
		// index 0 does the opposite.
		if (currentItem < items.size()-1) {
			next.setEnabled(true);
		} else {
			next.setEnabled(false);
		}
		ImageButton prev = (ImageButton)findViewById(R.id.imageButtonArrowUp);
		if (currentItem > 0) {
			prev.setEnabled(true);
		} else {
			prev.setEnabled(false);
		}
	}

	/**
	 * Takes the clicked view so it can be wired as an onClick handler; at the last item it only
	 * refreshes the arrows.
	 */
	public void showNextItem(View v) {
		if (currentItem < items.size()-1) {
			currentItem++;
			updateForItem(items.get(currentItem));
		}
		updateItemsButtons();
	}

	public void showPrevItem(View v) {
		if (currentItem > 0) {
			currentItem--;
			updateForItem(items.get(currentItem));
		}
		updateItemsButtons();
	}
	
	/**
	 * Requires a non-empty list and an index within it.
	 */
	protected Type getCurrentItem() {
		return items.get(currentItem);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		//Save current item and title into the intent
		getIntent().putExtra(CURRENT_ITEM_KEY, currentItem);
		// Writes the index and the shown title back into the activity's intent, under the same
		// extras that onCreate reads.
		getIntent().putExtra(TITLE_KEY, titleTextView.getText());
	}
}
