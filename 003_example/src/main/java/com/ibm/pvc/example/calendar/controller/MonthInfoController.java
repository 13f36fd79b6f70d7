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
* Handles the 'MonthInfo' action, presenting the MonthInfo view for
* either the current date, or a specified date.
* Two parameters support this:
* ACTION = 'MonthInfo'
* T = <timestamp of the date to be shown>
* The buildUrl method of this class builds the properly formatted
* URL.
*/
public class MonthInfoController extends CalendarController
{
public static final String ACTION = "MonthInfo";

/**
* Builds a URL to this servlet with parameters for default date
* of current day.
* @return Month info URL, to current day.
*/
public static final String buildUrl()
{
	return(
	   CalendarServletHelper.buildServletActionUrl(MonthInfoController.ACTION)
	 );
}

/**
* Builds a URL to this servlet with parameters for
* the specified date.
* @param currentDate	Date to be embedded in URL.
* @return Month info URL, to specified date.
*/
public static final String buildUrl(Calendar currentDate)
{
	return(
	   CalendarServletHelper.buildServletActionUrl(MonthInfoController.ACTION) +
	   CalendarServletHelper.buildServletUrlParmAddition("T", currentDate)
	  );
}


public MonthInfoController() {}

public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException
{
	Calendar timestamp = CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request);
	
	// load the day infos for the month
	MonthInfoCommand monthInfoCommand = new MonthInfoCommand();
	monthInfoCommand.setCurrentDate(timestamp);
	monthInfoCommand.execute();
	
	// show the month information view to the user
	MonthInfoView monthInfoView = new MonthInfoView(
		CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request),
		monthInfoCommand.getDayInfos());
	monthInfoView.outputView(request, response);
}
} // end class
