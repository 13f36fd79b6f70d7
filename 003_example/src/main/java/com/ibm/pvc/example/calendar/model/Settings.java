package com.ibm.pvc.example.calendar.model;

/**
 * This class represents the user's settings that are adjustable using the 
 * Settings page.
 */
public class Settings
{
	/**
	 * The fields are protected so that MutableSettings can assign them directly, while this class
	 * offers only getters.
	 */
	protected boolean showDailyTimeGrid;
	protected int dailyTimeGridFirstHour;
	protected int dailyTimeGridLastHour;
	protected String defaultAction;
	protected String titlesBgColor;
	protected String titlesFgColor;
	protected boolean overflowSupported;
	/**
	 * The setters accept only these exact, case-sensitive names. The arrays are static but not
	 * final, so one shared copy serves all instances.
	 */
	protected static String[] VALID_DEFAULT_ACTIONS = {
		"DayInfo", "WeekInfo", "MonthInfo", "Settings"
	};
	protected static String[] VALID_COLORS = {
		"aqua", "black", "blue", "fuchsia", "green", "gray", "lime", "maroon",
		"navy", "olive", "purple", "red", "silver", "teal", "white", "yellow"
	};

	/**
	 * Return the background color name of titles.
	 * 
	 * @return the color name
	 */
	public String getTitlesBgColor()
	{ return this.titlesBgColor; }
	
	/**
	 * Return the foreground color name of titles.
	 * 
	 * @return the color name
	 */
	public String getTitlesFgColor()
	{ return this.titlesFgColor; }

	/**
	 * Return the "hour" that the Daily Calendar View's time grid starts from.
	 * 
	 * @return the daily grid's first hour value
	 */
	public int getDailyTimeGridFirstHour()
	{ return this.dailyTimeGridFirstHour; }

	/**
	 * Return the "hour" that the Daily Calendar View's time grid extends to.
	 * 
	 * @return the daily grid's last hour value
	 */
	public int getDailyTimeGridLastHour()
	{ return this.dailyTimeGridLastHour; }

	/**
	 * Return the default action to take when the application is launched.
	 * Valid values are "DayInfo", "WeekInfo", "MonthInfo" and "Settings".
	 * 
	 * @return the default action
	 */
	public String getDefaultAction()
	{ return this.defaultAction; }

	/**
	 * Indicate whether the Daily Calendar View's time grid is displayed.
	 * 
	 * @return <code>true</code> if the grid should be displayed.
	 */
	public boolean isShowDailyTimeGrid()
	{ return this.showDailyTimeGrid; }

	/**
	 * Indicate whether the calendar's overflow mode is to be supported.
	 * 
	 * @return <code>true</code> if overflow mode should be supported.
	 */
	public boolean isOverflowSupported()
	{ return this.overflowSupported; }

	/**
	 * Return a <code>String</code> containing the settings's values formatted
	 * for logging and error reporting.
	 */
	public String toString()
	{
		// A null string field is printed as "null". With the initial settings the output starts
		// "Settings[showDailyTimeGrid(true), dailyTimeGridFirstHour(8), dailyTimeGridLastHour(18),
		// ...".
		return new StringBuffer()
			.append("Settings[")
			.append("showDailyTimeGrid(").append(this.showDailyTimeGrid).append("), ")
			.append("dailyTimeGridFirstHour(").append(this.dailyTimeGridFirstHour).append("), ")
			.append("dailyTimeGridLastHour(").append(this.dailyTimeGridLastHour).append("), ")
			.append("defaultAction(").append(this.defaultAction).append("), ")
			.append("titlesBgColor(").append(this.titlesBgColor).append("), ")
			.append("titlesFgColor(").append(this.titlesFgColor).append("), ")
			.append("overflowSupported(").append(this.overflowSupported).append(")")
			.append("]")
			.toString();
	}
}
