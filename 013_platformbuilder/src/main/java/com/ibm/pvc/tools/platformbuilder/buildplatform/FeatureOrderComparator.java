package com.ibm.pvc.tools.platformbuilder.buildplatform;

import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.pde.internal.core.feature.FeatureImport;
import org.eclipse.pde.internal.core.ifeature.IFeature;
import org.eclipse.pde.internal.core.ifeature.IFeatureImport;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.ifeature.IFeaturePlugin;

/**
 * Sorts features after the features they depend on. compare returns 1 when o1 imports o2 or
 * requires a plugin that o2 includes.
 */
public class FeatureOrderComparator implements Comparator{


	/**
	 * internalCompare is tried in both directions. The result is 0 only when neither element
	 * depends on the other, and if each depends on the other, 1 wins.
	 */
	public int compare(Object o1, Object o2) {
		if (internalCompare(o1, o2) > 0) {
			return 1;
		}
		else if (internalCompare(o2, o1) > 0){
			return -1;
		}
		else {
			return 0;
		}
	}
	

	/**
	 * Checks whether the first feature depends on the second one:
	 * it imports the second feature or requires plugins included in it.
	 * @param o1 feature/plugin
	 * @param o2 feature/plugin
	 * @return 1 if o1 depends on o2, 0 otherwise.
	 */
	public int internalCompare(Object o1, Object o2) {
		
		// query for required element--feature/plugin
		if (o1 instanceof IFeatureModel) {
			// Only an IFeatureModel as o1 can depend on anything. Every other first argument
			// yields 0.
			Map requiredFeatureModelList = new HashMap();
			Map requiredPlugins = new HashMap();
			addRequiredElements((IFeatureModel) o1, requiredPlugins, requiredFeatureModelList);
			
			// Examine workspace feature
			if (o2 instanceof IFeatureModel) {
				// dependency between workspace features
				if(requiredFeatureModelList.containsKey(((IFeatureModel) o2).getFeature().getId())){
					return 1;
				}

				// dependency between workspace feature and workspace plugins
				if (isWorkspaceFeatureIncludePlugins((IFeatureModel) o2, requiredPlugins)) return 1; 
			}
			
			// An external feature is matched by its ID against imported features and by its
			// referenced plugin IDs against imported plugins.
			if (o2 instanceof IExternalFeature) {
				if (requiredFeatureModelList.containsKey(((IExternalFeature) o2).getID())) {
					return 1;
				}
				
				if (isExternalFeatureIncludePlugins((IExternalFeature) o2, requiredPlugins)) return 1;
				
			}
		}
		return 0;
	}
	/**
	 * Check if the workspace feature included plugins are required by anthor feature 
	 * @param feature workspace feature
	 * @param requiredPlugins plugins required by the first argument of compare
	 * @return true if any included plugin is required
	 */
	public boolean isWorkspaceFeatureIncludePlugins(IFeatureModel feature, Map requiredPlugins) {
		IFeaturePlugin[] plugins = feature.getFeature().getPlugins();
		for(int i=0; i<plugins.length; i++) {
			if (requiredPlugins.containsKey(plugins[i].getId())) return true;
		}
		return false;
	}
	/**
	 * check if the external feature included plugins are required by other feature
	 * @param feature external feature
	 * @param requiredPlugins plugins required by the first arguments of compare
	 * @return true if any included plugin is required
	 */
	public boolean isExternalFeatureIncludePlugins(IExternalFeature feature, Map requiredPlugins) {
		String[] features = feature.getReferencedPluginIDs();
		for (int i=0; i<features.length; i++) {
			if (requiredPlugins.containsKey(features[i])) return true;
		}
		return false;
	}

	/**
	 * Fills both maps from the feature's imports, keyed by id. The first entry for an id is kept
	 * and later duplicates are skipped.
	 */
	public void addRequiredElements(IFeatureModel model, Map requiredPlugins, Map requiredFeatureModelList) {
		IFeature feature = model.getFeature();
		try {
			// If recomputing fails, the stack trace is printed and the imports already held by the
			// feature are still used.
			feature.computeImports();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		IFeatureImport[] imports = feature.getImports();
		for (int i = 0; i < imports.length; i++) {
			if (imports[i].getType() == IFeatureImport.PLUGIN) {
				if (requiredPlugins.containsKey(imports[i].getId())) continue;
				// The casts assume every import is a FeatureImport instance.
				requiredPlugins.put(imports[i].getId(), ((FeatureImport) imports[i]).getPlugin());
			} else {
				if (requiredFeatureModelList.containsKey(imports[i].getId())) continue;
				requiredFeatureModelList.put(imports[i].getId(), ((FeatureImport) imports[i]).getFeature());
			}
		}
	}
}
