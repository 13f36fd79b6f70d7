// Stand-in for the engine's HTTP transport (com.ibm.ws.http.HttpTransport).
package com.ibm.ws.http;

import com.ibm.ws.webcontainer.http.HttpConnection;
import com.ibm.ws.webcontainer.http.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * One listening port: accepts connections on the loopback interface (plain, or TLS when SSL settings are given)
 * and runs each on the server's thread pool. Settings read: ConnectionIOTimeout (ms).
 */
public class HttpTransport implements Runnable {

	private int port;
	private ServerSocket serverSocket;
	private HttpServer server;
	private int ioTimeout;
	private volatile boolean running;
	private Thread acceptor;

	public void setPort(String port) {
		this.port = Integer.parseInt(port.trim());
	}

	/** The port listened on (the chosen one after port 0). */
	public int getPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : port;
	}

	/**
	 * Listens on the port set before, on 127.0.0.1.
	 * 
	 * @param sslConfig com.ibm.ssl.* settings (keyStore, keyStorePassword, keyStoreType, trustStore,
	 *            trustStorePassword, trustStoreType, protocol, clientAuthentication); null for plain HTTP
	 */
	public void initialize(HttpServer server, Properties httpProperties, Properties sslConfig) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1"); //$NON-NLS-1$
		ServerSocket socket;
		if (sslConfig == null) {
			socket = new ServerSocket(port, 50, loopback);
		} else {
			SSLServerSocket secure = (SSLServerSocket) createSSLContext(sslConfig).getServerSocketFactory().createServerSocket(port, 50, loopback);
			secure.setNeedClientAuth("true".equalsIgnoreCase(sslConfig.getProperty("com.ibm.ssl.clientAuthentication"))); //$NON-NLS-1$ //$NON-NLS-2$
			socket = secure;
		}
		listen(server, httpProperties, socket);
	}

	/** Serves HTTP on a socket that is already listening. */
	public void listen(HttpServer server, Properties httpProperties, ServerSocket socket) {
		this.server = server;
		this.serverSocket = socket;
		String timeout = httpProperties == null ? null : httpProperties.getProperty("ConnectionIOTimeout"); //$NON-NLS-1$
		ioTimeout = timeout == null ? 0 : Integer.parseInt(timeout);
		running = true;
		server.addTransport(this);
		acceptor = new Thread(this, "HttpTransport-" + socket.getLocalPort()); //$NON-NLS-1$
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static SSLContext createSSLContext(Properties ssl) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		String keyPassword = ssl.getProperty("com.ibm.ssl.keyStorePassword"); //$NON-NLS-1$
		kmf.init(loadStore(ssl.getProperty("com.ibm.ssl.keyStoreType"), ssl.getProperty("com.ibm.ssl.keyStore"), keyPassword), //$NON-NLS-1$ //$NON-NLS-2$
				keyPassword.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(loadStore(ssl.getProperty("com.ibm.ssl.trustStoreType"), ssl.getProperty("com.ibm.ssl.trustStore"), //$NON-NLS-1$ //$NON-NLS-2$
				ssl.getProperty("com.ibm.ssl.trustStorePassword"))); //$NON-NLS-1$
		String protocol = ssl.getProperty("com.ibm.ssl.protocol", "TLS"); //$NON-NLS-1$ //$NON-NLS-2$
		SSLContext context;
		try {
			context = SSLContext.getInstance("SSL_TLS".equals(protocol) ? "TLS" : protocol); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoSuchAlgorithmException e) {
			context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
		}
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private static KeyStore loadStore(String type, String path, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(type != null ? type : KeyStore.getDefaultType());
		InputStream in = new FileInputStream(path);
		try {
			store.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	public void run() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				socket.setSoTimeout(ioTimeout);
				server.getThreadPool().execute(new HttpConnection(this, socket));
			} catch (IOException e) {
				if (running) {
					shutdown(true);
				}
			} catch (RuntimeException e) {
				// the pool is shut down: stop accepting
				shutdown(true);
			}
		}
	}

	/** Stops listening and closes the listening socket; the port is free when this returns. */
	public void shutdown(boolean immediate) {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		// the port stays taken until the acceptor has left accept(): a start right after would not bind it
		if (acceptor != null && acceptor != Thread.currentThread()) {
			try {
				acceptor.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (server != null) {
			server.removeTransport(this);
		}
	}
}
