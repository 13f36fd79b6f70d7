/*
 * Computes the transitive set of plugin models a launch needs. addPluginAndDependencies walks
 * depth first: it records each model under its id, then follows fragments or the fragment's host,
 * then every import. findPlugin turns each id into a model through PDE's model manager. The public
 * overload also records ids it cannot resolve, while the private one drops them. The DMS variants
 * ask DMSInterfaceAPI for dependencies and map the returned bundle names back to models.
 * getRequiredElements and getAllRequiredPluginsId are thin wrappers over the private walk.
 */
package com.ibm.pvc.tools.platformbuilder.ui.internal;

import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.bde.dms.DMSInterfaceAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.pde.core.plugin.IFragmentModel;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.ModelEntry;
import org.eclipse.pde.internal.core.ClasspathUtilCore;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;

public class PluginLauncherHelper {

	/**
	 * Taken once when the class loads, and shared by findPlugin and findFragments.
	 */
	static PluginModelManager manager = PDECore.getDefault().getModelManager();

	/**
	 * While true, the platform DMS variant prints its input, prerequisites and unresolved bundles
	 * to standard output.
	 */
	static boolean debug = true;

	/**
	 * Every element must be an IPluginModelBase, or the cast throws. The shared map means a
	 * dependency common to several elements is visited once.
	 */
	public static void addRequiredElements(Vector elements, TreeMap addedElements) {
		for (int i = 0; i < elements.size(); i++) {
			IPluginModelBase m = (IPluginModelBase) elements.get(i);
			addPluginAndDependencies(m, addedElements);
		}
	}

	/**
	 * The returned models are ordered by plugin id.
	 */
	public static Vector getRequiredElements(Vector ids) {
		TreeMap elems = new TreeMap();
		addRequiredElements(ids, elems);
		Vector ret = new Vector();
		Set elemlistkey = elems.keySet();
		Iterator it = elemlistkey.iterator();
		while (it.hasNext())
			ret.add(elems.get(it.next()));
		return ret;
	}

	/**
	 * A dependency bundle with no matching model is skipped without being reported. Bundles DMS
	 * could not resolve go into unresolvedElements keyed by bundle name, and a later entry with
	 * the same name overwrites an earlier one.
	 */
	public static void addPluginDependenciesByDMS(List ids, TreeMap addedElements, TreeMap unresolvedElements) {
		List dependencies = new ArrayList();
		List noDependencyId = new ArrayList();
		DMSInterfaceAPI.getPluginDependencies(ids, dependencies, noDependencyId);
		for (int i = 0; i < dependencies.size(); i++) {
			IPluginModelBase base;
			if ((base = findPlugin(((BundleObject) dependencies.get(i)).getBundleName())) != null) {
				addedElements.put(base.getPluginBase().getId(), base);
			}
		}
		for (int i = 0; i < noDependencyId.size(); i++) {
			BundleObject bob = (BundleObject) noDependencyId.get(i);
			unresolvedElements.put(bob.getBundleName(), bob);
		}

	}

	/**
	 * Works like the overload above, but fragments are included and the given platform is passed
	 * to DMS, with null as the second argument.
	 */
	public static void addPluginDependenciesByDMS(List ids, String platform, TreeMap addedElements, TreeMap unresolvedElements) {
		List dependencies = new ArrayList();
		List noDependencyId = new ArrayList();

		if (debug) {
			System.out.println("input are ");
			for (int i = 0; i < ids.size(); i++) {
				String bn = ((BundleObject) ids.get(i)).getBundleName();
				System.out.print(bn + ";");
			}
			System.out.println("end input");
		}

		DMSInterfaceAPI.getPluginFragmentsDependencies(ids, null, platform, dependencies, noDependencyId);

		if (debug) {
			System.out.println("output prereq are ");
			for (int i = 0; i < dependencies.size(); i++) {
				String bn = ((BundleObject) dependencies.get(i)).getBundleName();
				System.out.print(bn + ";");
			}
			System.out.println("end output prereq");
			System.out.println("unresolved are ");
			for (int i = 0; i < noDependencyId.size(); i++) {
				String bn = ((BundleObject) noDependencyId.get(i)).getBundleName();
				System.out.print(bn + ";");
			}
			System.out.println("end unresolved ");
		}

		for (int i = 0; i < dependencies.size(); i++) {
			IPluginModelBase base;
			if ((base = findPlugin(((BundleObject) dependencies.get(i)).getBundleName())) != null) {
				addedElements.put(base.getPluginBase().getId(), base);
			}
		}
		for (int i = 0; i < noDependencyId.size(); i++) {
			BundleObject bob = (BundleObject) noDependencyId.get(i);
			unresolvedElements.put(bob.getBundleName(), bob);
		}

	}

