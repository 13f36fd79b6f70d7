/*
 * Shows the deployment details of one bean-managed-persistence (BMP) entity bean: its JNDI name,
 * and for beans with version ID 20 also its local JNDI name. When the master selection changes,
 * selectionChanged resolves the selected bean by name through the edit model and stores it as
 * input. update() then copies the bean's values into the two text fields. Each modify listener
 * writes the field text back into input and marks the editor dirty. initialize must run before
 * createContents, because createContents takes its toolkit from the managed form. createContents
 * must run before selectionChanged or refresh, because update() writes to the widgets it creates.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page;

import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.ui.presentation.WCTEJBDDEditor;
import com.ibm.pvc.tools.txn.ui.project.UIProjectMessages;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.help.WorkbenchHelp;

public class BMPBeanDetailsPage implements IDetailsPage {
	private IManagedForm mform;
	/**
	 * The bean being edited, or null when the selection is not exactly one element; while null,
	 * the listeners skip the model write but still mark the editor dirty.
	 */
	private BmpEntityType input;
	private Button[] choices;
	private Button flag;

	private Label jndi_name_label;
	private Text jndi_name;

	private Label jndi_local_name_label;
	private Text jndi_local_name;

	private FormEditor editor;
	private EejbEditModel editModel;
	private Composite generalInforclient;
	
	private String pageID;

	/**
	 * The edit model is kept so the bean can be looked up by name on each selection; the editor is
	 * kept so edits can set its dirty flag.
	 */
	public BMPBeanDetailsPage(String pageID, FormPage page, EejbEditModel editModel) {
		this.pageID = pageID;
		this.editor = page.getEditor();
		this.editModel = editModel;
	}
	
	public void initialize(IManagedForm form) {
		this.mform = form;
	}
	
	public void createContents(Composite parent) {	            
        	// The help context ID is the page ID with dots replaced by underscores, so
        	// "EditorPage.BMPBeanDetailPage" becomes
        	// "com.ibm.pvc.tools.txn.doc.EditorPage_BMPBeanDetailPage".
        	String helpKey = pageID.replace('.','_');
		WorkbenchHelp.setHelp(parent, new StringBuffer("com.ibm.pvc.tools.txn.doc.").append(helpKey).toString());
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		parent.setLayout(layout);
		FormToolkit toolkit = mform.getToolkit();

		Section generalInfosection;
		generalInfosection = toolkit.createSection(parent, Section.DESCRIPTION);
		generalInfosection.marginWidth = 10;
        	generalInfosection.setText(UIProjectMessages.getString("WCTEJBDDEditor.bmpDetailsPageTitle"));
		TableWrapData td = new TableWrapData(
		TableWrapData.FILL,
		TableWrapData.TOP);
		td.grabHorizontal = true;
		generalInfosection.setLayoutData(td);
		
		toolkit.createCompositeSeparator(generalInfosection);            

		generalInforclient = toolkit.createComposite(generalInfosection);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 2;
		glayout.marginWidth = 2;
		// Two columns place each label beside its text field.
		glayout.numColumns = 2;
		generalInforclient.setLayout(glayout);

        	GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        	gd.widthHint = 150;		
	
		jndi_name_label = toolkit.createLabel(generalInforclient, UIProjectMessages.getString("WCTEJBDDEditor.JNDINAME"));
		jndi_name = toolkit.createText(generalInforclient, "", SWT.SINGLE);
		// The listener fires on user typing and also on every setText made by update(), which is
		// why update() saves and restores the editor's dirty state around its writes.
		jndi_name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (input != null) {
					input.setJndiName(jndi_name.getText());
				}
				if (editor instanceof WCTEJBDDEditor) {
					((WCTEJBDDEditor) editor).setDirty(true);;
				}
		
			}
		});
		jndi_name.setLayoutData(gd);	
	

        	GridData gdd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        	gdd.widthHint = 150;		
	
		jndi_local_name_label = toolkit.createLabel(generalInforclient, UIProjectMessages.getString("WCTEJBDDEditor.JNDILOCALNAME"));
		// The local-name label and field start hidden, and update() shows them only for a version
		// 20 bean.
		jndi_local_name_label.setVisible(false);
		jndi_local_name = toolkit.createText(generalInforclient, "", SWT.SINGLE);


		jndi_local_name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (input != null) {
					input.setJndiLocalName(jndi_local_name.getText());
				}

				if (editor instanceof WCTEJBDDEditor) {
					((WCTEJBDDEditor) editor).setDirty(true);;
				}
		
			}
		});

		jndi_local_name.setLayoutData(gdd);
		jndi_local_name.setVisible(false);

		toolkit.paintBordersFor(generalInforclient);
		generalInfosection.setClient(generalInforclient);
	}

    private Composite createSection(final IManagedForm mform, String title, String desc, int numColumns) {
	final ScrolledForm form = mform.getForm();
	FormToolkit toolkit = mform.getToolkit();
	Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
	section.setText(title);
	section.setDescription(desc);
	Composite client = toolkit.createComposite(section);
	GridLayout layout = new GridLayout();
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	layout.numColumns = numColumns;
	client.setLayout(layout);
	section.setClient(client);
	section.addExpansionListener(new ExpansionAdapter() {
	    public void expansionStateChanged(ExpansionEvent e) {
		form.reflow(false);
	    }
	});
	return client;
    }

    private void createSpacer (FormToolkit toolkit, Composite parent, int span) {
	Label spacer = toolkit.createLabel(parent, ""); //$NON-NLS-1$
	GridData gd = new GridData();
	gd.horizontalSpan = span;
	spacer.setLayoutData(gd);
    }
	
	/**
	 * Copies input into the fields, using empty text for a null input or null names, and lays the
	 * client out again because field visibility may have changed.
	 */
	private void update() {
		// The setText calls below trigger the modify listeners, which set the editor dirty;
		// capturing the prior state lets a plain refresh leave the dirty flag unchanged.
		boolean oldDirtyState = false;
		WCTEJBDDEditor dEditor = null;
		if(editor instanceof WCTEJBDDEditor) {
			dEditor = (WCTEJBDDEditor)editor;
			oldDirtyState = dEditor.isDirty();
		}
		if (input == null) {
			jndi_name.setText(""); //$NON-NLS-1$
			jndi_local_name.setText(""); //$NON-NLS-1$
		}
		if (input != null) {
			if (input.getJndiName() != null) {
					jndi_name.setText(input.getJndiName());
			} else {
				jndi_name.setText(""); //$NON-NLS-1$
			}

			// The local JNDI name only applies to EJB 2.0 beans
			if (input.getVersionID() == 20) {
				jndi_local_name_label.setVisible(true);
				jndi_local_name.setVisible(true);
			} else {
				jndi_local_name_label.setVisible(false);
				jndi_local_name.setVisible(false);			
			}

			if (input.getJndiLocalName() != null) {
				jndi_local_name.setText(input.getJndiLocalName());
			} else {
				jndi_local_name.setText(""); //$NON-NLS-1$

			}			
		}
		dEditor.setDirty(oldDirtyState);		
		generalInforclient.layout();
		generalInforclient.redraw();
	}

	/**
	 * The selection is cast to IStructuredSelection, and the bean the model returns for the
	 * selected name is cast to BmpEntityType; any other selection size clears input.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) { 

		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() == 1) {
			EnterpriseBeanType beanT =
				(EnterpriseBeanType) ssel.getFirstElement();
			String ejbName = beanT.getEjbName();

			input = (BmpEntityType) editModel.getEnterpriseBean(ejbName);
		} else {
			input = null;
		}

		update();
	}
	public void commit(boolean onSave) {
		
	}	
	
	public void setFocus() {
		jndi_name.setFocus();
	}
	
	/**
	 * Always reports clean: edits go straight into the model through the listeners, and the
	 * editor's own dirty flag tracks unsaved changes.
	 */
	public boolean isDirty() {
		return false;
	}
	public boolean isStale() {
		return false;
	}
	public void refresh() {
		update();
	}
	public boolean setFormInput(Object input) {
		return false;
	}
	public void dispose() {
	}
}
