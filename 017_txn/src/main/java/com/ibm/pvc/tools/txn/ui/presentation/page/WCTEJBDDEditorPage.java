/*
 * Form page that gives the form its header text and the plugin's common background image, then
 * hands the rest of the content to a BeansSection. The section is created in the constructor from
 * the page ID and this page, and its controls are built only when the form content is created.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.ui.project.UIProjectMessages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class WCTEJBDDEditorPage extends FormPage {
	
    private BeansSection beansSection;
		
	public WCTEJBDDEditorPage(String id, FormEditor editor) {
		// Page ID and tab title are fixed here; the caller's id goes to the BeansSection instead.
		super(editor, "first", "Custom Deployment Descriptor");
    	beansSection = new BeansSection(id, this);
	}
			
	protected void createFormContent(IManagedForm managedForm) {
		
		ScrolledForm form = managedForm.getForm();
		managedForm.getToolkit();
		form.setText(UIProjectMessages.getString("WCTEJBDDEditor.header"));
		// get the common background image to paint the forms with
		Image image = TxnPlugin.getDefault().getImage("formBg");
		form.setBackgroundImage(image);
							
		this.beansSection.createContent(managedForm);
	}	
	
}
