/*
 * Configures the data model for creating an EJB project for the embedded platform, on top of the
 * standard EJB creation model. initNestedModels swaps the inherited server target model for an
 * ESEJBServerTargetDataModel and nests that single instance under both this model and the nested
 * EAR creation model. It also adds an ESEJBBundleDataModel for bundle settings. Default property
 * values hide the EAR section and turn off the client project and default session bean. The module
 * version, and the version labels offered, follow the highest J2EE version ID in the J2EE
 * preferences.
 */
package com.ibm.pvc.tools.txn.model.project;

import com.ibm.etools.ejb.operations.EJBProjectCreationDataModel;
import com.ibm.etools.j2ee.plugin.J2EEPlugin;
import com.ibm.etools.j2ee.servertarget.ServerTargetDataModel;
import com.ibm.pvc.tools.txn.operation.project.ESEJBProjectCreateOperation;
import com.ibm.wtp.common.operation.WTPOperation;

import org.eclipse.core.runtime.IStatus;

/**
 * Must be implemented to contain the required data properties to create a J2EE module project.
 * This model must have a nested data model for the server target. The nested data model MUST have
 * access to the messages of this data model in order to invoke the #doValidateProperty(String) method.
 * The server target model messages are dispatched to its parent.
 */

public class ESEJBProjectCreationDataModel extends EJBProjectCreationDataModel 
{
	/**
	 * Key of the nested bundle data model
	 */
    public static final String NESTED_BUNDLE_CREATION_MODEL = "ESEJBProjectCreationDataModel.BUNDLE_CREATION"; //$NON-NLS-1$
    /**
     * Bundle settings model; it is null until initNestedModels runs and is exposed through
     * getBundleDataModel.
     */
    private ESEJBBundleDataModel bundleDataModel;
    
    /**
     * Keys under which the superclass nests its server target and EAR creation models;
     * initNestedModels finds and replaces those models only if these strings match exactly.
     */
    private static final String NESTED_MODEL_SERVER_TARGET = "J2EEProjectCreationDataModel.NESTED_MODEL_SERVER_TARGET"; //$NON-NLS-1$
    private static final String NESTED_MODEL_EAR_CREATION = "J2EEModuleCreationDataModel.NESTED_MODEL_EAR_CREATION"; //$NON-NLS-1$
    

    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#getDefaultOperation()
     */
    public WTPOperation getDefaultOperation() 
    {
        // Every call builds a new operation bound to this model.
        return new ESEJBProjectCreateOperation(this);
    }

    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#init()
     */
    protected void init() 
    {
        super.init();
    }
    
    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#initValidBaseProperties()
     */
    protected void initValidBaseProperties() 
    {
        super.initValidBaseProperties();
    }
    
    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#initNestedModels()
     */
    protected void initNestedModels() 
    {
        super.initNestedModels();
        // Drops the inherited server target so the replacement below is the only model under this
        // key. The EAR creation model must already exist from super.initNestedModels, because the
        // calls on it below would otherwise throw NullPointerException.
        removeNestedModel( NESTED_MODEL_SERVER_TARGET );
        
    	
        //the EAR creation model carries its own server target model; replace it as well
        if ( getNestedModel( NESTED_MODEL_EAR_CREATION ).getNestedModel( NESTED_MODEL_SERVER_TARGET ) != null ) 
        {
    		getNestedModel( NESTED_MODEL_EAR_CREATION ).removeNestedModel( NESTED_MODEL_SERVER_TARGET );
    	}
        // Assigning the inherited field keeps getServerTargetDataModel returning this instance.
        // Handing the same object to the EAR model means both read one target selection.
        serverTargetDataModel = new ESEJBServerTargetDataModel();
        addNestedModel( NESTED_MODEL_SERVER_TARGET, serverTargetDataModel );
        getNestedModel( NESTED_MODEL_EAR_CREATION ).addNestedModel( NESTED_MODEL_SERVER_TARGET, serverTargetDataModel );
        
        bundleDataModel = new ESEJBBundleDataModel();
        addNestedModel( NESTED_BUNDLE_CREATION_MODEL, bundleDataModel );
    }   
    
	public ESEJBBundleDataModel getBundleDataModel()
    {
    	return bundleDataModel;
    }
    
    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#doSetProperty(java.lang.String, java.lang.Object)
     */
    protected boolean doSetProperty(String propertyName, Object propertyValue) {
        return super.doSetProperty(propertyName, propertyValue);
    }

    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#doValidateProperty(java.lang.String)
     */
    protected IStatus doValidateProperty(String propertyName) 
    {
        return super.doValidateProperty(propertyName);
    }

    protected Object[] getValidJ2EEVersionLabels() 
    {
        Object[] validLabels = null;
        // ID 12 offers only "1.1"; 13 and any other ID fall through to offer "1.1" and "2.0".
        switch (J2EEPlugin.getDefault().getJ2EEPreferences().getHighestJ2EEVersionID()) 
        {
	        case 12 :
                validLabels = new String[] { "1.1" };
	            break;
	        case 13 :
	        default :
                validLabels = new String[] { "1.1", "2.0" };
        }
        return validLabels;
    }

    /**
     * @see com.ibm.etools.j2ee.operations.J2EEModuleCreationDataModel#getDefaultProperty(java.lang.String)
     */
    protected Object getDefaultProperty(String propertyName) 
    {
        // Keys are matched as the literal strings of the superclass models, and any other property
        // falls back to super.
        if (propertyName.equals("J2EEModuleCreationDataModel.UI_SHOW_EAR_SECTION")) 
            return Boolean.FALSE;
        else if (propertyName.equals("J2EEModuleCreationDataModel.J2EE_MODULE_VERSION")) 
        {
            return getDefaultESEJBVersion();   
        }
        else if(propertyName.equals("EJBProjectCreationDataModel.IS_CLIENT")) 
        {
            return Boolean.FALSE;   
        }
        else if(propertyName.equals("AppClientProjectCreationDataModel.CREATE_DEFAULT_SESSION_BEAN")) 
        {
            return Boolean.FALSE;   
        }
        return super.getDefaultProperty(propertyName);
    }
    
    private Object getDefaultESEJBVersion() {
    	Integer idObject = null;
        // ID 12 yields 11 and every other ID yields 20, the same split as the two branches of
        // getValidJ2EEVersionLabels.
        switch (J2EEPlugin.getDefault().getJ2EEPreferences().getHighestJ2EEVersionID()) {
        case 12 :
        	idObject = new Integer(11);
            break;
        case 13 :
        default :
        	idObject = new Integer(20);
        	break;
    	}
        return idObject;
     }

    private Object getDefaultJ2EEVersion() {
    	Integer idObject = null;
        // Same mapping as getDefaultESEJBVersion: ID 12 gives 11, otherwise 20.
        switch (J2EEPlugin.getDefault().getJ2EEPreferences().getHighestJ2EEVersionID()) {
        case 12 :
        	idObject = new Integer(11);
            break;
        case 13 :
        default :
        	idObject = new Integer(20);
        	break;
    	}
        return idObject;
    }

	/* (non-Javadoc)
	 * @see com.ibm.etools.j2ee.operations.J2EEProjectCreationDataModel#getServerTargetDataModel()
	 */
	public ServerTargetDataModel getServerTargetDataModel() {
		// The cast holds because initNestedModels stores an ESEJBServerTargetDataModel in this
		// field.
		return (ESEJBServerTargetDataModel)serverTargetDataModel;
	}
  
}
