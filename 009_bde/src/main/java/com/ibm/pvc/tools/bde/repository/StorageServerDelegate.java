/*
 * Holds the connection details of one bundle repository server and uploads files to it over HTTP.
 * The BundleContext constructor describes the local repository and fills in host, port, path and
 * protocol only when an OSGi HttpService is registered. The other constructor describes a remote
 * server from values it is given. The URL getters assemble http addresses from host, port and
 * path, and uploadFile posts a stream through HttpClient to fPath with a Replace query parameter.
 */
package com.ibm.pvc.tools.bde.repository;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.ServerClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class StorageServerDelegate
{
    protected String fName;
	protected String fDomain;
    protected int    fPort;
    protected int    fHttpPort;
    protected String fPath;
    protected String fProtocol;  // e.g. HTTP
    protected String fFileUploadingServlet = "uploadfileservlet";
    protected boolean fIsLocalRepository;
	private boolean lastRequestSuccessful = true;
	private ServerClient agent;
	private boolean isHttpServiceActive = false;


    public StorageServerDelegate(BundleContext context) throws Exception{
	    fIsLocalRepository = true;
	
	/** check if the http service is available */

	Class klass = httpServiceClass;
	// The HttpService class is looked up once and cached in the static httpServiceClass, which all
	// instances share.
	if (klass == null) {
		try {
			klass = Class.forName("org.osgi.service.http.HttpService");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		httpServiceClass = klass;

	}
	ServiceReference ref = context.getServiceReference(klass.getName());
	// Without a registered HttpService, isHttpServiceActive stays false and host, port, path and
	// protocol keep their default null or zero values.
	if(ref != null)
	    {
		isHttpServiceActive = true;
		/** get the address of the local machine */
		try {
		    fDomain = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		    // If local host lookup fails, the loopback address is tried. If that fails too, the
		    // error is logged and fDomain stays null.
		    try {
			byte[] ia = new byte[]{127,0,0,1};		  
			InetAddress localHost = InetAddress.getByAddress(ia);			
			fDomain= localHost.getHostAddress();
		    } catch (UnknownHostException e2) {
			BdePlugin.logError("Cannot find InetAddress object for localhost", e);
		    }
		}
		
		// Integer.parseInt throws NumberFormatException if the property is absent or not numeric,
		// which fails the constructor.
		fPort = Integer.parseInt(context.getProperty("org.osgi.service.http.port"));
		fPath = "bdkresource";
		fProtocol = "HTTP";
		
	    }

    }
    /**
      * Construct a delegate for a remote server
      * @param name : the name of the server
      * @param host : the host of the server
      * @param port : the port of the server
      * @param path : the path on the server
      * @param protocol : the protocol used
      */
public StorageServerDelegate(String name,
				 String host,
				 int port,
				 String path,
                 String protocol) {
	    fIsLocalRepository=false;
	    fName =  name;
	    fDomain= host;
	    fPort = port;
	    fPath = path;
	    fProtocol=protocol;
}

public String getName()
{
	return fName;
}
public void setName(String name)
{
	fName = name;
}
public String getHost()
{
	return fDomain;
}
public void setHost(String domain)
{
	fDomain = domain;
}
public int getPort()
{
	return fPort;
}
public void setPort(int port)
{
	fPort = port;
}
public String getPath()
{
	return fPath;
}
public void setPath(String path)
{
	fPath = path;
}
public String getProtocol()
{
	return fProtocol;
}
public void setProtocol(String protocol)
{
	fProtocol = protocol;
}

/**
 * Whenever fPath is non-empty, the fixed path "bdkdmsresource" is used in place of fPath's value.
 */
public String getInternalURLforDMS()
{
    if ( fPath != null && fPath.length() > 0 )
    {
		return "http://"+fDomain+":"+ fPort+ "/" + "bdkdmsresource";
	}
	return "http://"+fDomain+":"+ fPort;
}

public String getPopulatedURL()
{
	String path = fPath;
	if ( path != null && path.length() > 0 )
	{
		if ( path.indexOf("/") == 0 )
			path = path.replaceFirst("/", " ").trim();
		return "http://"+fDomain+":"+ fPort+ "/" + path;
	}
	return "http://"+fDomain+":"+ fPort;
}



/**
 * Builds the request path from fPath and the flag; e.g. fPath "bdkresource" with replace true
 * gives "/bdkresource?Replace=true". Any space in it then becomes '&'. A non-zero client status is
 * rethrown as an Exception carrying the response content.
 */
public void uploadFile(InputStream fis,
		String filename,
		boolean replace) throws UnknownHostException, IOException, SecurityException,	Exception {
	
	StringBuffer buf = new StringBuffer();
	buf.append("/" + fPath);
	if(replace==true) 
		buf.append("?Replace=true");
	else
		buf.append("?Replace=false");

	String relativePath = buf.toString();
	relativePath = relativePath.replace(' ', '&');

	HttpClient client = new HttpClient();
	HttpClientResponse resp = client.uploadFile(fis, filename, fDomain, fPort, relativePath);
	
	if (resp.clientStatus != 0) {
		throw new Exception(resp.content.toString());
	}
}

public boolean isHttpServiceActive(){
	return isHttpServiceActive;
}

static Class httpServiceClass;

}
