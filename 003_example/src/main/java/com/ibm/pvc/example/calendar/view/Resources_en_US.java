/*
 * Supplies the English (United States) table of key and text pairs for the calendar servlet's
 * resource bundle. Each row pairs a key constant inherited from Resources with its display text.
 * The base Resources class returns this same array from its own getContents, so a locale without
 * its own subclass gets these texts too. Lookups through Resources.BUNDLE or getNlsString resolve
 * keys against these rows, and texts holding {0} are filled by the two-argument getNlsString.
 */
package com.ibm.pvc.example.calendar.view;

/**
 * English (United States) strings for the calendar servlet.
 */
public class Resources_en_US extends Resources {

    /**
     * Package-private and static so the base Resources class can return the same table without an
     * instance. Each row is {key, text}. A text with a placeholder goes through MessageFormat,
     * e.g. HEAD_WEEK_VIEW with params {"May 5"} gives "Week of May 5".
     */
    static final Object[][] contents = {

    { CAT_APPOINTMENT, "Appointment"},

    { CAT_BUSINESS, "Business"},

    { CAT_EDUCATION, "Education"},

    { CAT_HOLIDAY, "Holiday"},

    { CAT_MEETING, "Meeting"},

    { CAT_MISCELLANEOUS, "Miscellaneous"},

    { CAT_PERSONAL, "Personal"},

    { CAT_PHONE_CALL, "PhoneCall"},

    { CAT_SICK_DAY, "Sick Day"},

    { CAT_SPECIAL_OCCASION, "Special Occasion"},

    { CAT_TRAVEL, "Travel"},

    { CAT_VACATION, "Vacation"},

    { CAT_OTHER, "Other"},

    { ERR_INVALID_ACTION, "Invalid action: \"{0}\" passed to Servlet"},

    { HEAD_WEEK_VIEW, "Week of {0}"},

    { HEAD_NEW_EVENT, "New Event"},

    { HEAD_UPDATE_EVENT, "Update Event"},

    { HEAD_DEL_EVENT, "Delete Event"},

    { HEAD_SETTINGS, "Calendar Settings"},

    { HEAD_ERROR, "Error Encountered"},
 
    { HEAD_HELP, "Calendar Help"},

    { HEAD_OPEN_CAL, "Open Calendar Window"}, 

    { FLD_SUMMARY, "Summary:"},

    { FLD_TYPE, "Type:"},

    { FLD_DATE, "Date:"},

    { FLD_ALL_DAY, "All Day Event"},

    { FLD_START_TIME, "Start Time:"},

    { FLD_DURATION, "Duration:"},

    { FLD_DETAILS, "Details:"},

    { FLD_SHOW_GRID, "Show Time Grid In Day View?"},

    { FLD_END_TIME, "End Time:"},

    { FLD_DEFAULT_VIEW, "Default View:"},

    { FLD_BGCOLOR, "Background Color For Titles:"},

    { FLD_FGCOLOR, "Foreground Color For Titles:"},

    { FLD_OVERFLOW_SUP, "Overflow Supported?"},

    { VAL_DUR_ALL_DAY, "All day event"},

    { ACTION_DAY_VIEW, "Daily View"},

    { ACTION_WEEK_VIEW, "Weekly View"},

    { ACTION_MONTH_VIEW, "Monthly View"},

    { ACTION_TODAY, "Today"},

    { ACTION_NEW_EVENT, "New Event"},

    { ACTION_SETTINGS, "Settings"},

    { ACTION_HELP, "Help"},

    { ACTION_P_DAY, "Previous Day"},

    { ACTION_N_DAY, "Next Day"},

    { ACTION_P_WEEK, "Previous Week"},

    { ACTION_N_WEEK, "Next Week"},

    { ACTION_P_MONTH, "Previous Month"},

    { ACTION_N_MONTH, "Next Month"},

    { ACTION_ADD_EVENT, "Add Event"},

    { ACTION_MOD_EVENT, "Update Event"},

    { ACTION_GO, "Go!"},

    { ACTION_CANCEL, "Cancel"},

    { ACTION_OK, "OK"},

    { ACTION_DELETE, "Delete"},

    { ACTION_CLOSE, "Close"},

    { ACTION_YES, "Yes"},

    { ACTION_NO, "No"},

    { ACTION_TOC, "Table of Contents"},

    { ACTION_BACK, "Back"},

    { ACTION_FORWARD, "Forward"},

    { TEXT_MINUTES, "Minutes"},

    { TEXT_PERM_DEL, "The event will be permanently deleted."},

    { TEXT_DEL_CONFIRM, "Do you really want to delete this event?"},

    { TEXT_NO_SUMMARY, "No summary"}
    };

  /**
    * Return the key/value pairs for this locale.
    * @return content pair key/values.
    */
   protected Object[][] getContents () {
     // Returns the shared static array itself, so this subclass and the base bundle build their
     // ListResourceBundle lookups from the same rows.
     return contents;
   }
}
