/*
 * Holds file names for event-category icons and help pages. getIconNameForCategory returns one of
 * the icon names, and HELP_CONTENTS is both the default help page and the target of the Contents
 * link. Interface fields are implicitly public static final, so the explicit modifiers change
 * nothing.
 */
package com.ibm.pvc.example.calendar.view;

public interface CalendarViewConstants
{
	/**
	 * Icon file names, one for each category check in getIconNameForCategory.
	 */
	public static final String APPT_IMG = "event_appointment.gif";
	public static final String BUSINESS_IMG = "event_business.gif";
	public static final String EDUCATION_IMG = "event_education.gif";
	public static final String HOLIDAY_IMG = "event_holiday.gif";
	public static final String MEETING_IMG = "event_meeting.gif";
	public static final String MISC_IMG = "event_miscellaneous.gif";
	public static final String OTHER_IMG = "event_other.gif";
	public static final String PERSONAL_IMG = "event_personal.gif";
	public static final String PHONE_CALL_IMG = "event_phone-call.gif";
	public static final String SICK_DAY_IMG = "event_sick.gif";
	public static final String SPECIAL_IMG = "event_special.gif";
	public static final String TRAVEL_IMG = "event_travel.gif";
	public static final String VACATION_IMG = "event_vacation.gif";

	/**
	 * Help page names, appended to the help path when a page is loaded; of these, only
	 * HELP_CONTENTS is used by the view class.
	 */
	public static final String HELP_ICONS = "Icons.htm";
	public static final String HELP_UPDATE  = "Updating_an_Event.htm";
	public static final String HELP_CALENDAR = "calendar.htm";
	public static final String HELP_CONTENTS = "contents.htm";
	public static final String HELP_DELETE  = "delete_event.htm";

	public static final String HELP_IDH_CALENDAR = "idh_calendar.htm";
	public static final String HELP_IDH_EVENT = "idh_event.htm";
	public static final String HELP_IDH_MONTHLY = "idh_monthly.htm";
	public static final String HELP_IDH_SETTINGS = "idh_settings.htm";
	public static final String HELP_IDH_UPDATE = "idh_update.htm";
	public static final String HELP_IDH_WEEKLY = "idh_weekly.htm";

	public static final String HELP_MONTHLY = "monthly.htm";
	public static final String HELP_NEW_EVENT = "new_event.htm";
	public static final String HELP_SETTINGS = "settings.htm";
	public static final String HELP_WEEK    = "week.htm";
}
