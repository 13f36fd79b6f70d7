package com.ibm.pvc.example.calendar;

import com.ibm.pvc.example.calendar.model.DayInfo;
import com.ibm.pvc.example.calendar.model.Event;
import com.ibm.pvc.example.calendar.model.EventDAO;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Class used to centralize common functionality required for servlet processing.
 * <p>
 */
public class CalendarServletHelper
{

	private static final EventDAO eventDAO = new EventDAO();

	/**
	 * 
	 * Builds the first portion of an url from the servlet uri and the action. It would look like:
	 * "/Calendar?A=Action"
	 * NOTE: Must also add in the appropriate "parm=xxx's".
	 *
	 * @param action String  
	 * @return String
	 * 
	 */
	public static final String buildServletActionUrl(String action)
	{
		return CalendarServlet.SERVLET_URI + "?" + CalendarConstants.PARM_ACTION + "=" + action;
	}

	public static final String buildServletUrlParmAddition(String parmName, int parmValue)
	{
		Integer intValue = new Integer(parmValue);

		return buildServletUrlParmAddition(parmName, intValue);
	}
	/**
	 * Append valid parameters to the servlet uri here. This method returns a String that
	 * can be concatenated onto the Action portion of the Calendar uri. Example:
	 * "/Calendar?A=Action" + "&Parm=Value"
	 * 
	 * @param parmName String 
	 * @param parmValue long
	 * @return String
	 */
	public static final String buildServletUrlParmAddition(String parmName, long parmValue)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("&");
		buffer.append(parmName);
		buffer.append("=");
		buffer.append(parmValue);

