/*
 * Checked exception declared by SocketConfigService.startTransport; each constructor passes its
 * message and cause to Exception unchanged.
 */
package com.ibm.pvc.webcontainer.service;

public class SocketConfigException extends Exception {
	
	private static final long serialVersionUID = 1180381454994493345L;

	public SocketConfigException() {
		super();
	}

	public SocketConfigException(String message) {
		super(message);
	}

	public SocketConfigException(String message, Throwable t) {
		super(message, t);
	}

	public SocketConfigException(Throwable t) {
		super(t);
	}
	
}
