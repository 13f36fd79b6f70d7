/*
 * Builds a map of workspace plugins or features that should be filtered away for a run. For the
 * plugin type, each workspace plugin model is tested by validatePlugin, and every rejected one is
 * put into filterAwayList under its plugin id. For any other type, the workspace feature models go
 * through validateFeature, which accepts every model, so the map ends up empty.
 */
package com.ibm.pvc.tools.platformbuilder.ui.internal;

import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;

public class ConfigurationLaunchHelper{

	static public void filterWorkspacePlugins(List idWithVersions, Map filterAwayList, int type) {
		// The map is cleared first, so it holds only this call's results and any entries the
		// caller put there before are lost.
		filterAwayList.clear();
		if (type == IRuntimeConfiguration.PLUGIN_TYPE){
			IPluginModelBase[] models = PDECore.getDefault().getModelManager().getWorkspaceModels();
			for (int i=0; i< models.length; i++) {
				IPluginModelBase base = models[i];
				String id = base.getPluginBase().getId();
				if (!validatePlugin(base, idWithVersions))
					filterAwayList.put(base.getPluginBase().getId(), base);
			}
		} else {
			IFeatureModel[] models = PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();
			for (int i = 0; i < models.length; i ++) {
				IFeatureModel model = models[i];
				String id = model.getFeature().getId();
				if (!validateFeature(model, idWithVersions))
					filterAwayList.put(model.getFeature().getId(), model);
			}
		}
	}
	
	static public boolean validateFeature(IFeatureModel m, List idWithVersions) {
		return true;
	}

	/**
	 * The requirement map comes from PluginLauncherHelper and includes the plugin itself, keyed by
	 * plain id. A plugin is therefore rejected when its own id or any transitive requirement's id
	 * equals a listed entry exactly.
	 */
	static public boolean validatePlugin(IPluginModelBase m, List idWithVersions) {
		// check to see if its requiredPlugins (recursively) include any plugin from idVersions
		TreeMap tm = PluginLauncherHelper.getAllRequiredPluginsId(m);
		for (int j = 0; j < idWithVersions.size(); j++){
			if (tm.containsKey(idWithVersions.get(j)))
					return false;
		}
		return true;
	}
	
}
