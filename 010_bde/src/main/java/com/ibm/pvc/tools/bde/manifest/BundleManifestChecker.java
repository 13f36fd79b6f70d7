/*
 * Runs as an incremental project builder that validates a bundle's META-INF/MANIFEST.MF and
 * reports problems as markers on that file. A full build, or a build with no delta, checks
 * everything. Otherwise a delta visitor sets the checkManifest and checkSecondary flags, and those
 * flags choose which checks run. Manifest validation records a project ID, which the later package
 * and bundle lookups depend on. The secondary-reference pass either adds missing Import-Package or
 * Require-Bundle entries to the manifest or leaves warning markers, depending on the project
 * settings. One SecondaryReferenceFinder is created lazily and shared by the checks of a single
 * build.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.internal.util.ModifiedDerivativeSource;
import com.ibm.pvc.tools.bde.internal.util.SecondaryReferenceFinder;
import com.ibm.pvc.tools.bde.internal.util.SecondaryReferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.internal.core.builders.CompilerFlags;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.osgi.framework.BundleException;

/**
 * validate Manifest in Bundle level.
 */
public class BundleManifestChecker extends IncrementalProjectBuilder {

  
    /**
     * Set by BundleDeltaVisitor when a non-removed MANIFEST.MF changed; reset at the start of
     * every build.
     */
    private boolean                 checkManifest   = false;
    /**
     * Set by BundleDeltaVisitor for manifest, .class or build.properties changes; selects the
     * reference checks.
     */
    private boolean                 checkSecondary  = false;
    /**
     * Cached by getFinder for one build and cleared at its end, so each build starts from a new
     * finder.
     */
    private SecondaryReferenceFinder finder;
    /**
     * Filled by checkManifestFile and kept across builds; it stays empty until a manifest has been
     * validated.
     */
    private String                  projectID       = "";
    /**
     * Name of the XML settings file in the project root; when present, it is read instead of the
     * preference store.
     */
    private static final String     PROJECT_SETTINGS_FILENAME = ".esProject";
    /**
     * Preference key read by checkDependencies, with a default of true; it is the same text as
     * ProjectSettings.PS_SEARCH_PACKAGE_DEPENDENCIES.
     */
    private final String            SEARCH_DEPENDENCIES_PROPERTIES_TAG = "SearchPackageDependencies";

    /**
     * Returns null, so no other projects' deltas are requested for the next build.
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {    	
        IProject project = getProject();
        IResourceDelta delta = null;
        // A full build needs no delta; on other kinds getDelta can still return null, for example
        // when there is no earlier build state.
        if (kind != IncrementalProjectBuilder.FULL_BUILD) {
            delta = getDelta(project);
        }
        // The flags must be cleared here because the visitor only ever sets them to true;
        // otherwise a previous build's changes would trigger checks again.
        checkSecondary = false;
        checkManifest = false;
        
        // With no delta there is nothing to narrow the work down, so the whole project is checked
        // as in a full build.
        if (delta == null || kind == IncrementalProjectBuilder.FULL_BUILD) {
            checkThisProject(project, monitor);
        } else {
            // we have a delta but might not have a change in Manifest
            processDelta(project, delta, monitor);
        }
        // Drops the finder so that the next build recomputes references from the current class
        // files.
        finder = null;
        return null;
    }

    /**
     * Runs only the checks that the changed resources call for, with all markers placed on the
     * manifest file.
     */
    private void processDelta(IProject project, IResourceDelta delta, IProgressMonitor monitor) throws CoreException {

        IPath projectPath = project.getFullPath();
        IPath bundlePath = projectPath.append("//META-INF//MANIFEST.MF");
        IFile bundleFile = project.getWorkspace().getRoot().getFile(bundlePath);

        // With no manifest there is nothing to validate, and existing markers are left as they
        // are.
        if (!bundleFile.exists())
            return;

        monitor.subTask(BdeEclipsePlugin.getFormattedString("BundleManifestChecker.Verifying", bundleFile.getFullPath().toString()));

        // Must run before the checks below, since it is the visitor that sets checkManifest and
        // checkSecondary.
        delta.accept(new BundleDeltaVisitor(monitor));

        BundleErrorReporter reporter = new BundleErrorReporter(bundleFile); // report error on manifest file
        if (checkManifest || (checkSecondary && projectID.length() == 0)) {
            // Stale manifest markers are removed before revalidation, so only problems from this
            // run remain.
            reporter.removeFileMarkers("com.ibm.pvc.tools.bde.eclipse.bdemanifestproblemmarker");
            // This also sets projectID. When only class files changed, the secondary check below
            // uses the projectID left by an earlier build, if one was recorded.
            checkManifestFile(bundleFile, reporter);
        }

        if (checkSecondary) {
            // Reference markers are cleared even when the dependency search is turned off, so
            // switching it off also removes old warnings.
            reporter.removeFileMarkers("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker");
            boolean doChecks = checkDependencies(project);
            if (doChecks) {
                checkSecondaryReference(bundleFile, project, reporter);

                checkImportReference(bundleFile, project, reporter);
            }
        }

        monitor.subTask(BdeEclipsePlugin.getResourceString("BundleManifestChecker.Updating")); //$NON-NLS-1$

        monitor.done();
    }

