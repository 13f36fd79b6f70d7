// Stand-in for the J2EE tooling's EJB jar import wizard (com.ibm.wtp.ejb.ui.wizard.EJBJarImportWizard).
package com.ibm.wtp.ejb.ui.wizard;

import com.ibm.etools.ejb.operations.EJBJarImportDataModel;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.ui.wizard.WTPWizard;
import com.ibm.wtp.j2ee.ui.J2EEUIPlugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/** Imports an EJB jar as a new EJB project; finish runs getImportOperation. Its settings keep the files chosen. */
public class EJBJarImportWizard extends WTPWizard implements IImportWizard {

	public EJBJarImportWizard() {
		super();
		setDialogSettings(J2EEUIPlugin.getDefault().getDialogSettings());
		setNeedsProgressMonitor(true);
	}

	public EJBJarImportWizard(EJBJarImportDataModel model) {
		super(model);
		setDialogSettings(J2EEUIPlugin.getDefault().getDialogSettings());
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		init();
	}

	/** Sets up the wizard before its pages are added. */
	public void init() {
	}

	protected WTPOperationDataModel createDefaultModel() {
		return new EJBJarImportDataModel();
	}

	protected WTPOperation getImportOperation() {
		return model.getDefaultOperation();
	}

	protected WTPOperation createOperation() {
		return getImportOperation();
	}
}
