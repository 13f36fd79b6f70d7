/*
 * Finds a bundle's Import-Package entries that no Java code in its project references, plus
 * Require-Bundle entries that PDE reports as unused, and shows both lists in the UI. run calls
 * findUnusedImportPackages and then findUnusedRequireBundles on the same progress monitor, then
 * passes both arrays to showResults. Each imported package is checked by a JDT reference search in
 * provideJavaClasses, with a Requestor recording whether any match arrived. Exceptions in either
 * finder are logged and give an empty or partial result instead of failing the job.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.UnmodifiedEclipseSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.search.dependencies.GatherUnusedDependenciesOperation;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleException;

public class UnusedImportPackageJob extends Job {
	private IBundlePluginModelBase fModel;
	/**
	 * Not used by the search; it is handed on to the results action.
	 */
	private boolean fReadOnly;

	public UnusedImportPackageJob(String name, IPluginModelBase model, boolean readOnly) {
		super(name);
		// The model must be a bundle model, or construction fails with a ClassCastException.
		fModel = (IBundlePluginModelBase)model;
		fReadOnly = readOnly;
	}

	protected IStatus run(IProgressMonitor monitor) {
		String[] unusedPackages = findUnusedImportPackages(monitor);
		IPluginImport[] unusedRequires = findUnusedRequireBundles(monitor);
		showResults(unusedPackages, unusedRequires);
		monitor.done();
		// Returns OK even after cancellation or logged errors, because the results are shown later
		// by the queued UI action.
		return new Status(IStatus.OK, PDEPlugin.getPluginId(), IStatus.OK, PDEUIMessages.UnusedDependenciesJob_viewResults, null); //$NON-NLS-1$
	}

	protected String[] findUnusedImportPackages(IProgressMonitor monitor) {
		ManifestElement[] unusedImportPackageHeaders = null;
		ManifestElement[] importPackageHeaders;
		try {
			// A malformed header throws BundleException, which is handled as if no Import-Package
			// header existed, so no packages are reported.
			importPackageHeaders = ManifestElement.parseHeader("Import-Package", fModel.getBundleModel().getBundle().getHeader("Import-Package"));	//$NON-NLS-1$ //$NON-NLS-2$
		} catch (BundleException e) {
			importPackageHeaders = null;
		}
		
		try {
			List result = new ArrayList();		
			if (importPackageHeaders != null) {
				// Uses one unit of work per imported package, and each search gets a one-unit
				// sub-monitor.
				monitor.beginTask("", importPackageHeaders.length);
				// Cancelling stops the loop, so packages not yet checked are left out of the
				// result and are not treated as unused.
				for (int i = 0; i < importPackageHeaders.length && !monitor.isCanceled(); i++) {
					boolean classFound = provideJavaClasses(importPackageHeaders[i], new SubProgressMonitor(monitor, 1));
					if (!classFound) {
						// For example, with Import-Package entries org.a and org.b where only
						// org.a is referenced, the result is ["org.b"].
						result.add(importPackageHeaders[i].getValue());
					}
					// The label shows the running count and adds an "s" unless exactly one unused
					// package has been found.
					monitor.setTaskName(PDEUIMessages.UnusedDependencies_analyze //$NON-NLS-1$
										+ result.size() + " " + BdeEclipsePlugin.getResourceString("ImportPackage.unused") + " " + ((result.size() == 1) ? "" : "s") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										+ PDEUIMessages.DependencyExtent_found); //$NON-NLS-1$
				}
			}
			return (String[])result.toArray(new String[result.size()]);
		} catch (Exception e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1006E"), e); //$NON-NLS-1$
			return new String[0];
		}
	}
	
	protected IPluginImport[] findUnusedRequireBundles(IProgressMonitor monitor) {
		// The PDE operation is run only to collect the required bundles it flags as unused.
		GatherUnusedDependenciesOperation operation = new GatherUnusedDependenciesOperation(fModel);
		List unused = new ArrayList();
		try {
			operation.run(monitor);
			// The operation also lists unused Import-Package entries; only the required bundles are kept.
			for (Iterator it = operation.getList().iterator(); it.hasNext();) {
				Object dependency = it.next();
				if (dependency instanceof IPluginImport)
					unused.add(dependency);
			}
		} catch (Exception e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1006E"), e); //$NON-NLS-1$
		}
		return (IPluginImport[]) unused.toArray(new IPluginImport[unused.size()]);
	}
	
	/**
	 * Returns true only when the project has the Java nature and the search reports at least one
	 * reference. A non-Java project or any CoreException makes the package count as unused.
	 */
	private boolean provideJavaClasses(final ManifestElement importElement, IProgressMonitor monitor) {
		try {
			IResource resource = fModel.getUnderlyingResource();
			IProject project = resource.getProject();
			if (!project.hasNature(JavaCore.NATURE_ID))
				return false;
			String packageName = importElement.getValue();
				
			SearchEngine searchEngine = new SearchEngine();
	
			monitor.beginTask("", 1); 	//$NON-NLS-1$ 
			final Requestor requestor = new Requestor(this);
			// Searches for exact-name references to the package within the scope built from the
			// project's Java model.
			searchEngine.search(SearchPattern.createPattern(packageName, 
				IJavaSearchConstants.PACKAGE, IJavaSearchConstants.REFERENCES, SearchPattern.R_EXACT_MATCH),
				new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()},
				UnmodifiedEclipseSource.createSeachScope(JavaCore.create(project)),
				requestor,
				new SubProgressMonitor(monitor, 1));
			if (requestor.foundMatches())
				return true;
		} catch(CoreException ignore) {
		} finally {
			monitor.done();
		}            
		
		return false;
	}
	private Action getShowResultsAction(String[] unusedPackages, IPluginImport[] unusedRequires) {
		return new ShowUnusedImportPackageAction(unusedPackages, unusedRequires, fModel, fReadOnly);
	}

	/*
	 * Creates and runs the results action on the display thread
	 */
	protected void showResults(final String[] unusedPackages, final IPluginImport[] unusedRequires) {

		// The job runs off the UI thread, so the results action is queued on the display thread,
		// where SWT widgets may be used.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getShowResultsAction(unusedPackages, unusedRequires).run();
			}
		});
	}
	
	/**
	 * Collects search results: the flag becomes true on the first match and stays true, so any
	 * single reference marks the package as used.
	 */
	static class Requestor extends SearchRequestor {
		boolean found;
		final UnusedImportPackageJob job;
		Requestor(UnusedImportPackageJob job) {
			this.job = job;
			this.found = false;
		}
		public void acceptSearchMatch(SearchMatch match) throws CoreException {
			this.found = true;
		}
		public boolean foundMatches() {
			return this.found;
		}
	}
}
