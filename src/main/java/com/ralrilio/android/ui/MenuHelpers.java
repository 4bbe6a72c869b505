/*
 * Styles a shared section menu so that the current section's button appears selected and disabled
 * and the others appear normal. The current section lives in one static field set through
 * setCurrentSection; HomeActivity resets it to ACTIVITY_NONE on resume. setupMenu reads it when a
 * menu view is set up and maps it to a button id through getButtonIdFromSection.
 */
package com.ralrilio.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;

public class MenuHelpers {

	/**
	 * Packed as ARGB color ints with an alpha byte of 0xFF, so both colors are fully opaque.
	 */
	private static final int LIGHT_GREY_COLOR = (0xFF << 24) | (0xCE << 16) | (0xD0 << 8) | 0xCD;
	private static final int DARK_GREY_COLOR = (0xFF << 24) | (0x88 << 16) | (0x88 << 8) | 0x88;

	/**
	 * Shared by every menu; ACTIVITY_NONE matches no button.
	 */
	private static int currentSection = HomeActivity.ACTIVITY_NONE;

	public static void setCurrentSection(int section) {
		currentSection = section;
	}

	public static void setupMenu(View menu) {
		// The five arrays are parallel: index i describes the same item in each, so they must keep
		// the same length and order. For example, index 2 pairs menuHelp with menu_icon_help,
		// text_help and the aide drawables.
		int[] itemIds = { R.id.menuCreate, R.id.menuNews, R.id.menuHelp,
				R.id.menuVideos, R.id.menuEvent, R.id.menuServicesPlus };
		int[] iconIds = {R.id.menu_icon_create, R.id.menu_icon_news, R.id.menu_icon_help,
				R.id.menu_icon_videos, R.id.menu_icon_events, R.id.menu_icon_services_plus};
		int[] textIds = {R.id.text_create, R.id.text_news, R.id.text_help,
				R.id.text_videos, R.id.text_events, R.id.text_services_plus};
		int[] normalIconRes = {R.drawable.menu_icon_creer, R.drawable.menu_icon_actualite, 
				R.drawable.menu_icon_aide, R.drawable.menu_icon_videos, 
				R.drawable.menu_icon_evenement, R.drawable.menu_icon_service};
		int[] selectedIconRes = { R.drawable.menu_icon_creer_selected, R.drawable.menu_icon_actualite_selected,
				R.drawable.menu_icon_aide_selected, R.drawable.menu_icon_videos_selected,
				R.drawable.menu_icon_evenement_selected, R.drawable.menu_icon_service_selected};

		for (int i = 0; i < itemIds.length; i++) {
			int id = itemIds[i];
			Button b = (Button) menu.findViewById(id);
			ImageView iv = (ImageView) menu.findViewById(iconIds[i]);
			TextView tv = (TextView) menu.findViewById(textIds[i]);
			// At most one item matches. With no section the id is -1, which no generated resource
			// id equals, so every item takes the normal style.
			if (id == getButtonIdFromSection(currentSection)) {
				b.setBackgroundColor(LIGHT_GREY_COLOR);
				// Disabled so the current section cannot be reopened from its own menu.
				b.setEnabled(false);

				iv.setImageDrawable(menu.getResources().getDrawable(selectedIconRes[i]));

				tv.setTextColor(DARK_GREY_COLOR);
			} else {
				b.setBackgroundDrawable(menu.getResources().getDrawable(R.drawable.menu_button));
				b.setEnabled(true);

				iv.setImageDrawable(menu.getResources().getDrawable(normalIconRes[i]));

				tv.setTextColor(menu.getResources().getColor(R.color.white));
			}
		}
	}

	static int getButtonIdFromSection(int section) {
		// -1 is returned for any code outside the six sections, including ACTIVITY_NONE.
		int id = -1;

		switch (section) {
		case HomeActivity.ACTIVITY_CREATE_OR_START:
			id = R.id.menuCreate;
			break;
		case HomeActivity.ACTIVITY_NEWS:
			id = R.id.menuNews;
			break;
		case HomeActivity.ACTIVITY_HELP:
			id = R.id.menuHelp;
			break;
		case HomeActivity.ACTIVITY_VIDEOS:
			id = R.id.menuVideos;
			break;
		case HomeActivity.ACTIVITY_EVENTS:
			id = R.id.menuEvent;
			break;
		case HomeActivity.ACTIVITY_SERVICES:
			id = R.id.menuServicesPlus;
			break;
		}

		return id;
	}
}
