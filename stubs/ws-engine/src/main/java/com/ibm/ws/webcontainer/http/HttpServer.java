// Stand-in for the engine's HTTP server (com.ibm.ws.webcontainer.http.HttpServer).
package com.ibm.ws.webcontainer.http;

import com.ibm.ws.http.HttpTransport;
import com.ibm.ws.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The transports that serve HTTP and the thread pool their connections run on.
 */
public class HttpServer {

	private final ThreadPool threadPool;
	private final List transports = new ArrayList();

	public HttpServer(ThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	public ThreadPool getThreadPool() {
		return threadPool;
	}

	public synchronized void addTransport(HttpTransport transport) {
		transports.add(transport);
	}

	public synchronized void removeTransport(HttpTransport transport) {
		transports.remove(transport);
	}

	/** Shuts every transport down, then the thread pool. */
	public void shutdown() {
		Object[] open;
		synchronized (this) {
			open = transports.toArray();
		}
		for (int i = 0; i < open.length; i++) {
			((HttpTransport) open[i]).shutdown(true);
		}
		threadPool.shutdown();
	}
}
