/*
 * Bundle web app for bundles with a fixed layout: resource listings come from a path array given
 * at construction, and resource lookups map request paths onto fixed folders in the bundle instead
 * of the content location.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.ws.container.Container;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Bundle;

public class LegacyBundleWebApp extends BundleWebApp {

    private String[] resourcePaths;
    private static String META_INF_DIR = "/META-INF";
    private static String WEB_INF_DIR = "/WEB-INF";
    private static String WEB_DATA_DIR = "/WEB-DATA";

    public LegacyBundleWebApp(WebContainerActivator activator, WebAppConfiguration config,
            Dictionary servletContextAttributes, Container parent, Bundle bundle, String[] resourcePaths,
            String webAppContentLocation) {
        super(activator, config, servletContextAttributes, parent, bundle, webAppContentLocation);
        this.resourcePaths = resourcePaths;
    }

    /**
     * Returns every listed path that starts with the given one, so /images matches /images/a.gif;
     * an empty set when none do.
     */
    public Set getResourcePaths(String path) {
        HashSet set = new HashSet();
        for (int i = 0; i < resourcePaths.length; i++) {
            if (resourcePaths[i].startsWith(path)) {
                set.add(resourcePaths[i]);
            }
        }
        return set;
    }

    public URL getResource(String path) throws MalformedURLException {

        URL url;

        // Paths outside /WEB-INF and /META-INF are served from /WEB-DATA, so /index.html becomes
        // /WEB-DATA/index.html.
        if (!(path.startsWith(WEB_INF_DIR) || path.startsWith(META_INF_DIR))) {
            url = bundle.getEntry(WEB_DATA_DIR + path);
            if (url != null)
                return url;
            return bundle.getResource(WEB_DATA_DIR + path);
        } else if (path.startsWith(WEB_INF_DIR + "/classes")) {
            // Class-folder paths map to the bundle root: /WEB-INF/classes/a/B.class becomes
            // /a/B.class.
            String newPath = path.substring((WEB_INF_DIR + "/classes").length());
            url = bundle.getEntry(newPath);
            if (url != null)
                return url;
            return bundle.getResource(newPath);
        }
        // Other /WEB-INF and /META-INF paths, such as /WEB-INF/web.xml, are looked up unchanged.
        url = bundle.getEntry(path);
        if (url != null)
            return url;
        return bundle.getResource(path);
    }

}
