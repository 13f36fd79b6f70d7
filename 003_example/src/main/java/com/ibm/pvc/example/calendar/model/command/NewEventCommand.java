package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.SQLException;

/**
 * A command to add a new event to the database.
 */
public class NewEventCommand implements Command
{
	/**
	 * The event to add.
	 */
	private Event event;
	
	/**
	 * Execute the command - Add the event; the database gives it the next LUID.
	 * 
	 * @exception CommandException thrown if an error occurs.
	 */
	public void execute() throws CommandException
	{
		try
		{
			CalendarServletHelper.getEventDAO().create(this.event);
		}
		catch   (SQLException e)
		{
			throw new CommandSQLException(e);
		}
	}
	
	/**
	 * Set the event to add.
	 * @param evt the event to add
	 */
	public void setEvent(Event evt)
	{
		this.event = evt;
	}
}
