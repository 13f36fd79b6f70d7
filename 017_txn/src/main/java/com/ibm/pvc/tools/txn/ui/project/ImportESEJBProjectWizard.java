/*
 * Imports an EJB JAR into a bundle project, reusing the import flow of the inherited wizard but
 * supplying its own import data model and import operation. init sets the bundle layout defaults
 * and a project provider and stores them on the creation model nested in the import model.
 * addPages builds the option, profile and settings pages. prePerformFinish reads the profile and
 * settings pages created by addPages and copies their values into that same nested creation model
 * before the import operation runs.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.pvc.tools.bde.ui.project.ApplicationProfileSelectionPage;
import com.ibm.pvc.tools.bde.ui.project.ESBundleContentPage;
import com.ibm.pvc.tools.bde.ui.project.ProjectSettingsPage;
import com.ibm.pvc.tools.bde.ui.project.SharedPageSettings;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectCreationDataModel;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectImportDataModel;
import com.ibm.pvc.tools.txn.operation.project.ESEJBProjectImportOperation;
import com.ibm.pvc.tools.txn.util.Trace;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.ejb.ui.wizard.EJBJarImportWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;

public class ImportESEJBProjectWizard extends EJBJarImportWizard {
	private ESEJBProjectImportPage mainPage;
	private ESBundleContentPage contentPage;
	private ApplicationProfileSelectionPage profilePage;
	private ProjectSettingsPage settingsPage;
	private static final String MAIN_PG = "main";
	private IProjectProvider projectProvider;
	private PluginFieldData fieldData = null;
	private SharedPageSettings sharedSettings = null;

	public ImportESEJBProjectWizard() {
		super();
	}

	public ImportESEJBProjectWizard(ESEJBProjectImportDataModel model) {
		super(model);
	}

	/**
	 * Turns off validation on the EAR creation model held by the creation model, then fills in the
	 * bundle layout defaults: a src source folder, a bin output folder, no generated class, and
	 * bundle structure on.
	 */
	public void init() {
		setWindowTitle(UIProjectMessages.getString("ESEJBProjectImportWizard.title"));
		setDefaultPageImageDescriptor(TxnPlugin.getImageDescriptor("wizban/txnimport_wiz.gif")); //$NON-NLS-1$
		getESEJBCreationModel().getEarProjectCreationDataModel().disableValidation();
		
		fieldData = new PluginFieldData();
		fieldData.setSourceFolderName("src");
		fieldData.setOutputFolderName("bin");
		fieldData.setDoGenerateClass(false);
		fieldData.setHasBundleStructure(true);
		fieldData.setSimple(false);
		
		sharedSettings = new SharedPageSettings();
		
		// Each method resolves the project on every call, so name and location follow whatever
		// target project the creation model holds at that moment, not the one it held when init
		// ran.
		projectProvider = new IProjectProvider() {
			public String getProjectName() {
				return getProject().getName();
			}
			
			public IProject getProject() {
				return getESEJBCreationModel().getTargetProject();
			}
			
			public IPath getLocationPath() {
				return getProject().getLocation();
			}
		};

		
		// The new-project wizard stores values under these same three keys, so both wizards give
		// the creation model the same kind of bundle setup.
		ESEJBProjectCreationDataModel model =  (ESEJBProjectCreationDataModel) getESEJBImportDataModel().
				getJ2EEModuleCreationDataModel();
		model.setProperty("ESEJBBundleDataModel_PROJECT_PROVIDER", projectProvider);
		model.setProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA", fieldData);
		model.setProperty("ESEJBBundleDataModel_SHARED_PAGE_SETTING", sharedSettings);
	}

	protected WTPOperation getImportOperation() {
		return new ESEJBProjectImportOperation(getESEJBImportDataModel());
	}

	protected WTPOperationDataModel createDefaultModel() {
		return new ESEJBProjectImportDataModel();
	}

	public void addPages() {
		// The pages appear in the order they are added: import options, then application profile,
		// then project settings.
		mainPage = new ESEJBProjectImportPage("Page.ETXImportOptions", getESEJBImportDataModel(), MAIN_PG); //$NON-NLS-1$
		addPage(mainPage);
		String[] none = new String[0];
		profilePage = new ApplicationProfileSelectionPage(none);
		addPage(profilePage);
		
		settingsPage = new ProjectSettingsPage(new SharedPageSettings());
		addPage(settingsPage);
		
	}

	/**
	 * The cast holds only when the model came from createDefaultModel or from the constructor that
	 * takes an import data model.
	 */
	private ESEJBProjectImportDataModel getESEJBImportDataModel() {
		return (ESEJBProjectImportDataModel) model;
	}

	private ESEJBProjectCreationDataModel getESEJBCreationModel() {
		 return (ESEJBProjectCreationDataModel) getESEJBImportDataModel().getJ2EEModuleCreationDataModel();
	}

	/**
	 * Runs before the finish operation and copies the profile and settings chosen on their pages
	 * into the creation model, so the import operation can read them there. It always returns
	 * true.
	 */
	protected boolean prePerformFinish() {
		ESEJBProjectCreationDataModel creationModel = getESEJBCreationModel();			
		creationModel.setProperty("ESEJBBundleDataModel_APPLICATION_PROFILE", 
				profilePage.getApplicationProfile());		
		creationModel.setProperty("ESEJBBundleDataModel_PROJECT_SETTING",
			settingsPage.getProjectSettings());
			
		Trace.trace("pre perform finish...");	
			
		return true;		
	}
}
