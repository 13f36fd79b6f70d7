// Stand-in for the J2EE tooling's import page (com.ibm.wtp.j2ee.ui.wizard.J2EEImportPage).
package com.ibm.wtp.j2ee.ui.wizard;

import com.ibm.etools.application.operations.J2EEModuleImportDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.ui.wizard.WTPWizardPage;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of an import wizard that chooses the archive. The files chosen before (kept in the dialog settings
 * under J2EE_IMPORT_ + getFileNamesStoreID) become the model's file selection history.
 */
public abstract class J2EEImportPage extends WTPWizardPage {

	public static String defBrowseButtonLabel = "Browse..."; //$NON-NLS-1$

	protected J2EEImportPage(WTPOperationDataModel model, String pageName) {
		super(model, pageName);
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(3, false));
		createFileNameComposite(top);
		restoreWidgetValues();
		return top;
	}

	protected abstract void createFileNameComposite(Composite parent);

	protected abstract void handleFileBrowseButtonPressed();

	protected abstract String getFileNamesStoreID();

	protected abstract String[] getFilterExpression();

	protected abstract String getFileImportLabel();

	protected abstract String getProjectImportLabel();

	protected void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		String[] history = settings == null ? null : settings.getArray("J2EE_IMPORT_" + getFileNamesStoreID()); //$NON-NLS-1$
		if (history != null)
			model.setProperty(J2EEModuleImportDataModel.FILE_SELECTION_HISTORY, history);
	}
}