    /**
     * Runs every check unconditionally and clears both marker types first; used for full builds
     * and for builds without a delta.
     */
    private void checkThisProject(IProject project, IProgressMonitor monitor) {
        IPath projectPath = project.getFullPath();
        IPath bundlePath = projectPath.append("//META-INF//MANIFEST.MF");
        IFile bundleFile = project.getWorkspace().getRoot().getFile(bundlePath);

        if (!bundleFile.exists())
            return;

        monitor.subTask(BdeEclipsePlugin.getFormattedString("BundleManifestChecker.Verifying", bundleFile.getFullPath().toString()));

        BundleErrorReporter reporter = new BundleErrorReporter(bundleFile); // report error on manifest file
        reporter.removeFileMarkers("com.ibm.pvc.tools.bde.eclipse.bdemanifestproblemmarker");
        reporter.removeFileMarkers("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker");
        // Runs before the reference checks because it sets projectID, which the package and bundle
        // lookups use.
        checkManifestFile(bundleFile, reporter);
        boolean doChecks = checkDependencies(project);
        if (doChecks) {
            checkSecondaryReference(bundleFile, project, reporter);
            checkImportReference(bundleFile, project, reporter);
        }

        monitor.subTask(BdeEclipsePlugin.getResourceString("BundleManifestChecker.Updating")); //$NON-NLS-1$
        monitor.done();
    }

    /**
     * Reads the per-project "com.ibm.pvc.tools.bde" preference node; a project that never stored
     * the key gets true, so the checks run.
     */
    private boolean checkDependencies(IProject project) {
        IScopeContext projectScope = new ProjectScope(project);
        IEclipsePreferences node = projectScope.getNode("com.ibm.pvc.tools.bde");
        return node.getBoolean(SEARCH_DEPENDENCIES_PROPERTIES_TAG, true);
    }

