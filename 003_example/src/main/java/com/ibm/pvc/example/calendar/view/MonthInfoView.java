package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.controller.DateSelectionController;
import com.ibm.pvc.example.calendar.controller.DayInfoController;
import com.ibm.pvc.example.calendar.controller.MonthInfoController;
import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Settings;
import com.ibm.pvc.example.calendar.model.SettingsDAO;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.ServletOutputStream;

/**
 * This class provides a way to display the information for a month
 */
public class MonthInfoView extends CalendarAppView {
  /**
   * the data model for this view - a date within the month to display
   */
  private Calendar currentDate;

  /**
   * the data model containing the day info for each used day
   */
  private DayInfo[] dayInfos;

  /** 
   * MonthInfoView constructor.
   */
  public MonthInfoView(Calendar monthCal, DayInfo[] dayInfos) {
    // Set the model members
    currentDate = monthCal;
    this.dayInfos = dayInfos;
  }

  // Return the title string
  protected String getTitle() {
    // Month name from the default-locale symbols followed by a space and the year. Calendar.MONTH
    // is zero-based, so it indexes the months array directly.
    return new StringBuffer().append(new DateFormatSymbols().getMonths()[currentDate.get(Calendar.MONTH)]).append(" ").append(currentDate.get(Calendar.YEAR)).toString();
  }

  //Output the monthly view table 
  protected void outputViewContent(ServletOutputStream out) throws IOException {
    // use the user's locale
    Locale locale = Locale.getDefault();

    // get the day names array for the current locale
    DateFormatSymbols symbols = new DateFormatSymbols(locale);
    // Indexed by Calendar.SUNDAY (1) through Calendar.SATURDAY (7). Slot 0 is unused, so the
    // header loop starts at the calendar minimum rather than 0.
    String[] dayNames = symbols.getShortWeekdays();
    // Holds thirteen entries for a Gregorian calendar. The last one is for a thirteenth month,
    // which is why the month selector stops one short.
    String[] months = symbols.getMonths();

    // pick the first day for the month
    Calendar cal = (Calendar) currentDate.clone();
    // Works on a clone so currentDate is left untouched for the heading and menu. Non-lenient mode
    // makes an out-of-range field throw on the next computation instead of rolling over. Setting
    // DATE to 1 is valid in every month.
    cal.setLenient(false);
    cal.set(Calendar.DATE, 1);

    // remember the month and year for the selection form
    int month = cal.get(Calendar.MONTH);
    // Month and year are read before the day loop, which moves cal into the following month.
    int year = cal.get(Calendar.YEAR);

    // get the range of the days in a week
    int maxDayResource = cal.getMaximum(cal.DAY_OF_WEEK);
    // For a Gregorian calendar these are 1 (Sunday) and 7 (Saturday). The row-wrapping below
    // depends on this range.
    int minDayResource = cal.getMinimum(cal.DAY_OF_WEEK);

    // counter for the current day of the week.
    int dayOfWeekCnt = minDayResource;

    // unused calendar reference
    Calendar JapaneseCal = null;

    // start of the table
    out.print("<TABLE BORDER=1 WIDTH=100%>");

    // output the short version of the day names for this locale
    for (int i = minDayResource; i <= maxDayResource; i++) {
      // Integer division: 100/7 gives 14, so the seven headers together take 98% of the width.
      out.print("<TH WIDTH=" + (100/maxDayResource) + "% ALIGN=CENTER>");
      out.print(dayNames[i]);
      out.println("</TH>");
    }
 
    // Despite its name, this holds the day of the week (1 to 7) on which the first of the month
    // falls.
    int dayOfMonth = cal.get(Calendar.DAY_OF_WEEK);  // which day of the week the month starts on 

    // used to print the days of the month
    int minDay = cal.getMinimum(cal.DATE);
    // Between 28 and 31 depending on the month and leap year, so the loop emits exactly the days
    // this month has.
    int maxDay = cal.getActualMaximum(cal.DATE);

    // Opens the first week row. Each completed week closes the row and opens the next.
    out.println("<TR>");

    // put in empty boxes up to the first day of the month
    for (int i = minDayResource; i < dayOfMonth ; i++) {
      // One blank cell per weekday before the first. For a month starting on Wednesday (4), cells
      // 1 to 3 are blank and the counter ends at 4.
      out.print("<TD BORDER=0></TD>");
      // increment the day of week counter
      dayOfWeekCnt++;
    }
    // A single calendar reused for every day's lookup.
    Calendar dayInfoCal = Calendar.getInstance();
    String icon = null;
    DayInfo dayInfo = null;
    // cal advances in step with i, so on each pass it stands on day i of the month.
    for (int i = minDay; i <= maxDay; i++) {
      // start the day cell and add a href for daily view
      out.print("<TD ALIGN=RIGHT VALIGN=TOP HEIGHT=15%><A HREF=\"");
      // The link targets the date in cal, which at this point is day i.
      out.print(DayInfoController.buildUrl(cal));
      out.print("\" ALINK=BLACK LINK=BLACK VLINK=BLACK TARGET=\"_top\">");
      out.print(Integer.toString(i));

      // Copies the current day's instant into the shared lookup calendar.
      dayInfoCal.setTime(cal.getTime());
      dayInfo = CalendarServletHelper.getDayInfoForDay(dayInfos, dayInfoCal);
      
      // Days without a DayInfo get no icon.
      if (dayInfo != null) {
        // An all-day event, or events both morning and afternoon, share the am_pm icon.
        if (dayInfo.containsAllDayEvent()) {
          icon = "calendar_am_pm.gif";
        } else if (dayInfo.containsEventInAm()) {
          if (dayInfo.containsEventInPm()) {
            icon = "calendar_am_pm.gif";
          } else {
            icon = "calendar_am.gif";
          }
        } else if (dayInfo.containsEventInPm()) {
          icon = "calendar_pm.gif";
        } else {
          // Reset so an icon chosen for an earlier day is not carried over.
          icon = null;
        }
     
        // A null icon adds nothing to the cell.
        out.print(icon != null ? "<BR><IMG BORDER=0 SRC=\"" + "/PIMImages/" + icon + "\">" : "");
      }
      // end the link
      out.print("</A>");

      // end the table data
      out.print("</TD>"); 

      // If we finished a week, end the row and start a new one
      if (dayOfWeekCnt++ >= maxDayResource) {
        // Before the increment, the counter holds the weekday of the cell just written. When that
        // is the last weekday (Saturday, 7), the row ends and the counter restarts at 1.
        out.println("</TR><TR>");
        dayOfWeekCnt = minDayResource;
      }
      // After the last day, cal holds the first day of the following month, and that value is
      // passed to DateSelectionController.buildUrl.
      cal.add(Calendar.DATE, 1);
    }
    // end the table
    out.print("</TABLE>");
    // add a form that allows the user to select a month and year to display
    out.println("<FORM NAME=\"DateSelectFormForm\" ACTION=\"" +
                DateSelectionController.buildUrl(cal) +
                "\" METHOD=POST TARGET=\"_top\">");
    out.println("<TABLE><TR><TD>");
    out.println("<SELECT NAME=\"Month\">");
    // loop through all the months (except the last one which is an empty string)
    for (int i = 0; i < (months.length-1); i++) {
      // Option values are zero-based month indexes, matching Calendar.MONTH.
      out.println("<OPTION VALUE=\"" + i + "\"" +
                  (i == month ? "SELECTED" : "") + 
                  " >" +
                  months[i] + 
                  "</OPTION>");
    }
    out.println("</SELECT>");
    out.println("</TD>");

    //print the year here
    out.println("<TD>");
    //loop through the year range we are supporting starting 10 years
    //before and ending 14 years after
    out.println("<SELECT NAME=\"Year\">");
    // Offers 25 years: ten before the shown year through fourteen after it.
    for (int i = year-10; i < year+15; i++) {
      out.println("<OPTION VALUE=\"" + i + "\"" +
                  (i == year ? "SELECTED" : "") + 
                  " >" +
                  i + 
                  "</OPTION>");
    }
    out.println("</SELECT>");
    out.println("</TD><TD>");
    out.println("<INPUT TYPE=SUBMIT VALUE=\"" + 
                Resources.BUNDLE.getString(Resources.ACTION_GO) + 
                "\" NAME=\"SUBMIT\">");
    out.println("</TD></TR></TABLE>");
    out.println("</FORM>");
    out.println("</CENTER>");
  }

