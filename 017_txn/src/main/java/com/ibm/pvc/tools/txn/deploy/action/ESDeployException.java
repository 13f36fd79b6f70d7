/*
 * Checked exception thrown by the deploy steps; callers log it or wrap it in a CoreException.
 */
package com.ibm.pvc.tools.txn.deploy.action;

/**
 * Embedded deploy exception.
 */
public class ESDeployException extends Exception {
	public ESDeployException() {
		super();
	}

	public ESDeployException(String m) {
		super(m);
	}

	public ESDeployException(Throwable m) {
		super(m);
	}
	/**
	 * Keeps the underlying failure as the cause, so it reaches the error log.
	 */
	public ESDeployException(String message,Throwable m){
		super(message,m);
	}

}
