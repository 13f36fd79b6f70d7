package com.ibm.pvc.example.calendar.model.command;

import com.ibm.pvc.example.command.Command;
import com.ibm.pvc.example.command.CommandException;

/**
 * A command class to handle the Settings data.
 */
public class SettingCommand implements Command
{
	/**
	 * Does nothing.
	 */
	public void execute() throws CommandException
	{
	}
}
