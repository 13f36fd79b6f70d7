/*
 * EJB import wizard page reduced to one row: a label, a file-name combo and a browse button. The
 * combo is bound to the model's PLUGIN_FILE_NAME property, and the browse dialog writes its choice
 * into that same property, so the combo follows it. storeDefaultSettings keeps a short history of
 * file names in the dialog settings, most recent first. Files can be picked as MANIFEST.MF or
 * *.jar.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.etools.application.operations.J2EEModuleImportDataModel;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectImportDataModel;
import com.ibm.wtp.ejb.ui.wizard.EJBImportPage;
import com.ibm.wtp.j2ee.ui.wizard.J2EEImportPage;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class ESEJBProjectImportPage extends EJBImportPage {
	private Combo fileNameCombo;
	private String pageID;
	/**
	 * Prefixed to the store ID to form the dialog-settings key, giving
	 * "J2EE_IMPORT_ES_EJB_File_Name_Store_ID".
	 */
	private static final String STORE_LABEL = "J2EE_IMPORT_";
	
	public ESEJBProjectImportPage(String id, ESEJBProjectImportDataModel aModel, String pageName) {
		super(aModel, pageName);
		pageID = id;
		String title = UIProjectMessages.getString("ESEJBProjectImportPage.title");
		String desc = UIProjectMessages.getString("ESEJBProjectImportPage.description");
		
		setTitle(title);
		setDescription(desc);
	}	
	
	protected void handleFileBrowseButtonPressed() {
     
        // The dialog opens on the combo's shell, so the combo must already exist (it is built in
        // createFileNameComposite).
        FileDialog dialog = new FileDialog(fileNameCombo.getShell());
	
        dialog.setFilterExtensions(getFilterExpression());
		String selectedFileName = dialog.open();	
        
        // A cancelled dialog returns null, which leaves the property unchanged.
        if (selectedFileName != null) {
            
            model.setProperty
            	("ESEJBProjectImportDataModel.PLUGIN_FILE_NAME", selectedFileName);
        }
	}		
	
	protected String getFileNamesStoreID() {
		return "ES_EJB_File_Name_Store_ID";
	}
	
	protected void createFileNameComposite(Composite parent) {

		Label sampleLabel = new Label(parent, SWT.NONE);
		sampleLabel.setText(getFileImportLabel());

		fileNameCombo = new Combo(parent, SWT.SINGLE | SWT.BORDER);
		fileNameCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileNameCombo.setFocus();

		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(J2EEImportPage.defBrowseButtonLabel);
		browseButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleFileBrowseButtonPressed();
			}
		});
		browseButton.setEnabled(true);
		
		// Keeps the combo and the PLUGIN_FILE_NAME property in step; the label and browse button
		// are passed along as controls related to that field.
		synchHelper.synchCombo(
			fileNameCombo,
			"ESEJBProjectImportDataModel.PLUGIN_FILE_NAME",
			"ESEJBProjectImportDataModel.PLUGIN_FILE_NAME",
			new Control[] { sampleLabel, browseButton });
	}	
	
	protected Composite createTopLevelComposite(Composite parent) {
		// Assumes a non-null page ID; dots become underscores in the help context ID.
		String pageID2 = pageID.replace('.', '_');
		setInfopopID(new StringBuffer("com.ibm.pvc.tools.txn.doc.").append( pageID2)
			.toString()); 

		Composite topLevel = new Composite(parent, SWT.NONE);
		
		// Three columns hold the label, combo and browse button in a single row.
		GridLayout layout = new GridLayout(3, false);
		topLevel.setLayout(layout);
		
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		
		topLevel.setLayoutData(data);

		createFileNameComposite(topLevel);

		// Runs after the combo exists so stored values can be put into it.
		restoreWidgetValues();

		return topLevel;
	}	
	
/**
 * Writes back at most six names: up to five non-blank stored ones plus the current text. E.g.
 * stored [a, "", b, c, d, e] with current c: the first five entries give [a, b, c, d], removing c
 * gives [a, b, d], and inserting at the front gives [c, a, b, d].
 */
public void storeDefaultSettings() {
	IDialogSettings settings = getDialogSettings();
	
	if (settings != null) {
		String[] fileNameArray = settings.getArray(STORE_LABEL + getFileNamesStoreID());
		if (fileNameArray == null) {
			fileNameArray = new String[0];
		}
			
		// keep up to five non-empty stored names
        ArrayList fileNames = new ArrayList();

        for (int i = 0; (i < fileNameArray.length) && (i < 5); i++) {
            if (fileNameArray[i].trim().length() > 0) {
                fileNames.add(fileNameArray[i]);
            }
        }

        String currentFileName = fileNameCombo.getText();

        // Removing the current name first keeps it from appearing twice in the history.
        fileNames.remove(currentFileName);

        // insert at top of list
        fileNames.add(0, currentFileName);

		fileNameArray = new String[fileNames.size()];

		fileNames.toArray(fileNameArray);

		settings.put(STORE_LABEL + getFileNamesStoreID(), fileNameArray);
		
	}
}	
	
	
	  private void createServerEarAndStandaloneGroup(Composite aParent) {
	    }	
	  
		protected String[] getFilterExpression() {
			return new String[]{"MANIFEST.MF", "*.jar"};
		}
		
		protected String getFileImportLabel() {
			return UIProjectMessages.getString("ESEJBProjectImportPage.fileImportLabel");
		}	
		
		protected String getProjectImportLabel() {
			return UIProjectMessages.getString("ESEJBProjectImportPage.projectImportLabel");
		}	  
		
		/**
		 * Casts the inherited model to J2EEModuleImportDataModel.
		 */
		private J2EEModuleImportDataModel getJ2EEModuleImportDataModel() {
			return (J2EEModuleImportDataModel) model;
		}		
		
	/**
	 * Only the file name and the runtime target are checked on this page.
	 */
	protected String[] getValidationPropertyNames() {
		return new String[] { "ESEJBProjectImportDataModel.PLUGIN_FILE_NAME",
			"ServerTargetDataModel.RUNTIME_TARGET_ID"
			};
	}    

}
