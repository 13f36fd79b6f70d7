package com.ibm.pvc.tools.bde.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.repository.StorageServerDelegate;
import com.ibm.pvc.tools.bde.runtime.Bundle;
import com.ibm.pvc.tools.bde.runtime.Model;
import com.ibm.pvc.tools.bde.runtime.Runtime;

import com.ibm.pvc.tools.bde.INotifierTracker;
import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.bde.dms.DMSInterfaceAPI;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.bde.ui.export.FileStorageServerImportWizard;
import com.ibm.pvc.tools.bde.ui.runtime.BundleControlJob;
import com.ibm.pvc.tools.bde.ui.runtime.InstallOnRuntimeWizard;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.QueryClause;
import com.tivoli.dms.api.Software;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PDEState;
import org.eclipse.pde.internal.core.PluginPathFinder;
import org.eclipse.pde.internal.core.TargetPlatformResetJob;
import org.osgi.framework.BundleContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The jobs that talk to runtimes and HTTP, in the IDE host with its HTTP service on 127.0.0.1 and the
 * stand-in device management server. The runtime is this IDE's own framework with the stand-in
 * device agent: the launch, the agent and the server talk over HTTP as with a separate runtime.
 */
@RunWith(IdeHostRunner.class)
public class RuntimeJobsTest {

	private static String port;

	@BeforeClass
	public static void startAgent() throws Exception {
		// the IDE host starts its HTTP service (on 127.0.0.1) and the device management server
		port = System.getProperty("org.osgi.service.http.port");
		Platform.getBundle("com.ibm.osg.service.osgiagent").start();
		waitForServices();
		// the registration job, with the IDE itself as target platform, says so in a message box and stops
		Ui.answerMessages();
	}

	private static void waitForServices() throws Exception {
		for (int i = 0; i < 50 && !DMSClientManager.getDefault().isServiceOK(); i++)
			Thread.sleep(100);
	}

