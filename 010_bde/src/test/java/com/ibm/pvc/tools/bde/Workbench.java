package com.ibm.pvc.tools.bde;

import com.ibm.pvc.tools.bde.ui.manifest.BundleResourcesPage;
import com.ibm.pvc.tools.bde.ui.manifest.PromptSelectionDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

/** Drives the workspace and the workbench from a test thread as a user does. */
public class Workbench extends com.ibm.pvc.host.ide.WorkbenchDriver {

	/** What a test does in a dialog that a step opens. */
	public interface Answer {
		void answer(Shell dialog) throws Exception;
	}

	/**
	 * Answers the next dialog of the given type that opens; call it on the UI thread before the
	 * action that opens the dialog. A dialog that is still open 30 seconds after it appeared is
	 * closed, and the failure names it.
	 */
	public static void onDialog(final Class type, final Answer answer) {
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					final Shell dialog = shells[i];
					if (type.isInstance(dialog.getData()) && dialog.isVisible()) {
						watch(dialog);
						try {
							answer.answer(dialog);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static boolean closing;

	/**
	 * Waits until the tools plug-in (009, started early by the workbench) is active and PDE knows the
	 * target platform's bundles, and from then on
	 * closes, whenever it shows, its bundle registration's warning that the target platform is the
	 * running IDE, as a user would.
	 */
	public static void ready() throws Exception {
		if (closing)
			return;
		closing = true;
		Bundle tools = Platform.getBundle("com.ibm.pvc.tools.bde");
		for (int i = 0; i < 600 && (tools.getState() != Bundle.ACTIVE || PluginRegistry.findModel("org.eclipse.core.jobs") == null); i++)
			Thread.sleep(100);
		sync(new Step() {
			public Object run() {
				final Display display = Display.getDefault();
				display.timerExec(500, new Runnable() {
					public void run() {
						Shell[] shells = display.getShells();
						for (int i = 0; i < shells.length; i++)
							if (shells[i].getData() instanceof MessageDialog && shells[i].getText().equals("Bundle Registration"))
								shells[i].close();
						display.timerExec(500, this);
					}
				});
				return null;
			}
		});
	}

	/** Describes the dialogs that had to be closed, if any. */
	public static final List stuck = new ArrayList();

	private static void watch(final Shell dialog) {
		Display.getDefault().timerExec(30000, new Runnable() {
			public void run() {
				if (!dialog.isDisposed()) {
					StringBuffer text = new StringBuffer(dialog.getText());
					List labels = controls(dialog, Label.class);
					for (int j = 0; j < labels.size(); j++)
						text.append(" | ").append(((Label) labels.get(j)).getText());
					stuck.add(text.toString());
					dialog.close();
				}
			}
		});
	}

	public static Text text(Shell dialog, int index) {
		return (Text) controls(dialog, Text.class).get(index);
	}

	public static void press(Shell dialog, String label) {
		List buttons = controls(dialog, Button.class);
		for (int i = 0; i < buttons.size(); i++) {
			if (((Button) buttons.get(i)).getText().equals(label)) {
				((Button) buttons.get(i)).notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("no button " + label + " in " + dialog.getText());
	}

	/**
	 * Selects the row whose text starts with the given text in the dialog's first list once the row shows: a selection
	 * dialog fills its list in a UI job after it opens, so the events run until then (or until the dialog is closed).
	 */
	public static void select(Shell dialog, String row) {
		String title = dialog.getText();
		Table table = (Table) controls(dialog, Table.class).get(0);
		while (!table.isDisposed()) {
			TableItem[] items = table.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].getText().startsWith(row)) {
					table.setSelection(i);
					table.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (!table.getDisplay().readAndDispatch())
				table.getDisplay().sleep();
		}
		throw new IllegalArgumentException("no row " + row + " in " + title);
	}

	/**
	 * Makes a bundle project: Java and plug-in natures, then the bundle nature of the tools, which
	 * adds the manifest builder. Files are given as path, content, path, content...
	 */
	public static IProject bundleProject(String name, String[] files) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		write(project, new String[] { ".classpath", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n"
				+ " <classpathentry kind=\"src\" path=\"src\"/>\n"
				+ " <classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>\n"
				+ " <classpathentry kind=\"con\" path=\"org.eclipse.pde.core.requiredPlugins\"/>\n"
				+ " <classpathentry kind=\"output\" path=\"bin\"/>\n</classpath>\n" });
		write(project, files);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature", "org.eclipse.pde.PluginNature",
				BdeEclipsePlugin.ES_NATURE });
		project.setDescription(description, null);
		return project;
	}

	/**
	 * A bundle whose class extends Job: a package of org.eclipse.core.jobs, which its manifest does
	 * not name; the user adds that bundle in the bundle editor's Secondary Bundles section and saves.
	 * Unless told to manage its dependencies, the project's settings leave the manifest to the user.
	 */
	public static IProject jobProject(String name, String manifestHeaders, boolean manage) throws Exception {
		final IProject project = bundleProject(name, new String[] {
				"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-Name: " + name
						+ "\nBundle-SymbolicName: " + name + "\nBundle-Version: 1.0.0\n" + manifestHeaders,
				"build.properties", "source.. = src/\noutput.. = bin/\nbin.includes = META-INF/,.\n",
				"src/" + name.replace('.', '/') + "/Hello.java", "package " + name + ";\n"
						+ "import org.eclipse.core.runtime.IProgressMonitor;\nimport org.eclipse.core.runtime.IStatus;\n"
						+ "import org.eclipse.core.runtime.Status;\nimport org.eclipse.core.runtime.jobs.Job;\n"
						+ "public class Hello extends Job {\n\tpublic Hello() {\n\t\tsuper(\"hello\");\n\t}\n"
						+ "\tprotected IStatus run(IProgressMonitor monitor) {\n\t\treturn Status.OK_STATUS;\n\t}\n}\n",
				".settings/com.ibm.pvc.tools.bde.prefs", "eclipse.preferences.version=1\nManagePackageDependencies=" + manage + "\n" });
		settle();
		sync(new Step() {
			public Object run() throws Exception {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				FormEditor editor = (FormEditor) IDE.openEditor(page, project.getFile("META-INF/MANIFEST.MF"));
				editor.setActivePage(BundleResourcesPage.PAGE_ID);
				List sections = controls(editor.getActivePageInstance().getPartControl(), Section.class);
				for (int i = 0; i < sections.size(); i++) {
					Section section = (Section) sections.get(i);
					if (section.getText().equals("Secondary Bundles")) {
						onDialog(PromptSelectionDialog.class, new Answer() {
							public void answer(final Shell dialog) {
								// the list fills in the background: filter it, then pick the bundle once shown
								text(dialog, 0).setText("org.eclipse.core.jobs");
								Display.getDefault().timerExec(100, new Runnable() {
									public void run() {
										if (((Table) controls(dialog, Table.class).get(0)).getItemCount() != 1) {
											Display.getDefault().timerExec(100, this);
											return;
										}
										select(dialog, "org.eclipse.core.jobs");
										press(dialog, "OK");
									}
								});
							}
						});
						List buttons = controls(section, Button.class);
						for (int j = 0; j < buttons.size(); j++)
							if (((Button) buttons.get(j)).getText().equals("Add..."))
								((Button) buttons.get(j)).notifyListeners(SWT.Selection, new Event());
					}
				}
				editor.doSave(null);
				page.closeEditor(editor, false);
				return null;
			}
		});
		settle();
		return project;
	}

	/** The problem markers of the given type on the bundle's manifest, as "severity message" lines. */
	public static String markers(IProject project, String type) throws Exception {
		IMarker[] markers = project.getFile("META-INF/MANIFEST.MF").findMarkers(type, false, IResource.DEPTH_ZERO);
		StringBuffer found = new StringBuffer();
		for (int i = 0; i < markers.length; i++)
			found.append(markers[i].getAttribute(IMarker.SEVERITY, -1)).append(' ')
					.append(markers[i].getAttribute(IMarker.MESSAGE, "")).append('\n');
		return found.toString();
	}

	public static String read(IFile file) throws Exception {
		InputStream in = file.getContents(true);
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	public static void write(IProject project, String[] files) throws Exception {
		for (int i = 0; i < files.length; i += 2) {
			IFile file = project.getFile(files[i]);
			folders(file.getParent());
			ByteArrayInputStream content = new ByteArrayInputStream(files[i + 1].getBytes("UTF-8"));
			if (file.exists())
				file.setContents(content, true, false, null);
			else
				file.create(content, true, null);
		}
	}

	private static void folders(IContainer container) throws Exception {
		if (container instanceof IFolder && !container.exists()) {
			folders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** Builds the workspace and waits until it and the background jobs are quiet. */
	public static void build() throws Exception {
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
		settle();
	}

	public static void settle() throws Exception {
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		for (int i = 0; i < 100 && !Job.getJobManager().isIdle(); i++)
			Thread.sleep(100);
	}
}
