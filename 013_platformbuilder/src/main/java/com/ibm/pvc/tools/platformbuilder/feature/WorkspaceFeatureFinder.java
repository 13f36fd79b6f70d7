/*
 * Finds, among the workspace feature models known to PDE, the first feature whose plugin list
 * contains a given plugin id, through one lazily created shared instance.
 */
package com.ibm.pvc.tools.platformbuilder.feature;

import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.ifeature.IFeaturePlugin;

public class WorkspaceFeatureFinder {

	private static WorkspaceFeatureFinder finder = null;

	private WorkspaceFeatureFinder() {
		super();
	}

	public static WorkspaceFeatureFinder getFeatureFinder(){
		if(finder == null)
			finder = new WorkspaceFeatureFinder();
		return finder;
	}
	
	/**
	 * @param id
	 * @return the first workspace feature that contains the plugin, or an empty array
	 */
	public IFeatureModel[] getFeatureFromPluginID(String id) {
		// Models are fetched on every call, so results follow the current workspace with nothing
		// cached; the returned array has at most one element.
		IFeatureModel[] workspaceFeatures =  PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();
		for(int i = 0;i < workspaceFeatures.length;i++){
			IFeaturePlugin[] plugins = workspaceFeatures[i].getFeature().getPlugins();
			for(int n = 0;n < plugins.length;n++){
				if(plugins[n].getId().equals(id))
					return new IFeatureModel[]{workspaceFeatures[i]};
			}
		}
		return new IFeatureModel[0];
	}
}
