/*
 * Writes three Eclipse link files, each holding one line "path=<folder>", into an eclipse/links
 * folder under the runtimes path. The constructor builds that folder into linkPath and creates it
 * if it is absent. It then builds three target rcp folders, from the Win32 runtimes path, the
 * Linux runtimes path and the runtimes path itself. Each target goes to createLinkFile, which
 * relies on linkPath already being set.
 */
package com.ibm.pvc.tools.startup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This creates the link files for the WCT runtimes.
 * 
 */
public class WCTCreateLinkFile {
	private boolean debug=false;
	/**
	 * The folder that every link file is written into; the constructor sets it before its first
	 * createLinkFile call.
	 */
	private String linkPath=null;
	/**
	 * Creates the Link Files.
	 */
public WCTCreateLinkFile(){
	String rcpRuntimesPath= null;
	String pluginVersion = Messages.getString("WCTAddVMToInstalledJREs.JREPluginVersion"); //$NON-NLS-1$
	String runtimesPluginVersion= Messages.getString("WCTAddTargetPlatformPath.RuntimesPluginVersion"); //$NON-NLS-1$
	debug=StartupPlugin.getDefault().isDebugging();
	if (debug) {
		System.out.println("Entering WCTCreateLinkFile");
	}
	linkPath= StartupPlugin.getDefault().getWctRuntimesPath();
	linkPath =StartupPlugin.getDefault().setPluginVersion(linkPath,runtimesPluginVersion);
	// Both strings are joined without a separator, so linkPath must already end with one for "rcp"
	// and "eclipse/links" to fall inside it.
	rcpRuntimesPath = new StringBuffer(""+linkPath).append("rcp").toString();
	linkPath= new StringBuffer(""+linkPath).append("eclipse/links").toString();
	if (System.getProperty("os.name").startsWith("Windows")) {
		// Separators are matched to the host OS so that the exists check and mkdir below use a
		// native path.
		linkPath = linkPath.replace('/','\\');
	} else {
		linkPath = linkPath.replace('\\','/');
	}
	File prunFile = new File(linkPath);
	// mkdir creates only the last folder of the path.
	if (!prunFile.exists()){
		prunFile.mkdir();
	}
	String pruntmEdit= "";

	String pluginwctEditPath=StartupPlugin.getDefault().getWctWin32RuntimesPath();
	pluginwctEditPath=StartupPlugin.getDefault().setPluginVersion(pluginwctEditPath,pluginVersion);
	// One trailing separator is dropped so that appending "/rcp" does not double it; for example
	// "C:\rt\" becomes "C:\rt", then "C:\rt/rcp", then "C:/rt/rcp" after the replace below.
	if (pluginwctEditPath.endsWith("\\") || pluginwctEditPath.endsWith("/") ) {
		pluginwctEditPath= pluginwctEditPath.substring(0,pluginwctEditPath.length()-1);
	}
	pruntmEdit=new StringBuffer(""+pluginwctEditPath).append("/rcp").toString();
	// Entries are written with forward slashes on every OS.
	pruntmEdit = pruntmEdit.replace('\\','/');
	createLinkFile(Messages.getString("WCTCreateLinkFile.LinkFile2"), pruntmEdit);
	// The Linux entry is written on every OS too, just like the Win32 one above.
	pluginwctEditPath = StartupPlugin.getDefault().getWctLinuxRuntimesPath();
	pluginwctEditPath=StartupPlugin.getDefault().setPluginVersion(pluginwctEditPath,pluginVersion);
	if (pluginwctEditPath.endsWith("\\") || pluginwctEditPath.endsWith("/") ) {
		pluginwctEditPath= pluginwctEditPath.substring(0,pluginwctEditPath.length()-1);
	}
	pruntmEdit=new StringBuffer(""+pluginwctEditPath).append("/rcp").toString();
	pruntmEdit = pruntmEdit.replace('\\','/');
	createLinkFile(Messages.getString("WCTCreateLinkFile.LinkFile3"), pruntmEdit);
	// The third entry points at the rcp folder beside eclipse/links, with the same
	// trailing-separator trim and slash normalisation.
	pruntmEdit= rcpRuntimesPath;
	if (pruntmEdit.endsWith("\\") || pruntmEdit.endsWith("/") ) {
		pruntmEdit= pruntmEdit.substring(0,pruntmEdit.length()-1);
	}
	pruntmEdit = pruntmEdit.replace('\\','/');
	createLinkFile(Messages.getString("WCTCreateLinkFile.LinkFile1"), pruntmEdit);
	if (debug) {
		System.out.println("Exiting WCTCreateLinkFile");
	}
}
/**
 * Writes "path=" plus pluginPath into linkPath/linkFileName. If the stream cannot be opened, the
 * error is printed and logged and no file is written.
 */
public void createLinkFile(String linkFileName,String pluginPath){
	PrintWriter textFile=null;
	File newFile = new File(new StringBuffer(""+linkPath)
		.append('/').append(linkFileName).toString());
		// Any old link file is removed so that the new entry replaces it rather than adding to it.
		if(newFile.exists()) {
			newFile.delete();
		}
		if (debug) {
			System.out.println(new StringBuffer("Creating Link File at ").append(newFile.toString()).toString());
			System.out.println(new StringBuffer("\tEntry=\"").append(pluginPath).append("\"").toString());
		}
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(newFile.toString());
		}catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
			StartupPlugin.getDefault().logError(this.getClass().getName() ,"", fnf);
			return;
		}
		textFile = new PrintWriter(fos);
		// The content is a single line with no trailing newline.
		textFile.write(new StringBuffer("path=").append(pluginPath).toString());
		textFile.close();
		try {
			fos.close();
		}catch (IOException ne) {
			ne.printStackTrace();
			StartupPlugin.getDefault().logError(this.getClass().getName() ,"", ne);
		}
}
}
