/*
 * Small helpers: reading a whole stream into a string, parsing day/month/year dates, and keeping
 * the raw date of the last news update in private shared preferences. The date is saved exactly as
 * given and only parsed when read back, for display in French long format.
 */
package com.ralrilio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	private static final String PREF_NAME = "com.ralrilio";
	private static final String LAST_DATE_UPDATE_NEWS = "lAST_DATE_UPDATE_NEWS";
	
	
	/**
	 * Reads in 1 KB chunks until read returns -1 and decodes with the platform default charset. An
	 * IOException returns whatever was read so far, and the stream is not closed here.
	 */
	public static String streamToString(InputStream input) {

        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
        int bytesRead = 0;

        try {
            while(-1 != (bytesRead = input.read(buffer))) {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return new String(output.toByteArray());
    }
	
	
	/**
	 * Expects day/month/year, e.g. "05/03/2012" gives 5 March 2012. Month is 3 - 1 = 2 because
	 * Calendar months start at 0, and the time of day is the current time. An empty string gives
	 * null; fewer than three parts or non-numeric parts throw.
	 */
	public static Date dateFromStr(String date){
		Date dateResult=null;
		if(!date.equals("")){
			  String[] tabDateResult=date.split("/");
			  int day =Integer.parseInt( tabDateResult[0]);
			  int month=Integer.parseInt(tabDateResult[1]);
			  int year=Integer.parseInt(tabDateResult[2]);
	  
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(year, month - 1, day);
	        dateResult= calendar.getTime();
			}
		return dateResult;
	}
	
	public static String getLastFormattedStrDateNewsUpdate(Activity context){
		SharedPreferences prefs =  context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String strDate=prefs.getString(LAST_DATE_UPDATE_NEWS, "");
		// The long date style in French spells out the month name.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG,Locale.FRANCE);
		Date dateLastUpdate=dateFromStr(strDate);
		// An empty stored value stays empty, so callers get "" before any update has been
		// recorded.
		if(dateLastUpdate!=null)
			strDate=df.format(dateLastUpdate);
		return strDate;
	}
	
	public static void setLastRawStrDateNewsUpdate(String rawDate,Activity context){
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LAST_DATE_UPDATE_NEWS,rawDate);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}
	
	/**
	 * True as soon as any non-empty string is stored, even one that dateFromStr could not parse.
	 */
	public static Boolean isDateLastUpdateSet(Activity context){
		Boolean result=false;
		SharedPreferences prefs =  context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String strDate=prefs.getString(LAST_DATE_UPDATE_NEWS, "");
		if(!strDate.equals("")){
			result=true;
		}
		return result;
	}

}
