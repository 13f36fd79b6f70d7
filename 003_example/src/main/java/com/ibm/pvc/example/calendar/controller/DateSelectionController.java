package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.command.MonthInfoCommand;
import com.ibm.pvc.example.calendar.view.MonthInfoView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Handles the 'DateSelection' action, showing the monthly info view
* for the month and year specified by the 'Month' and 'Year'
* servlet parameters.
*/
public class DateSelectionController extends CalendarController
{
public static final String ACTION = "DateSelection";

/**
* Builds a URL to this servlet with parameters for
* the specified date.
* @param monthTimestamp	Timestamp containing date to be embedded in URL.
* @return Date selection URL.
*/
public static final String buildUrl(Calendar monthTimestamp)
{
	return(
	   CalendarServletHelper.buildServletActionUrl(DateSelectionController.ACTION) +
	   CalendarServletHelper.buildServletUrlParmAddition("T", monthTimestamp)
	   );
}


public DateSelectionController()
{
	super();
}

public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException
{
	// get the month and year to build the object timestamp with
	int month = CalendarServletHelper.getParameterAsInt(request, "Month");
	int year = CalendarServletHelper.getParameterAsInt(request, "Year");
	Calendar timestamp = CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request);

	timestamp.set(Calendar.MONTH, month);
	timestamp.set(Calendar.YEAR, year);

	MonthInfoCommand monthInfoCommand = new MonthInfoCommand();
	monthInfoCommand.setCurrentDate(timestamp);
	monthInfoCommand.execute();

	MonthInfoView monthInfoView = new MonthInfoView(timestamp, monthInfoCommand.getDayInfos());
	monthInfoView.outputView(request, response);
}
} // end class
