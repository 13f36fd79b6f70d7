package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.NoCurrentViewAvailableException;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.EventCategories;
import com.ibm.pvc.example.calendar.model.command.DayInfoCommand;
import com.ibm.pvc.example.calendar.model.command.NewEventCommand;
import com.ibm.pvc.example.calendar.view.CalendarAppView;
import com.ibm.pvc.example.calendar.view.DayInfoView;
import com.ibm.pvc.example.calendar.view.ExceptionView;
import com.ibm.pvc.example.calendar.view.NewEventView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The controller for the ACTION="NewEvent" action.
 * 
 * <p>Example action URLs would be:
 * <ul>
 * 	<li>"http://localhost/servlet/sn?Action=NewEvent" -- route to first new event screen</li>
 * 	<li>"http://localhost/servlet/sn?Action=NewEvent&D=60" -- route to first new event screen with preset default duration of one hour</li>
 * 	<li>"http://localhost/servlet/sn?Action=NewEvent&T=20010522130000" -- route to new event screen for May 22, 2001 with preset default time 1 PM</li>
 * 	<li>"http://localhost/servlet/sn?Action=NewEvent&T=20010522130000&D=90" -- route to new event screen for May 22, 2001 with preset default time 1 PM and 1 hour 30 minute duration</li>
 * </ul>
 * 
 * <p>The processRequest method of this class acts as both the controller and view in terms of processing 
 * and rendering. After addressing all NewEvent-action button events and including the parameter lists, 
 * we have: 
 *    1. if URL had parm "SUBMIT", then
 *        a. turn controls data in to model data
 *        b. call the NewEvent command
 *        c. then invoke the DayInfoCommand to get an updated event list for the day of the new event
 * 		  d. then render the DayInfoView for that day          
 *    2. else if URL had parm "CANCEL", then
 *        a. retrieve the ReturnToView
 *        b. invoke its outputView method - the expected view will get sent to the client
 *    3. else the button was not "SUBMIT" or "CANCEL", this must be coming directly from a "New Event" button
 *        a. save the current view as ReturnToView so we can return later
 *        b. invoke the outputView method of the NewEventView - it will get sent to the client
 */
public class NewEventController extends CalendarController
{
	/**
	 * The action name for this controller.
	 */ 
    public static final String ACTION = "NewEvent";
    
    /*------------------------------------------------------------------------------
     ......oooooOO START OF STATIC OBJECT CREATION METHODS (following) oooooOO......
    ------------------------------------------------------------------------------*/
  
    public static final String buildUrl()
    {
        // With no T or D parameter, the screen's defaults come from createEventWithDefaultValues:
        // the start is whatever the timestamp helper returns when T is absent, and there is no end
        // time.
        return CalendarServletHelper.buildServletActionUrl(ACTION);
    }
    
    /**
     * T is read back by getAppCalendarInstanceForTimestampParm in createEventWithDefaultValues to
     * preset the start date and time.
     */
    public static final String buildUrl(Calendar currentDate)
    {
        StringBuffer urlParms = new StringBuffer();
        urlParms.append(CalendarServletHelper.buildServletActionUrl(ACTION));
        urlParms.append(CalendarServletHelper.buildServletUrlParmAddition("T", currentDate));

        return urlParms.toString();
    }
    
    /**
     * D is a number of minutes, read back with a default of 0; any non-zero value gives the
     * default event an end time, so passing 0 gives the same result as the one-argument form.
     */
    public static final String buildUrl(Calendar currentDate, int defaultDuration)
    {
        StringBuffer urlParms = new StringBuffer();
        urlParms.append(CalendarServletHelper.buildServletActionUrl(ACTION));
        urlParms.append(CalendarServletHelper.buildServletUrlParmAddition("T", currentDate));
        urlParms.append(CalendarServletHelper.buildServletUrlParmAddition("D", defaultDuration));

        return urlParms.toString();
    }
    
