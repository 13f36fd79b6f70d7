// Stand-in for the J2EE tooling's EJB project page (com.ibm.wtp.ejb.ui.wizard.EJBProjectCreationPage).
package com.ibm.wtp.ejb.ui.wizard;

import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.etools.ejb.operations.EJBProjectCreationDataModel;
import com.ibm.wtp.common.ui.wizard.WTPWizardPage;
import com.ibm.wtp.j2ee.ui.J2EEUIMessages;
import com.ibm.wtp.j2ee.ui.wizard.AnnotationsStandaloneGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The new EJB project page: project name and location, the server target, then an advanced part with the EJB version
 * (one the model allows) and the annotations option.
 */
public class EJBProjectCreationPage extends WTPWizardPage {

	protected AnnotationsStandaloneGroup annotationsGroup;

	public EJBProjectCreationPage(EJBProjectCreationDataModel model, String pageName) {
		super(model, pageName);
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(3, false));
		createText(top, "ProjectName", "EditModelOperationDataModel.PROJECT_NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		createText(top, "ProjectLocation", "ProjectCreationDataModel.PROJECT_LOCATION"); //$NON-NLS-1$ //$NON-NLS-2$
		createServerTarget(top);
		addToAdvancedComposite(top);
		return top;
	}

	private void createText(Composite parent, String labelKey, String propertyName) {
		new Label(parent, SWT.NONE).setText(J2EEUIMessages.getResourceString(labelKey));
		Text text = new Text(parent, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		synchHelper.synchText(text, propertyName, null);
	}

	/** The tooling's runtime chooser; no page here shows it. */
	protected void createServerTarget(Composite parent) {
	}

	protected void addToAdvancedComposite(Composite parent) {
		createVersionComposite(parent);
		annotationsGroup = new AnnotationsStandaloneGroup(parent, getJ2EEModuleCreationDataModel(), false);
	}

	/** A combo of the module versions the model allows, shown as labels (20 is "2.0"), bound to its version. */
	protected void createVersionComposite(Composite parent) {
		new Label(parent, SWT.NONE).setText(J2EEUIMessages.getResourceString("EJBVersion")); //$NON-NLS-1$
		final Combo combo = new Combo(parent, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		combo.setLayoutData(data);
		final Object[] versions = model.getValidPropertyValues(J2EEModuleCreationDataModel.J2EE_MODULE_VERSION);
		int current = model.getIntProperty(J2EEModuleCreationDataModel.J2EE_MODULE_VERSION);
		for (int i = 0; i < versions.length; i++) {
			int version = ((Integer) versions[i]).intValue();
			combo.add(version / 10 + "." + version % 10); //$NON-NLS-1$
			if (version == current)
				combo.select(i);
		}
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				model.setProperty(J2EEModuleCreationDataModel.J2EE_MODULE_VERSION, versions[combo.getSelectionIndex()]);
			}
		});
	}

	protected J2EEModuleCreationDataModel getJ2EEModuleCreationDataModel() {
		return (J2EEModuleCreationDataModel) model;
	}

	protected String[] getValidationPropertyNames() {
		return new String[] { "EditModelOperationDataModel.PROJECT_NAME", "ProjectCreationDataModel.PROJECT_LOCATION", //$NON-NLS-1$ //$NON-NLS-2$
				"J2EEModuleCreationDataModel.J2EE_MODULE_VERSION" }; //$NON-NLS-1$
	}
}
