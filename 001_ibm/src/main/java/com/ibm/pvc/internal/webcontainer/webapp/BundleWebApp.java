/*
 * Serves a web application whose content lives inside an OSGi bundle, adapting the base WebApp so
 * resources, real paths and resource listings are looked up in the bundle, optionally under a
 * content-location prefix. The constructor copies the given context attributes and builds a
 * security collaborator from the configuration, and the login, logout, default, invoker and web
 * extension processors are replaced by bundle-aware ones. handleRequest stores each request's
 * dispatcher context in a thread-local before delegating, and createDispatchContext later chains
 * new contexts from it on the same thread. removeServlet destroys a servlet found through its URL
 * mappings.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.ejs.ras.Tr;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.extension.BundleDefaultExtensionProcessor;
import com.ibm.pvc.internal.webcontainer.extension.InvokerExtensionProcessor;
import com.ibm.pvc.internal.webcontainer.security.FormLoginProcessor;
import com.ibm.pvc.internal.webcontainer.security.FormLogoutProcessor;
import com.ibm.pvc.internal.webcontainer.security.WebAppSecurityCollaborator;
import com.ibm.ws.container.Container;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.extension.WebExtensionProcessor;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BundleWebApp extends WebApp {

    /**
     * Also supplies the bundle context whose data area backs the temp directory.
     */
    WebContainerActivator activator;
    private File tempDir;
    protected Bundle bundle;
    /**
     * Prefix inside the bundle where the web content lives, or null for the bundle root;
     * getResource and getResourcePaths prepend it with no separator added.
     */
    private String webAppContentLocation;
    protected WebAppSecurityCollaborator securityCollaborator;
    // Per thread: the dispatch context of the latest request that the thread handled.
    private ThreadLocal dispatchContext = new ThreadLocal();

    public BundleWebApp(WebContainerActivator activator, WebAppConfiguration config, Dictionary servletContextAttributes, Container parent, Bundle bundle, String webAppContentLocation) {
        super(config.getId(), parent);
        this.activator = activator;
        // The root of the bundle's private data area, reported by getTempDirectory; it is read
        // here, so the activator's context must already be set.
        tempDir = activator.context.getDataFile("/");
        this.bundle = bundle;
        this.webAppContentLocation = webAppContentLocation;
        // Keys are stored by their string form; a null dictionary adds nothing.
        if (servletContextAttributes != null) {
            Enumeration keys = servletContextAttributes.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                this.setAttribute(key.toString(), servletContextAttributes.get(key));
            }
        }
        securityCollaborator = new WebAppSecurityCollaborator(config, activator);
    }

    public com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext createDispatchContext() {
        // Chains from the dispatch context captured by this thread's latest handleRequest. It is
        // null until this thread has handled a request.
        return new WebAppDispatcherContext(activator, this, (com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext) dispatchContext.get());
    }

    protected ServletConfig createServletConfig(String id) {
        return new ServletConfig(id);
    }

    public ExtensionProcessor getLoginProcessor() {
        return new FormLoginProcessor(this);
    }

    public ExtensionProcessor getLogoutProcessor() {
        return new FormLogoutProcessor(this);
    }

    public String getNodeName() {
        return "default_node";
    }

    public String getServerInfo() {
        return "Was.webcontainer";
    }

    public String getServerName() {
        return "Was.webcontainer";
    }

    public WebExtensionProcessor getWebExtensionProcessor() {
        return new com.ibm.pvc.internal.webcontainer.extension.WebExtensionProcessor(this);
    }

    /**
     * Resolves the bundle root to a local directory and returns the joined path only if a file
     * exists there; a null path, a missing file or an IOException gives null.
     */
    public String getRealPath(String path) {
        try {
            if (path == null)
                return null;
            String location = null;
            try {
                URL fileUrl = FileLocator.find(bundle, new Path("/"), null);
                location = FileLocator.toFileURL(fileUrl).getPath();
            } catch (Throwable e) {
                URL fileUrl = Platform.find(bundle, new Path("/"));
                location = Platform.asLocalURL(fileUrl).getPath();
            }
            // On Windows the file URL path looks like /C:/dir/, so the leading slash is dropped to
            // give C:/dir/.
            if (System.getProperty("os.name").indexOf("Windows") != -1) {
                location = location.substring("/".length());
            }
            location = !location.endsWith("/") ? location + "/" : location;
            // The web app's files are under its content location, as for getResource.
            if (webAppContentLocation != null)
                path = webAppContentLocation + (path.startsWith("/") ? path : "/" + path);
            // Example: content location /web and path index.html give /web/index.html, then
            // web/index.html, which is appended to the root directory.
            path = !path.startsWith("/") ? path : path.substring("/".length());
            if (new File(location + path).exists())
                return location + path;
        } catch (IOException e) {
            // do nothing
        }
        return null;
    }

    /**
     * Returns null when the bundle has no entry at the path, and an empty set when the entry
     * exists but lists nothing.
     */
    public Set getResourcePaths(String path) {
        if (webAppContentLocation != null) {
            path = webAppContentLocation + path;
        }
        Set set = new HashSet();
        Enumeration resourcePaths = bundle.getEntryPaths(path);
        if (resourcePaths != null) {
            if (resourcePaths.hasMoreElements()) {
                while (resourcePaths.hasMoreElements()) {
                    String resourcePath = (String) resourcePaths.nextElement();
                    if (webAppContentLocation != null) {
                        // Cuts off everything up to the end of the first occurrence of the content
                        // location, so the returned paths are relative to the web content.
                        int index = resourcePath.indexOf(webAppContentLocation) + webAppContentLocation.length();
                        resourcePath = resourcePath.substring(index);
                    }
                    set.add(resourcePath);
                }
            } else {
                return set;
            }
        } else {
            return null;
        }
        return set;
    }

    protected ExtensionProcessor getDefaultExtensionProcessor(WebApp app, HashMap map) {
        return new BundleDefaultExtensionProcessor(this);
    }

    protected Object getInvokerExtensionProcessor(WebApp app) {
        return new InvokerExtensionProcessor(app, app.getConfiguration().getInvokerAttributes());
    }

    public String getTempDirectory() {
        return tempDir.getAbsolutePath();
    }

    public URL getResource(String path) throws MalformedURLException {
        if (webAppContentLocation != null) {
            path = webAppContentLocation + path;
        }
        URL url;
        // Entries in the bundle itself are tried first; Bundle.getResource searches the bundle's
        // class path and is the fallback.
        url = bundle.getEntry(path);
        if (url != null)
            return url;
        return bundle.getResource(path);
    }

    public void handleRequest(ServletRequest request, ServletResponse response) throws Exception {
        // The request may be wrapped; unwrapping reaches the container's Request, whose dispatcher
        // context is stored before super runs so dispatches made during this request chain to it.
        Request req = (Request) ServletUtil.unwrapRequest(request);
        dispatchContext.set(req.getWebAppDispatcherContext());
        super.handleRequest(request, response);
    }

    public WebAppSecurityCollaborator getSecurityCollaborator() {
        return securityCollaborator;
    }

    /**
     * Returns false for an unknown servlet or one without mappings. Each mapping is resolved
     * through the request mapper, and at most one ServletWrapper is destroyed; if destroy throws,
     * a warning is logged and the next mapping's wrapper is tried.
     */
    public boolean removeServlet(String servletName) {
        boolean hasDestroyed = false;
        IServletConfig sconfig = config.getServletInfo(servletName);
        if (sconfig == null) {
            return hasDestroyed;
        }
        List l = config.getServletMappings(servletName);
        if (l != null) {
            Iterator mappings = l.iterator();
            while (mappings.hasNext()) {
                ServletMapping map = (ServletMapping) mappings.next();
                String mapping = map.getUrlPattern();
                // Patterns that start with neither / nor * get a leading slash before lookup, so
                // servlet becomes /servlet.
                if (mapping.charAt(0) != '/' && mapping.charAt(0) != '*') {
                    mapping = '/' + mapping;
                }
                RequestProcessor p = requestMapper.map(mapping);
                if (p != null && p instanceof ServletWrapper) {
                    try {
                        if (!hasDestroyed) {
                            ((ServletWrapper) p).destroy();
                            hasDestroyed = true;
                        }
                    } catch (Throwable th) {
                        Tr.warning(tc, "Encountered problems while removing servlet " + servletName + ". Details:" + th);
                    }
                }
            }
        } else {
            return hasDestroyed;
        }
        return hasDestroyed;
    }

}
