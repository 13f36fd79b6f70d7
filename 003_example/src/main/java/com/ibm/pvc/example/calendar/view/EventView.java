/*
 * Base for the views that create or edit an event, all sharing one HTML form.
 * outputEventCommonArea fills each field from the event: summary, category, the start date and
 * time split into 12-hour fields, duration and details. It takes the form's action URL from
 * getEventFormAction at the start and lets the subclass write its buttons through addFormButtons
 * just before the form closes. An event whose end is null is shown as all-day. The event can be
 * replaced through setEvent and is read only when the form is written, so it must be set before
 * output.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.EventCategories;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.ServletOutputStream;

/**
 * The abstract super-class of views that handle the creating and editing
 * of events.
 */

public abstract class EventView extends CalendarAppView {

  /**
   * The event being displayed/edited in the view. 
   */
  protected Event event;

	/**
	 * Stores the event that the form is prefilled from; it is read again each time the form is
	 * written.
	 */
	public EventView(Event event) {
		this.event = event;
	}
	
	/**
   * Adds the buttons to the form for this event.
   */
  protected abstract void addFormButtons(ServletOutputStream out)
       throws IOException;

  public Event getEvent() {
		return event;
	}

	/**
	 * Supplies the URL written, unencoded, into the form's ACTION attribute.
	 */
	protected abstract String getEventFormAction();

