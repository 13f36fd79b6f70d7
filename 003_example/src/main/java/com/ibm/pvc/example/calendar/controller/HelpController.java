package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.calendar.CalendarServletHelper;
import com.ibm.pvc.example.calendar.InvalidServletParameterValueException;
import com.ibm.pvc.example.calendar.NoCurrentViewAvailableException;
import com.ibm.pvc.example.calendar.view.CalendarAppView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Handles the 'Help' action, showing the help.
*/
public class HelpController extends CalendarController
{
public static final String ACTION = "Help";
public static final String PARM_HELP_COMPONENT = "HC";
public static final String HC_VIEW_HEADING = "ViewHeading";
public static final String HC_VIEW_CONTENT = "ViewContent";
public static final String HC_VIEW_MENU = "ViewMenu";
public static final String HC_VIEW_TOP = "HelpTop";
public static final String HC_VIEW_RETURN = "HelpReturn";

/**
* Builds a URL to this servlet with parameters to
* present the specified element of the help view.  HC_VIEW_TOP
* shows the help frameset, HC_VIEW_MENU the help menu frame and
* HC_VIEW_RETURN returns to the current view.
* @param fsComponent	Identifier of frame content to be returned.
* @return Help URL, to specified component.
*/
public static final String buildUrl(String fsComponent)
{
	return(
	   CalendarServletHelper.buildServletActionUrl(HelpController.ACTION) +
	   CalendarServletHelper.buildServletUrlParmAddition(PARM_HELP_COMPONENT, fsComponent)
	  );
}

public HelpController() { super(); }

public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CalendarServletException
{
	// load the current view out of the session information
	HttpSession session = request.getSession();
	CalendarAppView view = (CalendarAppView) session.getValue("CurrentView");
	if (view == null)
		throw new NoCurrentViewAvailableException();

	ServletOutputStream out = response.getOutputStream();

	// see which part of the frameset we're trying to refresh:
	String fsComponent = CalendarServletHelper.getParameterAsString(request, PARM_HELP_COMPONENT);

	if (fsComponent.equals(HC_VIEW_TOP))
		view.outputHelpViewFrameset(out);
	else if (fsComponent.equals(HC_VIEW_MENU))
		view.outputHelpViewMenuFrame(out);
	else if (fsComponent.equals(HC_VIEW_RETURN))
		view.outputView(request, response);
	else
		throw new InvalidServletParameterValueException(PARM_HELP_COMPONENT, fsComponent);
}
} // end class
