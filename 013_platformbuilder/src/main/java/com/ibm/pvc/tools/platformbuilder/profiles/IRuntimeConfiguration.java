package com.ibm.pvc.tools.platformbuilder.profiles;

import java.util.List;
import java.util.Map;

/**
 * Runtime configuration class
 * 
 */
public interface  IRuntimeConfiguration
{
	/**
	 * define the plugin type
	 */
	public static final int PLUGIN_TYPE = 0;
	/**
	 * define the feature type 
	 */
	public static final int FEATURE_TYPE = 1;
 
    /**
     * @return the runtime configuration name
     */
    public String getName();
    
    /**
     * @return the runtime configuration description
     */
    public String getDescription();
    /**
     * @param type
     * @return it returns the excluded workspace plug-in and feautre map
     */
    public Map getExcludeWorkspaceElementMap(int type);
    /**
     * set  a new excluded workspace plug-in and feautre map
     * @param excludeMap
     * @param type
     */
    public void setExcludeWorkspaceElementMap(Map excludeMap, int type);
    /**
     * @param type
     * @return the allowed workspace plug-in and feautre map
     */
    public Map getAllowedWorkspaceElementMap(int type);
    /**
     * set  a new allowed workspace plug-in and feautre map
     * @param allowedMap
     * @param type
     */
    public void setAllowedWorkspaceElementMap(Map allowedMap, int type);
    
    /**
     * @param type
     * @return the excluded plugin map which is defined in the corresponding xml file.
     * 
     */
    public Map getExcludeExternalElementMap(int type);
    /**
     * set a new excluded externel plug-in and feautre map
     * @param excludeMap
     * @param type
     */
    public void setExcludeExternalElementMap(Map excludeMap, int type);
    
   
    
    /**
     * @param type
     * @return the required plugins map which is defined in the corresponding xml file.
     */
    public Map getRequiredElementMap(int type);
    
    /**
     * 
     * @param type
     * @return  the required plugins list
     */
    public List getRequiredElements(int type);
    
    /**
     *  
     * @param type
     * @return the excluded plugins list
     */
    public List getExcludeElements(int type);

	
}
