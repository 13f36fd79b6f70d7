/*
 * Copies the runtime system features listed in the runtime.system.features property into the
 * output tree, then records the plug-ins those features reference. init tokenizes the property
 * into eoFeatures. doExecute resolves each entry to a feature through FeatureLauncherHelper and
 * copies the install location of each IExternalFeature. It then calls computeRelatedPlugins, which
 * writes the feature_referred_plugins project property. projectProps and eoFeatures are filled
 * only in init, so doExecute depends on init having run first.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;
import com.ibm.pvc.tools.platformbuilder.ui.internal.FeatureLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginBase;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.pde.core.plugin.IPluginModelBase;

/**
 * headless task to copy the runtime system features
 */
public class CopyRuntimeFeatures extends PlatformBuilderAntTask {

	public String srcDir = "";

	public String desDir = "";

	public final String SEPERATOR = ",";

	BuildUtils util;

	Properties projectProps;

	/**
	 * Holds the feature entries from runtime.system.features in list order; each call to init
	 * appends to it.
	 */
	Vector eoFeatures = new Vector();

	public CopyRuntimeFeatures() {
		String osType = (String)System.getProperties().get("os.name");
		util = new BuildUtils(osType);
	}

	/*
	 * Initial this task.
	 */
	public void init() {

		projectProps = new Properties();
		projectProps.putAll(getProject().getProperties());

		String runtimeFeatures = projectProps
				.getProperty("runtime.system.features");

		// StringTokenizer skips empty tokens, so "a,,b" yields two entries.
		StringTokenizer stk = new StringTokenizer(runtimeFeatures,
				this.SEPERATOR);
		while (stk.hasMoreTokens()) {
			eoFeatures.add(stk.nextToken());
		}

		return;
	}

	/*
	 * Compute all related plugins from the selected external features
	 */
	public void computeRelatedPlugins(Vector features) {
		// The map is keyed by plug-in id, so a plug-in referenced by several features is recorded
		// once, with the last model found for that id.
		HashMap map = new HashMap();
		Vector missingplugins = new Vector();
		
		for (int i = 0; i < features.size(); i++) {
			if (features.get(i) instanceof IExternalFeature) {

				String[] requiredIds = ((IExternalFeature) features
						.get(i)).getReferencedPluginIDs();
				
				for (int j = 0; j < requiredIds.length; j++) {
					IPluginModelBase pmb = PluginLauncherHelper
					.findPlugin(requiredIds[j]);
					if(pmb==null){
						missingplugins.add(pmb);
					}else{
						map.put(pmb.getPluginBase().getId(),pmb);
					}
				}
			}

		}
		//KEEP the version information
		Iterator iter = map.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		// HashMap order is unspecified, so the entries come out in no fixed order. For example,
		// plug-ins a 1.0 and b 2.0 give "a:1.0" and "b:2.0", each followed by ELEMENT_SEPARATOR,
		// trailing one included. Referenced ids that resolve to no plug-in never reach the map and
		// are left out.
		while (iter.hasNext()){
			IPluginModelBase pmb = (IPluginModelBase) map.get(iter.next());
			sb.append(pmb.getPluginBase().getId());
			sb.append(":");
			sb.append(pmb.getPluginBase().getVersion());
			sb.append(InternalPluginParser.ELEMENT_SEPARATOR);
		}
		getProject().setProperty("feature_referred_plugins", sb.toString());
		
	}

	public void doExecute() {

		if (this.monitor != null) {
			// set the sub task name
			monitor.subTask("");
			monitor.worked(2000);
			PlatformCustomizer.pause(1000);
		} else{
			BuildUtils.printToConsole(ESWEBuilderMessages
					.getString("ConsoleMsg.MonitorIsNull.MessageCode"),
					ESWEBuilderMessages
							.getString("ConsoleMsg.MonitorIsNull"));
		}

		// copy external features from default location
		projectProps.getProperty("eo.eclipse.feature");

		String rootDirectory = projectProps
				.getProperty("eo.eclipse.feature");

		String devFeatureDir = projectProps
				.getProperty("eo.rcp.eclipse.features");

		// load the groups of features
		Vector externalFeatures = loadFeatureModels(eoFeatures);
		
		// copy external features to "eclipse" - runtime feature location
		for (int i = 0; i < externalFeatures.size(); i++) {
			// Entries that are not an IExternalFeature are skipped here and again in
			// computeRelatedPlugins.
			Object feature = externalFeatures.get(i);
			if (feature instanceof IExternalFeature) {

				String featureId = ((IExternalFeature) feature).getID();
				String version = ((IExternalFeature) feature).getVersion();
				String targetDir = InternalPluginParser.getIdWithVersion(feature);
				// The copy source is always the feature's install location; checkExist only
				// decides the destination layout. If srcDir plus eo.eclipse.feature holds the
				// feature id, with or without VERSION_SEPARATOR and the version, the copy goes
				// under desDir plus that root. Otherwise it goes under desDir plus
				// eo.rcp.eclipse.features, in both cases into a folder named by id with version.
				if (util.checkExist(this.srcDir, rootDirectory, featureId,
						version)) {
					util.executeCopyTask(((IExternalFeature) feature)
							.getInstallLocation(), rootDirectory, targetDir,
							this.desDir);
				} else { // search the development build location
					util.executeCopyTask(((IExternalFeature) feature)
							.getInstallLocation(), devFeatureDir, targetDir,
							this.desDir);
				}
			}
		}
		//compute the related plug-ins
		computeRelatedPlugins(externalFeatures);
	}

	/**
	 * @param desDir
	 *            The desDir to set.
	 */
	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}

	/**
	 * @param srcDir
	 *            The srcDir to set.
	 */
	public void setSrcDir(String srcDir) {
		this.srcDir = srcDir;
	}

	/*
	 * Parse the feature name list and map to feature models
	 */
	private Vector loadFeatureModels(Vector eoFeatures) {
		Vector selectedFeatures = new Vector();
		Vector features = new Vector();
		// qualify the feature name: feature name + version
		for (int i = 0; i < eoFeatures.size(); i++) {
			InternalPluginBase crb = new InternalPluginBase(
					(String) eoFeatures.get(i));
			// Entries whose id matches no feature are dropped without notice, so the result may be
			// shorter than the list.
			Object cr = FeatureLauncherHelper.findFeature(crb.getId());
			if (cr != null) {
				selectedFeatures.add(cr);
			}
		}
		return selectedFeatures;
	}
}
