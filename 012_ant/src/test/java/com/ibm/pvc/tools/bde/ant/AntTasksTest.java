package com.ibm.pvc.tools.bde.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.bde.runtime.InstallBundleOperation;
import com.ibm.pvc.tools.bde.runtime.Runtime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.jar.JarFile;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/**
 * An Ant build file in the workspace, run by Eclipse's Ant runner in the IDE, exports bundle
 * projects as jar and jxe and installs one on a runtime. The runtime is this IDE's own framework with
 * the stand-in device agent, connected to the stand-in device management server.
 */
@RunWith(IdeHostRunner.class)
public class AntTasksTest {

	private static File out;

	@BeforeClass
	public static void setUp() throws Exception {
		Bundle tools = Platform.getBundle("com.ibm.pvc.tools.bde"); // started early by the workbench
		for (int i = 0; i < 600 && tools.getState() != Bundle.ACTIVE; i++)
			Thread.sleep(100);
		out = File.createTempFile("export", "dir");
		out.delete();
		out.mkdirs();
		// the tools' bundle registration says in a message box that the target platform is this IDE
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++)
					if (shells[i].getData() instanceof MessageDialog)
						shells[i].close();
				display.timerExec(500, this);
			}
		});
		bundleProject("com.acme.one");
		bundleProject("com.acme.two");
	}

	/** One jar per project, named as given or else BSN_version.jar. */
	@Test
	public void exportJarBundle() throws Exception {
		ant("<bde.exportJarBundle projects=\"com.acme.one, com.acme.two\" exportFileNames=\"one.jar\">\n"
				+ "\t<filedirectory path=\"" + out + "\"/>\n\t<buildpolicyinfo includeSource=\"false\"/>\n</bde.exportJarBundle>");
		assertEquals("com.acme.one", symbolicName(new File(out, "one.jar")));
		assertEquals("com.acme.two", symbolicName(new File(out, "com.acme.two_1.0.0.jar")));
	}

	/** A missing project among named ones: the others keep the names given for them. */
	@Test
	public void exportNamesStayWithTheirProjects() throws Exception {
		ant("<bde.exportJarBundle projects=\"com.acme.missing, com.acme.one\" exportFileNames=\"missing.jar, first.jar\">\n"
				+ "\t<filedirectory path=\"" + out + "\"/>\n</bde.exportJarBundle>");
		assertEquals("com.acme.one", symbolicName(new File(out, "first.jar")));
	}

	/** The jxe export converts the project's jar with jar2jxe. */
	@Test
	public void exportJxeBundle() throws Exception {
		ant("<bde.exportJxeBundle projects=\"com.acme.two\" exportFileNames=\"two.jxe\" endian=\"le\">\n"
				+ "\t<filedirectory path=\"" + out + "\"/>\n</bde.exportJxeBundle>");
		assertEquals("com.acme.two", symbolicName(new File(out, "two.jxe")));
	}

	/** bde.installBundle, as the install-on-runtime wizard writes it, installs the bundle on the runtime. */
	@Test
	public void installBundle() throws Exception {
		String device = connectRuntime();
		bundleProject("com.acme.three");
		ant("<bde.installBundle bundles=\"com.acme.three\" exportlocation=\"" + InstallBundleOperation.getBundleStagingDirectory()
				+ "\" exportfilenames=\"com.acme.three_1.0.0.jar\" isjar=\"true\">\n\t<runtimeinfo runtimeID=\"" + device + "\"/>\n"
				+ "\t<buildpolicyinfo includesource=\"false\" abortonerrors=\"false\" isdebugcompilation=\"true\" isverbosecompilation=\"false\"/>\n"
				+ "</bde.installBundle>");
		Bundle installed = null;
		for (int i = 0; i < 150 && installed == null; i++) {
			Thread.sleep(200);
			installed = Platform.getBundle("com.acme.three");
		}
		assertNotNull(installed);
	}

	/** A user's slip: no such project to export. The build goes through and writes nothing. */
	@Test
	public void exportOfAMissingProjectWritesNothing() throws Exception {
		File empty = new File(out, "empty");
		empty.mkdirs();
		ant("<bde.exportJarBundle projects=\"com.acme.missing\">\n\t<filedirectory path=\"" + empty + "\"/>\n</bde.exportJarBundle>");
		assertEquals(0, empty.list().length);
	}

	/** Writes the task into build.xml of a workspace project and runs it with Eclipse's Ant runner. */
	private static void ant(String task) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("build");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		IFile build = project.getFile("build.xml");
		ByteArrayInputStream content = new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<project name=\"build\" default=\"run\">\n<target name=\"run\">\n" + task + "\n</target>\n</project>\n")
				.getBytes("UTF-8"));
		if (build.exists())
			build.setContents(content, true, false, null);
		else
			build.create(content, true, null);
		AntRunner runner = new AntRunner();
		runner.setBuildFileLocation(build.getLocation().toOSString());
		runner.run();
	}

	/** A plug-in project that holds only a manifest, with the bundle tools' nature. */
	private static void bundleProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		project.getFolder("META-INF").create(true, true, null);
		project.getFile("META-INF/MANIFEST.MF").create(new ByteArrayInputStream(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + name + "\nBundle-Version: 1.0.0\n").getBytes("UTF-8")), true, null);
		project.getFile("build.properties").create(new ByteArrayInputStream("bin.includes = META-INF/\n".getBytes("UTF-8")), true, null);
		ProjectUtility.addNatureToProject(project, "org.eclipse.pde.PluginNature");
		ESModel.addESNature(project);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
	}

	/** Starts the device agent in this IDE and connects it as a remote runtime; returns the runtime's device name. */
	private static String connectRuntime() throws Exception {
		String port = System.getProperty("org.osgi.service.http.port");
		Platform.getBundle("com.ibm.osg.service.osgiagent").start();
		for (int i = 0; i < 50 && !DMSClientManager.getDefault().isServiceOK(); i++)
			Thread.sleep(100);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType("com.ibm.pvc.tools.bde.launch.RemoteRuntime")
				.newInstance(null, "runtime");
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", "127.0.0.1");
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", port);
		config.doSave().launch(ILaunchManager.RUN_MODE, null);
		Runtime runtime = null;
		for (int i = 0; i < 100 && (runtime == null || !"Connected".equals(runtime.getStat())); i++) {
			Thread.sleep(200);
			if (!BdePlugin.RuntimeRoot.getChildren().isEmpty())
				runtime = (Runtime) BdePlugin.RuntimeRoot.getChildren().get(0);
		}
		assertEquals("Connected", runtime.getStat());
		return runtime.getDeivceName();
	}

	private static String symbolicName(File jar) throws Exception {
		assertTrue(jar + " missing", jar.isFile());
		JarFile file = new JarFile(jar);
		try {
			return file.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
		} finally {
			file.close();
		}
	}
}
