/*
 * Checked error for export and validation. Its four constructors take a message, a message with a
 * cause, a message with solution text and a cause, or an IStatus, and pass them unchanged to
 * ESException.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.bde.ESException;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception class for wab export and validations.
 */
public class WabException extends ESException {

    public WabException (String message) {
        super (message);
    }

    public WabException (String message, Throwable cause) {
        super (message, cause);
    }

    public WabException (String message, String solution, Throwable cause) {
        super (message, solution, cause);
    }

    public WabException (IStatus status) {
        super (status);
    }
}

/* -------------------- End of File -------------------- */
