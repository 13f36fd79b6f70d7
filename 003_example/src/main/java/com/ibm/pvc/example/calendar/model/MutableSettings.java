package com.ibm.pvc.example.calendar.model;

/**
 * This class represents the user's settings that are adjustable using the 
 * Settings page.
 */
public class MutableSettings extends Settings
{
	/**
	 * Create an instance of MutableSettings with no values set.
	 */
	public MutableSettings()
	{
		// All fields keep the Java defaults (false, 0 and null) until the setters are called.
		super();
	}

	/**
	 * Create an instance of MutableSettings containing the values from the
	 * specified <code>Settings</code> object.
	 * 
	 * @param settings the <code>Settings</code> object from which values should
	 *            be copied.
	 */
	public MutableSettings(Settings settings)
	{
		super();
		// Copies each field, so later setter calls on this object leave the source Settings
		// unchanged. The values are copied as they are, without re-running the setters' checks.
		this.dailyTimeGridFirstHour = settings.getDailyTimeGridFirstHour();
		this.dailyTimeGridLastHour = settings.getDailyTimeGridLastHour();
		this.defaultAction = settings.getDefaultAction();
		this.showDailyTimeGrid = settings.isShowDailyTimeGrid();
		this.titlesBgColor = settings.titlesBgColor;
		this.titlesFgColor = settings.titlesFgColor;
		this.overflowSupported = settings.overflowSupported;
	}

	/**
	 * Change the "hour" in which the Daily Calendar View's time grid starts.
	 * 
	 * @param dailyTimeGridFirstHour the first hour
	 * @throws IllegalArgumentException if the value is outside the range 0..23
	 */
	public void setDailyTimeGridFirstHour(int dailyTimeGridFirstHour) throws 
	    IllegalArgumentException
	{
		// The range is inclusive: 0 and 23 are accepted, and -1 or 24 throw. Only the range is
		// checked; the first and last hours are not compared with each other here.
		if (dailyTimeGridFirstHour < 0 || dailyTimeGridFirstHour > 23)
			throw new IllegalArgumentException();
		this.dailyTimeGridFirstHour = dailyTimeGridFirstHour;
	}

	/**
	 * Change the "hour" in which the Daily Calendar View's time grid ends.
	 * 
	 * @param dailyTimeGridLastHour the last hour
	 * @throws IllegalArgumentException if the value is outside the range 0..23
	 */
	public void setDailyTimeGridLastHour(int dailyTimeGridLastHour) throws
	    IllegalArgumentException
	{
		if (dailyTimeGridLastHour < 0 || dailyTimeGridLastHour > 23)
			throw new IllegalArgumentException();
		this.dailyTimeGridLastHour = dailyTimeGridLastHour;
	}

	/**
	 * Change the default action to be taken when the application is launched.
	 * Valid values are "DayInfo", "WeekInfo", "MonthInfo" and "Settings".
	 *  
	 * @param defaultAction the default action
	 * @throws IllegalArgumentException if the value is not one of the enumerated
	 * values.
	 */
	public void setDefaultAction(String defaultAction) throws IllegalArgumentException
	{
		// The match uses equals, so it is case-sensitive: "dayinfo" is rejected. A null argument
		// is also rejected, because equals(null) is false for every listed name.
		boolean valid = false;
		for (int i=0; i<VALID_DEFAULT_ACTIONS.length && !valid; i++)
			if (VALID_DEFAULT_ACTIONS[i].equals(defaultAction)) valid = true;
		if (!valid) throw new IllegalArgumentException();
		this.defaultAction = defaultAction;
	}

	/**
	 * Change whether the Daily Calendar View's time grid is displayed.
	 * 
	 * @param showDailyTimeGrid <code>true</code> if the grid should be displayed.
	 */
	public void setShowDailyTimeGrid(boolean showDailyTimeGrid)
	{
		this.showDailyTimeGrid = showDailyTimeGrid;
	}

	/**
	 * Change the background color of titles.
	 * 
	 * @param color the colour name
	 */
	public void setTitlesBgColor(String color)
	{
		this.titlesBgColor = color;
	}

	/**
	 * Change the foreground color of titles.
	 * 
	 * @param color the colour name
	 */
	public void setTitlesFgColor(String color)
	{
		this.titlesFgColor = color;
	}

	/**
	 * Change whether the calendar's overflow mode is supported.
	 * 
	 * @param overflowSupported <code>true</code> if overflow mode should be
	 * supported.
	 */
	public void setOverflowSupported(boolean overflowSupported)
	{
		this.overflowSupported = overflowSupported;
	}
}
