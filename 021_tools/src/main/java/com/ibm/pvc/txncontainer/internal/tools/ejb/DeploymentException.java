/*
 * Reports a deployment failure that can also carry an EJB name, a processing context and a nested
 * cause. getMessage joins whichever of these are set, one per line, under localized labels from
 * Message.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;

public class DeploymentException extends Exception {
    // Constructors
    public DeploymentException() {
    }

    /**
     * With no name, context or cause, getMessage yields just msg followed by a newline.
     */
    public DeploymentException(String msg) {
        this(msg, null, null, null);
    }

    public DeploymentException(String msg, String ejbName,
			       String processingContext, Throwable throwable) {
	super (msg);
        _ejbName = ejbName;
        _processingContext = processingContext;
        _throwable = throwable;
    }
    
    public DeploymentException(String msg, Throwable throwable) {
	this(msg, null, null, throwable);
    }

    // Methods
    public String getMessage() {
        // Example: msg "bad" with ejbName "Foo" gives "bad\n", then the EJB_NAME label, ": Foo\n";
        // the no-arg constructor yields "null\n".
        StringBuffer sb = new StringBuffer();
	sb.append(super.getMessage()).append('\n');
        if (_ejbName != null)
            sb.append(message.getString(MID.EJB_NAME)).append(": ").append(_ejbName).append('\n');
        if (_processingContext != null)
            sb.append(message.getString(MID.PROCESSING_CONTEXT)).append(": ").append(_processingContext).append('\n');
        if (_throwable!=null)
            sb.append(message.getString(MID.NESTED)).append(' ').
                append(_throwable).append('\n');
        return sb.toString();
    }

    /**
     * The cause is not handed to the superclass constructor, so this getter, not getCause, is how
     * callers reach it.
     */
    public Throwable getNestedException() {
        return _throwable;
    }
    
    // Private Attributes
    private String _ejbName = null;
    private Throwable _throwable = null;
    private String _processingContext = null;
    private Message message = Message.getInstance();
}
