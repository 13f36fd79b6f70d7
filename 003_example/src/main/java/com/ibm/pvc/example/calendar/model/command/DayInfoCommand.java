package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;

import java.util.Calendar;

/**
 * A command class to return the events for a specified day.
 */
public class DayInfoCommand implements Command
{
	/**
	 * command property - the current date (set from the servlet front-end).
	 */
	private Calendar currentDate; 
	/**
	 * The day information for the current date.
	 */
	private DayInfo dayInfo;
	
	/**
	 * Execute the command - get event information from the database.
	 * 
	 * @exception CommandException thrown if a Command error occurs.
	 */
	public void execute() throws CommandException
	{
		try
		{
			// currentDate must be set before execute. The new DayInfo is assigned before the
			// query, so if the query fails, dayInfo is left holding an empty day.
			this.dayInfo = new DayInfo(this.currentDate);
			Event[] eventsForDate = CalendarServletHelper.getEventDAO().getEventsForDate(this.currentDate);
			// An empty array adds nothing, and the DayInfo still exists.
			int len = eventsForDate.length;
			for (int i=0; i<len; i++) 
			{
				this.dayInfo.addEvent(eventsForDate[i]);
			}
		}
		catch (Exception e)
		{
			// Any Exception is caught, including runtime ones such as a null currentDate. Only its
			// toString text is passed on, and the stack trace is the one recorded here.
			throw (CommandException)new CommandException(e.toString()).fillInStackTrace();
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
	 * Return the calendar day information.
	 * @return DayInfo
	 */
	public DayInfo getDayInfo()
	{
		return this.dayInfo;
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