  public void outputEventCommonArea(ServletOutputStream out) throws IOException {
    // Month names and AM/PM texts follow the default locale, so the visible option labels are
    // localized while the option values stay numeric or fixed.
    DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
    String months[] = dfs.getMonths();
    String amPms[] = dfs.getAmPmStrings();
    Calendar evtStart = event.getEvtStart();
    Calendar evtEnd = event.getEvtEnd();
    int eventYear = evtStart.get(Calendar.YEAR);
    int eventMonth = evtStart.get(Calendar.MONTH);
    int eventDay = evtStart.get(Calendar.DAY_OF_MONTH);
    // Calendar.HOUR is the 12-hour field from 0 to 11, so both noon and midnight read 0; the hour
    // options map the label 12 to value 0 to match. At 12:15 PM, HOUR is 0 and AM_PM is 1, so
    // option 12 and the PM option are selected.
    int eventHour = evtStart.get(Calendar.HOUR);
    int eventStartAmPm = evtStart.get(Calendar.AM_PM);
    int eventMinute = evtStart.get(Calendar.MINUTE);
    long durationInMinutes = event.getDurationInMinutes();
  
  	// Set up the form information
  	out.print("<FORM NAME=\"EventForm\" ACTION=\"");
  	out.print(getEventFormAction());
  	out.print("\" METHOD=POST TARGET=\"_top\">");
    
    out.print("<TABLE><TR>");
    out.print( "<TD>" + Resources.getNlsString("F_Summary") + "</TD>"); // label
  	out.print(  "<TD><INPUT TYPE=TEXT NAME=" );           // entry
    out.print(  "Summary");
  	out.print(  " VALUE=\"");
    outputEncodedDataValue(out, event.getSummary());
    out.print(  "\" SIZE=18>" );
  	out.print(  "</TD></TR><TR>");
    // Type of event
    out.println( "<TD>" + Resources.getNlsString("F_Type") + "</TD>");
    out.println(  "<TD>");
    String categList[] = 
    {"APPOINTMENT","BUSINESS","EDUCATION","HOLIDAY","MEETING",
     "MISCELLANEOUS","PERSONAL","PHONECALL","SICKDAY","SPECIAL","TRAVEL","VACATION"};
    out.println(  "<SELECT NAME=\"Categories\">");
    for( int n = 0; n < categList.length; ++n )
    {
      // The event's category string is read on each pass; null categories become "", which starts
      // with no entry, so no option is selected.
      EventCategories evtCategories = event.getCategories();
      String evtCategory = (evtCategories != null) ? evtCategories.asString() : "";
      boolean selected = evtCategory.startsWith(categList[n]);
      out.println(  "<OPTION VALUE=\"" + categList[n] + "\"" + (selected ? " SELECTED" : "") + ">" + categList[n] + "</OPTION>");
    }
    out.println(  "</SELECT>" );
    out.println(  "</TD>" );
    out.println( "</TR><TR>" );
    out.println( "<TD>" + Resources.getNlsString("F_Date") + "</TD>" );
    out.println( "</TR><TR>" );
    out.println( "<TD COLSPAN=4><TABLE><TR>" );
    // Select month:
    out.println(  "<TD>" );
    out.println(  "<SELECT NAME=\"Month\">" );
  
    //  NOTE: DateFormatSymbols.getMonths returns a 13-element array.
    //  Use "< months.length -1" in this loop to prevent
    //  extra selection at the end.
    //
    for( int n = 0; n < months.length - 1; ++n )
    {
      // Option values are the 0-based month numbers Calendar.MONTH uses, January being 0.
      out.println(  "<OPTION VALUE=\"" + n + "\"" + ((n == eventMonth) ? " SELECTED" : "") + ">" +  months[n] + "</OPTION>" );
    }
    out.println(  "</SELECT>" );
    out.println(  "</TD>" );
  
    // Select day:
    out.println(  "<TD>" );
    out.println(  "<SELECT NAME=\"Day\">" );
    // Days 1 to 31 are offered for every month; the selected day is the start's DAY_OF_MONTH.
    for( int n = 1;n <= 31;++n )
      out.println(  "<OPTION VALUE=\"" + n + "\" " + ((n == eventDay) ? " SELECTED" : "") + ">" + n + "</OPTION>" );
    out.println(  "</SELECT>" );
    out.println(  "</TD>" );
  
    // Select year:
    out.println(  "<TD>" );
    out.println(  "<SELECT NAME=\"Year\">" );
    // Offers 25 years, from ten before the event's year up to fourteen after it.
    for( int n = eventYear - 10;n < eventYear + 15;++n )
      out.println(  "<OPTION VALUE=\"" + n + "\"" + ((n == eventYear) ? " SELECTED" : "") + ">" + n + "</OPTION>" );
    out.println(  "</SELECT>" );
    out.println(  "</TD>" );
    out.println( "</TR></TABLE></TD>");
    
    out.println( "</TR><TR>");
    out.println( "<TD>" + Resources.getNlsString("F_Start") + "</TD>");
    out.println( "</TR><TR>");
    out.println("<TD COLSPAN=4>");
  
    out.println(  "<TABLE BORDER=0><TR>");
    // A null end marks an all-day event, checking the first radio button; any end checks the timed
    // one.
    out.println(  "<TD><INPUT TYPE=RADIO NAME=EventType VALUE=\"AllDayEvent\" " + ((evtEnd == null) ? " CHECKED" : "") + "></TD><TD>" + Resources.getNlsString("F_AllDay") ); 
    out.println(  "</TD>");
    out.println(  "</TR><TR>");
  
    out.println(  "<TD><INPUT TYPE=RADIO NAME=EventType VALUE=\"TimedEvent\" " + ((evtEnd != null) ? " CHECKED" : "") + "></TD><TD>" );
    out.println(  "<SELECT NAME=\"StartHour\">" );
    for( int n = 1; n <= 12; ++n )
    {
      out.println(  "<OPTION VALUE=\"" + ((n!=12)?n:0) + "\" " + ((((n!=12)?n:0) == eventHour) ? "SELECTED" : "") + ">" +  n + " </OPTION>" );
    }
    out.println(  "</SELECT>" );
  
    out.println(  "<SELECT NAME=\"StartMinute\">" );
    for( int n = 0;n < 60; ++n )
    {
      //  The desired display is in tens and units format, so
      //  single digits are padded with a leading zero.
  
      out.println(  "<OPTION VALUE=\"" +  n  + "\" " + ((n == eventMinute) ? " SELECTED" : "") + ">" + 
                  ((n < 10)?"0":"") +  n + "</OPTION>");
    }
    out.println(  "</SELECT>" );
    String amPmList[] = {"AM","PM"};
  
    //  Note: AM_PM is a 0..1 field
    //
    out.println(  "<SELECT NAME=\"StartAmPm\">" );
    // The values sent are the fixed texts AM and PM, while the labels come from the locale; the
    // index matches AM_PM, 0 for AM and 1 for PM.
    for( int n = 0;n < amPmList.length; ++n )
      out.println(  "<OPTION VALUE=\"" + amPmList[n] + "\"" + ((n == eventStartAmPm) ? " SELECTED" : "") + " >" + amPms[n] + "</OPTION>" );
    out.println(  "</SELECT>" );
    out.println(  "</TD></TR><TR>" );
    out.println(  "<TD></TD><TD>" + Resources.getNlsString("F_Duration") );
    // A duration that is not a multiple of 5 matches no option, so none is marked SELECTED.
    out.println(  "<SELECT NAME=\"Duration\">" );
    // Steps of 5 minutes from 0 up to below 120, extended to include the event's duration. A
    // 45-minute event gets 0 to 115.
    for( int n = 0;n < Math.max(120,durationInMinutes + 1); n += 5 )
      out.println(  "<OPTION VALUE=\"" + n + "\"" +
                  ((n == durationInMinutes) ? " SELECTED" : "") + ">" + n + "</OPTION>" );
    out.println(  "</SELECT>" );
    out.println(  Resources.BUNDLE.getString("T_Minutes"));
    out.println(  "</TD>" );
    out.println(  "</TR></TABLE>" );
    out.println( "</TD>");
    out.println( "</TR><TR>" );
    out.println( "<TD>" + Resources.getNlsString("F_Details") + "</TD>" );
  	out.print(  "<TD><TEXTAREA NAME=\"Details\" COLS=18 ROWS=4>" );
    // Details are encoded before going inside the TEXTAREA, as the summary is in its VALUE
    // attribute.
    outputEncodedDataValue(out, event.getDetails());
    out.print(  "</TEXTAREA></TD>" );
    out.println( "</TR></TABLE>" );
  
    // Add the form-specific buttons
    addFormButtons(out);
    // The subclass buttons are written before this tag, so they belong to EventForm and submit it.
    out.println( "</FORM>" );
  }

  /**
   * The content area is only the shared form.
   */
  protected void outputViewContent(ServletOutputStream out) throws IOException {
    outputEventCommonArea(out);
  }
  
  protected void outputViewMenu(ServletOutputStream out) throws IOException {
    outputViewHelpOnlyMenu(out);
  }
  
	/**
	 * Replaces the event used by the next rendering of the form.
	 */
	public void setEvent(Event event) {
		this.event = event;
	}
}
