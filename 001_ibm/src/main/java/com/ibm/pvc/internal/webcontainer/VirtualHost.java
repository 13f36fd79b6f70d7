/*
 * Serves a virtual host whose web applications are deployed on demand from OSGi bundles.
 * handleRequest rejects requests until the container is initialized, takes the first path segment
 * as the context root and checks the port restriction. It then calls checkRequest, which searches
 * the "com.ibm.pvc.webcontainer.application" extensions for that root. The first request for a
 * root starts the declaring bundle if needed and registers a BundleDeployedModule with the
 * WebContainer; later requests skip this. The decoded URI is then dispatched through the inherited
 * requestMapper.
 */
package com.ibm.pvc.internal.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.pvc.internal.webcontainer.webapp.BundleDeployedModule;
import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.container.Container;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.exception.WebAppNotLoadedException;
import com.ibm.ws.webcontainer.exception.WebGroupVHostNotFoundException;
import com.ibm.wsspi.webcontainer.RequestProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.webapplication.WebApplication;

public class VirtualHost extends com.ibm.ws.webcontainer.VirtualHost {

  /*
   * This HashSet contains the context roots of the web applications that have already been activated.
   */
  private HashSet activeBundles = new HashSet();
  private WebContainerActivator activator;
  private BundleContext context;

  /**
   * The activator's context is copied once here, so the activator must be started before a host is
   * built.
   */
  public VirtualHost(String name, Container aContainer, WebContainerActivator activator) {
    super(name, aContainer);
	this.activator=activator;
	context = activator.context;
  }  

  /**
   * A URI without a leading slash passes the checks but is neither deployed nor dispatched, and
   * the method returns without handling it.
   */
  public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
    String reqURI = ((Request) req).getRequestURI();
    
    /*
     * If the WebContainer is not fully initialized yet, then fail.
     */
    if (!((WebContainer) WebContainer.getWebContainer()).isInitialized())
      throw new WebGroupVHostNotFoundException(reqURI);
    
    // For "/app/x" the root is "/app"; "/" or an empty URI has no segment, gives null and is
    // rejected as not found.
    String contextRoot = getContextRoot(reqURI);
    if (contextRoot==null) throw new WebGroupVHostNotFoundException(reqURI);
    
    /*
     * Fail the request if the context root is not accessible on the port
     * the request came in on.
     */
    if (! ((WebContainer) WebContainer.getWebContainer()).isAccessible(contextRoot,((Request) req).getServerPort()))
      throw new WebGroupVHostNotFoundException(reqURI);

    if (tc.isDebugEnabled())
      Tr.debug(tc, new StringBuffer("Looking for webgroup for --> ").append(reqURI).toString());
    
