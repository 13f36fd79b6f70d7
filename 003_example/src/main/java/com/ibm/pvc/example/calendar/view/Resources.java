package com.ibm.pvc.example.calendar.view;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The Resources class is the base class for locale specific accessors
 * to internationalized strings in the calendar servlet.
 */
public class Resources extends ListResourceBundle {

  /**
   * Loaded once, when the class is initialised, for the default locale at that moment. Later
   * changes to the default locale do not affect it. A locale without its own subclass gets this
   * base bundle, which holds the en_US texts.
   */
  public static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
          "com.ibm.pvc.example.calendar.view.Resources", Locale.getDefault());

  protected Object[][] getContents() {
    return Resources_en_US.contents;
  }

  // utility method for version of getString that takes no parameter
  public static final String getNlsString(String key) {
    // An unknown key throws MissingResourceException. Text fetched this way is returned as stored,
    // so placeholders like {0} stay literal.
    return BUNDLE.getString(key);
  }
  
  // utility method for version of getString with parameter
  public static final String getNlsString(String key, Object[] params) {
    // Fills the {n} placeholders from params. For example, ERR_INVALID_ACTION with {"x"} gives:
    // Invalid action: "x" passed to Servlet. In these patterns a single quote starts quoted text,
    // so a literal apostrophe must be written twice.
    return new MessageFormat(getNlsString(key)).format(params);
  }
   //////////////////////////////////////////////////////////////
  //
  //Category of event constants
  ///////////////////////////////////////////////////////////////

  // Appointment category
  public static final String CAT_APPOINTMENT              = "CA_Appt"; 

  // Business category
  public static final String CAT_BUSINESS               = "CA_Bus";

  // Education category
  public static final String CAT_EDUCATION              = "CA_Edu"; 

  // Holiday category
  public static final String CAT_HOLIDAY                = "CA_Hol";

  // Meeting category
  public static final String CAT_MEETING                = "CA_Meet";

  // Miscellaneous category
  public static final String CAT_MISCELLANEOUS          = "CA_Misc";

  // Personal category
  public static final String CAT_PERSONAL               = "CA_Pers";

  // Phone Call category
  public static final String CAT_PHONE_CALL             = "CA_PhnCall";

  // Sick day category
  public static final String CAT_SICK_DAY               = "CA_SickDay";

  // Special Occasion category
  public static final String CAT_SPECIAL_OCCASION       = "CA_SpOcc";

  // Travel category
  public static final String CAT_TRAVEL                 = "CA_Trav";

  // Vacation category
  public static final String CAT_VACATION               = "CA_Vac";

  // Other category
  public static final String CAT_OTHER                  = "CA_Other";

  // This is the error msg displayed when an invalid action is passed to the servlet
  public static final String ERR_INVALID_ACTION         = "E_InvalidAction";
 
  // This is the heading text used to send back to the user for weekly view
  public static final String HEAD_WEEK_VIEW             = "H_WeekV";

  // This is the heading text used to send back to the user for a new event
  public static final String HEAD_NEW_EVENT             = "H_NewEvent";

  // the title to display on the update event form
  public static final String HEAD_UPDATE_EVENT          = "H_UpdateEvent";

  // This is the heading text for the delete confirm popup.
  public static final String HEAD_DEL_EVENT             = "H_DelEvent";

  // This is the heading text used to send back to the user for the settings view
  public static final String HEAD_SETTINGS              = "H_Settings";

  // This string is displayed when there's an error in the servlet
  public static final String HEAD_ERROR                 = "H_Error";

  // The title to display on the help view
  public static final String HEAD_HELP                  = "H_Help";

  // This is the heading text used to send back to the user for Open Calendar Window
  public static final String HEAD_OPEN_CAL              = "H_Open";

  // These strings are displayed in the day view
  public static final String CONST_ALL_DAY              = "C_AllDay";

  /**
   * The constant's value is the lookup key, not the display text. Each key needs an entry in every
   * locale subclass, or lookups of it throw.
   */
  public static final String CONST_SHOW                 = "C_Show";

  // This text is used in the confirm delete dialog  
  public static final String CONST_DEL_EVENT_Q          = "C_DelEvent";

  ///////////////////////////////////////
  //
  // Settings fields
  //
  ///////////////////////////////////////

  // This is the text used to display "Show time grid in day view" for the settings view
  public static final String FLD_SHOW_GRID              = "F_SGrid";

  // This is the text used to display "Default view" for the settings view
  public static final String FLD_DEFAULT_VIEW           = "F_DefView";

  // This is the text used to display "Background color for titles" for the settings view
  public static final String FLD_BGCOLOR                = "F_BGCol";

  // This is the text used to display "Foreground color for titles" for the settings view
  public static final String FLD_FGCOLOR                = "F_FGCol";

  // This is the text used to display "Overflow supported?" for the settings view
  public static final String FLD_OVERFLOW_SUP           = "F_OFSup";

  ///////////////////////////////////////
  //
  // Event fields
  //
  ///////////////////////////////////////

  // This is the text used to display "Summary" for the view event view
  // Note: keep the length of "Summary" == length of "Details"
  public static final String FLD_SUMMARY                = "F_Summary";

  // This is the text used for "Type:" in the EventInfoView
  public static final String FLD_TYPE                   = "F_Type";

  // This is the text used for "Date:" in the EventInfoView
  public static final String FLD_DATE                   = "F_Date";

  // This is the text used for "All day event" in the EventInfoView
  public static final String FLD_ALL_DAY                = "F_AllDay";

  // This is the text for "Start time:" in the EventInfoView
  public static final String FLD_START_TIME             = "F_Start";

  // This is the text for "Duration:" in the EventInfoView
  public static final String FLD_DURATION               = "F_Duration";

  // This is the text for "End time:" in the EventInfoView
  public static final String FLD_END_TIME               = "F_ETime";

  // This is the text used to display "minutes" in the EventInfoView
  public static final String FLD_MINUTES                = "F_Minutes";
  
  // This is the text for "Details:" in the EventInfoView
  public static final String FLD_DETAILS                = "F_Details";

  /**
   * Key strings must be distinct across constants. Two constants holding the same string share one
   * bundle entry.
   */
  public static final String VAL_DUR_ALL_DAY            = "V_Dur_AllDay";

  ///////////////////////////////////////
  //
  // Actions
  //
  ///////////////////////////////////////

  // This is the text that goes on the DayView button (menu)
  public static final String ACTION_DAY_VIEW            = "A_DayV";   

  // This is the text that goes on the WeekView button (menu)
  public static final String ACTION_WEEK_VIEW           = "A_WeekV";  

  // This is the text that goes on the MonthView button (menu)
  public static final String ACTION_MONTH_VIEW          = "A_MonthV";  

  // This is the text that goes on the Today button (menu)
  public static final String ACTION_TODAY               = "A_Today";  

  // This is the text that goes on the New event button (menu)
  public static final String ACTION_NEW_EVENT           = "A_NewEvent";    

  // This is the text that goes on the settings button (menu)
  public static final String ACTION_SETTINGS            = "A_Settings";

  // This is the text that goes on the help button (menu)
  public static final String ACTION_HELP                = "A_Help";

  // This is the text that goes on the PD button
  public static final String ACTION_P_DAY               = "A_PDay";  

  // This is the text that goes on the ND button
  public static final String ACTION_N_DAY               = "A_NDay";

  // This is the text that goes on the PW button
  public static final String ACTION_P_WEEK              = "A_PWeek";  

  // This is the text that goes on the NW button
  public static final String ACTION_N_WEEK              = "A_NWeek";

  // This is the text that goes on the PM button
  public static final String ACTION_P_MONTH             = "A_PWeek";  

  // This is the text that goes on the NM button
  public static final String ACTION_N_MONTH             = "A_NWeek";

  // This is the text that goes on the Add event button
  public static final String ACTION_ADD_EVENT           = "A_Add";  

  // This is the text that goes on the Mod event button
  public static final String ACTION_MOD_EVENT           = "A_Mod";

  // This is the text that goes on the GO! button
  public static final String ACTION_GO                  = "A_Go";

  // This is the text label for the Cancel button
  public static final String ACTION_CANCEL              = "A_Cancel";

  // This is the text label for the OK button
  public static final String ACTION_OK                  = "A_OK";

  // This is the text label for the Delete button
  public static final String ACTION_DELETE              = "A_Delete";

  // This is the text label for the Close button
  public static final String ACTION_CLOSE               = "A_Close";
 
  // This is the text label for the Yes button
  public static final String ACTION_YES                 = "A_Yes";

  //This is the text label for the No button
  public static final String ACTION_NO                  = "A_No";

  // This is the text label for the Table of Contents button
  public static final String ACTION_TOC                 = "A_ToC";

  // This is the text label for the Back button
  public static final String ACTION_BACK                = "A_Back";

  // This is the text label for the Forward button
  public static final String ACTION_FORWARD             = "A_Fward";

  ///////////////////////////////////////
  //
  // Miscellaneous text
  //
  ///////////////////////////////////////

  // This is the text used to display "minutes"
  public static final String TEXT_MINUTES               = "T_Minutes";

  // This is the text describing event deletion
  public static final String TEXT_PERM_DEL              = "T_PermDel";

  // This is the event deletion confirm question
  public static final String TEXT_DEL_CONFIRM           = "T_DelConf";

  // The short summary to use in event view and for marker text
  public static final String TEXT_NO_SUMMARY            = "T_NoSum";
}
