package com.ibm.pvc.example.calendar;

/**
 * This is exception thrown by the Calendar servlet when a parameter has a value it cannot handle.
 * <p> 
 */
public class InvalidServletParameterValueException extends CalendarServletException
{
	private String parameter;
	
	private String value;
	
	/**
	 * Constructor for exception.
	 */
	public InvalidServletParameterValueException(String theParameter, String theValue)
	{
		this.parameter = theParameter;
		this.value = theValue;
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
	public String getValue()
	{
		return value;
	}

	/**
	 * @return String
	 */
	public String toString(){
		return super.toString() + ", parameter(" + parameter + "), value(" + value + ")";
	}
	
}
