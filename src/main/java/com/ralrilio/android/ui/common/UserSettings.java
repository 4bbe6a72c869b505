package com.ralrilio.android.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSettings {
	
	static final String PREFS_NAME = "user_settings"; // name of the preferences
	static final String ARTICLE_TEXT_SIZE_KEY = "article_text_size_v1_5"; // key of the text size index
	static final String LAST_RATE = "last_rate"; // key of the last rate index
	private static int[] arraySize = new int [] { 10, 11, 12, 14, 16, 20, 24 }; // Text size values
	private static int arraySizeIndex = 0; // internal last user selected value
	
	
	/*
	 * Get the user preferences for the text size in articles if any, else defaults to middle value. Side-effect: populates static fields used in the methods below
	 */
	public static int readArticlesTextSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		arraySizeIndex = settings.getInt(ARTICLE_TEXT_SIZE_KEY, arraySize.length / 2);
		return arraySize[arraySizeIndex];
	}
	
	/*
	 * Check if we can decrease the article text size (size isn't min already)
	 */
	public static boolean canDecreaseArticlesTextSize() {
		return arraySizeIndex > 0;
	}
	
	/*
	 * Check if we can increase the article text size (max hasn't been reached already)
	 */
	public static boolean canIncreaseArticlesTextSize() {
		return arraySizeIndex < arraySize.length-1;
	}
	
	/*
	 * Update article text size if possible
	 **/
	public static boolean decreaseArticlesTextSize(Context context) {
		if (arraySizeIndex > 0) {
			arraySizeIndex--;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(ARTICLE_TEXT_SIZE_KEY, arraySizeIndex);
			editor.commit();
			return true;
		}
		return false;
	}
	
	/*
	 * Update article text size if possible
	 **/
	public static boolean increaseArticlesTextSize(Context context) {
		if (arraySizeIndex < arraySize.length-1) {
			arraySizeIndex++;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt(ARTICLE_TEXT_SIZE_KEY, arraySizeIndex);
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
		int lastRate = settings.getInt(LAST_RATE, 0);
		return lastRate;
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
