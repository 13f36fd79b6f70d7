/*
 * Drives the platform builder through the workbench as a user would, asserting on the profile
 * file, problem markers and the built images. The tests share one workspace and depend on each
 * other's results: a1 creates the project that a2, a3, a7 and a8 edit, a4 builds the first image,
 * and a8 must confirm overwriting it. All widget work goes through ui(), which runs a Callable
 * synchronously on the display thread and rethrows its failure on the test thread. waitFor() polls
 * a condition for up to about three minutes. Widgets are found by walking the SWT control tree by
 * type and visible text.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.host.ide.WorkbenchDriver;
import com.ibm.pvc.tools.bde.runtime.InstallBundleOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The platform builder as its user runs it in the IDE: the device runtimes as the target platform, a platform project
 * made with the wizard, its profile edited and saved, the image built with the project's action.
 * The methods run in name order; each goes on from where the one before left the workspace.
 */
@RunWith(IdeHostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformBuilderIdeTest {

	/**
	 * Name of the main platform project; project() and profile() with no argument use it.
	 */
	static final String PROJECT = "demo";

	/**
	 * Name of the second project, built by a6 as a tar.gz image and unpacked into "headless-image"
	 * under the run directory.
	 */
	static final String HEADLESS = "headless";

	/** The image's Java runtime, from the target's J2SE plug-in. */
	static final String JAVA = "rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/java";

	/**
	 * Runs once before any test and leaves three projects in the workspace for the platform wizard
	 * to offer. It then blocks until PDE has models for the feature and the application plug-in
	 * and until no BundleRegistrationJob is left, so a1 sees a settled workspace.
	 */
	@BeforeClass
	public static void useTheDeviceRuntimes() throws Exception {
		// OK to the startup question: the device runtimes are the target platform
		WorkbenchDriver.useDeviceRuntimesTarget();

		// a plug-in project of the workspace that declares an application
		IProject hello = ResourcesPlugin.getWorkspace().getRoot().getProject("org.example.hello");
		// The Extension Services nature on top of the PDE nature is why a4 expects this plug-in
		// also to be staged as a jar bundle.
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(hello.getName());
		description.setNatureIds(new String[] { "org.eclipse.pde.PluginNature", "com.ibm.pvc.tools.bde.ExtensionServicesNature" });
		// Files can only be created in an open project, so it is created and opened before
		// create() is called.
		hello.create(description, null);
		hello.open(null);
		// create() makes the META-INF folder first because it does not exist yet.
		create(hello.getFile("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: org.example.hello;singleton:=true\nBundle-Version: 1.0.0\n"
				+ "Require-Bundle: org.eclipse.core.runtime\n");
		// The application extension id "app" joined to the symbolic name gives
		// "org.example.hello.app", which a1 expects as startup.workbench.type and a4 finds after
		// -application in the script.
		create(hello.getFile("plugin.xml"), "<?xml version=\"1.0\"?>\n<?eclipse version=\"3.2\"?>\n<plugin>\n"
				+ "<extension id=\"app\" point=\"org.eclipse.core.runtime.applications\">"
				+ "<application><run class=\"org.example.hello.App\"/></application></extension>\n</plugin>\n");
		// bin.includes names the manifest folder and plugin.xml, so both go into the built
		// plug-in; a4 finds plugin.xml under shared/eclipse/plugins.
		create(hello.getFile("build.properties"), "bin.includes = META-INF/,plugin.xml\n");
		// a plain plug-in project beside it
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("org.example.plain");
		description = ResourcesPlugin.getWorkspace().newProjectDescription(plain.getName());
		// This one has only the PDE nature and no application.
		description.setNatureIds(new String[] { "org.eclipse.pde.PluginNature" });
		plain.create(description, null);
		plain.open(null);
		create(plain.getFile("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: org.example.plain\nBundle-Version: 1.0.0\nRequire-Bundle: org.eclipse.core.runtime\n");
		// and a feature project that holds org.example.hello
		IProject feature = ResourcesPlugin.getWorkspace().getRoot().getProject("org.example.hello.feature");
		description = ResourcesPlugin.getWorkspace().newProjectDescription(feature.getName());
		// The feature lists org.example.hello 1.0.0; a8 picks it in feature mode and expects both
		// the feature and that plug-in under shared/eclipse.
		description.setNatureIds(new String[] { "org.eclipse.pde.FeatureNature" });
		feature.create(description, null);
		feature.open(null);
		create(feature.getFile("feature.xml"), "<?xml version=\"1.0\"?>\n<feature id=\"org.example.hello.feature\" "
				+ "version=\"1.0.0\"><plugin id=\"org.example.hello\" version=\"1.0.0\"/></feature>\n");
		create(feature.getFile("build.properties"), "bin.includes = feature.xml\n");
		// findFeatureModel returns null until PDE has indexed the new project, and waitFor keeps
		// polling while the result is null.
		waitFor(new Callable() {
			public Object call() {
				return PDECore.getDefault().getFeatureModelManager().findFeatureModel("org.example.hello.feature");
			}
		});
		waitFor(new Callable() {
			public Object call() {
				return PDECore.getDefault().getModelManager().findModel("org.example.hello");
			}
		});
		// the bundle tools register the target's bundles with the device management server
		waitFor(new Callable() {
			public Object call() {
				// Boolean.FALSE counts as not ready in waitFor, so this returns once the job
				// manager finds no job of that family.
				return Boolean.valueOf(Job.getJobManager().find("BundleRegistrationJob").length == 0);
			}
		});
	}

	/**
	 * Runs the wizard with the SWT configuration, zip format and four checked plug-ins, then reads
	 * back the saved profile. org.example.hello is checked from the same tree as the system
	 * plug-ins, yet it lands in custom.workspace.plugins, not in runtime.system.plugins.
	 */
	@Test
	public void a1_wizardCreatesPlatformProject() throws Exception {
		newPlatformProject(PROJECT, "SWT configuration", "zip", new String[] { "org.example.hello",
				"com.ibm.pvc.webcontainer", "com.ibm.pvc.txncontainer", "com.ibm.pvc.ejb" });
		IProject project = project();
		assertTrue(project.hasNature("com.ibm.eswe.builder.eswenature"));
		assertTrue(project.getFolder("output").exists());
		assertTrue(project.getFile("build.xml").exists());
		assertTrue(project.getFile("eostruts.properties").exists());
		// This counts launch configurations in the whole workspace, so it holds only while no
		// earlier step has created one.
		assertEquals(1, DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length);
		Properties profile = profile();
		assertEquals("Linux", profile.getProperty("device.os"));
		assertEquals("CustomSystemPlugins.WCTSWTConfiguration", profile.getProperty("runtime.configuration"));
		assertEquals("plugin", profile.getProperty("selection.mode"));
		// Selections are stored as id:version with a trailing comma after each entry.
		assertEquals("org.example.hello:1.0.0,", profile.getProperty("custom.workspace.plugins"));
		String system = profile.getProperty("runtime.system.plugins");
		// The whole list is the assertion message, so a failure shows what was selected.
		assertTrue(system, system.indexOf("com.ibm.pvc.webcontainer:1.0.0,") >= 0);
		assertTrue(system, system.indexOf("com.ibm.pvc.ejb:2.1.0,") >= 0);
		// the framework and the runtime that the configuration requires
		assertTrue(system, system.indexOf("org.eclipse.osgi:3.3.0.v20070530,") >= 0);
		// The framework and runtime were not checked in the wizard; the configuration adds them.
		assertTrue(system, system.indexOf("org.eclipse.core.runtime:3.3.100.v20070530,") >= 0);
		assertEquals("org.example.hello.app", profile.getProperty("startup.workbench.type"));
		assertEquals("PlatformLanguages.en;", profile.getProperty("language.group1"));
		assertEquals("PlatformLanguages.ar;", profile.getProperty("language.group2"));
		// the empty location was not taken: the project's output folder is
		assertEquals(project.getLocation().append("output").toOSString(), profile.getProperty("output.location"));
	}

	/**
	 * Toggles Console on the Startup Options page and saves. The toggle must make the editor dirty
	 * and the save must clear that flag. The option must also reach the profile. a4 later expects
	 * -console in the image's startup line, so it depends on this save.
	 */
	@Test
	public void a2_editorSavesTheEditedProfile() throws Exception {
		final IFile file = project().getFile("platform.properties");
		// The editor is returned out of ui() so that isDirty() can be checked again after the
		// save, off the UI thread.
		final IEditorPart editor = (IEditorPart) ui(new Callable() {
			public Object call() throws Exception {
				IEditorPart editor = IDE.openEditor(page(), file);
				assertEquals("com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditor", editor.getSite().getId());
				Shell shell = editor.getSite().getShell();
				tab(shell, "Startup Options");
				// click() flips a check button's selection before notifying, so the page's
				// listener reads the new state.
				click(button(shell, "Console"));
				assertTrue(editor.isDirty());
				editor.doSave(null);
				return editor;
			}
		});
		assertFalse(editor.isDirty());
		assertTrue(profile().getProperty("startup.program.argus").indexOf("-console") >= 0);
		// Depth 0 with subtypes included: only problem markers on the profile file itself count.
		assertEquals(0, file.findMarkers(IMarker.PROBLEM, true, 0).length);
	}

	/**
	 * Saving with a custom Java runtime but no executable location must leave exactly one problem
	 * marker, with the message naming the page. Switching back to the default runtime and saving
	 * must remove it.
	 */
	@Test
	public void a3_editorMarksAnInvalidProfileUntilItIsMended() throws Exception {
		final IFile file = project().getFile("platform.properties");
		ui(new Callable() {
			public Object call() throws Exception {
				IEditorPart editor = IDE.openEditor(page(), file);
				Shell shell = editor.getSite().getShell();
				tab(shell, "Platform Options");
				// a custom Java runtime needs the location of its java executable
				select(combo(shell, "Custom Java runtime"), "Custom Java runtime");
				editor.doSave(null);
				IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, 0);
				// The marker appears on save, not on selection, so the check follows doSave.
				assertEquals(1, markers.length);
				assertEquals("The Platform Profile is invalid:Platform Options page", markers[0].getAttribute(IMarker.MESSAGE));
				select(combo(shell, "Default J2SE runtime"), "Default J2SE runtime");
				editor.doSave(null);
				assertEquals(0, file.findMarkers(IMarker.PROBLEM, true, 0).length);
				// The last change is already saved, so the editor closes without a prompt; false
				// means do not ask.
				page().closeEditor(editor, false);
				return null;
			}
		});
		// jvm.type holds the value from the last save, the default runtime.
		assertEquals("PlatformOptions.J2SE", profile().getProperty("jvm.type"));
	}

	/**
	 * Builds the image with the project's menu action. No image exists yet, so no overwrite prompt
	 * is expected. The zip is unpacked into "image" in the run directory and checked file by file.
	 * The script's first step is run there, and the bundle staging directory is checked.
	 */
	@Test
	public void a4_buildActionBuildsThePlatformImage() throws Exception {
		buildWithTheProjectAction(project(), false);

		File output = project().getLocation().append("output").toFile();
		assertFalse("the temporary image is removed", new File(output, "temp").exists());
		// unzip() copies without replacing, so "image" must not hold an earlier unpack.
		File image = unzip(new File(output, "platform.zip"), "image");
		String[] present = { "startup.sh", "platform.props", "launcherUtility.jar", "eclipse/eclipse", "eclipse/startup.jar",
				"eclipse/configuration/config.ini", "eclipse/plugins/org.eclipse.osgi_3.3.0.v20070530/META-INF/MANIFEST.MF",
				"eclipse/plugins/org.eclipse.core.runtime_3.3.100.v20070530/META-INF/MANIFEST.MF",
				"eclipse/plugins/com.ibm.pvc.webcontainer_1.0.0/META-INF/MANIFEST.MF",
				"rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/META-INF/MANIFEST.MF",
				"rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/java",
				"shared/eclipse/plugins/org.example.hello_1.0.0/plugin.xml" };
		// Each path must be a regular file, not just a directory, and the failing path is the
		// message.
		for (int i = 0; i < present.length; i++)
			assertTrue(present[i], new File(image, present[i]).isFile());
		// the J2SE plug-in goes in by the Java runtime step only
		assertFalse(new File(image, "eclipse/plugins/com.ibm.rcp.j2se.linux.x86_1.0.0").exists());

		// Lines are split on \n only; index 2 is the third line, which runs the launcher utility,
		// and index 3 starts the platform.
		String[] script = read(new File(image, "startup.sh")).split("\n");
		// The utility runs with the Java runtime from the target's J2SE plug-in, the path held in
		// JAVA.
		assertEquals(JAVA + " -cp launcherUtility.jar com.ibm.pvc.tools.platformbuilder.anttask.LaunchUtil", script[2]);
		// -console comes from a2's edit; -Xj9 must be the last argument.
		assertTrue(script[3], script[3].startsWith("rcp/rcplauncher -application org.example.hello.app -console"));
		assertTrue(script[3], script[3].endsWith(" -Xj9"));
		// the script's first step, in the image: the install file and the links point into it
		run(image, "launcherUtility.jar", "LaunchUtil");
		// LaunchUtil writes absolute paths into these files, so the expected values use the
		// canonical image path.
		Properties install = load(new File(image, "rcp/rcpinstall.properties"));
		assertEquals(new File(image, "eclipse/startup.jar").getCanonicalPath(), install.getProperty("cp"));
		assertEquals(image.getCanonicalPath(), load(new File(image, ".rcp.install.id")).getProperty("WED_dir"));
		// The link file points the platform at the rcp folder inside the unpacked image.
		assertEquals(image.getCanonicalPath() + "/rcp", load(new File(image, "eclipse/links/rcp.link")).getProperty("path"));
		// the workspace plug-in is an Extension Services bundle: it is also built as a jar bundle
		assertTrue(InstallBundleOperation.getBundleStagingDirectory().append("org.example.hello_tmp.jar").toFile().isFile());
	}

	/**
	 * device.os is overridden to Windows XP and the preprocess task must refuse, because the
	 * target has no Windows launcher. AntRunner reports the task's failure as a CoreException,
	 * whose message is checked.
	 */
	@Test
	public void a5_preprocessRefusesATargetWithoutTheOsLauncher() throws Exception {
		Map properties = new HashMap();
		// User properties take precedence over the value that platform.properties gives in ant(),
		// because Ant properties cannot be reset once set.
		properties.put("device.os", "Windows XP");
		try {
			ant("<preprocess/>", properties);
			// fail() throws an AssertionError, which the CoreException catch does not swallow.
			fail("a target platform without eclipse.exe was taken for Windows");
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("The target platform has no launcher for the target operating system.") >= 0);
		}
	}

	/**
	 * A second project with the headless configuration and tar.gz format, built and unpacked with
	 * the system tar, checks the headless script, the plug-in layout and both link files.
	 */
	@Test
	public void a6_headlessProjectBuildsItsImage() throws Exception {
		newPlatformProject(HEADLESS, "Headless configuration", "tar.gz", new String[] { "com.ibm.pvc.webcontainer" });
		assertEquals("CustomSystemPlugins.HeadlessConfiguration", profile(HEADLESS).getProperty("runtime.configuration"));
		// This is a new project with no image yet, so no overwrite prompt is expected.
		buildWithTheProjectAction(project(HEADLESS), false);

		// the tar.gz image, unpacked as its user does
		File image = new File("headless-image").getAbsoluteFile();
		// tar runs with the new folder as its working directory; inheritIO sends its output to the
		// test's console, and exit status 0 is required.
		image.mkdirs();
		assertEquals(0, new ProcessBuilder("tar", "xzf", project(HEADLESS).getLocation().append("output/platform.tar.gz")
				.toOSString()).directory(image).inheritIO().start().waitFor());
		// Both lines are searched with indexOf > 0, so they may sit anywhere after the first
		// character. The leading "\n" in the first search makes that command start a line.
		String script = read(new File(image, "startup.sh"));
		assertTrue(script, script.indexOf("\n" + JAVA + " -cp launcherUtilityForHeadless.jar "
				+ "com.ibm.pvc.tools.platformbuilder.anttask.LaunchUtilForHeadless\n") > 0);
		assertTrue(script, script.indexOf(" -Dosgi.framework=file:eclipse/plugins/org.eclipse.osgi_3.3.0.v20070530 "
				+ "-Dosgi.configuration.area=file:eclipse/configuration -cp eclipse/startup.jar org.eclipse.core.launcher.Main ") > 0);
		assertTrue(new File(image, "eclipse/plugins/org.eclipse.osgi_3.3.0.v20070530").isDirectory());
		assertTrue(new File(image, "eclipse/plugins/com.ibm.pvc.webcontainer_1.0.0").isDirectory());
		// the servlet API goes where the target's other plug-ins go, where the runtime's config.ini finds it
		assertTrue(new File(image, "eclipse/plugins/org.apache.geronimo.specs.geronimo-servlet_2.5_spec_1.2.0").isDirectory());
		assertTrue(new File(image, "eclipse/startup.jar").isFile());
		// the script's first step, in the image
		run(image, "launcherUtilityForHeadless.jar", "LaunchUtilForHeadless");
		// The headless utility writes a link to the shared folder as well as to rcp.
		assertEquals(image.getCanonicalPath() + "/rcp", load(new File(image, "eclipse/links/rcp.link")).getProperty("path"));
		assertEquals(image.getCanonicalPath() + "/shared", load(new File(image, "eclipse/links/shared.link")).getProperty("path"));
	}

	/**
	 * Unchecks com.ibm.pvc.ejb, which a1 checked, then clicks Add Required Plug-ins. It waits
	 * until the item is checked again, because com.ibm.pvc.txncontainer is still checked and needs
	 * it.
	 */
	@Test
	public void a7_addRequiredPluginsChecksWhatTheCheckedOnesNeed() throws Exception {
		final IFile file = project().getFile("platform.properties");
		final CTabFolder editor = (CTabFolder) ui(new Callable() {
			public Object call() throws Exception {
				CTabFolder editor = tab(IDE.openEditor(page(), file).getSite().getShell(), "System Plug-ins");
				Tree tree = (Tree) find(editor, Tree.class, null);
				TreeItem ejb = find(tree, tree.getItems(), "com.ibm.pvc.ejb");
				// setChecked does not notify listeners; the Selection event with detail CHECK
				// does, as a user's click on the box would.
				ejb.setChecked(false);
				Event e = new Event();
				e.detail = SWT.CHECK;
				e.item = ejb;
				tree.notifyListeners(SWT.Selection, e);
				return editor;
			}
		});
		// The click is queued with asyncExec so the test thread does not wait for its handler. The
		// result is then polled, each poll in its own syncExec.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				click(button(editor, "Add Required Plug-ins"));
			}
		});
		// com.ibm.pvc.txncontainer requires com.ibm.pvc.ejb: the device management server says so
		waitFor(new Callable() {
			public Object call() throws Exception {
				return ui(new Callable() {
					public Object call() {
						Tree tree = (Tree) find(editor, Tree.class, null);
						// find() re-walks the tree on each poll, so it reads the current item
						// rather than one the handler may have rebuilt.
						return Boolean.valueOf(find(tree, tree.getItems(), "com.ibm.pvc.ejb").getChecked());
					}
				});
			}
		});
	}

	/**
	 * Switches the profile to feature mode, checks one target feature and the workspace feature,
	 * saves, and rebuilds. a4 already wrote platform.zip, so the build must confirm the overwrite.
	 * The new zip is read in place, not unpacked.
	 */
	@Test
	public void a8_featureModeBuildsTheChosenFeatures() throws Exception {
		final IFile file = project().getFile("platform.properties");
		ui(new Callable() {
			public Object call() throws Exception {
				IEditorPart part = IDE.openEditor(page(), file);
				CTabFolder editor = tab(part.getSite().getShell(), "System Plug-ins");
				// After this button the tree lists features instead of plug-ins, so check() looks
				// up feature ids.
				click(button(editor, "Select features"));
				Tree tree = (Tree) find(editor, Tree.class, null);
				check(tree, "com.ibm.pvc.wct.runtimes");
				check(tree, "org.example.hello.feature");
				part.doSave(null);
				return null;
			}
		});
		Properties profile = profile();
		assertEquals("feature", profile.getProperty("selection.mode"));
		// Feature selections use the same id:version, trailing-comma form as plug-in selections.
		assertEquals("com.ibm.pvc.wct.runtimes:1.0.0,", profile.getProperty("runtime.system.features"));
		assertEquals("org.example.hello.feature:1.0.0,", profile.getProperty("custom.workspace.features"));

		// true makes buildWithTheProjectAction expect and accept the Warning dialog about the
		// existing image.
		buildWithTheProjectAction(project(), true);
		ZipFile zip = new ZipFile(project().getLocation().append("output/platform.zip").toFile());
		try {
			String[] present = { "eclipse/features/com.ibm.pvc.wct.runtimes_1.0.0/feature.xml",
					"eclipse/plugins/org.eclipse.equinox.http_1.0.100.v20070423/META-INF/MANIFEST.MF",
					"eclipse/plugins/com.ibm.pvc.txncontainer_1.0.0/META-INF/MANIFEST.MF",
					"shared/eclipse/features/org.example.hello.feature_1.0.0/feature.xml",
					"shared/eclipse/plugins/org.example.hello_1.0.0/plugin.xml" };
			// Each missing entry fails with its own name.
			assertEntries(zip, present);
			// only the plug-ins the chosen features name
			assertNull(zip.getEntry("eclipse/plugins/org.eclipse.equinox.launcher_1.3.201.v20161025-1711/META-INF/MANIFEST.MF"));
		} finally {
			// The zip is closed even when an assertion fails.
			zip.close();
		}
	}

	/**
	 * Runs the copySpecifiedJVM task on its own, with the profile overridden to a custom runtime
	 * whose location is the IDE host's java executable. Only the executable is named, yet
	 * lib/rt.jar must arrive beside bin, so the runtime's home folder is copied, not the single
	 * file.
	 */
	@Test
	public void a9_customJavaRuntimeGoesInWithItsHome() throws Exception {
		// the java executable of another Java runtime: the IDE host's jre/
		File java = new File(new URL(Platform.getInstallLocation().getURL(), "jre/bin/java").getPath());
		Map properties = new HashMap();
		properties.put("jvm.type", "PlatformOptions.Custom");
		properties.put("jvm.custom.location", java.getPath());
		// ${basedir} is the project folder because the generated build file says basedir="." and
		// lives in the project.
		ant("<property file=\"eostruts.properties\"/><copySpecifiedJVM desDir=\"${basedir}/custom\"/>", properties);
		// The runtime goes under the J2SE plug-in's jre folder inside desDir.
		File jre = project().getLocation().append("custom/rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre").toFile();
		assertTrue(new File(jre, "bin/java").isFile());
		assertTrue(new File(jre, "lib/rt.jar").isFile());
	}

	// --- the IDE, as a user drives it ---

	/** File > New > Project > Platform Project: the wizard's pages with the configuration, format, plug-ins given. */
	static void newPlatformProject(final String name, final String configuration, final String format,
			final String[] plugins) throws Exception {
		// the wizard's plug-ins page asks the device management server, which builds the workspace bundles under the
		// workspace lock, while the page's model listener waits for the UI thread: start when the builds are done
		WorkbenchDriver.settle();
		// The wizard is opened in one UI call and driven in a second. Because the dialog does not
		// block, the first call can return its shell.
		final Shell shell = (Shell) ui(new Callable() {
			public Object call() throws Exception {
				INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
						.findWizard("com.ibm.pvc.tools.platformbuilder.wizard.PlatformBuilderProjectWizard")
						.createWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), wizard);
				// Without this, open() would run the dialog's event loop and not return until the
				// dialog closed, holding the test thread in syncExec.
				dialog.setBlockOnOpen(false);
				dialog.open();
				return dialog.getShell();
			}
		});
		ui(new Callable() {
			public Object call() {
				((Text) find(shell, Text.class, null)).setText(name);
				click(button(shell, "Next >"));
				// platform options: Linux on a PC is taken from the host
				select(combo(shell, configuration), configuration);
				select(combo(shell, format), format);
				// the harmless mistake: an empty output location
				textAfter(shell, "Output location").setText("");
				click(button(shell, "Next >"));
				// system plug-ins: plug-in mode, a few plug-ins
				Tree tree = (Tree) find(shell, Tree.class, null);
				// Each check() expands tree items as it searches, so nested plug-ins are found.
				for (int i = 0; i < plugins.length; i++)
					check(tree, plugins[i]);
				// Two Next clicks in a row pass one page unchanged.
				click(button(shell, "Next >"));
				click(button(shell, "Next >"));
				// two languages, one of each group
				check((Table) find(shell, Table.class, null), "English");
				check((Table) find(shell, Table.class, null), "Arabic");
				click(button(shell, "Next >"));
				// Images are built later by buildWithTheProjectAction, so the build on creation is
				// switched off.
				Button build = button(shell, "Build the platform image when the project is created");
				// click() toggles a check button, so it is clicked only when already selected.
				if (build.getSelection())
					click(build);
				click(button(shell, "Finish"));
				return null;
			}
		});
	}

	/** Project Explorer: the project's context menu, Build Platform Image..., Finish. */
	static void buildWithTheProjectAction(final IProject project, boolean overwrite) throws Exception {
		// Shows the Project Explorer, selects the project, and returns the context menu's Build
		// Platform Image... item. If the item is missing, the error lists every item text seen,
		// separated by |.
		final MenuItem item = (MenuItem) ui(new Callable() {
			public Object call() throws Exception {
				IViewPart explorer = page().showView("org.eclipse.ui.navigator.ProjectExplorer");
				((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
				Menu menu = ((Viewer) explorer.getSite().getSelectionProvider()).getControl().getMenu();
				// The context menu's items are filled by its Show listeners, so the event is sent
				// before reading getItems().
				menu.notifyListeners(SWT.Show, new Event());
				MenuItem[] items = menu.getItems();
				String texts = "";
				for (int i = 0; i < items.length; i++) {
					if ("Build Platform Image...".equals(items[i].getText()))
						return items[i];
					texts += items[i].getText() + "|";
				}
				throw new AssertionError("no Build Platform Image... in the project's menu: " + texts);
			}
		});
		// Queued with asyncExec so the test thread can go on and wait for the wizard by its title.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				item.notifyListeners(SWT.Selection, new Event());
			}
		});
		// shell() polls until a visible shell with exactly this title exists.
		final Shell wizard = shell("Build Platform Image");
		ui(new Callable() {
			public Object call() {
				// The wizard proposes the project's output folder, where the tests then look for
				// the image.
				assertEquals(project.getLocation().append("output").toOSString(),
						textAfter(wizard, "Output location").getText());
				return null;
			}
		});
		// Finish may ask first, in a dialog of its own
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Queued too, since Finish may open the Warning dialog and wait on it.
				click(button(wizard, "Finish"));
			}
		});
		// Only an existing image brings the Warning dialog, so callers must pass true exactly when
		// a build ran before.
		if (overwrite) {
			final Shell confirm = shell("Warning");
			ui(new Callable() {
				public Object call() {
					// The label text must match exactly, apart from & characters, for find() to
					// see it.
					assertNotNull(find(confirm, Label.class, "The platform image already exists. Overwrite it?"));
					click(button(confirm, "OK"));
					return null;
				}
			});
		}
		// the export job ends in the packing, which reports in a dialog
		final Shell done = shell("Build Platform");
		ui(new Callable() {
			public Object call() {
				assertNotNull(find(done, Label.class, "The platform image was built."));
				click(button(done, "OK"));
				return null;
			}
		});

	}

	/**
	 * The main project, named by PROJECT.
	 */
	static IProject project() {
		return project(PROJECT);
	}

	/**
	 * getProject returns a handle whether or not the project exists.
	 */
	static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * The active window's page, where editors and views are opened.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the tasks as the project's build.xml does: Ant in the IDE, platform.properties read first. */
	static void ant(String tasks, Map properties) throws Exception {
		// The build file is deleted first because creating a file that already exists fails.
		IFile file = project().getFile("test-build.xml");
		if (file.exists())
			file.delete(true, null);
		// platform.properties is loaded before the given tasks, as the project's build.xml does.
		// Properties passed by the caller still win, because Ant does not reset a set property.
		create(file, "<project default=\"t\" basedir=\".\"><property file=\"platform.properties\"/><target name=\"t\">"
				+ tasks + "</target></project>");
		AntRunner runner = new AntRunner();
		runner.setBuildFileLocation(file.getLocation().toOSString());
		runner.addUserProperties(properties);
		// The project's only target "t" runs, and a failing task surfaces as a CoreException from
		// run().
		runner.run(new NullProgressMonitor());
	}

	/**
	 * Checks entry names only; the message is the missing name.
	 */
	static void assertEntries(ZipFile zip, String[] present) {
		for (int i = 0; i < present.length; i++)
			assertNotNull(present[i], zip.getEntry(present[i]));
	}

	/**
	 * Reads the whole file into a string.
	 */
	static String read(File file) throws IOException {
		return read(new FileInputStream(file));
	}

	static String read(ZipFile zip, String entry) throws IOException {
		return read(zip.getInputStream(zip.getEntry(entry)));
	}

	/**
	 * Reads in 4096-byte chunks until read() gives no more bytes and closes the stream. ISO-8859-1
	 * maps every byte to one char, so any content decodes without error.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toString("ISO-8859-1");
	}

	/** Waits for the shell with this title to open. */
	static Shell shell(final String title) throws Exception {
		// Each poll looks at the display's shells on the UI thread and returns the first visible
		// one whose title equals the given text. Null keeps waitFor polling.
		return (Shell) waitFor(new Callable() {
			public Object call() throws Exception {
				return ui(new Callable() {
					public Object call() {
						Shell[] shells = Display.getDefault().getShells();
						for (int i = 0; i < shells.length; i++)
							if (shells[i].isVisible() && title.equals(shells[i].getText()))
								return shells[i];
						return null;
					}
				});
			}
		});
	}

	/** Clicks the editor tab with this text; returns the editor's page folder. */
	static CTabFolder tab(Composite root, String text) {
		// Searches every CTabFolder under root, hidden ones too, for an item with exactly this
		// text. setSelection alone does not notify, so a Selection event with the item is sent to
		// make the page switch. The folder is returned so later lookups can search only that
		// editor.
		List folders = new ArrayList();
		collect(root, CTabFolder.class, folders);
		for (int f = 0; f < folders.size(); f++) {
			CTabFolder folder = (CTabFolder) folders.get(f);
			CTabItem[] items = folder.getItems();
			for (int i = 0; i < items.length; i++)
				if (text.equals(items[i].getText())) {
					folder.setSelection(items[i]);
					Event e = new Event();
					e.item = items[i];
					folder.notifyListeners(SWT.Selection, e);
					return folder;
				}
		}
		throw new AssertionError("no tab " + text);
	}

	static Properties profile() throws Exception {
		return profile(PROJECT);
	}

	/**
	 * Reads the profile's current contents through the workspace, so values written by the last
	 * save are seen.
	 */
	static Properties profile(String project) throws Exception {
		Properties p = new Properties();
		InputStream in = project(project).getFile("platform.properties").getContents();
		p.load(in);
		in.close();
		return p;
	}

	/**
	 * Loads a properties file written into an unpacked image.
	 */
	static Properties load(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		p.load(in);
		in.close();
		return p;
	}

	/** Unpacks the image as its user does, into a folder of the test's run directory. */
	static File unzip(File file, String folder) throws IOException {
		// The folder is resolved against the process's working directory. Files.copy without
		// options throws if a file already exists, so each call needs an empty target folder.
		File root = new File(folder).getAbsoluteFile();
		ZipFile zip = new ZipFile(file);
		try {
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File f = new File(root, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent folders are made for every file, since a zip need not hold directory
				// entries before its files.
				f.getParentFile().mkdirs();
				Files.copy(zip.getInputStream(entry), f.toPath());
			}
		} finally {
			zip.close();
		}
		return root;
	}

	/** Runs a step of the image's startup script in the image's folder, with the Java runtime the script names. */
	static void run(File image, String jar, String main) throws Exception {
		// The JAVA path is relative, so running in the image folder makes it resolve inside the
		// image. It is passed to sh, and the class is the utility's fully qualified name. Exit
		// status 0 is required.
		Process p = new ProcessBuilder("sh", JAVA, "-cp", jar, "com.ibm.pvc.tools.platformbuilder.anttask." + main)
				.directory(image).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	/**
	 * Runs the Callable on the display thread and waits for it. Slot 0 takes the result and slot 1
	 * any Throwable, so an assertion failing inside UI code reaches the test thread, not the event
	 * loop.
	 */
	static Object ui(final Callable c) throws Exception {
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Throwable e) {
					result[1] = e;
				}
			}
		});
		// Exceptions are rethrown as they are; any other Throwable, such as an AssertionError, is
		// rethrown as an Error.
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw (Error) result[1];
		return result[0];
	}

	/**
	 * Polls up to 1800 times, 100 ms apart, for about 180 s plus the time of the calls. Any result
	 * other than null or Boolean.FALSE ends the wait and is returned. On timeout, the error lists
	 * each shell's title, marked "(hidden)" when invisible, with the texts of its first five
	 * labels, so the blocking dialog can be seen.
	 */
	static Object waitFor(Callable c) throws Exception {
		for (int i = 0; i < 1800; i++) {
			Object o = c.call();
			if (o != null && !Boolean.FALSE.equals(o))
				return o;
			Thread.sleep(100);
		}
		String shells = (String) ui(new Callable() {
			public Object call() {
				String titles = "";
				Shell[] shells = Display.getDefault().getShells();
				for (int i = 0; i < shells.length; i++)
				{
					titles += shells[i].getText() + (shells[i].isVisible() ? "|" : "(hidden)|");
					List labels = new ArrayList();
					collect(shells[i], Label.class, labels);
					// At most five labels per shell keep the timeout message short.
					for (int l = 0; l < labels.size() && l < 5; l++)
						titles += ((Label) labels.get(l)).getText() + "|";
				}
				return titles;
			}
		});
		throw new AssertionError("waited in vain; shells: " + shells);
	}

	/**
	 * Only buttons and labels have text here, and & characters are removed, so "&Finish" matches
	 * "Finish". Any other control gives null, so find() with a text matches only buttons and
	 * labels.
	 */
	static String text(Control c) {
		String s = c instanceof Button ? ((Button) c).getText() : c instanceof Label ? ((Label) c).getText()
				: null;
		return s == null ? null : s.replaceAll("&", "");
	}

	/**
	 * Depth-first in child order, returning the first match. Invisible controls and everything
	 * under them are skipped, so a wizard's hidden pages and an editor's unselected tabs are not
	 * searched. A null text matches any visible control of the type.
	 */
	static Control find(Composite root, Class type, String text) {
		Control[] children = root.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isVisible() && type.isInstance(children[i])
					&& (text == null || text.equals(text(children[i]))))
				return children[i];
			if (children[i] instanceof Composite && children[i].isVisible()) {
				Control c = find((Composite) children[i], type, text);
				if (c != null)
					return c;
			}
		}
		return null;
	}

	static Button button(Composite root, String text) {
		// Fails the test with the text when no visible button has it.
		Button b = (Button) find(root, Button.class, text);
		assertNotNull("no button " + text, b);
		return b;
	}

	/**
	 * Returns the control right after the label among its siblings. If that control is a Text it
	 * is returned; otherwise it is searched as a Composite. It returns null when the label is the
	 * last sibling.
	 */
	static Text textAfter(Composite root, String label) {
		Control l = find(root, Label.class, label);
		assertNotNull("no label " + label, l);
		Control[] siblings = l.getParent().getChildren();
		for (int i = 0; i < siblings.length - 1; i++)
			if (siblings[i] == l)
				return siblings[i + 1] instanceof Text ? (Text) siblings[i + 1]
						: (Text) find((Composite) siblings[i + 1], Text.class, null);
		return null;
	}

	/**
	 * Unlike find(), collect() includes invisible combos; the first one in tree order whose items
	 * include the text wins.
	 */
	static CCombo combo(Composite root, String item) {
		List all = new ArrayList();
		collect(root, CCombo.class, all);
		for (int i = 0; i < all.size(); i++)
			if (((CCombo) all.get(i)).indexOf(item) >= 0)
				return (CCombo) all.get(i);
		throw new AssertionError("no combo offers " + item);
	}

	/**
	 * Adds every matching descendant, visible or not, in depth-first order, parents before their
	 * children.
	 */
	static void collect(Composite root, Class type, List found) {
		Control[] children = root.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Composite)
				collect((Composite) children[i], type, found);
		}
	}

	static void select(CCombo combo, String item) {
		// select() does not notify listeners, so the Selection event is sent as a user's pick
		// would send it.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void click(Button button) {
		// Check and radio buttons toggle their selection first, as a real click would; push
		// buttons only get the event.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Expands every item (as a click on its twistie does) and checks the one labelled text. */
	static void check(Tree tree, String text) {
		// The search expands items on its way, so nested entries are reached; a missing item fails
		// the test with its text.
		TreeItem item = find(tree, tree.getItems(), text);
		assertNotNull("no tree item " + text, item);
		item.setChecked(true);
		Event e = new Event();
		e.detail = SWT.CHECK;
		e.item = item;
		tree.notifyListeners(SWT.Selection, e);
	}

	/**
	 * An item matches when its text equals the given text or starts with it plus a space or "(".
	 * For example, "a.b 1.0" and "a.b (1.0)" match "a.b", but "a.bc" does not. The first match in
	 * depth-first order is returned.
	 */
	static TreeItem find(Tree tree, TreeItem[] items, String text) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().startsWith(text + " ") || items[i].getText().startsWith(text + "(")
					|| items[i].getText().equals(text))
				return items[i];
			Event e = new Event();
			e.item = items[i];
			// The Expand event lets a tree that fills children lazily create them; setExpanded
			// does not send it.
			tree.notifyListeners(SWT.Expand, e);
			items[i].setExpanded(true);
			TreeItem found = find(tree, items[i].getItems(), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Only an exact text match counts; a missing item fails the test. The Selection event with
	 * detail CHECK lets the page record the check.
	 */
	static void check(Table table, String text) {
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].getText().equals(text)) {
				items[i].setChecked(true);
				Event e = new Event();
				e.detail = SWT.CHECK;
				e.item = items[i];
				table.notifyListeners(SWT.Selection, e);
				return;
			}
		throw new AssertionError("no table item " + text);
	}

	/**
	 * Only a missing direct parent folder is created, not deeper ones. The file is written as
	 * UTF-8, and creating it fails if it already exists.
	 */
	static void create(IFile file, String text) throws Exception {
		if (file.getParent() instanceof org.eclipse.core.resources.IFolder
				&& !file.getParent().exists())
			((org.eclipse.core.resources.IFolder) file.getParent()).create(true, true, null);
		file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
	}
}
