/*
 * Keeps two static maps between DMS software ids and bundle objects, and uses them to turn
 * requested bundles into ids and dependency ids back into bundles. Registration with the DMS
 * software service fills the maps, and so does reading a maps file back in. Dependency lookup
 * converts bundles to known ids, asks the service which ids to load for a device class, and, if
 * that call fails, retries one id at a time to find which bundles go into the unresolved list.
 * Unregister, flush and the file writer and reader keep both maps in step, and all of this state
 * is static and shared by every caller. A bundle is only found by lookup after it has been
 * registered or read from the file.
 */
package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.QueryClause;
import com.tivoli.dms.api.Software;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;

public class DMSInterfaceAPI {
		
	// File name to write bundle id maps
	private static final String FILE_NAME = "maps";
		
	// Software types used for the plugins stored in DMS
	private static final String SOFTWARE_TYPE_WIN32 = "NativeWin32OSGiBundle";
	/**
	 * Chosen in registerBundleWithDMS from the plugin name, alongside the Win32 type above.
	 */
	private static final String SOFTWARE_TYPE_LINUX = "NativeLinux_x86OSGiBundle";
	private static final String SOFTWARE_TYPE_OSGI = "OSGiBundle";
	
	// Target environment to retrieve the plugin dependencies from DMS
	private static final String DEVICE_CLASS = "DeviceClass";
	/**
	 * Values that getPluginDependencies sends under the DeviceClass key once it has normalised the
	 * caller's device class.
	 */
	private static final String DEVICE_CLASS_OSGI = "OSGi";
	private static final String DEVICE_CLASS_WIN32 = "Win32";
	private static final String DEVICE_CLASS_LINUX = "Linux";
	
	/**
	 * Counts each registration that returned a nonzero id; nothing in this class resets it.
	 */
	public static int successCount = 0; 
	
	/**
	 * Maps a Long software id to its BundleObject; bundleMap below is the reverse. Register,
	 * unregister, flush and readFromFile each update both maps so they stay inverse to each other.
	 */
	private static HashMap idMap = new HashMap();
	private static HashMap bundleMap = new HashMap();
		
