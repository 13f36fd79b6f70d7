package com.ibm.pvc.example.calendar;

import com.ibm.pvc.example.calendar.controller.CalendarController;
import com.ibm.pvc.example.calendar.controller.CalendarControllerFactory;
import com.ibm.pvc.example.calendar.model.SettingsDAO;
import com.ibm.pvc.example.calendar.view.ExceptionView;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a servlet that provides a graphical calendar interface for creating,
 * modifying and deleting events. 
 * <p>
 */
public class CalendarServlet extends HttpServlet
{	
	// Factory class to get the required controller class.
	CalendarControllerFactory controllerFactory = null;
		
	// Define resource bundle for externalizing of user messages
	public static final ResourceBundle Resource = ResourceBundle.getBundle("com.ibm.pvc.example.calendar.view.Resources");
	
	// Well known servlet urls.
	public static final String SERVLET_URI = "/Calendar";
	public static final String IMAGES_URI = "/PIMImages";
	public static final String HELP_URI = "/PIMHelp";

	/**
	 * Service a GET request. Forwards request to common processor.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}

	/**
	 * Service a POST request. Forwards request to common processor.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}

	/**
	 * Initializes the servlet.
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config)
	{
		controllerFactory = new CalendarControllerFactory();
	}

	/**
	 * Processes the request from the browser.
	 *  
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			// Initialize
			String action;		

			// Get action passed, passing the default action in.
			action = CalendarServletHelper.getParameterAsString(request, CalendarConstants.PARM_ACTION, SettingsDAO.getAppSettings().getDefaultAction());
			
			// The controller factory will return a class which can process the action, if one
			// is not found it returns null. Only actions known to the factory are processed.
			CalendarController controller = controllerFactory.getControllerForAction(action);
			
			// Determine which controller is being requested
			if( controller == null )
			{
				// Throw exception if no controller handles the action
				throw new InvalidServletParameterValueException(CalendarConstants.PARM_ACTION, action);						
			}				
			else
			{
				// Call the controller specified by the action parameter
				controller.processRequest(request, response);						
			}						
		}
		catch(Exception e)
		{	
			// Send exception to browser using the exception view.
			new ExceptionView(e).outputView(request, response);
		}				
		catch(Error e)
		{
			// Wrap the error so the exception view can display it.
			new ExceptionView(new Exception(e.toString())).outputView(request, response);
		}

	}
}
