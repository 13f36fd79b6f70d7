package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.SQLException;

/**
 * A command to remove an event from the database.
 */
public class DeleteEventCommand implements Command
{
	/**
	 * The LUID of the event to remove.
	 */
	private Integer luid;
	
	/**
	 * Execute the command - Remove the specified event.
	 * 
	 * @exception CommandException thrown if an error occurs.
	 */
	public void execute() throws CommandException
	{
		try
		{
			// The LUID is passed as it is and is null if setLuid was never called. Only
			// SQLException is wrapped; other exceptions propagate unchanged.
			CalendarServletHelper.getEventDAO().remove(this.luid);
		}
		catch   (SQLException e)
		{
			throw new CommandSQLException(e);
		}
	}
	
	/**
	 * Return the LUID of the event to delete.
	 * @return Integer the LUID of the event to delete
	 */
	public Integer getLuid()
	{
		return this.luid;
	}

	/**
	 * Set the LUID of the event to delete.
	 * @param i the luid to set
	 */
	public void setLuid(Integer i)
	{
		this.luid = i;
	}
}
