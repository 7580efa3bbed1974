/*
 * Turns an elapsed time in milliseconds into a short age string. Anything older than a week
 * becomes a calendar date; anything newer becomes a phrase such as "3 hours ago". Callers build an
 * instance from a month-name array and a unit-name array, usually taken from the static factory
 * methods, and then call RelativeAge. RelativeAge reads the public plural suffixes on every call,
 * so changing them affects later results.
 */
package com.oblanex.Formatters;

import java.util.Calendar;

public class AgeFormatter
{	
	/**
	 * Indexed directly by Calendar.MONTH, so it must hold twelve names in calendar order starting
	 * with January.
	 */
	private String[] _months;
	/**
	 * Only indexes 2 to 6 are read (day, hour, minute, second, and the trailing word), so any
	 * replacement array must keep the order that TimeUnits uses.
	 */
	private String[] _units;
	private boolean _noYear = true;
	
	private static final String constEmpty = "";
	private static final String constSpace = " ";
	private static final String constCommaSpace = ", ";
	
	private static final String JANUARY = "January";
	private static final String FEBRUARY = "February";
	private static final String MARCH = "March";
	private static final String APRIL = "April";
	private static final String MAY = "May";
	private static final String JUNE = "June";
	private static final String JULY = "July";
	private static final String AUGUST = "August";
	private static final String SEPTEMBER = "September";
	private static final String OCTOBER = "October";
	private static final String NOVEMBER = "November";
	private static final String DECEMBER = "December";
	private static final String JAN = "Jan";
	private static final String FEB = "Feb";
	private static final String MAR = "Mar";
	private static final String APR = "Apr";
	private static final String JUN = "Jun";
	private static final String JUL = "Jul";
	private static final String AUG = "Aug";
	private static final String SEP = "Sep";
	private static final String OCT = "Oct";
	private static final String NOV = "Nov";
	private static final String DEC = "Dec";
	private static final String YEAR = "year";
	private static final String YR = "yr";
	private static final String MONTH = "month";
	private static final String MTH = "mth";
	private static final String DAY = "day";
	private static final String DY = "dy";
	private static final String HOUR = "hour";
	private static final String HR = "hr";
	private static final String MINUTE = "minute";
	private static final String MIN = "min";
	private static final String SECOND = "second";
	private static final String SEC = "sec";
	private static final String AGO = "ago";
	private static final String S = "s";
	
	/**
	 * Appended to a unit name only when the count is above 1; replacing these lets other languages
	 * or styles supply their own plural endings.
	 */
	public String PluralAppendYear = S;
	public String PluralAppendMonth = S;
	public String PluralAppendDay = S;
	public String PluralAppendHour = S;
	public String PluralAppendMinute = S;
	public String PluralAppendSecond = S;
	
	public static String[] Months()
	{
		return new String[]
		{
			JANUARY,
			FEBRUARY,
			MARCH,
			APRIL,
			MAY,
			JUNE,
			JULY,
			AUGUST,
			SEPTEMBER,
			OCTOBER,
			NOVEMBER,
			DECEMBER
		};
	}
	public static String[] ShortMonths()
	{
		return new String[]
		{
			JAN,
			FEB,
			MAR,
			APR,
			MAY,
			JUN,
			JUL,
			AUG,
			SEP,
			OCT,
			NOV,
			DEC
		};
	}
	/**
	 * Each call builds a new array, so a caller can change its copy without affecting other
	 * formatters.
	 */
	public static String[] TimeUnits()
	{
		return new String[]
		{
			YEAR,
			MONTH,
			DAY,
			HOUR,
			MINUTE,
			SECOND,
			AGO
		};
	}
	/**
	 * Keeps AGO at index 6, the same position as in TimeUnits, so either array can be passed to
	 * the constructor.
	 */
	public static String[] ShortTimeUnits()
	{
		return new String[]
		{
			YR,
			MTH,
			DY,
			HR,
			MIN,
			SEC,
			AGO
		};
	}
	
	/**
	 * Stores the array references as given, so later changes the caller makes to those arrays show
	 * up in the output.
	 */
	public AgeFormatter(String[] Months, String[] Units, boolean excludeYear)
	{
		_months = Months;
		_units = Units;
		_noYear = excludeYear;
	}
	
	public String RelativeAge(long millis, Calendar originalDate)
	{
		// Whole seconds; any remainder under one second is dropped by integer division.
		int total = (int)(millis / 1000);
		
		String result = constEmpty;
		
		// The test is strictly greater than 604800 seconds, so exactly one week still falls
		// through to the days branch and reads "7 days ago".
		if (total > 60*60*24*7) {
			// Date 
			if (!_noYear)
			{
				result += Integer.toString(originalDate.get(Calendar.YEAR)) + constCommaSpace;
			}
			
			// Calendar.MONTH is zero-based
			result += _months[originalDate.get(Calendar.MONTH)] + constSpace;
			
			result += originalDate.get(Calendar.DAY_OF_MONTH);
		}
		else if (total > 60 * 60 * 24)
		{
			// Age like "17 days ago"
			int age = total / (60 * 60 * 24);
			// Only counts above 1 take the suffix, so both 0 and 1 stay singular.
			String plural = constEmpty;
			
			if (age > 1)
			{
				plural = PluralAppendDay;
			}
			
			result = constEmpty;
			
			// Example: 200000 seconds gives 200000 / 86400 = 2, which with the default arrays
			// reads "2 days ago".
			result += age + constSpace + _units[2] + plural + constSpace + _units[6];
		}
		else if (total > 60 * 60)
		{
			// Age like "17 hours ago"
			int age = total / (60 * 60);
			// Exactly 86400 seconds fails the strict day test and lands here, reading "24 hours
			// ago".
			String plural = constEmpty;
			
			if (age > 1)
			{
				plural = PluralAppendHour;
			}
			
			result = constEmpty;
			
			result += age + constSpace + _units[3] + plural + constSpace + _units[6];
		}
		else if (total > 60)
		{
			// Age like "17 minutes ago"
			int age = total / 60;
			String plural = constEmpty;
			
			if (age > 1)
			{
				plural = PluralAppendMinute;
			}
			
			result = constEmpty;
			
			result += age + constSpace + _units[4] + plural + constSpace + _units[6];
		}
		else
		{
			// Age like "17 seconds ago"
			int age = total;
			String plural = constEmpty;
			
			if (age > 1)
			{
				plural = PluralAppendSecond;
			}
			
			result = constEmpty;
			
			// Covers everything up to 60 seconds; for example, 45 gives "45 seconds ago" and 1
			// gives "1 second ago".
			result += age + constSpace + _units[5] + plural + constSpace + _units[6];
		}
		
		return result;
	}
}
