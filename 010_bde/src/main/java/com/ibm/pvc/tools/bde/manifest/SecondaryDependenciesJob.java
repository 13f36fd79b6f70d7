/*
 * Finds packages that the project's Java code references and that come only from the plugins in
 * the build.properties secondary-dependencies entry, then hands them to the UI. run first gathers
 * the package names the manifest already covers. It then maps every other package of each
 * secondary plugin to that plugin's id, and runs one Java reference search per package, keeping
 * only packages with a match. The kept map goes to ShowSecondaryDependencyAction on the display
 * thread. The model, its Java project and the read-only flag are fixed at construction and shared
 * by every step.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.internal.util.ReferenceFinder;
import com.ibm.pvc.tools.bde.internal.util.UnmodifiedEclipseSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModel;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.core.search.PluginJavaSearchUtil;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;

/**
 * Background job that finds packages supplied by the plugins listed under additional.bundles in
 * build.properties that the project's code references but the manifest does not already cover,
 * then shows them in the UI.
 */
public class SecondaryDependenciesJob extends Job {

	private IPluginModelBase model;
	private IJavaProject parentProject;
	private boolean readOnly;

	/**
	 * The model must have an underlying resource, or construction fails. The Java project derived
	 * from it scopes both the package collection and the reference search.
	 */
	public SecondaryDependenciesJob(String name, IPluginModelBase model, boolean readOnly) {
		super(name);
		this.model = model;
		IProject project = model.getUnderlyingResource().getProject();
		this.parentProject = JavaCore.create(project);
		this.readOnly = readOnly;
	}

