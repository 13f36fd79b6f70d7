package com.ibm.pvc.example.calendar.view;

import com.ibm.pvc.example.command.CommandSQLException;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletOutputStream;

/**
 * A simple view for displaying errors that occur on the server.  This
 * view displays the exception that has caused the error.
 */

public class ExceptionView extends CalendarAppView {

  /**
   * The exception from which this view is built.
   */
  private Exception exception;

  public ExceptionView(Exception ex) {
    this.exception = ex;
  }

  protected String getTitle() {
    return Resources.getNlsString("H_Error");
  }

  /**
   * Both lines are encoded. String.valueOf turns a null message into the text "null" instead of
   * failing.
   */
  protected void outputViewContent(ServletOutputStream out) throws IOException {
    out.print("<BR>");
    outputEncodedDataValue(out, exception.toString());
    out.println();
    out.print("<BR>");
    outputEncodedDataValue(out, String.valueOf(exception.getMessage()));
    out.println();
    if( exception instanceof CommandSQLException )
    {
      SQLException sqlEx = ((CommandSQLException)exception).getSqlException();
      // The error code is an int, so it is printed without encoding.
      out.println("<BR>SQLException.getErrorCode(): " +  sqlEx.getErrorCode());
      out.print("<BR>SQLException.getSQLState(): ");
      outputEncodedDataValue(out, String.valueOf(sqlEx.getSQLState()));
      out.println();
    }
  }
  
  /**
   * Only the exception text is shown as the header.
   */
  protected void outputViewHeader(ServletOutputStream out) throws IOException {
    // Perform as best of a header as we can here!
    outputEncodedDataValue(out, exception.toString());
    out.println();
  }
}
