package com.ibm.pvc.tools.web.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.jsp.JspBuilder;
import com.ibm.pvc.tools.web.project.J2EEProjectModel;
import com.ibm.pvc.tools.web.ui.export.WabImportWizard;
import com.ibm.pvc.tools.web.ui.project.NewWebProjectWizard;

import com.ibm.pvc.tools.web.server.core.ExtensionServicesRuntime;
import com.ibm.pvc.tools.web.server.core.PvcServer;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerState;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.util.ProjectModule;
import com.ibm.wtp.server.j2ee.WebResource;
import com.ibm.wtp.server.ui.editor.ServerEditor;
import com.ibm.wtp.server.ui.wizard.NewServerWizard;

import java.io.File;
import java.util.Arrays;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The web bundle jobs as a user runs them, one after another on the same projects. */
@RunWith(IdeHostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebToolsTest {

	private static File wab;

	/** Opens the new web project wizard, types the name and context root, and returns the dialog. */
	private static Ui.Dialog newProjectWizard(final String name, final String contextRoot) throws Exception {
		NewWebProjectWizard wizard = new NewWebProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				((Text) dialog.control(Text.class, 0)).setText(name);
				Text root = (Text) dialog.control(Text.class, -1);
				root.setText(contextRoot);
				root.notifyListeners(SWT.KeyUp, new Event());
				return null;
			}
		});
		return dialog;
	}

	/** The wizard makes a web bundle project; the JSP builder runs before the bundle manifest builder. */
	@Test
	public void a1_newWebBundleProject() throws Exception {
		final Ui.Dialog dialog = newProjectWizard("hello.web", "hello");
		Ui.sync(new Ui.Step() {
			public Object run() {
				dialog.next();
				dialog.finish();
				return null;
			}
		});
		Ui.settle();
		IProject project = Ui.project("hello.web");
		assertTrue(project.hasNature("com.ibm.wtp.web.WebNature"));
		assertTrue(project.getFile("WebContent/WEB-INF/web.xml").exists());
		String manifest = Ui.read(project.getFile("META-INF/MANIFEST.MF"));
		assertTrue(manifest, manifest.indexOf("org.osgi.service.webapplication.WebApplicationActivator") > 0);
		assertTrue(manifest, manifest.matches("(?s).*Bundle-ClassPath: [^\\n]*WebContent/WEB-INF/classes/.*")
				&& manifest.matches("(?s).*Bundle-ClassPath: [^\\n]*translated-jsps.jar.*"));
		String builders = Arrays.asList(project.getDescription().getBuildSpec()).toString();
		assertTrue(builders, builders.indexOf("JspBuilder") < builders.indexOf("BundleManifestBuilder"));
	}

	/** A context root with a space is refused with the character named, an empty one is asked for; Finish stays off. */
	@Test
	public void a2_badContextRootIsRefused() throws Exception {
		String[][] cases = { { "my app", "The context root contains the character ' ', which is not allowed." },
				{ "", "Enter a context root." } };
		for (int i = 0; i < cases.length; i++) {
			final Ui.Dialog dialog = newProjectWizard("other.web", cases[i][0]);
			String message = (String) Ui.sync(new Ui.Step() {
				public Object run() {
					String text = dialog.getCurrentPage().getErrorMessage() + " finish=" + dialog.canFinish();
					dialog.close();
					return text;
				}
			});
			assertEquals(cases[i][1] + " finish=false", message);
		}
		assertFalse(Ui.project("other.web").exists());
	}

	/**
	 * The JSP builder, run as the launch and export preparation runs it, translates the JSPs into
	 * translated-jsps.jar, under the names the web container looks up.
	 */
	@Test
	public void b2_jspBuilderMakesTheTranslationLibrary() throws Exception {
		IProject project = Ui.project("hello.web");
		Ui.write(project, "JavaSource/hello/HelloServlet.java", "package hello;\n"
				+ "public class HelloServlet extends javax.servlet.http.HttpServlet {\n"
				+ "  protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r)"
				+ " throws java.io.IOException { r.getWriter().print(\"servlet says hello\"); }\n}\n");
		Ui.write(project, "WebContent/index.jsp", "<html><body>index page <%= 6 * 7 %></body></html>");
		Ui.write(project, "WebContent/pages/second-page.jsp", "<%@ page contentType=\"text/plain\" %>second ${param.who}");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		java.util.Map args = new java.util.HashMap();
		args.put(JspBuilder.CLIENT_SERVICES_BUILD_KEY, Boolean.TRUE);
		project.build(IncrementalProjectBuilder.FULL_BUILD, JspBuilder.BUILDER_ID, args, null);
		Ui.settle();
		JarFile jar = new JarFile(project.getFile("translated-jsps.jar").getLocation().toFile());
		assertNotNull(jar.getEntry("cynovik/_index.class"));
		assertNotNull(jar.getEntry("cynovik/pages/_second_002dpage.class"));
		jar.close();
	}

	/** Before a launch the project is prepared: wab.properties (also at the root), JSF JSP check off. */
	@Test
	public void b1_launchPreparation() throws Exception {
		IProject project = Ui.project("hello.web");
		assertTrue(J2EEProjectModel.getCommonProject(project).doRunPreprocessing(null).isOK());
		java.util.Properties wab = new java.util.Properties();
		wab.load(project.getFile("wab.properties").getContents());
		assertEquals("/hello", wab.getProperty("webapp.context"));
		assertEquals("WebContent", wab.getProperty("webapp.content.location"));
		assertTrue(Ui.read(project.getFile("WebContent/WEB-INF/web.xml")).indexOf("JSP_UPDATE_CHECK") > 0);
	}

	/** The bundle export writes the WAB: web content at the root, sources in websrc.zip, wab.properties. */
	@Test
	public void c_exportWab() throws Exception {
		CreateJarBundleOperation export = new CreateJarBundleOperation(Ui.project("hello.web"));
		File folder = new File(WebPlugin.getDefault().getStateLocation().toFile(), "export");
		folder.mkdirs();
		export.setJarExportLocation(new Path(folder.getAbsolutePath()));
		export.setExportFileName("hello.web.jar");
		BuildPolicy policy = new BuildPolicy();
		policy.setSourceInclude(true);
		export.setBuildPolicy(policy);
		export.generateJarBundleData();
		wab = new File(folder, "hello.web.jar");
		JarFile jar = new JarFile(wab);
		assertNotNull(jar.getEntry("index.jsp"));
		assertNotNull(jar.getEntry("websrc.zip"));
		assertNotNull(jar.getEntry("translated-jsps.jar"));
		assertEquals("/hello", Ui.properties(jar, "WEB-INF/wab.properties").getProperty("webapp.context"));
		String classpath = jar.getManifest().getMainAttributes().getValue("Bundle-ClassPath");
		assertTrue(classpath, classpath.indexOf("translated-jsps.jar") >= 0 && classpath.indexOf("WEB-INF/classes/") >= 0);
		jar.close();
	}

	/** The WAB comes back as a new project named after its bundle, with its sources and context root. */
	@Test
	public void d1_importWab() throws Exception {
		Ui.project("hello.web").delete(true, true, null);
		WabImportWizard wizard = new WabImportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				((org.eclipse.swt.widgets.Combo) dialog.control(org.eclipse.swt.widgets.Combo.class, 0)).setText(wab.getAbsolutePath());
				dialog.finish();
				return null;
			}
		});
		Ui.settle();
		IProject project = Ui.project("hello.web");
		assertTrue(project.getFile("JavaSource/hello/HelloServlet.java").exists());
		assertTrue(project.getFile("WebContent/pages/second-page.jsp").exists());
		assertEquals("hello", com.ibm.pvc.tools.web.WebProjectUtility.getContextRoot(project));
		// the translation library goes where the bundle class path has it, not among the web content
		assertTrue(project.getFile("translated-jsps.jar").exists() && !project.getFile("WebContent/translated-jsps.jar").exists());
	}

	/**
	 * The page reads each chosen file afresh: a jar without Bundle-SymbolicName is refused, and a WAB without
	 * wab.properties chosen after one with it gets its project name as context root.
	 */
	@Test
	public void d2_importPageReadsEachChosenFile() throws Exception {
		final File nameless = copyWab("nameless.jar", null);
		final File other = copyWab("other.jar", "other.web");
		WabImportWizard wizard = new WabImportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		Object refused = Ui.sync(new Ui.Step() {
			public Object run() {
				org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) dialog.control(org.eclipse.swt.widgets.Combo.class, 0);
				combo.setText(wab.getAbsolutePath());
				combo.setText(nameless.getAbsolutePath());
				boolean complete = dialog.getCurrentPage().isPageComplete();
				combo.setText(other.getAbsolutePath());
				dialog.finish();
				return Boolean.valueOf(!complete);
			}
		});
		Ui.settle();
		assertEquals(Boolean.TRUE, refused);
		IProject project = Ui.project("other.web");
		assertEquals("other.web", com.ibm.pvc.tools.web.WebProjectUtility.getContextRoot(project));
		project.delete(true, true, null);
	}

	/** The exported WAB with another symbolic name (none when null) and without WEB-INF/wab.properties. */
	private static File copyWab(String fileName, String symbolicName) throws Exception {
		JarFile jar = new JarFile(wab);
		java.util.jar.Manifest manifest = new java.util.jar.Manifest(jar.getManifest());
		manifest.getMainAttributes().remove(new java.util.jar.Attributes.Name("Bundle-SymbolicName"));
		if (symbolicName != null)
			manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
		File copy = new File(wab.getParentFile(), fileName);
		java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(copy), manifest);
		for (java.util.Enumeration entries = jar.entries(); entries.hasMoreElements();) {
			java.util.jar.JarEntry entry = (java.util.jar.JarEntry) entries.nextElement();
			if (entry.getName().equals("META-INF/MANIFEST.MF") || entry.getName().equals("WEB-INF/wab.properties"))
				continue;
			out.putNextEntry(new java.util.jar.JarEntry(entry.getName()));
			java.io.InputStream in = jar.getInputStream(entry);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.closeEntry();
		}
		out.close();
		jar.close();
		return copy;
	}

	/** Runs the New Server wizard: the server page, the runtime page (name, first profile), the server's profile page. */
	private static Ui.Dialog newServerWizard(final String runtimeName) throws Exception {
		NewServerWizard wizard = new NewServerWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Ui.Dialog dialog = Ui.open(wizard);
		Ui.sync(new Ui.Step() {
			public Object run() {
				((Text) dialog.control(Text.class, 0)).setText("Hello server");
				dialog.next();
				((Text) dialog.control(Text.class, 0)).setText(runtimeName);
				dialog.next();
				return null;
			}
		});
		return dialog;
	}

	/** The New Server wizard defines a Client Services runtime and a server on it. */
	@Test
	public void e1_defineRuntimeAndServer() throws Exception {
		final Ui.Dialog dialog = newServerWizard("My runtime");
		Ui.sync(new Ui.Step() {
			public Object run() {
				dialog.finish();
				return null;
			}
		});
		IServer server = ServerCore.getResourceManager().getServers()[0];
		assertEquals("Hello server", server.getName());
		assertEquals("My runtime", server.getRuntime().getName());
		assertEquals("http://www.ibm.com/pvc/eswe/WCTEO/base", ((ExtensionServicesRuntime) server.getRuntime().getDelegate()).getProfileId());
		assertTrue(server.getDelegate() instanceof PvcServer);
	}

	/** A second runtime of the same name is refused: the wizard cannot finish. */
	@Test
	public void e2_runtimeNameInUseIsRefused() throws Exception {
		final Ui.Dialog dialog = newServerWizard("My runtime");
		Object canFinish = Ui.sync(new Ui.Step() {
			public Object run() {
				dialog.getCurrentPage().getWizard().getContainer().updateButtons();
				boolean finish = dialog.canFinish();
				dialog.close();
				return Boolean.valueOf(finish);
			}
		});
		assertEquals(Boolean.FALSE, canFinish);
	}

	/** The web project runs on the server, under its context root; other projects are refused. */
	@Test
	public void e3_modules() throws Exception {
		IServer server = ServerCore.getResourceManager().getServers()[0];
		IServerWorkingCopy copy = server.getWorkingCopy();
		IProject project = Ui.project("hello.web");
		IModule module = ServerUtil.getModuleProject(project);
		copy.modifyModules(new IModule[] { module }, null);
		IProject plain = Ui.project("plain");
		plain.create(null);
		plain.open(null);
		try {
			copy.modifyModules(new IModule[] { new ProjectModule(plain) {} }, null);
			throw new AssertionError("a plain project was added");
		} catch (CoreException e) {
			assertEquals("Only web and EJB projects can run on this server.", e.getStatus().getMessage());
		}
		copy.save(null);
		assertEquals(Arrays.asList(new IModule[] { module }), Arrays.asList(server.getModules()));
		assertEquals("http://localhost:8777/hello/", ((PvcServer) server.getDelegate()).getModuleRootURL(module).toString());
	}

	/** Run on Server of a JSP points the server at its URL and its bundle. */
	@Test
	public void e6_runOnServerUrl() throws Exception {
		IServer server = ServerCore.getResourceManager().getServers()[0];
		ServerCore.getLaunchable(server, new WebResource(ServerUtil.getModuleProject(Ui.project("hello.web")), new Path("/pages/second-page.jsp")));
		assertEquals("http://localhost:8777/hello/pages/second-page.jsp", server.getAttribute(PvcServer.URL, ""));
		assertEquals("hello.web", server.getAttribute(PvcServer.PLUGIN, ""));
	}

	/**
	 * With the device runtimes as target platform (as the startup plug-in sets it) and the web services chosen on
	 * the server's Application Profile page, Start in the Servers view runs the client runtime with the web container
	 * and the web bundle: both servlets and both JSPs answer; Stop ends the runtime.
	 */
	@Test
	public void e5_startServerAndFetchPages() throws Exception {
		IProject project = Ui.project("hello.web");
		Ui.write(project, "JavaSource/hello/ByeServlet.java", "package hello;\n"
				+ "public class ByeServlet extends javax.servlet.http.HttpServlet {\n"
				+ "  protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r)"
				+ " throws java.io.IOException { r.getWriter().print(\"servlet says bye\"); }\n}\n");
		String webXml = Ui.read(project.getFile("WebContent/WEB-INF/web.xml")).replaceFirst("</web-app>",
				"<servlet><servlet-name>hello</servlet-name><servlet-class>hello.HelloServlet</servlet-class></servlet>"
				+ "<servlet><servlet-name>bye</servlet-name><servlet-class>hello.ByeServlet</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>"
				+ "<servlet-mapping><servlet-name>bye</servlet-name><url-pattern>/bye</url-pattern></servlet-mapping></web-app>");
		project.getFile("WebContent/WEB-INF/web.xml").setContents(new java.io.ByteArrayInputStream(webXml.getBytes("UTF-8")), true, false, null);
		// the servlet's packages, as the manifest editor's quick fix adds them
		com.ibm.pvc.tools.bde.internal.util.BundleManifest manifest = new com.ibm.pvc.tools.bde.internal.util.BundleManifest(project);
		java.util.Set imports = manifest.getImportPackages();
		imports.add("javax.servlet");
		imports.add("javax.servlet.http");
		manifest.setImportPackages(imports);
		manifest.update();
		Ui.useDeviceRuntimesTarget();
		while (Platform.getJobManager().find("BundleRegistrationJob").length > 0) {
			// a registration run with the IDE itself as target platform says that it registers nothing: OK
			Ui.sync(new Ui.Step() {
				public Object run() {
					org.eclipse.swt.widgets.Shell[] shells = org.eclipse.swt.widgets.Display.getDefault().getShells();
					for (int i = 0; i < shells.length; i++)
						if (shells[i].getData() instanceof org.eclipse.jface.dialogs.MessageDialog)
							((org.eclipse.jface.dialogs.MessageDialog) shells[i].getData()).close();
					return null;
				}
			});
			Thread.sleep(500);
		}

		// Web Applications and JavaServer Faces checked on the server editor's Application Profile page, then saved
		final IServer server = ServerCore.getResourceManager().getServers()[0];
		Ui.sync(new Ui.Step() {
			public Object run() throws Exception {
				ServerEditor editor = (ServerEditor) ServerEditor.open(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), server);
				java.util.List tables = Ui.controls(editor.getSite().getShell(), org.eclipse.swt.widgets.Table.class);
				for (int i = 0; i < tables.size(); i++) {
					org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) tables.get(i);
					for (int j = 0; j < table.getItemCount(); j++)
						if (Arrays.asList(new String[] { "Web Applications", "JavaServer Faces" }).contains(table.getItem(j).getText())) {
							table.getItem(j).setChecked(true);
							Event check = new Event();
							check.item = table.getItem(j);
							check.detail = SWT.CHECK;
							table.notifyListeners(SWT.Selection, check);
						}
				}
				editor.doSave(null);
				return null;
			}
		});
		DebugUIPlugin.getDefault().getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "always");
		assertEquals("Hello server: Stopped", serversView(server, "Start"));
		for (int i = 0; i < 240 && server.getServerState() != IServerState.SERVER_STARTED; i++)
			Thread.sleep(500);
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		ILaunch launch = launches[launches.length - 1];
		try {
			String port = String.valueOf(((PvcServer) server.getDelegate()).getPort());
			assertEquals("servlet says hello", fetch("http://127.0.0.1:" + port + "/hello/hello"));
			assertEquals("servlet says bye", fetch("http://127.0.0.1:" + port + "/hello/bye"));
			assertTrue(fetch("http://127.0.0.1:" + port + "/hello/index.jsp").indexOf("index page 42") >= 0);
			assertEquals("second web", fetch("http://127.0.0.1:" + port + "/hello/pages/second-page.jsp?who=web"));
		} finally {
			serversView(server, "Stop");
		}
		for (int i = 0; i < 60 && !launch.isTerminated(); i++)
			Thread.sleep(500);
		assertTrue(launch.isTerminated());
		Ui.settle();
		assertEquals("Hello server: Stopped", serversView(server, null));
	}

	/**
	 * Shows the Servers view (Window > Show View > Other... > Server > Servers), selects the server and runs the item
	 * of its context menu, if one is named; answers the server's name and state as the view showed them.
	 */
	private static String serversView(final IServer server, final String item) throws Exception {
		return (String) Ui.sync(new Ui.Step() {
			public Object run() throws Exception {
				IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.wtp.server.ui.ServersView");
				TableViewer viewer = (TableViewer) view.getSite().getSelectionProvider();
				viewer.setSelection(new StructuredSelection(server));
				TableItem row = viewer.getTable().getSelection()[0];
				String shown = row.getText(0) + ": " + row.getText(1);
				Menu menu = viewer.getTable().getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				for (int i = 0; item != null && i < menu.getItemCount(); i++)
					if (menu.getItem(i).getText().equals(item) && menu.getItem(i).isEnabled())
						menu.getItem(i).notifyListeners(SWT.Selection, new Event());
				return shown;
			}
		});
	}

	/** The page at the URL, once the server answers it (within a minute). */
	private static String fetch(String url) throws Exception {
		String failure = null;
		for (int i = 0; i < 60; i++) {
			try {
				java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				if (connection.getResponseCode() == 200)
					return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
				failure = "HTTP " + connection.getResponseCode();
			} catch (java.io.IOException e) {
				failure = e.toString();
			}
			Thread.sleep(1000);
		}
		throw new AssertionError(url + ": " + failure);
	}

	/** The source folders of a project that is itself a source folder too: the other folders, the root left out. */
	@Test
	public void f_sourceFoldersBesideTheProjectRoot() throws Exception {
		IProject project = Ui.project("rooted");
		project.create(null);
		project.open(null);
		org.eclipse.core.resources.IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { org.eclipse.jdt.core.JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		org.eclipse.jdt.core.JavaCore.create(project).setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[] {
				org.eclipse.jdt.core.JavaCore.newSourceEntry(project.getFullPath(), new Path[] { new Path("src/") }),
				org.eclipse.jdt.core.JavaCore.newSourceEntry(project.getFolder("src").getFullPath()) }, project.getFullPath(), null);
		assertEquals(Arrays.asList(new Object[] { project.getFolder("src") }),
				Arrays.asList(com.ibm.pvc.tools.web.WebProjectUtility.getSourceFolders(project)));
	}

	/** The server editor shows the main section and the application profile page. */
	@Test
	public void e4_serverEditor() throws Exception {
		final IServer server = ServerCore.getResourceManager().getServers()[0];
		Object pages = Ui.sync(new Ui.Step() {
			public Object run() throws Exception {
				ServerEditor editor = (ServerEditor) ServerEditor.open(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), server);
				String texts = "";
				org.eclipse.swt.custom.CTabFolder folder = (org.eclipse.swt.custom.CTabFolder) Ui.controls(
						editor.getSite().getShell(), org.eclipse.swt.custom.CTabFolder.class).get(0);
				for (int i = 0; i < folder.getItemCount(); i++)
					texts += folder.getItem(i).getText() + ";";
				return texts;
			}
		});
		assertTrue((String) pages, ((String) pages).indexOf("Overview;Application Profile;") >= 0);
	}
}