	// Given a list of plugins, get all the dependencies list for these plugins from DMS.
	// For input plugin list that doesn't have dependecy ID in DMS, it will be returned in the unresolved list
	public static void getPluginDependencies(List requiredBundles, String deviceClass, List dependency,List unresolved) {
		// With no software service, every requested bundle is reported as unresolved and
		// dependency is left untouched.
		SoftwareManagerService sm = DMSClientManager.getSoftwareService();
		if (sm == null)
			unresolved.addAll(requiredBundles);
		else {
			if (requiredBundles != null && !requiredBundles.isEmpty()) {
				// Bundles with no known id have already gone into both dependency and unresolved,
				// so only known ids are queried.
				long[] pluginIDfToBundle = getSoftwareIDsForBundles(requiredBundles, dependency, unresolved);
				if (pluginIDfToBundle.length > 0) {
					HashMap props = new HashMap();
					// Normalisation: null becomes "OSGi", "win32" in any case becomes "Win32", and
					// "linux" or "gtk" becomes "Linux". Any other value passes through unchanged,
					// so "MacOS" is sent as "MacOS".
					if (deviceClass == null) 
						deviceClass = DEVICE_CLASS_OSGI;
					else if (deviceClass.equalsIgnoreCase("Win32")) {
						deviceClass = DEVICE_CLASS_WIN32;
					} else if (deviceClass.equalsIgnoreCase("Linux") || deviceClass.equalsIgnoreCase("gtk")) {
						deviceClass = DEVICE_CLASS_LINUX;
					}
					props.put(DEVICE_CLASS, deviceClass);
					// A throwing batch call adds nothing to dependency, because results are added
					// only after the remote call returns.
					boolean sucessfullyRetrieved = getPrereqBundlesFromDMS(sm, props, pluginIDfToBundle, dependency);
					if (!sucessfullyRetrieved) {
						// Failed to retrieved dependency for all plugins, retry per plugin to get back the dependency
						//   and determine which one is missing in DMS to add into the unresolved list
						if (pluginIDfToBundle.length > 1) {
							// Example: with ids {5, 9}, after the batch fails, 5 is queried alone
							// and its prerequisites are added. If 9 then fails, the bundle for 9
							// goes into dependency and unresolved.
							for (int i=0; i<pluginIDfToBundle.length; i++) {
								boolean getInfo = getPrereqBundlesFromDMS(sm, props, new long[] {pluginIDfToBundle[i]}, dependency);
								if (!getInfo) {
									BundleObject bo = getBundleFromID(pluginIDfToBundle[i]);
									if (!dependency.contains(bo))
										dependency.add(bo);
									unresolved.add(bo);
								}
							}
						} else {
							// A single id has already failed in the batch call, so it is marked
							// unresolved without a second query.
							BundleObject bo = getBundleFromID(pluginIDfToBundle[0]);
							if (!dependency.contains(bo))
								dependency.add(bo);
							unresolved.add(bo);							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the nonzero ids in input order; a 0 from getSoftwareID means the bundle is not in
	 * bundleMap.
	 */
	private static long[] getSoftwareIDsForBundles(List requiredBundles, List dependency, List unresolved) {
		List ids = new ArrayList();
		ListIterator j = requiredBundles.listIterator();
		while (j.hasNext()) {
			BundleObject bo = (BundleObject)j.next();
			long pluginID = getSoftwareID(bo);
			if (pluginID == 0) {
				//Bundle dependency can not be determined.
				if (!dependency.contains(bo))
					dependency.add(bo);
				unresolved.add(bo);
			} else {
				ids.add(new Long(pluginID));
			}	
		}	
		long[] result = new long[ids.size()];
		for (int i=0; i<ids.size(); i++) {
			result[i] = ((Long)ids.get(i)).longValue();
		}
		return result;
	}

	/**
	 * Returns true only when the remote call completes. Returned ids missing from idMap are
	 * skipped without any record.
	 */
	private static boolean getPrereqBundlesFromDMS(SoftwareManagerService sm, HashMap props, long[] ids, List dependency) {
		boolean result = false;
		try {
			long depIDs[] = sm.getBundleSoftwareIDsToLoad(props, ids);
			for(int i=0; i < depIDs.length;i++) {
				BundleObject depBundle = getBundleFromID(depIDs[i]);
				if (depBundle != null) {
					if(!dependency.contains(depBundle))
						dependency.add(depBundle);					
				}
			}
			result = true;
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), re);
		} catch (DeviceManagerException de) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), de); 
		}
		return result;
	}
	
	public static void getPluginDependencies(List requiredBundles,List dependency,List unresolved) {
		getPluginDependencies(requiredBundles, null, dependency, unresolved);
	}	

	public static void getPluginFragmentsDependencies(List requiredBundles, String[] lang, String deviceClass, List dependency, List unresolved) {
		getPluginDependencies(requiredBundles, deviceClass, dependency, unresolved);
		NLSUtil.NLSPluginsFilter(requiredBundles, lang, dependency);					// filter for NLS
	}

	public static void getPluginFragmentsDependencies(List selectedElements, String deviceClass, List dependency, List nlsDependency, List nonNlsDependency, List unresolved) {
		getPluginDependencies(selectedElements, deviceClass, dependency, unresolved);
		NLSUtil.regroupNLSPlugins(selectedElements, dependency, nlsDependency, nonNlsDependency);		// regroup NLS dependencies
	}

	/**
	 * Deletes software through the local manager using a SOFTWARE_NAME query with value "*". The
	 * maps are cleared only when deleteSoftware returns normally, so any failure is logged and
	 * leaves both maps as they were.
	 */
	public static void flushDMSBundles() {
		eDMSLocalManagerService lm = DMSClientManager.getLocalManagementService();
		if (lm == null)
			return;
		Query q = new Query();
		QueryClause qc = new QueryClause();
		qc.setAttribute("SOFTWARE_NAME");
		qc.setOperator("=");
		qc.setValue("*");
		q.setQueryClause(qc);
		try {
			lm.deleteSoftware(q);
			bundleMap.clear();
			idMap.clear();
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), re); 
		} catch (DeviceManagerException ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), ex); 
		} catch (Exception ee) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), ee); 
		}
	}
	
	/**
	 * Returns false when the service is missing, the bundle has no known id, or the delete throws.
	 * The maps change only after a successful delete.
	 */
	public static boolean unregisterBundleWithDMS(String plugin, String version) {
		SoftwareManagerService sm = DMSClientManager.getSoftwareService();
		if (sm == null)
			return false;
		BundleObject pluginObj = new BundleObject(plugin, version);
		long pluginID = getSoftwareID(pluginObj);
		if (pluginID == 0)
			return false;  // Plugin has been unregistered/not registered.
		try {
			sm.deleteSoftware(pluginID);
			idMap.remove(new Long(pluginID));
			bundleMap.remove(pluginObj);
			return true;
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), re); 
		} catch (DeviceManagerException de) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0008E") + plugin + " " + version, de);  
		}
		return false;
	}

	public static long registerBundleWithDMS(String plugin, String version) {
		SoftwareManagerService sm = DMSClientManager.getSoftwareService();
		if (sm == null) 
			return 0;
		
		// Set up the url for this bundle in DMS
		StringBuffer url = new StringBuffer("http://localhost:");							
		url.append(BdePlugin.fServerDelegateManager.getLocalRepository().getPort());
		url.append("/");																	// URL separator
		url.append("bdkdmsresource");														// context directory
		url.append("/");																	// URL separator
		url.append("|");																	// bundle entry marker
		url.append(plugin);																	// plugin name
		url.append("+");																	// plugin version separator for url
		url.append(version);																// plugin version
		url.append(".jar");	
		String urlString = url.toString();
		urlString = DMSJarUtil.encodeURLStringWithUTF8(urlString);

		// Set up the software object to be created
		Software software = new Software();
		// The match is case-insensitive and "win32" is tested first, so a name containing both
		// "win32" and "gtk" gets the Win32 type.
		String type = null;
		if (plugin.toLowerCase().indexOf("win32") != -1)
			type = SOFTWARE_TYPE_WIN32;
		else if (plugin.toLowerCase().indexOf("linux") != -1 || plugin.toLowerCase().indexOf("gtk") != -1)
			type = SOFTWARE_TYPE_LINUX;
		else
			type = SOFTWARE_TYPE_OSGI;
		software.setSoftwareType(type);
		software.setSoftwareURL(urlString);
			
		// Create the software obejct with DMS	
		long id = 0;
		try {
			id = sm.createSoftware(software, null, null);
			// A zero id is treated as no registration, matching getSoftwareID's use of 0 for an
			// unknown bundle.
			if (id != 0) {
				BundleObject bo = new BundleObject(plugin, version);
				idMap.put(new Long(id), bo);
				bundleMap.put(bo, new Long(id));	
				successCount++;
			}
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);  
		} catch (DeviceManagerException de) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0010E") + plugin + " " + version, de);  
		}	
	
		return id;
	}

	public static void refreshOSGiCache() {
		try {
			eDMSLocalManagerService lm = DMSClientManager.getLocalManagementService();
			if (lm == null)
				return;
			lm.refreshOSGiBundleCache();
		} catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), e); 
		}
	}
	
	/**
	 * Returns null for an id that was never registered or read, or that was removed.
	 */
	private static BundleObject getBundleFromID(long id) {
		BundleObject bo = null;
		if (idMap != null)
			bo = (BundleObject)idMap.get(new Long(id));
		return bo;
	}
	
	/**
	 * Returns 0 for an unknown bundle, and callers read 0 as "not registered".
	 */
	private static long getSoftwareID(BundleObject bo) {
		long result = 0;
		if (bundleMap != null) {
			Long id = (Long)bundleMap.get(bo);
			if (id != null)
				result = id.longValue();
		}
		return result;
	}

	
	// This writes the id map to a file in the given directory, one "id=bundle" entry per line.
	public static boolean writeToFile(File mapsDir) {
		try {
			// mkdir creates only the last directory level, so a missing parent makes the
			// FileWriter below throw, which is logged and gives false.
			if (!mapsDir.exists()) mapsDir.mkdir();	
			File fileName = new File(mapsDir, FILE_NAME);
			// FileWriter replaces any existing maps file rather than appending to it.
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			Iterator i = idMap.keySet().iterator();
			Object bufferObj = null;
			Object bufferKey = null;
			while (i.hasNext()) {
				bufferKey = i.next();
				bufferObj = idMap.get(bufferKey);
				out.write(bufferKey.toString() + "=" + bufferObj.toString());
				out.newLine();
			}
			out.close();
			return true;
		} catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), e); 
		}
		return false;
	}
	
	public static boolean readFromFile(File mapsDir) {
		try {
			// A missing directory or file returns false without logging anything.
			if (!mapsDir.exists()) return false;	
			File fileName = new File(mapsDir, FILE_NAME);
			if (!fileName.exists()) return false;
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
			String bufferString = null;
			Long idString = null;
			String plugin = null;
			String version = null;
			// Entries are merged into the existing maps rather than replacing them. A malformed
			// line throws, the error is logged and false is returned, and lines read before it
			// stay loaded.
			while (in.ready()) {
				bufferString = in.readLine();
				// Example: "12=a.b+1.0" yields id 12, plugin "a.b" and version "1.0". The id is
				// the text before the first '=', the plugin is the text before the first '+' after
				// it, and the version is everything that follows.
				idString = new Long(bufferString.substring(0, bufferString.indexOf('=')));
				bufferString = bufferString.substring(bufferString.indexOf('=')+1);
				plugin = bufferString.substring(0, bufferString.indexOf('+'));
				version = bufferString.substring(bufferString.indexOf('+')+1);
				BundleObject bo = new BundleObject(plugin, version);
				idMap.put(idString, bo);
				bundleMap.put(bo, idString);
			}
			} finally {
				// The finally block closes the reader even when parsing throws partway through the
				// file.
				in.close();
			}
			return true;
		} catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0007E"), e); 
		}
		return false;
	}	
	
	/**
	 * Keeps only those dependencies whose bundle name matches a workspace plugin model backed by a
	 * resource. The unresolved list is not filtered.
	 */
	public static void getWorkspacePluginFragmentsDependencies(List selectedElements, String[] lang, String deviceType, List dependencies, List unresolvedDependencies) {
		getPluginFragmentsDependencies(selectedElements, lang, deviceType, dependencies, unresolvedDependencies);
		if (!dependencies.isEmpty()) {
			PluginModelManager pm = PDECore.getDefault().getModelManager();
			// Iterating over a copy lets dependencies.remove run without disturbing the iterator.
			ArrayList deps = new ArrayList(dependencies);
			ListIterator i = deps.listIterator();
			while(i.hasNext()) {
				BundleObject bo = (BundleObject)i.next();
				IPluginModelBase model = pm.findModel(bo.getBundleName());
				if (model != null && model.getUnderlyingResource() != null) {
					
				} else {
					dependencies.remove(bo);
				}
			}
		}
	}

}
