/*
 * Holds the settings for an embedded EJB bundle as keyed properties of a WTP operation data model
 * that supplies no operation of its own. The six string keys are registered as valid base
 * properties, and values pass through to the base model unchanged. getTargetProject resolves the
 * project through the provider object stored under PROJECT_PROVIDER.
 */
package com.ibm.pvc.tools.txn.model.project;

import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModelEvent;

import org.eclipse.core.resources.IProject;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;

public class ESEJBBundleDataModel extends WTPOperationDataModel
{
	public static final String SHARED_PAGE_SETTING = "ESEJBBundleDataModel_SHARED_PAGE_SETTING";
	public static final String PLUGIN_FIELD_DATA = "ESEJBBundleDataModel_PLUGIN_FIELD_DATA";       
	public static final String APPLICATION_PROFILE =  "ESEJBBundleDataModel_APPLICATION_PROFILE";
	public static final String PROJECT_PROVIDER = "ESEJBBundleDataModel_PROJECT_PROVIDER";
	public static final String PROJECT_SETTING = "ESEJBBundleDataModel_PROJECT_SETTING";
	public static final String BUNDLE_MANIFEST = "ESEJBBundleDataModel_BUNDLE_MANIFEST";
	
	public ESEJBBundleDataModel()
	{
		
	}

	public WTPOperation getDefaultOperation()
	{
		// No operation is bound to this model, so callers asking for a default operation receive
		// null.
		return null;
	}
	
	protected void initValidBaseProperties()
	{
		super.initValidBaseProperties();
		addValidBaseProperty(SHARED_PAGE_SETTING);
		addValidBaseProperty(PLUGIN_FIELD_DATA);
		addValidBaseProperty(APPLICATION_PROFILE);
		addValidBaseProperty(PROJECT_PROVIDER);
        addValidBaseProperty(PROJECT_SETTING);
        addValidBaseProperty(BUNDLE_MANIFEST);
	}

	protected void initNestedModels()
	{
	}
	
    protected boolean doSetProperty( String propertyName, Object propertyValue ) 
    {
    	super.doSetProperty(propertyName, propertyValue);
    	
		// Reports the set as accepted, whatever the base class returned.
		return true;
    }
    
    public void propertyChanged( WTPOperationDataModelEvent event ) 
    {
        super.propertyChanged(event);
    }
    
    public IProject getTargetProject()
    {
        // Requires PROJECT_PROVIDER to hold an IProjectProvider; any other stored type fails here
        // with a ClassCastException.
        return ((IProjectProvider)getProperty(PROJECT_PROVIDER)).getProject();
    }
   
}
