package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.command.WeekInfoCommand;
import com.ibm.pvc.example.calendar.view.WeekInfoView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller for the ACTION="WeekInfo" action.
 * 
 * <p>Example action URLs would be:
 * <ul>
 * 	<li>"http://localhost/servlet/sn?Action=WeekInfo" -- route to week info for the current week</li>
 * 	<li>"http://localhost/servlet/sn?Action=WeekInfo&T=20010522131812" -- route to week info for the week containing the given date (May 22, 2001)</li>
 * </ul>
 * 
 * <p>As this action has no input form, the action is the same as the state and the only work necessary, above and beyond the 
 * standard execution of the command and the view, is the proper date handling via the handling of the TIMESTAMP parameter.
 */
public class WeekInfoController extends CalendarController
{
    /**
     * The action string for this controller.
     */
    public static final String ACTION = "WeekInfo";

    /*------------------------------------------------------------------------------
     ......oooooOO START OF STATIC OBJECT CREATION METHODS (following) oooooOO......
    ------------------------------------------------------------------------------*/
    
    public static final String buildUrl()
    {
        // Without T, the week shown is whatever the timestamp helper returns when the parameter is
        // absent.
        return CalendarServletHelper.buildServletActionUrl(ACTION);
    }
    
    public static final String buildUrl(Calendar currentDate)
    {
        // T is read back by getAppCalendarInstanceForTimestampParm in processRequest.
        return CalendarServletHelper.buildServletActionUrl(ACTION)
            + CalendarServletHelper.buildServletUrlParmAddition("T", currentDate);
    }

    /*-------------------------------------------------------------------------
     oooooO END OF STATIC OBJECT CREATION METHODS (above). INSTANCCE METHODS oooooO
     ------------------------------------------------------------------------*/

     /**
     * This executes the WeekInfoCommand and then renders the
     * WeekInfoView for the current date.
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CommandException, CalendarServletException
    {
        // Create the weekInfoCommand and execute to get the week info values for the current date
        Calendar currentDate = CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request);
        // The view gets its date from a second call on T rather than from currentDate, so both
        // calls must read the same parameter for the command and the view to describe the same
        // week.
        WeekInfoCommand weekInfoCommand = new WeekInfoCommand();
        weekInfoCommand.setCurrentDate(currentDate);
        weekInfoCommand.execute();

        // Create the WeekInfoView with the command output
        new WeekInfoView(CalendarServletHelper.getAppCalendarInstanceForTimestampParm(request),
            weekInfoCommand.getDayInfos()).outputView(request,response);
    }
}
