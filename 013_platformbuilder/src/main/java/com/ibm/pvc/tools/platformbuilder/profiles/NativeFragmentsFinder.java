package com.ibm.pvc.tools.platformbuilder.profiles;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.pde.core.plugin.IFragment;
import org.eclipse.pde.core.plugin.IFragmentModel;
import org.eclipse.pde.internal.core.ExternalModelManager;
import org.eclipse.pde.internal.core.PDECore;

/**
 * Maps a plugin id and target os to the id of a native fragment for that plugin, using the
 * fragment models PDE knows. One shared instance keeps the map and rebuilds it when the target
 * Eclipse home changes.
 */
public class NativeFragmentsFinder {
	private static NativeFragmentsFinder instance = null;
	private Map pluginFrag = new HashMap();	// Map of plugin connected to fragment id
	private String targetPath = "";	// EclipseHome path of the target platform

	private NativeFragmentsFinder() {
		targetPath= ExternalModelManager.getEclipseHome().toOSString();
		initialize();
	}

	/**
	 * Returns the singleton instance of the Native Fragments Finder.
	 */
	public static NativeFragmentsFinder getInstance() {
        if (instance == null)
            instance = new NativeFragmentsFinder();

        return instance;
    }
	
	private void initialize() {
		IFragmentModel[] fragments = PDECore.getDefault().getModelManager().getFragments();
		
		if (fragments == null)
			return;
			
        for (int i = 0; i < fragments.length; i++) {
        	IFragment frag = fragments[i].getFragment();
        	String fid = frag.getId();
        	String pid = frag.getPluginId();
        	String os = null;			
			
			// The os comes from substrings of the fragment id. "win32" is tested first, so an id
			// that also contains "linux" still counts as win32. "gtk" and "motif" also count as
			// linux. Other fragments get no os and are skipped.
			if (-1 != fid.indexOf("win32"))
				os = "win32"; //$NON-NLS-1$
			else if ((-1 != fid.indexOf("linux")) || (-1 != fid.indexOf("gtk")) || (-1 != fid.indexOf("motif")))
				os = "linux"; //$NON-NLS-1$
			
			// For plugin "com.ibm.swt" and fragment "com.ibm.swt.win32" the key is
			// "com.ibm.swt_win32". A later fragment with the same key replaces the earlier one.
			if (validateString(os) && validateString(fid) && validateString(pid))
				pluginFrag.put(pid + "_" + os, fid); //$NON-NLS-1$
		}
	}

	// check if a string is null or empty
	private boolean validateString(String str) {
		if (str == null || str.length() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Find the native fragements for a given plugins and target os
	 * Note: Undefined fragment does not return as null
	 * 
	 * @param plugins The list of pligins
	 * @param os The target os (available values win32 or linux)
	 * @return A list of native fragments of the runtime plug-ins.
	 */
	public List getRequiredNativeFragments(List plugins, String os) {
		// if the targetPath has changed then the pluginFrag map needs to be reset, i.e. rebuilt
		String eclipseHome = ExternalModelManager.getEclipseHome().toOSString();
		// Clear before rebuilding so no entries from the old target remain.
		if (!targetPath.equals(eclipseHome)) {
			pluginFrag.clear();
			initialize();
			targetPath = eclipseHome;
		}
		
		List frags = new ArrayList();
		// A null plugin list or os gives an empty list, never null.
		if (plugins == null || os == null)
			return frags;

		String key;	
		String fid;
		
		for (int i = 0; i < plugins.size(); i++) {
			String pid = (String) plugins.get(i);
			if (pid != null) {
				// Only an os of exactly "win32" or "linux" can match a key built in initialize.
				key = pid + "_" + os; //$NON-NLS-1$
				fid = (String) pluginFrag.get(key);
				// same fragment can map to multiple plugins; only add once
				if (fid != null && !frags.contains(fid))
					frags.add(fid);
			}
		}
		return frags;
	}
	
	private String getPluginLocation() {
		String pluginloaction=PlatformbuilderPlugin.getDefault().getBundle().getLocation();
		if(System.getProperty("os.name").indexOf("Windows")!=-1){
			pluginloaction=pluginloaction.substring(pluginloaction.indexOf('/')+1,pluginloaction.length()-1);
		}else if(System.getProperty("os.name").equals("Linux")){
			pluginloaction =pluginloaction.substring(pluginloaction.indexOf('/'),pluginloaction.length()-1);
		}
		return pluginloaction;
	}

	public static void main(String []args){
		NativeFragmentsFinder nff=NativeFragmentsFinder.getInstance();
		List plugins=new ArrayList();
		plugins.add("com.ibm.db2e");
		
		plugins.add("com.ibm.swt");
		plugins.add("com.ibm.update.core");
		nff.getRequiredNativeFragments(plugins,"linux");
		
	}
}
