/*
 * Keeps a process-wide index of the features found under one install directory, built by
 * registerEOdir through initialize. initialize asks ExternalFeaturesFinder for every feature and
 * fills three maps: id to highest version, id_version to feature, and plugin id to the features
 * that list it. It then computes each feature's dependency closure from those maps. Lookups give
 * results only after registerEOdir has run; before that, features is null and the maps are empty.
 */
package com.ibm.pvc.tools.platformbuilder.feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

public class ExternalFeatureRegistry {

	private ExternalFeatureRegistry() {
	}

	private static ExternalFeatureRegistry instance = null;
	/**
	 * For each id, the feature with the greatest version; read by getFeature(String).
	 */
	private Map idMap = new HashMap();
	/**
	 * Keyed as id + "_" + version, for example a_1.0.0; a later feature with the same key replaces
	 * the earlier one.
	 */
	private Map idversionMap = new HashMap();
	/**
	 * Maps a plugin id to a List of the features that reference it, in the order the finder
	 * returned them.
	 */
	private Map pluginFeatureMap = new HashMap();
	private IExternalFeature[] features;

	private String eoDir = ""; // the top level EO directory

	private void initialize() {
		// clean out all tables
		idMap.clear();
		idversionMap.clear();
		pluginFeatureMap.clear();

		// The maps were cleared above, so switching to another directory leaves no entries from
		// the old one.
		ExternalFeaturesFinder ff = new ExternalFeaturesFinder(eoDir);
		features = ff.getAllExternalFeatures();
		for (int i = 0; i < features.length; i++) {
			IExternalFeature existing = (IExternalFeature) idMap.get(features[i]
					.getID());
			// Keeps the version that is greater as an OSGi version, so 1.10 is above 1.9. On equal
			// versions the first feature found stays.
			if (existing == null
					|| existing != null
					&& compareVersions(existing.getVersion(),
							features[i].getVersion()) < 0)
				idMap.put(features[i].getID(), features[i]);
			idversionMap.put(features[i].getID() + "_"
					+ features[i].getVersion(), features[i]);

			// get all referenced plugins under one feature
			String[] pluginIDs = features[i].getReferencedPluginIDs();
			if (pluginIDs != null) {
				for (int n = 0; n < pluginIDs.length; n++) {
					Object obj = pluginFeatureMap.get(pluginIDs[n]);
					List l = null;
					if (obj != null && obj instanceof List) {
						l = (List) obj;
					} else
						l = new ArrayList();
					l.add(features[i]);
					pluginFeatureMap.put(pluginIDs[n], l);
				}
			}
		}
		// Runs as a second pass because closure lookups go through idMap and pluginFeatureMap,
		// which must already hold every feature.
		for (int i = 0; i < features.length; i++) {
			List reqFeatures = getDependentFeatures(features[i]);
			((ExternalFeatureImpl)features[i]).setDependentFeatures((IExternalFeature[])reqFeatures.toArray(new IExternalFeature[reqFeatures.size()]));
		}
	}
	
