/*
 * Lets the user choose which application, or workbench, the built platform starts, and stores the
 * choice in the model under "startup.workbench.type". The combo's items depend on the model's
 * mode. A headless setup gets one fixed, disabled entry. When plugins are not being synced, the
 * items are the default workbench or the simple RCP application, each offered only if its plugin
 * is found. Otherwise the items are the default entries plus every selected workspace plugin or
 * feature that extends org.eclipse.core.runtime.applications. updateControl watches change flags
 * on the plugin and feature properties, rebuilds the list and saves the choice again when they
 * change, and isValid fails when a non-headless setup ends with an empty combo.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledCombo;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.core.plugin.IPluginExtension;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ifeature.IFeature;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.ifeature.IFeaturePlugin;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WorkbenchSection extends Section {
	LabeledCombo lcType;
	boolean loaded = false;
	String relatedAttribute = "";
	
	/**
	 * These ids are searched for in the system plugin and feature lists and looked up through
	 * PluginLauncherHelper to decide which default entries to offer.
	 */
	public static final String DEFAULT_WORKBENCH_PLUGIN="com.ibm.eswe.workbench";
	public static final String DEFAULT_WORKBENCH_FEATURE="com.ibm.pvc.wct.workbench.feature";
	public static final String DEFAULT_SIMPLEAPP_PLUGIN="com.ibm.pvc.wct.application.simple";
	public static final String DEFAULT_SIMPLEAPP_FEATURE="com.ibm.pvc.wct.application.simple.feature";
	public static final String DEFAULT_SIMPLE_APPLICATION="com.ibm.pvc.wct.application.simple.SimpleApplication";
	
	public WorkbenchSection(IWidgetFactory f, PlatformBuilderModel m) {
		super(f,m);
		setSectionID("Section.CommandSetting");
	}	
	
	public void doBuildComposite(Composite rootContainer) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		Composite bottomContainer = widgetFactory.createSectionContainer(rootContainer, 
							ESWEBuilderMessages.getString("WorkbenchType.SectionName"),
							ESWEBuilderMessages.getString("WorkbenchType.SectionDescription"),
							layout, new GridData(GridData.FILL_HORIZONTAL));
		
		GridData labelGData = new GridData(GridData.FILL_HORIZONTAL);
		// The combo starts with no items; setCompositeData and syncConfiguration fill it later.
		lcType = widgetFactory.createLabeledCombo(bottomContainer,
				ESWEBuilderMessages.getString("WorkbenchType.WorkbenchType"),
				new String[0], labelGData);
				
	}
	
	
	public void saveSectionProperties() {
		// SummarySection reads this value for display, and syncConfiguration reads it back as the
		// previous selection to keep.
		model.setProperty("startup.workbench.type", lcType.getTextValue());
	}

	public boolean isSectionCompleted() {
		// wizardPage must be a WizardPage, because the cast is unconditional; its error message is
		// cleared or set to match the result.
		if (isValid().getSeverity() == IStatus.OK) {
			((WizardPage)wizardPage).setErrorMessage(null);
			return true;
		}
		else {
			((WizardPage)wizardPage).setErrorMessage(ESWEBuilderMessages.getString("WorkbenchType.NotExistText"));
			return false;
		}
	}
	
	
	/**
	 * If a type was saved earlier, the item list is rebuilt, and in sync mode the saved choice is
	 * restored when it is still offered. Otherwise the first item is picked, if there is one; on a
	 * first build the combo is still empty, so nothing happens.
	 */
	public void setCompositeData() {
		//check if workbench configuration stored in the model

		if (model.hasProperty("startup.workbench.type")) {
			syncConfiguration();
		}
		else {
			if (lcType.getCombo().getItemCount() > 0) 
				lcType.getCombo().setText(lcType.getCombo().getItem(0));
		}
		
	}
	
	//return true if some plugins section is changed
	public boolean isWorkbenchChanged() {
	    // Any one of the six change flags is enough. All six are then cleared, so a second call
	    // returns false until some property changes again, and only one caller can act on each
	    // change.
	    if ((model.getPropertyStatus("config.sync.workbench")==true) ||(model.getPropertyStatus("selection.mode")==true) ||(model.getPropertyStatus("custom.workspace.plugins")==true) ||(model.getPropertyStatus("runtime.system.plugins")==true) ||(model.getPropertyStatus("custom.workspace.features")==true) ||(model.getPropertyStatus("runtime.system.features")==true)) {
	        model.setPropertyUnchanged("runtime.system.plugins");
	        model.setPropertyUnchanged("custom.workspace.plugins");
	        model.setPropertyUnchanged("config.sync.workbench");
	        model.setPropertyUnchanged("selection.mode");
	        model.setPropertyUnchanged("custom.workspace.features");
	        model.setPropertyUnchanged("runtime.system.features");
			return true;
		}
		return false;
	}
	
	public void updateControl() {
		// The item list is rebuilt and saved only after a relevant change. Validation then runs
		// every time, but the error message is set only when the section is hosted in an editor
		// page.
		if(isWorkbenchChanged()){
		    syncConfiguration();
		    saveSectionProperties();
		}
		if (isValid().getSeverity() == IStatus.OK) {
			if(editorPage!=null)
			    setErrorMessage(null);
		}
		else {
			if(editorPage!=null)
			    setErrorMessage(ESWEBuilderMessages.getString("WorkbenchType.NotExistText"));
		}
	}
	
	/**
	 * Offers one localized "no workbench" entry and disables the combo, so a headless platform
	 * cannot have another application chosen.
	 */
	private void setHeadlessWorkbench() 
	{
		String[] items = new String[1];
		items[0] = ESWEBuilderMessages.getString("WorkbenchType.NoWorkbench");
		lcType.getCombo().setItems(items);
		lcType.getCombo().setText(lcType.getCombo().getItem(0));
		lcType.getCombo().setEnabled(false);
	}
	
	private void setRCPBaseWorkbench()
	{
		// If the simple application plugin cannot be found, the combo keeps its current items and
		// state.
		if (PluginLauncherHelper.findPlugin(DEFAULT_SIMPLEAPP_PLUGIN) == null)
			return;
		String[] items = new String[1];
		items[0] = DEFAULT_SIMPLE_APPLICATION;
		lcType.getCombo().setItems(items);
		lcType.getCombo().setText(items[0]);
		lcType.getCombo().setEnabled(true);
	}
	
	private void setWCTWorkbench()
	{
		// If the default workbench plugin cannot be found, the combo keeps its current items and
		// state.
		if (PluginLauncherHelper.findPlugin(DEFAULT_WORKBENCH_PLUGIN) == null)
			return;
		String[] items = new String[1];
		items[0] = ESWEBuilderMessages.getString("WorkbenchType.DefaultWorkbench");
		lcType.getCombo().setItems(items);
		lcType.getCombo().setText(lcType.getCombo().getItem(0));
		lcType.getCombo().setEnabled(true);
	}
	
	public void syncConfiguration() {
		// Without plugin-page sync, the mode alone picks a fixed entry, in this priority:
		// headless, RCP-based, then the default workbench.
		if (!model.isSyncPluginsPage()) {
			if (model.isHeadLess())
				setHeadlessWorkbench();
			
			//SimpleApplication case, Eclipse Simple Application Support
			else if (model.isRCPBase()){
				setRCPBaseWorkbench();
			}
			else setWCTWorkbench();
			return;
		}
		
		// In sync mode, nothing changes until a runtime configuration has been stored in the
		// model.
		if ((model.hasProperty("runtime.configuration") == false))
			return;
		if (model.isHeadLess())
			setHeadlessWorkbench();
		else
		{
			String prevSelection = (String)model.getProperty("startup.workbench.type");
			String[] items = new String[0];
			if (model.isFeatureBased() == false)
				items = getPluginsByExtensionId(retrieveModels(IRuntimeConfiguration.PLUGIN_TYPE), "org.eclipse.core.runtime.applications");
			else
				items = getFeatureByExtensionId(retrieveModels(IRuntimeConfiguration.FEATURE_TYPE), "org.eclipse.core.runtime.applications");
			
			lcType.getCombo().setItems(items);
			// An empty list clears the text only in an editor page. Otherwise the previous choice
			// is kept when it is still listed, or else the first item is selected.
			if (items.length == 0){
				if(editorPage!=null)
				    lcType.getCombo().setText("");
			}
			else if (isWorkbenchExist(items, prevSelection))
				lcType.getCombo().setText(prevSelection);
			else
				lcType.getCombo().setText(items[0]);
			lcType.getCombo().setEnabled(true);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive; a null workbench never matches, so a missing previous
	 * choice falls back to the first item.
	 */
	public boolean isWorkbenchExist(String[] items, String workbench){
	    boolean result = false;
	    for(int i=0;i< items.length; i++) {
	        if (items[i].equals(workbench)){
	            result = true;
	            break;
	        }
	    }
	    return result;
	}
	

	protected void addCompositeListener() {
		lcType.getCombo().addSelectionListener(new SectionSelectionListener(this));

	}

	
	// type 0 retrieves plugin models, any other value feature models
	protected Object[] retrieveModels(int type) 
	{
		Vector v = new Vector();
		Vector selectedPlugins = new Vector();
		String customPlugins ="";
		
		Object[] pluginModels;
		if(type == IRuntimeConfiguration.PLUGIN_TYPE)
		{
			pluginModels = PDECore.getDefault().getModelManager().getWorkspaceModels();
			customPlugins = (String)model.getProperty("custom.workspace.plugins");
		}
		else
		{
			pluginModels = PDECore.getDefault().getFeatureModelManager().getWorkspaceModels();
			customPlugins = (String)model.getProperty("custom.workspace.features");
		}
		InternalPluginParser.parse(pluginModels, customPlugins, v, selectedPlugins);
		
		return v.toArray(new Object[v.size()]);
			
	}
	
	/**
	 * Uses a substring test on the system list, and the list property must be set, because it is
	 * dereferenced without a null check.
	 */
	private boolean isDefaultWorkbenchSelected() {
		if (model.isFeatureBased() == false)
		{
			String sysPlugins=(String)model.getProperty("runtime.system.plugins");
			if (sysPlugins.indexOf(DEFAULT_WORKBENCH_PLUGIN) != -1 )
				return true;
			return false;
		}
		else
		{
			String sysFeatures=(String)model.getProperty("runtime.system.features");
			if (sysFeatures.indexOf(DEFAULT_WORKBENCH_FEATURE) != -1 )
				return true;
			return false;
		}
		
	}
	
	/**
	 * Same substring test as isDefaultWorkbenchSelected, but for the simple application's plugin
	 * or feature id.
	 */
	private boolean isHeadlessAppSelected() {
		if (model.isFeatureBased() == false)
		{
			String sysPlugins=(String)model.getProperty("runtime.system.plugins");
			if (sysPlugins.indexOf(DEFAULT_SIMPLEAPP_PLUGIN) != -1 )
				return true;
			return false;
		}
		else
		{
			String sysFeatures=(String)model.getProperty("runtime.system.features");
			if (sysFeatures.indexOf(DEFAULT_SIMPLEAPP_FEATURE) != -1 )
				return true;
			return false;
		}
		
	}
	
	/**
	 * The default entries come first. Then each plugin listed in each feature is looked up by id,
	 * and the one that contributes to the extension point adds its application id; plugins that
	 * are not found are skipped.
	 */
	public String[] getFeatureByExtensionId(Object[] features, String point) 
	{
		Vector v = new Vector();
		//add default workbench
		if (isDefaultWorkbenchSelected())
		    v.add(ESWEBuilderMessages.getString("WorkbenchType.DefaultWorkbench"));
		if (isHeadlessAppSelected())
		    v.add(DEFAULT_SIMPLE_APPLICATION);
		
		for(int i = 0; i < features.length; i++)
		{
			IFeatureModel featureModel = (IFeatureModel)features[i];
			IFeature feature = featureModel.getFeature();
			IFeaturePlugin[] plugins=feature.getPlugins();
			for(int j = 0; j < plugins.length; j++){
				IPluginModelBase pm=PluginLauncherHelper.findPlugin(plugins[j].getId());
				addExtendWorkbench(pm, point,v);
			}
		}
		return (String[])v.toArray(new String[v.size()]);
	}
	
	
	private String getWorkbenchClass(IPluginExtension ext)
	{
	    // Joins the contributing plugin's id and the extension id with a dot; for example, plugin
	    // "org.x" with extension "app" gives "org.x.app".
	    return new StringBuffer(String.valueOf(ext.getPluginBase().getId())).append(".").append(ext.getId()).toString();
	}
	
	/**
	 * Only full plugin models are searched, not other IPluginModelBase kinds. The search stops at
	 * the first extension on the point, so each plugin adds at most one entry; the return value
	 * says whether a match was found.
	 */
	public boolean addExtendWorkbench(IPluginModelBase pm, String point, Vector v){
	    if (pm == null)
	        return false;
	    if (pm instanceof IPluginModel) {
			for (int i = 0; i < ((IPluginModel)pm).getExtensions().getExtensions().length; i++) 
			{
				IPluginExtension ext = ((IPluginModel)pm).getExtensions().getExtensions()[i];
				if (ext.getPoint().equals(point)) 
				{
					String workbenchClass = getWorkbenchClass(ext);
	                if (!workbenchClass.equals(""))
	                    v.add(workbenchClass);
	    	        return true;
				}
			}
	        return false;
		}
	    return false;
	}
	
	/**
	 * Same result shape as getFeatureByExtensionId, but each selected workspace plugin model is
	 * checked directly.
	 */
	public String[] getPluginsByExtensionId(Object[] pluginModels, String point) {
		Vector v = new Vector();
		//add default workbench
		if (isDefaultWorkbenchSelected())
		    v.add(ESWEBuilderMessages.getString("WorkbenchType.DefaultWorkbench"));
		if (isHeadlessAppSelected())
		    v.add(DEFAULT_SIMPLE_APPLICATION);
		for(int i = 0; i < pluginModels.length; i++)
		    addExtendWorkbench((IPluginModelBase)pluginModels[i],point,v);
		return (String[])v.toArray(new String[v.size()]);
	}

	public IStatus isValid() {
		// A headless setup is always valid; any other setup is invalid only when the combo has no
		// items at all.
		if (model.isHeadLess())
			return new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null);
		else if (lcType.getCombo().getItemCount() == 0)
			return new Status(IStatus.ERROR, getPluginId(), IStatus.OK, ESWEBuilderMessages.getString("WorkbenchType.NotFoundText"), null);
		return new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null);
	}

}
