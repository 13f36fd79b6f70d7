/*
 * Renders calendar pages as HTML straight onto the servlet output stream, leaving the title and
 * the main content to subclasses through getTitle and outputViewContent. outputView is the entry
 * point: it sets the response headers, stores the view in the session, then, depending on the
 * application settings, writes either one composite page or a three-row frameset. In the frameset
 * case the browser fetches the heading, content and menu frames from separate URLs, and the
 * heading, content and menu frame methods here each write a full HTML document for one frame. A
 * matching help frameset shows a help page above a help menu. Static helpers escape text for HTML
 * and pick an event icon by category.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.DayInfoController;
import com.ibm.pvc.example.calendar.controller.FramesetController;
import com.ibm.pvc.example.calendar.controller.HelpController;
import com.ibm.pvc.example.calendar.controller.MonthInfoController;
import com.ibm.pvc.example.calendar.controller.NewEventController;
import com.ibm.pvc.example.calendar.controller.SettingsController;
import com.ibm.pvc.example.calendar.controller.WeekInfoController;
import com.ibm.pvc.example.calendar.model.EventCategories;
import com.ibm.pvc.example.calendar.model.Settings;
import com.ibm.pvc.example.calendar.model.SettingsDAO;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Subclasses must supply getTitle and outputViewContent; the other output methods can be
 * overridden, for example getHelpFileName to open help on a page other than the contents.
 */
public abstract class CalendarAppView
{
	/**
	 * Called by almost every page and frame writer here, so it can run several times for one
	 * request; its text goes into TITLE and heading markup without escaping.
	 */
	protected abstract String getTitle ();
	
	/**
	 * Used when the settings report overflow support: the content div gets a 90% height with
	 * overflow auto, so only the content scrolls while the orange heading strip and the black menu
	 * stay around it.
	 */
	protected void outputCompositeView (ServletOutputStream output)
		throws IOException
	{
		output.println ("<HTML>");
		output.println ("<BASEFONT FACE=\"Verdana, Arial, Helvetica\" SIZE=3>");
		output.println ("<HEAD><TITLE>" + getTitle() + "</TITLE>");
		output.println ("<META name=\"copyright\" content=\"Copyright (c) 2002 by Sample Vendor\"/>");
		output.println ("<META name=\"expires\" content=\"31 December 2000\"/>");
		output.println ("</HEAD><BODY LINK=BROWN VLINK=BROWN ALINK=BROWN>");
		
		output.println ("<div style=\"padding: 0; margin: 0; background:orange; link:orange; active:orange; visited:orange \">");
			outputViewHeading (output);
		output.println ("</DIV>");

		output.println ("<div style=\"overflow: auto; padding: 0; margin: 0; height: 90%\">");
			outputViewContent (output);
		output.println ("</DIV>");

		output.println ("<div style=\"padding: 0; margin: 0; background:black\">");
			outputViewMenu (output);
		output.println ("</DIV>");
				
		output.println ("</BODY></HTML>");
	}
	
	
	/**
	 * Writes a two-row frameset in which the content frame takes all the height left after a
	 * 35-pixel menu row. The content source is the fixed help path plus getHelpFileName, so a
	 * subclass that overrides that method changes which help page opens.
	 */
	public void outputHelpViewFrameset (ServletOutputStream output)
		throws IOException
	{
		output.println ("<HTML>");
		output.println ("<HEAD><TITLE>" + Resources.BUNDLE.getString("H_Help") + "</TITLE>");
		output.println ("<META name=\"copyright\" content=\"Copyright (c) 2002 by Sample Vendor\"/>");
		output.println ("<META name=\"expires\" content=\"31 December 2000\"/>");
		output.println ("</HEAD>");
		
		output.println ("<FRAMESET ROWS=\"*,35\" FRAMEBORDER=0>");
			output.println ("   <FRAME NAME=CONTENT SRC=/PIMHelp/" + getHelpFileName() + " SCROLLING=YES FRAMEBORDER=0 NORESIZE>");
			output.println ("   <FRAME NAME=MENU    SRC=" + HelpController.buildUrl("ViewMenu") + " SCROLLING=NO FRAMEBORDER=0 NORESIZE>");
		output.println ("</FRAMESET>");
		
		output.println ("</HTML>");
	}


	/**
	 * Fills the help menu frame with a black page holding the help navigation icons; the page
	 * title is the current view's title, not the help title.
	 */
	public void outputHelpViewMenuFrame (ServletOutputStream output)
		throws IOException
	{
		output.print ("<HTML>");
		output.print ("<HEAD><TITLE>");
		output.print (getTitle());
		output.println ("</TITLE></HEAD><BODY COLOR=YELLOW BGCOLOR=BLACK>");
		
		outputViewHelpMenu (output);
	
		output.println ("</BODY></HTML>");
	}


