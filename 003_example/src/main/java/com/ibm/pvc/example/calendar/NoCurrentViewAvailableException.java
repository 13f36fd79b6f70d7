package com.ibm.pvc.example.calendar;

/**
 * This is exception thrown by one of the calendar controllers.
 * <p>
 */
public class NoCurrentViewAvailableException extends CalendarServletException
{
	/**
	 * Constructor for exception.
	 */
	public NoCurrentViewAvailableException()
	{
		super();
	}

	/**
	 * Constructor for exception with executive summary
	 * @param message String exception summary
	 */
	public NoCurrentViewAvailableException(String message)
	{
		super(message);
	}

}
