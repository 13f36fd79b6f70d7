/*
 * EJB project creation wizard page with its own title, description and image taken from the
 * message bundle. The advanced area gets a version selector, an annotations group and a checkbox
 * that drives the model's create-default-session-bean property. When a page ID is given, it also
 * sets a help context ID derived from that ID.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectCreationDataModel;
import com.ibm.wtp.ejb.ui.wizard.EJBProjectCreationPage;
import com.ibm.wtp.j2ee.ui.J2EEUIMessages;
import com.ibm.wtp.j2ee.ui.wizard.AnnotationsStandaloneGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ESEJBProjectCreationPage extends EJBProjectCreationPage {
	private Button addDefaultBean;
	private String pageID;
	
	/**
	 * The id is kept for the help context ID built later in createTopLevelComposite.
	 */
	protected ESEJBProjectCreationPage(String id, ESEJBProjectCreationDataModel aModel, String pageName) {
		super(aModel, pageName);
		pageID = id;
		
		String title = UIProjectMessages.getString("ESEJBProjectCreationPage.title");
		String img = UIProjectMessages.getString("ESEJBProjectCreationPage.imagePath");
		String desc = UIProjectMessages.getString("ESEJBProjectCreationPage.description");
		
		setTitle(title);
		setDescription(desc);
		setImageDescriptor(TxnPlugin.getImageDescriptor(img));
		String runtimeTargetId = (String) aModel.getServerTargetDataModel()
				.getProperty("ServerTargetDataModel.RUNTIME_TARGET_ID");
	}
	
	protected void createServerTarget(Composite rootParent) {
		Composite composite = (Composite)getControl();		
	}
	
	/**
	 * Adds the version selector, then the annotations group, then the default-bean checkbox.
	 */
	protected void addToAdvancedComposite(Composite rightComp) {
		createVersionComposite(rightComp);
		createAnnotationsGroup(rightComp);		
		
		createDefaultBean(rightComp);
	}	
	
	protected Composite createTopLevelComposite(Composite parent) {
		Composite result = super.createTopLevelComposite(parent);
		// With a null page ID no help context ID is set; otherwise dots become underscores, e.g.
		// "ejb.create" gives "com.ibm.pvc.tools.txn.doc.ejb_create".
		if (pageID != null) {
			String pageID2 = pageID.replace('.', '_');
			setInfopopID(new StringBuffer("com.ibm.pvc.tools.txn.doc.").append(pageID2)
				.toString());
		}
		return result;
	}	
	
	protected void createDefaultBean(Composite parent) {
		addDefaultBean = new Button(parent, SWT.CHECK);
		addDefaultBean.setText(
			J2EEUIMessages.getResourceString("96"));
		// Binds the checkbox to this model property, so checking it sets the property and property
		// changes update the box.
		this.synchHelper.synchCheckbox(
			addDefaultBean,
			"AppClientProjectCreationDataModel.CREATE_DEFAULT_SESSION_BEAN",
			null);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Stretches the checkbox across three grid columns.
		gd.horizontalSpan = 3;
		addDefaultBean.setLayoutData(gd);
	}	
	
	/**
	 * Create annotations processing group.
	 * 
	 * @param rightComp
	 *            the parent composite
	 */
	protected void createAnnotationsGroup(Composite rightComp) {
		// Builds the annotations group from this page's module creation data model.
		annotationsGroup = new AnnotationsStandaloneGroup(
			rightComp,
			getJ2EEModuleCreationDataModel(),
			false);
	}
	
	/**
	 * Lists the model properties this page validates: project name, location, module version and
	 * runtime target.
	 */
	protected String[] getValidationPropertyNames() {
		return new String[] { 
			"EditModelOperationDataModel.PROJECT_NAME", 
			"ProjectCreationDataModel.PROJECT_LOCATION",
			"J2EEModuleCreationDataModel.J2EE_MODULE_VERSION",
			"ServerTargetDataModel.RUNTIME_TARGET_ID"
		};
	}	
	

}
