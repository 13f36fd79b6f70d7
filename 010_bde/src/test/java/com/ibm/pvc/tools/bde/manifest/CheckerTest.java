package com.ibm.pvc.tools.bde.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.Workbench;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The manifest builder's checks and its quick fixes, on bundle projects that the workspace builds. */
@RunWith(IdeHostRunner.class)
public class CheckerTest {

	/** A class path naming a missing jar, an import nobody exports and a bad native code clause are marked, each with its severity. */
	@Test
	public void manifestProblemsAreMarked() throws Exception {
		Workbench.ready();
		IProject project = Workbench.bundleProject("com.acme.bad", new String[] { "META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.acme.bad\nBundle-Version: 1.0.0\n"
						+ "Bundle-ClassPath: .,lib/missing.jar\n"
						+ "Import-Package: com.acme.nowhere\nBundle-NativeCode: lib/missing.so;processor=z80;osname=Linux\n",
				"build.properties", "source.. = src/\noutput.. = bin/\nbin.includes = META-INF/,.\n",
				"src/com/acme/bad/Bad.java", "package com.acme.bad;\npublic class Bad {\n}\n" });
		Workbench.build();
		String markers = Workbench.markers(project, BundleErrorReporter.BDE_MANIFEST_PROBLEM_MARKER_ID);
		assertTrue(markers, markers.contains("2 File lib/missing.jar does not exist in the project."));
		assertTrue(markers, markers.contains("2 Imported package com.acme.nowhere cannot be resolved."));
		assertTrue(markers, markers.contains("2 File lib/missing.so does not exist in the project."));
		assertTrue(markers, markers.contains("1 Invalid processor name z80 in the Bundle-NativeCode header."));
	}

	/** Bundle-Version may be left out: the headers after it are still checked. */
	@Test
	public void manifestWithoutVersionIsChecked() throws Exception {
		Workbench.ready();
		IProject project = Workbench.bundleProject("com.acme.noversion", new String[] { "META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.acme.noversion\n"
						+ "Import-Package: com.acme.nowhere\n",
				"build.properties", "bin.includes = META-INF/\n" });
		Workbench.build();
		String markers = Workbench.markers(project, BundleErrorReporter.BDE_MANIFEST_PROBLEM_MARKER_ID);
		assertTrue(markers, markers.contains("2 Imported package com.acme.nowhere cannot be resolved."));
	}

	/**
	 * A package used through a secondary bundle and unused imports are marked; the quick fix imports
	 * the package in the bundle editor, and once saved the manifest checks clean of it.
	 */
	@Test
	public void secondaryReferenceQuickFixAddsTheImport() throws Exception {
		Workbench.ready();
		final IProject project = Workbench.jobProject("com.acme.weak",
				"Require-Bundle: org.eclipse.equinox.common, org.eclipse.core.contenttype\nImport-Package: org.osgi.framework\n", false);
		Workbench.build();
		assertTrue(project.findMaxProblemSeverity(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE) < IMarker.SEVERITY_ERROR);
		String markers = Workbench.markers(project, BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID);
		assertTrue(markers, markers.contains("1 Package org.eclipse.core.runtime.jobs is used through a secondary bundle"));
		assertTrue(markers, markers.contains("1 Required bundle org.eclipse.core.contenttype is not used by the bundle."));
		assertTrue(markers, markers.contains("1 Imported package org.osgi.framework is not used by the bundle."));
		assertEquals(markers, 3, markers.split("\n").length);

		final IMarkerResolution[] fixes = new BdeManifestMarkerResolutionGenerator().getResolutions(weakOf(project));
		assertEquals(2, fixes.length);
		assertEquals("Add org.eclipse.core.runtime.jobs to Import-Package", fixes[0].getLabel());
		assertEquals("Add org.eclipse.core.jobs to Require-Bundle", fixes[1].getLabel());
		assertTrue(((IMarkerResolution2) fixes[1]).getDescription().contains("Require-Bundle"));
		Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				fixes[0].run(weakOf(project));
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().doSave(null);
				return null;
			}
		});
		Workbench.build();
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		assertTrue(manifest, manifest.replaceAll("\\s", "").contains("Import-Package:org.osgi.framework,org.eclipse.core.runtime.jobs"));
		markers = Workbench.markers(project, BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID);
		assertTrue(markers, markers.indexOf("secondary bundle") < 0);
	}

	/** With the project's SearchPackageDependencies setting off, the builder makes no reference checks. */
	@Test
	public void referenceChecksFollowTheProjectSetting() throws Exception {
		Workbench.ready();
		IProject project = Workbench.jobProject("com.acme.quiet", "Require-Bundle: org.eclipse.equinox.common\n", false);
		Workbench.build();
		assertTrue(Workbench.markers(project, BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID).length() > 0);
		IEclipsePreferences settings = new ProjectScope(project).getNode("com.ibm.pvc.tools.bde");
		settings.putBoolean("SearchPackageDependencies", false);
		settings.flush();
		Workbench.build();
		assertEquals("", Workbench.markers(project, BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID));
	}

	/** By default the builder manages the dependencies itself: it requires the bundle that provides the package. */
	@Test
	public void managedDependencyIsRequiredByTheBuilder() throws Exception {
		Workbench.ready();
		IProject project = Workbench.jobProject("com.acme.managed", "Require-Bundle: org.eclipse.equinox.common\n", true);
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		assertTrue(manifest, manifest.contains("Require-Bundle: org.eclipse.core.jobs, org.eclipse.equinox.common"));
		assertEquals("", Workbench.markers(project, BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID));
	}

	/** The reference marker that has a fix type: the one of a package used through a secondary bundle. */
	static IMarker weakOf(IProject project) throws Exception {
		IMarker[] markers = project.getFile("META-INF/MANIFEST.MF").findMarkers(
				BundleErrorReporter.BDE_REFERENCE_PROBLEM_MARKER_ID, false, IResource.DEPTH_ZERO);
		for (int i = 0; i < markers.length; i++)
			if (markers[i].getAttribute("fixtype") != null)
				return markers[i];
		throw new AssertionError("no marker with a fix type");
	}
}
