package com.ralrilio.android.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSettings {
	
	static final String PREFS_NAME = "user_settings"; // name of the preferences
	static final String ARTICLE_TEXT_SIZE_KEY = "article_text_size_v1_5"; // key of the text size index
	static final String LAST_RATE = "last_rate"; // key of the last rate index
	private static int[] textSizes = new int [] { 10, 11, 12, 14, 16, 20, 24 }; // Text size values
	private static int textSizeIndex = 0; // internal last user selected value
	
	
	/*
	 * Get the user preferences for the text size in articles if any, else defaults to middle value. Side-effect: populates static fields used in the methods below
	 */
	public static int readArticlesTextSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		textSizeIndex = settings.getInt(ARTICLE_TEXT_SIZE_KEY, textSizes.length / 2);
		return textSizes[textSizeIndex];
	}
	
	/*
	 * Check if we can decrease the article text size (size isn't min already)
	 */
	public static boolean canDecreaseArticlesTextSize() {
		return textSizeIndex > 0;
	}
	
	/*
	 * Check if we can increase the article text size (max hasn't been reached already)
	 */
	public static boolean canIncreaseArticlesTextSize() {
		return textSizeIndex < textSizes.length-1;
	}
	
	/*
	 * Update article text size if possible
	 **/
	public static boolean decreaseArticlesTextSize(Context context) {
		if (textSizeIndex > 0) {
			textSizeIndex--;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(ARTICLE_TEXT_SIZE_KEY, textSizeIndex);
			editor.commit();
			return true;
		}
		return false;
	}
	
	/*
	 * Update article text size if possible
	 **/
	public static boolean increaseArticlesTextSize(Context context) {
		if (textSizeIndex < textSizes.length-1) {
			textSizeIndex++;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(ARTICLE_TEXT_SIZE_KEY, textSizeIndex);
			editor.commit();
			return true;
		}
		return false;
	}
	
	/*
	 * Get the last rate index
	 */
	public static int getLastRateIndex(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(LAST_RATE, 0);
	}
	
	/*
	 * Save the last rate index
	 */
	public static void setLastRateIndex(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(LAST_RATE, value);
		editor.commit();
	}
	
}
