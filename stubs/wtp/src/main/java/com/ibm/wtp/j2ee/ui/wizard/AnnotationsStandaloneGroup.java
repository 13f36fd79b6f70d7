// Stand-in for the J2EE tooling's annotations option (com.ibm.wtp.j2ee.ui.wizard.AnnotationsStandaloneGroup).
package com.ibm.wtp.j2ee.ui.wizard;

import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.wtp.j2ee.ui.J2EEUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box for annotated Java classes in a new module (property J2EEModuleCreationDataModel.USE_ANNOTATIONS). */
public class AnnotationsStandaloneGroup {

	public AnnotationsStandaloneGroup(Composite parent, final J2EEModuleCreationDataModel model, boolean isForBean) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(J2EEUIMessages.getResourceString("Annotations")); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		button.setLayoutData(data);
		button.setSelection(model.getBooleanProperty("J2EEModuleCreationDataModel.USE_ANNOTATIONS")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				model.setBooleanProperty("J2EEModuleCreationDataModel.USE_ANNOTATIONS", button.getSelection()); //$NON-NLS-1$
			}
		});
	}
}
