/*
 * Adapts feature-based selection to the mode subsection contract. It loads external features from
 * a registry rooted above the target platform location and workspace feature models from PDE, and
 * caches both object arrays along with ID arrays that run parallel to them. Selections are written
 * out as id:version entries, ID strings are resolved back to features through
 * FeatureLauncherHelper.findFeature, and dependency expansion is handed to FeatureLauncherHelper.
 * The constructor calls refreshModels, and later changes show up only after another refreshModels
 * call.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.feature.ExternalFeatureRegistry;
import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;
import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;
import com.ibm.pvc.tools.platformbuilder.ui.internal.FeatureLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.runtime.Path;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.elements.NamedElement;
import org.eclipse.swt.graphics.Image;

/**
 * Subsection for feature based features selection.
 */
public class FeatureModeSubSection implements IModeSubSection {
	/**
	 * Both model arrays are replaced only by refreshModels; index i of each array matches index i
	 * of its ID array.
	 */
	private IExternalFeature[] fExternalFeatureModels;
	private IFeatureModel[] fWorkspaceFeatureModels;

	private String[] fExternalFeatureModelsID;
	private String[] fWorkspaceFeatureModelsID;

	/**
	 * Tree roots for the two groups; they stay null when the constructor gets no label provider.
	 */
	NamedElement fExternalFeatures;
	NamedElement fWorkspaceFeatuers;

	/**
	 * Create a new FeatureModeSubSection with a label provider. 
	 * 
	 * @param labelProvider the PDELabelProvider
	 */
	public FeatureModeSubSection(PDELabelProvider labelProvider) {
		super();
		// With a null label provider both root getters return null, but the model arrays below are
		// still loaded.
		if (labelProvider != null) {
			Image image = labelProvider.get(PDEPluginImages.DESC_FEATURE_OBJ);
			fExternalFeatures =
				new NamedElement(ESWEBuilderMessages.getString("FeatureModeSubSection.FeatureModeSubSection.ExternalFeatures"), image);
			fWorkspaceFeatuers =
				new NamedElement(ESWEBuilderMessages.getString("FeatureModeSubSection.FeatureModeSubSection.WorkspaceFeatures"), image);
		}

		// Without this call every element and ID getter would return null until a caller
		// refreshed.
		refreshModels();
	}

	/**
	 * No action is needed. 
	 */
	public void preSelection(IRuntimeConfiguration config) {
		// Nothing needs to be done.
	}

	/**
	 * Answer the element for displaying Workspace Features.
	 */
	public NamedElement getWorkspaceElementRoot() {
		return fWorkspaceFeatuers;
	}

	/**
	 * Answer the element for displaying External Features. 
	 */
	public NamedElement getExternalElementRoot() {
		return fExternalFeatures;
	}

	/**
	 * Validation has no meaning for this.
	 */
	public boolean validate() {
		// Always false for the feature mode.
		return false;
	}

	public void initSelectionStatus(Object[] newSelection, String applicationID) {
		// nothing needs to be done
	}

	/**
	 * Save the user's feature selections.
	 */
	public void saveProperties(Object[] selection, StringBuffer workspaceFeature, StringBuffer externalFeature) {
		// A null selection leaves both buffers untouched.
		if (selection == null)
			return;

		// Each entry ends with ELEMENT_SEPERATOR, so the output keeps a trailing comma: workspace
		// features a 1.0 and b 2.0 give "a:1.0,b:2.0,". Objects of any other type are skipped.
		for (int i = 0; i < selection.length; i++) {
			if (selection[i] instanceof IFeatureModel) {
				workspaceFeature.append(((IFeatureModel) selection[i]).getFeature().getId());
				workspaceFeature.append(VERSION_SEPERATOR);
				workspaceFeature.append(((IFeatureModel) selection[i]).getFeature().getVersion());
				workspaceFeature.append(ELEMENT_SEPERATOR);
			}
			if (selection[i] instanceof IExternalFeature) {
				externalFeature.append(((IExternalFeature) selection[i]).getID());
				externalFeature.append(VERSION_SEPERATOR);
				externalFeature.append(((IExternalFeature) selection[i]).getVersion());
				externalFeature.append(ELEMENT_SEPERATOR);
			}
		}

	}

	/**
	 * Answer the set of all Workspace Feature plugin 
	 */
	public Object[] getWorkspaceElements() {
		// Returns the cached array itself, so callers see the same array until the next refresh.
		return fWorkspaceFeatureModels;
	}

	/**
	 * Answer the set of all Eclipse External Feature plugins 
	 */
	public Object[] getExternalElements() {
		return fExternalFeatureModels;
	}

	public void refreshModels() {
		//Retrieve all external features
		ExternalFeatureRegistry registry = ExternalFeatureRegistry.getFeatureRegistry();
		// Registers the parent of the target platform location, so /opt/rt/eclipse becomes
		// /opt/rt, in platform separator form.
		registry.registerEOdir(new Path(TargetPlatform.getLocation()).removeLastSegments(1).toOSString());
		fExternalFeatureModels = registry.getAllExternalFeature();

		//Retrieve all workspace features
		fWorkspaceFeatureModels = PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();

		//Get id set of external features
		fExternalFeatureModelsID = new String[fExternalFeatureModels.length];
		// An empty registry gives zero-length arrays here, not null.
		for (int i = 0; i < fExternalFeatureModels.length; i++) {
			fExternalFeatureModelsID[i] = fExternalFeatureModels[i].getID();
		}

		//Get id set of workspace features
		fWorkspaceFeatureModelsID = new String[fWorkspaceFeatureModels.length];
		for (int i = 0; i < fWorkspaceFeatureModels.length; i++) {
			// Workspace IDs come from the feature inside each model, not from the model itself.
			fWorkspaceFeatureModelsID[i] = fWorkspaceFeatureModels[i].getFeature().getId();
		}
	}

