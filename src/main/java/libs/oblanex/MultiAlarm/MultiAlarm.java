package libs.oblanex.MultiAlarm;

import android.util.Log;

import java.util.Calendar;

/**
 * This class represents an alarm setting.
 * On the one hand, it can be used to define an alarm setting, on the other hand
 * it can be used to display and manipulate the data of an alarm entry.
 * It also can serialize itself for persisting the alarm settings.
 * 
 * Internally it uses a MultiAlarmManager as its parent to communicate with
 * other list entries and cause data to be persisted.
 */
public class MultiAlarm {
	//the default message to use if none is set
	protected final static String stdMessage = "Guten Morgen!";

	//the MultiAlarmManager that is using this object
	protected MultiAlarmManager manager = null;

	//the hour at which the alarm should fire. midnight = 0, noon = 12...
	private int hour = 6;
	//the minute to use (with hour it completes the time the alarm should fire)
	private int minute = 0;
	//the preset number of minutes to snooze when the snooze functionality is invoked
	private int snoozeMinutes = 5;
	//the preset volume level of the alarm
	private int volume = 0;
	//the days the alarm should be active (at a specific time, if it hasn't been dismissed or snoozed)
	private boolean monday = false;
	private boolean tuesday = false;
	private boolean wednesday = false;
	private boolean thursday = false;
	private boolean friday = false;
	private boolean saturday = false;
	private boolean sunday = false;
	//whether the alarm is currently active. if this isn't set, the rest are ignored.
	private boolean enabled = false;
	//an internal name to identify the alarm setting
	private String name = "";
	//the message that should accompany the alarm
	private String message = stdMessage;

	/**
	 * The default constructor for non internal use. The created MultiAlarm has
	 * no MultiAlarmManager parent.
	 */
	public MultiAlarm() {

	}

	/**
	 * A MultiAlarm instance with a determined MultiAlarmManager parent instance.
	 * 
	 * @param mam
	 *        the MultiAlarmManager to use.
	 */
	protected MultiAlarm(MultiAlarmManager mam) {
		//a parent can be passed for internal use
		manager = mam;
	}

	/**
	 * Getter method for the alarm state - if the alarm is enabled, it returns
	 * true.
	 * 
	 * @return returns true if the alarm is enabled.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * Getter method for the currently set number of minutes to snooze when
	 * triggering the snooze function of the alarm.
	 * 
	 * @return returns an integer value with the number of minutes.
	 */
	public int getSnoozeMinutes() {
		return snoozeMinutes;
	}

	/**
	 * Getter method for the volume level of the alarm.
	 * 
	 * @return returns the volume level, never below 0.
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * Getter method for the name of the alarm.
	 * 
	 * @return returns a String with the name of the alarm, if set. Its default
	 *         value is an empty string.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Getter method for the message associated with the alarm.
	 * 
	 * @return returns a String for the alarm message text.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Getter method for the hour of the alarm. It is represented as an 0 to 23
	 * int value, with 0 being midnight and 12 being noon.
	 * 
	 * @return returns an int value between 0 and 23.
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * Getter method for the minute of the alarm. It is represented as a 0 to 59
	 * int value.
	 * 
	 * @return returns an int value between 0 and 59.
	 */
	public int getMinute() {
		return minute;
	}

