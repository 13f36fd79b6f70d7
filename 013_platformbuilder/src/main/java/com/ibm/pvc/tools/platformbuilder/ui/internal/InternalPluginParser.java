/*
 * Matches a comma-separated list of user entries against an array of available plugin and feature
 * objects. parse turns each entry into a key in the static tempMap and computes each object's key
 * with getIdVersionOp. It moves matching objects into matchedList and removes their keys. Any keys
 * left over become BundleObjects in unmatchedPlugins. getIdWithVersion and getId give the public
 * id forms for the same object types.
 */
package com.ibm.pvc.tools.platformbuilder.ui.internal;

import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.bundle.BundlePluginModelBase;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModelBase;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModelBase;

public class InternalPluginParser {

	/**
	 * This map is shared state between parse calls; it is cleared at the start of each call, so
	 * keys left over from the previous call do not carry into the next one.
	 */
	static HashMap tempMap = new HashMap();
	public static String VERSION_SEPARATOR = "_";
	public static String ELEMENT_SEPARATOR= ",";
	/**
	 * Anything other than an external feature or an external plugin model counts as workspace,
	 * including feature models and bundle models.
	 */
	private static boolean isWorkspace(Object obj){
		if (obj instanceof IExternalFeature)
			return false;
		if (obj instanceof ExternalPluginModelBase)
			return false;
		// must be workspace
		return true;
	}
	
	
	/* matchedList are objects such as ExternalPluginModelBase, WorkspacePluginModelBase, IFeatureModel, IExternalFeature
	 * unmatchedPlugins is a list of BundleObject.
	 * it does not contain feature now.
	 */
	public static void parse(Object[] inAllPlugins, String userPlugins, Vector matchedList, Vector unmatchedPlugins){
		
		// The type of inAllPlugins[0] alone picks the key form for every user entry. Workspace
		// entries are keyed by id_version, otherwise by id alone. Under workspace keying, an entry
		// without ":" is keyed by id alone.
		StringTokenizer st = new StringTokenizer(userPlugins, ELEMENT_SEPARATOR);
		tempMap.clear();
		while (st.hasMoreTokens()){
			String plugin = st.nextToken();
			InternalPluginBase base = new InternalPluginBase(plugin);
			// for workspace, id plus version
			// for external, id only
			if (inAllPlugins != null && inAllPlugins.length > 0 && isWorkspace(inAllPlugins[0])){
				// An entry without a colon has a null id-with-version, so its plain id becomes the
				// key.
				tempMap.put(base.getIdWithVersion() != null ? base.getIdWithVersion() : base.getId(), base);
			}
			else
				tempMap.put(base.getId(), base);
		}
		// A matched key is removed, so each user entry matches at most one object. If two external
		// plugin models share id "a" and the user listed "a", only the first one lands in
		// matchedList. Matching also needs each object's key form to agree with the form chosen
		// from inAllPlugins[0].
		for (int i = 0; i < inAllPlugins.length; i++){
			String tmp = getIdVersionOp(inAllPlugins[i]);
			if (tempMap.get(tmp) != null){
				matchedList.add(inAllPlugins[i]);
				tempMap.remove(tmp);
			}
		}
		
		// Unmatched entries come out in HashMap iteration order, which is unspecified.
		Iterator ir = tempMap.keySet().iterator();
		while (ir.hasNext()) {
			unmatchedPlugins.add(new BundleObject((String) ir.next(), null));
		}

	}
	
	/**
	 * External plugin models and external features are keyed by id alone. Workspace plugin, bundle
	 * plugin and feature models are keyed as id_version. Any other object gives "".
	 */
	private static String getIdVersionOp(Object obj){
		if (obj instanceof ExternalPluginModelBase){
			IPluginBase base = ((ExternalPluginModelBase) obj).getPluginBase();
			return base.getId();
		}
		else if (obj instanceof WorkspacePluginModelBase)
			return getPluginIdWithVersion((IPluginModelBase) obj);
		else if (obj instanceof BundlePluginModelBase)
			return getPluginIdWithVersion((IPluginModelBase) obj);
		else if (obj instanceof IFeatureModel)
			return getWorkspaceFeatureIdWithVersion((IFeatureModel) obj);
		else if (obj instanceof IExternalFeature)
				return ((IExternalFeature) obj).getID();
		return "";
	}

	/**
	 * Unlike getIdVersionOp, this gives id_version for every plugin model and for external
	 * features as well. It returns "" for other objects.
	 */
	public static String getIdWithVersion(Object obj){
		if (obj instanceof IPluginModelBase)
			return getPluginIdWithVersion((IPluginModelBase) obj);
		else if (obj instanceof IFeatureModel)
			return getWorkspaceFeatureIdWithVersion((IFeatureModel) obj);
		else if (obj instanceof IExternalFeature)
				return getExternalFeatureIdwithVersion((IExternalFeature) obj);
		return "";		
	}
	private static String getPluginIdWithVersion(IPluginModelBase base){
			return base.getPluginBase().getId() + VERSION_SEPARATOR + base.getPluginBase().getVersion();
	}

	private static String getWorkspaceFeatureIdWithVersion(IFeatureModel featureModel){
		return featureModel.getFeature().getId() + VERSION_SEPARATOR + featureModel.getFeature().getVersion(); 
	}

	private static String getExternalFeatureIdwithVersion(IExternalFeature feature){
		return feature.getID() + VERSION_SEPARATOR + feature.getVersion();
	}

	/**
	 * Returns the plain id for feature models, plugin models and external features, and "" for
	 * anything else.
	 */
	public static String getId(Object obj){

		if (obj instanceof IFeatureModel)
			return ((IFeatureModel) obj).getFeature().getId();
		else if (obj instanceof IPluginModelBase)
			return ((IPluginModelBase) obj).getPluginBase().getId();
		else if (obj instanceof IExternalFeature)
				return ((IExternalFeature) obj).getID();
		return "";
	}
	
}
