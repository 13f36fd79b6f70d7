package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.command.DayInfoCommand;
import com.ibm.pvc.example.calendar.view.DayInfoView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Handles the 'DayInfo' action, presenting the DayInfo view.
*/
public class DayInfoController extends CalendarController {
	public static final String ACTION = "DayInfo";

	/**
	* Builds a URL to this servlet with parameters for default date
	* of current day.
	* @return Day info URL, to current day.
	*/
	public static final String buildUrl() {
		return (CalendarServletHelper.buildServletActionUrl(DayInfoController.ACTION));
	}

	/**
	* Builds a URL to this servlet with parameters for
	* the specified date.
	* @param currentDate	Date to be embedded in URL.
	* @return Day info URL, to specified date.
	*/
	public static final String buildUrl(Calendar currentDate) {
		return (CalendarServletHelper.buildServletActionUrl(DayInfoController.ACTION) +
			CalendarServletHelper.buildServletUrlParmAddition("T", currentDate)
			);
	}

	public DayInfoController() {
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException {
		Calendar timestamp = null;

		// create timestamp for specified day
		timestamp = CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request);

		// load all the Events for the day
		DayInfoCommand dayInfoCommand = new DayInfoCommand();
		dayInfoCommand.setCurrentDate(timestamp);
		dayInfoCommand.execute();

		// show the day information view to the user
		DayInfoView dayInfoView = new DayInfoView(timestamp, dayInfoCommand.getDayInfo());
		dayInfoView.outputView(request, response);
	}
} // end class
