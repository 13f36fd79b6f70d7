package com.ibm.pvc.example.calendar;

/**
 * This is exception is thrown when an invalid action has been requested by the client
 * <p> 
  */
public class InvalidActionRequestedException extends CalendarServletException
{

	private String action; 
	
	/**
	 * Constructor for  exception.
	 */
	public InvalidActionRequestedException(String action)
	{
		super("Invalid Action(" + action + ") requested.");
		
		this.action = action;
	}

	public String getAction()
	{
		return action;
	}
}
