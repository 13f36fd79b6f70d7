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
 * A command class to return the events for the current month.
 */
public class MonthInfoCommand implements Command
{
	/**
	 * command property - the current date (set from the servlet front-end).
	 */
	private Calendar currentDate; 
	/**
	 * The day information for each day of the month.
	 */
	private DayInfo[] dayInfos;
	
	/**
	 * Execute the command - get all information associated with the calendar's
	 * current month from the database.
	 * 
	 * @exception CommandException thrown if a Command error occurs.
	 */
	public void execute() throws CommandException
	{
		// Clones are used so that the set calls below do not change the caller's currentDate. Both
		// clones keep its time of day.
		Calendar firstDate = (Calendar)this.currentDate.clone();
		Calendar lastDate = (Calendar)this.currentDate.clone();
		// The minimum DATE is 1. getActualMaximum gives the real length of that month: 31 for
		// January, 30 for April, and 29 for February in a leap year.
		firstDate.set(Calendar.DATE, this.currentDate.getMinimum(Calendar.DATE));
		lastDate.set(Calendar.DATE, this.currentDate.getActualMaximum(Calendar.DATE));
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
