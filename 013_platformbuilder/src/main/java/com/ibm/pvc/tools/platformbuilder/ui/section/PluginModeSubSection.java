/*
 * Supplies the plug-in flavour of a mode sub-section: workspace and external plug-in models taken
 * from the PDE model manager, their ids, a tree root element for each list, and helpers that turn
 * selections into dependency sets or saved id:version strings. refreshModels, run from the
 * constructor, fills two pairs of index-aligned arrays, and the getters return those arrays
 * themselves, so callers see the state of the last refresh. Dependency resolution goes through
 * PluginLauncherHelper and DMSInterfaceAPI, which produce BundleObject entries or plug-in models
 * and record unresolved names in the missing collections the caller passes in.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.bde.dms.DMSInterfaceAPI;
import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.bundle.BundlePluginModelBase;
import org.eclipse.pde.internal.core.plugin.ExternalFragmentModel;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModel;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModelBase;
import org.eclipse.pde.internal.core.plugin.WorkspaceFragmentModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.elements.NamedElement;
import org.eclipse.swt.graphics.Image;

public class PluginModeSubSection implements IModeSubSection {

	/**
	 * Tree roots for the two lists; both stay null when the constructor receives no label
	 * provider.
	 */
	NamedElement fWorkspacePlugins;	
	NamedElement fExternalPlugins;

	// The external plugins list.
	private IPluginModelBase[] fExternalModels;

	private IPluginModelBase[] fWorkspaceModels;

	// The ID of the external plugins list
	String[] fExternalModelsID;

	/**
	 * Holds the id at each index of fWorkspaceModels, just as fExternalModelsID does for
	 * fExternalModels.
	 */
	String[] fWorkspaceModelsID;

	public PluginModeSubSection(PDELabelProvider labelProvider) {
		if (labelProvider != null) {
			Image img = labelProvider.get(PDEPluginImages.DESC_REQ_PLUGINS_OBJ);
			fWorkspacePlugins = new NamedElement(PDEUIMessages.AdvancedLauncherTab_workspacePlugins, img);
			fExternalPlugins = new NamedElement(PDEUIMessages.PluginsTab_target, img);
		}
		refreshModels();
	}

	/**
	 * Adds the fragment and its dependencies when the base plug-in exists;
	 * records the fragment as missing if it cannot be found.
	 */
	private void addOSRelativePluginBase(String pluginId, String fragmentId, TreeMap plugins, TreeMap missing) {
		IPluginModelBase model = PluginLauncherHelper.findPlugin(pluginId);
		IPluginModelBase fragment;
		// if the base plug-in does not exist, we do not need either the
		// associated fragment or associated fragments
		if (model == null) {
			return;
		}
		// find the associated fragment
		if ((fragment = PluginLauncherHelper.findPlugin(fragmentId)) == null) {
			// The id is both key and value, so missing works as a sorted set of names.
			missing.put(fragmentId, fragmentId);
		} else {
			// add the fragment
			PluginLauncherHelper.addPluginAndDependencies(fragment, plugins, missing);
		}
	}

	/**
	 * Adds the plug-in, or records it as missing if it cannot be found.
	 */
	private void addOSRelativePlugin(String pluginId, TreeMap plugins, TreeMap missing) {
		IPluginModelBase model = PluginLauncherHelper.findPlugin(pluginId);
		if (model == null) {
			missing.put(pluginId, pluginId);
		} else {
			// Only the model itself is added, unlike the fragment case above, which also pulls in
			// its dependencies.
			plugins.put(pluginId, model);
		}
	}

	public void preSelection(IRuntimeConfiguration config) {
	}

	public NamedElement getWorkspaceElementRoot() {
		return fWorkspacePlugins;
	}

	public NamedElement getExternalElementRoot() {
		return fExternalPlugins;
	}

	/**
	 * Each checked plug-in model, whether workspace or external, becomes a BundleObject(id,
	 * version) for the DMS-based resolver. Entries that are not IPluginModelBase are ignored. The
	 * resolver gets "linux" when osName starts with "Linux" and "win32" otherwise, and fills
	 * plugins and missing.
	 */
	public void computeDependencySet(String osName, Object[] checked, TreeMap plugins, TreeMap missing, boolean useAll) {
		ArrayList ids = new ArrayList();
		ArrayList dependencies = new ArrayList();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i] instanceof IPluginModelBase) {
				IPluginModelBase model = (IPluginModelBase) checked[i];
				dependencies.add(new BundleObject(model.getPluginBase().getId(), model.getPluginBase().getVersion()));
				if (checked[i] instanceof ExternalPluginModelBase) {
					ids.add(model.getPluginBase().getId());
				}
			}
		}

		if (osName.startsWith("Linux")) { //$NON-NLS-1$
			PluginLauncherHelper.addPluginDependenciesByDMS(dependencies, "linux", plugins, missing); //$NON-NLS-1$
		} else {
			PluginLauncherHelper.addPluginDependenciesByDMS(dependencies, "win32", plugins, missing); //$NON-NLS-1$
		}

		// A non-OSGi runtime (a target without org.eclipse.osgi) also needs the core runtime plug-in.
		if (PDECore.getDefault().getModelManager().findEntry("org.eclipse.osgi") == null) { //$NON-NLS-1$
			PluginLauncherHelper.addPluginAndDependencies(PluginLauncherHelper.findPlugin("org.eclipse.core.runtime"), plugins, missing);
		}
	}

	public boolean validate() {
		return false;
	}

	/**
	 * Re-reads both model lists and rebuilds the id arrays so that index i of each id array
	 * matches index i of its model array. Until the next call, the getters keep returning these
	 * arrays.
	 */
	public void refreshModels() {

		fWorkspaceModels = PDECore.getDefault().getModelManager().getWorkspaceModels();
		fExternalModels = PDECore.getDefault().getModelManager().getExternalModels();

		fWorkspaceModelsID = new String[fWorkspaceModels.length];
		fExternalModelsID = new String[fExternalModels.length];

		for (int i = 0; i < fWorkspaceModelsID.length; i++)
			fWorkspaceModelsID[i] = fWorkspaceModels[i].getPluginBase().getId();

		for (int i = 0; i < fExternalModels.length; i++)
			fExternalModelsID[i] = fExternalModels[i].getPluginBase().getId();
	}

	/**
	 * Appends "id:version," for each checked model. Workspace plug-ins, bundle models and
	 * workspace fragments go to workspaceBuffer, and external plug-ins and fragments go to
	 * externalBuffer. For example, a workspace plug-in a.b at 1.0 adds "a.b:1.0,", and the last
	 * entry also keeps its trailing comma. A null checked array appends nothing.
	 */
	public void saveProperties(Object[] checked, StringBuffer workspaceBuffer, StringBuffer externalBuffer) {
		if (checked == null)
			return;

		for (int i = 0; i < checked.length; i++) {

			if (checked[i] instanceof BundlePluginModelBase) {
				workspaceBuffer.append(((BundlePluginModelBase) checked[i]).getPluginBase().getId());
				workspaceBuffer.append(":"); //$NON-NLS-1$
				workspaceBuffer.append(((BundlePluginModelBase) checked[i]).getPluginBase().getVersion());
				workspaceBuffer.append(","); //$NON-NLS-1$
			}

			if (checked[i] instanceof WorkspacePluginModel) {
				workspaceBuffer.append(((WorkspacePluginModel) checked[i]).getPluginBase().getId());
				workspaceBuffer.append(":"); //$NON-NLS-1$
				workspaceBuffer.append(((WorkspacePluginModel) checked[i]).getPluginBase().getVersion());
				workspaceBuffer.append(","); //$NON-NLS-1$
			}

			if (checked[i] instanceof ExternalPluginModel) {
				externalBuffer.append(((ExternalPluginModel) checked[i]).getPluginBase().getId());
				externalBuffer.append(":"); //$NON-NLS-1$
				externalBuffer.append(((ExternalPluginModel) checked[i]).getPluginBase().getVersion());
				externalBuffer.append(","); //$NON-NLS-1$
			}

			// Fragments are read through getFragment rather than getPluginBase, but the appended
			// id:version format is the same.
			if (checked[i] instanceof WorkspaceFragmentModel) {
				workspaceBuffer.append(((WorkspaceFragmentModel) checked[i]).getFragment().getId());
				workspaceBuffer.append(":"); //$NON-NLS-1$
				workspaceBuffer.append(((WorkspaceFragmentModel) checked[i]).getFragment().getVersion());
				workspaceBuffer.append(","); //$NON-NLS-1$
			}

			if (checked[i] instanceof ExternalFragmentModel) {
				externalBuffer.append(((ExternalFragmentModel) checked[i]).getFragment().getId());
				externalBuffer.append(":"); //$NON-NLS-1$
				externalBuffer.append(((ExternalFragmentModel) checked[i]).getFragment().getVersion());
				externalBuffer.append(","); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Returns the workspace model list.
	 * 
	 * @return the workspace model list
	 */

	public Object[] getWorkspaceElements() {
		return fWorkspaceModels;
	}

	/**
	 * Returns the external model list.
	 * 
	 * @return the external model list
	 */

	public Object[] getExternalElements() {
		return fExternalModels;
	}

	/**
	 * Returns the ID list of the workspace plugins.
	 * 
	 * @return the workspace ID list
	 */

	public String[] getWorkspaceElementsID() {
		return fWorkspaceModelsID;
	}

	/**
	 * Returns the ID list of the external plugins.
	 * 
	 * @return the external ID list
	 */

	public String[] getExternalElementsID() {
		return fExternalModelsID;
	}

	public void parse(Object[] all, String bundles, Vector plugins, Vector missing) {
		InternalPluginParser.parse(all, bundles, plugins, missing);
	}

	public int getConfigType() {
		return IRuntimeConfiguration.PLUGIN_TYPE;
	}

	public String getWorkspaceKey() {
		return "custom.workspace.plugins"; //$NON-NLS-1$
	}

	public String getExternalKey() {
		return "runtime.system.plugins"; //$NON-NLS-1$
	}

	public String getNatureId() {
		return "org.eclipse.pde.PluginNature"; //$NON-NLS-1$
	}

	public void computeDependencySet(List plugins, String os, String[] wss, List deps, List missing) {
	}

	/**
	 * Asks DMS for the plug-ins and fragments the bundles need for this os and these windowing
	 * systems, then maps each resulting name to a model. Found models are returned; unknown names
	 * are appended to plugins, which the DMS call also receives. Null bundles gives null, not an
	 * empty array.
	 */
	public Object[] addRequiredElements(List bundles, String os, String[] wss, List plugins) {
		
		if (bundles == null)
			return null;
		
		
		List requiredPlugins = new ArrayList();		
		DMSInterfaceAPI.getPluginFragmentsDependencies(bundles, wss, os , requiredPlugins, plugins);
		
		List rPlugins = new ArrayList();
		
		for (int i = 0; i<requiredPlugins.size(); i++)
		{			
			BundleObject obj = (BundleObject) requiredPlugins.get(i);
			IPluginModelBase rp = PluginLauncherHelper.findPlugin(obj.getBundleName());
			if (rp != null)
				rPlugins.add(rp);
			else
				plugins.add(obj.getBundleName());
		}	
		
		return rPlugins.toArray(new Object[rPlugins.size()]);
	}
	
	/**
	 * Resolves each id to a BundleObject with the found model's id and version, and adds
	 * unresolved ids to missing as BundleObject(id, null). Null ids returns null, and missing must
	 * be non-null whenever any id is unresolved.
	 */
	public List getElementsByIds(List ids, List missing) {
		if (ids != null) {
			List allBundles = new ArrayList();
			for (int i = 0; i < ids.size(); i++) {
				String id = (String) ids.get(i);
				IPluginModelBase ref = PluginLauncherHelper.findPlugin(id);
				if (ref != null)
					allBundles.add(new BundleObject(ref.getPluginBase().getId(), ref.getPluginBase().getVersion()));
				else
					// the plugin is missing in any case
					missing.add(new BundleObject(id, null));
			}
			return allBundles;
		}
		return null;
	}
	
	/**
	 * Parses the bundle string against the workspace models when custom is true and the external
	 * models otherwise. Found models become BundleObjects, and the parser's missing entries are
	 * copied into missing only when it is non-null, so passing null discards them.
	 */
	public List getElementsByIds(String bundles, boolean custom, List missing) {
		Vector v = new Vector();
		Vector miss = new Vector();
		List allBundles = new ArrayList();
		if (custom)
			InternalPluginParser.parse(getWorkspaceElements(), bundles, v, miss);
		else
			InternalPluginParser.parse(getExternalElements(), bundles, v, miss);
		for (int i = 0; i < v.size(); i++) {
			IPluginModelBase ref = (IPluginModelBase) v.elementAt(i);
			allBundles.add(new BundleObject(ref.getPluginBase().getId(), ref.getPluginBase().getVersion()));
		}
		if (missing != null)
			missing.addAll(miss);
		return allBundles;
	}
}