    // check imported packages and required bundles against utilized packages
    private void checkImportReference(IFile bundleFile, IProject project, BundleErrorReporter reporter) {

        WorkspaceBundleModel bundleModel = new WorkspaceBundleModel(bundleFile);
        // The model has to be loaded before getBundle can return header values.
        bundleModel.load();
        IBundle bundle = bundleModel.getBundle();
        // Without a parsed bundle, neither header can be checked.
        if (bundle == null) {
            return;
        }
        String value = bundle.getHeader("Import-Package");

        if (value != null) {

            try {
                // ManifestElement.getValue gives each clause without its attributes, so
                // "a.b;version=1.0,c.d" yields the names a.b and c.d.
                ManifestElement[] elems = ManifestElement.parseHeader("Import-Package", value);
                String[] imports = new String[elems.length];
                for (int i = 0; i < elems.length; ++i) {
                    String option = elems[i].getValue();
                    imports[i] = option;
                }

                // A null result means nothing was reported as unused, and no marker is created.
                String unused[] = getFinder(project).getUnusedPackages(imports);
                if (unused != null) {
                    // Every unused entry is marked on the line of the Import-Package header
                    // itself, not on the line of its own clause.
                    int line = BdeManifestValidator.getHeaderLocation(bundleFile, "Import-Package");
                    IMarker marker = null;
                    for (int i = 0; i < unused.length; ++i) {
                        // The severity comes from the project's "compiler.p.unused-reference"
                        // compiler flag.
                        marker = reporter.report("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker", BdeEclipsePlugin.getFormattedString(
                                "BundleManifestChecker.UnusedPackages", unused[i]), line, CompilerFlags
                                .getFlag(project, "compiler.p.unused-reference"));
                    }
                }

            } catch (BundleException be) {
                // A parse error only stops the Import-Package check; the Require-Bundle header is
                // still examined below.
                BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1001E"), be);
            }
        }

        value = bundle.getHeader("Require-Bundle");

        if (value != null) {

            try {
                ManifestElement[] elems = ManifestElement.parseHeader("Require-Bundle", value);
                String[] imports = new String[elems.length];
                for (int i = 0; i < elems.length; ++i) {
                    String option = elems[i].getValue();
                    imports[i] = option;
                }

                // Uses the same cached finder as the import check, so references are computed only
                // once per build.
                String unused[] = getFinder(project).getUnusedRequireBundles(imports);
                if (unused != null) {
                    int line = BdeManifestValidator.getHeaderLocation(bundleFile, "Require-Bundle");
                    IMarker marker = null;
                    for (int i = 0; i < unused.length; ++i) {
                        marker = reporter.report("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker", BdeEclipsePlugin.getFormattedString(
                                "BundleManifestChecker.UnusedBundle", unused[i]), line, CompilerFlags.getFlag(project, "compiler.p.unused-reference"));
                    }
                }

            } catch (BundleException be) {
                // The error is logged rather than thrown, so the builder finishes normally even
                // when the header is malformed.
                BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1001E"), be);
            }
        }

    }

