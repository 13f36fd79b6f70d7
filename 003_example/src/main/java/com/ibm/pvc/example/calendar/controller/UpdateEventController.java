package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.NoCurrentViewAvailableException;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.EventCategories;
import com.ibm.pvc.example.calendar.model.command.DayInfoCommand;
import com.ibm.pvc.example.calendar.model.command.GetEventCommand;
import com.ibm.pvc.example.calendar.model.command.UpdateEventCommand;
import com.ibm.pvc.example.calendar.view.CalendarAppView;
import com.ibm.pvc.example.calendar.view.DayInfoView;
import com.ibm.pvc.example.calendar.view.UpdateEventView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The controller for the ACTION="UpdateEvent" action.
 * 
 * <p>Example action URLs would be:
 * <ul>
 * 	<li>"http://localhost/servlet/sn?Action=UpdateEvent&L=LuidNumber" -- route to update controls screen for the selected event (LuidNumber)</li>
 * </ul>
 * 
 * <p>The processRequest method of this class acts as both the controller and view in terms of processing 
 * and rendering. After addressing all UpdateEvent-action button events and including the parameter lists, 
 * we have: 
 *    1. if URL had parm "SUBMIT" then 
 * 		a. transform controls selections into data and create an Event item 
 *      b. call the UpdateEvent command 
 * 		c. then invoke the DayInfoCommand to get an updated event list for the day of the updated event 
 * 		d. then render the DayInfoView for that day
 *    2. else if URL had parm "CANCEL" then the generate the last view before "Update Event"
 *    3. else the button was not "SUBMIT" or "CANCEL", this must be coming directly from a user
 *        selecting the "Update Event" button for a specific event of a monthly/weekly/daily view 
 *        a. with the selected event, render the UpdateEventView 
 */
public class UpdateEventController extends CalendarController
{
	/**
	 * The action name that buildUrl places in the URL.
	 */
	public static final String ACTION = "UpdateEvent";
	
	/*------------------------------------------------------------------------------
	 ......oooooOO START OF STATIC OBJECT CREATION METHODS (following) oooooOO......
	------------------------------------------------------------------------------*/
  
	public static final String buildUrl(Event event)
	{
		StringBuffer urlParms = new StringBuffer();
        urlParms.append(CalendarServletHelper.buildServletActionUrl(ACTION));
		// L carries the event's luid and is parsed back with new Integer in both the SUBMIT path
		// and the plain path.
		urlParms.append(CalendarServletHelper.buildServletUrlParmAddition("L", event.getLuid()));

		return urlParms.toString();
	}
    
	/*-------------------------------------------------------------------------
	 oooooO END OF STATIC OBJECT CREATION METHODS (above). INSTANCCE METHODS oooooO
	 ------------------------------------------------------------------------*/

