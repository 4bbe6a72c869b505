/*
 * Static helpers that turn dates and numbers into display strings and parse numbers back out of
 * free text.
 */
package com.ralrilio.android.backend;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class Formatting
{
	public static String formatDate(String stringDate)
	{
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.FRANCE);
		// Expects day/month/year. The month is lowered by one because Calendar months start at
		// zero, and fewer than three parts throws.
		String[] arrayStringDate = stringDate.split("/");
		Calendar calendar = Calendar.getInstance(Locale.FRANCE);
		calendar.set(Integer.parseInt(arrayStringDate[2]), Integer.parseInt(arrayStringDate[1])-1, Integer.parseInt(arrayStringDate[0]));
		return dateFormatter.format(calendar.getTime());
	}
	public static String formatAmount(double amount)
	{
		// Grouping and decimal separators come from the default locale; in an English one, 1234.5
		// gives "1,234.50 €".
		DecimalFormat myFormatter = new DecimalFormat("###,##0.00");
		return myFormatter.format(amount) + " €";
	}
	public static String formatPercentage(double percentage)
	{
		DecimalFormat myFormatter = new DecimalFormat("###,##0.##");
		return myFormatter.format(percentage) + " %";
	}
	public static String formatInt(int value)
	{
		DecimalFormat myFormatter = new DecimalFormat("###,###");
		return myFormatter.format(value);
	}
	
	
	public static double stringToDouble(String amount)
	{
		// Commas become dots before stripping, so "1 234,56 €" reduces to "1234.56". An empty
		// remainder fails to parse and yields 0.
		amount = amount.replace(',', '.');
		amount = amount.replaceAll("[^0123456789.]","");
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);    
		double retour = 0.0;
		try
		{
			retour = nf.parse(amount).doubleValue();
		}
		catch (ParseException e)
		{
			retour = 0;
		}
		return retour;
	}
	
	public static int stringToInt(String value)
	{
		String chiffre = value;
		// The minus sign and decimal point are stripped as well, so "-12.5" gives 125.
		chiffre = chiffre.replaceAll("[^0123456789]","");
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);    
		int retour = 0;
		try
		{
			retour = nf.parse(chiffre).intValue();
		}
		catch (ParseException e)
		{
			retour = 0;
		}
		return retour;
	}
}
