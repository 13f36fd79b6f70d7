package com.ibm.pvc.tools.startup;

import com.ibm.pvc.wct.runtimes.WctDevRuntimesPlugin;
import com.ibm.pvc.wct.runtimes.j2se.linux.x86.WCTLinuxRuntimesPlugin;
import com.ibm.pvc.wct.runtimes.j2se.win32.x86.WCTWin32RuntimesPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class StartupPlugin extends AbstractUIPlugin {

	// The shared instance.
	private static StartupPlugin plugin;

	// Resource bundle.
	private ResourceBundle resourceBundle;
	
	public boolean debug = false;

	BundleContext context = null;

	
	public String wctRuntimesPath; // the path to the eclipse & eon directories in the WCT Runtimes Plugin

	public String wctLinuxRuntimesPath; // the path to the eclipse & eom directories in the WCT Linux Runtimes Plugin

	public String wctWin32RuntimesPath; // the path to the eclipse & eom directories in the WCT Win32 Runtimes Plugin

	public WCTAddVMToInstalledJREs eoJREsetup;

	/**
	 * The constructor.
	 */
	public StartupPlugin() {
		super();
		// The shared instance is set in the constructor. start() and every helper class reach the
		// plugin through getDefault(), which would be null otherwise.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle(Messages
					.getString("StartupPlugin.PluginName")); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// With a null bundle, getResourceString returns keys unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {

		super.start(context);

		this.context = context;

		debug = StartupPlugin.getDefault().isDebugging();
		if (debug)
			System.out.println("Executing start()" + this.getClass().getName());

		// The preference is empty until this plugin has run once
		String stStartup = (getPluginPreferences().getString(Messages.getString("StartupPlugin.PreferenceName")));
		// An empty value means this plugin has not completed start() before. The PDE activity is
		// enabled only on that first run.
		if (stStartup.equals("")) {
			new WCTEnablePDEActivity(); 
		}
		
		
		
		// Get the WCT Runtimes directory path
		setWctRuntimesPath(Platform.resolve(
				WctDevRuntimesPlugin.getDefault().getBundle()
						.getEntry("/")).getPath());

		// Get the WCT Win32 Runtimes directory path
		setWctWin32RuntimesPath(Platform.resolve(
				WCTWin32RuntimesPlugin.getDefault().getBundle()
						.getEntry("/")).getPath());

		// Get the WCT Linux Runtimes directory path
		setWctLinuxRuntimesPath(Platform.resolve(
				WCTLinuxRuntimesPlugin.getDefault().getBundle()
						.getEntry("/")).getPath());

		// EarlyStartup's OK branch uses eoJREsetup, so it has to be created during start().
		eoJREsetup = new WCTAddVMToInstalledJREs();
		if (!(eoJREsetup.isJREInList()))
			eoJREsetup.addJREToList();

		// This must follow setWctRuntimesPath, because the constructor builds the target path from
		// wctRuntimesPath.
		new WCTAddTargetPlatformPath().setPrefHistory();
			
			// The link file is created on Windows, or on Linux only when running as root.
			if (System.getProperty("os.name").startsWith("Windows")
					|| (System.getProperty("os.name").startsWith("Linux") && System
							.getProperty("user.name").equals("root"))) {
				new WCTCreateLinkFile();
			}

		// set preference in your plugin to true
		//After all this checking is over, set the key to keep us from
		//doing all this more than once
		  plugin.getPluginPreferences().setValue(Messages.getString("StartupPlugin.PreferenceName"), "true");
		  // The key is saved only after everything above succeeds. An exception earlier leaves it
		  // unset, so the first-run block repeats at the next start.
		  plugin.savePluginPreferences();
		}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {

		if (debug)
			System.out.println("Executing stop() in StartPlugin ");
		super.stop(context);
	}

	/**
	 * Returns the context this plug-in was started with.
	 */
	public BundleContext getContext() {
		return context;
	}

	/**
	 * Returns the shared instance.
	 */
	public static StartupPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = StartupPlugin.getDefault().getResourceBundle();
		try {
			// Unlike Messages, a missing key or bundle returns the bare key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public String getWctRuntimesPath() {
		return wctRuntimesPath;
	}

	public void setWctRuntimesPath(String wctRuntimesPath) {
		this.wctRuntimesPath = wctRuntimesPath;
	}

	public String getWctLinuxRuntimesPath() {
		return wctLinuxRuntimesPath;
	}

	public void setWctLinuxRuntimesPath(String wctLinuxRuntimesPath) {
		this.wctLinuxRuntimesPath = wctLinuxRuntimesPath;
	}

	public String getWctWin32RuntimesPath() {
		return wctWin32RuntimesPath;
	}

	public void setWctWin32RuntimesPath(String wctWin32RuntimesPath) {
		this.wctWin32RuntimesPath = wctWin32RuntimesPath;
	}

	/**
	 * setPluginVersion
	 * 
	 * Appends the plugin version to the given path when its last segment has
	 * no version, and converts the path to the Windows format on Windows.
	 * 
	 */

	public String setPluginVersion(String path, String pv) {
		
		// Path.lastSegment ignores a trailing slash: "/a/rt_1.0/" gives "rt_1.0".
		String stripPluginVersionFromPath = new Path(path).lastSegment();

		// A "_" at index 0 does not count as a version. "_x" is treated like a segment with no
		// version.
		if (stripPluginVersionFromPath.lastIndexOf("_") > 0) {
			stripPluginVersionFromPath = stripPluginVersionFromPath
					.substring(stripPluginVersionFromPath.lastIndexOf("_"),
							stripPluginVersionFromPath.length());
		} else {
			String newPV = pv; // the build plugin version
			if (path.endsWith("/"))
				path = path.substring(0, path.length() - 1); // take off "/"
			// Example: "/a/rt/" with pv "V" becomes "/a/rtV/". A versioned path is left unchanged.
			path = path + newPV + "/"; // append the plugin version
		}

		//transform eclipse path if they are running on a windows system
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			//Strip off the first / so windows will run the correct path
			if (path.startsWith("/"))
				path = path.substring(1);
			
			// Example: "/C:/a/rt_1.0/" becomes "C:\a\rt_1.0\".
			path = path.replace('/', '\\');
		}
		if (debug) System.out.println("\tpath="+path);
		return path;
	}

	/**
	 * Add an error to the log
	 * 
	 * @param pluginId
	 * @param msg
	 * @param e
	 */
	public void logError(String pluginId, String msg,
			Exception e) {
		// The logged status always carries this bundle's symbolic name. The pluginId argument is
		// only appended to the message text.
		Status status = new Status(Status.ERROR, StartupPlugin.getDefault()
				.getBundle().getSymbolicName(), 0, msg + pluginId, e);
		this.getLog().log(status);

	}
}
