package com.ibm.pvc.tools.txn.workbench;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.VMStandin;

/** Drives the workbench from the test thread as a user does, and sets up its Java runtime. */
class Workbench extends com.ibm.pvc.host.ide.WorkbenchDriver {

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
