/*
 * Renders one day's events as HTML tables. It writes a title bar with links to the previous and
 * next day, then either an hourly grid mixed with the events or a plain event list, chosen by the
 * application settings. Both layouts take all-day and chronologically ordered timed events from
 * the DayInfo given at construction. They print all-day events first and link each event to its
 * update URL. In the grid layout, hour rows link to new-event URLs and are interleaved with events
 * by moving a working Calendar forward hour by hour, which relies on the timed events arriving in
 * start order.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.DayInfoController;
import com.ibm.pvc.example.calendar.controller.NewEventController;
import com.ibm.pvc.example.calendar.controller.UpdateEventController;
import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.Settings;
import com.ibm.pvc.example.calendar.model.SettingsDAO;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletOutputStream;

/**
 * The view responsible for formatting the HTML for the DayInfo view.
 */

public class DayInfoView extends CalendarAppView {

  /**
   * The date for which this day info view will be displayed
   */
  private Calendar currentDate;
  
  /**
   * A data transfer bean containing all appointments for the date
   * that this view will display.
   */
  private DayInfo dayInfo;

  
  /**
   * Keeps the given references; the methods below clone currentDate before changing any field, so
   * the caller's Calendar is not altered by rendering.
   */
  public DayInfoView(Calendar currentDate, DayInfo dayInfo) {
    this.currentDate = currentDate;
    this.dayInfo = dayInfo;
  }
  
  /**
   * Formats currentDate in the default locale's full date style; the title bar prints it between
   * the two day arrows.
   */
  protected String getTitle() {
    return DateFormat.getDateInstance(DateFormat.FULL).format(currentDate.getTime());
  }

  /**
   * Settings are fetched each time content is written; with the grid flag on, firstHour and
   * lastHour bound the hour rows, otherwise only event rows are listed.
   */
  protected void outputViewContent(ServletOutputStream out) throws IOException {
    Settings settings = SettingsDAO.getAppSettings();
    boolean isShowDailyTimeGrid = settings.isShowDailyTimeGrid();
    if(isShowDailyTimeGrid) {
      int firstHour = settings.getDailyTimeGridFirstHour();
      int lastHour = settings.getDailyTimeGridLastHour();
      outputViewContentWithTimeGrid(out, firstHour, lastHour);
    } else {
      outputViewContentWithoutTimeGrid(out);
    }
  }
  
  /**
   * Writes one link that opens a new event at timeToShow lasting duration minutes. Duration 0
   * marks the all-day row and shows the localized all-day label; any other value shows timeToShow
   * as a short time in the default locale.
   */
  private void outputGridTimeLink(ServletOutputStream out, Calendar timeToShow, int duration) throws IOException {
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
	  out.print("<A HREF=\"");
    out.print(NewEventController.buildUrl(timeToShow, duration));
    out.print("\" TARGET=\"_top\">");
    if(duration == 0) {
    	out.print(Resources.getNlsString("V_Dur_AllDay"));
    } else {
      out.print(tf.format(timeToShow.getTime()));
    }
    out.println("</A>");
  }
  
