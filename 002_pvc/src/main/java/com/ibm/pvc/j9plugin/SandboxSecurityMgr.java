package com.ibm.pvc.j9plugin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.PrivilegedAction;
import java.util.Vector;

/**
 * Exit is allowed only for code with no class loader; connections are allowed if the policy
 * permits them, or if they go back to the applet's origin host.
 */
class SandboxSecurityMgr extends SecurityManager {

    //only trusted code (no class loader on the stack) may exit
    public void checkExit(int status) {
	super.checkExit(status);
	
        // Null when no class on the stack comes from a non-system class loader.
        ClassLoader loader = currentClassLoader();
	if (loader == null) return;
	throw new SecurityException("Attempted exit by untrusted code");  
    }


    public void checkConnect(final String host, int port) {
	try {
	    super.checkConnect(host, port);
	} catch(final AccessControlException e) {

	    // find the URL the untrusted class was loaded from
	    URLClassLoader loader; 
	    try {
		// Only URLClassLoader is accepted; any other loader is refused.
		loader = (URLClassLoader)currentClassLoader();
	    }catch (ClassCastException ex) {

                // can't handle untrusted (custom) classloaders
                throw new SecurityException("Invalid ClassLoader");
	    }	    

	    if (loader == null) return;

	    URL[] urls = loader.getURLs();
	    
	    
	    // Only the loader's first URL counts as the origin.
	    URL url = urls[0];
	    
	    try {
		if ("jar".equals(url.getProtocol())) {
		    URLConnection connection = url.openConnection();
		    if (connection instanceof JarURLConnection) {
			url = ((JarURLConnection)connection).getJarFileURL();
		    }
		}
	    } catch(ClassCastException ex) {
		ex.printStackTrace();
	    } catch(NullPointerException ex) {
		ex.printStackTrace();
	    } catch(IOException ex) {
		ex.printStackTrace();
	    }

	    final String remote = url.getHost();
	    if(host.equals(remote) ) {
		//connecting back to the originating host is allowed
		return;
	    } else {
			// Resolved with privileges so these lookups are not themselves checked against the
			// applet's permissions; names that fail to resolve are refused.
			Boolean trusted = (Boolean)
			    AccessController.doPrivileged
			    (new PrivilegedAction() {
				    public final Object run() {
					try {
					    InetAddress lhost   = 
						InetAddress.getByName(host);
					    InetAddress lremote = 
						InetAddress.getByName(remote);

					    if( lhost.equals(lremote) )
						return new Boolean(true);
					} catch(UnknownHostException e){
                            // not a fatal error
					}
					return new Boolean(false);
				    }
				});	
			
			if (trusted.booleanValue() ) {
			    return;
			} else {

			    throw new SecurityException
				("host: " +
				 host + 
				 " remote: " +
				 remote);
			}
		    }
	} 
    } //end checkConnect
    
    /**
     * Stands in for SecurityManager.currentClassLoader(), which JDK 10 removed: null if all code
     * on the stack holds AllPermission, else the loader of the most recent class on the stack
     * that neither the system class loader nor one of its ancestors defined (null if none).
     */
    protected ClassLoader currentClassLoader() {
	try {
	    checkPermission(new AllPermission());
	    return null;
	} catch (SecurityException e) {
	}
	Class[] context = getClassContext();
	for (int i = 0; i < context.length; i++) {
	    ClassLoader loader = context[i].getClassLoader();
	    if (loader != null && !systemLoaders.contains(loader))
		return loader;
	}
	return null;
    }

    // The system class loader and its ancestors, read while this manager is made, before it is
    // installed and would check the reading.
    private final Vector systemLoaders = new Vector();
    {
	for (ClassLoader l = ClassLoader.getSystemClassLoader(); l != null; l = l.getParent())
	    systemLoaders.add(l);
    }

    public void checkConnect(String host, int port, Object context) {
	// The context check comes first, then the same origin rule as above.
	super.checkConnect(host, port, context);
	checkConnect(host,port);
    }

    
} //end SandboxSecurityMgr