	private static String get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (conn.getResponseCode() != 200)
			return "HTTP " + conn.getResponseCode();
		InputStream in = conn.getInputStream();
		byte[] data = new byte[65536];
		int n, total = 0;
		while ((n = in.read(data, total, data.length - total)) > 0)
			total += n;
		in.close();
		return new String(data, 0, total, "UTF-8");
	}

	/** Stop keeps the device maps; start serves the repository and the call-back on the port it was given. */
	@Test
	public void startServesRepositoryAndCallBack() throws Exception {
		org.osgi.framework.Bundle bde = Platform.getBundle("com.ibm.pvc.tools.bde");
		bde.stop();
		assertTrue(new File(BdePlugin.getDefault().getStateLocation().toFile(), "maps").isFile());
		bde.start();
		Platform.getBundle("com.tivoli.eDMS").start(); // stop stopped it, start does not start it
		waitForServices();
		runtime = null;
		assertEquals(port, BdePlugin.getDefault().getBundle().getBundleContext().getProperty("org.osgi.service.http.port"));
		assertTrue(DMSClientManager.getServletURL(), DMSClientManager.getServletURL().endsWith(":" + port + "/agentCallBack"));
		assertEquals("", get("/agentCallBack?notificationID=1&job_type=INVENTORY&status=OK&jobID=1&deviceID=99").trim());
		assertEquals(port, String.valueOf(BdePlugin.fServerDelegateManager.getLocalRepository().getPort()));
	}

	/** /bdkresource serves workspace files by project and path. */
	@Test
	public void repositoryServesWorkspaceFiles() throws Exception {
		projectWithFile("served", "readme.txt", "hello");
		assertEquals("hello", get("/bdkresource/served/readme.txt"));
	}

	/** A file uploaded to a storage server lands under the workspace root, whatever its name says. */
	@Test
	public void uploadToStorageServer() throws Exception {
		StorageServerDelegate server = new StorageServerDelegate("here", "127.0.0.1", Integer.parseInt(port), "uploadfileservlet", "HTTP");
		server.uploadFile(new ByteArrayInputStream("bundle".getBytes()), "uploads/b.jar", true);
		File uploaded = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "uploads/b.jar");
		assertEquals(6, uploaded.length());
		server.uploadFile(new ByteArrayInputStream("x".getBytes()), "../escape.jar", true);
		assertTrue(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "escape.jar").isFile());
	}

	private static Runtime runtime;

	/** A remote runtime launch to this framework's agent; the runtime node, once connected. */
	private static synchronized Runtime connectedRuntime() throws Exception {
		if (runtime == null) {
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType("com.ibm.pvc.tools.bde.launch.RemoteRuntime")
					.newInstance(null, "local runtime");
			config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", "127.0.0.1");
			config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", port);
			ILaunch launch = config.doSave().launch(ILaunchManager.RUN_MODE, null);
			assertNotNull(launch);
			for (Iterator i = BdePlugin.RuntimeRoot.getChildren().iterator(); i.hasNext();) {
				Model child = (Model) i.next();
				if (child.getName().equals("local runtime"))
					runtime = (Runtime) child;
			}
			for (int i = 0; i < 100 && runtime != null && !"Connected".equals(runtime.getStat()); i++)
				Thread.sleep(200);
		}
		return runtime;
	}

	/** The launch connects the agent, whose inventory job completes back into the runtime view. */
	@Test
	public void remoteRuntimeLaunchConnects() throws Exception {
		Runtime rt = connectedRuntime();
		assertNotNull(rt);
		assertEquals("Connected", rt.getStat());
		assertEquals("runtime-" + port, rt.getDeivceName());
		assertTrue(find(rt, "com.ibm.pvc.tools.bde") != null);
	}

	private static Bundle find(Runtime rt, String name) {
		for (Iterator i = rt.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof Bundle && ((Bundle) child).getName().equals(name))
				return (Bundle) child;
		}
		return null;
	}

	private static IProject projectWithFile(String name, String file, String text) throws Exception {
		IProject project = Ui.project(name);
		project.create(null);
		project.open(null);
		project.getFile(file).create(new ByteArrayInputStream(text.getBytes()), true, null);
		return project;
	}

	/** A plug-in project that holds only a manifest: a bundle that needs no compiling. */
	static IProject bundleProject(String name) throws Exception {
		return bundleProject(name, "");
	}

	/** The same, with more manifest headers (lines). */
	static IProject bundleProject(String name, String headers) throws Exception {
		IProject project = Ui.project(name);
		project.create(null);
		project.open(null);
		project.getFolder("META-INF").create(true, true, null);
		project.getFile("META-INF/MANIFEST.MF").create(new ByteArrayInputStream(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + name + "\nBundle-Version: 1.0.0\n" + headers).getBytes()), true, null);
		project.getFile("build.properties").create(new ByteArrayInputStream("bin.includes = META-INF/\n".getBytes()), true, null);
		ProjectUtility.addNatureToProject(project, "org.eclipse.pde.PluginNature");
		ESModel.addESNature(project);
		Ui.settle();
		return project;
	}

	/** Install on runtime builds the bundle's jar, and the runtime installs and starts it. */
	@Test
	public void installOnRuntime() throws Exception {
		final Runtime rt = connectedRuntime();
		IProject project = bundleProject("com.acme.installed");
		final InstallOnRuntimeWizard wizard = new InstallOnRuntimeWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				org.eclipse.swt.widgets.List runtimes = (org.eclipse.swt.widgets.List) Ui.controls(dialog.getCurrentPage().getControl(),
						org.eclipse.swt.widgets.List.class).get(0);
				runtimes.setSelection(runtimes.indexOf(rt.getName()));
				runtimes.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				dialog.finish();
				return null;
			}
		});
		org.osgi.framework.Bundle installed = null;
		for (int i = 0; i < 100 && (installed == null || find(rt, "com.acme.installed") == null); i++) {
			Thread.sleep(200);
			installed = Platform.getBundle("com.acme.installed");
		}
		assertNotNull(installed);
		assertEquals(org.osgi.framework.Bundle.ACTIVE, installed.getState());
		assertEquals("ACTIVE", find(rt, "com.acme.installed").getStat());
	}

	/** Starting a bundle from the runtime view starts it on the runtime and shows its new state. */
	@Test
	public void startBundleFromRuntimeView() throws Exception {
		final Runtime rt = connectedRuntime();
		File plugins = File.createTempFile("runtime", "bundles");
		plugins.delete();
		plugins.mkdirs();
		targetBundle(plugins, "com.acme.controlled", null);
		final org.osgi.framework.Bundle controlled = BdePlugin.getDefault().getBundle().getBundleContext()
				.installBundle(new File(plugins, "com.acme.controlled_1.0.0.jar").toURI().toString());
		Ui.sync(new Ui.Step() {
			public Object run() {
				rt.refresh();
				return null;
			}
		});
		for (int i = 0; i < 150 && find(rt, "com.acme.controlled") == null; i++)
			Thread.sleep(200);
		assertEquals("INSTALLED", stat(rt, "com.acme.controlled"));
		Ui.sync(new Ui.Step() {
			public Object run() {
				Action start = new Action() {
				};
				start.setId("com.ibm.pvc.tools.bde.ui.runtime.BundleStart");
				BundleControlJob delegate = new BundleControlJob();
				delegate.selectionChanged(start, new StructuredSelection(find(rt, "com.acme.controlled")));
				delegate.run(start);
				return null;
			}
		});
		for (int i = 0; i < 150 && !"ACTIVE".equals(stat(rt, "com.acme.controlled")); i++)
			Thread.sleep(200);
		assertEquals(org.osgi.framework.Bundle.ACTIVE, controlled.getState());
		assertEquals("ACTIVE", stat(rt, "com.acme.controlled"));
	}

	private static String stat(Runtime rt, String name) {
		Bundle bundle = find(rt, name);
		return bundle == null ? null : bundle.getStat();
	}

	/** Launching a client runtime configuration gets -console added to its program arguments. */
	@Test
	public void runtimeLaunchGetsConsole() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType("com.ibm.pvc.tools.bde.launch.WCTMERuntime")
				.newInstance(null, "client runtime");
		config.setAttribute("progargs", "-os linux");
		ILaunch launch = new Launch(config.doSave(), ILaunchManager.RUN_MODE, null);
		manager.addLaunch(launch);
		assertEquals("-os linux -console", launch.getLaunchConfiguration().getAttribute("progargs", ""));
		manager.removeLaunch(launch);
	}

	/** A new workspace bundle is jarred into the plug-in's state and registered with the device management server. */
	@Test
	public void workspaceBundleIsRegistered() throws Exception {
		bundleProject("com.acme.registered");
		File jar = new File(BdePlugin.getDefault().getStateLocation().toFile(), "wsp/com.acme.registered+1.0.0.jar");
		for (int i = 0; i < 100 && !jar.isFile(); i++)
			Thread.sleep(100);
		assertTrue(jar.isFile());
		Query query = new Query();
		QueryClause clause = new QueryClause();
		clause.setAttribute("SOFTWARE_URL");
		clause.setOperator("=");
		clause.setValue("*");
		query.setQueryClause(clause);
		Software[] all = DMSClientManager.getSoftwareService().getSoftwareFromQuery(query);
		String urls = "";
		for (int i = 0; i < all.length; i++)
			urls += all[i].getSoftwareURL() + " ";
		assertTrue(urls, urls.indexOf("/bdkdmsresource/%7Ccom.acme.registered%2B1.0.0.jar") >= 0);
	}

	/** The startup notifier's shape, as INotifierTracker reads it by reflection. */
	public interface Notifier {
		int ALREADY_SET = 1;
		int ENVIRONMENT_UPDATED = 2;
		int getStatus();
	}

	public static class UpdatedEnvironment implements Notifier {
		public int getStatus() {
			return ENVIRONMENT_UPDATED;
		}
	}

	/** A notifier saying the environment was updated starts the bundle registration. */
	@Test
	public void environmentUpdateStartsRegistration() throws Exception {
		Job.getJobManager().join("BundleRegistrationJob", null);
		Constructor tracker = INotifierTracker.class.getDeclaredConstructor(new Class[] { BundleContext.class });
		tracker.setAccessible(true);
		Method check = INotifierTracker.class.getDeclaredMethod("handleStartupCheck", new Class[] { Object.class });
		check.setAccessible(true);
		check.invoke(tracker.newInstance(new Object[] { BdePlugin.getDefault().getBundle().getBundleContext() }),
				new Object[] { new UpdatedEnvironment() });
		assertTrue(DMSClientManager.regJobRunningOrSched());
		Job.getJobManager().join("BundleRegistrationJob", null);
	}

	/** A bundle jar in the folder, or a bundle folder when the name ends in '/'. */
	private static void targetBundle(File plugins, String name, String header) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", name.replace("/", ""));
		manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		if (header != null)
			manifest.getMainAttributes().putValue("Require-Bundle", header);
		if (!name.endsWith("/")) {
			new JarOutputStream(new FileOutputStream(new File(plugins, name + "_1.0.0.jar")), manifest).close();
			return;
		}
		File file = new File(plugins, name.replace("/", "_1.0.0/META-INF/MANIFEST.MF"));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		manifest.write(out);
		out.close();
	}

	/**
	 * A new target platform (a bundle jar and a bundle folder) is jarred into the plug-in's
	 * state and registered, and the server then knows what its bundles need.
	 */
	@Test
	public void targetPlatformRegistration() throws Exception {
		File target = File.createTempFile("target", "platform");
		target.delete();
		File plugins = new File(target, "plugins");
		plugins.mkdirs();
		targetBundle(plugins, "com.acme.tp.base/", null);
		targetBundle(plugins, "com.acme.tp.app", "com.acme.tp.base");
		PDECore.getDefault().getPluginPreferences().setValue("platform_path", target.getPath());
		Job reset = new TargetPlatformResetJob(new PDEState(PluginPathFinder.getPluginPaths(target.getPath()), true, new NullProgressMonitor()));
		reset.schedule();
		reset.join();
		File jar = new File(BdePlugin.getDefault().getStateLocation().toFile(), "target/com.acme.tp.base+1.0.0.jar");
		for (int i = 0; i < 200 && !jar.isFile(); i++)
			Thread.sleep(100);
		Job.getJobManager().join("BundleRegistrationJob", null);
		assertTrue(jar.getPath(), jar.isFile());
		List dependencies = new ArrayList(), unresolved = new ArrayList();
		DMSInterfaceAPI.getPluginDependencies(Arrays.asList(new Object[] { new BundleObject("com.acme.tp.app", null) }), dependencies,
				unresolved);
		assertEquals("[com.acme.tp.app+1.0.0, com.acme.tp.base+1.0.0]", dependencies.toString());
		new JarFile(jar).close(); // the bundle folder's jar, as it was served to the server, is whole
		assertEquals("[]", unresolved.toString());
	}

	/** Importing a file from a storage server URL puts it into the chosen workspace folder. */
	@Test
	public void importFromStorageServer() throws Exception {
		IProject project = projectWithFile("shared", "note.txt", "shared note");
		final FileStorageServerImportWizard wizard = new FileStorageServerImportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				dialog.text(0).setText("http://127.0.0.1:" + port + "/bdkresource/shared/note.txt");
				dialog.text(1).setText("/shared/imported");
				dialog.finish();
				return null;
			}
		});
		assertTrue(project.getFile("imported/note.txt").exists());
		assertEquals(11, project.getFile("imported/note.txt").getLocation().toFile().length());
	}

	/** An import of a file that the server does not hold keeps the file of the same name that is already there. */
	@Test
	public void failedImportKeepsLocalFile() throws Exception {
		final IProject project = projectWithFile("kept", "note.txt", "local note");
		final FileStorageServerImportWizard wizard = new FileStorageServerImportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		ErrorDialog.AUTOMATED_MODE = true; // the import's error report is not left open
		try {
			Ui.sync(new Ui.Step() {
				public Object run() {
					dialog.text(0).setText("http://127.0.0.1:" + port + "/bdkresource/kept/gone/note.txt");
					dialog.text(1).setText("/kept");
					ExportJobsTest.check(dialog.button("Overwrite existing files without warning"), true);
					dialog.finish();
					dialog.close();
					return null;
				}
			});
		} finally {
			ErrorDialog.AUTOMATED_MODE = false;
		}
		assertTrue(project.getFile("note.txt").exists());
		assertEquals(10, project.getFile("note.txt").getLocation().toFile().length());
	}
}
