package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.calendar.model.DbHelper;
import com.ibm.pvc.example.calendar.model.EventDb;
import com.ibm.pvc.example.calendar.model.EventDbHelper;
import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;
import com.ibm.pvc.example.command.CommandSQLException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A command class to create the application's database and tables.
 */
public class CreateDbCommand implements Command
{
	/**
	 * configuration option - if a database already exists, drop the tables
	 * first.
	 */
	private boolean dropDbIfNecessary = true;

	/**
	 * configuration option - if a database already exists, do nothing.
	 */
	private boolean doNothingIfDbExists = false;

	/**
	 * Execute the command - create the Database and tables if necessary.
	 * 
	 * @exception CommandException thrown if a Command error occurs.
	 */
	public void execute() throws CommandException
	{
		// Both start as null so the finally block can run even when getConnection or
		// createStatement fails. In that case the close helpers receive null.
		Connection con = null;
		Statement st = null;
		try 
		{
			con = EventDbHelper.getConnection();
			st = con.createStatement();
			// does the database already exist?
			if (!EventDb.doesDbExist(st) || !this.doNothingIfDbExists)
			{
				if (this.dropDbIfNecessary)
				{
					// A failed drop is swallowed so the create still runs. A failure in
					// createTables is not swallowed and is wrapped below.
					try { EventDb.dropTables(st); } 
					catch (SQLException ignored) { /* ignored error - its ok if the tables don't actually exist. */ }
				}
				EventDb.createTables(st);
			}
		}
		catch (SQLException e)
		{
			// Wraps the SQLException so callers deal only with the CommandException type.
			throw new CommandSQLException(e);
		}
		catch (Error e)
		{
			throw e;
		}
		finally
		{
			// "hide" & ignore exceptions coming from closing the connection and statement.
			DbHelper.closeStatement(st);
			DbHelper.closeConnection(con);
		}
	}

	/**
	 * Indicate whether tables should be dropped before creating new 
	 * tables (configuration option).
	 * @return boolean
	 */
	public boolean isDropDbIfNecessary()
	{
		return this.dropDbIfNecessary;
	}
	
	/**
	 * Specify whether existing tables should be dropped before creating 
	 * new tables (configuration option).
	 * @param dropDbIfNecessary The dropDbIfNecessary to set
	 */
	public void setDropDbIfNecessary(boolean dropDbIfNecessary)
	{
		this.dropDbIfNecessary = dropDbIfNecessary;
	}

	/**
	 * Indicate whether new tables should not be created if existing tables
	 * are found (configuration option).
	 * @return boolean
	 */
	public boolean isDoNothingIfDbExists()
	{
		return this.doNothingIfDbExists;
	}
	
	/**
	 * Specify whether new tables should not be created if existing tables
	 * are found (configuration option).
	 * @param doNothingIfDbExists flag to set
	 */
	public void setDoNothingIfDbExists(boolean doNothingIfDbExists)
	{
		this.doNothingIfDbExists = doNothingIfDbExists;
	}
}
