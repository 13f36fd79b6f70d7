// Stand-in for the engine's HTTP connection (com.ibm.ws.webcontainer.http.HttpConnection).
package com.ibm.ws.webcontainer.http;

import com.ibm.ws.http.HttpRequest;
import com.ibm.ws.http.HttpTransport;
import com.ibm.ws.webcontainer.WebContainer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * One accepted socket: reads a request, has the web container answer it, and closes (HTTP/1.0 style, one
 * request per connection). The request is the web container's HttpRequest
 * (com.ibm.ws.webcontainer.http.HttpRequest, which reads the proxy's private headers) when it is on the class
 * path, else the plain one.
 */
public class HttpConnection implements Runnable {

	private final HttpTransport transport;
	private final Socket socket;

	public HttpConnection(HttpTransport transport, Socket socket) {
		this.transport = transport;
		this.socket = socket;
	}

	public Socket getSocket() {
		return socket;
	}

	public HttpTransport getTransport() {
		return transport;
	}

	public boolean isSecure() {
		return socket instanceof SSLSocket;
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void run() {
		try {
			HttpRequest request = newRequest();
			request.start();
			if (request.read(new BufferedInputStream(socket.getInputStream()))) {
				WebContainer container = WebContainer.getWebContainer();
				if (container == null) {
					getOutputStream().write("HTTP/1.0 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					container.handleRequest(request, this);
				}
			}
		} catch (Throwable t) {
			com.ibm.ws.ffdc.FFDCFilter.processException(t, HttpConnection.class.getName() + ".run", "1", this); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private HttpRequest newRequest() throws Exception {
		Class requestClass;
		try {
			requestClass = Class.forName("com.ibm.ws.webcontainer.http.HttpRequest", true, HttpConnection.class.getClassLoader()); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			requestClass = HttpRequest.class;
		}
		return (HttpRequest) requestClass.getConstructor(new Class[] { HttpConnection.class }).newInstance(new Object[] { this });
	}
}
