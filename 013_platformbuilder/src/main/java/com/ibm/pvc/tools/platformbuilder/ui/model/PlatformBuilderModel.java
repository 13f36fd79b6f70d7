package com.ibm.pvc.tools.platformbuilder.ui.model;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Platform Model for all information in the wizard or editor
 * 
 */
public class PlatformBuilderModel {
	
	/**
	 * Holds the profile values. modifiedMap flags keys changed since they were last marked
	 * unchanged.
	 */
	protected Properties properties = new Properties();
		
	protected HashMap modifiedMap = new HashMap();

	/**
	 * Get the object with the given key from model
	 * 
	 * @param key
	 *           
	 * @return the object with the given key
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Set the object
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, Object value) {
		// A key that is new or empty is flagged. An equal non-empty value keeps its previous flag:
		// "zip" to "zip" leaves it, and "" to "zip" sets it true.
		if (hasProperty(key)) {			
			if (!properties.getProperty(key).equals(value)){
				modifiedMap.put(key, new Boolean(true));
			}
		} else {
			modifiedMap.put(key, new Boolean(true));
		}
		// The value is stored whether or not it changed.
		properties.put(key, value);
	}
	
	/**
	 * The property is not changed
	 * 
	 * @param key
	 */
	public void setPropertyUnchanged(String key){
		modifiedMap.put(key, new Boolean(false));
	}
	
	/**
	 * Get the boolean status of if the properties has been changed
	 * 
	 * @param key
	 *           
	 * @return the boolean type of status
	 */
	public boolean getPropertyStatus(String key){
		// Keys that were never set or marked report false.
		if (modifiedMap.get(key) == null){
			return false;
		}
		return ((Boolean)modifiedMap.get(key)).booleanValue();
	}

	/**
	 * Check if the properties has the property
	 * 
	 * @param key
	 *           
	 * @return the boolean type of if the properties has the property
	 */
	public boolean hasProperty(String key) {
		// An empty string counts as absent here, while hasPropertyValue counts it as present.
		if (properties.get(key) == null || properties.get(key).equals(""))
			return false;

		return true;
	}
	
	/**
	 * Check if the properties has value
	 * 
	 * @param key
	 *           
	 * @return the boolean type of if the properties has value
	 */
	public boolean hasPropertyValue(String key) {
		if (properties.get(key) == null)
			return false;
		
		return true;
	}
	
	/**
	 * Save the properties to the file
	 * @param file
	 */
	public void saveToFile(File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, "");
			} finally {
				out.close();
			}
    	} catch (IOException e) {
    		PlatformbuilderPlugin.getDefault().logError(getClass().getName(), e);
		}  	
	}
	
	/**
	 * Save the properties to the IFile object
	 * 
	 * @param file
	 */
	public void saveToFile(IFile file) {
		
		try {
			// The relative name resolves against the process working directory. The content is
			// written there first and then copied into the workspace file.
			File tempFile = new File("tmp");
			FileOutputStream out = new FileOutputStream(tempFile);
			try {
				properties.store(out, "");
			} finally {
				out.close();
			}
			// FORCE replaces the contents even when the resource is out of sync with the local
			// file system.
			file.setContents(new FileInputStream(tempFile), IFile.FORCE, null);
			if (tempFile.exists()){
				tempFile.delete();
			}
		} catch (CoreException e) {
			PlatformbuilderPlugin.getDefault().logError(getClass().getName(), e);
		} catch (IOException e) {
			PlatformbuilderPlugin.getDefault().logError(getClass().getName(), e);
		}
	}
	
	/**
	 * Restore the properties from the inputstream
	 * @param stream
	 */
	public void restoreFromFile(InputStream stream){
		try {
			// Loaded entries merge into the existing ones, and keys not in the stream keep their
			// values. modifiedMap is not touched, so loaded keys keep their current flags.
			properties.load(stream);			
    	} catch (IOException e) {
    		PlatformbuilderPlugin.getDefault().logError(getClass().getName(), e);
		}
	}	
	
	/**
	 * Check if the runtime selection mode is feature based
	 * 
	 * @return true if the selection mode is feature based
	 */
	public boolean isFeatureBased(){		
		// SELECTION_MODE must be set before this is called.
		return getProperty(IESWEBuilderConstants.SELECTION_MODE).equals(IESWEBuilderConstants.FEATURE_MODE);		
	}
	
	/**
	 * Check if sync plugins page is needed
	 * 
	 * @return true if plugins need to be synchronized
	 */
	public boolean isSyncPluginsPage(){		
		if (isFeatureBased()){
			// Compares the configuration value with the value stored under the "feature.config" or
			// "plugin.config" key.
			return getProperty(IESWEBuilderConstants.RUNTIME_CONFIGURATION).equals(getProperty(IESWEBuilderConstants.FEATURE_CONFIGURATION));
		} else {
			return getProperty(IESWEBuilderConstants.RUNTIME_CONFIGURATION).equals(getProperty(IESWEBuilderConstants.PLUGIN_CONFIGURATION));
		}		 	
	}
	
	/**
	 * Check if the runtime configuration is set to be headless
	 * @return true if the runtime configuration is set to be headless
	 */
	public boolean isHeadLess(){		
		// Compares against the untranslated key, not the display text from CONFIGURATION_TYPE.
		return getProperty(IESWEBuilderConstants.RUNTIME_CONFIGURATION).equals("CustomSystemPlugins.HeadlessConfiguration");
	}
	
	/**
	 * Check if the runtime configuration is set to be rcpbase
	 * @return true if the runtime configuration is set to be RCPBASE
	 */
	public boolean isRCPBase(){
		return getProperty(IESWEBuilderConstants.RUNTIME_CONFIGURATION).equals("CustomSystemPlugins.WCTSWTConfiguration");
	}
	
	/**
	 * Check if the runtime configuration is set to be WCTDefault
	 * @return true if the runtime configuration is set to be WCTDefault
	 */
	public boolean isWCTDefault(){
		return getProperty(IESWEBuilderConstants.RUNTIME_CONFIGURATION).equals("CustomSystemPlugins.WCTDefaultConfiguration");
	}
	
}
