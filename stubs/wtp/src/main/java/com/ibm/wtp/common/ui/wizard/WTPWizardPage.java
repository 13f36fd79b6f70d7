// Stand-in for the J2EE tooling's wizard page (com.ibm.wtp.common.ui.wizard.WTPWizardPage).
package com.ibm.wtp.common.ui.wizard;

import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModelEvent;
import com.ibm.wtp.common.operation.WTPOperationDataModelListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page over a data model: its widgets are bound to the model's properties through synchHelper, and it is
 * complete while the model finds no error in the page's validation properties (the first error is shown).
 */
public abstract class WTPWizardPage extends WizardPage implements WTPOperationDataModelListener {

	protected WTPOperationDataModel model;
	protected WTPDataModelSynchHelper synchHelper;
	private String infopopID;

	protected WTPWizardPage(WTPOperationDataModel model, String pageName) {
		super(pageName);
		this.model = model;
		this.synchHelper = new WTPDataModelSynchHelper(model);
		model.addListener(this);
	}

	public void createControl(Composite parent) {
		Composite top = createTopLevelComposite(parent);
		setControl(top);
		if (infopopID != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(top, infopopID);
		validatePage();
	}

	protected abstract Composite createTopLevelComposite(Composite parent);

	/** The properties whose errors keep this page from completing. */
	protected abstract String[] getValidationPropertyNames();

	protected void setInfopopID(String infopopID) {
		this.infopopID = infopopID;
	}

	/** Keeps what the user chose for the next run of the wizard; called on finish. */
	public void storeDefaultSettings() {
	}

	protected void validatePage() {
		String[] names = getValidationPropertyNames();
		for (int i = 0; i < names.length; i++) {
			IStatus status = model.validateProperty(names[i]);
			if (status.getSeverity() == IStatus.ERROR) {
				setErrorMessage(status.getMessage());
				setPageComplete(false);
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	public void propertyChanged(WTPOperationDataModelEvent event) {
		Control control = getControl();
		if (control == null || control.isDisposed())
			return;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getControl() != null && !getControl().isDisposed())
					validatePage();
			}
		});
	}

	public void dispose() {
		model.removeListener(this);
		synchHelper.dispose();
		super.dispose();
	}
}