  protected void outputViewContentWithTimeGrid(ServletOutputStream out, int firstHour, int lastHour) throws IOException {
    Event[] allDayEvents = dayInfo.getAllDayEvents();
    Event[] timedEvents  = dayInfo.getChronologicalTimedEvents();
    Event currentEvent   = null;
    Event nextEvent      = null;
    int dayToShow        = currentDate.get(Calendar.DAY_OF_YEAR);
    DateFormat tf        = DateFormat.getTimeInstance(DateFormat.SHORT);
    Calendar nextHr      = null;
    // Working hour cursor: a copy of currentDate moved to firstHour with minutes, seconds and
    // milliseconds cleared, so comparisons with event starts fall on whole hours. firstHour 8
    // gives 08:00:00.000 on the shown day.
    Calendar thisHr      = (Calendar)currentDate.clone();
    thisHr.set(Calendar.HOUR_OF_DAY, firstHour);
    thisHr.set(Calendar.MINUTE, 0);
    thisHr.set(Calendar.SECOND, 0);
    thisHr.set(Calendar.MILLISECOND, 0);
    nextHr = (Calendar)thisHr.clone();
    nextHr.add(java.util.Calendar.HOUR_OF_DAY, 1);
    
    out.println("<TABLE BORDER=0>");
    
    // Print any all day events
    //
    out.print("<TR><TD COLSPAN=7 ALIGN=LEFT>");
    // The all-day link is built from the cursor at firstHour with duration 0, before the cursor is
    // moved.
    outputGridTimeLink(out, thisHr, 0);
    out.println("</TD><TR>");
    for(int n = 0; n < allDayEvents.length; ++n) {
      currentEvent = allDayEvents[n];
      String iconName = getIconNameForCategory(currentEvent.getCategories());
      // All-day events show a running number from 1 in the first cell instead of a time.
      out.print( "<TR><TD COLSPAN=3 ALIGN=CENTER>" + (n+1) + "</TD><TD>");
      out.print(  "<IMG BORDER=0 SRC=\"/PIMImages/" );
      out.print(  iconName );
      out.print(  "\">" );
      out.print(  "</TD><TD>&nbsp;</TD><TD>" );
      out.print(  "<A HREF=\"" );
      out.print(  UpdateEventController.buildUrl( currentEvent ) );
      out.print(  "\" TARGET=\"_top\">" );
      // A null or empty summary is replaced by the localized T_NoSum text before it is encoded
      // into the link; every event row in this class uses the same fallback.
      outputEncodedDataValue(out, ((currentEvent.getSummary() != null) && !currentEvent.getSummary().equals("")) ? 
                                   currentEvent.getSummary() : 
                                   Resources.BUNDLE.getString("T_NoSum") );
      out.println("</A></TD></TR>");
    }

    // Print timed events
    //
    if(timedEvents.length == 0) {
      // Print the grid anyway
      //
      int hour = firstHour;
      // With no timed events the hour rows run from firstHour through lastHour inclusive, so 8 and
      // 17 give ten rows; the event loop below then does nothing because timedEvents is empty.
      for(; hour <= lastHour; ++hour) {
        thisHr.set(Calendar.HOUR_OF_DAY, hour);
        out.print("<TR><TD COLSPAN=7 ALIGN=LEFT>");
        outputGridTimeLink(out, thisHr, 60);
        out.print("</TD><TR>");
      }
    } else {
      // Adjust the starting hour if necessary
      //
      Calendar firstEventStart = timedEvents[0].getEvtStart();
      // If the earliest event starts before firstHour on the shown day, the grid moves back to that
      // event's hour, with minutes still 0. An event at 6:30 with firstHour 8 makes the grid start at 6:00.
      if(firstEventStart.before(thisHr) && firstEventStart.get(Calendar.DAY_OF_YEAR) == dayToShow)
        thisHr.set(Calendar.HOUR_OF_DAY, firstEventStart.get(Calendar.HOUR_OF_DAY));
    }
    // The cursor thisHr only moves forward while events are walked in the order DayInfo returns
    // them, so each hour row comes out once, ahead of the events that start in that hour.
    for(int n = 0; n < timedEvents.length; ++n) {
      currentEvent  = timedEvents[n];
      Calendar dtFrom     = currentEvent.getEvtStart();
      Calendar dtTo       = currentEvent.getEvtEnd();
      Date timeFrom       = dtFrom.getTime();
      Date timeTo         = dtTo.getTime();
      int evtStartDay     = dtFrom.get(Calendar.DAY_OF_YEAR);
      int evtEndDay       = dtTo.get(Calendar.DAY_OF_YEAR);
      boolean isConflicting = dayInfo.isConflictingTimedEvent(currentEvent);
      String iconName = getIconNameForCategory(currentEvent.getCategories());
      
      // First we catch up our calendar grid to the event
      //
      while(!dtFrom.before(thisHr)) {
        // Prints a row for each cursor hour that is not after the event's start, then advances.
        // With the cursor at 8:00 and an event at 9:30, rows 8:00 and 9:00 print and the cursor
        // stops at 10:00; an event exactly at 9:00 also gets the 9:00 row first. This catch-up is
        // not bounded by lastHour, and an event starting before the cursor prints no hour rows.
        out.print("<TR><TD COLSPAN=7 ALIGN=LEFT>");
        outputGridTimeLink(out, thisHr, 60);
        out.println("</TD><TR>");
        thisHr.add(java.util.Calendar.HOUR_OF_DAY, 1);
        nextHr.add(java.util.Calendar.HOUR_OF_DAY, 1);
      }

      // Output the event creating a new row if necessary.
      //
      out.print( "<TR><TD>" );
      out.print(  tf.format(timeFrom));
      // The start and end times each get a trailing * when they fall on another day of the year
      // than the shown date, as with an event that runs past midnight.
      out.print(  (dayToShow == evtStartDay) ? "" : "*" );
      out.print( "</TD><TD>-</TD><TD>" );
      out.print(  tf.format(timeTo) );
      out.print(  (dayToShow == evtEndDay) ? "" : "*" );
      out.print( "</TD>" );
      out.print(  "<TD><IMG BORDER=0 SRC=\"/PIMImages/" );
      out.print(  iconName );
      out.print(  "\">" );
      out.print(  "</TD>" );
      out.print(  "<TD>" );
      // The conflict icon appears when dayInfo.isConflictingTimedEvent returns true; otherwise the
      // cell holds a non-breaking space so the columns keep their shape.
      out.print(  isConflicting ? "<IMG BORDER=0 SRC=\"/PIMImages/event_conflict.gif\">" : "&nbsp;" );
      out.print(  "</TD>");
      out.print( "<TD>" );
      out.print(  "<A HREF=\"" );
      out.print(  UpdateEventController.buildUrl( currentEvent ) );
      out.print(  "\" TARGET=\"_top\">" );
      outputEncodedDataValue(out, ((currentEvent.getSummary() != null) && !currentEvent.getSummary().equals("")) ? 
                                   currentEvent.getSummary() : 
                                   Resources.BUNDLE.getString("T_NoSum") );
      out.print(  "</A>" );
      out.println(  "</TD></TR>" );
      
      // Output the rest of the hours if this is the last timed event
      //
      if(n == (timedEvents.length-1)) {
        // The trailing rows start at the hour after the last event's start and run through
        // lastHour. An event at 14:20 with lastHour 17 adds 15, 16 and 17. A last event after
        // lastHour adds none. When the last event started on an earlier day, they run from firstHour.
        int hour = (dayToShow == evtStartDay) ? dtFrom.get(Calendar.HOUR_OF_DAY)+1 : firstHour;
        while(hour <= lastHour) {
        // The cursor's hour is set directly, not advanced, so the trailing rows follow the
        // computed hour wherever the catch-up loop left the cursor.
        thisHr.set(Calendar.HOUR_OF_DAY, hour);
        out.print("<TR><TD COLSPAN=7 ALIGN=LEFT>");
        outputGridTimeLink(out, thisHr, 60);
        out.println("</TD><TR>");
          ++hour;
        }
      }
    }

    out.println("</TABLE>");
  }
  
