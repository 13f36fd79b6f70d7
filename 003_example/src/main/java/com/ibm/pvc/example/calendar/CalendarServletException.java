package com.ibm.pvc.example.calendar;

/**
 * This is exception thrown by the Calendar servlet.
 * <p>
 */
public class CalendarServletException extends Exception
{
	/**
	 * Constructor for  exception.
	 */
	public CalendarServletException()
	{
		super();
	}
	
	/**
	 * Constructor for exception with executive summary
	 * @param message String exception summary
	 */
	public CalendarServletException(String message)
	{
		super(message);
	}

}