    // Make sure the bundle serving the context root is started and
    // deployed, then dispatch the decoded URI
    if (reqURI.startsWith("/")) {
      RequestProcessor wgProcessor = null;
      String mapURI = null;

      try {
        // Runs before mapping, so that an application found for this root is registered before
        // requestMapper looks up the URI.
        checkRequest(contextRoot);
        // Each literal "+" is escaped as "%2B" so URLDecoder keeps it instead of turning it into a
        // space, e.g. "/app/a+b%20c" becomes "/app/a+b c" under the container's URI encoding.
        mapURI = new StringBuffer("/").append(URLDecoder.decode(reqURI.substring("/".length()).replaceAll("\\+", "%2B"), ((WebContainer) WebContainer.getWebContainer()).getURIEncoding())).toString();
        wgProcessor = requestMapper.map(mapURI);
        wgProcessor.handleRequest(req, res);
      } catch (UnsupportedEncodingException unsupEncodingEx) {
        throw new WebGroupVHostNotFoundException(reqURI);
      } catch (NullPointerException npex) {
        wgProcessor = requestMapper.map(mapURI);
        if (wgProcessor == null)
          throw new WebGroupVHostNotFoundException(reqURI);
        wgProcessor.handleRequest(req, res);
        return;
      } catch (BundleException be) {
        throw be;
      }
    }
  }

  /**
   * found and contentLocation are reset per extension, so the content location used comes from the
   * same extension that named the root. Only the first matching extension is handled, and a
   * missing bundle for it ends the search.
   */
  private void checkRequest (String contextRoot) throws BundleException,WebAppNotLoadedException {
    boolean found = false;
    String contentLocation = null;

    IConfigurationElement[] els = null;
//	Find the contextRoot extension point.
    IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.pvc.webcontainer.application");
//	Get all the contextRoot extensions.


    if (point != null) {
    	
      IExtension[] extensions = point.getExtensions();
    	
      if (extensions != null) {
        for (int i = 0 ; i < extensions.length ; i++ ) {
          found = false;
          contentLocation = null;
          els = extensions[i].getConfigurationElements();
			
          // Find the contextRoot for which a request has come in.  
          for (int j = 0; j < els.length; j++) { 
            if ("contextRoot".equals(els[j].getName())){
              // The test and the add share one lock, so when threads race on the first request for
              // a root only one deploys it; a root already in the set is never deployed again by
              // this host.
              synchronized (activeBundles) {
              if (els[j].getValue().equals(contextRoot) && !activeBundles.contains(els[j].getValue())){
                found = true;
                activeBundles.add(contextRoot);
            }
              }
          } else if ("contentLocation".equals(els[j].getName())) {
            contentLocation = els[j].getValue();
          } }
          
          /* 
           * Found the bundle being requested.  If it has an activator and
           * has not been started, start it, then register the web
           * application with the Web Container.
           */
          if (found){
            Bundle bundle=Platform.getBundle(extensions[i].getNamespace());
            if (bundle==null) break;
        
            WebApplication webApp = null;
            // Only a bundle that declares a Bundle-Activator and is not yet ACTIVE is started and
            // has its WebApplication service looked up; otherwise webApp stays null.
            if (
                (bundle.getHeaders().get(org.osgi.framework.Constants.BUNDLE_ACTIVATOR) != null ) && 
                (bundle.getState() != org.osgi.framework.Bundle.ACTIVE)
               ){
              startWebApplication(bundle);
              webApp = getWebApplicationService(contextRoot);
            }
            
            registerWebApplication(bundle,webApp, contextRoot, contentLocation);
            break;
       }
     }
   }
 }  
}
  
  /**
   * StringTokenizer skips empty tokens, so "//app/x" and "app/x" also give "/app".
   */
  private String getContextRoot(String requestURI) {
    String contextRoot = null;
    StringTokenizer elements = new StringTokenizer(requestURI,"/");
    if (!elements.hasMoreTokens()) return null;
    contextRoot = "/".concat(elements.nextToken());
    return contextRoot;
  }
  
  private void startWebApplication(Bundle bundle) throws BundleException{
    try{
      BundleManager.start(bundle.getSymbolicName());
    } catch(BundleException be){
      throw be;
    }
  }
  
  /**
   * Loaded on first use and shared by all instances.
   */
  static Class saxParserFactoryClass = null;
  static Class webApplicationClass = null;

  /**
   * Fetches the SAXParserFactory service through this host's BundleContext and passes it, with the
   * bundle, webApp and content location, to a new BundleDeployedModule added to the container. A
   * null root only logs a warning; checkRequest always passes a non-null one.
   */
  private void registerWebApplication(Bundle bundle, WebApplication webApp, String contextRoot, String contentLocation) throws WebAppNotLoadedException{
      if (saxParserFactoryClass == null) {
        try {
        	saxParserFactoryClass = Class.forName("javax.xml.parsers.SAXParserFactory");
        } catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
      } 
      ServiceReference ref = context.getServiceReference(saxParserFactoryClass.getName());
      SAXParserFactory sFactory = (SAXParserFactory)context.getService(ref);
      BundleDeployedModule deployedModule = null;

      if (contextRoot != null) {
        try {
          deployedModule = new BundleDeployedModule(activator, webApp, bundle, contextRoot, contentLocation,sFactory);
          WebContainer.getWebContainer(null).addWebApplication(deployedModule, true);
        } catch(WebAppNotLoadedException e){
          throw e;
        }
      } else {
        /* No context-root specified. */
        Tr.warning(tc, "ERROR_NO_CONTEXT_ROOT");
      }

    }

  /**
   * Returns the first WebApplication service whose "webapp.context" property equals the root
   * ignoring case, so "/App" matches "/app". Any Throwable, including the null array BundleContext
   * returns when no such service exists, ends in null.
   */
  private WebApplication getWebApplicationService(String contextRoot) {
	    try{
            if (webApplicationClass == null) {
                try {
          		    webApplicationClass = Class.forName("org.osgi.service.webapplication.WebApplication");
                } catch (ClassNotFoundException e) {
        	        throw new NoClassDefFoundError(e.getMessage());
                }
            }
	    	ServiceReference[] sRefs    = context.getServiceReferences(webApplicationClass.getName(), null);
	    	ServiceReference   sRef     = null;
	    	String             property = null;
	    	WebApplication     washInst = null;
	    	
	    	for(int i = 0 ; i < sRefs.length ; i++){
	    		sRef = sRefs[i];
	    		if(contextRoot.equalsIgnoreCase((String)sRef.getProperty("webapp.context"))){
	    			washInst=(WebApplication)activator.context.getService(sRef);
	    			return washInst;
	    		}
	    	}
	    	return null;
	    }
	    catch(Throwable t){
	    }
	    return null;
  }
  
}
