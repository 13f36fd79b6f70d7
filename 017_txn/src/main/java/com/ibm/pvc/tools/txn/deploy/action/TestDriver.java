package com.ibm.pvc.tools.txn.deploy.action;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Test deployment driver
 */

public class TestDriver {
	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			System.out.println("args["+ i+"]: " + arg);
			// Only -cmpJar arguments are unpacked. Everything after "-cmpJar=" is taken as the
			// file name.
			if (arg.startsWith("-cmpJar")) {
				String jarFile = arg.substring("-cmpJar=".length());
				String ejbJarOutputPath = "/tmp/ejb-jar";
				try {
					new TestDriver().unJarFile(new File(jarFile), new File(ejbJarOutputPath));
				} catch (ESDeployException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unjar a jar file into a folder
	 * @param jarFile
	 * @param outputFolder
	 * @throws ESDeployException
	 */
	private void unJarFile(File jarFile, File outputFolder)
		throws ESDeployException {

		System.out.println(
			"unzip file:"
				+ jarFile.getAbsolutePath()
				+ " to "
				+ outputFolder.getAbsolutePath());

		try {
			JarFile srcJarFile = new JarFile(jarFile);
			// The trailing separator stops a sibling folder from passing the prefix test. For
			// example, /tmp/ejb-jarX/a does not start with "/tmp/ejb-jar/".
			String outputRoot = outputFolder.getCanonicalPath() + File.separator;
			Enumeration enumeration = srcJarFile.entries();
			while (enumeration.hasMoreElements()) {
				JarEntry entry = (JarEntry) enumeration.nextElement();
				if (entry.isDirectory())
					continue;

				String entryName = entry.getName();
				String entryDestLocation =
					outputFolder.getAbsolutePath() + "/" + entryName;

				// Canonical paths resolve ".." and links, so an entry such as "../x" that lands
				// outside the output folder is skipped.
				if (!new File(entryDestLocation).getCanonicalPath().startsWith(outputRoot)) {
					System.out.println("skip entry outside output folder: " + entryName);
					continue;
				}

				unJarEntry(srcJarFile, entry, entryDestLocation);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unjar a jar entry to a location
	 * @param jarFile
	 * @param entry
	 * @param targetFileName
	 * @throws ESDeployException
	 */
	private void unJarEntry(
		JarFile jarFile,
		JarEntry entry,
		String targetFileName)
		throws ESDeployException {
		File destFile = new File(targetFileName);

		// create directory if not exist
		destFile.getParentFile().mkdirs();

		int size = 512;
		try {
			InputStream jarInputStream =
				new BufferedInputStream(jarFile.getInputStream(entry), size);

			OutputStream destOutputStream =
				new BufferedOutputStream(new FileOutputStream(destFile), size);

			copyStream(jarInputStream, destOutputStream);

			//close streams
			jarInputStream.close();
			destOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy Input Stream to Output Stream
	 * @param source InputStream
	 * @param destination OutputStream
	 * @throws IOException
	 */
	public static void copyStream(InputStream source, OutputStream destination)
		throws IOException {
		byte[] b = new byte[8 * 1024];
		int len = 0;
		while ((len = source.read(b)) != -1) {
			destination.write(b, 0, len);
		}
		destination.flush();
		// copyStream closes both streams itself, so callers cannot use them after the copy.
		source.close();
		destination.close();
	}
}
