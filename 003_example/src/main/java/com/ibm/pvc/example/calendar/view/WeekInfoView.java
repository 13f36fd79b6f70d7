/*
 * Renders one week of events, starting on the Sunday of the week that holds currentDate. getTitle
 * and outputViewContent both compute that Sunday on a clone, so the stored date never moves.
 * outputViewContent writes seven day blocks, each a colored date bar linking to the day view plus
 * rows for that day's events. Each day's events are looked up in dayInfos with
 * CalendarServletHelper.getDayInfoForDay. outputViewHeading adds links to the previous and next
 * week, and outputViewMenu passes currentDate on to the main menu.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.controller.DayInfoController;
import com.ibm.pvc.example.calendar.controller.UpdateEventController;
import com.ibm.pvc.example.calendar.controller.WeekInfoController;
import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.Settings;
import com.ibm.pvc.example.calendar.model.SettingsDAO;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletOutputStream;

/****************************************************************************
 *
 *	This class outputs a week of events
 *
 ****************************************************************************/
public class WeekInfoView extends CalendarAppView
{
	/**
	 * Any day in the displayed week; it is cloned before every date change.
	 */
	private Calendar currentDate;
	/**
	 * Per-day event data; it may lack entries for some days of the week.
	 */
	private DayInfo[] dayInfos;

	public WeekInfoView( Calendar cal, DayInfo[] dal )
	{
		currentDate = cal;
		dayInfos = dal;
	}

	protected String getTitle()
	{
		// Adding getMinimum(DAY_OF_WEEK) minus the current weekday moves back to Sunday: a
		// Wednesday (4) gets 1 - 4 = -3 days.
		Calendar c = (Calendar) currentDate.clone();
		// sunday is first day of week in US. May want an application setting
		// or Locale-based determination of first day of week.
		c.add( Calendar.DATE, c.getMinimum( Calendar.DAY_OF_WEEK ) - c.get( Calendar.DAY_OF_WEEK ) );
		return Resources.getNlsString( "H_WeekV",
			new Object[] { DateFormat.getDateInstance( DateFormat.MEDIUM )
               .format( c.getTime() ) } );
	}

   protected void outputViewContent( ServletOutputStream out ) throws IOException
   {
		// Get the settings for the title colors
		Settings settings = SettingsDAO.getAppSettings();

		// let's work on a clone, and change it's date.
		Calendar cal = (Calendar) currentDate.clone();
		// sunday is first day of week in US. May want an application setting
		// or Locale-based determination of first day of week.
		cal.add( Calendar.DATE, cal.getMinimum( Calendar.DAY_OF_WEEK ) - cal.get( Calendar.DAY_OF_WEEK ) );

		// Bar colors come from the application settings, not from a Settings object passed in.
		out.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 ALIGN=CENTER WIDTH=100%><TR><TD>&nbsp</TD></TR><TR>" );
		// Each pass writes one day, then advances cal one day, so the seven passes run Sunday
		// through Saturday.
		for ( int i = 0; i < 7 ; i++ )
		{
			out.print( "<TR><TD COLSPAN=7>" );
			out.print( "<TABLE BGCOLOR=" + settings.getTitlesBgColor() + " BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>" );
			out.print( "<TD ALIGN=CENTER VALIGN=CENTER WIDTH=100%>" );
			out.print( "<FONT SIZE=+1 COLOR=" + settings.getTitlesFgColor() + ">" );
			out.print( "<A HREF=\"" 
				+ DayInfoController.buildUrl( cal )
				+ "\" target=\"_top\">" );
			out.print( DateFormat.getDateInstance( DateFormat.FULL ).format( cal.getTime() ) );
			out.print( "</A>" );
			out.print( "</FONT></TD></TR></TABLE>" );
			out.println( "</TD></TR>" );
	
			// A null result means no data for that day, so only a blank spacer row is written.
			DayInfo dayInfo = CalendarServletHelper.getDayInfoForDay( dayInfos, cal );
			
			if ( dayInfo != null )
			{
				outputTableRowsForDay( out, cal, dayInfo );
			}
			else
			{
				out.println( "<TR><TD>&nbsp</TD></TR>" );
			}
			// go up a day
			cal.add( Calendar.DATE, 1 );
		}

		out.println( "</TABLE>" );
	}
	
