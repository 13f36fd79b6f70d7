// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.util.SocketUtil).
package com.ibm.wtp.server.core.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class SocketUtil {

	/** Whether the port of this machine's loopback address is taken. */
	public static boolean isPortInUse(int port) {
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")); //$NON-NLS-1$
			return false;
		} catch (IOException e) {
			return true;
		} finally {
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					// closed anyway
				}
		}
	}
}
