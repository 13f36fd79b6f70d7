/*
 * Resolves the set of features a launch needs, starting from the requested feature models.
 * findFeature looks in the workspace first and then in the external feature registry. Both
 * addRequiredElements overloads add each requested feature together with its feature imports and
 * dependent features into selectedInternalFeatures. They also gather its plugin imports into a
 * local map. Each gathered plugin is then mapped to the first workspace or registry feature that
 * contains it, and plugins with no such feature go into remainingExternalIds. getRequiredElements
 * wraps the first overload and returns only the resolved features, ordered by feature id.
 */
package com.ibm.pvc.tools.platformbuilder.ui.internal;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.feature.ExternalFeatureRegistry;
import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;
import com.ibm.pvc.tools.platformbuilder.feature.WorkspaceFeatureFinder;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.eclipse.pde.internal.core.feature.FeatureImport;
import org.eclipse.pde.internal.core.feature.WorkspaceFeatureModel;
import org.eclipse.pde.internal.core.ifeature.IFeature;
import org.eclipse.pde.internal.core.ifeature.IFeatureImport;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;

public class FeatureLauncherHelper {

	/**
	 * This is evaluated when the class loads, so PDECore's default instance must already exist by
	 * then.
	 */
	static PluginModelManager manager = PDECore.getDefault().getModelManager();

	static public Object findFeature(String id) {

		ExternalFeatureRegistry featurereg = ExternalFeatureRegistry.getFeatureRegistry();
		// The target platform location with its last segment removed; for example
		// "/opt/rcp/eclipse" becomes "/opt/rcp". It is registered with the registry on every call,
		// before the lookup.
		String OS_home = new Path(TargetPlatform.getLocation()).removeLastSegments(1).toOSString();
		featurereg.registerEOdir(OS_home);
		Object model = null;
		// A workspace feature takes precedence over a registry feature with the same id.
		if ((model = findWorkspaceFeature(id)) != null)
			return model;
		model = featurereg.getFeature(id);
		if (model != null)
			return model;
		return null;
	}

	static public Object findWorkspaceFeature(String id) {
		IFeatureModel[] wsmodels = PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();
		// The first workspace model with an equal id is returned, and null is returned when none
		// matches.
		for (int i = 0; i < wsmodels.length; i++)
			if (wsmodels[i].getFeature().getId().equals(id))
				return wsmodels[i];
		return null;
	}

	/**
	 * Tries id + "." + suffix first and uses the fallback form only when nothing is found under
	 * that name. lastIndexOf finds "feature" anywhere in the id, not only at its end:
	 * "x.featureset" with "en" gives "x.en.feature". A found feature never replaces an entry that
	 * is already in the map.
	 */
	static private void loadNLFeature(String id, String suffix, TreeMap nlInternalMap) {

		String nlId = id + "." + suffix;
		System.out.println(nlId);
		Object obj = findFeature(nlId);
		if (obj != null) {
			if (!nlInternalMap.containsKey(nlId))
				nlInternalMap.put(nlId, obj);
		} else {
			// insert the suffix before the trailing "feature"
			// a.b.c.feature => a.b.c.en.feature
			int index = id.lastIndexOf("feature");
			if (index != -1) {
				String start = id.substring(0, index);
				nlId = start + suffix + ".feature";
				System.out.println(nlId);
				obj = findFeature(nlId);
				if (obj != null)
					if (!nlInternalMap.containsKey(nlId))
						nlInternalMap.put(nlId, obj);
			}
		}
	}

