package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.SQLException;

/**
 * A command to change an event in the database.
 */
public class UpdateEventCommand implements Command
{
	/**
	 * The event to change, found by its LUID.
	 */
	private Event event;
	
	/**
	 * Execute the command - Store the event's new values under its LUID.
	 * 
	 * @exception CommandException thrown if an error occurs.
	 */
	public void execute() throws CommandException
	{
		try
		{
			CalendarServletHelper.getEventDAO().update(this.event);
		}
		catch   (SQLException e)
		{
			throw new CommandSQLException(e);
		}
	}
	
	/**
	 * Set the event to change.
	 * @param evt the event to change
	 */
	public void setEvent(Event evt)
	{
		this.event = evt;
	}
}
