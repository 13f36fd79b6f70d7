/*
 * Renders the HTML form for editing application settings, filled from the Settings object passed
 * to the constructor. outputViewContent first turns the stored 24-hour first and last grid hours
 * into a 12-hour value plus an AM/PM flag. It then writes checkboxes and select lists that mark
 * the current values CHECKED or SELECTED. The form posts to SettingsController.buildUrl() with
 * target _top, under the field names DailyGridDisplay, FirstHour, FirstAmPm, LastHour, LastAmPm,
 * DefaultView, BGColor, FGColor and OverflowSupported.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.SettingsController;
import com.ibm.pvc.example.calendar.model.Settings;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.servlet.ServletOutputStream;

/****************************************************************************
 *
 *	This class outputs the Settings form
 *
 *	Note: This view shows a mechanism to dynamically draw a list of 
 *		fields on a form.  Notice how hours, colors, etc. are done.
 *
 ****************************************************************************/
public class SettingsView extends CalendarAppView
{
	/**
	 * Source of every preselected value in the form; it is only read, in outputViewContent.
	 */
	private Settings settings;

	public SettingsView( Settings sets )
	{
		settings = sets;
	}

	protected String getTitle()
	{
		return Resources.BUNDLE.getString( "H_Settings" );
	}

   public void outputViewContent( ServletOutputStream out ) throws IOException
   {
		// Convert the 24 hour values to 12 hour values plus AM/PM
		int stPivot = settings.getDailyTimeGridFirstHour();
		String initialFirstAmPm = "PM";
		// Hours below 12 keep their value and are flagged AM; 12 and above lose 12 and are flagged
		// PM, so 17 becomes 5 PM, 12 becomes 0 PM and 0 stays 0 AM.
		if ( stPivot < 12 )
		{
			initialFirstAmPm = "AM";
		}
		else
		{
			stPivot -= 12;
		}

		int etPivot = settings.getDailyTimeGridLastHour();
		String initialLastAmPm = "PM";
		if ( etPivot < 12 )
		{
			initialLastAmPm = "AM";
		}
		else
		{
			etPivot -= 12;
		}

		DateFormatSymbols dfs = new DateFormatSymbols();
		dfs.getWeekdays();
		// Localized AM/PM labels from the default locale, indexed below by Calendar.AM and
		// Calendar.PM.
		String[] AmPm = dfs.getAmPmStrings();


		String defaultView = settings.getDefaultAction();

		String backGroundColor = settings.getTitlesBgColor();
		String foreGroundColor = settings.getTitlesFgColor();

		out.println( "<FORM NAME=\"SettingsForm\" ACTION=\""
			+ SettingsController.buildUrl()
			+ "\" METHOD=POST TARGET=\"_top\">" );

		// Expand/Collapse display
		out.println( "<TABLE><TR>" );
		// The checkbox submits "Yes" only when ticked; it starts ticked when the daily time grid
		// is shown.
		out.println( "<TD><INPUT TYPE=\"checkbox\" NAME=\"DailyGridDisplay\" VALUE=\"Yes\""
			+ ( settings.isShowDailyTimeGrid() ? " CHECKED " : "" )
			+ ">"
			+ "</TD><TD>" + Resources.BUNDLE.getString( "F_SGrid" )
			+ "<BR>" );

		out.println( "</TD>" );
		out.println( "</TR><TR>" );
		out.println( "<TD></TD><TD>" );
		// Display the Hours that should be appear in the Daily and
		// Multi-Day Grid
		//

		out.println( "<TABLE BORDER=0><TR>" );
		out.println( "<TD>" + Resources.BUNDLE.getString( "F_Start" ) + "</TD><TD>" );

		out.println( "<SELECT NAME=\"FirstHour\">" );
		// Labels run 1 to 12, but the option labelled 12 carries value 0, so values cover 0 to 11
		// like stPivot; a stPivot of 0 therefore selects the "12" option.
		for ( int i = 1; i <= 12; i++ )
		{
			out.println( "<OPTION VALUE=\""
				+ ( i == 12 ? 0 : i )
				+ "\" "
				+ ( ( i == 12 ? 0 : i ) == stPivot ? "SELECTED" : "" )
				+ ">" + i + " </OPTION>" );
		}
		out.println( "</SELECT>" );

		out.println( "<SELECT NAME=\"FirstAmPm\">" );
		// Option values stay the fixed strings AM and PM while the visible labels are localized.
		out.println( "<OPTION VALUE=\"AM\"" + ( "AM".equals( initialFirstAmPm ) ? "SELECTED" : "" ) + ">" + AmPm[Calendar.AM] + "</OPTION>" );
		out.println( "<OPTION VALUE=\"PM\"" + ( "PM".equals( initialFirstAmPm ) ? "SELECTED" : "" ) + ">" + AmPm[Calendar.PM] + "</OPTION>" );
		out.println( "</SELECT>" );

		out.println( "</TD></TR><TR>" );
		out.println( "<TD>" + Resources.BUNDLE.getString( "F_ETime" ) + "</TD><TD>" );

		out.println( "<SELECT NAME=\"LastHour\">" );
		// Same 1 to 12 labelling and 0 to 11 values as the first-hour list, matched against
		// etPivot.
		for ( int i = 1; i <= 12; i++ )
		{
			out.println( "<OPTION VALUE=\""
				+ ( i == 12 ? 0 : i )
				+ "\" "
				+ ( ( i == 12 ? 0 : i ) == etPivot ? "SELECTED" : "" )
				+ ">" + i + " </OPTION>" );
		}
		out.println( "</SELECT>" );

		out.println( "<SELECT NAME=\"LastAmPm\">" );
		out.println( "<OPTION VALUE=\"AM\"" + ( "AM".equals( initialLastAmPm ) ? "SELECTED" : "" ) + ">" + AmPm[Calendar.AM] + "</OPTION>" );
		out.println( "<OPTION VALUE=\"PM\"" + ( "PM".equals( initialLastAmPm ) ? "SELECTED" : "" ) + ">" + AmPm[Calendar.PM] + "</OPTION>" );
		out.println( "</SELECT>" );
		out.println( "</TD></TR></TABLE>" );
		out.println( "</TD>" );
	
		out.println( "</TR></TABLE>" );

		// View which is displayed first
		//
		out.println( "<BR><BR>" );
		out.print( Resources.BUNDLE.getString( "F_DefView" ) );
		out.println( "<SELECT NAME=\"DefaultView\">" );
		// defaultView must be non-null or equals throws NullPointerException; a value other than
		// the four listed leaves no option marked SELECTED.
		out.println( "<OPTION VALUE=\"DayInfo\""
			+ ( defaultView.equals( "DayInfo" ) ? "SELECTED" : "" )
			+ ">Daily</OPTION>" );
		out.println( "<OPTION VALUE=\"WeekInfo\""
			+ ( defaultView.equals( "WeekInfo" ) ? "SELECTED" : "" )
			+ ">Weekly</OPTION>" );
		out.println( "<OPTION VALUE=\"MonthInfo\""
			+ ( defaultView.equals( "MonthInfo" ) ? "SELECTED" : "" )
			+ ">Monthly</OPTION>" );
		out.println( "<OPTION VALUE=\"Settings\""
			+ ( defaultView.equals( "Settings" ) ? "SELECTED" : "" )
			+ ">Settings</OPTION>" );
		out.println( "</SELECT>" );


		// Calendar color scheme
		//
		out.println( "<BR><BR>" );

		// Sixteen HTML color names shared by the background and foreground lists.
		String[] colors = new String[]
		{
			"aqua", "black", "blue", "fuchsia", "green", "gray", "lime", "maroon", "navy",
			"olive", "purple", "red", "silver", "teal", "white", "yellow"
		};

		// Background Color Selector
		//
		out.print( Resources.BUNDLE.getString( "F_BGCol" ) );
		out.println( "<SELECT NAME=\"BGColor\">" );
		// The stored color is compared by exact string, so a value outside this list, or null,
		// leaves no option SELECTED.
		for (int i=0; i<colors.length; i++)
		{
			out.println( "<OPTION VALUE=\"" + colors[i] + "\" "
				+ ( colors[i].equals( backGroundColor ) ? "SELECTED" : "" )
				+ ">"+ colors[i] + " </OPTION>" );
		}
		out.println( "</SELECT>" );

		// Foreground Color Selector
		//
		out.println( "<BR><BR>" );
		out.print( Resources.BUNDLE.getString( "F_FGCol" ) );
		out.println( "<SELECT NAME=\"FGColor\">" );
		for (int i=0; i<colors.length; i++)
		{
			out.println( "<OPTION VALUE=\"" + colors[i] + "\" "
				+ ( colors[i].equals( foreGroundColor ) ? "SELECTED" : "" )
				+ ">"+ colors[i] + " </OPTION>" );
		}
		out.println( "</SELECT>" );

		// This Expand/Collapse indicates what the status of the overflow Button will be
		out.println( "<BR><BR>" );
		// Submits "Yes" only when ticked; it starts ticked when overflow is supported.
		out.println( "<INPUT TYPE=\"checkbox\" NAME=\"OverflowSupported\" VALUE=\"Yes\""
			+ ( settings.isOverflowSupported() ? " CHECKED " : "" )
			+ ">"
			+ Resources.BUNDLE.getString( "F_OFSup" )
			+ "<BR><BR>" );

		// Submit button
		//
		out.println( "<INPUT TYPE=SUBMIT VALUE=\""
			+ Resources.BUNDLE.getString( "A_OK" )
			+ "\" NAME=\"SUBMIT\">" );
		out.println( "</FORM>" );
	}

	/**
	 * Return the name of the help file for this view
	 * @return help file name
	 * @exception IOException thrown if any IO occurs
	 */
	public String getHelpFileName() throws IOException
	{
		// Fixed help page name for the settings view.
		return "idh_settings.htm";
	}
}