	static public void addRequiredElements(Vector requiredFeatureModels, TreeMap selectedInternalFeatures, TreeMap remainingExternalIds) {
	

		// Keyed by plugin id, and the first import seen for an id wins. A null value stands for an
		// import that did not resolve to a plugin and is reported later.
		TreeMap imports = new TreeMap();
	
		// List order matters, because features added by earlier elements block later values under
		// the same id.
		for (int i = 0; i < requiredFeatureModels.size(); i++) {
			Object obj = requiredFeatureModels.get(i);
			// obj might be a featuremodel

			if (obj instanceof WorkspaceFeatureModel)
				try {
					WorkspaceFeatureModel ifmodel = (WorkspaceFeatureModel) obj;
					IFeature f = ifmodel.getFeature();
					// This put is unconditional, so a requested workspace model replaces any entry
					// that an earlier element added under the same id.
					selectedInternalFeatures.put(f.getFeature().getId(), obj);
					// The imports are recomputed before getImports reads them.
					f.computeImports();
					IFeatureImport ims[] = f.getImports();
					for (int j = 0; j < ims.length; j++) {
						if (ims[j].getType() == IFeatureImport.PLUGIN){
							if (!imports.containsKey(ims[j].getId()))
								imports.put(ims[j].getId(), ((FeatureImport) ims[j]).getPlugin());
						}
						else {
							// A feature import whose feature cannot be found is dropped here and
							// is not reported in remainingExternalIds.
							if (ims[j].getFeature() != null && !selectedInternalFeatures.containsKey(ims[j].getFeature().getId()))
									selectedInternalFeatures.put(ims[j].getFeature().getId(), ((FeatureImport) ims[j]).getFeature());
						}
					}
				} catch (CoreException ex) {
					ex.printStackTrace();
				}
			// obj might be a feature
			if (obj instanceof IExternalFeature) {
				// This test is independent of the workspace branch above, so an object that
				// matches both types runs through both.
				if (!selectedInternalFeatures.containsKey(((IExternalFeature) obj).getID()))
					selectedInternalFeatures.put(((IExternalFeature) obj).getID(), obj);

				// Only the direct dependents are added; their own dependents and imports are not
				// followed.
				IExternalFeature[] df = ((IExternalFeature) obj).getDependentFeatures();
				for (int idf = 0; idf < df.length; idf++) {
					if (!selectedInternalFeatures.containsKey(df[idf].getID()))
						selectedInternalFeatures.put(df[idf].getID(), df[idf]);
				}
			}
		}

		// Now we know which plugins are imported by the feature
		// Look for feature in the workspace/target that contains those plugins
		Set sf = imports.keySet();
		Iterator mysetIterator = sf.iterator();

		// TreeMap key order means plugins are resolved in sorted plugin-id order.
		while (mysetIterator.hasNext()) {
			String key = (String) mysetIterator.next();
			IPlugin pf = (IPlugin) imports.get(key);
			if (pf == null) {
				// plugin import can't be resolved
				remainingExternalIds.put(key, key);
				continue;
			}
			String pfid = pf.getId();
			// When several workspace features contain the plugin, only the first one returned is
			// used.
			IFeatureModel[] fms = WorkspaceFeatureFinder.getFeatureFinder().getFeatureFromPluginID(pfid);
			if (fms.length > 0) {
				if (!selectedInternalFeatures.containsKey(fms[0].getFeature().getId()))
					selectedInternalFeatures.put(fms[0].getFeature().getId(), fms[0]);
			} else {
				// The external registry is consulted only when no workspace feature contains the
				// plugin.
				IExternalFeature[] efs = ExternalFeatureRegistry.getFeatureRegistry().getFeatureFromPluginID(pfid);
				if (efs.length > 0) {
					if (!selectedInternalFeatures.containsKey(efs[0].getID()))
						selectedInternalFeatures.put(efs[0].getID(), efs[0]);
				}
				else{
					// do not find any feature that contain this ID
					// add this ID to the list of errors.
					if (!remainingExternalIds.containsKey(pfid))
						remainingExternalIds.put(pfid, pfid);
				}
					
			}

		}

	}