  /**
   * Writes the same event rows as the grid layout but without hour rows or new-event links.
   */
  protected void outputViewContentWithoutTimeGrid(ServletOutputStream out) throws IOException {
    Event[] allDayEvents = dayInfo.getAllDayEvents();
    Event[] timedEvents  = dayInfo.getChronologicalTimedEvents();
    Event currentEvent   = null;
    int dayToShow        = currentDate.get(Calendar.DAY_OF_YEAR);
    DateFormat tf        = DateFormat.getTimeInstance(DateFormat.SHORT);

    out.println("<TABLE BORDER=0>");
    

    // Print all day events
    //
    for( int n = 0;n < allDayEvents.length; ++n )
    {
      currentEvent = allDayEvents[n];
      String iconName = getIconNameForCategory(currentEvent.getCategories());
      // Only the first all-day row carries the all-day label; later rows leave that cell empty, so
      // the label heads the group.
      out.print( "<TR><TD COLSPAN=3>" + (n == 0 ? Resources.getNlsString("V_Dur_AllDay") : "") + "</TD><TD>");
      out.print(  "<IMG BORDER=0 SRC=\"/PIMImages/" );
      out.print(  iconName );
      out.print(  "\">" );
      out.print(  "</TD><TD>&nbsp;</TD><TD>" );
      out.print(  "<A HREF=\"" );
      out.print(  UpdateEventController.buildUrl( currentEvent ) );
      out.print(  "\" TARGET=\"_top\">" );
      outputEncodedDataValue(out, ((currentEvent.getSummary() != null) && !currentEvent.getSummary().equals("")) ? 
                                   currentEvent.getSummary() : 
                                   Resources.BUNDLE.getString("T_NoSum") );
      out.println("</A></TD></TR>");
    }

    // Print timed events
    //
    for( int n = 0;n < timedEvents.length; ++n )
    {
      currentEvent  = timedEvents[n];
      Calendar dtFrom     = currentEvent.getEvtStart();
      Calendar dtTo       = currentEvent.getEvtEnd();
      Date timeFrom       = dtFrom.getTime();
      Date timeTo         = dtTo.getTime();
      int evtStartDay     = dtFrom.get(Calendar.DAY_OF_YEAR);
      int evtEndDay       = dtTo.get(Calendar.DAY_OF_YEAR);
      boolean isConflicting = dayInfo.isConflictingTimedEvent(currentEvent);
      String iconName = getIconNameForCategory(currentEvent.getCategories());

      out.print( "<TR><TD>" );
      out.print(  tf.format(timeFrom));
      // As in the grid layout, * flags a start or end that lies on another day of the year than
      // the shown date.
      out.print(  (dayToShow == evtStartDay) ? "" : "*" );
      out.print( "</TD><TD>-</TD><TD>" );
      out.print(  tf.format(timeTo) );
      out.print(  (dayToShow == evtEndDay) ? "" : "*" );
      out.print( "</TD>" );
      out.print(  "<TD><IMG BORDER=0 SRC=\"/PIMImages/" );
      out.print(  iconName );
      out.print(  "\">" );
      out.print(  "</TD>" );
      out.print(  "<TD>" );
      out.print(  isConflicting ? "<IMG BORDER=0 SRC=\"/PIMImages/event_conflict.gif\">" : "&nbsp;" );
      out.print(  "</TD>");
      out.print( "<TD>" );
      out.print(  "<A HREF=\"" );
      out.print(  UpdateEventController.buildUrl( currentEvent ) );
      out.print(  "\" TARGET=\"_top\">" );
      outputEncodedDataValue(out, ((currentEvent.getSummary() != null) && !currentEvent.getSummary().equals("")) ? 
                                   currentEvent.getSummary() : 
                                   Resources.BUNDLE.getString("T_NoSum") );
      out.print(  "</A>" );
      out.println(  "</TD></TR>" );
    }

    out.println("</TABLE>");
  }

