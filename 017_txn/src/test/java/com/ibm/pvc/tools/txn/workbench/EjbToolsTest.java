package com.ibm.pvc.tools.txn.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.etools.ejb.operations.EJBProjectCreationDataModel;
import com.ibm.etools.ejb.operations.EJBProjectCreationOperation;
import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.project.CommonProjectModel;
import com.ibm.pvc.tools.bde.project.ICommonProject;
import com.ibm.pvc.tools.bde.ui.project.ESConvertProjectWizard;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.ant.actions.CreateBuildScript;
import com.ibm.pvc.tools.txn.ant.actions.CreateDeploymentFile;
import com.ibm.pvc.tools.txn.deploy.action.ESDeployAction;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.ui.presentation.WCTEJBDDEditor;
import com.ibm.pvc.tools.txn.ui.project.ImportESEJBProjectWizard;
import com.ibm.pvc.tools.txn.ui.project.NewESEJBProjectWizard;
import com.ibm.pvc.tools.web.project.J2EEProjectModel;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Constants;

/** The EJB bundle jobs as a user runs them, one after another on the same projects. */
@RunWith(IdeHostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EjbToolsTest {

	/**
	 * Name of the project that a_ creates; later tests reuse it, and h_ deletes it and imports it
	 * back.
	 */
	static final String NAME = "sample.bank.ejb";
	/**
	 * Sample sources that b_ copies from /sample/src/sample/bank on the test classpath into
	 * ejbModule; they are the classes ejbJar names.
	 */
	static final String[] SOURCES = { "AccountBean", "AccountLocal", "AccountLocalHome", "Greeter", "GreeterBean",
			"GreeterHome", "GreeterLocal", "GreeterLocalHome" };

	/**
	 * Builds a descriptor with one CMP 2.x entity, Account, and one stateless session bean,
	 * Greeter; extraBean is inserted into enterprise-beans so a test can add a bean, and "" gives
	 * the plain two-bean descriptor.
	 */
	static String ejbJar(String extraBean) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n"
			+ "<ejb-jar>\n <enterprise-beans>\n"
			+ "  <entity><ejb-name>Account</ejb-name><local-home>sample.bank.AccountLocalHome</local-home>"
			+ "<local>sample.bank.AccountLocal</local><ejb-class>sample.bank.AccountBean</ejb-class>"
			+ "<persistence-type>Container</persistence-type><prim-key-class>java.lang.String</prim-key-class>"
			+ "<reentrant>False</reentrant><cmp-version>2.x</cmp-version><abstract-schema-name>Account</abstract-schema-name>"
			+ "<cmp-field><field-name>id</field-name></cmp-field><cmp-field><field-name>balance</field-name></cmp-field>"
			+ "<primkey-field>id</primkey-field></entity>\n"
			+ "  <session><ejb-name>Greeter</ejb-name><home>sample.bank.GreeterHome</home><remote>sample.bank.Greeter</remote>"
			+ "<local-home>sample.bank.GreeterLocalHome</local-home><local>sample.bank.GreeterLocal</local>"
			+ "<ejb-class>sample.bank.GreeterBean</ejb-class><session-type>Stateless</session-type>"
			+ "<transaction-type>Container</transaction-type></session>\n" + extraBean
			+ " </enterprise-beans>\n <assembly-descriptor>\n"
			+ "  <container-transaction><method><ejb-name>Account</ejb-name><method-name>*</method-name></method>"
			+ "<trans-attribute>Required</trans-attribute></container-transaction>\n"
			+ " </assembly-descriptor>\n</ejb-jar>\n";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The plug-in's state location is where the JRE goes.
		Workbench.installJre(TxnPlugin.getDefault().getStateLocation().toFile());
		Workbench.useDeviceRuntimesTarget();
	}

	static IMarker[] markers(IResource resource) throws CoreException {
		// DEPTH_ZERO reads only the markers on the resource itself; includeSubtypes true also
		// finds markers of derived types.
		return resource.findMarkers("com.ibm.pvc.tools.txn.EmbeddedTxnProblemMarker", true, IResource.DEPTH_ZERO);
	}

	/** The new EJB bundle project wizard makes an EJB, plug-in and Extension Services project. */
	@Test
	public void a_newEjbBundleProject() throws Exception {
		NewESEJBProjectWizard wizard = new NewESEJBProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Workbench.Dialog dialog = Workbench.open(wizard);
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				((Text) dialog.control(Text.class, 0)).setText(NAME);
				return null;
			}
		});
		Workbench.settle();
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				// Moves past two pages and then presses Finish, leaving the other fields at their
				// defaults.
				dialog.next();
				dialog.next();
				dialog.finish();
				return null;
			}
		});
		Workbench.settle();
		IProject project = Workbench.project(NAME);
		// An EJB bundle project carries the EJB, Java and plug-in natures at once.
		assertTrue(project.hasNature("com.ibm.wtp.ejb.EJBNature") && project.hasNature(JavaCore.NATURE_ID)
				&& project.hasNature("org.eclipse.pde.PluginNature"));
		assertTrue(project.hasNature("com.ibm.pvc.tools.bde.ExtensionServicesNature"));
		assertTrue(project.getFile("ejbModule/META-INF/ejb-jar.xml").exists());
		// indexOf > 0 rather than >= 0: the array's string form starts with "[", so the builder id
		// can never match at index 0.
		assertTrue(Arrays.asList(project.getDescription().getBuildSpec()).toString().indexOf("WCTEJBProjectBuilder") > 0);
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		// the content page asked for an activator class of the bundle's own: it still registers the EJB homes
		String activator = manifest.replaceAll("(?s).*Bundle-Activator: ([^\\n]*)\n.*", "$1").trim();
		// activator holds the Bundle-Activator value: (?s) lets .* cross lines, so
		// "...Bundle-Activator: a.b.Activator\n..." reduces to "a.b.Activator", which this line
		// turns into src/a/b/Activator.java.
		String source = Workbench.read(project.getFile("src/" + activator.replace('.', '/') + ".java"));
		assertTrue(source, source.indexOf("extends GenericActivator") > 0);
		assertTrue(manifest, manifest.indexOf("com.ibm.pvc.txncontainer.common") >= 0);
		assertTrue(Workbench.read(project.getFile("build.properties")).indexOf("source.deployed-ejb.jar") >= 0);
		// The Java output folder must be named bin.
		assertEquals("bin", JavaCore.create(project).getOutputLocation().lastSegment());
		// one edit model per project
		assertSame(TxnPlugin.getProjectEejbEditModel(project), TxnPlugin.getProjectEejbEditModel(project));
	}

	/** The deployment file is made from ejb-jar.xml; the builder keeps it and plugin.xml in step. */
	@Test
	public void b_deploymentFileAndBuilder() throws Exception {
		IProject project = Workbench.project(NAME);
		for (int i = 0; i < SOURCES.length; i++) {
			InputStream in = getClass().getResourceAsStream("/sample/src/sample/bank/" + SOURCES[i] + ".java");
			byte[] source = new byte[in.available()];
			in.read(source);
			in.close();
			// Sources go under ejbModule, next to the descriptor the builder reads.
			Workbench.write(project, "ejbModule/sample/bank/" + SOURCES[i] + ".java", new String(source, "UTF-8"));
		}
		Workbench.write(project, "ejbModule/META-INF/ejb-jar.xml", ejbJar(""));
		Workbench.settle();
		// the builder has written eejb_deploy.xml from ejb-jar.xml: the action makes it anew once it is deleted
		IFile deploy = project.getFile("ejbModule/META-INF/eejb_deploy.xml");
		// Deleting the file the builder wrote, then running the action, shows that the action can
		// write it on its own.
		deploy.delete(true, null);
		final CreateDeploymentFile action = new CreateDeploymentFile();
		// The action reads the project from the selection given here; the IAction argument is a
		// throwaway.
		action.selectionChanged(new Action() {}, new StructuredSelection(project));
		action.run(null);
		Workbench.settle();
		String text = Workbench.read(deploy);
		assertTrue(text, text.indexOf("<ejb-name>Account</ejb-name>") > 0 && text.indexOf("<ssb>") > 0);
		// A second run must leave the existing file exactly as it is.
		action.run(null);
		assertEquals(text, Workbench.read(deploy));

		// A full build, so plugin.xml is generated from the current descriptor.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		Workbench.settle();
		Thread.sleep(1000);
		String plugin = Workbench.read(project.getFile("plugin.xml"));
		// plugin.xml must bind the session bean's jndi-name and the entity's local name.
		assertTrue(plugin, plugin.indexOf("com.ibm.pvc.jndi.provider.java.binding") > 0);
		assertTrue(plugin, plugin.indexOf("jndi-name=\"Greeter\"") > 0 && plugin.indexOf("jndi-name=\"LOCAL_Account\"") > 0);
		// A valid descriptor carries no problem markers.
		assertEquals(0, markers(project.getFile("ejbModule/META-INF/ejb-jar.xml")).length);

		// a stateful session bean is a feature the container lacks: the builder marks ejb-jar.xml
		Workbench.write(project, "ejbModule/META-INF/ejb-jar.xml", ejbJar("  <session><ejb-name>Cart</ejb-name>"
				+ "<home>sample.bank.GreeterHome</home><remote>sample.bank.Greeter</remote><ejb-class>sample.bank.GreeterBean</ejb-class>"
				+ "<session-type>Stateful</session-type><transaction-type>Container</transaction-type></session>\n"));
		Workbench.settle();
		// Exactly one marker, with error severity, for the one unsupported bean; getAttribute
		// returns 0 when severity is absent.
		IMarker[] found = markers(project.getFile("ejbModule/META-INF/ejb-jar.xml"));
		assertEquals(1, found.length);
		assertEquals(IMarker.SEVERITY_ERROR, found[0].getAttribute(IMarker.SEVERITY, 0));
		// Restoring the plain descriptor must remove the marker, so later tests start from a
		// project without errors.
		Workbench.write(project, "ejbModule/META-INF/ejb-jar.xml", ejbJar(""));
		Workbench.settle();
		assertEquals(0, markers(project.getFile("ejbModule/META-INF/ejb-jar.xml")).length);
	}

	/** The form editor edits the deployment file and keeps the builder off the model while open. */
	@Test
	public void c_deploymentDescriptorEditor() throws Exception {
		final IProject project = Workbench.project(NAME);
		// Same key as the editor's EDITOR_OPENED property, written out so the test checks the
		// stored names.
		final QualifiedName flag = new QualifiedName("com.ibm.pvc.tools.txn", "EDITOR_OPENED_FLAG");
		final WCTEJBDDEditor editor = (WCTEJBDDEditor) Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				// Opened on the display thread; the cast asserts that the registered editor for
				// this file is WCTEJBDDEditor.
				return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						project.getFile("ejbModule/META-INF/eejb_deploy.xml"));
			}
		});
		// init sets the flag while the editor is open.
		assertEquals("TRUE", project.getPersistentProperty(flag));
		EejbEditModel model = editor.getEditModel();
		// Account is the only CMP 2.x bean; Greeter is a session bean.
		assertEquals(1, model.getCMP20Beans().size());
		final EntityType account = (EntityType) model.getEnterpriseBean("Account");
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				account.getJdbcBean().setDatasourceName("jdbc/sample");
				account.getJdbcBean().setTableName("ACCOUNT");
				account.getJdbcBean().setDeployedClass("AccountJDBC");
				// Marks the editor dirty as a page would after an edit; doSave then writes the
				// shared model and clears the flag.
				editor.setDirty(true);
				assertTrue(editor.isDirty());
				editor.doSave(null);
				return null;
			}
		});
		Workbench.settle();
		assertFalse(editor.isDirty());
		String text = Workbench.read(project.getFile("ejbModule/META-INF/eejb_deploy.xml"));
		assertTrue(text, text.indexOf("datasource-name=\"jdbc/sample\"") > 0);
		// Saving keeps the model's objects: the same EntityType instance is still returned.
		assertSame(account, model.getEnterpriseBean("Account"));
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				// Closed without saving; dispose then removes the flag.
				return Boolean.valueOf(((IEditorPart) editor).getSite().getPage().closeEditor(editor, false));
			}
		});
		assertEquals(null, project.getPersistentProperty(flag));
	}

	/** The build script action writes ejb-build.xml with its targets. */
	@Test
	public void d_buildScript() throws Exception {
		IProject project = Workbench.project(NAME);
		CreateBuildScript action = new CreateBuildScript();
		action.selectionChanged(new Action() {}, new StructuredSelection(project));
		action.run(null);
		// Read straight after run, so the action must have written the file before it returns.
		String script = Workbench.read(project.getFile("ejb-build.xml"));
		String[] targets = { "init", "make-temp", "clean", "make-ejb-jar", "pre-update-manifest", "update-manifest",
				"make-deploy-jar", "all" };
		for (int i = 0; i < targets.length; i++)
			assertTrue(targets[i], script.indexOf("name=\"" + targets[i] + "\"") > 0);
		// The script must call this driver class.
		assertTrue(script, script.indexOf("com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver") > 0);
		// Deleted so that e_ first deploys without the script and then creates it again to take
		// the script path.
		project.getFile("ejb-build.xml").delete(true, null);
	}

	/**
	 * Deploying the project runs the deploy tool in another JVM on the project's jar and deployment file and
	 * keeps its output in deploy.log.txt; the bundle it makes holds the deployed beans, also when it deploys through
	 * the EJB build script.
	 * Without eejb_deploy.xml it is refused and said so.
	 */
	@Test
	public void e_deploy() throws Exception {
		IProject project = Workbench.project(NAME);
		ICommonProject common = CommonProjectModel.getCommonProject(project);
		// Both project models must give out the same kind of project object for this project.
		assertSame(common.getClass(), J2EEProjectModel.getCommonProject(project).getClass());
		// the descriptors as the user completes them: transaction attributes of every bean; no finder helpers,
		// the column names
		String[][] completed = { { "META-INF/ejb-jar.xml", "ejb-jar.xml" }, { "deploy.xml", "eejb_deploy.xml" } };
		for (int i = 0; i < completed.length; i++) {
			InputStream in = getClass().getResourceAsStream("/sample/" + completed[i][0]);
			byte[] text = new byte[in.available()];
			in.read(text);
			in.close();
			Workbench.write(project, "ejbModule/META-INF/" + completed[i][1], new String(text, "UTF-8"));
			Workbench.settle();
		}
		// Asking for the project's bundle runs the deploy; the log and the jar are read
		// afterwards.
		IFile bundle = common.getBundle(new com.ibm.pvc.tools.bde.project.BuildPolicy(), null);
		Workbench.settle();
		String log = Workbench.read(project.getFile("deploy.log.txt"));
		assertTrue(log, log.indexOf("Running com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver") >= 0);
		// The log must contain this message id, and the deploy must have left deployed-ejb.jar in
		// the project.
		assertTrue(log, log.indexOf("CWPEC1202I") >= 0 && project.getFile("deployed-ejb.jar").exists());
		java.util.jar.JarFile deployed = new java.util.jar.JarFile(bundle.getLocation().toFile());
		// Generated classes sit in the deployed subpackage: a home implementation for Greeter and
		// the JDBC class the deployment file names.
		assertNotNull(deployed.getEntry("sample/bank/deployed/GreeterHomeImpl.class"));
		assertNotNull(deployed.getEntry("sample/bank/deployed/AccountJDBC.class"));
		// the runtime's extension registry reads the JNDI bindings of its plugin.xml only from a singleton
		assertNotNull(deployed.getEntry("plugin.xml"));
		// parseHeader splits the Bundle-SymbolicName value into elements; the singleton directive
		// of the first element must be "true".
		assertEquals("true", ManifestElement.parseHeader(Constants.BUNDLE_SYMBOLICNAME,
				deployed.getManifest().getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME))[0].getDirective("singleton"));
		deployed.close();
		// The driver was given the project's deployment file by absolute path.
		assertTrue(log, log.indexOf("-deploymentXMLFile=" + project.getLocation() + "/ejbModule/META-INF/eejb_deploy.xml") > 0);
		// The temp folder used during deploy must be gone afterwards.
		assertFalse(project.getFolder("temp").exists());

		// once the build script is there, the deploy runs its make-deploy-jar step
		CreateBuildScript script = new CreateBuildScript();
		script.selectionChanged(new Action() {}, new StructuredSelection(project));
		script.run(null);
		// Second deploy, with ejb-build.xml present; the log then shows the script's
		// make-deploy-jar target.
		bundle = common.getBundle(new com.ibm.pvc.tools.bde.project.BuildPolicy(), null);
		Workbench.settle();
		log = Workbench.read(project.getFile("deploy.log.txt"));
		assertTrue(log, log.indexOf("make-deploy-jar:") >= 0 && log.indexOf("CWPEC1202I") >= 0);
		// The log file must carry no problem markers.
		assertEquals(0, markers(project.getFile("deploy.log.txt")).length);
		deployed = new java.util.jar.JarFile(bundle.getLocation().toFile());
		assertNotNull(deployed.getEntry("sample/bank/deployed/AccountJDBC.class"));
		deployed.close();
		project.getFile("ejb-build.xml").delete(true, null);

		IFile deploy = project.getFile("ejbModule/META-INF/eejb_deploy.xml");
		// Moved aside, not deleted, so it can be restored at the end; h_ later packs this file
		// into its jar.
		deploy.move(project.getFullPath().append("eejb_deploy.xml.saved"), true, null);
		try {
			// Without the file, execute must throw a CoreException whose message ends with the
			// reason.
			new ESDeployAction().execute(project, null, null);
			fail("deployed without eejb_deploy.xml");
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("the project has no eejb_deploy.xml"));
		}
		// Preprocessing reports the same missing file as a non-OK status.
		assertFalse(common.doRunPreprocessing(null).isOK());
		project.getFile("eejb_deploy.xml.saved").move(deploy.getFullPath(), true, null);
	}

	/** Converting an EJB project (not a bundle) makes an EJB bundle project of it. */
	@Test
	public void f_convertEjbProject() throws Exception {
		EJBProjectCreationDataModel model = new EJBProjectCreationDataModel();
		// "plain.ejb" is also the project that g_ retargets.
		model.setProperty("ProjectCreationDataModel.PROJECT_NAME", "plain.ejb");
		// A null monitor runs the operation without progress reporting.
		new EJBProjectCreationOperation(model).run(null);
		final IProject project = Workbench.project("plain.ejb");
		ESConvertProjectWizard wizard = new ESConvertProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		final Workbench.Dialog dialog = Workbench.open(wizard);
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				// Finishes the convert wizard with its defaults for the selected project.
				dialog.finish();
				return null;
			}
		});
		Workbench.settle();
		assertTrue(project.hasNature("com.ibm.pvc.tools.bde.ExtensionServicesNature"));
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		// After conversion the project must have what a new bundle project has: the generic
		// activator, deployed-ejb.jar and the plug-in import, the builder, and the
		// build.properties output entry.
		assertTrue(manifest, manifest.indexOf("com.ibm.pvc.txncontainer.GenericActivator") > 0);
		assertTrue(manifest, manifest.indexOf("deployed-ejb.jar") > 0 && manifest.indexOf("com.ibm.pvc.ejb") > 0);
		assertTrue(Arrays.asList(project.getDescription().getBuildSpec()).toString().indexOf("WCTEJBProjectBuilder") > 0);
		assertTrue(Workbench.read(project.getFile("build.properties")).indexOf("output.deployed-ejb.jar") >= 0);
	}

	/**
	 * ejb-jar.xml opens in the EJB editor, whose Embedded Transaction page lists the project's beans; a
	 * project that targets another runtime than the client runtime gets no such page.
	 */
	@Test
	public void g_groupAndEditorPage() throws Exception {
		// The expected value is the string form of the page's list items, as
		// embeddedTransactionPage builds it.
		assertEquals("[Account, Greeter]", embeddedTransactionPage(Workbench.project(NAME)));
		IProject other = Workbench.project("plain.ejb");
		// Retargets plain.ejb to a J2EE server runtime, so it no longer targets the client runtime
		// and the page must be absent.
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType("com.ibm.wtp.server.j2ee.runtime").createRuntime(null);
		runtime.setName("J2EE server");
		// runtime.save returns the saved runtime, which becomes the project's runtime target.
		ServerCore.getProjectProperties(other).setRuntimeTarget(runtime.save(null), null);
		assertEquals(null, embeddedTransactionPage(other));
	}

	/** Opens the project's ejb-jar.xml; the beans listed on the editor's Embedded Transaction page, null without it. */
	static String embeddedTransactionPage(final IProject project) throws Exception {
		return (String) Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = IDE.openEditor(page, project.getFile("ejbModule/META-INF/ejb-jar.xml"));
				// Checks that the EJB editor, not some other editor, opened ejb-jar.xml.
				assertEquals("com.ibm.etools.ejb.ui.presentation.EJBEditor", editor.getSite().getId());
				String beans = null;
				// Every tab folder in the window is searched for the tab.
				java.util.List folders = Workbench.controls(page.getWorkbenchWindow().getShell(), CTabFolder.class);
				for (int i = 0; i < folders.size(); i++) {
					CTabItem[] items = ((CTabFolder) folders.get(i)).getItems();
					// Reads only the first List inside a matching tab's control; if no tab
					// matches, beans stays null.
					for (int j = 0; j < items.length; j++)
						if (items[j].getText().equals("Embedded Transaction"))
							beans = Arrays.asList(((List) Workbench.controls(items[j].getControl(), List.class).get(0)).getItems()).toString();
				}
				// Closed without saving, so the next open starts fresh.
				page.closeEditor(editor, false);
				return beans;
			}
		});
	}

	/** An EJB bundle jar, imported in a workspace without its project, becomes an EJB bundle project again. */
	@Test
	public void h_importEjbBundle() throws Exception {
		IProject source = Workbench.project(NAME);
		// The jar goes in the plug-in's state location, outside the project, so deleting the
		// project leaves it in place.
		File jar = new File(TxnPlugin.getDefault().getStateLocation().toFile(), NAME + ".jar");
		java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar));
		// Only the manifest and the two descriptors are copied from the project, as UTF-8 text.
		String[] entries = { "META-INF/MANIFEST.MF", "ejbModule/META-INF/ejb-jar.xml", "ejbModule/META-INF/eejb_deploy.xml" };
		for (int i = 0; i < entries.length; i++) {
			out.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
			out.write(Workbench.read(source.getFile(entries[i])).getBytes("UTF-8"));
		}
		out.putNextEntry(new java.util.zip.ZipEntry("deployed-ejb.jar"));
		// The deployed-ejb.jar entry holds an empty jar: a nested JarOutputStream over the same
		// stream writes only its end records, and finish, unlike close, leaves the outer stream
		// open.
		new java.util.jar.JarOutputStream(out).finish();
		out.close();
		// Deleted with its content, so the import finds no project of that name.
		source.delete(true, true, null);

		ImportESEJBProjectWizard wizard = new ImportESEJBProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		final Workbench.Dialog dialog = Workbench.open(wizard);
		// A final copy for use inside the anonymous Step.
		final String path = jar.getPath();
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				((Combo) dialog.control(Combo.class, 0)).setText(path);
				return null;
			}
		});
		Workbench.settle();
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				// One Next, then Finish on the import wizard.
				dialog.next();
				dialog.finish();
				return null;
			}
		});
		Workbench.settle();
		IProject project = Workbench.project(NAME);
		assertTrue(project.exists());
		assertTrue(project.getFile("ejbModule/META-INF/ejb-jar.xml").exists());
		assertTrue(project.hasNature("com.ibm.wtp.ejb.EJBNature") && project.hasNature("com.ibm.pvc.tools.bde.ExtensionServicesNature"));
		assertTrue(Arrays.asList(project.getDescription().getBuildSpec()).toString().indexOf("WCTEJBProjectBuilder") > 0);
		assertEquals("bin", JavaCore.create(project).getOutputLocation().lastSegment());
		// Removes ~/.tmp_import_plugins so that nothing in it carries into later runs.
		com.ibm.pvc.tools.txn.util.FileUtil.rm(new File(System.getProperty("user.home"), ".tmp_import_plugins"));
	}
}