	public void outputView (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// These calls come before the try block, so a failure here or in getOutputStream reaches
		// the caller instead of being written into the page.
		Settings settings = SettingsDAO.getAppSettings ();
		ServletOutputStream output = response.getOutputStream();

		try
		{
			// Headers are set before any body text is written; a zero Expires date marks the page
			// as already expired, so the browser reloads it instead of using a cached copy.
			response.setContentType ("text/html");
			response.setStatus (response.SC_OK);
			response.setDateHeader ("Expires", 0);
	
	
			HttpSession session = request.getSession ();
			// Later requests in the same session can read this view back under the CurrentView
			// key.
			session.putValue ("CurrentView", this);
			
	
			// Without overflow support the browser gets only the frameset and must request each of
			// the three frames on its own; with it, one page holds heading, content and menu.
			if (!settings.isOverflowSupported())
				outputViewFrameset (output);
			else
				outputCompositeView (output);
		}
		catch (Exception e)
		{
			// Anything written before the failure stays in the response, and the class and
			// exception text are added after it.
			output.println ("<BR>Class: " + getClass().toString());
			output.println ("<BR>Exception:" + e.toString());
		}
	}
	
	protected abstract void outputViewContent (ServletOutputStream output)
		throws IOException;
	
	/**
	 * Wraps the subclass content in a full document for the CONTENT frame; both unvisited and
	 * visited links take the title foreground color from the settings.
	 */
	public void outputViewContentFrame (ServletOutputStream output)
		throws IOException
	{
		Settings settings = SettingsDAO.getAppSettings ();

		output.println ("<HTML>");


		output.println ("<HEAD><TITLE>" + getTitle() + "</TITLE>");
		output.println ("<META name=\"copyright\" content=\"Copyright (c) 2002 by Sample Vendor\"/>");
		
		output.println ("</HEAD><BODY LINK=" + settings.getTitlesFgColor() + " VLINK=" + settings.getTitlesFgColor() + ">");		
			outputViewContent (output);
		output.println ("</BODY></HTML>");
	}
	
	
	/**
	 * Row heights 35,*,35 give the heading and the menu fixed 35-pixel strips and leave the rest
	 * to the content; each frame source is a FramesetController URL that names the part to fetch.
	 */
	public void outputViewFrameset (ServletOutputStream output)
		throws IOException
	{
		output.println ("<HTML>");
		output.println ("<HEAD><TITLE>" + getTitle() + "</TITLE>");
		output.println ("<META name=\"copyright\" content=\"Copyright (c) 2002 by Sample Vendor\"/>");
		output.println ("</HEAD>");
		
		output.println ("<FRAMESET ROWS=\"35,*,35\" FRAMEBORDER=0 BORDER=0 FRAMESPACING=0>");
			output.println ("   <FRAME NAME=HEADING SRC=" + FramesetController.buildUrl("ViewHeading") + " SCROLLING=NO FRAMEBORDER=0 BORDER=0 FRAMESPACING=0 NORESIZE>");
			output.println ("   <FRAME NAME=CONTENT SRC=" + FramesetController.buildUrl("ViewContent") + " SCROLLING=YES FRAMEBORDER=0 BORDER=0 FRAMESPACING=0 NORESIZE>");
			output.println ("   <FRAME NAME=MENU    SRC=" + FramesetController.buildUrl("ViewMenu")    + " SCROLLING=NO FRAMEBORDER=0 BORDER=0 FRAMESPACING=0 NORESIZE>");
		output.println ("</FRAMESET>");
		
		output.println ("</HTML>");
	}
	
	
	/**
	 * Shared by the composite page and the heading frame: a full-width, one-cell table in the
	 * title colors from the settings, with the title centered.
	 */
	protected void outputViewHeading (ServletOutputStream output)
		throws IOException
	{
		Settings settings = SettingsDAO.getAppSettings();

		output.println ("<TABLE BGCOLOR=" + settings.getTitlesBgColor() + " BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
			output.println ("<TD ALIGN=CENTER VALIGN=CENTER WIDTH=100%>");
			output.println ("<FONT SIZE=+1 COLOR=" + settings.getTitlesFgColor() + ">" + getTitle() + "</FONT></TD></TR></TABLE>");
	}
	
	
	/**
	 * LINK and VLINK are set to the background color, so any link inside the heading shows in the
	 * same color as the page behind it.
	 */
	public void outputViewHeadingFrame (ServletOutputStream output)
		throws IOException
	{
		Settings settings = SettingsDAO.getAppSettings ();

		output.println ("<HTML>");


		output.println ("<HEAD><TITLE>" + getTitle() + "</TITLE></HEAD>" +
						"<BODY COLOR=" + settings.getTitlesFgColor() +
						"  BGCOLOR=" + settings.getTitlesBgColor() +
						"  LINK=" + settings.getTitlesBgColor() +
						" VLINK=" + settings.getTitlesBgColor() + ">");
		
			outputViewHeading (output);
		
		output.println ("</BODY></HTML>");
	}
	
	
	/**
	 * A menu with only the right-aligned help icon; target _top loads help into the whole window,
	 * replacing any frameset.
	 */
	public void outputViewHelpOnlyMenu (ServletOutputStream output)
		throws IOException
	{
		output.println ("<TABLE BGCOLOR=BLACK COLOR=YELLOW BORDER=0 CELLSPACING=5 CELLPADDING=0 WIDTH=100%><TR>");

			output.println ("<TD ALIGN=RIGHT><A HREF=\"" + HelpController.buildUrl("HelpTop") + "\" target=\"_top\"><IMG SRC=\"/PIMImages/help.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Help") + "\"></A></TD>");

		output.println ("</TR></TABLE>");
	}
	
	
	/**
	 * Contents loads the help index into the CONTENT frame. Back runs history.back on the parent
	 * through onclick, and its href reloads this menu. Close goes to HelpReturn in the top window.
	 */
	public void outputViewHelpMenu (ServletOutputStream output)
		throws IOException
	{
		output.println ("<TABLE BGCOLOR=BLACK COLOR=YELLOW BORDER=0 CELLSPACING=5 CELLPADDING=0 WIDTH=100%><TR>");

		output.println ("<TD ALIGN=LEFT WIDTH=50%></TD>");

		output.println ("<TD ALIGN=RIGHT><A HREF=\"/PIMHelp/" + CalendarViewConstants.HELP_CONTENTS + "\" target=\"CONTENT\"><IMG SRC=\"/PIMImages/content.gif\" ALT=\"" + Resources.BUNDLE.getString("A_ToC") + "\"></A></TD>");

		output.println ("<TD ALIGN=RIGHT><A HREF=\"" + HelpController.buildUrl("ViewMenu") + "\" onclick=\"parent.history.back();\"><IMG SRC=\"/PIMImages/previous.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Back") + "\"></A></TD>");