	/**
	 * Works like the overload above, with two differences: a CoreException is logged through the
	 * plugin instead of printed. Each external feature also pulls in its add-on variants, one per
	 * suffix. addonSuffix must be non-null whenever the list holds an external feature.
	 */
	static public void addRequiredElements(List requiredFeatureModels, String nlSuffix, String[] addonSuffix, TreeMap selectedInternalFeatures, TreeMap remainingExternalIds) {

		// put al the imports of plugin in imports
		TreeMap imports = new TreeMap();

		for (int i = 0; i < requiredFeatureModels.size(); i++) {
			Object obj = requiredFeatureModels.get(i);
			// obj might be a featuremodel

			if (obj instanceof WorkspaceFeatureModel)
				try {
					WorkspaceFeatureModel ifmodel = (WorkspaceFeatureModel) obj;
					IFeature f = ifmodel.getFeature();
					selectedInternalFeatures.put(f.getFeature().getId(), obj);
					f.computeImports();
					IFeatureImport ims[] = f.getImports();

					for (int j = 0; j < ims.length; j++) {

						if (ims[j].getType() == IFeatureImport.PLUGIN){
							if (!imports.containsKey(ims[j].getId()))
								imports.put(ims[j].getId(), ((FeatureImport) ims[j]).getPlugin());
						}
						else {
							if (ims[j].getFeature() != null && !selectedInternalFeatures.containsKey(ims[j].getFeature().getId()))
									selectedInternalFeatures.put(ims[j].getFeature().getId(), ((FeatureImport) ims[j]).getFeature());
						}
					}
				} catch (CoreException ex) {
					PlatformbuilderPlugin.getDefault().logError("FeatureLauncherHelper", ex);
				}
			// obj might be a feature
			if (obj instanceof IExternalFeature) {
				if (!selectedInternalFeatures.containsKey(((IExternalFeature) obj).getID()))
					selectedInternalFeatures.put(((IExternalFeature) obj).getID(), obj);

				// Suffixes are tried in array order. For feature "a.b.feature" with suffix "nl1",
				// the lookups are "a.b.feature.nl1" and then "a.b.nl1.feature". Variants found
				// this way are only added to the map; their imports and dependents are not
				// expanded.
				for (int idf = 0; idf < addonSuffix.length; idf++) {
					// first look for related nl feature
					String id = ((IExternalFeature) obj).getID();
					String nlId = id + "." + addonSuffix[idf];
					loadNLFeature(id, addonSuffix[idf], selectedInternalFeatures);
				}

				IExternalFeature[] df = ((IExternalFeature) obj).getDependentFeatures();
				for (int idf = 0; idf < df.length; idf++) {
					if (!selectedInternalFeatures.containsKey(df[idf].getID()))
						selectedInternalFeatures.put(df[idf].getID(), df[idf]);
				}
			}
		}

		// Now we know which plugins are imported by the feature
		// Look for feature in the workspace/target that contains those plugins
		Set sf = imports.keySet();
		Iterator mysetIterator = sf.iterator();

		while (mysetIterator.hasNext()) {
			String key = (String) mysetIterator.next();
			IPlugin pf = (IPlugin) imports.get(key);
			if (pf == null) {
				// plugin import can't be resolved
				remainingExternalIds.put(key, key);
				continue;
			}
			String pfid = pf.getId();
			IFeatureModel[] fms = WorkspaceFeatureFinder.getFeatureFinder().getFeatureFromPluginID(pfid);
			if (fms.length > 0) {
				if (!selectedInternalFeatures.containsKey(fms[0].getFeature().getId()))
					selectedInternalFeatures.put(fms[0].getFeature().getId(), fms[0]);
			} else {
				IExternalFeature[] efs = ExternalFeatureRegistry.getFeatureRegistry().getFeatureFromPluginID(pfid);
				if (efs.length > 0) {
					// just take the first one
					if (!selectedInternalFeatures.containsKey(efs[0].getID()))
						selectedInternalFeatures.put(efs[0].getID(), efs[0]);
				}
				else{
					// do not find any feature that contain this ID
					// add this ID to the list of errors.
					if (!remainingExternalIds.containsKey(pfid))
						remainingExternalIds.put(pfid, pfid);
				}
					
			}

		}

	}
	
	/**
	 * Runs the walk with fresh maps and returns the resolved feature objects in feature-id order.
	 * Unresolved plugin ids are discarded.
	 */
	public static Vector getRequiredElements(Vector ids) {
		TreeMap elems = new TreeMap();
		TreeMap extids = new TreeMap();
		addRequiredElements(ids, elems, extids);
		Vector ret = new Vector();
		Set elemlistkey = elems.keySet();
		Iterator it = elemlistkey.iterator();
		while (it.hasNext())
			ret.add(elems.get(it.next()));
		return ret;
	}

	
	
}