  /**
   * Builds the title bar from one clone of currentDate: moved back a day for the left arrow, then
   * forward twice so the right arrow links to the day after currentDate. On the first of a month
   * the left arrow reaches the previous month's last day, since Calendar.add carries into the
   * month. Bar colors come from the settings.
   */
  protected void outputViewHeading(ServletOutputStream out) throws IOException {
    Settings settings = SettingsDAO.getAppSettings();
    Calendar prevDay = (Calendar)currentDate.clone();
    prevDay.add(java.util.Calendar.DATE, -1);

    out.println("<TABLE BGCOLOR=" + settings.getTitlesBgColor() + " BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
    out.println("<TD ALIGN=LEFT VALIGN=CENTER>");
    out.print("<A HREF=\"" + DayInfoController.buildUrl(prevDay) + "\" target=\"_top\">");
    out.print("<IMG SRC=\"/PIMImages/Title-bar_arrow-left.gif\" ALT=\"" + Resources.BUNDLE.getString("A_PDay") + "\"></A></TD>");
    // Undoes the earlier -1, putting prevDay back on currentDate; the next add makes it the
    // following day.
    prevDay.add(java.util.Calendar.DATE, 1);
    out.println("<TD ALIGN=CENTER VALIGN=CENTER WIDTH=*>");
    out.println("<FONT SIZE=+1 COLOR=" + settings.getTitlesFgColor() + ">" + getTitle() + "</FONT></TD>");
    prevDay.add(java.util.Calendar.DATE, 1);
    out.println("<TD ALIGN=RIGHT VALIGN=CENTER>");
    out.print("<A HREF=\"" + DayInfoController.buildUrl(prevDay) + "\" target=\"_top\">");
    out.print("<IMG SRC=\"/PIMImages/Title-bar_arrow-right.gif\" ALT=\"" + Resources.BUNDLE.getString("A_NDay") + "\"></A></TD></TR></TABLE>");
  }
  
  /**
   * Hands the shown date to the shared main menu.
   */
  protected void outputViewMenu(ServletOutputStream out) throws IOException {
    outputViewMainMenu(out, currentDate);
  }
  
  /**
   * Returns a fixed help page name; no I/O happens here despite the throws clause.
   */
  public String getHelpFileName() throws IOException {
    return "idh_calendar.htm";
  }

}
