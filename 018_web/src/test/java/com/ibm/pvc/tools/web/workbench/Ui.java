package com.ibm.pvc.tools.web.workbench;

/** Drives the workbench from the test thread as a user does, and reads the jars it makes. */
class Ui extends com.ibm.pvc.host.ide.WorkbenchDriver {

	static java.util.Properties properties(java.util.jar.JarFile jar, String entry) throws Exception {
		java.util.Properties properties = new java.util.Properties();
		java.io.InputStream in = jar.getInputStream(jar.getEntry(entry));
		properties.load(in);
		in.close();
		return properties;
	}
}