	/**
	 * The model is recorded before any recursion, which ends cycles: if A imports B and B imports
	 * A, visiting B finds A already present and returns.
	 */
	public static void addPluginAndDependencies(IPluginModelBase model, TreeMap addedElements, TreeMap unresolvedElements) {
		if (model == null)
			return;

		// Special handling of fragments. Declared library might have variables.
		// if that is the case, we need to ask the platform to resolve the variables
		// in that case, we will search all fragments available
		String id = model.getPluginBase().getId();
		// Duplicates are detected by id only, so a second model with the same id but a different
		// version is ignored.
		if (addedElements.containsKey(id))
			return;

		addedElements.put(id, model);

		// For a plugin, its fragments are pulled in only when at least one library name contains a
		// variable, as judged by ClasspathUtilCore.
		if (!(model instanceof IFragmentModel)) {
			// if not fragment, check to see if the libray contains any variables
			boolean containvariables = false;
			IPluginLibrary[] libs = model.getPluginBase().getLibraries();
			for (int j = 0; j < libs.length; j++) {
				if (ClasspathUtilCore.containsVariables(libs[j].getName())) {
					containvariables = true;
					break;
				}
			}
			if (containvariables) {
				// find all the fragments available for this plugin
				IFragmentModel[] mfrags = findFragments(model.getPluginBase());
				for (int k = 0; k < mfrags.length; k++) {
					addPluginAndDependencies(mfrags[k], addedElements, unresolvedElements);
				}
			}
		} else {
			String fid = ((IFragmentModel) model).getFragment().getPluginId();

			IPluginModelBase fmodel = findPlugin(fid);
			// An unresolved host is recorded with its id as both key and value, and the walk goes
			// on with the fragment's imports.
			if (fmodel == null) {
				// host plugin of the fragment can't be resolved
				unresolvedElements.put(fid, fid);
			} else {
				addPluginAndDependencies(fmodel, addedElements, unresolvedElements);
			}
		}
		// Every import is followed whether it is optional or not. Imports that do not resolve are
		// recorded rather than aborting the walk.
		IPluginImport[] list = model.getPluginBase().getImports();
		for (int j = 0; j < list.length; j++) {
			IPluginModelBase dependency = findPlugin(list[j].getId());
			if (dependency == null) {
				unresolvedElements.put(list[j].getId(), list[j].getId());
			} else
				addPluginAndDependencies(dependency, addedElements, unresolvedElements);
		}
	}

	/**
	 * Does the same walk without recording unresolved ids; a null from findPlugin simply returns
	 * at the null check.
	 */
	private static void addPluginAndDependencies(IPluginModelBase model, TreeMap addedElements) {
		if (model == null)
			return;

		// Special handling of fragments. Declared library might have variables.
		// if that is the case, we need to ask the platform to resolve the variables
		// in that case, we will search all fragments available
		String id = model.getPluginBase().getId();
		if (addedElements.containsKey(id))
			return;

		addedElements.put(id, model);

		if (!(model instanceof IFragmentModel)) {
			// if not fragment, check to see if the libray contains any variables
			boolean containvariables = false;
			IPluginLibrary[] libs = model.getPluginBase().getLibraries();
			for (int j = 0; j < libs.length; j++) {
				if (ClasspathUtilCore.containsVariables(libs[j].getName())) {
					containvariables = true;
					break;
				}
			}
			if (containvariables) {
				// find all the fragments available for this plugin
				IFragmentModel[] mfrags = findFragments(model.getPluginBase());
				for (int k = 0; k < mfrags.length; k++) {
					addPluginAndDependencies(mfrags[k], addedElements);
				}
			}
		} else {
			String fid = ((IFragmentModel) model).getFragment().getPluginId();

			IPluginModelBase fmodel = findPlugin(fid);
			addPluginAndDependencies(fmodel, addedElements);
		}
		IPluginImport[] list = model.getPluginBase().getImports();
		for (int j = 0; j < list.length; j++) {
			IPluginModelBase dependency = findPlugin(list[j].getId());
			addPluginAndDependencies(dependency, addedElements);
		}
	}

	/**
	 * Prefers the entry's own model and falls back to its first external model. It returns null
	 * when the manager has no entry for the id.
	 */
	public static IPluginModelBase findPlugin(String id) {
		ModelEntry entry = manager.findEntry(id);
		if (entry == null)
			return null;
		IPluginModelBase model;
		if ((model = entry.getModel()) != null)
			return model;
		if (entry.hasExternalModels())
			return entry.getExternalModels()[0];
		return entry.getModel();
	}

	/**
	 * Only active models that are fragments of this host are collected.
	 */
	private static IFragmentModel[] findFragments(IPluginBase base) {
		IPluginModelBase[] models = manager.getActiveModels();
		ArrayList fragments = new ArrayList();
		for (int i = 0; i < models.length; i++) {
			IPluginModelBase model = models[i];
			if (model instanceof IFragmentModel) {
				// Hosts are matched by plugin id alone; versions are not compared.
				if (((IFragmentModel) model).getFragment().getPluginId().equals(base.getId())) {
					fragments.add(model);
				}
			}
		}
		return (IFragmentModel[]) fragments.toArray(new IFragmentModel[fragments.size()]);
	}

	/**
	 * The map also includes pm itself, keyed by plain plugin id, and it is empty when pm is null.
	 */
	public static TreeMap getAllRequiredPluginsId(IPluginModelBase pm) {
		TreeMap tm = new TreeMap();
		addPluginAndDependencies(pm, tm);
		return tm;

	}
}
