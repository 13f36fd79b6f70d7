/*
 * Plug-in activator that keeps one shared instance. At start-up it makes the workbench open
 * manifest and plug-in descriptor files in the bundle editor, seeds the PDE problem severity
 * defaults, and holds the OSGi bundle context until stop. Static helpers read strings from an
 * optional resource bundle loaded by the constructor, and return the key wrapped in '!' when the
 * bundle or the key is absent. Log messages go to the plug-in log, the console, or both. The
 * static helpers reach the instance through getDefault(), so they depend on the constructor having
 * run.
 */
package com.ibm.pvc.tools.bde;

import com.ibm.pvc.tools.bde.eclipse.preferences.BundleFlags;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in for the BDE Eclipse plug-in.
 * 
 *
 */
public class BdeEclipsePlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.pvc.tools.bde.eclipse";
	public static final String BDE_PLUGIN_ID = "com.ibm.pvc.tools.bde";
	public static final String BUNDLE_EDITOR_ID = BDE_PLUGIN_ID + ".ui.manifest.BundleEditor";
	public static final String MANIFEST_BUILDER_ID = "com.ibm.pvc.tools.bde.eclipse.BundleManifestBuilder";
	public static final String ES_NATURE = "com.ibm.pvc.tools.bde.ExtensionServicesNature";
	
	//The shared instance.
	private static BdeEclipsePlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
  private static BundleContext bundleContext = null;
	
	/**
	 * The constructor.
	 */
	public BdeEclipsePlugin() {
		super();
		// Stored before start() runs, so the static helpers can reach this instance; a later
		// construction would replace it.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.pvc.tools.bde.BdeEclipsePluginResources");
		} catch (MissingResourceException x) {
			// A null bundle is allowed because every string helper checks for it and falls back to
			// '!key!'. A missing properties file therefore degrades labels instead of failing
			// plug-in construction.
			resourceBundle = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		IWorkbench workbench = getWorkbench();

		// Keep the user's default *.xml editor after registering the bundle editor
		IEditorDescriptor preferredXmlEditor = workbench.getEditorRegistry().getDefaultEditor("*.xml");
	
		workbench.getEditorRegistry().setDefaultEditor("MANIFEST.MF", BUNDLE_EDITOR_ID);
		workbench.getEditorRegistry().setDefaultEditor("plugin.xml", BUNDLE_EDITOR_ID);
		workbench.getEditorRegistry().setDefaultEditor("fragment.xml", BUNDLE_EDITOR_ID);

		// Re-applies the *.xml default that was read before the three registrations; when no *.xml
		// default existed, nothing is restored.
		if (preferredXmlEditor != null)
			workbench.getEditorRegistry().setDefaultEditor("*.xml", preferredXmlEditor.getId());

		BundleFlags.initializeDefaults();
    // Assigned only after the editors and defaults are set, so getBundleContext() returns null
    // until start() has finished, and again after stop().
    BdeEclipsePlugin.bundleContext = context;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
    BdeEclipsePlugin.bundleContext = null;
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static BdeEclipsePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the plugin Id.
	 */
	public static String getPluginId() {
		// Reads the symbolic name from the running bundle rather than using the PLUGIN_ID constant
		// that logging uses.
		return BdeEclipsePlugin.getDefault().getBundle().getSymbolicName();
	}
	
	public static String getResourceString(String key) {
		ResourceBundle bundle = BdeEclipsePlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getFormattedString(String key, Object object) {
		ResourceBundle bundle = BdeEclipsePlugin.getDefault().getResourceBundle();
		try {
			// With no bundle, the pattern is '!key!' itself. MessageFormat returns it unchanged
			// when the key has no braces or quotes, so key err.open gives !err.open!.
			String pattern = (bundle != null) ? bundle.getString(key) : '!' + key + '!';
			return MessageFormat.format(pattern, object);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	public static String getFormattedString(String key, Object[] objects) {
		ResourceBundle bundle = BdeEclipsePlugin.getDefault().getResourceBundle();
		try {
			String pattern = (bundle != null) ? bundle.getString(key) : '!' + key + '!';
			return MessageFormat.format(pattern, objects);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public static void logError(String message, Throwable exception) {
		log(message, exception, IStatus.ERROR);
	}

	public static void logWarning(String message, Throwable exception) {
		log(message, exception, IStatus.WARNING);
	}
	
	public static void logOK(String message, Throwable exception) {
		log(message, exception, IStatus.OK);
	}
	
	private static void log(String message, Throwable exception, int status) {
		boolean logFailed = false;
		try {
			// Errors are always sent on; warnings and OK messages only when the plug-in runs in
			// debug mode. For a non-error status, a missing instance makes isDebugging() throw,
			// and the catch below turns that into console output.
			if (status == IStatus.ERROR || getDefault().isDebugging()) {
				if (getDefault() != null && getDefault().getLog() != null) {
					getDefault().getLog().log(new Status(status, PLUGIN_ID, IStatus.OK, message, exception));
					if (getDefault().isDebugging()) {
						// In debug mode a logged message is also echoed to the console, so setting
						// logFailed here means print as well, not that logging failed.
						logFailed = true;
					}
				} else {
					logFailed = true;
				}
			}
		} catch (Throwable t) {
			logFailed = true;
		} finally {
			// Console fallback sends errors to System.err and everything else to System.out. For
			// example, a warning prints com.ibm.pvc.tools.bde.eclipse:(WARNING): followed by the
			// message, then the stack trace if an exception was given.
			if (logFailed) {
				(status == IStatus.ERROR ? System.err : System.out).println(PLUGIN_ID + ":(" + 
					(status == IStatus.OK ? "OK" : 
					(status == IStatus.WARNING ? "WARNING" :
					(status == IStatus.ERROR ? "Error" : ""))) + "): " + message);
				
				if (exception != null) {
					exception.printStackTrace((status == IStatus.ERROR ? System.err : System.out));
				}
			}
		}
	}

  public static BundleContext getBundleContext() {
    return bundleContext;
  }
}
