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
* Handles the 'Frameset' action, showing various elements of
* a calendar frameset page of the current view.
* Two parameters support this:
* ACTION = 'Frameset'
* FSC = {ViewFS | ViewHeading | ViewContent | ViewMenu}
* The buildUrl method of this class builds the properly formatted
* URL.
*/
public class FramesetController extends CalendarController
{
public static final String ACTION = "Frameset";
public static final String PARM_FRAMESET_COMPONENT = "FSC";
public static final String FSC_VIEW_FS = "ViewFS";
public static final String FSC_VIEW_HEADING = "ViewHeading";
public static final String FSC_VIEW_CONTENT = "ViewContent";
public static final String FSC_VIEW_MENU = "ViewMenu";

/**
* Builds a URL to this servlet with parameters to
* present the specified frame element of the calendar frameset 
* view.
* @param fsComponent	Identifier of frame content to be returned.
* @return Frameset URL, to specified component.
*/
public static final String buildUrl(String fsComponent)
{
	return(
	   CalendarServletHelper.buildServletActionUrl(FramesetController.ACTION) +
	   CalendarServletHelper.buildServletUrlParmAddition(PARM_FRAMESET_COMPONENT, fsComponent)
	  );
}

public FramesetController() { super(); }

public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CalendarServletException
{
	// load the current view out of the session information
	HttpSession session = request.getSession();
	CalendarAppView view = (CalendarAppView) session.getValue("CurrentView");
	if (view == null)
		throw new NoCurrentViewAvailableException();

	ServletOutputStream out = response.getOutputStream();
	response.setContentType("text/html");
	response.setStatus(HttpServletResponse.SC_OK);
	response.setDateHeader("Expires", 0);

	// see which part of the frameset we're trying to refresh:
	String fsComponent = CalendarServletHelper.getParameterAsString(request, PARM_FRAMESET_COMPONENT);

	if (fsComponent.equals(FSC_VIEW_CONTENT))
		view.outputViewContentFrame(out);
	else if (fsComponent.equals(FSC_VIEW_FS))
		view.outputViewFrameset(out);
	else if (fsComponent.equals(FSC_VIEW_HEADING))
		view.outputViewHeadingFrame(out);
	else if (fsComponent.equals(FSC_VIEW_MENU))
		view.outputViewMenuFrame(out);
	else
		throw new InvalidServletParameterValueException(PARM_FRAMESET_COMPONENT, fsComponent);
}
} // end class
