package com.ibm.pvc.tools.bde.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.ESProjectMigrationStartup;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.ApplicationProfileValidator;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.IESProject;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.bde.ui.project.ESConvertProjectWizard;
import com.ibm.pvc.tools.bde.ui.project.ESMigrateProjectWizard;
import com.ibm.pvc.tools.bde.ui.project.NewESBundleProjectWizard;
import com.ibm.pvc.tools.bde.ui.project.NewESFragmentProjectWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The project jobs, run through their wizards and operations as a user runs them. */
@RunWith(IdeHostRunner.class)
public class ProjectJobsTest {

	private static final String ES_NATURE = "com.ibm.pvc.tools.bde.ExtensionServicesNature";

	private static final String BASE = "http://www.ibm.com/pvc/eswe/WCTEO/base";

	private static Ui.Dialog wizard(INewWizard wizard, IStructuredSelection selection) throws Exception {
		wizard.init(PlatformUI.getWorkbench(), selection);
		return Ui.open(wizard);
	}

	/** New bundle and fragment projects get the plug-in structure, the ES nature and the chosen profile. */
	@Test
	public void newBundleAndFragmentProjects() throws Exception {
		final Ui.Dialog bundle = wizard(new NewESBundleProjectWizard(), StructuredSelection.EMPTY);
		Ui.sync(new Ui.Step() {
			public Object run() {
				bundle.text(0).setText("com.acme.hello");
				bundle.next();
				bundle.next();
				Combo profiles = (Combo) Ui.controls(bundle.getCurrentPage().getControl(), Combo.class).get(0);
				profiles.select(profiles.indexOf("Client Runtime Base"));
				profiles.notifyListeners(SWT.Selection, new Event());
				bundle.finish();
				return null;
			}
		});
		Ui.settle();
		IProject project = Ui.project("com.acme.hello");
		assertTrue(project.hasNature(ES_NATURE));
		assertTrue(project.hasNature("org.eclipse.pde.PluginNature"));
		assertEquals("com.acme.hello", new BundleManifest(project).getFieldValue("Bundle-SymbolicName").split(";")[0]);
		assertEquals(BASE, ESModel.getESProject(project).getApplicationProfile().getPlatformProfile().getURI().toString());

		final Ui.Dialog fragment = wizard(new NewESFragmentProjectWizard(), StructuredSelection.EMPTY);
		Ui.sync(new Ui.Step() {
			public Object run() {
				fragment.text(0).setText("com.acme.hello.nl1");
				fragment.next();
				fragment.text(5).setText("com.acme.hello");
				fragment.text(6).setText("1.0.0");
				fragment.next();
				fragment.finish();
				return null;
			}
		});
		Ui.settle();
		IProject nl = Ui.project("com.acme.hello.nl1");
		assertTrue(nl.hasNature(ES_NATURE));
		assertEquals("com.acme.hello", new BundleManifest(nl).getFieldValue("Fragment-Host").split(";")[0]);
	}