		return buffer.toString();
	}

	/**
	 * Builds a parameter name, value pair, prefixing with the appropriate & separator. The 
	 * parameter is not encoded using URLEncoder.encode().
	 * 
	 * @param parmName String the name of the parameter
	 * @param parmValue String the value for the parameter 
	 * @return String
	 * 
	 */
	public static final String buildServletUrlParmAddition(String parmName, Integer parmValue)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("&");
		buffer.append(parmName);
		buffer.append("=");
		buffer.append(parmValue);

		return buffer.toString();
	}

	/**
	 * Append valid parameters to the servlet uri here. This method returns a String that
	 * can be concatenated onto the Action portion of the Calendar uri. Example:
	 * "/Calendar?A=Action" + "&Parm=Value"
	 *
	 * @param parmName String
	 * @param parmValue String
	 * @return String
	 */
	public static final String buildServletUrlParmAddition(String parmName, String parmValue)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("&");
		buffer.append(parmName);
		buffer.append("=");
		buffer.append(URLEncoder.encode(parmValue)); 

		return buffer.toString();
	}

	/**
	 * 
	 * Builds a parameter name, value pair, prefixing with the appropriate & separator. The 
	 * long value returned by getTime() is known as a timestamp.
	 * 
	 * @param parmName String the name of the parameter
	 * @param parmValue Calendar the value for the parameter 
	 * @return String
	 * 
	 */
	public static final String buildServletUrlParmAddition(String parmName, Calendar parmValue)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("&");
		buffer.append(parmName);
		buffer.append("=");
		buffer.append(parmValue.getTime().getTime());

		return buffer.toString();
	}

	/**
	 * Creates DayInfo objects for each day between the range of the startCal and endCal brackets.
	 * Then iterates through the events, adding each event to the DayInfo of every day it covers.
	 * 
	 * @param events
	 * @param startCal Calendar - the time of day does not matter
	 * @param endCal
	 * @return DayInfo[] - elements are ordered by date.
	 */
	public static final DayInfo[] createDayInfos(Event[] events, Calendar startCal, Calendar endCal)
	{
		ArrayList dayInfos = new ArrayList();

		// Trim calendars to ensure that we get the days stretching beyond start / end but not more
		Calendar startOfDay = getStartOfDayCalendarInstance(startCal);
		Calendar endOfDay = getEndOfDayCalendarInstance(endCal);

		// Populate day info's for each day in the range sorted by date
		for (Calendar checkDate = (Calendar) startOfDay.clone(); checkDate.before(endOfDay); checkDate.add(Calendar.DATE, 1))
		{
			dayInfos.add(new DayInfo(checkDate));
		}

		// Convert the arraylist to a DayInfo[] array
		DayInfo[] dayInfoArray = (DayInfo[]) dayInfos.toArray(new DayInfo[dayInfos.size()]);

		// Iterate through events, adding them to the day event arrays. We trim the start and end
		// date of the event for multi-day events to the requested range.
		for (int i = 0; i < events.length; i++)
		{
			Event nextEvent = events[i];

			Calendar eventStart = nextEvent.getEvtStart();
			Calendar eventEnd = nextEvent.getEvtEnd();

			// Note: Time of day is ignored in getDayInfoForDay
			if (eventEnd == null)
			{
				// If its a timeless event just add to the day of the event
				getDayInfoForDay(dayInfoArray, eventStart).addEvent(nextEvent);
			}
			else if (eventStart.get(Calendar.DAY_OF_YEAR) != eventEnd.get(Calendar.DAY_OF_YEAR))
			{
				// Its a multi-day event, trim the beginning and end dates
				Calendar startCheckDate = (eventStart.before(startCal) ? startCal : eventStart);
				Calendar endCheckDate = (eventEnd.after(endCal) ? endCal : eventEnd);

				Calendar currentDay = getStartOfDayCalendarInstance(startCheckDate);
				while (currentDay.before(endCheckDate))
				{
					getDayInfoForDay(dayInfoArray, currentDay).addEvent(nextEvent);

					currentDay.add(Calendar.DATE, 1);
				}
			}
			else
			{
				// Single Day: Just add to the day's event array
				getDayInfoForDay(dayInfoArray, eventStart).addEvent(nextEvent);
			}
		} // for: stepping through next event

		return dayInfoArray;
	}

	/**
	 *
	 * Returns current date and time using an application calendar instance.
	 * 
	 * @return Calendar
	 */
	public static final Calendar getAppCalendarInstance()
	{
		return Calendar.getInstance();
	}

	/**
	 * Returns an application calendar set to the date and time passed in.
	 * 
	 * @param theDate - the date to set the calendar to
	 * @return Calendar set to theDate with seconds and milliseconds cleared
	 */
	public static final Calendar getAppCalendarInstance(Date theDate)
	{
		Calendar appCal = getAppCalendarInstance();

		appCal.setTime(theDate);
		appCal.set(Calendar.SECOND, 0);
		appCal.set(Calendar.MILLISECOND, 0);

		return appCal;
	}

	/**
	 * Gets a timestamp parm and returns the instance of the calendar with the date and
	 * time set to the timestamp or the current time if null. We set the seconds and millis
	 * to zero.
	 * @param theRequest
	 * @return Calendar 
	 */
	public static final Calendar getAppCalendarInstanceForTimestampParm(HttpServletRequest theRequest)
	{
		Calendar tempCal = getAppCalendarInstance();

		tempCal.setTime(CalendarServletHelper.getDateFromTimestampParm(theRequest));

		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);

		return tempCal;
	}

	/**
	 * Get the timestamp parm and create the date
	 * @param theRequest
	 * @return a Date that represents the timestamp parm passed in the servlet request.
	 */
	public static final Date getDateFromTimestampParm(HttpServletRequest theRequest)
	{
		String sTimestampParm = theRequest.getParameter(CalendarConstants.PARM_TIMESTAMP);
		
		// Use the current time if no timestamp parm was passed
		if (sTimestampParm == null)
		{
			return new Date();
		}
		else
		{
			return new Date(Long.parseLong(sTimestampParm));
		}
	}

	/**
	 * Iterates through the DayInfo array looking for a day that matches the day of year you are trying to match. Note
	 * that if no day matches, a new DayInfo for that day is returned.
	 * 
	 * @param theDayInfos - array of DayInfo objects to search through.
	 * @param theDateToFind - the time of day does not matter.
	 * @return DayInfo
	 */
	public static final DayInfo getDayInfoForDay(DayInfo[] theDayInfos, Calendar theDateToFind)
	{
		DayInfo dayInfoFound = null;
		int todayDayOfYear = theDateToFind.get(Calendar.DAY_OF_YEAR);

		for (int i = 0; i < theDayInfos.length && dayInfoFound == null; i++)
		{
			Calendar dayToCheckCal = theDayInfos[i].getCurrentDate();

			if (dayToCheckCal.get(Calendar.DAY_OF_YEAR) == todayDayOfYear)
			{
				dayInfoFound = theDayInfos[i];
			}
		}

		if (dayInfoFound == null)
		{
			dayInfoFound = new DayInfo(theDateToFind);
		}

		return dayInfoFound;
	}

	/**
	 * Returns a single instance of an EventDAO.
	 * 
	 * @return EventDAO
	 */
	public static final EventDAO getEventDAO()
	{
		return eventDAO;
	}

	/**
	 * This method will retrieve the string from a ServletRequest as an int.
	 * An exception will be thrown if the parameter doesn't exist on the request
	 * or an error occurs while converting it to an int. 
	 * 
	 * @param request HttpServletRequest  
	 * @param name String
	 * @return int
	 * @throws MissingServletParameterException
	 */
	public static final int getParameterAsInt(HttpServletRequest request, String name) throws MissingServletParameterException
	{
		String sResult = request.getParameter(name);

		if (sResult == null)
		{
			throw new MissingServletParameterException(name);
		}
		else
		{
			return new Integer(sResult).intValue();
		}
	}
	
	/**
	 * This method will retrieve the string from a ServletRequest as an int.
	 * 
	 * @param request HttpServletRequest  
	 * @param name String
	 * @param defaultValue the int to use if the parameter doesn't exist on the servlet request
	 * @return int
	 * @throws MissingServletParameterException
	 */
	public static final int getParameterAsInt(HttpServletRequest request, String name, int defaultValue) throws MissingServletParameterException
	{
		int toReturn = 0;

		String sResult = request.getParameter(name);

		if (sResult == null)
		{
			toReturn = defaultValue;
		}
		else
		{
			toReturn = new Integer(sResult).intValue();
		}

		return toReturn;
	}

	/**
	 * This method will retrieve the string from a ServletRequest as a String.
	 * An exception will be thrown if the parameter doesn't exist on the request.
	 * 
	 * @param request HttpServletRequest  
	 * @param name String
	 * @return String
	 * @throws MissingServletParameterException
	 */
	public static final String getParameterAsString(HttpServletRequest request, String name) throws MissingServletParameterException
	{
		String result = request.getParameter(name);

		if (result == null)
		{
			throw new MissingServletParameterException(name);
		}
		else
		{
			return result;
		}
	}

	/**
	 * This method will retrieve the string from a ServletRequest as a String.
	 * 
	 * @param request HttpServletRequest  
	 * @param name String
	 * @param defaultValue String to use if the parameter doesn't exist on the servlet request
	 * @return String
	 */
	public static final String getParameterAsString(HttpServletRequest request, String name, String defaultValue)
	{
		String result = request.getParameter(name);

		if (result == null)
		{
			result = defaultValue;
		}

		return result;
	}

	/**
	 * Returns a calendar instance for the time of day beginning at 00:00:00
	 * 
	 * @param source - the calendar whose date is used
	 * @return a new Calendar set to the start of that day
	 */
	public static final Calendar getStartOfDayCalendarInstance(Calendar source)
	{
		Calendar startDate = (Calendar) source.clone();
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		return startDate;
	}

	/**
	 * Returns a calendar instance for the end of the day ending at 23:59:59.999
	 * 
	 * @param source - the calendar whose date is used
	 * @return a new Calendar set to the end of that day
	 */
	public static final Calendar getEndOfDayCalendarInstance(Calendar source)
	{

		Calendar lastTimeInDay = getStartOfDayCalendarInstance(source);
		lastTimeInDay.set(Calendar.HOUR_OF_DAY, 23);
		lastTimeInDay.set(Calendar.MINUTE, 59);
		lastTimeInDay.set(Calendar.SECOND, 59);
		lastTimeInDay.set(Calendar.MILLISECOND, 999);

		return lastTimeInDay;
	}
}
