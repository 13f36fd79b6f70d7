/*
 * Checks that SocketConfigServiceImpl serves HTTP on a server socket handed to startTransport. It
 * refuses the same socket twice, answers a raw request, and on stopTransport closes the socket so
 * that it cannot be started again.
 */
package com.ibm.pvc.internal.webcontainer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvc.internal.webcontainer.service.SocketConfigServiceImpl;
import com.ibm.pvc.webcontainer.service.SocketConfigException;
import com.ibm.ws.util.ThreadPool;
import com.ibm.ws.webcontainer.http.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

/** Serving HTTP on server sockets handed in. */
public class SocketConfigServiceImplTest {

	@Test
	public void aSocketIsServedUntilStopped() throws Exception {
		HttpServer server = new HttpServer(new ThreadPool("test", 1, 2));
		SocketConfigServiceImpl service = new SocketConfigServiceImpl(server, new Properties());
		// Port 0 lets the system pick a free port on the loopback address, so the test needs no
		// fixed port; the client reads it back with getLocalPort.
		ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		service.startTransport(socket);
		try {
			service.startTransport(socket);
			fail("a socket is served once");
		} catch (SocketConfigException expected) {
		}
		Socket client = new Socket("127.0.0.1", socket.getLocalPort());
		client.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
		InputStream in = client.getInputStream();
		// Twelve bytes are exactly the length of "HTTP/1.0 503", the status-line prefix asserted
		// below.
		byte[] answer = new byte[12];
		int n = 0;
		// A single read may return fewer bytes than asked, so the reads add up until the buffer is
		// full.
		while (n < answer.length) {
			n += in.read(answer, n, answer.length - n);
		}
		client.close();
		// no web container runs in this test: the transport answers that the service is unavailable
		assertTrue(new String(answer, "ISO-8859-1"), new String(answer, "ISO-8859-1").startsWith("HTTP/1.0 503"));
		service.stopTransport(socket);
		assertTrue(socket.isClosed());
		try {
			service.startTransport(socket);
			fail("a closed socket cannot be served");
		} catch (SocketConfigException expected) {
		}
		server.shutdown();
	}
}