    // check the utilized packages against What Export or Import and tell user.
    private void checkSecondaryReference(IFile bundleFile, IProject project, BundleErrorReporter reporter) {
        // For each secondary-referenced package, isImport means some available bundle exports it,
        // and isRequire means one of the listed plugins provides it.
        boolean isImport = false;
        boolean isRequire = false;
        // The same finder instance is later used by checkImportReference during this build.
        SecondaryReferences secondary = getFinder(project).getSecondaryReferencedPackages();
        Iterator it = secondary.getPackagesIterator();

        while (it.hasNext()) {
            String packageName = it.next().toString();
            String[] plugins = secondary.getPluginsFor(packageName);
            isImport = false;
            isRequire = false;
            // is the package exported by an available bundle
            if (BdeManifestValidator.getAvailableExportedPackages(projectID).containsKey(packageName))
                isImport = true;

            // Maps plugin IDs to models for the project recorded in projectID; only IPluginModel
            // values are examined below.
            HashMap bundles = BdeManifestValidator.getAvailableBundles(projectID);

            for (int i = 0; i < plugins.length; i++) {
                boolean found = false;
                // A plugin that is missing from the map, or whose model is not an IPluginModel,
                // leaves found false and is removed below.
                if (bundles.containsKey(plugins[i]) && bundles.get(plugins[i]) instanceof IPluginModel) {
                    IPluginModel model = (IPluginModel) bundles.get(plugins[i]);
                    if (model.getBundleDescription() != null) {
                        // A name match in the bundle description's export list is enough to count
                        // the plugin as a provider.
                        ExportPackageDescription[] providedPkgs = model.getBundleDescription().getExportPackages();
                        for (int j = 0; j < providedPkgs.length; ++j) {
                            // is it valid provided package
                            if (providedPkgs[j].getName().equals(packageName)) {
                                isRequire = true;
                                found = true;
                            }
                        }
                    }
                    // check library exports
                    if (!isRequire && !ModifiedDerivativeSource.isBundle(model)) {
                        IPluginBase base = model.getPluginBase();
                        IPluginLibrary[] libs = base.getLibraries();
                        IJavaProject jp = JavaCore.create(project);
                        for (int l = 0; l < libs.length; ++l) {
                            // A fully exported library is checked by looking for a package
                            // fragment with the exact name in its root within this Java project.
                            if (libs[l].isFullyExported()) {
                                try {
                                    IPackageFragmentRoot root;

                                    root = jp.findPackageFragmentRoot(ModifiedDerivativeSource.getLibraryPath(base, libs[l]));
                                    // A library with no package fragment root in this project is
                                    // skipped; a JavaModelException skips it in the same way.
                                    if (root == null)
                                        continue;

                                    IJavaElement[] children = root.getChildren();
                                    for (int d = 0; d < children.length; ++d) {
                                        if (packageName.equals(((IPackageFragment) children[d]).getElementName())) {
                                            isRequire = true;
                                            found = true;
                                        }
                                    }
                                } catch (JavaModelException e) {
                                }

                            } else if (libs[l].isExported()) {
                                // does this export the package?
                                String[] filters = libs[l].getContentFilters();
                                // Only an exact filter matches: for the package "a.b" the test
                                // string is "a.b.*", so a filter "a.*" does not count.
                                String test = packageName.concat(".*");
                                for (int p = 0; p < filters.length; ++p) {
                                    if (test.equals(filters[p])) {
                                        isRequire = true;
                                        found = true;
                                    }
                                }
                            }
                        }
                    }

                }
                // Plugins that provide nothing are removed, so the later getPluginsFor call and
                // the marker text are built only from the plugins that were kept.
                if (!found) {
                    // remove this plugin
                    secondary.removePlugin(packageName, plugins[i]);
                }
            }

            // If we need to manage the dependencies for this project, do that
            // and go on to the next one.
            boolean manage = false;
            // Used only if loading the settings fails; otherwise it is replaced at the point where
            // the stored preference is read.
            boolean prefereRequire = ProjectSettings.defaultPackageDependencyPreference() == ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE;
            String bundleID = null;
            try {
                ProjectSettings settings = null;
                // The XML file takes priority; without it, settings come from the project
                // preferences, whose default is manage=true with Require-Bundle preferred.
                IFile projSettings = project.getFile(PROJECT_SETTINGS_FILENAME);
                if (projSettings.exists())
                    settings = new ProjectSettings(projSettings);
                else
                    settings = new ProjectSettings(project);
                manage = settings.isManagePackageDependencies();
                int preference = settings.getPackageDependencyPreference();
                prefereRequire = preference == ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE;
                // Takes the first plugin still listed after the removals above; this is done
                // inside the try block, so a failure here leaves manage false.
                if (isRequire)
                    bundleID = secondary.getPluginsFor(packageName)[0];
            } catch (Exception e) {
                // Catch-all for exceptions to do with reading from/writing to the settings file
                // Such exceptions should not prevent the manifest to be read or written.
            }

            if (manage) {
                // Create a BundleManifest, modify and update it
                BundleManifest manifest = new BundleManifest(project);
                // Example: with Import-Package preferred and both flags true, doRequire is false
                // and doImport is true, so the import is added; with only isRequire true, the code
                // falls through to addRequireBundle.
                boolean doRequire = prefereRequire && isRequire;
                boolean doImport = !doRequire && isImport;
                if (doRequire)
                    manifest.addRequireBundle(bundleID);
                else if (doImport)
                    manifest.addImportPackage(packageName);
                else if (isImport)
                    manifest.addImportPackage(packageName);
                else if (isRequire)
                    manifest.addRequireBundle(bundleID);

                try {
                    // Writes the modified manifest; a failure is logged and processing continues
                    // with the next package.
                    manifest.update();
                } catch (CoreException ce) {
                    BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1002E") + project.getName(), ce);
                }

            } else {
                // User doesn't want to manage dependencies, so just show a warning
                String info = secondary.toString(packageName);
                String msg;
                // When the description contains a comma, the text after the first comma is passed
                // as a second message argument; for example "x,y,z" gives "y,z".
                if (info.indexOf(",") != -1) {
                    String mults = info.substring(info.indexOf(",") + 1);
                    msg = BdeEclipsePlugin.getFormattedString("BundleManifestChecker.UsingWeakReferenceFrom", new String[] {
                            packageName, mults });
                } else {
                    msg = BdeEclipsePlugin.getFormattedString("BundleManifestChecker.UsingWeakReference", packageName);
                }

                try {
                    IMarker marker = null;
                    // Users must fill missing dependencies

                    if (isImport && isRequire) {
                        marker = reporter.report("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker", msg, 1, CompilerFlags
                                .getFlag(project, "compiler.p.secondary-dep"));
                        if (marker != null)
                            marker.setAttribute("fixtype", "ImportRequire");
                    } else if (isImport) {
                        marker = reporter.report("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker", msg, BdeManifestValidator.getHeaderLocation(
                                bundleFile, "Import-Package"), CompilerFlags.getFlag(project, "compiler.p.secondary-dep"));
                        if (marker != null)
                            marker.setAttribute("fixtype", "Import");
                    } else if (isRequire) {
                        marker = reporter.report("com.ibm.pvc.tools.bde.eclipse.bdereferenceproblemmarker", msg, BdeManifestValidator.getHeaderLocation(
                                bundleFile, "Require-Bundle"), CompilerFlags.getFlag(project, "compiler.p.secondary-dep"));
                        if (marker != null)
                            marker.setAttribute("fixtype", "Require");
                    } else {
                        // This skips only this package. Packages after this one are still
                        // checked.
                        continue;
                    }
                    // Stores the package description on the marker; the message keeps only the
                    // part after the first comma.
                    if (marker != null)
                        marker.setAttribute("information", secondary.toString(packageName));
                } catch (CoreException ce) {
                    BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1003E"), ce);
                }
            }

        }

    }

