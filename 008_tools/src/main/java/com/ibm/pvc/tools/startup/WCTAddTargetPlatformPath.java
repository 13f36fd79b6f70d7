package com.ibm.pvc.tools.startup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.pde.internal.core.PDECore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * If needed, add the WED Target Platform Path
 * 
 */
public class WCTAddTargetPlatformPath {

	public int locationSet = -1;
	private boolean debug = false;
	String pluginVersion = null;
	String targetPlatformPath = null;
	
	/**
	 * Constructor
	 */
	public WCTAddTargetPlatformPath() {
		super();
		debug = StartupPlugin.getDefault().isDebugging();
		if (debug) System.out.println("Entering WCTAddTargetPlatformPath");
		pluginVersion = Messages.getString("WCTAddTargetPlatformPath.RuntimesPluginVersion");
		// This needs StartupPlugin's wctRuntimesPath to be set already, so construct only after
		// start() has resolved it.
		calculateTarget();
		if (debug) System.out.println("Exiting WCTAddTargetPlatformPath");
	}
				
	/**
	 * setPrefHistory
	 *
	 * Adds the WED Target Platform path to the history if it is not there yet.
	 *  
	 */
	
	public void setPrefHistory() {
		if (debug) System.out.println("Entering setPrefHistory");
		// result = -1 means the path is not in the history yet
		
		getTargetPlatformPath();
		int result = findEntry();

		// Only a missing path (-1) adds to history. Any found index leaves the history as it is.
		if (result == -1) {
			addToHistory();	
		}
		if (debug) System.out.println("Exiting setPrefHistory");
	}
	

	/**
	 * addToHistory
	 * 
	 * This method adds the EO Target Platform path to the eclipse history.
	 */
	
	void addToHistory () {
		if(debug) System.out.println("Entering addToHistory");
		
		// Target Platform does not exist in history
		Preferences prefs = getPdePreferences();
		// The path goes to the first unused saved_platformN key, after the entries already there.
		int nextEntry = 0;
		while (prefs.get("saved_platform" + nextEntry, null) != null)
			nextEntry++;

		if(debug) System.out.println("Adding saved_platform" + nextEntry + "=" + targetPlatformPath + "\" to Target Platform history.");
		try {
			prefs.put("saved_platform" + nextEntry, targetPlatformPath);
			// flush() persists the node right away instead of waiting for shutdown.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		if(debug) System.out.println("Exiting addToHistory");
	}
	
	

	/**
	 * findEntry
	 * 
	 * This method looks for the current WED Target Platform Path in the PDE
	 * Target Platform history.
	 * 
	 * @return int 	-1 if the path is not in the history,
	 * 				otherwise the number of saved_platform keys seen up to the matching entry
	 */
	
	int findEntry () {
		if (debug) System.out.println("Entering findEntry");
		int entry = -1;
		int result = 0;
		Preferences prefs = getPdePreferences();
		String[] entries = null;
		try {
			entries = prefs.keys();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		// An empty node is seeded with saved_platform0 through PDECore's preferences. The local
		// entries array is not reread, so this call still returns -1.
		if (entries.length == 0) {
			String p = PDECore.getDefault().getPluginPreferences().getString("platform_path");
			PDECore.getDefault().getPluginPreferences().setValue("saved_platform0", p);
			PDECore.getDefault().savePluginPreferences();
			if (debug) System.out.println("TP count=0, added saved_platform0=" + p);
		}
		for (int i = 0; i < entries.length; i++) { // go through the old stuff to see if we did this before
			String key = entries[i];
			// A missing value reads as "", so it never equals a non-empty target path.
			String value = prefs.get(entries[i], "");
			if (key.startsWith("saved_platform")) {
				result++;
				if (debug) System.out.println("saved_platform=" + key.toString());
			}
			// The values of all keys are checked, case-insensitively, not only the saved_platform
			// ones.
			if (value.equalsIgnoreCase(targetPlatformPath)) {
				// The result is the number of saved_platform keys seen so far. A match on the
				// second such key returns 2.
				entry = result;
				if (debug) System.out.println("Found entry, " + key + "=" + value + ".");
				// With debug on, the loop keeps going for logging, so a later match overwrites
				// entry.
				if (!(debug))
					break;
			}
		} 
		if (debug) System.out.println("Exiting findEntry");
		return entry;
	}
	
	/**
	 * getPdePreferences
	 * 
	 * This function returns the PDE instance preference node.
	 *
	 * @return Preference
	 */
	public Preferences getPdePreferences() {
		// This is the instance-scope node for org.eclipse.pde.core, which the history methods
		// above read and write.
		return Platform.getPreferencesService().
			getRootNode().node(InstanceScope.SCOPE).node("org.eclipse.pde.core");	
	}
	
	
	/**
	 * getTargetPlatformPath
	 * 
	 * This method is a getter to get a path to the Target Platform,
	 * calculating it if it is not known yet.
	 */
	String getTargetPlatformPath () {
		// Normally the constructor has already computed the path, so this recomputes only if it is
		// still null.
		if (null == targetPlatformPath)
			calculateTarget();
		return targetPlatformPath;
	}
	
	/**
	 * calculateTarget
	 * 
	 * This method determines the location of the Target Platform.
	 */
	private void calculateTarget() {

		String p = StartupPlugin.getDefault().getWctRuntimesPath();
		p = StartupPlugin.getDefault().setPluginVersion(p, pluginVersion);
		// The path from setPluginVersion normally ends with a separator, so "eclipse" is appended
		// directly. Example: "/x/rt_1.0/" gives "/x/rt_1.0/eclipse", and on Windows
		// "C:\x\rt_1.0\eclipse".
		targetPlatformPath = p + "eclipse";
	}

}
