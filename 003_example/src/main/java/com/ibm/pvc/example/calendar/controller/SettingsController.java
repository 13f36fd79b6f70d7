package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.model.MutableSettings;
import com.ibm.pvc.example.calendar.model.SettingsDAO;
import com.ibm.pvc.example.calendar.view.SettingsView;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller for the ACTION="Settings" action.
 * 
 * <p>Example action URLs would be:
 * <ul>
 * 	<li>"http://localhost/servlet/sn?Action=Settings" -- route to first settings screen</li>
 * </ul>
 * 
 * <p>The processRequest method of this class acts as both the controller and view in terms of processing 
 * and rendering. After addressing all Settings-action button events and including the parameter lists, 
 * we have: 
 *    1. if URL had parm "SUBMIT" then update the settings file and regenerate the 
 *       SettingsView using the new settings file
 *    2. else generate the SettingsView using the original Settings data
 */
public class SettingsController extends CalendarController
{
    /**
     * The action name that buildUrl places in the URL.
     */
    public static final String ACTION = "Settings";
    
    /*------------------------------------------------------------------------------
     ......oooooOO START OF STATIC OBJECT CREATION METHODS (following) oooooOO......
    ------------------------------------------------------------------------------*/
  
    public static final String buildUrl()
    {
        return CalendarServletHelper.buildServletActionUrl(ACTION);
    }
    
    /*-------------------------------------------------------------------------
     oooooO END OF STATIC OBJECT CREATION METHODS (above). INSTANCCE METHODS oooooO
     ------------------------------------------------------------------------*/
    
    /**
     * This controls the Settings action.
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CommandException, CalendarServletException
    {
        // Retrieve the input parms - all the settings data will be used later, unless our button is not the "SUBMIT" button
        MutableSettings currentSettings = SettingsDAO.getMutableSettings();
        // The settings are loaded before branching so that the plain view, the saved view and the
        // error path all render the same object.
        String submit = request.getParameter("SUBMIT");
        if (submit == null)
        {
            // generate the settings view using the existing settings file
            new SettingsView(currentSettings).outputView(request,response);
        }
        else
        {
            // get the data fields from the request object
            boolean showDailyTimeGrid = CalendarServletHelper.getParameterAsString(request, "DailyGridDisplay", "No").equals("Yes");
            // These reads sit outside the try below, so anything they throw leaves processRequest
            // instead of redisplaying the view.
            int dTGFirstHour = CalendarServletHelper.getParameterAsInt(request, "FirstHour");
            String dTGFirstHourAmPm = CalendarServletHelper.getParameterAsString(request, "FirstAmPm");
            int dTGLastHour = CalendarServletHelper.getParameterAsInt(request, "LastHour");
            String dTGLastHourAmPm = CalendarServletHelper.getParameterAsString(request, "LastAmPm");
            String defaultAction = CalendarServletHelper.getParameterAsString(request, "DefaultView");
            String titlesBgColor = CalendarServletHelper.getParameterAsString(request, "BGColor");
            String titlesFgColor = CalendarServletHelper.getParameterAsString(request, "FGColor");
            // Only an exact "Yes" turns these on; an unchecked box sends nothing, so the default
            // "No" gives false.
            boolean isOverflowSupported = CalendarServletHelper.getParameterAsString(request, "OverflowSupported", "No").equals("Yes");

            // save and re-generate view
            try
            {
                // normalize to 24 hour format ... and then ensure the last hour is not before the first hour
                dTGFirstHour = dTGFirstHour % 12 + (dTGFirstHourAmPm.equals("PM") ? 12 : 0);
                // Hours are taken as 12-hour values: 7 PM becomes 19, 12 PM becomes 12 and 12 AM
                // becomes 0. A missing AmPm value throws before any setter runs, so the settings
                // are left unchanged.
                dTGLastHour = dTGLastHour % 12 + (dTGLastHourAmPm.equals("PM") ? 12 : 0);
                // The last hour is clamped to be no earlier than the first; a first hour of 9 and
                // a last hour of 8 both end up as 9.
                dTGLastHour = dTGLastHour < dTGFirstHour ? dTGFirstHour : dTGLastHour;
                
                // now set values in the current Settings object
                currentSettings.setShowDailyTimeGrid(showDailyTimeGrid);
                currentSettings.setDailyTimeGridFirstHour(dTGFirstHour);
                currentSettings.setDailyTimeGridLastHour(dTGLastHour);
                currentSettings.setDefaultAction(defaultAction);
                currentSettings.setTitlesBgColor(titlesBgColor);
                currentSettings.setTitlesFgColor(titlesFgColor);
                currentSettings.setOverflowSupported(isOverflowSupported);
                
                // write it to file
                SettingsDAO.store(currentSettings);

                // generate the settings view
                new SettingsView(currentSettings).outputView(request,response);
            }
            catch (Exception badData)
            {
                // on any error, simply redisplay the settings view
                new SettingsView(currentSettings).outputView(request,response);
            }
        }
    }
}
