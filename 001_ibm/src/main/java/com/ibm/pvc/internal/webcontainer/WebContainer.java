/*
 * Extends the web container as a shared instance that getWebContainer replaces when a different
 * activator is passed. initialize registers one VirtualHost per configured host under a
 * "hostname:port" key for each alias, and reads an optional file of per-root port restrictions.
 * Only then does it set the flag that VirtualHost.handleRequest checks. Connection contexts are
 * kept per thread, and isAccessible applies the port restrictions.
 */
package com.ibm.pvc.internal.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.pvc.internal.webcontainer.security.AuthEngine;
import com.ibm.pvc.internal.webcontainer.security.UserAdminAuthEngine;
import com.ibm.ws.container.Container;
import com.ibm.ws.http.Alias;
import com.ibm.ws.webcontainer.VirtualHostConfiguration;
import com.ibm.ws.webcontainer.VirtualHostConfigurationHelper;
import com.ibm.ws.webcontainer.srt.SRTConnectionContext;

import java.util.Properties;
import java.util.StringTokenizer;

public class WebContainer extends com.ibm.ws.webcontainer.WebContainer {

  private WebContainerActivator activator;

  private static UserAdminAuthEngine authEngine = null;

  /**
   * Set only after loadVirtualHosts returns; until then VirtualHost rejects every request.
   */
  private boolean initialized;
  
  /**
   * Static, so restrictions loaded by one instance remain for instances created later; null means
   * no restriction.
   */
  private static Properties contextProperties = null;

  /**
   * Holds one SRTConnectionContext per thread, created on first use and reused for later requests
   * on that thread.
   */
  private static ThreadLocal _threadLocal = new ThreadLocal();

  private WebContainer(WebContainerActivator activator, String name, Container parent) {
    super(name, parent);
    this.activator=activator;
  }

  public void initialize(WebContainerConfiguration config) {
    super.initialize(config);
  
    loadVirtualHosts(config);

    initialized = true;
  }

  protected SRTConnectionContext getConnectionContext(){
      com.ibm.pvc.internal.webcontainer.srt.SRTConnectionContext srt = null;

      if ( (srt = (com.ibm.pvc.internal.webcontainer.srt.SRTConnectionContext)_threadLocal.get()) == null){
          srt = new com.ibm.pvc.internal.webcontainer.srt.SRTConnectionContext();
          _threadLocal.set(srt);
      }

      return srt;
  }

  // Nothing to do; the context is kept per thread.
  protected void releaseConnectionContext(SRTConnectionContext sct) { 
  }


  protected void loadVirtualHosts(WebContainerConfiguration wconfig) {
	  com.ibm.ws.http.VirtualHost[] vhostList =	wconfig.getVirtualHosts();
	  for(int i=0; i<vhostList.length; i++) {
		  com.ibm.ws.http.VirtualHost vHost =vhostList[i];
		  VirtualHost virtualHost = new VirtualHost(vHost.getName(), this, activator);
		  virtualHost.setName(vHost.getName());
		  VirtualHostConfiguration config =VirtualHostConfigurationHelper.createConfiguration(vHost);
		  virtualHost.init(config);
		  Alias[] aliases = vHost.getAliases();
		  StringBuffer vHostKey = new StringBuffer();
		  String aliasName = null;
		  String aliasPort = null;
		  for(int j=0; j<aliases.length; j++) {
			  Alias alias = aliases[j];
			  // Host names are lower-cased for the key; an alias "LocalHost" with no port and
			  // http.port 8080 gives "localhost:8080".
			  aliasName = alias.getHostname().toLowerCase();
			  aliasPort = alias.getPort();
			  if(aliasPort==null)
				  aliasPort = activator.config.get("http.port").toString();
			  vHostKey.setLength(0);
			  vHostKey.append(aliasName);
			  vHostKey.append(":");
			  vHostKey.append(aliasPort);
			  try {
				  this.requestMapper.addMapping(vHostKey.toString(), virtualHost);
			  } catch(Exception exc) {
				  // A mapping failure aborts loading with an unchecked exception.
				  throw new RuntimeException(exc);
			  }
		  }
	  }
	  //  See if we should restrict access to certain context-roots
	    String path = System.getProperty("com.ibm.pvc.webcontainer.vhost.configfile");
	    if (path != null) {
	      try {
	        // A load failure is only logged, leaving any earlier restrictions in place.
	        contextProperties = WebContainerUtil.loadConfigFile(path);
	      } catch(Throwable t) {
	        Tr.error(tc, "ERROR_LOADING_VHOST_CONFIG_FILE", t);
	      }
	    }
  }

  public boolean isInitialized() {
    return initialized;
  }
	
  public boolean isAccessible(String contextRoot, int port) {
    if (contextProperties == null)
      return true;
  	  
    // Values list ports as "[80,8080]" with brackets and commas as delimiters, so port 8080
    // passes, 9080 fails and "[]" means no restriction. A token that is not a number makes
    // parseInt throw NumberFormatException.
    String portArray=(String)contextProperties.get(contextRoot);

    if (portArray == null)
      return true;

    StringTokenizer ports = new StringTokenizer(portArray, "[,]");
  
    //  If there are no tokens, then no restriction
  
    if (!ports.hasMoreTokens())
      return true;
  	  
    do {
      String allowedPort = ports.nextToken();
      
      if (Integer.parseInt(allowedPort.trim())==port)
        return true;      
    } while (ports.hasMoreTokens());
  
    return false;  
  }
  
  /**
   * A new instance for a new activator (the bundle was stopped and started again); calls with no
   * activator, or the same one, return the existing instance.
   */
  public static com.ibm.ws.webcontainer.WebContainer getWebContainer(WebContainerActivator activator) {
    if (self == null || activator != null && ((WebContainer) self).activator != activator) {
      self = new WebContainer(activator, "Was.webcontainer", null); 
    }

    return self;
  }

  /**
   * Creates one shared UserAdminAuthEngine on first call.
   */
  public static AuthEngine getAuthEngine() {
    if (authEngine == null) {
      authEngine = new UserAdminAuthEngine();
    }

    return authEngine;
  }
}
