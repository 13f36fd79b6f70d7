// Stand-in for the installer runtime's archive builder: collects the class files an installer archive must hold.
package com.installshield.archive;

import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;

public class ArchiveBuilderSupport implements WizardBuilderSupport {

	private ClassLoader loader;

	private TreeSet entries = new TreeSet();

	private TreeSet requiredServices = new TreeSet();

	/** Class files are looked up through the given loader, as the builder reads the bean's class path. */
	public ArchiveBuilderSupport(ClassLoader loader) {
		this.loader = loader;
	}

	/** Adds every class file directly in the package, wherever on the class path it lies. */
	public void putPackage(String name) throws IOException {
		String path = name.replace('.', '/') + "/";
		Enumeration urls = loader.getResources(path);
		while (urls.hasMoreElements()) {
			URL url = (URL) urls.nextElement();
			if ("file".equals(url.getProtocol())) {
				String[] files = new File(url.getPath()).list();
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].endsWith(".class")) {
						entries.add(path + files[i]);
					}
				}
			} else if ("jar".equals(url.getProtocol())) {
				Enumeration jarEntries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
				while (jarEntries.hasMoreElements()) {
					String entry = ((JarEntry) jarEntries.nextElement()).getName();
					if (entry.startsWith(path) && entry.endsWith(".class")
							&& entry.indexOf('/', path.length()) < 0) {
						entries.add(entry);
					}
				}
			}
		}
	}

	public void putClass(String name) throws IOException {
		String entry = name.replace('.', '/') + ".class";
		if (loader.getResource(entry) == null) {
			throw new FileNotFoundException(entry);
		}
		entries.add(entry);
	}

	public void putRequiredService(String name) {
		requiredServices.add(name);
	}

	public void logEvent(Object source, String type, String message) {
		System.out.println(type + " [" + source.getClass().getName() + "] " + message);
	}

	public TreeSet getEntries() {
		return entries;
	}

	public TreeSet getRequiredServices() {
		return requiredServices;
	}
}
