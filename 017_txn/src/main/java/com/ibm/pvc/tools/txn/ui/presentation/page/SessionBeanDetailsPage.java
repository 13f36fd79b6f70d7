/*
 * Shows and edits the JNDI name and JNDI local name of the session bean selected in the master
 * part of a managed form. initialize stores the form, and createContents uses its toolkit to build
 * a two-column section of labels and text fields. selectionChanged looks up the selected bean by
 * name in the edit model and then calls update, which copies the bean's values into the fields.
 * Edits in the fields are written straight back into that bean and mark the editor dirty, so
 * commit has nothing left to do.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page;

import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;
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

public class SessionBeanDetailsPage implements IDetailsPage {
	private IManagedForm mform;

	/**
	 * Bean the fields edit; null when the selection is not exactly one element, and every listener
	 * and update check for that before touching it.
	 */
	private SsbType input; 

	private Button[] choices;
	private Button flag;


	private Label jndi_name_label;
	private Text jndi_name;

	/**
	 * The local-name label and text are hidden when built; update shows them only for beans whose
	 * version ID is 20.
	 */
	private Label jndi_local_name_label;
	private Text jndi_local_name;

	private Composite generalInfoclient;
	
	private String pageID;

	private static final String RTEXT_DATA =
		"<form><p>An example of a free-form text that should be wrapped below the section with widgets.</p>"
			+ "<p>It can contain simple tags like <a>links</a> and <b>bold text</b>.</p></form>";

	/**
	 * Dirty marking and the dirty-state restore happen only when this editor is a WCTEJBDDEditor.
	 */
	private FormEditor editor;
        private EejbEditModel editModel;

	public SessionBeanDetailsPage(String pageID, FormPage page, EejbEditModel editModel) {
		this.pageID = pageID;
		this.editor = page.getEditor();
		this.editModel = editModel;
	}

	/**
	 * Must run before createContents, which takes its toolkit from the stored form.
	 */
	public void initialize(IManagedForm mform) {
		this.mform = mform;
	}

	public void createContents(Composite parent) {
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		parent.setLayout(layout);
		FormToolkit toolkit = mform.getToolkit();

		Section section = toolkit.createSection(parent, Section.DESCRIPTION);
		section.marginWidth = 10;
		section.setText(UIProjectMessages.getString("WCTEJBDDEditor.sessionDetailsPageTitle"));
		
		// The help context ID is the page ID with dots turned into underscores, e.g. "ssb.details"
		// gives "com.ibm.pvc.tools.txn.doc.ssb_details".
		String pageID2 = pageID.replace('.','_');
		WorkbenchHelp.setHelp(section,  new StringBuffer("com.ibm.pvc.tools.txn.doc.").append(pageID2).toString());		

		TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		td.grabHorizontal = true;
		section.setLayoutData(td);
		toolkit.createCompositeSeparator(section);
		

		// Two columns, so each label sits to the left of its text field.
		generalInfoclient = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 2;
		glayout.marginWidth = 2;
		glayout.numColumns = 2;
		generalInfoclient.setLayout(glayout);

		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		gd.widthHint = 150;

		// JNDI NAME
		jndi_name_label = toolkit.createLabel(generalInfoclient, UIProjectMessages.getString("WCTEJBDDEditor.JNDINAME"));
		jndi_name = toolkit.createText(generalInfoclient, "", SWT.SINGLE);
		// Fires on typing and also on setText calls from update, which is why update saves and
		// restores the editor's dirty flag.
		jndi_name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (input != null) {
					input.setJndiName(jndi_name.getText());
				}
				if (editor instanceof WCTEJBDDEditor) {
					((WCTEJBDDEditor) editor).setDirty(true);
				}				
			}  
		});
		jndi_name.setLayoutData(gd);

		// A fresh GridData is needed because SWT layout data must not be shared between controls.
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		gd.widthHint = 150;

		// JNDI LOCAL NAME
		jndi_local_name_label =
			toolkit.createLabel(generalInfoclient, UIProjectMessages.getString("WCTEJBDDEditor.JNDILOCALNAME"));
		jndi_local_name_label.setVisible(false);
		jndi_local_name = toolkit.createText(generalInfoclient, "", SWT.SINGLE);
		jndi_local_name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (input != null) {
					input.setJndiLocalName(jndi_local_name.getText());
				}
				if (editor instanceof WCTEJBDDEditor) {
					((WCTEJBDDEditor) editor).setDirty(true);
				}				
			}
		});
		jndi_local_name.setLayoutData(gd);
		jndi_local_name.setVisible(false);
		// Draws the toolkit's flat borders around the text fields in this composite.
		toolkit.paintBordersFor(generalInfoclient);
		section.setClient(generalInfoclient);

	}

	/**
	 * Builds a collapsible titled section on the form body and returns its grid client; the
	 * expansion listener reflows the form so the layout follows the section's new height.
	 */
	private Composite createSection(
		final IManagedForm mform,
		String title,
		String desc,
		int numColumns) {
		final ScrolledForm form = mform.getForm();
		FormToolkit toolkit = mform.getToolkit();
		Section section =
			toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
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

	/**
	 * Fills span grid columns with an empty label.
	 */
	private void createSpacer(FormToolkit toolkit, Composite parent, int span) {
		Label spacer = toolkit.createLabel(parent, "");

		GridData gd = new GridData();
		gd.horizontalSpan = span;
		spacer.setLayoutData(gd);
	}

	/**
	 * Fills the fields from the selected session bean.
	 */

	private void update() {
		
		// Holds the editor's dirty state from before the fields are refilled, so loading a bean
		// alone does not leave the editor dirty.
		boolean wasDirty = false;
		
		// remember the dirty state, setting the texts fires the modify listeners
		WCTEJBDDEditor editor = null;
		if(this.editor instanceof WCTEJBDDEditor) {
			editor = ((WCTEJBDDEditor) this.editor);
			wasDirty = editor.isDirty();
		}
			
		// With no input the fields keep their previous text.
		if (input != null) {
			// JNDI NAME
			if (input.getJndiName() != null) {
				jndi_name.setText(input.getJndiName());
			} else {
				jndi_name.setText("");
			}
			// JNDI LOCAL NAME
			if(input.getVersionID() == 20) {
				jndi_local_name_label.setVisible(true);
				jndi_local_name.setVisible(true);
			} else {
				jndi_local_name_label.setVisible(false);
				jndi_local_name.setVisible(false);				
			}
			if (input.getJndiLocalName() != null) {
				jndi_local_name.setText(input.getJndiLocalName());
			} else {
				jndi_local_name.setText("");
			}
		}
		// Puts the dirty flag back after the modify listeners set it to true.
		if (editor != null) {
			editor.setDirty(wasDirty);
		}
		// Re-layout is needed after showing or hiding the local-name row.
		generalInfoclient.layout();
		generalInfoclient.redraw();
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.IPartSelectionListener#selectionChanged(org.eclipse.ui.forms.IFormPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		
		// The selection is cast to a structured selection of EnterpriseBeanType, and the bean
		// found by its EJB name is cast to SsbType; an empty or multiple selection clears the
		// input.
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() == 1)  {
			EnterpriseBeanType bean = (EnterpriseBeanType) ssel.getFirstElement();
			String beanName = bean.getEjbName();
			input = (SsbType) editModel.getEnterpriseBean(beanName);
		}
        else input = null;
        
        update();
		
		
	}
	
	

	/**
	 * Nothing to write here, because the modify listeners already update the bean on each change.
	 */
	public void commit(boolean onSave) {
		
	}


	public void setFocus() {
		jndi_name.setFocus();
	}

	public boolean setFormInput(Object input) {
		return false;
	}

	public void dispose() {
	}

	/**
	 * Dirty state is kept on the editor, not on this page.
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
}
