/*
 * Creates a new bundle-based EJB project from the workbench New wizard. init builds a project
 * provider, plugin field data and shared page settings and stores them on the creation data model.
 * addPages hands those same field data, provider and settings objects to the content and settings
 * pages, so the pages and the model share them. prePerformFinish calls the content page's finish
 * and copies the profile and settings into the model, then the create operation runs. Finally
 * postPerformFinish updates the perspective from the extension's configuration and reveals the new
 * project.
 */
package com.ibm.pvc.tools.txn.ui.project;

import com.ibm.etools.application.operations.J2EEProjectCreationDataModel;
import com.ibm.pvc.tools.bde.ui.project.ApplicationProfileSelectionPage;
import com.ibm.pvc.tools.bde.ui.project.ESBundleContentPage;
import com.ibm.pvc.tools.bde.ui.project.ProjectSettingsPage;
import com.ibm.pvc.tools.bde.ui.project.SharedPageSettings;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectCreationDataModel;
import com.ibm.pvc.tools.txn.operation.project.ESEJBProjectCreateOperation;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.ui.wizard.WTPWizard;
import com.ibm.wtp.j2ee.ui.J2EEUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class NewESEJBProjectWizard extends WTPWizard implements INewWizard,
		IExecutableExtension {
	/**
	 * Set by setInitializationData when the wizard is created as an extension, and read by
	 * postPerformFinish to update the perspective.
	 */
	IConfigurationElement configData;
	private ESEJBProjectCreationPage projectCreationPage = null;
	private ESBundleContentPage contentPage = null;
	private ApplicationProfileSelectionPage profilePage = null;
	private ProjectSettingsPage settingsPage = null;
	private PluginFieldData fieldData = null;
	private SharedPageSettings sharedSetting = null;
	private IProjectProvider projectProvider = null;
	
	public NewESEJBProjectWizard() {
		super();
	}

	public NewESEJBProjectWizard(ESEJBProjectCreationDataModel model) {
		super(model);
	}

	/**
	 * Per the INewWizard contract the workbench calls this before addPages, and addPages needs the
	 * fieldData, projectProvider and sharedSetting created here.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {	
		String titleString = UIProjectMessages.getString("NewESEJBProjectWizard.title"); //$NON-NLS-1$
		String imageString = UIProjectMessages.getString("NewESEJBProjectWizard.imagePath"); //$NON-NLS-1$
		setWindowTitle(titleString);
		setDefaultPageImageDescriptor(TxnPlugin.getImageDescriptor(imageString));
		setNeedsProgressMonitor(true);
		
		// The project is looked up from the model on each call, so the name and location track the
		// target project chosen later on the creation page.
		projectProvider = new IProjectProvider() {
			public IProject getProject() {
				return getESEJBModel().getTargetProject();
			}
			
			public String getProjectName() {
				return getProject().getName();
			}
			
			public IPath getLocationPath() {
				return getProject().getLocation();
			}
		};
		
		getESEJBModel().setProperty("ESEJBBundleDataModel_PROJECT_PROVIDER", projectProvider);
		
		fieldData = new PluginFieldData();
		fieldData.setSourceFolderName("src");
		fieldData.setOutputFolderName("bin");
		fieldData.setSimple(false); //by default.
		fieldData.setDoGenerateClass(false);
		fieldData.setHasBundleStructure(true);
		
		sharedSetting = new SharedPageSettings();
		
		getESEJBModel().setProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA", fieldData);
		getESEJBModel().setProperty("ESEJBBundleDataModel_SHARED_PAGE_SETTING", sharedSetting);
		
		// The returned server target model is not kept.
		getESEJBModel().getServerTargetDataModel();
	}

	protected WTPOperationDataModel createDefaultModel() {
		return new ESEJBProjectCreationDataModel();
	}

	protected WTPOperation createOperation() {
		return new ESEJBProjectCreateOperation(getESEJBModel());
	}

	/**
	 * Finish is offered only when the current page is complete and is not the creation page. So a
	 * complete creation page still gives false, and the user must move on to a later page before
	 * finishing.
	 */
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage.isPageComplete() && currentPage != projectCreationPage){
			return true;
		}
		else{
			return false;
		}
	}	

	public void addPages() {
		projectCreationPage = new ESEJBProjectCreationPage("Page.ETXCreationOptions", getESEJBModel(), "pageName"); //$NON-NLS-1$
		addPage(projectCreationPage);
		
		// Receives the same fieldData, projectProvider and sharedSetting objects that init stored
		// on the model.
		contentPage = new ESEJBBundleContentPage(fieldData, projectProvider, sharedSetting);
		addPage(contentPage);
		
		String[] none = new String[0];
		profilePage = new ApplicationProfileSelectionPage(none);
		addPage(profilePage);
		
		// Uses the same sharedSetting object as the content page and the model.
		settingsPage = new ProjectSettingsPage(sharedSetting);
		addPage(settingsPage);
	}

	public ESEJBProjectCreationDataModel getESEJBModel() {
		return (ESEJBProjectCreationDataModel) model;
	}

	/**
	 * contentPage.finish is called before the profile and settings pages are read into the model.
	 * The method returns true in every case.
	 */
	protected boolean prePerformFinish() {
		contentPage.finish();
		
		getESEJBModel().setProperty("ESEJBBundleDataModel_APPLICATION_PROFILE", 
				profilePage.getApplicationProfile());
		getESEJBModel().setProperty("ESEJBBundleDataModel_PROJECT_SETTING",
			settingsPage.getProjectSettings());			
		
		return true;		
	}

	/**
	 * Runs after the operation. It updates the perspective from configData, then selects and
	 * reveals the target project in the active workbench window. The cast requires the model to be
	 * a J2EE project creation data model.
	 */
	protected void postPerformFinish() throws InvocationTargetException {
		BasicNewProjectResourceWizard.updatePerspective(configData);
		BasicNewProjectResourceWizard.selectAndReveal(((J2EEProjectCreationDataModel) model).getTargetProject(),
				J2EEUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow());
	}

	public void setInitializationData(IConfigurationElement config, String property, Object data) throws CoreException {
		this.configData = config;
	}
}
