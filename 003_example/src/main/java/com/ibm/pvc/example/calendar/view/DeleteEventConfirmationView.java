/*
 * Renders the page that confirms deleting an event: two localized warning lines and a POST form
 * aimed at the delete URL built for this event, with Yes and No submit buttons.
 */
package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.DeleteEventController;
import com.ibm.pvc.example.calendar.model.Event;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * The view responsible for formatting the confirmation dialog that is
 * presented to users when they delete an appointment.
 */

public class DeleteEventConfirmationView extends CalendarAppView {
  
  /**
   * The event to be deleted
   */
  private Event event;
  
  public DeleteEventConfirmationView(Event event) {
    this.event = event;
  }
  
  protected String getTitle() {
    return Resources.getNlsString("H_DelEvent");
  }

	protected void outputViewContent(ServletOutputStream out) throws IOException {
	  out.println("<CE>"+Resources.BUNDLE.getString("T_PermDel")+"</CE>");
	  out.println("<BR>");
    out.println("<CE>"+Resources.BUNDLE.getString("T_DelConf")+"</CE>");
    out.println("<BR>");
    // Both buttons post to the same URL; only the submitted button name, YES_DELETE or NO_DELETE,
    // tells the handler which one was chosen.
    out.println("<FORM NAME=DeleteForm ACTION=\"" + DeleteEventController.buildUrl(event) + "\" METHOD=POST TARGET=\"_top\">");
    out.println("<INPUT TYPE=SUBMIT VALUE=\"" + Resources.BUNDLE.getString("A_Yes") + "\" NAME=\"YES_DELETE\">");
    out.println("<INPUT TYPE=SUBMIT VALUE=\"" + Resources.BUNDLE.getString("A_No") + "\" NAME=\"NO_DELETE\">");
    out.println("</FORM>");
  }
  
  protected void outputViewMenu(ServletOutputStream out) throws IOException {
    // This page shows only the help menu, not the main menu.
    outputViewHelpOnlyMenu(out);
  }
  
  public String getHelpFileName() throws IOException {
    return "delete_event.htm";
  }

}
