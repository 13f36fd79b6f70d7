package com.ibm.pvc.example.calendar;

/**
 * This interface defines the commonly used constants in the calendar example servlet application.
 * <p>
 */
public interface CalendarConstants
{
	// ****************************************************************
	// Request/Response Object Constants
	// ****************************************************************

	// Event input form field name constants
	String FIELD_NAME_ACTION	= "ACTION";

	// Request action parameter name (i.e. /Calendar?A=this_action)
	String PARM_ACTION 			= "A";
	
	// Form parameter name for an elapsed duration
	String PARM_DURATION		= "D";

	// Form parameter name for luid
	String PARM_LUID 			= "L";	

	// Timestamp request/modify parameter name (i.e. /Calendar?A=view&T=this_timestamp)
	String PARM_TIMESTAMP 		= "T";
	
	// Event details form field name constants
	String PARM_SUMMARY			= "Summary";
	String PARM_CATEGORIES		= "Categories";
	String PARM_DETAILS			= "Details";
	
	// Calendar month/year parameter names
	String PARM_MONTH 			= "Month";
	String PARM_YEAR 			= "Year";	


	// ****************************************************************
	// Common Format Color Constants 
	// ****************************************************************
	String HTML_COLOR_AQUA    	= "aqua";
	String HTML_COLOR_BLACK   	= "black";
	String HTML_COLOR_BLUE    	= "blue";
	String HTML_COLOR_FUCHSIA 	= "fuchsia";
	String HTML_COLOR_GREEN   	= "green";
	String HTML_COLOR_GRAY    	= "gray";
	String HTML_COLOR_LIME    	= "lime";
	String HTML_COLOR_MAROON  	= "maroon";
	String HTML_COLOR_NAVY    	= "navy";
	String HTML_COLOR_OLIVE   	= "olive";
	String HTML_COLOR_PURPLE  	= "purple";
	String HTML_COLOR_RED     	= "red";
	String HTML_COLOR_SILVER  	= "silver";
	String HTML_COLOR_TEAL    	= "teal";
	String HTML_COLOR_WHITE   	= "white";
	String HTML_COLOR_YELLOW  	= "yellow";
	
	// ****************************************************************
	// Session Attribute Constants
	// ****************************************************************
	
	/* attribute used to indicate the current view of the request */
	String ATTR_CURRENT_VIEW	= "CurrentView";
	
	/* attribute used to indicate the view to return to from the request's current view */
	String ATTR_RETURN_TO_VIEW	= "ReturnToView";			

	/* attribute for holding an event object */
	String ATTR_EVENT			= "Event";

}
