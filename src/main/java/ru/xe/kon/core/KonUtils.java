/*
 * Static helpers that format hours and minutes as zero-padded HH:MM text and today's date as
 * day.month.year.
 */
package ru.xe.kon.core;

import java.util.Calendar;
import java.util.Date;

public class KonUtils {
	
	public static String getTwoDigitFormat(Integer value){
		// Null becomes -1 so it takes the negative branch, e.g. 7 gives "07", null or -3 gives
		// "--".
		int i = value==null?-1:value.intValue();
		String result;
		if (i >= 0) {
			result = String.valueOf(i);
			if (result.length()==1){
				result = "0"+result;
			}
		} else {
			result = "--";
		}
		return result;
	}
	
	public static String getTimeFormat(Integer hours, Integer minutes){
		return getTwoDigitFormat(hours)+":"+getTwoDigitFormat(minutes);	
	}
	
	public static String getCurrentDate() {
		StringBuffer result = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		result.append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		result.append(".");
		// Calendar months start at zero, hence the plus one; day and month stay unpadded.
		result.append(String.valueOf(calendar.get(Calendar.MONTH) + 1));
		result.append(".");
		result.append(String.valueOf(calendar.get(Calendar.YEAR)));
		return result.toString();
	}

}