	/**
	 * Breadth-first walk from feature over getRequiredFeatures that returns feature first and then
	 * each reachable feature once. Membership checks use equals, which compares ids, so cycles
	 * end: with A requiring B and B requiring A, the result is [A, B].
	 */
	private List getDependentFeatures(IExternalFeature feature){
		List reqFeatures = new ArrayList();
		List processList = new ArrayList();
		if(feature == null)
			return reqFeatures;
		
		processList.add(feature);
		
		while(processList.size() != 0){
			IExternalFeature currentFeature = (IExternalFeature) processList.get(0);
			if(!reqFeatures.contains(currentFeature))
				reqFeatures.add(currentFeature);
			
			List reqF = getRequiredFeatures(currentFeature);
			for(int i = 0;i < reqF.size();i++){
				IExternalFeature f = (IExternalFeature) reqF.get(i);
				if(f == null)
					continue;
				// already processed, no need to add
				if(processList.contains(f) || reqFeatures.contains(f))
					continue;
				processList.add(f);
			}
			// currentFeature sits at index 0, and remove drops the first equal element, so this
			// pops the head of the queue.
			processList.remove(currentFeature);
		}
		return reqFeatures;
	}
	/**
	 * Version.parseVersion throws IllegalArgumentException for strings such as 1.0-beta, which
	 * sends both values to the text comparison.
	 */
	private static int compareVersions(String a, String b) {
		try {
			return Version.parseVersion(a).compareTo(Version.parseVersion(b));
		} catch (IllegalArgumentException e) {
			// Not OSGi versions: compared as text.
			return a.compareTo(b);
		}
	}
	/**
	 * Builds the direct requirements. Each required feature id resolves to its highest version,
	 * and each required plugin to the first feature found that references it. Duplicates are
	 * dropped.
	 */
	private List getRequiredFeatures(IExternalFeature feature){
		List reqFeatures = new ArrayList();
		String[] reqFeatureIDs = feature.getRequiredFeatureIDs();
		String[] reqPluginIDs = feature.getRequiredPluginIDs();
		if(reqFeatureIDs != null){
			for(int i = 0;i < reqFeatureIDs.length;i++){
				IExternalFeature f = getFeature(reqFeatureIDs[i]);
				if(f == null)continue;
				if(f != null && !reqFeatures.contains(f))
					reqFeatures.add(f);
			}
		} 
		if(reqPluginIDs == null)
			return reqFeatures;
		for(int i = 0;i < reqPluginIDs.length;i++){
			//find the feature the plugin belongs to
			IExternalFeature[] belongFs = getFeatureFromPluginID(reqPluginIDs[i]);
			if(belongFs != null && belongFs.length != 0)
				if(!reqFeatures.contains(belongFs[0]))
					reqFeatures.add(belongFs[0]);
		}		
		return reqFeatures;
	}
	/**
	 * @param id
	 * @return the matched feature with the highest version, or null
	 */
	public IExternalFeature getFeature(String id) {
		if (id == null)
			return null;
		return (IExternalFeature) idMap.get(id);
	}

	public IExternalFeature getFeature(String id, String version) {
		if (id == null)
			return null;
		// A null or empty version falls back to the highest version for the id.
		if (version == null || version.length() == 0)
			return getFeature(id);
		return (IExternalFeature) idversionMap.get(id + "_" + version);
	}

	/**
	 * @return Returns the instance.
	 */
	public static ExternalFeatureRegistry getFeatureRegistry() {
		if (instance == null)
			instance = new ExternalFeatureRegistry();
		return instance;

	}

	/**
	 * Rebuilds the tables only when the directory differs from the current one, so repeating a
	 * call with the same directory keeps the existing index.
	 */
	public void registerEOdir(String wcteoDir) {
		if (!this.eoDir.equals(wcteoDir)) {
			this.eoDir = wcteoDir;
			initialize();
		}
	}

	public IExternalFeature[] getFeatureFromPluginID(String pluginID) {
		Object o = this.pluginFeatureMap.get(pluginID);
		if (o != null && o instanceof List) {
			List l = (List) o;
			return (IExternalFeature[]) l
					.toArray(new IExternalFeature[l.size()]);
		}
		return new IExternalFeature[0];

	}

	public IExternalFeature[] getAllExternalFeature() {
		return features;
	}

	/**
	 * Loads a fixed directory and looks up each referenced plugin id, discarding the results.
	 */
	public static void main(String[] args) {
		ExternalFeatureRegistry featureRegistry = ExternalFeatureRegistry
				.getFeatureRegistry();
		featureRegistry.registerEOdir("c:\\IBM\\WCT_EO");
		IExternalFeature[] features = featureRegistry.getAllExternalFeature();
		List idList = new ArrayList();
		for (int i = 0; i < features.length; i++) {
  			String[] s = features[i].getReferencedPluginIDs();
			for (int n = 0; n < s.length; n++) {
				idList.add(s[n]);
			}
		}
		for (int i = 0; i < idList.size(); i++) {
			featureRegistry.getFeatureFromPluginID((String)idList.get(i));
		}
	}
}
