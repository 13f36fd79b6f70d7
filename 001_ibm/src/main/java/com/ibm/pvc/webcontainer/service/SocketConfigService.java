/*
 * Contract for starting and stopping a transport on a given server socket; only starting declares
 * SocketConfigException.
 */
package com.ibm.pvc.webcontainer.service;

import java.net.ServerSocket;

public interface SocketConfigService {
	
	public void startTransport(ServerSocket socket) throws SocketConfigException;
	
	public void stopTransport(ServerSocket socket);
	
}