	/**
	 * This controls the UpdateEvent action.
	 */
	public void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException, CommandException, CalendarServletException
	{
		// Retrieve the input parms - all the event data will be used later, unless our button is not the "SUBMIT" button
		String submit = request.getParameter("SUBMIT");
		// SUBMIT is tested first, so it wins over CANCEL when both are present.
		String cancel = request.getParameter("CANCEL");

		// could be displaying the "Update Event" form controls and waiting for the user to make selections
		//  alternatively, could be displaying the screen that the user made selections on and now wants to submit
		if (submit != null)
		{
			// Here is where the event really actually gets updated
			Event event = null;
			// Any failure in this block, whether parsing or a command, is rethrown as a
			// CalendarServletException that carries only the exception's text.
			try
			{
				String luidStr	 		= request.getParameter("L");
				String summary			= request.getParameter("Summary");
				String details			= request.getParameter("Details");
				String eventType		= request.getParameter("EventType");
				String month 			= request.getParameter("Month");
				String day 				= request.getParameter("Day");
				String year 			= request.getParameter("Year");
				String startHour 		= request.getParameter("StartHour");
				String startMinute 		= request.getParameter("StartMinute");
				String startAmPm	 	= request.getParameter("StartAmPm");
				String duration		 	= request.getParameter("Duration");
				String[] categories     = request.getParameterValues("Categories");
                // This is null when no category box is checked, since getParameterValues returns
                // null.
                EventCategories eventCategories = new EventCategories(categories);

				// set up the start and end dates (time is ignored unless eventType is "TimedEvent")
				Calendar eventStartDate = CalendarServletHelper.getAppCalendarInstance();
				Calendar eventEndDate = null;
				// A missing or non-numeric year, month or day throws NumberFormatException, and
				// MONTH is zero-based, so January is 0.
				eventStartDate.set(Calendar.YEAR, new Integer(year).intValue());
				eventStartDate.set(Calendar.MONTH, new Integer(month).intValue());
				eventStartDate.set(Calendar.DAY_OF_MONTH, new Integer(day).intValue());
				// For events that are not TimedEvent, the end stays null and the time fields keep
				// whatever getAppCalendarInstance set.
				if (eventType.equals("TimedEvent"))
				{
					eventStartDate.set(Calendar.HOUR, new Integer(startHour).intValue() % 12);
					eventStartDate.set(Calendar.MINUTE, new Integer(startMinute).intValue());
					// Any value other than exactly "AM" means PM.
					eventStartDate.set(Calendar.AM_PM, startAmPm.equals("AM") ? Calendar.AM : Calendar.PM);
					// The end is cloned so that adding the duration in minutes does not move the
					// start.
					eventEndDate = (Calendar)eventStartDate.clone();
					eventEndDate.add(Calendar.MINUTE, new Integer(duration).intValue());
				}

				// The luid parsed from L identifies the event being replaced; a missing or
				// non-numeric L throws NumberFormatException.
				event = new Event(new Integer(luidStr), summary, details, eventStartDate, eventEndDate, eventCategories);
			
				// Create the UpdateEvent command
				UpdateEventCommand updateEventCommand = new UpdateEventCommand();
				updateEventCommand.setEvent(event);
				// The update runs before DayInfoCommand so that the day list reflects the change.
				updateEventCommand.execute();
				
				// Now we want the "Day of Month View" to be displayed for the date of the updated event
                
				// Create the dayInfoCommand and execute to get the day info
				DayInfoCommand dayInfoCommand = new DayInfoCommand();
				// The new start date is used, so if the event moved to another day, that new day
				// is shown.
				dayInfoCommand.setCurrentDate(eventStartDate);
				dayInfoCommand.execute();
                
				// Create DayInfoView of the result of UpdateEvent command with "Day of Month View" method
				new DayInfoView(eventStartDate, dayInfoCommand.getDayInfo()).outputView(request,response);
            }
			catch (Exception e)
			{
				throw new CalendarServletException(e.toString());
			}
        }
		else if (cancel != null)
		{
			// Restore the ReturnToView because the user has selected "Cancel"
			HttpSession httpSession = request.getSession();
			// A missing ReturnToView makes retToView null, and the call below throws; there is no
			// catch in this branch.
			CalendarAppView retToView = (CalendarAppView) httpSession.getValue("ReturnToView");
			// Removed before rendering, so a repeated CANCEL finds no view to return to.
			httpSession.removeValue("ReturnToView");
			retToView.outputView(request,response);
		}
		else
		{
			// Save the current view for return when the edit actually happens or is canceled
			HttpSession httpSession = request.getSession();
			CalendarAppView retToView = (CalendarAppView) httpSession.getValue("CurrentView");
			// Written before the null check, so the session entry is set even when the exception
			// follows.
			httpSession.putValue("ReturnToView", retToView);
			if (retToView == null)
				throw new NoCurrentViewAvailableException();
            
			// Get the eventId parm
			String luidStr	 		= request.getParameter("L");
			
			// No data from form, just fetch the selected event
			GetEventCommand getEventCommand = new GetEventCommand();
			// A missing or non-numeric L throws here, after ReturnToView has already been saved.
			getEventCommand.setLuid(new Integer(luidStr));
			getEventCommand.execute();

			// Render the UpdateEvent View
			new UpdateEventView(getEventCommand.getEvent()).outputView(request,response);
		}
	}
}
