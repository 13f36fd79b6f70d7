package com.ibm.pvc.example.calendar;

/**
 * This is exception thrown by the Calendar servlet when a required parameter is missing.
 * <p> 
  */
public class MissingServletParameterException extends CalendarServletException
{
	private String parameter;
	
	/**
	 * Constructor for  exception.
	 */
	public MissingServletParameterException(String theParameter)
	{
		this.parameter = theParameter;
	}

	/**
	 * @return String
	 */
	public String getParameter()
	{
		return parameter;
	}

	/**
	 * @return String
	 */
	public String toString(){
		return super.toString() + ", parameter(" + parameter + ")";
	}
	
}
