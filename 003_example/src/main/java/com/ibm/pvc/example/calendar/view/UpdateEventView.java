package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.DeleteEventController;
import com.ibm.pvc.example.calendar.controller.UpdateEventController;
import com.ibm.pvc.example.calendar.model.Event;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/****************************************************************************
 *
 *	This class outputs the Update Event form
 *
 *	Note: This view reuses code in EventView.
 *
 ****************************************************************************/
public class UpdateEventView extends EventView
{
	public UpdateEventView( Event ctx )
	{
		super( ctx );
	}

	protected void addFormButtons( ServletOutputStream out )
		throws IOException
	{
		out.println( "<INPUT TYPE=SUBMIT VALUE=\""
			+ Resources.BUNDLE.getString( "A_Mod" )
			+ "\" NAME=\"SUBMIT\"  target=\"_top\">" );

		out.println( "<INPUT TYPE=SUBMIT VALUE=\""
			+ Resources.BUNDLE.getString( "A_Cancel" )
			+ "\" NAME=\"CANCEL\"  target=\"_top\">" );
	}

	protected String getEventFormAction()
	{
		return UpdateEventController.buildUrl( event );
	}

	protected String getTitle()
	{
		return Resources.getNlsString( "H_UpdateEvent" );
	}

   protected void outputViewContent( ServletOutputStream out ) throws IOException
   {
		outputEventCommonArea( out );

		// write out the form for the Delete section
		out.println( "<FORM NAME=DeleteForm ACTION=\""
			+ DeleteEventController.buildUrl( event )
			+ "\" METHOD=POST TARGET=\"_top\">" );
		out.println( "<INPUT TYPE=SUBMIT VALUE=\"Delete\" NAME=\"DELETE\"  target=\"_top\">" );
		out.println( "</FORM>" );
	}

   /**
    * Override to output the view specific menu.
    * @param out the output stream
    * @exception IOException thrown if any IO occurs
   */
   protected void outputViewMenu( ServletOutputStream out )
      throws IOException
   {
      outputViewHelpOnlyMenu( out );
   }

	/**
	 * Return the name of the help file for this view
	 * @return help file name
	 * @exception IOException thrown if any IO occurs
	 */
	public String getHelpFileName() throws IOException
	{
		return "idh_update.htm";
	}
}