    /*-------------------------------------------------------------------------
     oooooO END OF STATIC OBJECT CREATION METHODS (above). INSTANCCE METHODS oooooO
     ------------------------------------------------------------------------*/
    
 
    /**
     * This returns an Event created on the basis of the input data.
     */
    public Event createEventFromInputData(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CommandException, CalendarServletException
    {
        Event event = null;
    
        // Retrieve the input parms
        String summary = request.getParameter("Summary");
        String details = request.getParameter("Details");
        String eventType = request.getParameter("EventType");
        String month = request.getParameter("Month");
        String day = request.getParameter("Day");
        String year = request.getParameter("Year");
        String startHour = request.getParameter("StartHour");
        String startMinute = request.getParameter("StartMinute");
        String startAmPm = request.getParameter("StartAmPm");
        String duration = request.getParameter("Duration");
        // getParameterValues returns null when no Categories box is checked, so EventCategories
        // receives null in that case.
        EventCategories eventCategories = new EventCategories(request.getParameterValues("Categories"));
        
        // set up the start and end dates (time is ignored unless eventType is "TimedEvent")
        Calendar eventStartDate = CalendarServletHelper.getAppCalendarInstance();
        // Stays null unless the event is a TimedEvent, so untimed events carry only a start date.
        Calendar eventEndDate = null;
        // Each new Integer call throws NumberFormatException on a missing or non-numeric value;
        // processRequest catches it and shows an ExceptionView.
        eventStartDate.set(Calendar.YEAR, new Integer(year).intValue());
        // Calendar.MONTH is zero-based, so the form must send 0 for January through 11 for
        // December.
        eventStartDate.set(Calendar.MONTH, new Integer(month).intValue());
        eventStartDate.set(Calendar.DAY_OF_MONTH, new Integer(day).intValue());
        // A missing EventType throws NullPointerException here. For any type other than
        // "TimedEvent", the hour and minute keep whatever getAppCalendarInstance set.
        if (eventType.equals("TimedEvent"))
        {
            // HOUR is the 12-hour field and pairs with AM_PM below; its range is 0 to 11, so 12 is taken as 0.
            eventStartDate.set(Calendar.HOUR, new Integer(startHour).intValue() % 12);
            eventStartDate.set(Calendar.MINUTE, new Integer(startMinute).intValue());
            // Any value other than exactly "AM" is treated as PM.
            eventStartDate.set(Calendar.AM_PM, startAmPm.equals("AM") ? Calendar.AM : Calendar.PM);
            // The end is a clone so that adding the duration does not also move the start; for
            // example, 1:00 PM plus a duration of 90 gives 2:30 PM, and Calendar.add carries past
            // midnight into the next day.
            eventEndDate = (Calendar)eventStartDate.clone();
            eventEndDate.add(Calendar.MINUTE, new Integer(duration).intValue());
        }
        
        // The luid is null here, whereas UpdateEventController passes the parsed L parameter.
        event = new Event(null, summary, details, eventStartDate, eventEndDate, eventCategories);
        
        return event;
    }

    /**
     * This returns an Event created with "default" values, to be used for later population via user input.
     */
    public Event createEventWithDefaultValues(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CommandException, CalendarServletException
    {
        Event event = null;
    
        // Retrieve the default time from the timestamp parm
        Calendar eventStartDate = CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request);
        Calendar eventEndDate = null;
        // A missing D yields 0, which leaves the end null; any non-zero value, including a
        // negative one, produces an end date.
        int durationDefault = CalendarServletHelper.getParameterAsInt(request, "D", 0);
        if (durationDefault != 0)
        {
            // The end is cloned so that adding minutes leaves the start untouched.
            eventEndDate = (Calendar)eventStartDate.clone();
            eventEndDate.add(Calendar.MINUTE, durationDefault);
        }

        // Create the default event with empty (not null) summary and details
        String emptyString = "";
        // New events start with the MEETING category preselected.
        EventCategories eventCategories = new EventCategories("MEETING");
        event = new Event(null, emptyString, emptyString, eventStartDate, eventEndDate, eventCategories);
        
        return event;
    }
    
    /**
     * This displays the NewEvent View, with default values.
     */
    public void displayNewEventView(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException
	{
    	Event event = createEventWithDefaultValues(request,response);
		// This only renders the form; the ReturnToView used later by CANCEL is saved by
		// processRequest before it calls this method.
		new NewEventView(event).outputView(request,response);
	}
      
    /**
     * This controls the NewEvent action.
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CommandException, CalendarServletException
    {
        // Every exception, including parse errors and NoCurrentViewAvailableException, is rendered
        // as an ExceptionView rather than thrown to the caller.
        try
        {
            // Retrieve the input parms - all the event data will be used later, unless our button is not the "SUBMIT" button
            String submit = request.getParameter("SUBMIT");
            // SUBMIT is tested first, so a request that carries both SUBMIT and CANCEL is handled
            // as a submit.
            String cancel = request.getParameter("CANCEL");
            
            // could be displaying the "New Event" form control screen and waiting for the user to make selections
            //  alternatively, could be displaying the screen that the user made selections on and now wants to submit
            if (submit != null)
            {
                // Here is where the new event really actually gets created
                Event event = createEventFromInputData(request,response);
                
                // Create the NewEvent command
                NewEventCommand newEventCommand = new NewEventCommand();
                newEventCommand.setEvent(event);
                // The event is stored before DayInfoCommand runs, so the day list fetched next
                // already includes it.
                newEventCommand.execute();
                
                // Now we want the "Day of Month View" to be displayed for the date of the new event
                
                // Create the dayInfoCommand and execute to get the day info
                DayInfoCommand dayInfoCommand = new DayInfoCommand();
                // The day shown is the day of the new event's start, not the day the user came
                // from.
                dayInfoCommand.setCurrentDate(event.getEvtStart());
                dayInfoCommand.execute();
                
				// Create DayInfoView of the result of NewEvent command with "Day of Month View" method
				new DayInfoView(event.getEvtStart(), dayInfoCommand.getDayInfo()).outputView(request,response);
            }
            else if (cancel != null)
            {
                // Restore the ReturnToView
                HttpSession httpSession = request.getSession();
                // If no ReturnToView is in the session, retToView is null and outputView throws;
                // the catch then shows an ExceptionView.
                CalendarAppView retToView = (CalendarAppView) httpSession.getValue("ReturnToView");
                // The value is removed before rendering, so a second CANCEL in the same session
                // finds nothing to return to.
                httpSession.removeValue("ReturnToView");
                retToView.outputView(request,response);
            }
            else
            {
                // Save the current view
                HttpSession httpSession = request.getSession();
                // The view is saved before the null check, so ReturnToView is written even when it
                // is null and the exception follows.
                CalendarAppView retToView = (CalendarAppView) httpSession.getValue("CurrentView");
                httpSession.putValue("ReturnToView", retToView);
                if (retToView == null)
                    throw new NoCurrentViewAvailableException();
                
				// render the NewEvent view
				displayNewEventView(request,response);
            }
        }
        catch (Exception e)
        {
            new ExceptionView(e).outputView(request,response); 
        }
    }
}