  // Create the heading with forward and backward buttons
  protected void outputViewHeading(ServletOutputStream out) throws IOException {
    // The title bar colours come from the application settings.
    Settings settings = SettingsDAO.getAppSettings();

    Calendar cal = (Calendar) currentDate.clone();
    // Steps back one month for the previous-month link. Calendar.add clamps the day: stepping back
    // from the 31st into a 28-day month gives the 28th.
    cal.add(Calendar.MONTH, -1);
    //Start the heading table
    out.println("<TABLE BGCOLOR=" + 
                settings.getTitlesBgColor() +
                " BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
    // Place left arrow with previous month
    out.println("<TD ALIGN=LEFT VALIGN=CENTER>");
    out.print("<A HREF=\"" + MonthInfoController.buildUrl(cal) +"\" target=\"_top\">");
    out.print("<IMG SRC=\"/PIMImages/Title-bar_arrow-left.gif\" ALT=\"" + 
              Resources.BUNDLE.getString(Resources.ACTION_P_WEEK) +
              "\"></A></TD>");

    // Back to the shown month. The day stays clamped, for example the 28th rather than the 31st.
    cal.add(Calendar.MONTH, 1);
  
    // Put the current month in the center
    out.println("<TD ALIGN=CENTER VALIGN=CENTER WIDTH=*>");
    out.println("<FONT SIZE=+1 COLOR=" + settings.getTitlesFgColor() + ">" +
              getTitle() + "</FONT></TD>");
    // One month ahead of the shown month, with the possibly clamped day kept from the earlier
    // step.
    cal.add(Calendar.MONTH, 1);
    // Place the right arrow with next month
    out.println("<TD ALIGN=RIGHT VALIGN=CENTER>");
    out.print("<A HREF=\"" + MonthInfoController.buildUrl(cal) +"\" target=\"_top\">");
    out.print("<IMG SRC=\"/PIMImages/Title-bar_arrow-right.gif\" ALT=\"" + 
              Resources.BUNDLE.getString(Resources.ACTION_N_WEEK) +
              "\"></A></TD></TR></TABLE>");
  }

  // Output the main menu
  protected void outputViewMenu(ServletOutputStream out) throws IOException {
    // The main menu is built around the date being shown.
    outputViewMainMenu(out, currentDate);
  }

  /**
   * getHelpFileName
   * @return Returns the monthly view help file
   */
  public String getHelpFileName() throws IOException {
    return "idh_monthly.htm";
  }
}
