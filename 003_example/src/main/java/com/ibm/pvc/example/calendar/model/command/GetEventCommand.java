package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.SQLException;

/**
 * A command class to get information about a specified event.
 */
public class GetEventCommand implements Command
{
	/**
	 * Command property - the LUID of the event of interest.
	 */
	private Integer luid;
	/**
	 * The event of interest.
	 */
	public Event event;
	
	/**
	 * Execute the command - get event information from the database.
	 * 
	 * @exception CommandException thrown if a Command error occurs.
	 */
	public void execute() throws CommandException
	{
		try
		{
			// The event is looked up with the application's calendar instance. On an SQLException
			// the assignment does not happen, so event keeps its earlier value. The field is
			// public and also readable through getEvent().
			this.event = CalendarServletHelper.getEventDAO().getEvent(this.luid, CalendarServletHelper.getAppCalendarInstance());
		}
		catch   (SQLException e)
		{
			throw new CommandSQLException(e);
		}
	}

	/**
	 * Get the requested event.
	 * @return Event the event of interest.
	 */
	public Event getEvent()
	{
		return this.event;
	}

	/**
	 * Return the event's LUID.
	 * @return Integer the event's LUID.
	 */
	public Integer getLuid()
	{
		return this.luid;
	}

	/**
	 * Set the event's LUID.
	 * @param luid the LUID of interest
	 */
	public void setLuid(Integer luid)
	{
		this.luid = luid;
	}
}
