package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.calendar.controller.NewEventController;
import com.ibm.pvc.example.calendar.model.Event;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * The NewEventView is the view to add a new event
 */
public class NewEventView extends EventView {

  /**
   * NewEventView constructor
   */
  public NewEventView(Event newEvent) {
    // The event is handed to EventView, which renders the shared form.
    super(newEvent);
  }

  /**
   * addFormButtons
   * Adds the buttons onto the event form.
   * @param out Current servlet output stream used to display the view.
   */
  protected void addFormButtons(ServletOutputStream out) throws IOException {
    // Both buttons submit the same form. Only the pressed button's NAME (SUBMIT or CANCEL) is sent
    // with it.
    out.println("<INPUT TYPE=SUBMIT" + 
                " NAME=\"SUBMIT\" VALUE=\"" +
                Resources.BUNDLE.getString(Resources.ACTION_ADD_EVENT) + 
                "\"  target=\"_top\">");
    out.println("<INPUT TYPE=SUBMIT" + 
                " NAME=\"CANCEL\" VALUE=\"" +
                Resources.BUNDLE.getString(Resources.ACTION_CANCEL) + 
                "\" target=\"_top\">");
  }

  /**
   * getEventFormAction
   * Get the action to fill in to the form 
   * @return Returns the new event url
   */
  protected String getEventFormAction() {
    // The event form posts to the new-event controller.
    return NewEventController.buildUrl();
  }

  /**
   * getTitle
   * Returns the New Event view title.
   * @return Returns the title.
   */
  protected String getTitle() {
    // Title text comes from the resource bundle for the default locale.
    return Resources.getNlsString(Resources.HEAD_NEW_EVENT);
  }

  /**
   * outputViewContent
   * Outputs the view content.
   * @param out Current servlet output stream used to display the view.
   */ 
  protected void outputViewContent(ServletOutputStream out) throws IOException {
   // display the event form
    outputEventCommonArea(out);
  }

  /**
   * outputViewMenu
   * Output the help-only menu for the new event view.
   * @param out Current servlet output stream used to display the view.
   */
  protected void outputViewMenu(ServletOutputStream out) throws IOException {
    // This view shows only the help menu entry.
    outputViewHelpOnlyMenu(out);
  }

  /**
   * getHelpFileName
   * @return Returns the event help file
   */
  public String getHelpFileName() throws IOException {
    // Help file opened from this view.
    return "idh_event.htm";
  }

}
