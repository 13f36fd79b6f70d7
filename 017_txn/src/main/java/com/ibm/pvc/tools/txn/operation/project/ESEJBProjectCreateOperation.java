/*
 * Creates a new EJB project and makes it a bundle project, with every step driven by the one
 * esModel. execute first runs the standard EJB project creation, then creates the bundle from the
 * nested bundle data model. It then converts the target project using the profile and settings
 * stored in the model. Last, it matches the server runtime to the profile and adds
 * deployed-ejb.jar to the Java build path.
 */
package com.ibm.pvc.tools.txn.operation.project;

import com.ibm.etools.ejb.operations.EJBProjectCreationOperation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.txn.model.project.ESEJBBundleDataModel;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectCreationDataModel;
import com.ibm.pvc.tools.web.project.ProjectUpdate;
import com.ibm.pvc.tools.web.server.core.ServerUtils;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * TranscationProject create operation
 * 
 */
public class ESEJBProjectCreateOperation extends WTPOperation {
	
	ESEJBProjectCreationDataModel esModel=null;
	IProject project=null;
	/**
	 * Constructor for ESEJBProjectCreateOperation.
	 * @param model
	 */
	public ESEJBProjectCreateOperation(WTPOperationDataModel model) {
		super(model);
		// The cast fails with ClassCastException unless the model is an
		// ESEJBProjectCreationDataModel.
		esModel=(ESEJBProjectCreationDataModel) model;
	}

	/* (non-Javadoc)
	 * @see com.ibm.wtp.common.operation.WTPOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
		// The nested operations run in a fixed order, and the conversion reads the target project
		// from the same model that creation used.
		createEJBProject(monitor);
		createBundleProject(monitor);
		
		convertESProject(monitor);
	
		// The project is read from the model only after the steps above, and kept in the field for
		// the last two calls.
		project=esModel.getTargetProject();
		
		ServerUtils.setProjectRuntimeToMatchProfile(project);				

		ProjectUpdate.addJavaBuildPathLib(project, "deployed-ejb.jar");
	}

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void createEJBProject(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
		EJBProjectCreationOperation op = new EJBProjectCreationOperation(esModel);
		op.doRun(monitor);
	}
	private void createBundleProject(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
		// The bundle settings live in a nested model stored under this key; the cast requires it
		// to be an ESEJBBundleDataModel.
		ESEJBBundleDataModel bundleDataModel=(ESEJBBundleDataModel)esModel.getNestedModel("ESEJBProjectCreationDataModel.BUNDLE_CREATION");
		ESNewBundleProjectOperation op = new ESNewBundleProjectOperation(bundleDataModel);
		op.run(monitor);
	}	
	
	private void convertESProject(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException {
		IProject targetProject=esModel.getTargetProject();
		// Profile and settings are looked up by these key strings and cast, so the model must hold
		// values of these types.
		ApplicationProfile profile=(ApplicationProfile)esModel.getProperty("ESEJBBundleDataModel_APPLICATION_PROFILE");
		ProjectSettings settings=(ProjectSettings)esModel.getProperty("ESEJBBundleDataModel_PROJECT_SETTING");
		ESConvertProjectOperation op = new ESConvertProjectOperation(targetProject,profile,settings);
		op.run(monitor);		
	}
		
}