	public IStatus run(IProgressMonitor monitor) {
		try {
			HashMap results = new HashMap();

			// The manifest set is built first because the secondary lookup filters its packages
			// against it. Each of the two steps gets a one-tick sub-monitor of the job's monitor.
			Hashtable secondaryDependenciesPackages = getSecondaryDependenciesPackages(getManifestPackages(new SubProgressMonitor(monitor, 1)), new SubProgressMonitor(monitor, 1));
			SearchEngine engine = new SearchEngine();
			IJavaSearchScope scope = UnmodifiedEclipseSource.createSeachScope(parentProject);

			Set keys = secondaryDependenciesPackages.keySet();
			Iterator iter = keys.iterator();

			while (iter.hasNext()) {
				String packageString = (String) iter.next();
				// A fresh requestor per package keeps each found flag separate. Reusing one would
				// mark every later package as referenced once any earlier one matched.
				SearchRequestor requestor = new SearchRequestor(this);				
				// The package name becomes a pattern-match query for package references, so any
				// reference to it inside the project's search scope counts.
				SearchPattern pattern = SearchPattern.createPattern(packageString, IJavaSearchConstants.PACKAGE, IJavaSearchConstants.REFERENCES, SearchPattern.R_PATTERN_MATCH);
				engine.search(
						pattern,
						new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()},
						scope,
						requestor,
						monitor
					);
				// Example: if the entry lists plugin X supplying com.a and com.b, and only com.a
				// is referenced, results ends as {com.a=X}.
				if (requestor.foundMatches()) {
					results.put(packageString, secondaryDependenciesPackages.get(packageString));
				}
			}
			showResults(results);		
		} catch (JavaModelException e) {
			return e.getStatus();
		} catch (CoreException e) {
			return e.getStatus();
		} catch (Exception e) {
			// Any other exception is printed and the method still returns OK. If it was raised
			// before showResults, nothing is shown to the user.
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early status returns.
			monitor.done();
		}
		// OK is returned unless a Java model or core error was raised; the findings reach the
		// user only through showResults.
		return new Status(IStatus.OK, PDEPlugin.getPluginId(), IStatus.OK, PDEUIMessages.UnusedDependenciesJob_viewResults, null);
	}

	/**
	 * Builds the set of package names the manifest already covers. For a bundle model these are
	 * the package fragments of the plugins ReferenceFinder reads from the bundle, plus the
	 * Import-Package names. Otherwise only the packages of the plugin's referenced plugins count.
	 */
	private HashSet getManifestPackages(IProgressMonitor monitor) {
		String[] mainDependencies = new String[0];
		String[] importedPackages = new String[0];
		HashSet results = new HashSet();

		try {
		
			if (model instanceof IBundlePluginModel) {
				mainDependencies = getBundlesFromManifest(monitor);
				importedPackages = getImportPackagesFromManifest(monitor);
			} else {
				mainDependencies = getBundlesFromPlugin(monitor);
			}
		
			IPluginModelBase[] manifestReferences = new IPluginModelBase[mainDependencies.length];
		
			for (int i = 0; i < manifestReferences.length; i++) {
				// Each plugin id is resolved through the plugin registry so its package fragments
				// can be gathered relative to this project.
				manifestReferences[i] = PluginRegistry.findModel(mainDependencies[i]);
			}
			
			IPackageFragment[] fragments = PluginJavaSearchUtil.collectPackageFragments(manifestReferences, parentProject, true);
		
			for (int i = 0; i < fragments.length; i++) {
				results.add(fragments[i].getElementName());
			}
			
			if (importedPackages.length > 0) {
				for (int i = 0; i < importedPackages.length; i++) {
					results.add(importedPackages[i]);
				}
				return results;
			}
			return results;
		} catch (JavaModelException e) {
			return null;	
		}
	}
	
	private String[] getBundlesFromManifest(IProgressMonitor monitor) {
		return ReferenceFinder.getPluginsFromBundle(((IBundlePluginModelBase) model.getPluginBase().getModel()).getBundleModel());
	}

	/**
	 * Keeps only each clause's package value and drops attributes. Example:
	 * org.a;version="1.0",org.b gives [org.a, org.b]. A missing header or a parse failure gives an
	 * empty array.
	 */
	private String[] getImportPackagesFromManifest(IProgressMonitor monitor) {
		IBundle bundle = ((IBundlePluginModelBase) model.getPluginBase().getModel()).getBundleModel().getBundle();
		String header = bundle.getHeader(Constants.IMPORT_PACKAGE);
		
		if (header == null) {
			return new String[0];
		}
		try {
			ManifestElement[] elements = ManifestElement.parseHeader(Constants.IMPORT_PACKAGE, header);
			String[] packages = new String[elements.length];
	
			for (int i = 0; i < elements.length; i++) {
				packages[i] = elements[i].getValue();
			}
			return packages;
		} catch (Exception e) {
			return new String[0];
		}
	}

	private String[] getBundlesFromPlugin(IProgressMonitor monitor) {
		return ReferenceFinder.getPluginsFromPlugin(model.getPluginBase());
	}
	
	/**
	 * Maps package name to supplying plugin id for every package of a secondary library not
	 * already in the manifest set. A missing build model, additional.bundles entry or plugin, or a
	 * null manifest set, raises a NullPointerException here and yields an empty table.
	 */
	private Hashtable getSecondaryDependenciesPackages(HashSet manifestPackages, IProgressMonitor monitor) {
		try {
			Hashtable results = new Hashtable();
			
			IBuild build = findBuild();
			IPluginBase[] dependencies = getPluginsFromBuild(build);
			
			for (int i = 0; i < dependencies.length; i++) {
				// Each secondary plugin is collected on its own so every package can be tagged
				// with the id of the plugin that supplied it.
				IPackageFragment[] fragments = PluginJavaSearchUtil.collectPackageFragments(new IPluginModelBase[] { dependencies[i].getPluginModel() }, parentProject, true);
				for (int j = 0; j < fragments.length; j++) {
					if (!manifestPackages.contains(fragments[j].getElementName())) {
						// The default package has an empty name and is never reported.
						if (fragments[j].getElementName().length() > 0) {
							// If two secondary plugins supply the same package, the later one in
							// additional.bundles wins.
							results.put(fragments[j].getElementName(), dependencies[i].getId());
						}
					}
				}
			}
			return results;
		} catch (NullPointerException e) {
			return new Hashtable(0);
		} catch (JavaModelException e) {
			return new Hashtable(0);
		}
	}
	
	/**
	 * Prefers the model's own build model. Failing that, it loads build.properties from the
	 * project root. It returns null when the file is absent or fails to load.
	 */
	private IBuild findBuild() {	
		IBuildModel buildModel = model.getBuildModel();

		if (buildModel == null) {
			IProject project = model.getUnderlyingResource().getProject();
			IFile file = project.getFile("build.properties"); //$NON-NLS-1$
			if (file.exists()) {
				buildModel = new WorkspaceBuildModel(file);
				try {
					buildModel.load();
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return (buildModel != null) ? buildModel.getBuild() : null;	
	}
	
	private IPluginBase[] getPluginsFromBuild(IBuild build) {
		// Tokens keep the entry's order, which decides which plugin wins a shared package. Each
		// token is looked up as a plugin id.
		IBuildEntry entry = build.getEntry(IBuildEntry.SECONDARY_DEPENDENCIES);
		String[] tokens = entry.getTokens();
		
		IPluginBase[] results = new IPluginBase[tokens.length];
		
		for (int i = 0; i < tokens.length; i++) {
			results[i] = PluginRegistry.findModel(tokens[i]).getPluginBase();
		}
		
		return results;
	}
	
	private Action getShowResultsAction(HashMap results) {
		return new ShowSecondaryDependencyAction(model, results, readOnly);
	}
	
	/**
	 * The job runs off the UI thread, so the action is queued on the display thread. asyncExec
	 * returns at once, letting the job finish without waiting for the dialog.
	 */
	protected void showResults(HashMap results) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getShowResultsAction(results).run();
			}
		});
	}
	
	/**
	 * Only records whether the search reported at least one match. The job reads the flag after
	 * the search returns.
	 */
	static class SearchRequestor extends org.eclipse.jdt.core.search.SearchRequestor {
		
		boolean found;
		final SecondaryDependenciesJob owner;
		
		SearchRequestor(SecondaryDependenciesJob owner) {
			this.owner = owner;
			found = false;
		}
		public boolean foundMatches() {
			return found;
		}
		public void acceptSearchMatch(SearchMatch match) throws CoreException {
			// One match is enough, and further matches leave the flag true.
			found = true;
		}
	}
}
