package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.command.DayInfoCommand;
import com.ibm.pvc.example.calendar.model.command.DeleteEventCommand;
import com.ibm.pvc.example.calendar.model.command.GetEventCommand;
import com.ibm.pvc.example.calendar.view.DayInfoView;
import com.ibm.pvc.example.calendar.view.DeleteEventConfirmationView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
Delete Event Action maps to the following commands:

DeleteEventConfirmationCommand (no command, just a view)
click [yes_delete] -> DeleteEventCommand
*/
public class DeleteEventController extends CalendarController
{
public static final String ACTION = "DeleteEvent";

/**
* Builds a URL to this servlet with parameters for
* the specified event.
* @param event	Event to be embedded in URL.
* @return Delete event for specified event, to specified date.
*/
public static final String buildUrl(Event event)
{
	return(
	   CalendarServletHelper.buildServletActionUrl(DeleteEventController.ACTION) +
	   CalendarServletHelper.buildServletUrlParmAddition("L", event.getLuid()) +
	   CalendarServletHelper.buildServletUrlParmAddition("T", event.getEvtStart().getTime().getTime())
	  );
}


public DeleteEventController () {}

/*
Asks the user to confirm the delete; once answered, deletes the
event if confirmed and sends the user back to the DayInfo view
*/
public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException
{
	String eventLuid = null;
	String confirmed = null;
	String canceled = null;

	eventLuid = request.getParameter("L");
	confirmed = request.getParameter("YES_DELETE");
	canceled = request.getParameter("NO_DELETE");
	
	if (confirmed  != null || canceled != null)
	{
		// the user has confirmed the event delete
		if (confirmed != null)
		{
			DeleteEventCommand deleteEventCommand = new DeleteEventCommand();
			deleteEventCommand.setLuid(new Integer(eventLuid));
			deleteEventCommand.execute();
		}

		// redirect the page back to the DateInfo page
		DayInfoCommand dayInfo = new DayInfoCommand();
		dayInfo.setCurrentDate(CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request));
		dayInfo.execute();
		
		DayInfoView dayInfoView = new DayInfoView(dayInfo.getCurrentDate(), dayInfo.getDayInfo());
		dayInfoView.outputView(request, response);
	}
	else
	{
		// the user has not yet had a chance to confirm the delete, present them with the confirmation page
		
		// Get all the information required for the view
		GetEventCommand getEventCommand = new GetEventCommand();
		getEventCommand.setLuid(new Integer(eventLuid));
		getEventCommand.execute();

		DeleteEventConfirmationView deleteEventConfirmationView = new DeleteEventConfirmationView(getEventCommand.getEvent());
		deleteEventConfirmationView.outputView(request, response);
	}
}
} // end class
