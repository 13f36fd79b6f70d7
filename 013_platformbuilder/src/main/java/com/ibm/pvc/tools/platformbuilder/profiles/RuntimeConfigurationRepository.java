package com.ibm.pvc.tools.platformbuilder.profiles;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds and maintains a list of all valid Runtime configurations
 * 
 *  
 */
public class RuntimeConfigurationRepository
{
	/**
	 * Created once by getInstance, and the XML file is read only at that time.
	 */
	private static RuntimeConfigurationRepository instance = null;
	
	private List allConfiguationName=new ArrayList();
	private List allConfigurations=new ArrayList();
	private Map configuationMap=new HashMap();
	
	private List allDesps=new ArrayList();
	private Map nameDespMap=new HashMap();
	private Map despNameMap=new HashMap();
	
	/**
	 * Create an instance of <code>RuntimeConfigurationRepository</code>
	 */
	private RuntimeConfigurationRepository()
	{
		load();
	}
	/**
	 * load all the runtime configurations defined in the RuntimeConfigurations.xml file
	 *
	 */
	private void load()
	{
		// Parse and IO errors are printed and swallowed. The repository then keeps whatever was
		// added before the failure, possibly nothing.
		try
		{
			DocumentBuilderFactory dmf=DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dmf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dmf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dmf.newDocumentBuilder();
			// The file is found relative to the plugin location from getPluginLocation.
			Document document = builder.parse(new File(getPluginLocation()+"/resource/RuntimeConfigurations.xml"));
			Element element=document.getDocumentElement();
			NodeList nodes=element.getChildNodes();
			for(int i=0;i<nodes.getLength();i++)
			{
				Node node=nodes.item(i);
				// Every element child becomes a configuration, whatever its tag name.
				if(node instanceof Element)
				{
					element=(Element)node;
					IRuntimeConfiguration rconfig=new RuntimeConfigurationImpl(element);
					allConfiguationName.add(rconfig.getName());
					allConfigurations.add(rconfig);
					// With a repeated name the map keeps the last configuration, but the lists
					// keep both. The same holds for a repeated description in despNameMap.
					configuationMap.put(rconfig.getName(),rconfig);
					
					allDesps.add(rconfig.getDescription());
					nameDespMap.put(rconfig.getName(),rconfig.getDescription());
					despNameMap.put(rconfig.getDescription(),rconfig.getName());
					
				
				}
			}
			
		}catch(ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch(FactoryConfigurationError e)
		{
			e.printStackTrace();
		}
		catch(SAXException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Both branches drop the last character. For "file:/a/b/", Windows gives "a/b" and any other os
	 * gives "/a/b". The plug-in's folder is taken from
	 * its root entry: since 3.3 the bundle location is relative to the install area.
	 */
	private String getPluginLocation() throws IOException {
		String pluginloaction=FileLocator.toFileURL(PlatformbuilderPlugin.getDefault().getBundle().getEntry("/")).toString();
		if(System.getProperty("os.name").indexOf("Windows")!=-1){
			pluginloaction=pluginloaction.substring(pluginloaction.indexOf('/')+1,pluginloaction.length()-1);
		}else{
			pluginloaction =pluginloaction.substring(pluginloaction.indexOf('/'),pluginloaction.length()-1);
		}
		return pluginloaction;
	}
	/**
	 * 
	 * @return a list of <code>String </code> all the full runtime configuration names
	 */
	public List getAllConfigurationNames() {
		// The stored lists are returned, so callers share and can change them.
		return this.allConfiguationName;
	}
	
	public List getAllConfigurations()
	{
		return this.allConfigurations;
	}
	/**
	 * 
	 * @param name
	 * @return the runtime configuration object.
	 */
	public IRuntimeConfiguration getConfigurationByName(String name)
	{
		return (IRuntimeConfiguration)configuationMap.get(name);
	}
	/**
	 * 
	 * @param name the full runtime configuration's name
	 * @return the runtime configuration descreption 
	 */
	public String getDescriptionByName(String name)
	{
		return (String)nameDespMap.get(name);
	}
	/**
	 * 
	 * @param str description of runtime configuration
	 * @return the full runtime configuration's name
	 */
	public String getNameByDescription(String str)
	{
		return (String)despNameMap.get(str);
	}
	/**
	 * @return A list of <code>String</code> all the runtime configurations descriptions
	 */
	public List getAllDescriptions()
	{
		return this.allDesps;
	}
	 /**
     * Returns the singleton instance of the runtime configuration repository.
     */
    public static synchronized RuntimeConfigurationRepository getInstance()
    {
        // The method is synchronized, so concurrent first calls still load the file only once.
        if (instance == null)
            instance = new RuntimeConfigurationRepository();

        return instance;
    }
	
    public static void main(String []args)
	{
	
		getInstance();
	}
}
