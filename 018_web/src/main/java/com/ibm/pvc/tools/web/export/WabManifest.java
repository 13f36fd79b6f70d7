/*
 * Builds the manifest for a WAB export from the project's bundle manifest, rewriting
 * Bundle-ClassPath entries so jars inside the web content folder are listed relative to it. The
 * result is built on the first getManifest call and reused until close clears it.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.web.WebProjectUtility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

public class WabManifest {

    private IProject project;
    
    /** Manifest header names */
    private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";
    private static final String BUNDLE_NAME = "Bundle-Name";
    private static final String BUNDLE_CLASSPATH = "Bundle-ClassPath";
    
    private Manifest wabManifest;

    public WabManifest(IProject project) {
    	this.project = project;
    }

    public Manifest getManifest() {
		if (wabManifest == null) {    	
			BundleManifest bundleManifest = new BundleManifest(project);
			doWabManifestUpdates(bundleManifest);
			wabManifest = bundleManifest.getManifest();
		}
    	return wabManifest;
    }
    
	/**
	 * With a web content folder named WebContent, "WebContent/lib/a.jar" becomes "lib/a.jar" and
	 * "bin/x.jar" stays as is; because the result is a set, entries that end up equal collapse
	 * into one.
	 */
	private void doWabManifestUpdates(BundleManifest bundleManifest) {
    	IContainer webContentFolder = WebProjectUtility.getWebContentFolder(project);
		String webContentPrefix = new StringBuffer(webContentFolder.getName()).append("/").toString();

		/* Update the jars entries in web content folder */
		Set bundleClasspath = bundleManifest.getBundleClasspath();
		Set newClasspath = new HashSet();
		
		for (Iterator it = bundleClasspath.iterator(); it.hasNext(); ) {
			String jarName = (String) it.next();
			if (jarName.startsWith(webContentPrefix)) {
				jarName = jarName.substring(webContentPrefix.length());
			}
			newClasspath.add(jarName);
		}
		bundleManifest.setBundleClasspath(newClasspath);
    }
    
    public void close(){
        wabManifest = null;
    }
}
