package com.ibm.pvc.internal.webcontainer.service;

import com.ibm.pvc.webcontainer.service.SocketConfigException;
import com.ibm.pvc.webcontainer.service.SocketConfigService;
import com.ibm.ws.http.HttpTransport;
import com.ibm.ws.webcontainer.http.HttpServer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Serves the web container's HTTP on server sockets that others open: each socket gets a transport on the
 * container's HTTP server, with its HTTP settings.
 */
public class SocketConfigServiceImpl implements SocketConfigService {

    private HttpServer httpServer;
    private Properties httpProperties;
    private Map transports = new HashMap();

    public SocketConfigServiceImpl(HttpServer httpServer, Properties httpProperties) {
        this.httpServer = httpServer;
        this.httpProperties = httpProperties;
    }

    /**
     * Starts serving on the socket.
     * 
     * @throws SocketConfigException if the socket is not listening or already served
     */
    public synchronized void startTransport(ServerSocket socket) throws SocketConfigException {
        if (socket == null || socket.isClosed() || !socket.isBound()) {
            throw new SocketConfigException("Server socket is not listening: " + socket);
        }
        if (transports.containsKey(socket)) {
            throw new SocketConfigException("Server socket is already served: " + socket);
        }
        try {
            HttpTransport transport = new HttpTransport();
            transport.listen(httpServer, httpProperties, socket);
            transports.put(socket, transport);
        } catch (RuntimeException e) {
            throw new SocketConfigException(e);
        }
    }

    /**
     * Stops serving on the socket, which is closed. A socket not served is left alone.
     */
    public synchronized void stopTransport(ServerSocket socket) {
        HttpTransport transport = (HttpTransport) transports.remove(socket);
        if (transport != null) {
            transport.shutdown(true);
        }
    }
}
