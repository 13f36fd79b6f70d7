/*
 * Lists the feature directories of an install and turns each entry in them into an
 * ExternalFeatureImpl. getAllFeatureDirs builds the list from <dir>/eclipse/features plus one
 * features directory per link file in <dir>/eclipse/links. getAllExternalFeatures parses every
 * child of those directories and prints and skips any child whose manifest cannot be read.
 */
package com.ibm.pvc.tools.platformbuilder.feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xml.sax.SAXException;

public class ExternalFeaturesFinder {

	private static final String ECLIPSE = "eclipse";
	private static final String FEATURES = "features";
	private static final String LINKS = "links";

	public ExternalFeaturesFinder(String wcteoDir) {
		super();
		this.wcteoDir = wcteoDir;
	}

	private String wcteoDir = "";

	public IExternalFeature[] getAllExternalFeatures() {
		List allFeatures = new ArrayList();
		String[] featurePaths = getAllFeatureDirs();
		for(int i = 0;i < featurePaths.length;i++){
			File file = new File(featurePaths[i]);
			// listFiles returns null for a missing directory, which is then skipped. It also
			// returns plain files, which fail in the constructor and are dropped by the catches.
			File[] allSubFeatures = file.listFiles(); 
			if(allSubFeatures == null)
				continue;
			for(int n = 0;n < allSubFeatures.length;n++){
				try {
					allFeatures.add(new ExternalFeatureImpl(allSubFeatures[n]));
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return (IExternalFeature[])allFeatures.toArray(new IExternalFeature[allFeatures.size()]);
	}

	/**
	 * get drive name for windows system
	 */
	private String getDriver(){
		// Returns the prefix up to and including the first colon, so C:\EO gives C:; a path
		// without a colon gives an empty prefix.
		int index = wcteoDir.indexOf(":");
		if(-1 == index)
			return "";
		return wcteoDir.substring(0,index+1);
	}
	/**
	 * Any colon counts as a drive name, so such link paths are used as they stand.
	 */
	private boolean isContainDriverName(String linkpath){
		if(-1 == linkpath.indexOf(":"))
			return false;
		return true;
	}
	/**
	 * Collects the features directory of the EO install and of every link file.
	 */
	private String[] getAllFeatureDirs() {
		List features = new ArrayList();
		// The install's own features directory always comes first, even if it does not exist.
		features.add(wcteoDir + File.separatorChar + ECLIPSE + File.separatorChar + FEATURES);

		File linkFiles = new File(wcteoDir + File.separatorChar + ECLIPSE
				+ File.separatorChar + LINKS);
		if (!linkFiles.exists())
			return (String[]) features
					.toArray(new String[features.size()]);

		File[] allfiles = linkFiles.listFiles();
		if (allfiles == null)
			return (String[]) features
					.toArray(new String[features.size()]); 

		for (int i = 0; i < allfiles.length; i++) {
			try {
				Properties p = new Properties();
				FileInputStream is = new FileInputStream(allfiles[i]);
				try {
					p.load(is);
				} finally {
					is.close();
				}
				// A link file is read as a properties file whose path entry names a directory; a
				// file without that entry adds nothing.
				String linkPath = (String) p.get("path");
				if(linkPath != null){
					// Example: install C:\EO and path=/ext give C:/ext\eclipse\features, which
					// becomes C:\ext\eclipse\features on Windows.
					if(isContainDriverName(linkPath))
						features.add(convertPathToOSString(linkPath + File.separatorChar + ECLIPSE + File.separatorChar + FEATURES)); 
					else
						features.add(convertPathToOSString(getDriver() + linkPath + File.separatorChar + ECLIPSE + File.separatorChar + FEATURES)); 
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return (String[]) features.toArray(new String[0]);
	}

	/**
	 * Turns both kinds of slash into the platform separator, so link files may use either.
	 */
	private String convertPathToOSString(String path) {
		return path.replace('\\', File.separatorChar).replace(
				'/', File.separatorChar);
	}

	public static void main(String[] args) {
		ExternalFeaturesFinder df = new ExternalFeaturesFinder(
				"C:\\Program Files\\IBM\\WCT_EO");
		df.getAllExternalFeatures();
	}
}
