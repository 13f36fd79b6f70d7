/*
 * Drives the bundle editor as a user would, through the Workbench helper. Each test creates bundle
 * projects and opens the manifest on one page. On the UI thread, inside Workbench.sync, it presses
 * section buttons or links and answers the modal dialogs they open through Workbench.onDialog.
 * That answer must be registered before the press, because a modal dialog blocks the press until
 * it closes. The tests then save and read the manifest or build.properties back as text, or, for
 * the run link, find the launch it started. A dialog still open 30 seconds after it was answered
 * is closed and recorded in Workbench.stuck, which the tests assert is empty.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.Workbench;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.plugin.OverviewPage;
import org.eclipse.pde.internal.ui.editor.plugin.PackageSelectionDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The bundle editor, which the workspace opens for manifests, and its pages' actions, used as a user uses them. */
@RunWith(IdeHostRunner.class)
public class EditorTest {

	/**
	 * Base headers for the test bundles. For example, replaceAll("hello", "run") gives
	 * Bundle-SymbolicName com.acme.run while Bundle-Name stays Hello, since the capital H does not
	 * match.
	 */
	private static final String MANIFEST = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-Name: Hello\n"
			+ "Bundle-SymbolicName: com.acme.hello\nBundle-Version: 1.0.0\n";

	/** Export a package and set its version, import and export a service, add native code and a secondary bundle, save. */
	@Test
	public void editBundleResourcesAndSave() throws Exception {
		Workbench.ready();
		// A second bundle whose Export-Service names Clock, so the import-service dialog can offer
		// com.acme.services.Clock and the secondary bundles dialog can offer com.acme.services.
		Workbench.bundleProject("com.acme.services", new String[] { "META-INF/MANIFEST.MF",
				MANIFEST.replaceAll("hello", "services") + "Export-Service: com.acme.services.Clock\n",
				"build.properties", "bin.includes = META-INF/,.\n",
				"src/com/acme/services/Clock.java", "package com.acme.services;\npublic interface Clock {\n}\n" });
		final IProject project = Workbench.bundleProject("com.acme.hello", new String[] { "META-INF/MANIFEST.MF", MANIFEST,
				"build.properties", "source.. = src/\noutput.. = bin/\nbin.includes = META-INF/,.\n",
				"src/com/acme/hello/Greeter.java", "package com.acme.hello;\npublic interface Greeter {\n}\n",
				"src/com/acme/hello/HelloGreeter.java", "package com.acme.hello;\npublic class HelloGreeter implements Greeter {\n}\n",
				"lib/libhello.so", "" });
		// Waits for the build and the background jobs that the new projects start before the
		// editor opens.
		Workbench.settle();
		final BundleEditor editor = open(project, BundleResourcesPage.PAGE_ID);
		final BundleResourcesPage page = (BundleResourcesPage) editor.getActivePageInstance();
		Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				ExportPackageSection exportPackages = (ExportPackageSection) part(page, ExportPackageSection.class);
				// The answer is registered first: buttonSelected opens a modal dialog, whose own
				// event loop runs the timer that answers it, and buttonSelected returns only after
				// the dialog closes.
				Workbench.onDialog(PackageSelectionDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						Workbench.select(dialog, "com.acme.hello");
						Workbench.press(dialog, "OK");
					}
				});
				exportPackages.buttonSelected(0);
				TableViewer viewer = (TableViewer) exportPackages.getStructuredViewerPart().getViewer();
				// The single exported package is row 0; the version button acts on the selection.
				viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)));
				Workbench.onDialog(SetVersionDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						Workbench.text(dialog, 0).setText("1.1");
						Workbench.press(dialog, "OK");
					}
				});
				// Index 2 opens the version dialog; the "1.1" entered there becomes the
				// specification-version in the manifest.
				exportPackages.buttonSelected(2);

				Workbench.onDialog(ServiceSelectionDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						Workbench.select(dialog, "com.acme.services.Clock");
						Workbench.press(dialog, "OK");
					}
				});
				((ImportServiceSection) part(page, ImportServiceSection.class)).buttonSelected(0);
				Workbench.onDialog(ServiceSelectionDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						Workbench.select(dialog, "com.acme.hello.Greeter");
						Workbench.press(dialog, "OK");
					}
				});
				((ExportServiceSection) part(page, ExportServiceSection.class)).buttonSelected(0);

				Workbench.onDialog(NativeCodeClauseDialog.class, new Workbench.Answer() {
					public void answer(final Shell clause) {
						Workbench.text(clause, 0).setText("x86");
						Workbench.text(clause, 1).setText("Linux");
						// Registered inside the clause dialog's answer, before "Add..." opens the
						// file dialog on top of it.
						Workbench.onDialog(PromptSelectionDialog.class, new Workbench.Answer() {
							public void answer(Shell files) {
								Workbench.select(files, "lib/libhello.so");
								Workbench.press(files, "OK");
							}
						});
						// Add... blocks until the file dialog closes, so OK is pressed only after
						// the file is in the clause.
						Workbench.press(clause, "Add...");
						Workbench.press(clause, "OK");
					}
				});
				((NativeCodeSection) part(page, NativeCodeSection.class)).buttonSelected(0);

				Workbench.onDialog(PromptSelectionDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						// select takes the first row whose text starts with the given text.
						Workbench.select(dialog, "com.acme.services");
						Workbench.press(dialog, "OK");
					}
				});
				((SecondaryBundlesSection) part(page, SecondaryBundlesSection.class)).buttonSelected(0);
				// One save writes both the manifest and build.properties, which is where the
				// secondary bundle is recorded.
				editor.doSave(null);
				return null;
			}
		});
		// Checked before the file contents, so a dialog that timed out shows its title and labels
		// in the failure message.
		assertTrue(Workbench.stuck.toString(), Workbench.stuck.isEmpty());
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		// Whitespace is stripped because the saved header may be wrapped or spaced differently.
		assertTrue(manifest, manifest.replaceAll("\\s", "").contains("Export-Package:com.acme.hello;specification-version=\"1.1\""));
		assertTrue(manifest, manifest.contains("Import-Service: com.acme.services.Clock"));
		assertTrue(manifest, manifest.contains("Export-Service: com.acme.hello.Greeter"));
		assertTrue(manifest, manifest.contains("Bundle-NativeCode: lib/libhello.so;processor=x86;osname=Linux"));
		String build = Workbench.read(project.getFile("build.properties"));
		assertTrue(build, build.contains("additional.bundles = com.acme.services"));
	}

	/** The secondary bundles section finds the package used through a secondary bundle; OK imports it. */
	@Test
	public void secondaryDependenciesAreFoundAndImported() throws Exception {
		Workbench.ready();
		// With manage false, the builder leaves the manifest alone, so the jobs package stays
		// reachable only through the secondary bundle that jobProject added.
		IProject project = Workbench.jobProject("com.acme.second", "Require-Bundle: org.eclipse.equinox.common\n", false);
		final BundleEditor editor = open(project, BundleResourcesPage.PAGE_ID);
		Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				Workbench.onDialog(SecondaryDependenciesDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						Workbench.press(dialog, "OK");
					}
				});
				((SecondaryBundlesSection) part((PDEFormPage) editor.getActivePageInstance(), SecondaryBundlesSection.class)).buttonSelected(2);
				return null;
			}
		});
		save(editor);
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		assertTrue(manifest, manifest.contains("Import-Package: org.eclipse.core.runtime.jobs"));
	}

	/** The dependencies page's "unused" link lists the unused import and required bundle; OK removes the checked ones. */
	@Test
	public void unusedDependenciesAreFoundAndRemoved() throws Exception {
		Workbench.ready();
		IProject project = Workbench.jobProject("com.acme.unused", "Require-Bundle: org.eclipse.equinox.common,"
				+ " org.eclipse.core.contenttype\nImport-Package: org.osgi.framework\n", false);
		final BundleEditor editor = open(project, DependenciesPage.PAGE_ID);
		Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				// Every row of every table in the dialog is checked, so both unused entries are
				// removed.
				Workbench.onDialog(UnusedImportPackageDialog.class, new Workbench.Answer() {
					public void answer(Shell dialog) {
						List tables = Workbench.controls(dialog, Table.class);
						for (int i = 0; i < tables.size(); i++) {
							TableItem[] items = ((Table) tables.get(i)).getItems();
							for (int j = 0; j < items.length; j++)
								items[j].setChecked(true);
						}
						Workbench.press(dialog, "OK");
					}
				});
				((DependencyAnalysisSection) part((PDEFormPage) editor.getActivePageInstance(), DependencyAnalysisSection.class))
						.doFindUnusedDependencies();
				return null;
			}
		});
		save(editor);
		String manifest = Workbench.read(project.getFile("META-INF/MANIFEST.MF"));
		// The trailing newline shows that org.eclipse.core.contenttype was dropped from
		// Require-Bundle.
		assertTrue(manifest, manifest.contains("Require-Bundle: org.eclipse.equinox.common\n"));
		assertTrue(manifest, manifest.indexOf("org.osgi.framework") < 0);
	}

	/**
	 * The overview page's run link creates a runtime configuration on the base platform profile and launches it:
	 * the device runtime, with the bundle among those its console lists.
	 */
	@Test
	public void overviewRunLinkLaunchesTheRuntime() throws Exception {
		Workbench.ready();
		Workbench.useDeviceRuntimesTarget();
		// another test left a project with errors in the workspace: launch anyway, as a user who says "always" to the question
		DebugUIPlugin.getDefault().getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "always");
		IProject project = Workbench.bundleProject("com.acme.run", new String[] { "META-INF/MANIFEST.MF",
				MANIFEST.replaceAll("hello", "run"), "build.properties", "source.. = src/\noutput.. = bin/\nbin.includes = META-INF/,.\n",
				"src/com/acme/run/Run.java", "package com.acme.run;\npublic class Run {\n}\n" });
		final BundleEditor editor = open(project, OverviewPage.PAGE_ID);
		Workbench.settle();
		// Waits for jobs of the BundleRegistrationJob family to finish before the link is
		// activated.
		Job.getJobManager().join("BundleRegistrationJob", null);
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				((NewOverviewPage) editor.getActivePageInstance()).linkActivated(new HyperlinkEvent(editor.getSite().getShell(),
						"action.run", "Run", 0));
				return null;
			}
		});
		ILaunch launch = null;
		// Polls up to 600 times at 100 ms, about 60 seconds, for a launch of the runtime
		// configuration type that has started a process.
		for (int i = 0; i < 600 && launch == null; i++) {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			for (int j = 0; j < launches.length; j++)
				if (launches[j].getLaunchConfiguration().getType().getIdentifier().equals("com.ibm.pvc.tools.bde.launch.WCTMERuntime")
						&& launches[j].getProcesses().length > 0)
					launch = launches[j];
			Thread.sleep(100);
		}
		assertTrue("no runtime launch", launch != null);
		ILaunchConfiguration configuration = launch.getLaunchConfiguration();
		// The created configuration must pass -console, use the default configuration area and
		// name a location.
		assertTrue(configuration.getAttribute("progargs", ""), configuration.getAttribute("progargs", "").indexOf("-console") >= 0);
		assertTrue(configuration.getAttribute("useDefaultConfigArea", false));
		assertTrue(configuration.getAttribute("location", "").length() > 0);
		String console = Workbench.bundlesOnConsole(launch, "ACTIVE      org.eclipse.equinox.http_", "com.acme.run_1.0.0");
		// Terminated before the assertion, so a failure does not leave the runtime running; the
		// error stream is added to the failure message.
		launch.terminate();
		assertTrue(console + launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().getContents(), console.indexOf("ACTIVE      org.eclipse.equinox.http_") > 0
				&& console.indexOf("com.acme.run_1.0.0") > 0);
	}

	/**
	 * Opens the manifest on the UI thread, switches to the given page and hands the editor back to
	 * the test thread.
	 */
	static BundleEditor open(final IProject project, final String page) throws Exception {
		return (BundleEditor) Workbench.sync(new Workbench.Step() {
			public Object run() throws Exception {
				BundleEditor editor = (BundleEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage(), project.getFile("META-INF/MANIFEST.MF"));
				editor.setActivePage(page);
				return editor;
			}
		});
	}

	/** Waits for the job that the action started and for the dialog it opened, then saves the editor. */
	static void save(final BundleEditor editor) throws Exception {
		Workbench.settle();
		// Polls up to 300 times at 100 ms, about 30 seconds, while the editor is not dirty. The
		// change that the action's job makes turns it dirty, and if that never happens the save
		// still runs after the wait.
		for (int i = 0; i < 300 && Workbench.sync(new Workbench.Step() {
			public Object run() {
				return Boolean.valueOf(!editor.isDirty());
			}
		}).equals(Boolean.TRUE); i++)
			Thread.sleep(100);
		Workbench.sync(new Workbench.Step() {
			public Object run() {
				editor.doSave(null);
				return null;
			}
		});
		assertTrue(Workbench.stuck.toString(), Workbench.stuck.isEmpty());
	}

	/**
	 * Returns the first managed form part that is an instance of the type, so a page with two such
	 * parts yields the earlier one.
	 */
	static IFormPart part(PDEFormPage page, Class type) {
		IFormPart[] parts = page.getManagedForm().getParts();
		for (int i = 0; i < parts.length; i++)
			if (type.isInstance(parts[i]))
				return parts[i];
		throw new IllegalArgumentException("no " + type.getName());
	}

}
