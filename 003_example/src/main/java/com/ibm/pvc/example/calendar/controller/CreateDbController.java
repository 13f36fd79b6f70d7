package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.model.command.CreateDbCommand;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Initializes a database for use with the Calendar application,
* dropping an existing database if necessary.
*/
public class CreateDbController extends CalendarController
{
public static final String ACTION = "CreateDb";


public CreateDbController() {}

/*
Creates the database, then sends the user to the Settings view
*/
public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException
{
	CreateDbCommand createDbCommand = new CreateDbCommand();
	createDbCommand.setDropDbIfNecessary(true);
	createDbCommand.execute();

	// we know we need to show the settings view
	SettingsController settingsController = new SettingsController();
	settingsController.processRequest(request, response);
}
} // end class
