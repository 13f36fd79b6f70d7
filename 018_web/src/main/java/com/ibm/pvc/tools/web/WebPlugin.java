/*
 * Provides the plug-in activator as a single shared instance, plus static helpers built on it:
 * resource-string lookup, icon descriptors under the bundle's icons folder, workspace access and
 * logging by severity. The constructor records the instance and loads the resource bundle. Helpers
 * that call getDefault therefore assume the plug-in has already been constructed.
 */
package com.ibm.pvc.tools.web;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WebPlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.ibm.pvc.tools.web";
	
	// the plugin instance
	private static WebPlugin plugin;
	// the plugin's resource bundle
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public WebPlugin() {
		plugin = this;
		try {
			// If the bundle cannot be found, resourceBundle stays null and getResourceString hands
			// back keys unchanged.
			resourceBundle = ResourceBundle.getBundle("com.ibm.pvc.tools.web.WebPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static WebPlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static String getResourceString(String key) {
		ResourceBundle bundle = WebPlugin.getDefault().getResourceBundle();
		try {
			// Returns the key itself when no bundle was loaded or the key is absent, so missing
			// text shows as its key instead of failing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static URL getInstallURL() {
		return WebPlugin.getDefault().getBundle().getEntry("/");
	}

	public static ImageDescriptor getImageDescriptor(String name) {
		String iconPath = "icons/";
		URL url = null;
		try {
			URL installURL = getInstallURL();
			// Resolves against the bundle root, so name "foo.gif" becomes the entry icons/foo.gif;
			// on a malformed URL, url stays null and is passed on as is.
			url = new URL(installURL, iconPath + name);
		} catch (MalformedURLException e) {
		}
		return ImageDescriptor.createFromURL(url);
	}

	public static void logError(String message, Throwable t) {
		log(message, t, IStatus.ERROR);
	}

	public static void logWarning(String message, Throwable t) {
		log(message, t, IStatus.WARNING);
	}

	public static void logOK(String message, Throwable t) {
		log(message, t, IStatus.OK);
	}

	public static String getUniqueIdentifiers() {
		return WebPlugin.getDefault().getBundle().getSymbolicName();
	}

	private static void log(String message, Throwable t, int severity) {
		boolean needToPrint = false;
		try {
			// Only errors are recorded unless debugging is on. If no instance exists and the
			// severity is not ERROR, isDebugging throws, and the catch below turns that into a
			// console print.
			if (severity == IStatus.ERROR || WebPlugin.getDefault().isDebugging()) {
				// Without a plug-in instance or log there is nowhere to record the status, so the
				// message goes to the console instead.
				if (WebPlugin.getDefault() == null || WebPlugin.getDefault().getLog() == null) {
					needToPrint = true;
				} else {
					WebPlugin.getDefault().getLog().log(new Status(severity, PLUGIN_ID, 0, message, t));
					// In debug mode the message is both logged and echoed to the console.
					if (WebPlugin.getDefault().isDebugging()) {
						needToPrint = true;
					}
				}
			}
		} catch (Throwable throwable) {
			// Any failure while logging falls back to the console so the message is not lost.
			needToPrint = true;
		} finally {
			if (needToPrint) {
				// Errors go to stderr and everything else to stdout; a warning prints as
				// "com.ibm.pvc.tools.web:(WARNING): " followed by the message.
				PrintStream stream = (severity == IStatus.ERROR) ? System.err : System.out;
				stream.println(PLUGIN_ID +
						":(" + ((severity == IStatus.OK) ? "OK" : (severity == IStatus.WARNING) ? "WARNING" : ((severity == IStatus.ERROR) ? "Error" : "")) + "): " + message);
				if (t != null) {
					t.printStackTrace(stream);
				}
			}
		}
	}

}