	protected void outputTableRowsForDay( ServletOutputStream out, Calendar day, DayInfo dayInfo ) throws IOException
	{
		// All-day events are written first, then timed events in the order
		// getChronologicalTimedEvents returns them.
		Event[] dayAllDayEvents = dayInfo.getAllDayEvents();
		Event[] dayTimedEvents = dayInfo.getChronologicalTimedEvents();

		// The day of year is compared with each event's start and end day, and a mismatch appends
		// "*" to the time. An event from 22:00 one day to 02:00 the next shows "*" after its start
		// when listed on the second day.
		int currentDayOfYear = day.get( Calendar.DAY_OF_YEAR );
		DateFormat df = DateFormat.getTimeInstance( DateFormat.SHORT );

		for ( int i = 0; i < dayAllDayEvents.length; i++ )
		{
			Event event = dayAllDayEvents[i];

			String iconFile = getIconNameForCategory( event.getCategories() );
			out.print( "<TR><TD COLSPAN=3>" );
			// The all-day label appears only on the first all-day row.
			out.print( ( i == 0 ? Resources.getNlsString( "V_Dur_AllDay" ) : "" ) );
			out.print( "</TD><TD><IMG BORDER=0 SRC=\"/PIMImages/" );
			out.print( iconFile );
			out.print( "\"></TD><TD>&nbsp;</TD><TD><A HREF=\"" );
			out.print( UpdateEventController.buildUrl( event ) );
			out.print( "\" TARGET=\"_top\">" );
			// A null or empty summary is replaced by the T_NoSum text before it is written encoded
			// as the link text.
			outputEncodedDataValue( out, event.getSummary() == null || event.getSummary().equals("") ? 
				Resources.BUNDLE.getString("T_NoSum") : event.getSummary() );
			out.println( "</A></TD></TR>" );
		}

		for ( int i = 0; i < dayTimedEvents.length; i++ )
		{
			Event event = dayTimedEvents[i];
			Calendar evtst = event.getEvtStart();
			Calendar evtend = event.getEvtEnd();
			Date startTime = evtst.getTime();
			Date endTime = evtend.getTime();
			int firstDay = evtst.get( Calendar.DAY_OF_YEAR );
			int lastDay = evtend.get( Calendar.DAY_OF_YEAR );
			// see if event overlaps any other event
			boolean evtInConflict = dayInfo.isConflictingTimedEvent( event );

			String iconFile = getIconNameForCategory( event.getCategories() );
			out.print( "<TR><TD>" );
			out.print( df.format( startTime ) );
			out.print( currentDayOfYear != firstDay ? "*" : "" );
			out.print( "</TD><TD>-</TD><TD>" );
			out.print( df.format( endTime ) );
			out.print( currentDayOfYear != lastDay ? "*" : "" );
			out.print( "</TD><TD><IMG BORDER=0 SRC=\"/PIMImages/" );
			out.print( iconFile );
			out.print( "\"></TD><TD>" );
			out.print( evtInConflict ? "<IMG BORDER=0 SRC=\"/PIMImages/event_conflict.gif\">" : "&nbsp;" );
			out.print( "</TD><TD><A HREF=\"" );
			out.print( UpdateEventController.buildUrl( event ) );
			out.print( "\" TARGET=\"_top\">" );
			outputEncodedDataValue( out, event.getSummary() == null || event.getSummary().equals( "" ) ? 
				Resources.BUNDLE.getString("T_NoSum" ) : event.getSummary() );
			out.println( "</A></TD></TR>" );
		}
		out.println( "<TR><TD>&nbsp</TD></TR>" );
	}

	protected void outputViewHeading( ServletOutputStream out ) throws IOException
	{
		Settings settings = SettingsDAO.getAppSettings();
		Calendar cal = (Calendar) currentDate.clone();
		// Going back seven days from currentDate gives a date in the previous week for the left
		// arrow. Adding 14 later gives currentDate plus seven for the right arrow.
		cal.add( Calendar.DATE, -7 );

		out.println( "<TABLE BGCOLOR=" + settings.getTitlesBgColor() + " BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
		out.println( "<TD ALIGN=LEFT VALIGN=CENTER>" );
		out.print( "<A HREF=\"" 
			+ WeekInfoController.buildUrl( cal )
			+ "\" target=\"_top\">" );
		out.print( "<IMG SRC=\"/PIMImages/Title-bar_arrow-left.gif\" ALT=\"" + Resources.BUNDLE.getString( "A_PWeek" ) + "\"></A></TD>" );
      out.println( "<TD ALIGN=CENTER VALIGN=CENTER WIDTH=*>" );
      // getTitle works from currentDate, not cal, so this shift does not change the title.
      out.println( "<FONT SIZE=+1 COLOR=" + settings.getTitlesFgColor() + ">" + getTitle() + "</FONT></TD>" );
		cal.add( Calendar.DATE, 14 );
      out.println( "<TD ALIGN=RIGHT VALIGN=CENTER>");
		out.print( "<A HREF=\"" 
			+ WeekInfoController.buildUrl( cal )
			+ "\" target=\"_top\">" );
      out.print( "<IMG SRC=\"/PIMImages/Title-bar_arrow-right.gif\" ALT=\"" + Resources.BUNDLE.getString( "A_NWeek" ) + "\"></A>" );
      out.print( "</TD></TR></TABLE>" );
	}

   /**
    * Override to output the view specific menu.
    * @param out the output stream
    * @exception IOException thrown if any IO occurs
    */
   protected void outputViewMenu( ServletOutputStream out ) throws IOException
   {
      // Passes the unmodified currentDate so the menu stays on this week.
      outputViewMainMenu( out, currentDate );
   }

	/**
	 * Return the name of the help file for this view
	 * @return help file name
	 * @exception IOException thrown if any IO occurs
	 */
	public String getHelpFileName() throws IOException
	{
		// Fixed help page name for the weekly view.
		return "idh_weekly.htm";
	}

}
