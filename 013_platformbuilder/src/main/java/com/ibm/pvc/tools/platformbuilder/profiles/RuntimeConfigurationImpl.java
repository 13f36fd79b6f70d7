/*
 * Builds one runtime configuration from a DOM element. It reads the name and description
 * attributes, then walks the child requires and excludes tags, each holding plugins and features
 * groups. The name attribute of each entry in a group is stored twice: in an ordered list, and in
 * a map that uses the name as both key and value so callers can test membership. The workspace
 * exclude and allow maps start null and change only through their setters. Each typed accessor
 * picks the plugin or feature store by the IRuntimeConfiguration type constant and returns null
 * for any other value.
 */
package com.ibm.pvc.tools.platformbuilder.profiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuntimeConfigurationImpl implements IRuntimeConfiguration {
     private static final String ATTR_NAME = "name";
     private static final String ATTR_DESP="description";
     private static final String TAG_REQUIRES = "requires";
	 private static final String TAG_EXCLUDES = "excludes";
	 private static final String TAG_PLUGINS = "plugins";	
	 private static final String TAG_FEATURES="features";
	 private static final String TAG_PLUGIN = "plugin";
	 private static final String TAG_FEATURE = "feature";
	 
	 private String name = "";
	 private String description="";
	 private List requiredPlugins=new ArrayList();
	 private List excludedPlugins=new ArrayList();
	 /**
	  * Each required plugin name maps to itself; a duplicate name appears twice in requiredPlugins
	  * but once here.
	  */
	 private Map requiredPluginMap=new HashMap();
	 private Map excludedExternalPluginMap=new HashMap();	
	 /**
	  * Stays null until setExcludeWorkspaceElementMap is called with PLUGIN_TYPE, so the getter
	  * returns null before then.
	  */
	 private Map excludedWorkspacePluginMap=null;
	 private Map allowedWorkspacePluginMap=null;
	 
	 private List requiredFeatures=new ArrayList();
	 private List excludedFeatures=new ArrayList();
	 private Map requiredFeatureMap=new HashMap();
	 private Map excludedExternaFeaturelMap=new HashMap();	
	 private Map excludedWorkspaceFeatureMap=null;
	 private Map allowedWorkspaceFeatureMap=null;
	 
	 public RuntimeConfigurationImpl(Element element)
	 {
	     initialize(element);
	 }
	 
	private void initialize(Element element)
	 {
	     // With a null element, name and description stay empty strings and all lists and maps
	     // stay empty.
	     if(element==null)return;
	     // By DOM rules getAttribute yields an empty string, not null, when the attribute is
	     // absent.
	     this.name=element.getAttribute(ATTR_NAME);
	     this.description=element.getAttribute(ATTR_DESP);
	     NodeList nodes = (element).getChildNodes();
		 for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Tag names match case-insensitively. Several requires or excludes tags all add to the
			// same lists, because processListAndMap appends.
			if (TAG_REQUIRES.equalsIgnoreCase(node.getNodeName()))
				processTag(node,TAG_REQUIRES);
			else if (TAG_EXCLUDES.equalsIgnoreCase(node.getNodeName()))
				processTag(node,TAG_EXCLUDES);
			
		 }
	 }
	private void processTag(Node node,String requiredOrExclude) {
		if(node==null)return ;
		NodeList nodes=node.getChildNodes();
		List pluginList=new ArrayList();
		List featureList=new ArrayList();
		for(int i=0;i<nodes.getLength();i++)
		{
			Node plugins=nodes.item(i);
		    // A later plugins or features group in the same tag replaces the earlier list rather
		    // than adding to it, so only the last group of each kind counts.
		    if(TAG_PLUGINS.equalsIgnoreCase(plugins.getNodeName()))
				pluginList=collectNames(plugins);
		    else if(TAG_FEATURES.equalsIgnoreCase(plugins.getNodeName()))
		    	featureList=collectNames(plugins);    
		}
		
		// initialize passes only the two tag constants, so exactly one branch runs.
		if(TAG_REQUIRES.equalsIgnoreCase(requiredOrExclude))
		{
			processListAndMap(pluginList,this.requiredPlugins,this.requiredPluginMap);
			processListAndMap(featureList,this.requiredFeatures,this.requiredFeatureMap);
		}else if(TAG_EXCLUDES.equalsIgnoreCase(requiredOrExclude))
		{
			processListAndMap(pluginList,this.excludedPlugins,this.excludedExternalPluginMap);
		  	processListAndMap(featureList,this.excludedFeatures,this.excludedExternaFeaturelMap);
		}
		
	}

	/**
	 * Appends without a duplicate check. For example, two requires tags that each list "a" give
	 * the list [a, a] and the map {a=a}.
	 */
	private void processListAndMap(List pluginList, List processedList, Map processedMap) {
		for(int j=0;j<pluginList.size();j++)
		{
			processedList.add(pluginList.get(j));
			processedMap.put(pluginList.get(j),pluginList.get(j));
		}
	
	}

	private List collectNames(Node node) {
	   List elementList=new ArrayList();
	   if(node==null)return elementList;
	   NodeList nodes=node.getChildNodes();
	   if(nodes==null)return elementList;
	   
	   for(int k=0;k<nodes.getLength();k++)
	   {
		   
			Node item = nodes.item(k);
			// Skips whitespace text nodes and comments between entries.
			if (!(item instanceof Element))continue;
			else 
				if(TAG_PLUGIN.equalsIgnoreCase(item.getNodeName())||TAG_FEATURE.equalsIgnoreCase(item.getNodeName()))
			
					elementList.add(((Element)(item)).getAttribute(ATTR_NAME));
	   }
	 
	return elementList;
	}

	public String getName() {
     	return this.name;
	}

	/**
	 * Returns the field itself, so changes made to the returned map change this configuration.
	 */
	public Map getExcludeWorkspaceElementMap(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
     	 return this.excludedWorkspaceFeatureMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.excludedWorkspacePluginMap;
		else return null;
	}

	public void setExcludeWorkspaceElementMap(Map excludedElementsMap, int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 this.excludedWorkspaceFeatureMap=excludedElementsMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			this.excludedWorkspacePluginMap=excludedElementsMap;
		
	}

	public Map getAllowedWorkspaceElementMap(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 return this.allowedWorkspaceFeatureMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.allowedWorkspacePluginMap;
		else return null;
	}

	public void setAllowedWorkspaceElementMap(Map allowedElements, int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
			this.allowedWorkspaceFeatureMap=allowedElements;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			this.allowedWorkspacePluginMap=allowedElements;
		
	}

	public Map getExcludeExternalElementMap(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 return this.excludedExternaFeaturelMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.excludedExternalPluginMap;
		else return null;
		
	}

	/**
	 * Replaces the map built from the XML, but the list from getExcludeElements is left as parsed,
	 * so the two can then differ.
	 */
	public void setExcludeExternalElementMap(Map excludedExternalElementsMap, int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 this.excludedExternaFeaturelMap=excludedExternalElementsMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			this.excludedExternalPluginMap=excludedExternalElementsMap;
		
		}

	public Map getRequiredElementMap(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 return this.requiredFeatureMap;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.requiredPluginMap;
		else return null;
	}

	public List getRequiredElements(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 return this.requiredFeatures;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.requiredPlugins;
		else return null;
		
	}

	public List getExcludeElements(int elemntType) {
		if(IRuntimeConfiguration.FEATURE_TYPE==elemntType)
	     	 return this.excludedFeatures;
		else if(elemntType==IRuntimeConfiguration.PLUGIN_TYPE)
			return this.excludedPlugins;
		else return null;
		
	}

	public String getDescription() {
	     
		return description;
	}
	
	public static void main(String []args){
	
	}

	
}
