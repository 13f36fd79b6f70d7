/*
 * Builds an Eclipse new-project wizard that creates a PDE plug-in project and then converts it
 * with an ES project operation. init must run before addPages, because it creates the
 * PluginFieldData and SharedPageSettings objects that addPages hands to the pages' constructors.
 * The four pages fill in that shared state, and the anonymous IProjectProvider reads the project
 * name, handle and location from the creation page. performFinish first copies page values into
 * the field data, then runs PDE project creation, then ES conversion. It shows and logs any
 * failure.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.NewProjectCreationOperation;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * New project wizard that creates an ES bundle project.
 */
public class NewESBundleProjectWizard extends Wizard implements INewWizard
{
	private PluginFieldData fieldData;
	private NewESProjectCreationPage projectCreationPage;
	private ESBundleContentPage contentPage;
	private ApplicationProfileSelectionPage profilePage;
	private ProjectSettingsPage settingsPage;
	private SharedPageSettings sharedSettings;
	
	/**
	 * Each method reads from projectCreationPage at call time, so results match what the user has
	 * typed. The provider only works after addPages has created that page.
	 */
	private IProjectProvider projectProvider = new IProjectProvider() {
		public String getProjectName() {
			return projectCreationPage.getProjectName();
		}
		public IProject getProject() {
			return projectCreationPage.getProjectHandle();
		}
		public IPath getLocationPath() {
			return projectCreationPage.getLocationPath();
		}
	};
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		// fieldData and sharedSettings are still null here unless init has already run.
		projectCreationPage = new NewESProjectCreationPage(fieldData);
		projectCreationPage.setTitle(UIProjectMessages.getString("NewESBundleProjectWizard.esBundleProject")); //$NON-NLS-1$
		projectCreationPage.setDescription(UIProjectMessages.getString("NewESBundleProjectWizard.createESBundle")); //$NON-NLS-1$
		addPage(projectCreationPage);
		
		contentPage = new ESBundleContentPage(fieldData, projectProvider, sharedSettings);
		addPage(contentPage);
		
        profilePage = new ApplicationProfileSelectionPage(new String[] {}); 
        addPage(profilePage);
        
        settingsPage = new ProjectSettingsPage(sharedSettings);
        addPage(settingsPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
   public boolean canFinish() {
		// On the first page Finish stays disabled even when that page is complete, so the user
		// must move on to at least the content page. For example, a complete content page gives
		// true, while a complete creation page gives false.
		IWizardPage currentPage = getContainer().getCurrentPage();
		return currentPage.isPageComplete() && currentPage != projectCreationPage;
	}

   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.IWizard#performFinish()
    */
   public boolean performFinish() {
		// Both pages write their widget values into fieldData now, because
		// NewProjectCreationOperation reads fieldData next.
		projectCreationPage.finish();		
		contentPage.finish();
		
		try {
			// fork=false runs the operation in the UI thread, and cancelable=true lets the user
			// cancel it. Creation must come first, because the conversion below acts on the
			// project handle from projectProvider.
			getContainer().run(false, true,
				new NewProjectCreationOperation(fieldData, projectProvider, null));
			
			getContainer().run(false, true,
				new ESConvertProjectOperation(projectProvider.getProject(),
					profilePage.getApplicationProfile(), settingsPage.getProjectSettings()));
			
			return true;
		} catch (InvocationTargetException e) {
			e.getTargetException();
			// Falls back to toString() so the status and the log always get a non-null message.
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			final IStatus status = new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", 0, message, e); //$NON-NLS-1$
			// The error dialog is queued with asyncExec, so it opens later on the UI thread rather
			// than inside performFinish.
			SWTUtil.getStandardDisplay().asyncExec(new Runnable() {      
			    public void run() {        
			    	ErrorDialog.openError(null, null, null, status);        
			    }      
			});  
			BdePlugin.logError(message, e);
		} catch (InterruptedException exc) {
		}
		// Reached after a failure or a cancellation (InterruptedException); false keeps the wizard
		// open.
		return false;
	}
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
    */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(UIProjectMessages.getString("NewESBundleProjectWizard.newESBundleProject")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(BdePlugin.getImageDescriptor("wizban/esproj_create_wiz.gif")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		// Created fresh for each wizard run and shared by reference with the pages built in
		// addPages.
		fieldData = new PluginFieldData();
		sharedSettings = new SharedPageSettings();
	}
	
}
