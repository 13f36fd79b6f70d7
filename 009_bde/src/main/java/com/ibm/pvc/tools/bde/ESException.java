package com.ibm.pvc.tools.bde;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This exception should be thrown by any EnterpriseServer or EnterpriseSever
 * tool code to indicate that a nonrecoverable error has occured during some
 * routine.
 * 
 * Should one of these exceptions be caught, the exception is sufficiant to make
 * some recovery attempt, or may wrap some other exception (such as
 * IOException).
 * 
 * Any status info for parsing this exception can be had by the <code>getStatus</code>
 * method.
 * 
 * 
 * 
 */
public class ESException extends CoreException
{

	/**
	 * Use the <code>IStatus</code> parameter to setup this exception.
	 * 
	 * The constructor simply forwards the status to the CoreException.
	 * 
	 * @param status
	 */
	public ESException(IStatus status)
	{
		super(status);
	}

	/**
	 * The message parameter is used as the 'mock' message for this exception.
	 * 
	 * @param msg The message to use for this exception.
	 */
	public ESException(String msg)
	{
		// Builds an ERROR status for this plugin with code 0 and no exception.
		this(new Status(Status.ERROR, BdePlugin.PLUGIN_ID, 0, msg, null));
	}

	/**
	 * The msg parameter is used as the 'mock' exception message, while the
	 * 'cause' parameter is saved as the inner, backend exception.
	 * 
	 * @param msg The message to use for this exception / 'super' status message.
	 * @param cause The 'internal' exception, or null.
	 */
	public ESException(String msg, Throwable cause)
	{
		this(new Status(Status.ERROR, BdePlugin.PLUGIN_ID, 0, msg, cause));
	}

	/**
	 * When this constructor is used, an aggregate status is built internally
	 * with the provided parameters. These are saved as: A MultiStatus object
	 * contains a Status object, which carries the cause.
	 * 
	 * If the <code>status</code> parameter is null, and the cause is valid,
	 * then the message extracted from the throwable cause is saved as the
	 * message. If both the <code>status</code> and <code>cause</code>
	 * parameters are null, then an empty message is entered.
	 * 
	 * Because the result multi-status status is actually an encapsulator, the
	 * specific <code>ESException</code> status's severity is saved as ERROR
	 * for the multi-status parent. This means that this exception should be
	 * used explicitly for ERROR exceptions.
	 * 
	 * Also, each of these statuses carries the same plugin ID.
	 * 
	 * @param msg The message to use for the super / parent status / exception
	 * @param status The message to use for the ESException Status, or null to
	 * use the cause / or an empty message if the cause is invalid
	 * @param cause The cause throwable to use for the ESException internal
	 * exception if any, or null
	 */
	public ESException(String msg, String status, Throwable cause)
	{
		// The parent MultiStatus carries msg. It takes the highest severity of its children, so it
		// becomes ERROR once the child below is added.
		this(new MultiStatus(BdePlugin.PLUGIN_ID, 0, msg, null));

		// The child message falls back to the cause's message, then its toString(), then an empty
		// string. For example, a NullPointerException with no message gives
		// "java.lang.NullPointerException".
		if (null == status)
		{
			if (null != cause)
			{
				status = cause.getMessage();

				if (null == status) status = cause.toString();
			}
			else status = "";
		}

		((MultiStatus) getStatus()).add(new Status(Status.ERROR, BdePlugin.PLUGIN_ID, 0, status, cause));
	}
}
