package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * A command class to return the events for the current week.
 */
public class WeekInfoCommand implements Command
{
	/**
	 * command property - the current date (set from the servlet front-end).
	 */
	private Calendar currentDate; 
	/**
	 * The day information for each day of the week.
	 */
	private DayInfo[] dayInfos;
	
	/**
	 * Execute the command - get all information associated with the calendar's
	 * current week from the database.
	 * 
	 * @exception CommandException thrown if a Command error occurs.
	 */
	public void execute() throws CommandException
	{
		// Clones are used so that setting DAY_OF_WEEK does not move the caller's currentDate. Both
		// clones keep its time of day.
		Calendar firstDate = (Calendar)this.currentDate.clone();
		Calendar lastDate = (Calendar)this.currentDate.clone();
		// The minimum and maximum DAY_OF_WEEK are SUNDAY (1) and SATURDAY (7). The range runs from
		// the Sunday on or before the current date to the Saturday on or after it, whatever the
		// calendar's first day of week is. For a Wednesday the 10th, the range is Sunday the 7th to
		// Saturday the 13th. The range may cross into another month.
		firstDate.add(Calendar.DATE, this.currentDate.getMinimum(Calendar.DAY_OF_WEEK) - this.currentDate.get(Calendar.DAY_OF_WEEK));
		lastDate.add(Calendar.DATE, this.currentDate.getMaximum(Calendar.DAY_OF_WEEK) - this.currentDate.get(Calendar.DAY_OF_WEEK));
		try
		{
			Event[] eventsForDates = CalendarServletHelper.getEventDAO().getEventsForDates(firstDate, lastDate);
			// dayInfos is assigned only when both calls succeed. Otherwise it keeps its earlier
			// value.
			this.dayInfos = CalendarServletHelper.createDayInfos(eventsForDates, firstDate, lastDate);
		}
		catch   (SQLException e)
		{
			throw new CommandSQLException(e);
		}
	}

	/**
	 * Return the currentDate.
	 * @return Calendar
	 */
	public Calendar getCurrentDate()
	{
		return this.currentDate;
	}
	
	/**
	 * Return the day information array.
	 * @return DayInfo[] the calendar days information.
	 */
	public DayInfo[] getDayInfos()
	{
		return this.dayInfos;
	}

	/**
	 * Set the calendar's current date.
	 * @param currentDate The currentDate to set
	 */
	public void setCurrentDate(Calendar currentDate)
	{
		this.currentDate = currentDate;
	}
}
