/*
 * Generates jar bundles for the workspace bundle projects that carry the Extension Services
 * nature. init picks the candidate list from project properties: the plugins of the features in
 * custom.workspace.features when selection.mode is "feature", otherwise the plugins in
 * custom.workspace.plugins. It keeps only qualifying bundles in vecESBundles. doExecute then runs
 * a jar generation operation on each kept project, so init must run first; an empty vector makes
 * doExecute do nothing.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;

import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.bundle.BundlePluginModel;
import org.eclipse.pde.internal.core.ifeature.IFeature;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.ifeature.IFeaturePlugin;

public class ExportJarFromESBundles extends PlatformBuilderAntTask {

	BuildUtils util;
	Properties projectProps;
	String desDir;
	Vector vecESBundles = new Vector();

	public ExportJarFromESBundles() {
		String osName = (String) (System.getProperties().get("os.name"));
		util = new BuildUtils(osName);
	}

	public void init() {
		projectProps = new Properties();
		projectProps.putAll(getProject().getProperties());
		// selection.mode must be defined: a missing property yields null, and calling equals on it
		// throws.
		if ( projectProps.getProperty("selection.mode").equals("feature") ) {
			this.vecESBundles = findESBundlesFromFeatures(projectProps.getProperty("custom.workspace.features"));
		} else {
			this.vecESBundles = findESBundlesFromPlugins(projectProps.getProperty("custom.workspace.plugins"));
		}
	}

	private Vector findESBundlesFromPlugins( String custom_plugins ) {
		Vector esBundles = new Vector();
		Vector foundPlugins = new Vector();
		Vector foundMaps  = new Vector();

		IPluginModelBase[] wsMods = PDECore.getDefault().getModelManager().getWorkspaceModels();
		// After the parse, foundPlugins is read as the selected models; foundMaps is not read in
		// this method.
		InternalPluginParser.parse(wsMods, custom_plugins, foundPlugins, foundMaps);

		for ( int i = 0; i < foundPlugins.size(); i++ ) {
			Object obj = foundPlugins.get(i);
			// Only bundle-style plugin models are tested; any other model type in the result is
			// dropped.
			if ( obj != null && (obj instanceof BundlePluginModel) ) {
				BundlePluginModel pmb = (BundlePluginModel) obj;
				if ( isESBundle(pmb) ) {
					esBundles.add(obj);
				}
			}
		}
		return esBundles;
	}
	
	private boolean isESBundle( IPluginModelBase pmb ) {
		// A model with no underlying workspace resource has no project, so it is treated as not
		// qualifying.
		IProject bundleProject = pmb.getPluginBase().getPluginModel().getUnderlyingResource() == null ? null : pmb.getPluginBase().getPluginModel().getUnderlyingResource().getProject();
		try {
			if ( bundleProject == null ) {
				return false;
			}
			if ( bundleProject.hasNature("com.ibm.pvc.tools.bde.ExtensionServicesNature") ) {
				return true;				
			}
			else {
				return false;
			}
		} catch (CoreException e) {
			// hasNature throws CoreException for a project that does not exist or is not open;
			// wrapping it stops the Ant build.
			throw new org.apache.tools.ant.BuildException(e);
		}	
	}

	private Vector findESBundlesFromFeatures( String custom_features ) {
		Vector esBundles = new Vector();		
		Vector foundFeatures = new Vector();
		Vector foundMaps = new Vector();

		IFeatureModel[] wsFeatureMods = PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();
		InternalPluginParser.parse(wsFeatureMods, custom_features, foundFeatures,foundMaps);

		for (int i = 0; i < foundFeatures.size(); i++) {
			Object obj = foundFeatures.get(i);
			if (obj instanceof IFeatureModel) {
				IFeatureModel featureModel = (IFeatureModel) obj;
				IFeature feature = featureModel.getFeature();
				IFeaturePlugin[] fplugins = feature.getPlugins();
				for ( int j = 0; j < fplugins.length; j ++ ) {
					IFeaturePlugin fplugin = fplugins[j];
					String pluginId = fplugin.getId();
					// Feature plugins that cannot be resolved are skipped. A plugin listed by two
					// features is added twice, so its jar is generated twice.
					IPluginModelBase plugin = PluginLauncherHelper.findPlugin(pluginId);
					if ( plugin == null ) {
						continue;
					}
					else if ( isESBundle( plugin ) ) {
						esBundles.add(plugin);
					}
				}				
			}
		}
		return esBundles;
	}
	
	public void doExecute() {
		for ( int i = 0;i < vecESBundles.size(); i++ )  {
			IPluginModelBase pmb = (IPluginModelBase) vecESBundles.get(i);
			IProject bundleProject = pmb.getUnderlyingResource().getProject();
			if ( bundleProject != null ) {
				CreateJarBundleOperation createJarBundleOperation = new CreateJarBundleOperation(bundleProject);
				BuildPolicy policy = new BuildPolicy();
				// Aborts on compile errors, includes sources, and compiles verbosely with debug
				// info.
				policy.setAbortOnErrors(true);
				policy.setSourceInclude(true);
				policy.setVerboseCompilation(true);
				policy.setDebugCompilation(true);
				createJarBundleOperation.setBuildPolicy(policy);
				try {
				    createJarBundleOperation.generateJarBundleData();
				} catch (Exception e) {
				    // Only the message is kept. The first failing bundle ends the loop, so later
				    // bundles are not processed.
				    throw new org.apache.tools.ant.BuildException(e.getMessage());
				}				
			}
		}
	}
}
