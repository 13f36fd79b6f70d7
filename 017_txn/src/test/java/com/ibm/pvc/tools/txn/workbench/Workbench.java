package com.ibm.pvc.tools.txn.workbench;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Drives the workbench from the test thread as a user does, and sets up its Java runtime. */
class Workbench {

	interface Step {
		Object run() throws Exception;
	}

	/** Runs the step on the UI thread and passes back its result or failure. */
	static Object sync(final Step step) throws Exception {
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = step.run();
				} catch (Throwable t) {
					result[1] = t;
				}
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		return result[0];
	}

	/** A wizard dialog whose buttons a test can press. */
	static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			setBlockOnOpen(false);
		}

		void next() {
			nextPressed();
		}

		void finish() {
			finishPressed();
		}

		/** The controls of a type on the current page, in the order they were made. */
		Control control(Class type, int index) {
			return (Control) controls(getCurrentPage().getControl(), type).get(index);
		}
	}

	static Dialog open(final IWizard wizard) throws Exception {
		return (Dialog) sync(new Step() {
			public Object run() {
				Dialog dialog = new Dialog(wizard);
				dialog.open();
				return dialog;
			}
		});
	}

	static List controls(Control control, Class type) {
		List found = new ArrayList();
		if (type.isInstance(control))
			found.add(control);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				found.addAll(controls(children[i], type));
		}
		return found;
	}

	static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	static IFile write(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (int i = path.split("/").length - 1; i > 0; i--) {
			IFolder folder = project.getFolder(new Path(path).removeLastSegments(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	static String read(IFile file) throws Exception {
		InputStream in = file.getContents(true);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8").replaceAll("\r?\n ", "");
	}

	/** Waits for the builds and other jobs the last steps started. */
	static void settle() throws Exception {
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		sync(new Step() {
			public Object run() {
				while (Display.getDefault().readAndDispatch())
					;
				return null;
			}
		});
	}

	/**
	 * Makes the device runtimes' platform the target platform, as the startup plug-in sets it: the plug-in projects
	 * then build against its bundles (the EJB container and APIs among them).
	 */
	static void useDeviceRuntimesTarget() throws Exception {
		String target = new File(new java.net.URL(org.eclipse.core.runtime.Platform.getInstallLocation().getURL(),
				"plugins/com.ibm.pvc.wct.runtimes_1.0.0/eclipse").getPath()).getPath();
		org.eclipse.pde.internal.core.PDECore.getDefault().getPluginPreferences().setValue("platform_path", target);
		org.eclipse.pde.internal.core.PDECore.getDefault().getPluginPreferences().setValue("target_mode", "useOther");
		org.eclipse.pde.internal.core.PDEState state = new org.eclipse.pde.internal.core.PDEState(
				org.eclipse.pde.internal.core.PluginPathFinder.getPluginPaths(target), true, new org.eclipse.core.runtime.NullProgressMonitor());
		for (int i = 0; i < state.getTargetModels().length; i++)
			state.getTargetModels()[i].setEnabled(true);
		Job job = new org.eclipse.pde.internal.core.TargetPlatformResetJob(state);
		job.schedule();
		job.join();
	}

	/**
	 * The IDE's Java runtime, as a user defines it in the preferences: the running JDK with a class library that
	 * JDT 3.3 can read (the JDK's ct.sym signatures of release 8).
	 */
	static void installJre(File workDir) throws Exception {
		if (JavaRuntime.getDefaultVMInstall() != null)
			return;
		File home = new File(System.getProperty("java.home"));
		File rt = new File(workDir, "rt8.jar");
		ZipFile sym = new ZipFile(new File(home, "lib/ct.sym"));
		JarOutputStream out = new JarOutputStream(new FileOutputStream(rt));
		Set names = new HashSet();
		byte[] buffer = new byte[65536];
		for (Enumeration e = sym.entries(); e.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String[] parts = entry.getName().split("/", 3);
			if (parts.length < 3 || parts[0].indexOf('8') < 0 || !parts[2].endsWith(".sig")
					|| !names.add(parts[2]))
				continue;
			out.putNextEntry(new ZipEntry(parts[2].substring(0, parts[2].length() - 4) + ".class"));
			InputStream in = sym.getInputStream(entry);
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
		}
		out.close();
		sym.close();
		IVMInstallType type = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");
		VMStandin standin = new VMStandin(type, "jdk");
		standin.setName("JDK");
		standin.setInstallLocation(home);
		standin.setLibraryLocations(new LibraryLocation[] { new LibraryLocation(new Path(rt.getAbsolutePath()), Path.EMPTY, Path.EMPTY) });
		JavaRuntime.setDefaultVMInstall(standin.convertToRealVM(), null, true);
	}
}
