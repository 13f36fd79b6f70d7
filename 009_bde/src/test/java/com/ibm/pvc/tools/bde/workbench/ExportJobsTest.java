/*
 * Exports bundle projects inside a running workbench, first through CreateJarBundleOperation and
 * CreateJxeBundleOperation directly, then through BundlePackageExportWizard by setting its
 * controls. The JXE support preference is turned on once before any test, and every test writes
 * into one shared temporary folder. Output file names therefore differ from test to test, so no
 * assertion can be met by another test's file. The last test finishes the wizard with nothing
 * selected and checks only the message it shows.
 */
package com.ibm.pvc.tools.bde.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.bde.runtime.CreateJxeBundleOperation;
import com.ibm.pvc.tools.bde.ui.export.BundlePackageExportWizard;

import java.io.File;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Bundle export as jar, folder and jxe (the jxe through the host's stand-in jar2jxe). */
@RunWith(IdeHostRunner.class)
public class ExportJobsTest {

	/**
	 * Shared by all tests in the class; created once in turnOnJxeSupport.
	 */
	private static File out;

	@BeforeClass
	public static void turnOnJxeSupport() throws Exception {
		// as a user turns it on in the workspace preferences; the host has jar2jxe at jre/bin of its install area
		BdePlugin.getDefault().getPreferenceStore().setValue("jxe_support", true);
		// The unique temporary file name is reused as a directory by deleting the file and making
		// a folder in its place.
		out = File.createTempFile("export", "dir");
		out.delete();
		out.mkdirs();
	}

	/**
	 * With sources excluded, the exported archives carry only built output.
	 */
	private static BuildPolicy policy() {
		BuildPolicy policy = new BuildPolicy();
		policy.setSourceInclude(false);
		return policy;
	}

	/** The jar operation builds the bundle into the export folder and knows its name and version. */
	@Test
	public void jarOperation() throws Exception {
		IProject project = RuntimeJobsTest.bundleProject("com.acme.jarred");
		CreateJarBundleOperation operation = new CreateJarBundleOperation(project);
		operation.setBuildPolicy(policy());
		operation.setJarExportLocation(new Path(out.getPath()));
		operation.setExportFileName("jarred.jar");
		// The jar is written to the export location under the set file name; the bundle name and
		// version are available only once this has run.
		operation.generateJarBundleData();
		assertEquals("com.acme.jarred 1.0.0", operation.getBundleName() + " " + operation.getBundleVersion());
		// The exported jar's manifest must name the project's bundle; the jar is closed so the
		// file is not left open.
		JarFile jar = new JarFile(new File(out, "jarred.jar"));
		assertEquals("com.acme.jarred", jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
		jar.close();
	}

	/** A prebuilt library jar that bin.includes lists is not one the export built, and stays in the project. */
	@Test
	public void prebuiltLibraryStays() throws Exception {
		IProject project = RuntimeJobsTest.bundleProject("com.acme.prebuilt");
		ProjectUtility.addNatureToProject(project, JavaCore.NATURE_ID);
		project.getFolder("src").create(true, true, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		Ui.write(project, "src/com/acme/prebuilt/A.java", "package com.acme.prebuilt;\npublic class A {\n}\n");
		Ui.write(project, "lib/pre.jar", "prebuilt");
		// bin.includes names code.jar, which the export builds from src/, and lib/pre.jar, which
		// already exists in the project; the assertion below checks that the export does not
		// delete the existing jar.
		Ui.write(project, "build.properties", "bin.includes = META-INF/, code.jar, lib/pre.jar\nsource.code.jar = src/\n");
		CreateJarBundleOperation operation = new CreateJarBundleOperation(project);
		operation.setBuildPolicy(policy());
		operation.setJarExportLocation(new Path(out.getPath()));
		operation.setExportFileName("prebuilt.jar");
		operation.generateJarBundleData();
		assertTrue(project.getFile("lib/pre.jar").exists());
	}

	/** The jxe operation runs jar2jxe on the built jar, and reports an option it does not know. */
	@Test
	public void jxeOperation() throws Exception {
		IProject project = RuntimeJobsTest.bundleProject("com.acme.jxe");
		CreateJxeBundleOperation operation = new CreateJxeBundleOperation(project);
		operation.setBuildPolicy(policy());
		operation.setJxeExportLocation(new Path(out.getPath()));
		operation.setExportFileName("com.acme.jxe.jxe");
		operation.setArchitecture(true);
		operation.generateJxeBundleData();
		// The first run, with no extra options, must succeed and leave the named jxe file in the
		// export folder.
		assertTrue(operation.getStatus().isOK());
		assertTrue(new File(out, "com.acme.jxe.jxe").isFile());

		// The same operation is reused with an unknown option and a new file name, so the error
		// status belongs to this run alone; its first child carries the tool's message.
		operation.setOptions("-noSuchOption");
		operation.setExportFileName("bad.jxe");
		operation.generateJxeBundleData();
		assertEquals(IStatus.ERROR, operation.getStatus().getSeverity());
		assertEquals("Unrecognized option: -noSuchOption", operation.getStatus().getChildren()[0].getMessage());
	}

	/** The export wizard writes the selected project as a jar, as a folder and as a jxe. */
	@Test
	public void exportWizard() throws Exception {
		IProject project = RuntimeJobsTest.bundleProject("com.acme.exported");
		final BundlePackageExportWizard wizard = new BundlePackageExportWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				// The destination is the second Combo on the page, so this lookup depends on the
				// page's control order.
				Combo destination = (Combo) Ui.controls(dialog.getCurrentPage().getControl(), Combo.class).get(1);
				destination.setText(out.getPath());
				check(dialog.button("Jxe"), true);
				check(dialog.button("Little endian"), true);
				dialog.finish();
				return null;
			}
		});
		// Names follow symbolic name, underscore, version; the little-endian choice adds the "_le"
		// suffix to the jxe name.
		assertTrue(new File(out, "com.acme.exported_1.0.0.jar").isFile());
		assertTrue(new File(out, "com.acme.exported_1.0.0_le.jxe").isFile());

		final BundlePackageExportWizard folderWizard = new BundlePackageExportWizard();
		folderWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		final Ui.Dialog folderDialog = Ui.open(folderWizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				Button folder = folderDialog.button("Unpacked folder");
				// The Bundle button is cleared without firing its listeners, while check below
				// sends events for the folder and Jxe buttons.
				folderDialog.button("Bundle").setSelection(false);
				check(folder, true);
				check(folderDialog.button("Jxe"), false);
				folderDialog.finish();
				return null;
			}
		});
		// An unpacked export is a folder named like the jar, holding the manifest.
		assertTrue(new File(out, "com.acme.exported_1.0.0/META-INF/MANIFEST.MF").isFile());
	}

	/** A user's slip: finishing with no project checked only says so. */
	@Test
	public void exportWithNoProjectSelected() throws Exception {
		final BundlePackageExportWizard wizard = new BundlePackageExportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		// The captured messages are matched as title, an empty field and the message text joined
		// by " | ".
		StringBuffer messages = Ui.answerMessages();
		Ui.finish(dialog);
		assertTrue(messages.toString(), messages.toString().indexOf("Export Bundles |  | Select at least one project to export.") >= 0);
	}

	/**
	 * setSelection alone sends no selection event in SWT, so listeners are notified explicitly to
	 * make the wizard react as it would to a click.
	 */
	static void check(Button button, boolean on) {
		button.setSelection(on);
		button.notifyListeners(SWT.Selection, new Event());
	}
}