    /**
     * Validation reports problems through the given reporter; projectID is updated afterwards,
     * even for a manifest that has problems.
     */
    private void checkManifestFile(IFile bundleFile, BundleErrorReporter reporter) {
        BdeManifestValidator bdeManifestValidator = new BdeManifestValidator(bundleFile, reporter);
        bdeManifestValidator.validateContent();
        projectID = bdeManifestValidator.getProjectID();

    }

    /**
     * Creates the finder lazily, so builds that run no reference check never construct one.
     */
    private SecondaryReferenceFinder getFinder(IProject project) {
        if (finder == null) {
            this.finder = new SecondaryReferenceFinder(project);
        }
        return finder;
    }

    /**
     * An inner class, so it can set the checkSecondary and checkManifest fields of the builder
     * that is running.
     */
    class BundleDeltaVisitor implements IResourceDeltaVisitor {
        private IProgressMonitor monitor;

        public BundleDeltaVisitor(IProgressMonitor mon) {
            monitor = mon;
        }

        /**
         * Returns false for matching files, since a file has no children to visit; all other
         * visits continue the walk to sibling resources.
         */
        public boolean visit(IResourceDelta delta) {
            IResource bnd = delta.getResource();
            if (bnd instanceof IFile) {
                IFile file = (IFile) bnd;
                IPath path = file.getFullPath();
                String str = path.toString();
                // Matches by path suffix, so a MANIFEST.MF anywhere in the project also triggers
                // the checks.
                if (str.endsWith("MANIFEST.MF")) {
                    // A removed manifest sets no flags and the walk continues; processDelta has
                    // already returned if the META-INF manifest is gone.
                    if (delta.getKind() != IResourceDelta.REMOVED) {
                        checkSecondary = true;
                        checkManifest = true;
                        // no need to validate deltas within the manifest
                        return false;
                    }
                } else if (str.endsWith(".class")) {
                    // Changed class files can change which packages are referenced, so only the
                    // reference checks are requested.
                    checkSecondary = true;
                    return false;
                } else if (str.endsWith("build.properties")) {
                    checkSecondary = true;
                    return false;
                }
            } else if (bnd instanceof IProject) {
                IProject pro = (IProject) bnd;
                // The walk does not descend into closed projects.
                return pro.isOpen();
            }
            // Folders and other non-file resources are always descended into, so changes nested
            // below them are still found.
            return true;
        }

    }

}