	private static IProject javaProject(String name, String[] natures) throws Exception {
		IProject project = Ui.project(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		return project;
	}

	/**
	 * Converting a plain Java project makes it a bundle project with the plug-in dependencies on its build
	 * path, whose exported jar holds its classes.
	 */
	@Test
	public void convertJavaProject() throws Exception {
		IProject project = javaProject("plain", new String[] { JavaCore.NATURE_ID });
		Ui.write(project, "src/com/acme/plain/Plain.java", "package com.acme.plain;\npublic class Plain {\n}\n");
		final Ui.Dialog dialog = wizard(new ESConvertProjectWizard(), new StructuredSelection(project));
		Ui.finish(dialog);
		Ui.settle();
		assertTrue(project.hasNature(ES_NATURE));
		assertTrue(project.getFile("META-INF/MANIFEST.MF").exists());
		assertTrue(Arrays.asList(JavaCore.create(project).getRawClasspath()).contains(
				JavaCore.newContainerEntry(new Path("org.eclipse.pde.core.requiredPlugins"))));

		File out = File.createTempFile("export", "dir");
		out.delete();
		out.mkdirs();
		CreateJarBundleOperation export = new CreateJarBundleOperation(project);
		export.setBuildPolicy(new BuildPolicy());
		export.setJarExportLocation(new Path(out.getPath()));
		export.generateJarBundleData();
		JarFile jar = new JarFile(new File(out, export.getExportFileName()));
		assertNotNull(jar.getEntry("com/acme/plain/Plain.class"));
		assertNull(jar.getEntry("com/acme/plain/Plain.java"));
		jar.close();
	}

	/**
	 * An old-style project, as the old tools left it on disk: the SMF nature, and bundle folders (named
	 * as their bundles) on its class path.
	 */
	private static IProject legacyProject(String name, String[] bundles) throws Exception {
		File dir = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), name);
		write(new File(dir, ".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>" + name
				+ "</name><comment></comment><projects></projects><buildSpec></buildSpec><natures>"
				+ "<nature>org.eclipse.jdt.core.javanature</nature><nature>com.ibm.smf.tools.project.SMFNature</nature></natures></projectDescription>");
		String entries = "";
		for (int i = 0; i < bundles.length; i++) {
			entries += "<classpathentry kind=\"lib\" path=\"" + bundles[i] + "\"/>";
			write(new File(dir, bundles[i] + "/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-Name: " + bundles[i]
					+ "\nBundle-SymbolicName: " + bundles[i] + "\nBundle-Version: 1.0.0\nImport-Package: org.osgi.framework\n");
		}
		write(new File(dir, ".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><classpath><classpathentry kind=\"src\" path=\"src\"/>"
				+ "<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>" + entries
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		new File(dir, "src").mkdirs();
		IProject project = Ui.project(name);
		project.create(null);
		project.open(null);
		return project;
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The migrate wizard turns a checked old-style project of two bundle folders into two bundle projects. */
	@Test
	public void migrateWizard() throws Exception {
		IProject project = legacyProject("legacy", new String[] { "api", "impl" });
		final Ui.Dialog dialog = wizard(new ESMigrateProjectWizard(), new StructuredSelection(project));
		Ui.finish(dialog);
		Ui.settle();
		assertFalse(project.exists());
		IProject impl = Ui.project("legacy_impl");
		assertTrue(impl.hasNature(ES_NATURE));
		assertFalse(impl.hasNature("com.ibm.smf.tools.project.SMFNature"));
		assertEquals("impl", new BundleManifest(impl).getFieldValue("Bundle-SymbolicName").split(";")[0]);
		assertTrue(Ui.project("legacy_api").hasNature(ES_NATURE));
	}

	/** At startup, old-style projects in the workspace are migrated, one bundle project per bundle folder. */
	@Test
	public void migrateAtStartup() throws Exception {
		legacyProject("legacy.startup", new String[] { "one", "two" });
		new ESProjectMigrationStartup().earlyStartup();
		Ui.settle();
		IProject project = Ui.project("legacy.startup_two");
		assertTrue(project.hasNature(ES_NATURE));
		assertTrue(project.getFile("META-INF/MANIFEST.MF").exists());
		assertTrue(project.getFile("build.properties").exists());
	}

	/** A closed project in the workspace does not keep the old-style projects from being migrated at startup. */
	@Test
	public void migrateAtStartupBesideAClosedProject() throws Exception {
		javaProject("closed", new String[] { JavaCore.NATURE_ID }).close(null);
		legacyProject("legacy.closed", new String[] { "one", "two" });
		new ESProjectMigrationStartup().earlyStartup();
		Ui.settle();
		assertTrue(Ui.project("legacy.closed_two").hasNature(ES_NATURE));
	}

	/** An old-style project with one bundle folder and no source folder is migrated in place. */
	@Test
	public void migrateAtStartupWithoutSourceFolder() throws Exception {
		IProject project = legacyProject("legacy.nosrc", new String[] { "only" });
		Ui.write(project, ".classpath", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><classpath><classpathentry kind=\"lib\" path=\"only\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		new ESProjectMigrationStartup().earlyStartup();
		Ui.settle();
		assertTrue(project.hasNature(ES_NATURE));
	}

	/** The ES nature brings the manifest builder, and the profile's services go into the manifest. */
	@Test
	public void projectModel() throws Exception {
		IProject project = RuntimeJobsTest.bundleProject("com.acme.model");
		ICommand[] builders = project.getDescription().getBuildSpec();
		assertEquals("com.ibm.pvc.tools.bde.eclipse.BundleManifestBuilder", builders[builders.length - 1].getBuilderName());
		IESProject esProject = ESModel.getESProject(project);
		PlatformProfile base = PlatformProfileRegistry.getInstance().getPlatformProfile(BASE);
		esProject.updateDependencies(new ApplicationProfile(base, base.getApplicationServices()));
		assertTrue(new BundleManifest(project).getImportServices().contains("org.osgi.service.http.HttpService"));
	}

	/**
	 * Run > Run..., Client Runtime, New, Run starts the device runtimes' target platform (as the
	 * startup plug-in sets it) with the base profile's bundles and the workspace bundles, and a console; so does a new
	 * configuration after an IDE restart (the tools and the device server restarted). The workspace also holds a
	 * plug-in project without the bundle nature, which the device server cannot read.
	 */
	@Test
	public void launchConfiguration() throws Exception {
		Ui.useDeviceRuntimesTarget();
		Ui.answerMessages();
		// other tests left projects with errors in the workspace: launch anyway, as a user who says "always" to the question
		DebugUIPlugin.getDefault().getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "always");
		RuntimeJobsTest.bundleProject("com.acme.base", "Export-Package: com.acme.base\n");
		RuntimeJobsTest.bundleProject("com.acme.user", "Import-Package: com.acme.base\n");
		IProject plain = javaProject("com.acme.plugin", new String[] { JavaCore.NATURE_ID, "org.eclipse.pde.PluginNature" });
		Ui.write(plain, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.acme.plugin\n"
				+ "Bundle-Version: 1.0.0\n");
		Platform.getJobManager().join("BundleRegistrationJob", null);
		String console = runFromRunDialog();
		assertTrue(console, console.indexOf("ACTIVE      com.ibm.pvc.webcontainer_") > 0); // it needs com.ibm.rcp.util, which the device server finds
		assertTrue(console, console.indexOf("RESOLVED    com.acme.user_1.0.0") > 0);

		org.osgi.framework.Bundle tools = Platform.getBundle("com.ibm.pvc.tools.bde"), server = Platform.getBundle("com.tivoli.eDMS");
		tools.stop();
		server.stop();
		server.start();
		tools.start();
		BdePlugin.appServiceBundleMap.clear(); // a restarted IDE has looked nothing up yet
		console = runFromRunDialog();
		assertTrue(console, console.indexOf("ACTIVE      com.ibm.pvc.webcontainer_") > 0); // it needs com.ibm.rcp.util, which the device server finds
		assertTrue(console, console.indexOf("RESOLVED    com.acme.user_1.0.0") > 0);
	}

	/** Run > Run..., Client Runtime, New, Run: what the runtime's console lists once it has started; the runtime is ended. */
	private static String runFromRunDialog() throws Exception {
		final ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
				"com.ibm.pvc.tools.bde.launch.WCTMERuntime");
		List launched = Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunches());
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						new StructuredSelection(type), "org.eclipse.debug.ui.launchGroup.run");
			}
		});
		// the dialog is the visible one before its shell is made
		LaunchConfigurationsDialog visible = null;
		for (int i = 0; i < 100 && (visible == null || visible.getShell() == null); i++) {
			Thread.sleep(100);
			visible = (LaunchConfigurationsDialog) LaunchConfigurationsDialog.getCurrentlyVisibleLaunchConfigurationDialog();
		}
		final Shell dialog = visible.getShell();
		int configurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type).length;
		// New, again until it has made a configuration: pressed before the dialog has selected the type, it makes none
		for (int i = 0; i < 100 && DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(type).length == configurations; i++) {
			Thread.sleep(100);
			Ui.sync(new Ui.Step() {
				public Object run() {
					List bars = Ui.controls(dialog, ToolBar.class);
					for (int i = 0; i < bars.size(); i++) {
						ToolItem[] items = ((ToolBar) bars.get(i)).getItems();
						for (int j = 0; j < items.length; j++)
							if ("New launch configuration".equals(items[j].getToolTipText()))
								items[j].notifyListeners(SWT.Selection, new Event());
					}
					return null;
				}
			});
		}
		Ui.sync(new Ui.Step() {
			public Object run() {
				List buttons = Ui.controls(dialog, Button.class);
				for (int i = 0; i < buttons.size(); i++)
					if (((Button) buttons.get(i)).getText().equals("&Run")) {
						((Button) buttons.get(i)).notifyListeners(SWT.Selection, new Event());
						break; // the dialog closes
					}
				return null;
			}
		});
		ILaunch launch = null;
		for (int i = 0; i < 600 && launch == null; i++) {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			for (int j = 0; j < launches.length; j++)
				if (!launched.contains(launches[j]) && launches[j].getProcesses().length > 0)
					launch = launches[j];
			Thread.sleep(100);
		}
		try {
			return Ui.bundlesOnConsole(launch, "ACTIVE      com.ibm.pvc.webcontainer_", "RESOLVED    com.acme.user_1.0.0");
		} finally {
			launch.terminate();
		}
	}

	/**
	 * The contributed profiles are read with their texts; an application profile made for an
	 * older platform profile with a service the installed one lacks gets a problem marker.
	 */
	@Test
	public void platformProfiles() throws Exception {
		PlatformProfile base = PlatformProfileRegistry.getInstance().getPlatformProfile(BASE);
		assertEquals("Client Runtime Base", base.getName());
		assertEquals(5, base.getApplicationServices().size());
		assertEquals(6, PlatformProfileRegistry.getInstance().getPlatformProfile("http://www.ibm.com/pvc/eswe/WCTEO/full")
				.getApplicationServices().size());

		IProject project = RuntimeJobsTest.bundleProject("com.acme.profiled");
		project.getFile(".applicationProfile").create(new ByteArrayInputStream(("<ApplicationProfile><PlatformProfile ID=\"" + BASE
				+ "\" Version=\"0.9.0\" Name=\"Old base\"><JCL Name=\"JRE\" Type=\"ECLIPSE_JRE\"/>"
				+ "<ApplicationService ID=\"com.acme.gone\" Name=\"Gone service\"/></PlatformProfile>"
				+ "<UsesApplicationService ID=\"com.acme.gone\"/></ApplicationProfile>").getBytes()), true, null);
		IStatus status = new ApplicationProfileValidator(project).validate();
		assertEquals(IStatus.ERROR, status.getSeverity());
		IMarker[] markers = project.getFile(".applicationProfile").findMarkers("com.ibm.pvc.tools.bde.ApplicationProfileProblemMarker", true, 0);
		assertEquals(1, markers.length);
		assertEquals("The application service Gone service is not part of the platform profile.", markers[0].getAttribute(IMarker.MESSAGE));
	}
}
