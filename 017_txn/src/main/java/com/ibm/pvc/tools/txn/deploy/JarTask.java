package com.ibm.pvc.tools.txn.deploy;

import com.ibm.pvc.tools.txn.deploy.action.ESDeployException;
import com.ibm.pvc.tools.txn.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Builds a jar file from a base directory and separately added files.
 */

public class JarTask {

	/**
	 * Created on each execute and bound to jarName.
	 */
	private JarStuff jarUtil;
	private JarFile jarFile;
	// fileName relativeName pairs found under the base directory
	private Hashtable baseHashFiles = new Hashtable();
	// fileName relativeName pairs added separately
	private Hashtable addHashFiles = new Hashtable();
	private String jarName;
	private String baseDIR;
	private java.io.FileFilter filter;

	/**
	 * writes all collected files into the jar
	 */
	public void execute() throws ESDeployException {
		try {
			jarUtil = new JarStuff(jarName);
			// merge two hashtable generated to add base file hash file table
			baseHashFiles.putAll(addHashFiles);

			// Hashtable order is unspecified, so entry order in the jar can change between runs.
			Enumeration keyStroke = baseHashFiles.keys();
			while (keyStroke.hasMoreElements()) {
				String fileName = (String) keyStroke.nextElement();
				String relativePath = (String) baseHashFiles.get(fileName);
				jarUtil.addFile(fileName, relativePath);
			}

			jarUtil.close();
		} catch (IOException ioException) {
			String excString = ioException.getMessage();
			throw new ESDeployException("Jar Exception:" + excString);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ESDeployException("Jar Exception:" + ex.getMessage());
		}
	}

	/**
	 * set jarName
	 */
	public void setJarName(String path) {
		jarName = path;
	}

	/**
	 * set the base directory and collect its files
	 */
	public void setBaseDIR(String path) {
		// The directory is scanned here, so setFilter must be called before this to take effect.
		baseHashFiles.clear();
		baseDIR = path;
		addBaseFile(new File(baseDIR));
	}

	/**
	 * this method adds an file to be added to baseHashFiles.
	 */
	private void addBaseFile(File file) {
		if (file.isDirectory()) {
			File[] filesToAdd = null;
			if (filter == null)
				filesToAdd = file.listFiles();
			else {
				filesToAdd = file.listFiles(filter);
			}
			for (int i = 0; i < filesToAdd.length; i++) {
				addBaseFile(filesToAdd[i]);
			}
		} else {
			String fileName = null;
			String remName = null;
			try {
				fileName = file.getCanonicalPath();
				// baseDIR must be canonical with no trailing separator. For example, with baseDIR
				// "/w/bin", the file "/w/bin/a/B.class" becomes "a/B.class".
				remName = fileName.substring(baseDIR.length() + 1).replace('\\', '/');
				baseHashFiles.put(fileName, remName);
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	/**
	 * this will add file using given relative name.
	 * i.e file, relativename file/relativename would be added
	 * to jar file	
	 */
	public void addFile(File file, String relativeName) {
		// add the base file and relative name
		addHashFiles.put(file.getAbsolutePath(), relativeName);
	}

	/**
	 * remove a file form Jar
	 */
	public void removeFile(File file) {
		// Only removes separately added files, matched by the same absolute path; base directory
		// files stay.
		addHashFiles.remove(file.getAbsolutePath());
	}

	/**
	 * set the filter for basedir
	 */
	public void setFilter(FileFilter filter) {
		this.filter = filter;
	}

	/**
	 * The map goes from entry name to File. It is reversed here, so if one file appears under two
	 * names, the later name wins.
	 */
	public void addSourceFiles(Map sourceFileMap) {
		Iterator it = sourceFileMap.keySet().iterator();
		String fileName;
		File sourceFile;
		while (it.hasNext()) {
			fileName = (String) it.next();
			sourceFile = (File) sourceFileMap.get(fileName);
			addHashFiles.put(sourceFile.getAbsolutePath(), fileName);
		}
	}

	
	/**
	 * writes entries into a jar output stream, rejecting duplicates
	 */
	class JarStuff {
		/**
		 * Entry names already written; a repeated name is rejected rather than written twice.
		 */
		private JarOutputStream _jarOStream = null;
		private HashSet _jarEntryNames = null;

		public JarStuff(String jarFileName) throws IOException {
			FileOutputStream fileOStream = new FileOutputStream(jarFileName);
			_jarOStream = new JarOutputStream(fileOStream);
			_jarEntryNames = new HashSet();
		}

		// adds a file to zip maintains entry of all
		// added files in the entries
		public void addFile(String fileName, String entryName) throws Exception {
			FileInputStream fileStream = new FileInputStream(fileName);
			addFile(fileStream, entryName);
		}

		// adds a file to zip maintains entry of all
		// added files in the entries
		public void addFile(InputStream fileStream, String entryName)
			throws Exception {
			// The check is on the entry name, so two different source files mapped to one name
			// fail here.
			if (_jarEntryNames.contains(entryName))
				throw new Exception("duplicate entry" + entryName);
			ZipEntry anEntry = new ZipEntry(entryName);
			_jarOStream.putNextEntry(anEntry);
			FileUtil.copyStream(fileStream, _jarOStream);
			_jarOStream.closeEntry();
			fileStream.close();
			// The name is recorded only after the entry has been fully written.
			_jarEntryNames.add(entryName);
		}

		// close the zip stream
		public void close() throws IOException {
			try {
				// finish writes the zip directory; close errors are printed and rethrown.
				_jarOStream.finish();
				_jarOStream.close();
			} catch (IOException ioException) {
				System.err.println(ioException);
				throw ioException;
			}
		}

	}
}