	/**
	 * Getter method to check on whether the alarm should fire on mondays. It only
	 * makes sense to check it if the alarm is enabled. Therefore, if the return
	 * value is true but the alarm is disabled, the -getEnabled- getter must be
	 * queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on mondays.
	 */
	public boolean getMonday() {
		return monday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on tuesdays. It
	 * only makes sense to check it if the alarm is enabled. Therefore, if the
	 * return value is true but the alarm is disabled, the -getEnabled- getter must
	 * be queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on tuesdays.
	 */
	public boolean getTuesday() {
		return tuesday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on wednesday. It
	 * only makes sense to check it if the alarm is enabled. Therefore, if the
	 * return value is true but the alarm is disabled, the -getEnabled- getter must
	 * be queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on wednesdays.
	 */
	public boolean getWednesday() {
		return wednesday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on thursdays. It only
	 * makes sense to check it if the alarm is enabled. Therefore, if the return
	 * value is true but the alarm is disabled, the -getEnabled- getter must be
	 * queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on thursdays.
	 */
	public boolean getThursday() {
		return thursday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on fridays. It only
	 * makes sense to check it if the alarm is enabled. Therefore, if the return
	 * value is true but the alarm is disabled, the -getEnabled- getter must be
	 * queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on fridays.
	 */
	public boolean getFriday() {
		return friday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on saturdays. It only
	 * makes sense to check it if the alarm is enabled. Therefore, if the return
	 * value is true but the alarm is disabled, the -getEnabled- getter must be
	 * queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on saturdays.
	 */
	public boolean getSaturday() {
		return saturday;
	}

	/**
	 * Getter method to check on whether the alarm should fire on sundays. It only
	 * makes sense to check it if the alarm is enabled. Therefore, if the return
	 * value is true but the alarm is disabled, the -getEnabled- getter must be
	 * queried, and the state must be respected.
	 * 
	 * @return returns true if the alarm fires on sundays.
	 */
	public boolean getSunday() {
		return sunday;
	}

	/**
	 * Setter method to enable or disable the alarm. A disabled alarm has no
	 * next alarm time and is therefore not scheduled.
	 * 
	 * @param flag
	 *        if true, the alarm will be run at the specified days and time. If
	 *        false, the alarm won't be rescheduled.
	 */
	public void setEnabled(boolean flag) {
		// Only a real change triggers a save, so calling this again with the same flag causes no
		// write. Like every setter here, it calls manager.save() only when a manager is set, from
		// createAlarm or the protected constructor. The public constructor leaves manager
		// null, so nothing is saved then.
		if (flag != enabled) {
			enabled = flag;
			if (manager != null)
				manager.save();
		}
	}

	/**
	 * Setter method to set the currently set number of minutes to snooze when
	 * triggering the snooze function of the alarm.
	 * Values below 0 are being internally set to 0.
	 * 
	 * @param newMins
	 *        the number of minutes to preset a function to snooze the alarm
	 *        with.
	 */
	public void setSnoozeMinutes(int newMins) {
		// Negative input is clamped to 0, e.g. -3 becomes 0. There is no upper bound.
		snoozeMinutes = newMins < 0 ? 0 : newMins;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method for the volume level of the alarm. Values below 0 are
	 * internally zeroed.
	 * 
	 * @param newVol
	 *        the volume level.
	 */
	public void setVolume(int newVol) {
		// Negative input is clamped to 0. There is no upper bound.
		volume = newVol < 0 ? 0 : newVol;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method for the name of the alarm. null is stored as an empty
	 * string.
	 * 
	 * @param newName
	 *        the string to use for the name of the alarm.
	 */
	public void setName(String newName) {
		// null becomes "", so serialize can always call replaceAll on name.
		name = newName == null ? "" : newName;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method for the message associated with the alarm. The MultiAlarm
	 * class uses a standard message if this is set to null or an empty string.
	 * 
	 * @param newMessage
	 *        the string to use for the message of the alarm.
	 */
	public void setMessage(String newMessage) {
		// Both null and "" map to stdMessage, so this setter can never store an empty message.
		message = newMessage == null || "".equals(newMessage) ? stdMessage
			: newMessage;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method for the hour of the alarm. It is represented as a 0 to 23
	 * int value, with 0 being midnight and 12 being noon.
	 * 
	 * @param newHour
	 *        an int value between 0 and 23.
	 */
	public void setHour(int newHour) {
		// Stored as given. The 0 to 23 range is not checked here.
		hour = newHour;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method for the minute of the alarm. It is represented as a 0 to 59
	 * int value.
	 * 
	 * @param newMinute
	 *        an int value between 0 and 59.
	 */
	public void setMinute(int newMinute) {
		// Stored as given. The 0 to 59 range is not checked here.
		minute = newMinute;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on mondays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newMonday
	 *        sets or unsets whether the alarm fires on mondays.
	 */
	public void setMonday(boolean newMonday) {
		monday = newMonday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on tuesdays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newTuesday
	 *        sets or unsets whether the alarm fires on tuesdays.
	 */
	public void setTuesday(boolean newTuesday) {
		tuesday = newTuesday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on wednesdays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newWednesday
	 *        sets or unsets whether the alarm fires on wednesdays.
	 */
	public void setWednesday(boolean newWednesday) {
		wednesday = newWednesday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on thursdays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newThursday
	 *        sets or unsets whether the alarm fires on thursdays.
	 */
	public void setThursday(boolean newThursday) {
		thursday = newThursday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on fridays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newFriday
	 *        sets or unsets whether the alarm fires on fridays.
	 */
	public void setFriday(boolean newFriday) {
		friday = newFriday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on saturdays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newSaturday
	 *        sets or unsets whether the alarm fires on saturdays.
	 */
	public void setSaturday(boolean newSaturday) {
		saturday = newSaturday;
		if (manager != null)
			manager.save();
	}

	/**
	 * Setter method to represent whether the alarm should fire on sundays.
	 * Enabling this flag has no effect if the alarm is disabled (-setEnabled-).
	 * 
	 * @param newSunday
	 *        sets or unsets whether the alarm fires on sundays.
	 */
	public void setSunday(boolean newSunday) {
		sunday = newSunday;
		if (manager != null)
			manager.save();
	}

	/**
	 * This method serializes the alarm settings to a String-representation for
	 * disk- or preference-persisting.
	 * 
	 * @return returns the String representation of the alarm settings.
	 */
	public String serialize() {
		// The field order is the storage format: hour, minute, the Monday to Sunday flags, snooze,
		// volume, name, message, enabled, joined by "-". deserialize reads the same indexes 0 to
		// 13, so both methods must change together. For example, 7:30 on weekdays, snooze 5,
		// volume 3, name "a-b", message "Hi", enabled gives
		// "7-30-1-1-1-1-1-0-0-5-3-a[MINUS]b-Hi-1".
		String ser = "";

		ser += hour;
		ser += "-";
		ser += minute;
		ser += "-";
		ser += (monday ? "1" : "0");
		ser += "-";
		ser += (tuesday ? "1" : "0");
		ser += "-";
		ser += (wednesday ? "1" : "0");
		ser += "-";
		ser += (thursday ? "1" : "0");
		ser += "-";
		ser += (friday ? "1" : "0");
		ser += "-";
		ser += (saturday ? "1" : "0");
		ser += "-";
		ser += (sunday ? "1" : "0");
		ser += "-";
		ser += snoozeMinutes;
		ser += "-";
		ser += volume;
		ser += "-";
		// "-" is the field separator, so dashes inside text are written as "[MINUS]" and restored
		// by deserialize.
		ser += name.replaceAll("-", "[MINUS]");
		ser += "-";
		ser += message.replaceAll("-", "[MINUS]");
		ser += "-";
		ser += (enabled ? "1" : "0");

		// Logging is wrapped so that a failure while logging never loses the result.
		try {
			if (MultiAlarmManager.DEBUG)
				MultiAlarmManager.Log("serialized: " + ser);
		} catch (Exception exc) {
			Log.e("EXC in MultiAlarm.java.serialize", "See stack trace on next line.");
			exc.printStackTrace();
		}

		return ser;
	}

	/**
	 * This method sets the alarm settings on a String-representation that has
	 * been serialized before.
	 * 
	 * @param ser
	 *        the String representation of the alarm settings.
	 */
	public void deserialize(String ser) {
		//set default values
		hour = 6;
		minute = 0;
		// These defaults apply to any field that is missing or unparsable in ser. They differ from
		// the field initializers: every day is on and snooze is 0 instead of 5.
		monday = true;
		tuesday = true;
		wednesday = true;
		thursday = true;
		friday = true;
		saturday = true;
		sunday = true;
		enabled = false;
		snoozeMinutes = 0;
		volume = 0;
		name = "";
		message = stdMessage;

		// Fields are found only by position. String.split drops trailing empty strings, so an
		// empty last field counts as a missing one.
		String[] parts = ser.split("-");

		// Each field is parsed in its own try. A short or malformed string keeps the default only
		// for the missing or bad fields. For example, a 13-part string leaves enabled false.
		try {
			hour = Integer.parseInt(parts[0]);
		} catch (Exception ignore) {}

		try {
			minute = Integer.parseInt(parts[1]);
		} catch (Exception ignore) {}

		try {
			monday = stringBoolean(parts[2]);
		} catch (Exception ignore) {}

		try {
			tuesday = stringBoolean(parts[3]);
		} catch (Exception ignore) {}

		try {
			wednesday = stringBoolean(parts[4]);
		} catch (Exception ignore) {}

		try {
			thursday = stringBoolean(parts[5]);
		} catch (Exception ignore) {}

		try {
			friday = stringBoolean(parts[6]);
		} catch (Exception ignore) {}

		try {
			saturday = stringBoolean(parts[7]);
		} catch (Exception ignore) {}

		try {
			sunday = stringBoolean(parts[8]);
		} catch (Exception ignore) {}

		try {
			snoozeMinutes = Integer.parseInt(parts[9]);
		} catch (Exception ignore) {}

		try {
			volume = Integer.parseInt(parts[10]);
		} catch (Exception ignore) {}

		try {
			// This reverses the escaping done in serialize.
			name = parts[11].replaceAll("\\[MINUS\\]", "-");
		} catch (Exception ignore) {}

		try {
			message = parts[12].replaceAll("\\[MINUS\\]", "-");
		} catch (Exception ignore) {}

		try {
			enabled = stringBoolean(parts[13]);
		} catch (Exception ignore) {}

		try {
			if (MultiAlarmManager.DEBUG)
				MultiAlarmManager.Log("deserialized: hour=" + hour + " minute="
					+ minute + " Mo=" + monday + " Di=" + tuesday + " Mi="
					+ wednesday + " Do=" + thursday + " Fr=" + friday + " Sa="
					+ saturday + " So=" + sunday + " volume=" + volume + " snooze="
					+ snoozeMinutes + " name=" + name + " message=" + message);
		} catch (Exception exc) {
			Log.e("EXC in MultiAlarm.java.deserialize", "See stack trace on next line.");
			exc.printStackTrace();
		}
	}

	/**
	 * This is an internal method used to parse a boolean value from its String
	 * representation.
	 * 
	 * @param s
	 *        the String representation of the boolean value.
	 * @return returns the boolean-deserialization of the string that should have
	 *         serialized a boolean before.
	 */
	private static boolean stringBoolean(String s) {
		// Anything other than exactly "0" counts as true, including "" and "yes".
		return !"0".equals(s);
	}

	/**
	 * This method determines when the next scheduled alarm event for this
	 * instance is.
	 * 
	 * @return returns a timestamp (milliseconds since 01.01.1970, like all dates
	 *         in Java) for the alarm, or 0 if there is none.
	 */
	public long nextAlarm() {
		// A disabled alarm returns 0, which scheduleNextAlarm treats as no alarm.
		if (!enabled)
			return 0;

		// The week is listed twice, starting on Monday, so a scan that starts at today's index can
		// run into next week without wrapping. Today's index is at most 6, so the same weekday a
		// week later sits at most at 13. Any active day is therefore always found.
		boolean[] actives = new boolean[] {monday, tuesday, wednesday, thursday,
			friday, saturday, sunday, monday, tuesday, wednesday, thursday,
			friday, saturday, sunday};
		// wakeCal starts at the current time. Only hour, minute and second are replaced, so the
		// first candidate is today at the alarm time.
		Calendar wakeCal = Calendar.getInstance();
		int dayptr = 0;
		int today = wakeCal.get(Calendar.DAY_OF_WEEK);
		// Captured before the fields change, to serve as the reference for what is in the past.
		long nowMillis = wakeCal.getTimeInMillis();

		wakeCal.set(Calendar.HOUR_OF_DAY, hour);
		wakeCal.set(Calendar.MINUTE, minute);
		wakeCal.set(Calendar.SECOND, 0);
		wakeCal.setLenient(true);

		switch (today) { //Calendar is 1=sunday based, but array is 0=monday based
			case Calendar.MONDAY:
				dayptr = 0;
				break;
			case Calendar.TUESDAY:
				dayptr = 1;
				break;
			case Calendar.WEDNESDAY:
				dayptr = 2;
				break;
			case Calendar.THURSDAY:
				dayptr = 3;
				break;
			case Calendar.FRIDAY:
				dayptr = 4;
				break;
			case Calendar.SATURDAY:
				dayptr = 5;
				break;
			case Calendar.SUNDAY:
				dayptr = 6;
				break;
		}

		//loop from today to the next 2 weeks to look for the next day that is active
		for (; dayptr < actives.length; dayptr++) {
			if (actives[dayptr]) {
				// The comparison is strict, so a time equal to now or already passed is skipped.
				// For example, at 08:00 a 07:00 alarm active only on today's weekday is found at
				// index + 7, one week later.
				long thenMillis = wakeCal.getTimeInMillis();

				//do not allow scheduling in the past
				if (nowMillis < thenMillis) {
					try {
						if (MultiAlarmManager.DEBUG)
							MultiAlarmManager.Log("next wakeup=" + thenMillis + " for " + hour
								+ ":" + minute);
					} catch (Exception exc) {
						Log.e("EXC in MultiAlarm.java.nextAlarm", "See stack trace on next line.");
						exc.printStackTrace();
					}

					return thenMillis;
				}
			}

			// The day advances on inactive days too, which keeps wakeCal on the day that dayptr
			// points at. Adding a day rolls over into the next month or year.
			wakeCal.add(Calendar.DAY_OF_WEEK, 1);
		}

		try {
			if (MultiAlarmManager.DEBUG)
				MultiAlarmManager.Log("no wakeup for " + hour + ":" + minute);
		} catch (Exception exc) {
			Log.e("EXC in MultiAlarm.java.nextAlarm", "See stack trace on next line.");
			exc.printStackTrace();
		}

		// Reached only when no day flag is set.
		return 0;
	}

	/**
	 * Computes the time at which a snooze started now would end.
	 * 
	 * @return returns the current time plus the snooze minutes in milliseconds.
	 */
	public long timestampForSnoozeEnd() {
		// Example: a 5-minute snooze at 07:58:10 ends at 08:03:10. A snooze of 0 gives the current
		// time.
		Calendar c = Calendar.getInstance();
		c.setLenient(true);
		c.add(Calendar.MINUTE, snoozeMinutes);

		return c.getTimeInMillis();
	}
}