		output.println ("<TD ALIGN=RIGHT><A HREF=\"" + HelpController.buildUrl("HelpReturn") + "\" target=\"_top\"><IMG SRC=\"/PIMImages/close.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Close") + "\"></A></TD>");

		output.println ("</TR></TABLE>");
	}
	

	/**
	 * Unlike outputViewMenu, the Day, Week, Month and New Event links carry cal, so they open on
	 * the date being shown; Today always uses a fresh Calendar for the current moment, whatever
	 * cal holds.
	 */
	protected void outputViewMainMenu (ServletOutputStream output, Calendar cal)
		throws IOException
	{
		output.println ("<TABLE BGCOLOR=BLACK COLOR=YELLOW BORDER=0 CELLSPACING=5 CELLPADDING=0 WIDTH=100%><TR>");


			output.println ("<TD><A HREF=\"" + DayInfoController.buildUrl(cal) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Day.gif\"  ALT=\"" + Resources.BUNDLE.getString("A_DayV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + WeekInfoController.buildUrl(cal) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Week.gif\"  ALT=\"" + Resources.BUNDLE.getString("A_WeekV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + MonthInfoController.buildUrl(cal) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Month.gif\" ALT=\"" + Resources.BUNDLE.getString("A_MonthV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + DayInfoController.buildUrl(Calendar.getInstance()) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Today.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Today") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + NewEventController.buildUrl(cal) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/new.gif\" ALT=\"" + Resources.BUNDLE.getString("A_NewEvent") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + SettingsController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/settings.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Settings") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + HelpController.buildUrl("HelpTop") + "\" target=\"_top\"><IMG SRC=\"/PIMImages/help.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Help") + "\"></A></TD>");

		output.println ("</TR></TABLE>");
	}
	
	
	/**
	 * The same seven icons as outputViewMainMenu, but built without a date, except Today, which
	 * uses the current moment.
	 */
	protected void outputViewMenu (ServletOutputStream output)
		throws IOException
	{
		output.println ("<TABLE BGCOLOR=BLACK COLOR=YELLOW BORDER=0 CELLSPACING=5 CELLPADDING=0 WIDTH=100%><TR>");

			output.println ("<TD><A HREF=\"" + DayInfoController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Day.gif\" ALT=\"" + Resources.BUNDLE.getString("A_DayV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + WeekInfoController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Week.gif\" ALT=\"" + Resources.BUNDLE.getString("A_WeekV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + MonthInfoController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Month.gif\" ALT=\"" + Resources.BUNDLE.getString("A_MonthV") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + DayInfoController.buildUrl(Calendar.getInstance()) + "\" target=\"_top\"><IMG SRC=\"/PIMImages/Today.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Today") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + NewEventController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/new.gif\" ALT=\"" + Resources.BUNDLE.getString("A_NewEvent") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + SettingsController.buildUrl() + "\" target=\"_top\"><IMG SRC=\"/PIMImages/settings.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Settings") + "\"></A></TD>");
			output.println ("<TD><A HREF=\"" + HelpController.buildUrl("HelpTop") + "\" target=\"_top\"><IMG SRC=\"/PIMImages/help.gif\" ALT=\"" + Resources.BUNDLE.getString("A_Help") + "\"></A></TD>");

		output.println ("</TR></TABLE>");
	}
	
	
	/**
	 * LINK and VLINK are black like the background; the links in this menu are image icons.
	 */
	public void outputViewMenuFrame (ServletOutputStream output)
		throws IOException
	{
		output.println ("<HTML>");
		
		output.println ("<HEAD><TITLE>" + getTitle() + "</TITLE></HEAD>" +
						"<BODY COLOR=YELLOW" + " BGCOLOR=BLACK" +
		                                       " LINK=BLACK" +
						                    " VLINK=BLACK" + ">");
		outputViewMenu (output);
	
		output.println ("</BODY></HTML>");
	}
	
	
    /**
     * Writes value with the four characters below escaped. For example, a<b & "c" becomes a&lt;b
     * &amp; &quot;c&quot;. An empty value writes nothing, and a null value fails at
     * value.length().
     */
    public static void outputEncodedDataValue (ServletOutputStream output, String value)
    	throws IOException
    {
        // Escape characters that are special within HTML:  &, <, >, and "
        char[] special = { '"', '&', '<', '>' };
        // Parallel to special: the entry at index j replaces special[j], so both arrays must keep
        // the same order.
        String[] spEnc = { "&quot;", "&amp;", "&lt;", "&gt;" };

        // The copy lets the loop index each character directly; its length equals the length of
        // value.
        char[] in = new char[value.length()];
        value.getChars(0, in.length, in, 0);

        for (int i = 0; i < in.length; i++)
        {
            char ch = in[i];
            boolean special_handled = false;
            // The flag stops the scan at the first match, so at most one replacement is printed
            // for each character.
            for (int j = 0; j < special.length && !special_handled; j++)
            {
                if (ch == special[j])
                {
                    output.print( spEnc[j] );
                    special_handled = true;
                }
            }
            if (special_handled) continue;

            // Characters other than the four are printed unchanged, one at a time.
            output.print(ch);
        }
    }
    
    
	/**
	 * The checks run in a fixed order and the first true one wins, so a category that answers true
	 * to several gets the earliest icon. If none is true the result is null, and a null category
	 * fails at the first call.
	 */
	public static String getIconNameForCategory (EventCategories category)
	{
		String iconFile = null;

		if (category.isAppointment())
			iconFile = CalendarViewConstants.APPT_IMG;
		else if (category.isBusiness())
			iconFile = CalendarViewConstants.BUSINESS_IMG;
		else if (category.isEducation())
			iconFile = CalendarViewConstants.EDUCATION_IMG;
		else if (category.isHoliday())
			iconFile = CalendarViewConstants.HOLIDAY_IMG;
		else if (category.isMeeting())
			iconFile = CalendarViewConstants.MEETING_IMG;
		else if (category.isMiscellaneous())
			iconFile = CalendarViewConstants.MISC_IMG;
		else if (category.isOther())
			iconFile = CalendarViewConstants.OTHER_IMG;
		else if (category.isPersonal())
			iconFile = CalendarViewConstants.PERSONAL_IMG;
		else if (category.isPhoneCall())
			iconFile = CalendarViewConstants.PHONE_CALL_IMG;
		else if (category.isSickDay())
			iconFile = CalendarViewConstants.SICK_DAY_IMG;
		else if (category.isSpecialOccasion())
			iconFile = CalendarViewConstants.SPECIAL_IMG;
		else if (category.isTravel())
			iconFile = CalendarViewConstants.TRAVEL_IMG;
		else if (category.isVacation())
			iconFile = CalendarViewConstants.VACATION_IMG;
		
		return iconFile;
	}
	
	
	/**
	 * Default help page for the help frameset; a subclass can override it to open a page for its
	 * own view.
	 */
	public String getHelpFileName ()
		throws IOException
	{
		return CalendarViewConstants.HELP_CONTENTS;
	}
}
