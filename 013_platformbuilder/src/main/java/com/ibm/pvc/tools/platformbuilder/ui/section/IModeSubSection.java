package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;

import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.pde.internal.ui.elements.NamedElement;

/**
 * When the ESWEPlatformBuilder maybe using either features or plugins to compute the required plugins for
 * a runtime configuration, this class is responsible for adapting local cpabilities to one mechanism
 * of identifing the required plugins or the other. 
 */
public interface IModeSubSection {

	/**
	 * saveProperties writes each entry as id, VERSION_SEPERATOR, version, then ELEMENT_SEPERATOR.
	 * For example, two features give "a:1.0,b:2.0,". Anything that splits a saved value must use
	 * these same strings. If either separator changes, values saved earlier will no longer split
	 * the same way.
	 */
	public static final String ELEMENT_SEPERATOR = ",";
	/**
	 * The version separator goes between an id and its version within one entry. The element
	 * separator ends every entry.
	 */
	public static final String VERSION_SEPERATOR = ":";

	/**
	 * Perform whatever work is necessary to prepare for the use of a particular
	 * composite mode sub section. 
	 */
	public void preSelection(IRuntimeConfiguration currentModel);

	/**
	 * Answer a NamedElement representing the elements of the workspace
	 * @return workspace nameelement,NamedElement
	 */
	public NamedElement getWorkspaceElementRoot();

	/**
	 * Answer a NamedElement representing the elements of the target environment
	 * @return external namedelement,NamedElement
	 */
	public NamedElement getExternalElementRoot();

	/**
	 * Answer the set of all workspace artifacts 
	 * 
	 * @return Object[]
	 */
	public Object[] getWorkspaceElements();

	/**
	 * Answer the set of all target environment artifacts 
	 * 
	 * @return Object[]
	 */
	public Object[] getExternalElements();

	/**
	 * Answer the set of workspace artifact IDs 
	 * 
	 * @return String[]
	 */
	public String[] getWorkspaceElementsID();

	/**
	 * Answer the set of target enviroment artifact IDs 
	 * 
	 * @return String[]
	 */
	public String[] getExternalElementsID();

	/**
	 * Answer the proper nature id of the workspace projects used by this 
	 * mode model. 
	 * @return natureid,String
	 */
	public String getNatureId();

	/**
	 * Add all of the dependency items for the contained ids for the given platform into the dependencies treemap.  
	 */
	public void computeDependencySet(String ids, Object[] platform, TreeMap dependencies, TreeMap unchecked, boolean newID);

	/**
	 * Add all of the dependency items for the contained ids for the given platform into the dependencies list.      
	 */
	public void computeDependencySet(List ids, String platform, String[] groups, List unchecked, List found);

	/**
	 * Add all of the dependency items for the contained ids for the given platform into the dependencies list.      
	 */
	public Object[] addRequiredElements(List ids, String platform, String[] groups, List unchecked);

	/**
	 * Answer the list of artifact IDs corresponding to the ids passed
	 * that should be included when starting up the the e-SWE framework. 
	 */
	public List getElementsByIds(List ids, List ElementsByName);

	/**
	 * Answer the target IDs corresponding to the ids passed
	 * that should be included when starting up the the e-SWE framework. 
	 */
	public List getElementsByIds(String ids, boolean isModel, List ElementsByName);

	/**
	 * Validation has no meaning in this subsection
	 */
	public boolean validate();

	/**
	 * Produce a Vector of the elements corresponding to those elements contained int the ids and a Vector of missing elements.
	 * The ids must be verified since modes uses projects which may contain ids that have no corresponding element.
	 */
	public void parse(Object[] elements, String ids, Vector found, Vector missing);

	/**
	 * Answer the type of configuration associated with the subclass. 
	 */
	public int getConfigType();

	/**
	 * The underlying model maybe out of date so a refresh must be completed.
	 */
	public void refreshModels();

	/**
	 * Save the users choices in this section in the appropriate location of the models buffers. 
	 */
	public void saveProperties(Object[] newSelection, StringBuffer pluginName, StringBuffer runtimeSystemPlugin);

	/**
	 * Answer the key associated with a saved list of on demand workspace plugins to be included in the runtime. 
	 */
	public String getWorkspaceKey();

	/**
	 * Answer the key associated with a saved list of on demand external plugins to be included in the runtime. 
	 */
	public String getExternalKey();
}
