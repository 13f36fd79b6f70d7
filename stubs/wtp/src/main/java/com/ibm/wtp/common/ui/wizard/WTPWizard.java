// Stand-in for the J2EE tooling's wizard (com.ibm.wtp.common.ui.wizard.WTPWizard).
package com.ibm.wtp.common.ui.wizard;

import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard whose pages fill a data model; finish runs the model's operation in the UI thread, between
 * prePerformFinish (false keeps the wizard open) and postPerformFinish. A failure is shown and keeps the wizard
 * open.
 */
public abstract class WTPWizard extends Wizard {

	protected WTPOperationDataModel model;

	public WTPWizard() {
		this.model = createDefaultModel();
	}

	public WTPWizard(WTPOperationDataModel model) {
		this.model = model;
	}

	protected abstract WTPOperationDataModel createDefaultModel();

	protected WTPOperation createOperation() {
		return model.getDefaultOperation();
	}

	protected boolean prePerformFinish() {
		return true;
	}

	protected void postPerformFinish() throws InvocationTargetException {
	}

	public boolean performFinish() {
		if (!prePerformFinish())
			return false;
		IWizardPage[] pages = getPages();
		for (int i = 0; i < pages.length; i++)
			if (pages[i] instanceof WTPWizardPage)
				((WTPWizardPage) pages[i]).storeDefaultSettings();
		final WTPOperation operation = createOperation();
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					operation.run(monitor);
				}
			});
			postPerformFinish();
			return true;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			IStatus status = cause instanceof CoreException ? ((CoreException) cause).getStatus()
					: new Status(IStatus.ERROR, "com.ibm.wtp.j2ee", 0, String.valueOf(cause), cause); //$NON-NLS-1$
			Platform.getLog(Platform.getBundle("com.ibm.wtp.j2ee")).log(status); //$NON-NLS-1$
			ErrorDialog.openError(getShell(), getWindowTitle(), String.valueOf(cause.getMessage()), status);
		} catch (InterruptedException e) {
			// cancelled
		}
		return false;
	}

	public void dispose() {
		super.dispose();
		model.dispose();
	}
}
