/*
 * Writes the two Eclipse link files for an installation rooted at the working directory, without
 * the install-id check or property rewriting done by LaunchUtil. main builds the instance, whose
 * constructor fixes currentPath, and calls updateLinkFiles. That method ensures eclipse/links
 * exists, clears it, and writes rcp.link and shared.link pointing at currentPath/rcp and
 * currentPath/shared.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class LaunchUtilForHeadless {

	private static final String LINK_PATH = "eclipse/links";

	private static final String RCP_LINK_FILE = "rcp.link";
	private static final String SHARED_LINK_FILE = "shared.link";
	
	private String currentPath;

	private LaunchUtilForHeadless() {
		currentPath = getCurrentPath();
	}

	private void updateLinkFiles(){
	    File linkPathDir = new File(LINK_PATH);
	    if (!linkPathDir.exists() || linkPathDir.isFile()) {
	    	// The directory is created when missing so a fresh installation still gets its link
	    	// files.
	    	linkPathDir.mkdirs();
	    }
	    File [] linkFiles = linkPathDir.listFiles();
	    // The null check covers listFiles returning null, as it does when the path is not a
	    // readable directory.
	    for (int i = 0;linkFiles != null &&  i < linkFiles.length; i++) {
			linkFiles[i].delete();
		}
	    try {
			FileOutputStream fos = new FileOutputStream(currentPath + "/" + LINK_PATH + "/" + RCP_LINK_FILE);
		    Properties props = new Properties();
		    props.put("path", currentPath + "/" +"rcp");
		    props.store(fos, "");
		    
			Properties props2 = new Properties();
			FileOutputStream fos2 = new FileOutputStream(currentPath + "/" + LINK_PATH + "/" + SHARED_LINK_FILE);
		    props2.put("path", currentPath + "/" +"shared");
		    props2.store(fos2, "");

		    fos.flush();
			fos.close();
			fos2.flush();
			fos2.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	
	private String getCurrentPath(){
		// Same derivation as in LaunchUtil: the parent of a relative "temp" file is the working
		// directory, with backslashes turned to '/'.
		String tmpPath = new File("temp").getAbsolutePath();
		int index = tmpPath.lastIndexOf(File.separatorChar);
		if(-1 != index){
			tmpPath = tmpPath.substring(0, index);
		}
		tmpPath = tmpPath.replace('\\','/');
		return tmpPath;
	}
	
	
	public static void main(String[] args) {
		LaunchUtilForHeadless cu = new LaunchUtilForHeadless();
		cu.updateLinkFiles();
	}
	
}
