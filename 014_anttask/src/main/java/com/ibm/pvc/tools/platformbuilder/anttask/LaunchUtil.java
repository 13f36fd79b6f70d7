/*
 * Refreshes the launch setup of an installation rooted at the process working directory, held as
 * the forward-slash path currentPath. main runs updateFiles, which first uses needToUpdate to
 * compare the WED_dir recorded in .rcp.install.id with currentPath. Only when that record is
 * missing, lacks WED_dir or names another directory does it call updateRCPInstall and then
 * updateLinkFiles. updateRCPInstall reads platform.props, resolves its '@' path properties through
 * updateString and isAbsolutePath using the target.os it stores in targetOS, refreshes the install
 * id and writes rcp/rcpinstall.properties. updateLinkFiles replaces the contents of eclipse/links
 * with rcp.link and shared.link.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class LaunchUtil {

	private static final String PROP_FILE = "platform.props";
	private static final String RCP_INSTALL_FILE = "rcp/rcpinstall.properties";
	private static final String LINK_PATH = "eclipse/links";
	private static final String RCP_LINK_FILE = "rcp.link";
	private static final String SHARED_LINK_FILE = "shared.link";
	private static final String PATH_VAR_SEP_WIN32 = ";";
	private static final String PATH_VAR_SEP_LINUX = ":";
	private static final String TARGET_OS_KEY = "target.os";
	private static final String RCP_INSTALL_ID = "rcp.install.id";
	private static final String RCP_INSTALLID = "rcp.installId";
	private static final String PATH_SEP = ";";
	private static final String RCP_INSTALL_ID_FILE = ".rcp.install.id";
	private static final String ID = "id";
	private static final String WED_DIR = "WED_dir";
	
	/**
	 * Absolute working directory with forward slashes, fixed in the constructor and prefixed to
	 * every file written here.
	 */
	private String currentPath = null;
	/**
	 * Set from target.os by updateRCPInstall before it calls updateString; until then it is null,
	 * so neither the win32 nor the linux branch applies.
	 */
	private String targetOS = null;

	public LaunchUtil() {
		currentPath = getCurrentPath();
	}

	private void updateFiles(){
		// Both rewrites are skipped when .rcp.install.id already records this directory, so
		// rerunning in place leaves the files untouched.
		if(needToUpdate()) {
			updateRCPInstall();
			updateLinkFiles();
		}
	}

	private void updateLinkFiles(){
	    File linkPathDir = new File(LINK_PATH);
	    // Without an existing eclipse/links directory nothing is written; unlike the headless
	    // variant, the directory is not created here.
	    if (!linkPathDir.exists() || linkPathDir.isFile()) {
	    	return;
	    }
	    // Existing entries are deleted first so only the two link files remain, pointing at
	    // currentPath/rcp and currentPath/shared.
	    File [] linkFiles = linkPathDir.listFiles();
	    for (int i = 0; i < linkFiles.length; i++) {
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
		// A relative "temp" name resolves against the working directory, and cutting at the last
		// separator leaves that directory, e.g. C:\wed\temp becomes C:\wed and then C:/wed.
		String tmpPath = new File("temp").getAbsolutePath();
		int index = tmpPath.lastIndexOf(File.separatorChar);
		if(-1 != index){
			tmpPath = tmpPath.substring(0, index);
		}
		tmpPath = tmpPath.replace('\\','/');
		return tmpPath;
	}
	
	/**
	 * Looks for the .rcp.install.id file and compares its WED_dir property
	 * with the current path.
	 * 
	 * @return true if the build is new or the WED has been moved
	 */
	private boolean needToUpdate(){
		File idFile = new File(currentPath + "/" + RCP_INSTALL_ID_FILE);
		Properties props = new Properties();
		boolean update = false;
		
		if (!idFile.exists()) {
			update = true;
		} else {
			try {
				FileInputStream fis = new FileInputStream(idFile);
				props.load(fis);
				String wedDir = props.getProperty(WED_DIR);
				
				// The comparison ignores case, so C:/WED and c:/wed count as the same location;
				// read or I/O errors are only printed and leave the result false.
				if(null == wedDir || !currentPath.equalsIgnoreCase(wedDir)){
					update = true;
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return update;
	}
	
	/**
	 * Updates the rcp install properties file from the platform properties,
	 * resolving path properties against the current path
	 */
	private void updateRCPInstall() {
		// platform.props is resolved against the working directory; without it the method returns
		// before touching the id file or rcpinstall.properties.
		File propFile = new File(PROP_FILE);
		if (!propFile.exists()){
			return;
		}
	    Properties props = new Properties();
		try {
			FileInputStream fis = new FileInputStream(propFile);
		    props.load(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} 
		
		this.targetOS = props.getProperty(TARGET_OS_KEY);
	    
	    // The keys are copied into an array first because the loop adds and removes entries, which
	    // would disturb iteration over the live key set.
	    String[] keys = props.keySet().toArray(new String[0]);
	    for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
	    	if (null != key && key.startsWith("@")) { /* key is a computable path property and needs to be updated */
				String pathStr = props.getProperty(key);
				if (null != pathStr) {
					String newPathStr = updateString(pathStr);
					// For example @x=rcp;shared with target.os win32 and currentPath C:/wed
					// becomes x=C:/wed/rcp;C:/wed/shared, and the '@' entry is removed.
					props.put(key.substring(1), newPathStr.replace('\\', '/'));
				}
				props.remove(key);
			}
		}

	    /* look for and/or update the rcp.install.id */
        File idFile = new File(currentPath + "/" + RCP_INSTALL_ID_FILE);
	    Properties idProps = new Properties();
	    boolean changed = false;
        if (!idFile.exists()){
        	changed = true;
        }
        else{
        	try {
				FileInputStream fis = new FileInputStream(idFile);
				idProps.load(fis);
				String wedDir = idProps.getProperty(WED_DIR);
				if(null != wedDir && currentPath.equalsIgnoreCase(wedDir)){
					changed = false;
				} else {
					changed = true;
				}
				
				fis.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // When the id file is missing or records another directory, a fresh millisecond timestamp
        // becomes the id, is saved with WED_dir, and is copied to both rcp.install.id and
        // rcp.installId in the install properties.
        if (changed) {
        	long ts = System.currentTimeMillis();
        	idProps.put("id", String.valueOf(ts));
        	idProps.put(WED_DIR, currentPath);
        	props.put(RCP_INSTALL_ID, String.valueOf(ts)); 
        	props.put(RCP_INSTALLID, String.valueOf(ts)); 
        	
        	try {
				FileOutputStream fos = new FileOutputStream(idFile);
				idProps.store(fos, "");
				fos.flush();
	        	fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
       
        // The install file is deleted and rewritten in full from props, so it holds only what came
        // from platform.props plus the entries added above.
        File rcpInstallFile = new File(currentPath + "/" + RCP_INSTALL_FILE);
	    rcpInstallFile.delete();
	    try {
	    	FileOutputStream fos = new FileOutputStream(rcpInstallFile);
			props.store(fos, "");
	    	fos.flush();
	    	fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    
	}
	
	private void generateIDFile(){
		
	}
	
	/**
	 * Tokens are split on ';'; each relative one gets currentPath/ in front, they are joined with
	 * ';' for win32 or ':' for linux, and the trailing separator is cut. Example: "lib;/opt/x"
	 * with linux and currentPath /w gives "/w/lib:/opt/x". Empty input yields "", and any other
	 * target.os joins tokens with no separator.
	 */
	private String updateString(String pathStr) {
		String sep = "";
		if ("win32".equalsIgnoreCase(this.targetOS)) {
			sep = PATH_VAR_SEP_WIN32;
		} else if ("linux".equalsIgnoreCase(this.targetOS)) {
			sep = PATH_VAR_SEP_LINUX;
		}
		StringTokenizer st = new StringTokenizer(pathStr, PATH_SEP);
		StringBuffer newPathBuff = new StringBuffer();
		while (st.hasMoreElements()) {
			String tempPath = st.nextToken();
			if (!isAbsolutePath(tempPath)) {
				newPathBuff.append(currentPath);
				newPathBuff.append("/");
			}
			newPathBuff.append(tempPath);
			newPathBuff.append(sep);
		}
		String newPathStr = newPathBuff.toString();
		if (0 == newPathStr.length())
			return newPathStr;
		else
			return newPathStr.substring(0, newPathStr.length() - sep.length());
	}
	
	private boolean isAbsolutePath(String pathStr) {
		if (null == pathStr || 0 == pathStr.length())
			return false;
		// For win32, a path whose text after the first character starts with ':' or with \:/, such
		// as C:/wed, counts as absolute; otherwise only a leading '/' does.
		if ("win32".equalsIgnoreCase(this.targetOS) && 1 < pathStr.length()) {
			String tpathStr = pathStr.substring(1);
			if (tpathStr.startsWith("\\:/")) {
				return true;
			} else if (tpathStr.startsWith(":")) {
				return true;
			}
		}
		return pathStr.startsWith("/");
	}

	/**
	 * Must be started from the installation directory, since currentPath and the relative files
	 * all derive from the working directory.
	 */
	public static void main(String[] args) {
		LaunchUtil cu = new LaunchUtil();
		cu.updateFiles();
	}
	
}
