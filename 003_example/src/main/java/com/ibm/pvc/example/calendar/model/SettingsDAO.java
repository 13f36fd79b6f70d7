package com.ibm.pvc.example.calendar.model;

/**
 * This class provides access to user settings objects.
 */
public class SettingsDAO
{
	/**
	 * A cache of the application's current settings.
	 */
	private static Settings cachedSettingsObject;

	/**
	 * Create a <code>Settings</code> object with initial settings for an
	 * application.
	 */
	public static final Settings createInitialSettingsObject()
	{
		// The defaults show a time grid from 8 to 18 and open the day view first.
		MutableSettings s = new MutableSettings();
		s.setShowDailyTimeGrid(true);
		s.setDailyTimeGridFirstHour(8);
		s.setDailyTimeGridLastHour(18);
		s.setDefaultAction("DayInfo");
		s.setTitlesBgColor("yellow");
		s.setTitlesFgColor("black");
		s.setOverflowSupported(false);
		return s;
	}
	
	/**
	 * Return the application's settings as a <code>Settings</code>
	 * object.
	 * 
	 * @return the settings object
	 */
	public static final Settings getAppSettings()
	{
		// The defaults are built lazily on the first call. The check and the assignment are not
		// synchronized.
		if (cachedSettingsObject == null)
		{
			cachedSettingsObject = createInitialSettingsObject();
		}
		return cachedSettingsObject;
	}

	/**
	 * Return the application's settings as a mutable <code>MutableSettings</code>
	 * object.
	 * 
	 * @return the mutable settings object
	 */
	public static final MutableSettings getMutableSettings()
	{
		// Returns a copy, so edits stay out of getAppSettings() until store() is called.
		return new MutableSettings(getAppSettings());
	}

	/**
	 * Store the application's settings.
	 */
	public static final void store(MutableSettings settings)
	{
		// Keeps the given reference itself, so later changes to that object also change the cached
		// settings.
		cachedSettingsObject = settings;
	}
}
