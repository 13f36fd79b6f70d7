/*
 * Project conversion wizard extension that runs an ESEJBConvertOperation on the wizard's project.
 * doPreFinish fills the inherited project field from getProject, and doPostFinish then passes that
 * project to the operation run through the wizard container. doPreFinish must therefore come
 * before doPostFinish. doFinish and setFinishParameters do nothing.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.bde.ui.project.IConvertProjectWizardExtension;
import com.ibm.pvc.tools.bde.ui.project.ProjectWizardExtension;
import com.ibm.pvc.tools.txn.model.project.ESEJBBundleDataModel;
import com.ibm.pvc.tools.txn.operation.project.ESEJBConvertOperation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardContainer;

public class ESEJBConvertProjectExtension extends ProjectWizardExtension implements IConvertProjectWizardExtension {
	
	private ESEJBBundleDataModel model = new ESEJBBundleDataModel();
	private static final IProgressMonitor NullProgressMonitor = null;
	
	public int extensionType() {
		return 1;
	}

	public void setFinishParameters(boolean aIsCloseOperation, ApplicationProfile profile, ProjectSettings settings) {
	}
	
	private ESEJBBundleDataModel getESEJBConvertModel(){
		return model;
	}
	
	/**
	 * Copies the wizard's project into the inherited field that doPostFinish reads.
	 */
	private void init(){
		 project = getProject();
	}
	public void doPreFinish(IWizardContainer container) 
		throws CoreException, InvocationTargetException, InterruptedException{
		init();
		
	}
	
	public void doFinish(IWizardContainer container) {
	}
	
	/**
	 * Relies on doPreFinish having set project first.
	 */
	public void doPostFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException {
		try {
			// The conversion runs in the UI thread (no fork) and can be cancelled. Failures and
			// cancellation are passed on to the caller of doPostFinish.
			container.run(false, true, new ESEJBConvertOperation(project));
		} catch (InvocationTargetException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		}

	}

}