	/**
	 * Answer the set of Workspace Feature IDs 
	 */
	public String[] getWorkspaceElementsID() {
		return fWorkspaceFeatureModelsID;
	}

	/**
	 * Answer the set of External Feature IDs
	 */

	public String[] getExternalElementsID() {
		return fExternalFeatureModelsID;
	}

	public void parse(Object[] allElements, String selectedElements, Vector result, Vector errors) {
		// Delegates unchanged. The found and missing vectors are filled by the parser.
		InternalPluginParser.parse(allElements, selectedElements, result, errors);
	}

	public int getConfigType() {
		return IRuntimeConfiguration.FEATURE_TYPE;
	}

	/**
	 * Only elements are used. The requires string and the optional flag do not affect the result.
	 */
	public void computeDependencySet(String requires, Object[] elements, TreeMap dependencies, TreeMap unchecked, boolean optional) {
		Vector root = new Vector();
		for (int i = 0; i < elements.length; i++) {
			root.add(elements[i]);
		}

		// The helper fills the caller's dependencies and unchecked maps in place.
		FeatureLauncherHelper.addRequiredElements(root, dependencies, unchecked);
	}

	public String getWorkspaceKey() {
		return "custom.workspace.features";
	}

	public String getExternalKey() {
		return "runtime.system.features";
	}

	public String getNatureId() {
		return "org.eclipse.pde.FeatureNature";
	}

	/**
	 * Nothing needs to be computed for features.
	 */
	public void computeDependencySet(List requires, String id, String[] languages, List unchecked, List optional) {
		//Do nothing
	}

	/**
	 * Works in two passes. It resolves each ID to a feature, adding unresolved IDs to missing, and
	 * expands those roots with the version and language groups. It then resolves every key of the
	 * expanded map back to a feature object.
	 */
	public Object[] addRequiredElements(List ids, String version, String[] languages, List missing) {
		List idFeatures = new ArrayList();

		List allFeatures = new ArrayList();
		for (int i = 0; i < ids.size(); i++) {
			String element = (String) ids.get(i);
			Object feature = FeatureLauncherHelper.findFeature(element);
			if (feature != null) {
				allFeatures.add(feature);
			} else {
				missing.add(element);
			}
		}

		TreeMap map = new TreeMap();
		TreeMap unchecked = new TreeMap();

		FeatureLauncherHelper.addRequiredElements(allFeatures, version, ESWEBuilderMessages.getGroupofLanguage(languages), map, unchecked);

		// IDs the helper could not check are reported as missing along with the unresolved ones.
		missing.addAll(unchecked.keySet());
		// TreeMap keys iterate in sorted order, so the returned array is ordered by ID.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String element = (String) it.next();
			Object feature = FeatureLauncherHelper.findFeature(element);
			if (feature != null) {
				idFeatures.add(feature);
			} else {
				missing.add(element);
			}
		}

		return idFeatures.toArray(new Object[idFeatures.size()]);
	}

	/**
	 * Answer the feature IDs corresponding to the ids passed. 
	 */
	public List getElementsByIds(List ids, List missing) {
		// A null ids list returns null rather than an empty list and adds nothing to missing.
		List ElementsByIds = null;
		if (ids != null) {
			ElementsByIds = new ArrayList();
			for (int i = 0; i < ids.size(); i++) {
				String element = (String) ids.get(i);
				Object feature = FeatureLauncherHelper.findFeature(element);
				if (feature != null) {
					// The result holds feature ID strings, not feature objects. Anything that is
					// not an IExternalFeature is cast to IFeatureModel.
					if (feature instanceof IExternalFeature)
						ElementsByIds.add(((IExternalFeature) feature).getID());
					else
						ElementsByIds.add(((IFeatureModel) feature).getFeature().getId());
				} else {
					missing.add(element);
				}
			}
		}

		return ElementsByIds;
	}

	/**
	 * Answer the feature IDs corresponding to the ids passed. 
	 */
	public List getElementsByIds(String ids, boolean isModel, List missing) {
		Vector selectedElements = new Vector();
		Vector missingElements = new Vector();
		List result = new ArrayList();

		// isModel selects which cached array the ID string is parsed against, the workspace array
		// or the external array.
		if (isModel)
			InternalPluginParser.parse(getWorkspaceElements(), ids, selectedElements, missingElements);
		else
			InternalPluginParser.parse(getExternalElements(), ids, selectedElements, missingElements);

		for (int i = 0; i < selectedElements.size(); i++) {
			Object feature = selectedElements.get(i);
			if (feature instanceof IExternalFeature)
				result.add(((IExternalFeature) feature).getID());
			else
				result.add(((IFeatureModel) feature).getFeature().getId());
		}

		// Unmatched IDs from the parser are appended to the caller's missing list.
		missing.addAll(missingElements);
		return result;
	}
}
