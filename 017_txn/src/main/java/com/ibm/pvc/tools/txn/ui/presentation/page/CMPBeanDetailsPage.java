/*
 * Shows and edits the deployment details of one selected container-managed entity bean inside a
 * form editor: JNDI names, JDBC table name, data source, finder classes, deployed class, per-field
 * database columns and, for version 20 beans, relationship link tables. selectionChanged looks up
 * the chosen bean in the edit model, stores it in input and calls update, which fills every
 * control from the model and rebuilds both tables. Modify listeners write each edit straight back
 * into the model and mark the editor dirty. Each check writes a message into its own slot of the
 * shared warnings array, and validate shows the first non-empty slot at the top of the page.
 * createContents needs initialize to have run first, because it takes its toolkit from the managed
 * form.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;
import com.ibm.pvc.tools.txn.ui.presentation.WCTEJBDDEditor;
import com.ibm.pvc.tools.txn.ui.project.UIProjectMessages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.FileEditorInput;

public class CMPBeanDetailsPage implements IDetailsPage 
{

	 private IManagedForm mform;
	 /**
	  * Bean currently shown. It is null when the selection is not a single bean, and every
	  * listener checks this before writing to the model.
	  */
	 EntityType  input;
	 
	 private Button flag1, flag2;
	 private Label jndi_name_label;
	 private Text jndi_name;
	 private Label jndi_local_name_label;
	 private Text jndi_local_name;
	 private Text tablename;
	 private Text datasource;
	 private Text finder;
	 private Text finderImpl;
	 private Label  deployedClassLabel;
	 private Text deployedClass;
	 private EejbEditModel editModel;
	 private List cmpBeanList;
	 private List linkTableList;
	 /**
	  * Link tables that updateRelationShipsTable fetched for the shown bean. The relationship cell
	  * editors search this list by relation name to find the entry that matches the edited row.
	  */
	 List linktablesForSelectedCMP;
	 private Label linktable_deploypackage_label;
	 private Text linktable_deploypackage;
	 Table cmpfieldsTable = null;
	 Table relationshipTable = null;
	 FormEditor editor = null;
	 private Section relationshipsection = null;  
	 /**
	  * Problem markers on the edited file. deleteAllMarkers deletes each one that is set and
	  * resets its field to null.
	  */
	 private IMarker tablenamemarker = null;
	 private IMarker datasourcemarker = null;
	 private IMarker findermarker =  null;
	 private IMarker finderImplmarker = null;
	 private IMarker deployedClassmarker = null;
	 private IMarker cmpfieldmarker = null;
	 private IMarker relationshipmarker =  null;
	 /**
	  * In-cell editor over column 1 of the CMP field table. Only one Text is attached at a time: a
	  * new row selection or a table rebuild disposes the previous one.
	  */
	 TableEditor cmpeditor;
	 /**
	  * This editor and the next one edit the same relationship row together, covering the data
	  * source in column 1 and the table name in column 2.
	  */
	 TableEditor datasourceeditor;
	 TableEditor tablenameeditor;
	 private Composite generalclientComp;
	 /**
	  * File behind the editor input; createMarker attaches problem markers to it.
	  */
	 private  IFile candidate;
	 private Text warning_label;
	 private  Label warningimage_label;
	 /**
	  * One message slot per check: 0 table name, 1 data source, 2 finder, 3 finder implementation,
	  * 4 deployed class, 5 CMP field columns, 6 relationship link tables. A null or empty slot
	  * means that check has no warning.
	  */
	 String[] warnings = new String[7];
	 
	 	  private String pageID;
	 
	  /**
	   * Caches the owning form editor and the file under edit. The editor input is cast to
	   * FileEditorInput, so any other kind of input makes construction throw ClassCastException.
	   */
	  public CMPBeanDetailsPage(String pageID, FormPage page, EejbEditModel editModel) {
		    super();
            this.pageID = pageID;
			editor = page.getEditor();
		    this.editModel = editModel;	
		    candidate = ((FileEditorInput) editor.getEditorInput()).getFile();	    
		  }	  
	  
	  /**
	   * Stores the managed form and registers this page with the editor, casting it to
	   * WCTEJBDDEditor without a check.
	   */
	  public void initialize(final IManagedForm mform) {
		    this.mform = mform;
		    ((WCTEJBDDEditor)editor).setCMPBeanDetailsPage(this);
	  }
	  
	  /**
	   * Builds one section holding, top to bottom: a hidden warning row, the general properties
	   * grid, the CMP field table and the relationship section. Each part gets its own grid
	   * composite inside the outer one-column composite.
	   */
	  public void createContents(final Composite parent)
	  {
	    // Dots in the page ID become underscores to form the context help ID; for example, page ID
	    // a.b gives com.ibm.pvc.tools.txn.doc.a_b.
	    String id = pageID.replace('.', '_');
	    WorkbenchHelp.setHelp(parent, new StringBuffer("com.ibm.pvc.tools.txn.doc.").append(id).toString());
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		parent.setLayout(layout);
	    FormToolkit toolkit = mform.getToolkit();
		Section section = toolkit.createSection(parent, Section.DESCRIPTION);
		section.marginWidth = 10;
		section.setText(UIProjectMessages.getString("WCTEJBDDEditor.cmpDetailsPageTitle")); //$NON-NLS-1$
	    TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		td.grabHorizontal = true;
		section.setLayoutData(td);
		
		Composite outerclientComp = toolkit.createComposite(section);
		GridLayout outerclientLayout = new GridLayout();
		outerclientLayout.marginHeight = 2;
		outerclientLayout.marginWidth = 2;
		outerclientLayout.numColumns = 1;
		outerclientComp.setLayout(outerclientLayout);
		Composite topComp = toolkit.createComposite(outerclientComp);
		GridLayout toCompLayout = new GridLayout();
		toCompLayout.marginHeight = 2;
		toCompLayout.marginWidth = 2;
		toCompLayout.numColumns = 2;
		topComp.setLayout(toCompLayout);
		
		// The warning icon and the read-only wrapping text start hidden; validate shows or hides
		// both together.
		warningimage_label = toolkit.createLabel(topComp, "warning"); //$NON-NLS-1$
		warningimage_label.setImage(TxnPlugin.getDefault().getImage("Warning")); //$NON-NLS-1$

		GridData textgd = new GridData(GridData.GRAB_HORIZONTAL);
		textgd.widthHint = 300;
		warning_label = toolkit.createText(topComp, "warning", SWT.WRAP); //$NON-NLS-1$
		warning_label.setLayoutData(textgd);
		warningimage_label.setVisible(false);
		warning_label.setEditable(false);
		warning_label.setVisible(false);
		
		Composite clientComp = toolkit.createComposite(outerclientComp);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		gridLayout.numColumns = 2;
		clientComp.setLayout(gridLayout);
		// Fills the two-column grid with label and text pairs through createGeneralInfoClient.
		createGeneralInfoClient(toolkit, clientComp);
		toolkit.createCompositeSeparator(section);
		
		Composite cmpFieldsComp = toolkit.createComposite(outerclientComp);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.marginHeight = 2;
		gridLayout1.marginWidth = 2;
		gridLayout1.numColumns = 1;
		cmpFieldsComp.setLayout(gridLayout1);
		createCMPFieldClient(toolkit, cmpFieldsComp);
		toolkit.createCompositeSeparator(section);
		
		Composite relationshipsComp = toolkit.createComposite(outerclientComp);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.marginHeight = 2;
		gridLayout2.marginWidth = 2;
		gridLayout2.numColumns = 1;
		relationshipsComp.setLayout(gridLayout2);
		createRelationshipsSection(toolkit, relationshipsComp);
		
		toolkit.paintBordersFor(outerclientComp);
		section.setClient(outerclientComp);
	  }

	  /**
	   * Adds one label and text row per bean property. Each text gets a listener that writes the
	   * value into the bean or its JDBC binding and marks the editor dirty.
	   */
	  private void createGeneralInfoClient(FormToolkit toolkit, Composite clientComp) {
		// Kept so that update can lay this grid out again after the local JNDI row changes
		// visibility.
		generalclientComp = clientComp;
	    GridData j_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		j_gd.widthHint = 150;
		jndi_name_label = toolkit.createLabel(clientComp, UIProjectMessages.getString("WCTEJBDDEditor.JNDINAME"));
		jndi_name = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		jndi_name.setLayoutData(j_gd);
		// update's setText calls also fire this listener, which is why update saves the editor's
		// dirty state and restores it afterwards.
		jndi_name.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e)
			{
				//change in jndiname implies this detail page must be dirty.
				if(input != null)
				{
					input.setJndiName(jndi_name.getText());
				}
				if(editor instanceof WCTEJBDDEditor)
				{
					((WCTEJBDDEditor)editor).setDirty(true);
				}
			}
		});
	
		
		GridData j_gd1 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		j_gd1.widthHint = 150;
		jndi_local_name_label = toolkit.createLabel(clientComp, UIProjectMessages.getString("WCTEJBDDEditor.JNDILOCALNAME"));
		// Hidden at first; update shows this row only for version 20 beans.
		jndi_local_name_label.setVisible(false);
		jndi_local_name = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		jndi_local_name.setLayoutData(j_gd1);
		jndi_local_name.setVisible(false);
		jndi_local_name.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
				{
					//change in jndi local name  implies this detail page must be dirty.
					if(input != null)
					{
						input.setJndiLocalName(jndi_local_name.getText());
					}
					if(editor instanceof WCTEJBDDEditor)
					{
						((WCTEJBDDEditor)editor).setDirty(true);
					}
				}
			});
			
		GridData tablename_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		tablename_gd.widthHint = 150;
		toolkit.createLabel(clientComp,  UIProjectMessages.getString("WCTEJBDDEditor.TABLENAME") +":"); //$NON-NLS-1$ //$NON-NLS-2$
		tablename = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		// Validates before storing. The model takes the text even when a warning is raised, so a
		// warning never blocks an edit.
		tablename.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
						{
							//change in table name implies this detail page must be dirty.
							if(input != null)
							{
								try 
								{
									validateTableName(tablename.getText());
								} catch(CoreException ce) {
									ce.printStackTrace();
								}							
								input.getJdbcBean().setTableName(tablename.getText());
							}
							if(editor instanceof WCTEJBDDEditor)
							{
								((WCTEJBDDEditor)editor).setDirty(true);
							}
						}
					});
		tablename.setLayoutData(tablename_gd);
		// Starts disabled; update enables it only for version 11 beans.
		tablename.setEnabled(false);
		
		
		GridData datasource_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		datasource_gd.widthHint = 150;
		toolkit.createLabel(clientComp, UIProjectMessages.getString("WCTEJBDDEditor.DATASOURCE") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		datasource = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		datasource.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
						{
							//change in datasource implies this detail page must be dirty.
							if(input != null)
							{
								try {
									validateDatasource(datasource.getText());
								} catch(CoreException ce) {
									ce.printStackTrace();
								}
								input.getJdbcBean().setDatasourceName(datasource.getText());
							}
							if(editor instanceof WCTEJBDDEditor)
							{
								((WCTEJBDDEditor)editor).setDirty(true);
							}
						}
					});
		datasource.setLayoutData(datasource_gd);
		
		
		GridData finder_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		finder_gd.widthHint = 150;
		toolkit.createLabel(clientComp, UIProjectMessages.getString("WCTEJBDDEditor.FINDER") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		finder = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		// Raises or clears warning slot 2, then stores the value as the abstract finder helper.
		finder.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				//change in finder implies this detail page must be dirty.
				if(input != null)
				{
					try
					{
						validateFinder(finder.getText());
					} catch(CoreException ce) {
						ce.printStackTrace();
					}
				}
				// The else binds to the inner if, so both branches run only when a JDBC binding
				// exists. An empty text stores null instead of an empty string.
				if(input != null && input.getJdbcBean() != null)
				if(finder.getText() != null && !finder.getText().equals(""))//$NON-NLS-1$
				{
					input.getJdbcBean().setAbstractFinderHelper(finder.getText());
				} else  {
					input.getJdbcBean().setAbstractFinderHelper(null);
				}
				
				
				if(editor instanceof WCTEJBDDEditor)
				{
					((WCTEJBDDEditor)editor).setDirty(true);
				}
			}
		});
		finder.setLayoutData(finder_gd);
		
		
		GridData finderimpl_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		finderimpl_gd.widthHint = 150;
		toolkit.createLabel(clientComp,  UIProjectMessages.getString("WCTEJBDDEditor.FINDERIMPL")+ ":"); //$NON-NLS-1$ //$NON-NLS-2$
		finderImpl = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		finderImpl.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
						{
							//change in finder implementation implies this detail page must be dirty.
							if(input != null)
							{
								try 
								{
									validateFinderImpl(finderImpl.getText());
								}catch(CoreException ce){
									ce.printStackTrace();
								}
							}
							// Same nesting as the finder listener: an empty text clears the finder
							// helper to null, and nothing is stored when there is no JDBC binding.
							if(input != null && input.getJdbcBean() != null)
							if(finderImpl.getText() != null && !finderImpl.getText().equals(""))//$NON-NLS-1$
							{
								input.getJdbcBean().setFinderHelper(finderImpl.getText());
							} else  {
								input.getJdbcBean().setFinderHelper(null);
							}
							
							if(editor instanceof WCTEJBDDEditor)
							{
								((WCTEJBDDEditor)editor).setDirty(true);
							}
						}
					});
		finderImpl.setLayoutData(finderimpl_gd);
		
		GridData deployedClass_gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING );
		finderimpl_gd.widthHint = 150;
		deployedClassLabel = toolkit.createLabel(clientComp, (UIProjectMessages.getString("WCTEJBDDEditor.DEPLOYEDCLASS")) + ":");
		deployedClass = toolkit.createText(clientComp, "", SWT.SINGLE); //$NON-NLS-1$
		deployedClass.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
						{
							//change in deployed class implies this detail page must be dirty.
							if(input != null)
							{
								try 
								{
									validateDeployedClass(deployedClass.getText());
								}catch(CoreException ce){
									ce.printStackTrace();
								}
							}
							// Unlike the finder fields, the deployed class is stored as typed, so
							// an empty text becomes an empty string.
							if(input != null && input.getJdbcBean() != null)
								input.getJdbcBean().setDeployedClass(deployedClass.getText());
							if(editor instanceof WCTEJBDDEditor)
							{
								((WCTEJBDDEditor)editor).setDirty(true);
							}
						}
					});
		deployedClass.setLayoutData(deployedClass_gd);		
		toolkit.paintBordersFor(clientComp);

	}
	 
	/**
	 * Builds a collapsible section holding a two-column table of CMP field names and their
	 * database column names. Only the column-name cell can be edited.
	 */
	private void createCMPFieldClient(FormToolkit toolkit, Composite clientComp) {
		Section section = toolkit.createSection(clientComp, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
		section.setText(UIProjectMessages.getString("WCTEJBDDEditor.cmpfieldssection"));
		
		// Create composite for the table
		section.marginWidth = 1;
		section.marginHeight = 5;
		Composite composite = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		composite.setLayout(layout);
		// create table
		
		cmpfieldsTable = toolkit.createTable(composite, SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		cmpfieldsTable.setLinesVisible(true);
		cmpfieldsTable.setHeaderVisible(true);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.heightHint = 60;
		gd.widthHint = 220;
		gd.horizontalAlignment = GridData.FILL;
		cmpfieldsTable.setLayoutData(gd);
		
		// Column 0 holds the CMP field name and column 1 the DB column. The listeners below read
		// both columns by these indexes.
		TableColumn column1 = new TableColumn(cmpfieldsTable, SWT.NONE);
		TableColumn column2 = new TableColumn(cmpfieldsTable, SWT.NONE);
		column1.setText("CMP Fields");
		column1.setWidth(80);
		column2.setText("DB Column Name");	
		column2.setWidth(155);
		 
		
        cmpeditor = new TableEditor(cmpfieldsTable);      
        //The editor must have the same size as the cell and must
        //not be any smaller than 50 pixels.
        cmpeditor.horizontalAlignment = SWT.LEFT;
        cmpeditor.grabHorizontal = true;
        cmpeditor.minimumWidth = 50;
        // Selecting a row replaces any previous cell editor with a new Text over column 1, filled
        // with that row's column name.
        cmpfieldsTable.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) 
        	{
                // Clean up any previous editor control
                Control oldEditor = cmpeditor.getEditor();
                if (oldEditor != null) oldEditor.dispose();
                // Identify the selected row
                TableItem item = (TableItem)e.item;
                if (item == null) return;
                // Create the Text object for our editor
                final Text text = new Text(cmpfieldsTable, SWT.NONE);
                text.setText(item.getText(1));
                // On each keystroke the text is copied into the row, and the ivar owning the field
                // named in column 0 is found. Every row's column name is checked again, and the
                // new name is stored on that ivar.
                text.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent arg0) {
						if(editor instanceof WCTEJBDDEditor)
						{
							((WCTEJBDDEditor)editor).setDirty(true);
						}
						        Text text = (Text)cmpeditor.getEditor();
					            cmpeditor.getItem().setText(1, text.getText());				           
							EjbivarType ejbivar;
					        Iterator j = ((List)input.getEjbivar()).iterator();
					        while(j.hasNext())
					        	{
					        	ejbivar = (EjbivarType)j.next();
					        	List cmpfields1 = ejbivar.getCmpField();
					        	Iterator k = cmpfields1.iterator();
					        	// The flag starts as "0" and gains a "1" for each failing row. For
					        	// example, rows with columns ID and an empty string leave "01", so
					        	// slot 5 keeps its warning. Only an unchanged "0" clears the slot.
					        	StringBuffer flag = new StringBuffer("0");
					        	while(k.hasNext())
					        		{
					        		CmpFieldType cmpfield = (CmpFieldType)k.next();
					        		if(cmpfield.getFieldName().equals(cmpeditor.getItem().getText(0)))
					        			{
					        			//the edited cmp field was found.
					        			for(int i=0; i<cmpfieldsTable.getItems().length; i++)
					        				{
					        					String dbcolumn =  cmpfieldsTable.getItem(i).getText(1);
					        					try 
					        					{
					        						validateCMPFields(dbcolumn, flag);
					        					}catch(CoreException ce){
					        						ce.printStackTrace();
					        					}
					        				}
					        			if(flag.toString().equals("0"))
					        				{
					        				warnings[5] = "";
					        				}
					        				validate();
					        			ejbivar.setDbColumnName(text.getText());
					        			// Stops at the first ivar that owns the field, so later
					        			// ivars are neither checked nor changed.
					        			return;
					        			}
					        		}
					        	}			
					    	}
						});
                text.setFocus();
                // Places the Text over column 1 of the selected row; cmpeditor.getEditor and
                // getItem return it and that row in the listener above.
                cmpeditor.setEditor(text, item, 1);
            }
	});
		
		
		toolkit.paintBordersFor(composite);
		section.setClient(composite);
		}

	/**
	 * Builds the relationship section: a deployment package row, then a table of relation name,
	 * data source and table name. The section starts hidden, and updateRelationShipsTable shows it
	 * for beans that have relationships.
	 */
	private void createRelationshipsSection(FormToolkit toolkit, Composite clientComp) {
		relationshipsection = toolkit.createSection(clientComp, Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
		relationshipsection.setText(UIProjectMessages.getString("WCTEJBDDEditor.section2"));
		
		// Create composite for the deployment package and table
		relationshipsection.marginWidth = 1;
		relationshipsection.marginHeight = 5;
		Composite composite = toolkit.createComposite(relationshipsection, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		composite.setLayout(layout);
		
		Composite composite2 = toolkit.createComposite(composite);
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.marginWidth = 2;
		layout1.marginHeight = 2;
		composite2.setLayout(layout1);
			
		GridData linktable_deploypackage_labelgd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		linktable_deploypackage_labelgd.widthHint = 150;
		// The label and text start hidden; updateRelationShipsTable shows them once a relationship
		// model exists.
		linktable_deploypackage_label = toolkit.createLabel(composite2, UIProjectMessages.getString("WCTEJBDDEditor.LinkTable_DeployPackage"));
		linktable_deploypackage_label.setVisible(false);
		linktable_deploypackage = toolkit.createText(composite2, "", SWT.SINGLE);//$NON-NLS-1$
		linktable_deploypackage.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e)
			{
				//change in deployment package implies this detail page must be dirty.
				if(input != null)
				{
					// The deployment package is stored on the edit model's relationship object,
					// not on the selected bean.
					editModel.getCMR().setDeploymentPackage(linktable_deploypackage.getText());
				}
				if(editor instanceof WCTEJBDDEditor)
				{
					((WCTEJBDDEditor)editor).setDirty(true);
				}
			}
		});
		linktable_deploypackage.setLayoutData(linktable_deploypackage_labelgd);
		linktable_deploypackage.setVisible(false);
		
		toolkit.paintBordersFor(composite2);
		// create table
		relationshipTable = toolkit.createTable(composite, SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		relationshipTable.setLinesVisible(true);
		relationshipTable.setHeaderVisible(true);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.heightHint = 80;
		gd.widthHint = 220;
		gd.horizontalAlignment = GridData.FILL;
		relationshipTable.setLayoutData(gd);
		
		// Column 0 is the relation name used to find the link table; columns 1 and 2 are the two
		// editable cells.
		TableColumn column0 = new TableColumn(relationshipTable, SWT.NONE);
		TableColumn column1 = new TableColumn(relationshipTable, SWT.NONE);
		TableColumn column2 = new TableColumn(relationshipTable, SWT.NONE);
		column0.setText("Relationships");
		column0.setWidth(80);
		column1.setText(UIProjectMessages.getString("WCTEJBDDEditor.DATASOURCE"));
		column1.setWidth(80);
		column2.setText(UIProjectMessages.getString("WCTEJBDDEditor.TABLENAME"));	
		column2.setWidth(80);
		 
		
        datasourceeditor = new TableEditor(relationshipTable);
        //The editor must have the same size as the cell and must
        //not be any smaller than 50 pixels.
        datasourceeditor.horizontalAlignment = SWT.LEFT;
        datasourceeditor.grabHorizontal = true;
        datasourceeditor.minimumWidth = 50;
        
        tablenameeditor = new TableEditor(relationshipTable);
        tablenameeditor.horizontalAlignment = SWT.LEFT;
        tablenameeditor.grabHorizontal = true;
        tablenameeditor.minimumWidth = 50;
        
        // Selecting a row disposes both previous cell editors, then creates two Texts: one over
        // the data source cell and one over the table name cell.
        relationshipTable.addSelectionListener(new SelectionAdapter() 
            {
            	public void widgetSelected(SelectionEvent e) 
            	{
                    // Clean up any previous editor control
                    Control oldEditor = datasourceeditor.getEditor();
                    Control oldEditor1 = tablenameeditor.getEditor();
                    if (oldEditor != null) oldEditor.dispose();
                    if (oldEditor1 != null) oldEditor1.dispose();
                    // Identify the selected row
                    TableItem item = (TableItem)e.item;
                    if (item == null) return;
                    // Create the Text object for our editor
                    final Text text = new Text(relationshipTable, SWT.NONE);
                    text.setText(item.getText(1));
                    text.addModifyListener(new ModifyListener() {
    					public void modifyText(ModifyEvent arg0) {
    						if(editor instanceof WCTEJBDDEditor)
    						{
    							((WCTEJBDDEditor)editor).setDirty(true);
    						}
                            // Copies the typed data source into the row, finds the link table
                            // whose relation name matches column 0, checks every row again and
                            // stores the data source on that link table.
                            Text text = (Text)datasourceeditor.getEditor();
                            datasourceeditor.getItem().setText(1, text.getText());
                            StringBuffer flag = new StringBuffer("0");
                        	for(Iterator j = linktablesForSelectedCMP.iterator(); j.hasNext(); )
    					    	{
    					    	LinkTableType linktable = (LinkTableType)j.next();
    					    	// Rows are matched by relation name; if no link table matches,
    					    	// nothing is stored, but the warning check below still runs.
    					    	if(linktable.getRelationName().equals(datasourceeditor.getItem().getText(0)))
    					    		{
    					    		for(int i=0; i<relationshipTable.getItems().length; i++)
    				        		{
    				        			String datasource =  relationshipTable.getItem(i).getText(1);
    				        			String tablename =  relationshipTable.getItem(i).getText(2);
    				        			try 
    				        			{
    				        				validateRelationships(datasource, tablename, flag);
    				        			}catch(CoreException ce){
    				        				ce.printStackTrace();
    				        			}
    				        		}
    					    		linktable.setDatasourceName(text.getText());
    					    		}
        		        			// These lines sit inside the loop, so they run once for each
        		        			// link table. Because the flag only grows, one failing row
        		        			// keeps slot 6 set.
        		        			if(flag.toString().equals("0"))
        		        				{
        		        				warnings[6] = "";
        		        				}
        		        				validate();
        					}
    					}
    			});
                // Second Text for the table name cell; its listener mirrors the data source one
                // but writes to column 2 and to the link table's table name.
                Text text1 = new Text(relationshipTable, SWT.NONE);
                text1.setText(item.getText(2));
                text1.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent arg0) {
						if(editor instanceof WCTEJBDDEditor)
						{
							((WCTEJBDDEditor)editor).setDirty(true);
						}
					            Text text = (Text)tablenameeditor.getEditor();
					            tablenameeditor.getItem().setText(2, text.getText());
					            StringBuffer flag = new StringBuffer("0");
					            for(Iterator j = linktablesForSelectedCMP.iterator(); j.hasNext(); )
					        	{
					        	LinkTableType linktable = (LinkTableType)j.next();
					        	if(linktable.getRelationName().equals(tablenameeditor.getItem().getText(0)))
					        	{
					        		for(int i=0; i<relationshipTable.getItems().length; i++)
					        		{
					        			String datasource =  relationshipTable.getItem(i).getText(1);
					        			String tablename =  relationshipTable.getItem(i).getText(2);
					        			try 
					        			{
					        				validateRelationships(datasource, tablename, flag);
					        			}catch(CoreException ce){
					        				ce.printStackTrace();
					        			}
					        		}
					        		linktable.setTableName(text.getText());
					        	}
	        		        	if(flag.toString().equals("0"))
	        		        		{
	        		        		warnings[6] = "";
	        		        		}
	        		        	validate();	
					    	}					
					}
                });
           
        // Both editors are bound to the same row, one to each of the two editable columns.
        tablenameeditor.setEditor(text1, item, 2);
        datasourceeditor.setEditor(text, item, 1);
         }
		  });
		
		toolkit.paintBordersFor(composite);
		relationshipsection.setClient(composite);
		// Hidden until updateRelationShipsTable finds a relationship model and a bean version
		// other than 11.
		relationshipsection.setVisible(false);
		}
	  

	  /** Updates the field editors */
	  private void update() {
	   
		// Saves the dirty state, because the setText calls below fire the modify listeners, which
		// mark the editor dirty and write values back into the model. When input is null nothing
		// is refreshed, and the controls keep the previous bean's values.
		boolean wasDirty = false;
    	WCTEJBDDEditor dditor = null;
	  	if(editor instanceof WCTEJBDDEditor)
    	{
    		dditor = (WCTEJBDDEditor)editor;
    		wasDirty = dditor.isDirty();
    	}
	    if (input != null) 
	    {
	      if (input.getJndiName() != null) 
	      {
	    	  jndi_name.setText(input.getJndiName());
	      } else {
	    	  jndi_name.setText("");}
		  
		  // Version 20 beans show the local JNDI name row; all other versions hide it.
		  if(input.getVersionID() == 20)
		  {
			  jndi_local_name.setVisible(true);
			  jndi_local_name_label.setVisible(true);
		  } else {
			  jndi_local_name.setVisible(false);
			  jndi_local_name_label.setVisible(false);  
		  }
		  
  	      if(input.getJndiLocalName() != null)
  	      {
  	    	jndi_local_name.setText(input.getJndiLocalName());
  	      } else {
  	    	jndi_local_name.setText("");
  	      }
		  
		  if(input.getJdbcBean() != null)
		  {
			  
			  String tablenam = input.getJdbcBean().getTableName();
			  // Only version 11 beans may edit the table name; other versions show it read-only.
			  if(input.getVersionID() == 11)
			  {
				  tablename.setEnabled(true);
				  if(tablenam == null)
				  {
					  tablename.setText("");
				  }
			  } else {
				  tablename.setEnabled(false);
			  }
			  if(tablenam != null)
			  {
				  tablename.setText(tablenam);
			  } else {
				  tablename.setText("");
			  }
			  
			 String datasourceName = input.getJdbcBean().getDatasourceName();
			 if(datasourceName != null)
			 {
				 datasource.setText(datasourceName);
			 } else {
				 datasource.setText("");
			 }
			 
			String abstractfinderhelpr = input.getJdbcBean().getAbstractFinderHelper();
			if(abstractfinderhelpr != null)
			{
				finder.setText(abstractfinderhelpr);
			} else {
				finder.setText("");
			}
			
			String finderhelper = input.getJdbcBean().getFinderHelper();
			if(finderhelper != null)
			{
				finderImpl.setText(finderhelper);
			} else {
				finderImpl.setText("");
			}
			
			String deployedclass = input.getJdbcBean().getDeployedClass();
			if(deployedclass != null)
			{
				deployedClass.setText(deployedclass);
			} else {
				deployedClass.setText("");
			}
		  }
	        // Rebuilding both tables also recomputes warning slots 5 and 6. After this, the saved
	        // dirty state is put back on the editor.
	        updateCMPFieldsTable(input.getEjbivar());
	        updateRelationShipsTable(input.getEjbName());	
		 // set original dirty state for the editor. 
		 dditor.setDirty(wasDirty);
		 // Lays the general grid out again because the local JNDI row may have changed visibility.
		 generalclientComp.layout();
		 generalclientComp.redraw();
	    }
	    }

	/**
	 * Fills the relationship table with the link tables of the named bean and sets or clears
	 * warning slot 6. With no relationship model, or for a version 11 bean, the section is hidden
	 * and slot 6 is cleared.
	 */
	private void updateRelationShipsTable(String ejbName) {
		if(editModel.getCMR() == null)
		{
			relationshipsection.setVisible(false);
			//clean warnings since no relationships exists.
			warnings[6] = "";
			validate();
			return;
		} else {
		  if(input.getVersionID() == 11)
			{
				relationshipsection.setVisible(false);
			 //clean warnings since relationships are not shown for version 11 beans.
				warnings[6] = "";
				validate();
				return;
			} 
			// Disposes both cell editors before removeAll, so that no Text stays over a removed
			// row.
			Control oldEditor = datasourceeditor.getEditor();
		  	if (oldEditor != null) oldEditor.dispose();
		  	oldEditor = tablenameeditor.getEditor();
		  	if (oldEditor != null) oldEditor.dispose();	
		  	
		  	linktable_deploypackage_label.setVisible(true); 
		 	linktable_deploypackage.setText(editModel.getCMR().getDeploymentPackage());
			linktable_deploypackage.setVisible(true);
		 	
		 	relationshipTable.removeAll();
       	    linktablesForSelectedCMP = editModel.getLinkTableList(ejbName);
       	    // Starts as "0" and gains a "1" for each link table whose data source or table name is
       	    // unset; slot 6 is cleared only if it stays "0".
       	    StringBuffer linkfieldflag = new StringBuffer("0");
		    for(Iterator j = linktablesForSelectedCMP.iterator(); j.hasNext(); )
			{
				LinkTableType linktable = (LinkTableType)j.next();
				String linkID = linktable.getRelationshipId();
				String relationName = linktable.getRelationName();
				String datasourcename = linktable.getDatasourceName();
				String tablename = linktable.getTableName();
				try 
				{
					validateRelationships(datasourcename, tablename, linkfieldflag);
				}catch(CoreException ce){
					ce.printStackTrace();
				}
				TableItem item = new TableItem(relationshipTable, SWT.NONE);
				item.setText(new String[] {relationName, datasourcename, tablename});
			}
			// Shown even when the bean has no link tables, in which case the table is empty and
			// slot 6 is cleared.
			relationshipsection.setVisible(true);
			if(linkfieldflag.toString().equals("0"))
			{
				warnings[6] = "";
			}
			validate();
		}
	}
	
	/**
	 * Adds one row per CMP field, so an ivar with two fields gives two rows sharing that ivar's
	 * column name. The column is checked once per ivar, not once per row.
	 */
	private void updateCMPFieldsTable(List ejbivars) {
		Control oldEditor = cmpeditor.getEditor();
	  	if (oldEditor != null) oldEditor.dispose();
		cmpfieldsTable.removeAll();  	
	    Iterator i = ejbivars.iterator();
	    StringBuffer cmpfieldflag = new StringBuffer("0");
	    while(i.hasNext())
	    {
			EjbivarType ejbivar = (EjbivarType)i.next();
			String columnName = ejbivar.getDbColumnName();
			try 
			{
				validateCMPFields(columnName, cmpfieldflag);
			}catch(CoreException ce){
				ce.printStackTrace();
			}
			List cmpfields = ejbivar.getCmpField();
			Iterator j = cmpfields.iterator();
			while(j.hasNext())
			{
				CmpFieldType cmpfieldtype = (CmpFieldType)j.next();
				String cmpfieldname = cmpfieldtype.getFieldName();
				TableItem item = new TableItem(cmpfieldsTable, SWT.NONE);
				item.setText(new String[] {cmpfieldname, columnName});
			}
		}
	    // The flag still being "0" means every column name passed, so the CMP field warning is
	    // cleared.
	    if(cmpfieldflag.toString().equals("0"))
	    {
	    	warnings[5] = "";
	    }
	    validate();
	}
	

	  /**
	   * Empty: the modify listeners already write every edit into the model as it happens.
	   */
	  public void commit(final boolean onSave) {
	  }

	  public void setFocus() {
	    jndi_name.setFocus();
	  }


	  /**
	   * Clears every warning slot and drops the array, so validate and the validate methods must
	   * not run after this.
	   */
	  public void dispose() {
	
		for(int i=0; i<warnings.length; i++)
		{
			warnings[i] = null;
		}
		warnings = null;
		
	  }

	

	  /**
	   * Always false; the page reports changes through the editor's setDirty instead.
	   */
	  public boolean isDirty() {
	    return false;
	  }

	  public boolean isStale() {
	    return false;
	  }

	  /**
	   * Reloads every control from the current input.
	   */
	  public void refresh() {
	    update();
	  }

	  /**
	   * Returns false without using the argument; the bean shown comes only from selectionChanged.
	   */
	  public boolean setFormInput(final Object input) {
	    return false;
	  }

	  /**
	   * A single selection is cast to a bean type, and its name is used to look up the entity in
	   * the edit model. Any other selection size sets input to null, and update then leaves the
	   * controls untouched.
	   */
	  public void selectionChanged(final IFormPart part, final ISelection selection) 
	  {
	     IStructuredSelection ssel = (IStructuredSelection) selection;
	     if (ssel.size() == 1) 
	     {	
	    	EnterpriseBeanType ejbType = (EnterpriseBeanType)ssel.getFirstElement();
	    	String ejbName = ejbType.getEjbName();
   	        input = (EntityType)editModel.getEnterpriseBean(ejbName);     	
	     }
	     else 
	     {
		      // no single bean selected.
		      input = null;
	     }
	     update();
	  }

	/**
	 * All deletes share one try, so a CoreException from one delete skips the markers after it.
	 */
	public void deleteAllMarkers() 
		{
		try 
		{
			if(tablenamemarker != null)
			{
				tablenamemarker.delete();
				tablenamemarker = null;
			}
			if(datasourcemarker != null)
			{
				datasourcemarker.delete();
				datasourcemarker = null;
			}
			if(findermarker != null)
			{
				findermarker.delete();
				findermarker = null;
			}
			if(finderImplmarker != null)
			{
				finderImplmarker.delete();
				finderImplmarker = null;
			}
			if(deployedClassmarker != null)
			{
				deployedClassmarker.delete();
				deployedClassmarker = null;
			}
			if(cmpfieldmarker != null)
			{
				cmpfieldmarker.delete();
				cmpfieldmarker = null;
			}
			if(relationshipmarker != null)
			{
				relationshipmarker.delete();
				relationshipmarker = null;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} 
	}
  
/**
 * Shows only the first non-empty slot in index order. For example, with slots 1 and 4 set, the
 * data source message is shown. When every slot is null or empty, both warning controls are
 * hidden.
 */
final void validate()
{
	for(int i=0; i<warnings.length; i++)
	{
		if(warnings[i] == null || warnings[i].equals(""))
		{
			continue;
		} else {
			warningimage_label.setVisible(true);
			warning_label.setText(warnings[i]);
			warning_label.setVisible(true);
			return;
		}
	}
	// no warnings.
	warningimage_label.setVisible(false);
	warning_label.setVisible(false);
}

/**
 * A null or empty text, or the placeholder TABLE_NAME, counts as unset. Slot 0 is set or cleared,
 * and the display is refreshed right away.
 */
private void validateTableName(String text) throws CoreException {
	if(text == null || text.equals("") || text.equals("TABLE_NAME"))
	{
		warnings[0] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.TABLENAME")); //$NON-NLS-1$
	} else {
		warnings[0] = "";
	}
	validate();
}

private void validateDatasource(String text) throws CoreException {
	if(text == null || text.equals("") || text.equals("DATASOURCE_NAME"))
	{
		warnings[1] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.DATASOURCE")); //$NON-NLS-1$
	} else {
		warnings[1] = "";
	}
	validate();
}
/**
 * Same rule as the table name check, with placeholder ABSTRACT_FINDER_CLASS and slot 2.
 */
private void validateFinder(String text) throws CoreException {
	if(text == null || text.equals("") || text.equals("ABSTRACT_FINDER_CLASS"))
	{
		warnings[2] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.FINDER")); //$NON-NLS-1$
	} else {
		warnings[2] = "";
	}
	validate();
}

private void validateFinderImpl(String text) throws CoreException {
	if(text == null || text.equals("") || text.equals("FINDER_IMPL"))
	{
		warnings[3] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.FINDERIMPL")); //$NON-NLS-1$
	}else{
		warnings[3] = "";
	}
	validate();
}

/**
 * Same rule with placeholder DEPLOYED-CLASS and slot 4.
 */
private void validateDeployedClass(String text) throws CoreException {
	if(text == null || text.equals("") || text.equals("DEPLOYED-CLASS"))
	{
		warnings[4] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.DEPLOYEDCLASS")); 			
	} else {
		warnings[4] = "";
	}
	validate();}

/**
 * Unlike the single-field checks, this only raises slot 5 and appends to the flag; it never clears
 * the slot or calls validate. Callers check every row, then clear the slot if the flag is still
 * "0" and call validate themselves.
 */
final void validateCMPFields(String text, StringBuffer flag) throws CoreException {
	if(text == null || text.equals("") || text.equals("DB_COLUMN_NAME"))
	{
		flag.append("1");
		warnings[5] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.EJBIVAR")); 						
	} 
}

/**
 * A row fails if either its data source or its table name is unset, using the same placeholders as
 * the general fields. Like the CMP check, it only raises slot 6 and appends to the flag.
 */
final void validateRelationships(String datasourcename, String tablename, StringBuffer flag) throws CoreException {
	if((datasourcename == null || datasourcename.equals("") || datasourcename.equals("DATASOURCE_NAME"))
	|| 	(tablename == null || tablename.equals("") || tablename.equals("TABLE_NAME")))
	{
		flag.append("1");
		warnings[6] = createWarning(UIProjectMessages.getString("WCTEJBDDEditor.LINKTABLE")); 						
	} 

}


/**
 * Creates a warning-severity problem marker on the edited file with the same message text that
 * createWarning builds. It returns null only when creating the marker throws.
 */
private IMarker createMarker(String labelname) 
{
	IMarker marker = null;
	try {
		marker = candidate.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
		marker.setAttribute(IMarker.MESSAGE, "please enter meaningful value into "
				+ labelname + " textfield.");
	} catch (CoreException e) {
		e.printStackTrace();
	}
	return marker;
}

/**
 * Builds the text shown in the warning area; for example, a label Table Name gives "please enter
 * meaningful value into Table Name textfield."
 */
private String createWarning(String label)
{
	return "please enter meaningful value into "+ label + " textfield.";
}
}
