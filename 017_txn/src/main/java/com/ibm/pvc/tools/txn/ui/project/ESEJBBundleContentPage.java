/*
 * Bundle content wizard page whose library field is read-only and reset to "deployed-ejb.jar" each
 * time the page is shown.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.pvc.tools.bde.ui.project.ESBundleContentPage;
import com.ibm.pvc.tools.bde.ui.project.SharedPageSettings;

import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.swt.widgets.Composite;

public class ESEJBBundleContentPage extends ESBundleContentPage {

	public ESEJBBundleContentPage(PluginFieldData data, IProjectProvider provider, SharedPageSettings pageSettings) {
		super(data, provider, pageSettings);
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// Detaching the inherited modify listener keeps edits to this field from reaching the
		// superclass's field handling.
		libText.removeModifyListener(fieldModifyListener);
		libText.setEditable(false);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Set after super.setVisible, so the field ends up with this fixed name.
		libText.setText("deployed-ejb.jar");
	}

}
