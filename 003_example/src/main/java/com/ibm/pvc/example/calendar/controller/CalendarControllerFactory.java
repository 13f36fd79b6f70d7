package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.InvalidActionRequestedException;

import java.util.Hashtable;

/**
* Factory of controllers (servlets) based on action requested to be
* executed. 
*/
public class CalendarControllerFactory
{
/**
* Hashtable used to store valid actions/controllers and find them
* by action.
*/
Hashtable controllers = null;

static Class dayInfoControllerClass = null;
static Class weekInfoControllerClass = null;
static Class monthInfoControllerClass = null;
static Class dateSelectionControllerClass = null;
static Class newEventControllerClass = null;
static Class updateEventControllerClass = null;
static Class deleteEventControllerClass = null;
static Class settingsControllerClass = null;
static Class framesetControllerClass = null;
static Class helpControllerClass = null;
static Class createDbControllerClass = null;

/**
* Builds a controller factory that is state-full.  A collection of
* actions (ie. strings) are stored mapping classes that implement 
* the action. Each time getControllerForAction() is called a new
* controller instance is created of the correct type.
*/
public CalendarControllerFactory()
{
   loadFactory();
}

public void addControllerClassToHashtable(Class controllerClass)
{
	// The controllers are not instantiated here; the ACTION string
	// is read out of the class directly.

	try
	{
		String action = (String) controllerClass.getDeclaredField("ACTION").get(controllerClass);
		controllers.put(action, controllerClass);
	}
	catch (Exception e)
	{
		System.out.println("Exception Thrown Adding Class(" + controllerClass + ") to Hashtable");
		System.out.println(e);
	}
}

/**
* Lookup of controller based on action string.
* @param action 	Requested action
* @throws InvalidActionRequestedException	Thrown if action requested was invalid
*/
public CalendarController getControllerForAction(String action) throws InvalidActionRequestedException
{
	CalendarController controller = null;
	
	try
	{
		controller = (CalendarController) ((Class) controllers.get(action)).newInstance();
	}
	catch (Exception e)
	{
		System.err.println("Exception Thrown getting controller for action (" + action + ")");
		System.err.println(e);

		throw new InvalidActionRequestedException(action);
	}
	
	return controller;
}

public void loadFactory()
{
	// Each controller class is looked up once and cached in its static field.
	
	Class[] classes =
		{
		(dayInfoControllerClass != null)		? dayInfoControllerClass		: (dayInfoControllerClass = classForName("com.ibm.pvc.example.calendar.controller.DayInfoController")),
		(weekInfoControllerClass != null)		? weekInfoControllerClass		: (weekInfoControllerClass    = classForName("com.ibm.pvc.example.calendar.controller.WeekInfoController")),
		(monthInfoControllerClass != null)		? monthInfoControllerClass		: (monthInfoControllerClass   = classForName("com.ibm.pvc.example.calendar.controller.MonthInfoController")),
		(dateSelectionControllerClass != null)	? dateSelectionControllerClass	: (dateSelectionControllerClass = classForName("com.ibm.pvc.example.calendar.controller.DateSelectionController")),
		(newEventControllerClass != null)		? newEventControllerClass		: (newEventControllerClass = classForName("com.ibm.pvc.example.calendar.controller.NewEventController")),
		(updateEventControllerClass != null)	? updateEventControllerClass	: (updateEventControllerClass = classForName("com.ibm.pvc.example.calendar.controller.UpdateEventController")),
		(deleteEventControllerClass != null)	? deleteEventControllerClass	: (deleteEventControllerClass = classForName("com.ibm.pvc.example.calendar.controller.DeleteEventController")),
		(settingsControllerClass != null)		? settingsControllerClass		: (settingsControllerClass = classForName("com.ibm.pvc.example.calendar.controller.SettingsController")),
		(framesetControllerClass != null)		? framesetControllerClass		: (framesetControllerClass = classForName("com.ibm.pvc.example.calendar.controller.FramesetController")),
		(helpControllerClass != null)			? helpControllerClass			: (helpControllerClass = classForName("com.ibm.pvc.example.calendar.controller.HelpController")),
		(createDbControllerClass != null)		? createDbControllerClass		: (createDbControllerClass = classForName("com.ibm.pvc.example.calendar.controller.CreateDbController")),
    };


	controllers = new Hashtable(classes.length);

	for (int i = 0; i < classes.length; i++)
		addControllerClassToHashtable(classes[i]);
}

static Class classForName(String className)
{
	try
	{
		return Class.forName(className);
	}
	catch (ClassNotFoundException exc)
	{
		throw new NoClassDefFoundError(exc.getMessage());
	}
}
}
