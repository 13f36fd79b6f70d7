/*
 * Wizard made of a project-creation page and an application-profile page. projectProvider lets the
 * creation page read the name, handle and location back from that page. On finish, the wizard
 * rejects an empty name or one already in the workspace. It then runs four workspace steps in
 * order: creating the web project, converting it to a plug-in, converting it with the chosen
 * profile and settings, and applying the post-creation update. Any InvocationTargetException or
 * InterruptedException is logged and makes finish return false.
 */
package com.ibm.pvc.tools.web.ui.project;

import com.ibm.pvc.tools.bde.project.ConvertProjectToPluginOperation;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.bde.ui.project.ApplicationProfileSelectionPage;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUpdate;
import com.ibm.pvc.tools.web.export.CreateWebProjectOperation;
import com.ibm.pvc.tools.web.project.WebBundleProject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class NewWebProjectWizard extends Wizard implements INewWizard {

    private IStructuredSelection selection;
    
    private NewWebProjectCreationPage projectPage;
    
    private ApplicationProfileSelectionPage profilePage;
    
    /**
     * Set in performFinish before the operations run; the final anonymous operation reads it.
     */
    IProject iproject;
    
    public NewWebProjectWizard() {
	}

    public void addPages() {
    	
        // projectProvider is built by its field initializer, so it is already non-null here; its
        // methods read projectPage only when called.
        projectPage = new NewWebProjectCreationPage(projectProvider);
        projectPage.setTitle(UIProjectMessages.getString("NewWebProjectWizard.projectPageTitle")); //$NON-NLS-1$
        projectPage.setDescription(UIProjectMessages.getString("NewWebProjectWizard.projectPageDesc")); //$NON-NLS-1$
        addPage(projectPage);
        
        profilePage = new ApplicationProfileSelectionPage(WebBundleProject.REQUIRED_SERVICES);
        addPage( profilePage );
        
    }

    /**
     * Only the first page decides whether Finish is enabled, so the profile page can be left
     * unvisited.
     */
    public boolean canFinish() 
	{
		return projectPage.isPageComplete();
	}
	
	/**
	 * Check whether a project already exists
	 */
	public boolean projectNameExist( String projectName ) 
	{
	   IProject[ ] projects = WebPlugin.getWorkspace().getRoot().getProjects();
	   for (int i = 0; i < projects.length; i++) {
	         // Case is ignored, so "Shop" clashes with an existing "shop".
	         if ( projects[i].getName().equalsIgnoreCase(projectName) )
	           return true;
	   }
	   return false;
	}
	

	public boolean performFinish() {
        if (projectPage.getProjectName().equals("")) { //$NON-NLS-1$
            MessageDialog.openError(this.getShell(), UIProjectMessages.getString("NewWebProjectWizard.error"), UIProjectMessages.getString("NewWebProjectWizard.invalidprojectname")); //$NON-NLS-1$
			return false;
		}
		
		if ( projectNameExist(projectPage.getProjectName()) ) 
		{
            MessageDialog.openError(this.getShell(), UIProjectMessages.getString("NewWebProjectWizard.error"), UIProjectMessages.getString("NewWebProjectWizard.projectexist"));             //$NON-NLS-1$
			return false;
		}
        
		try 
		{
		    iproject = projectPage.getProjectHandle(); 
            // With fork false, each run executes in the UI thread and returns when done. Each step
            // therefore sees the previous one's result, and an exception skips the steps after it.
            getContainer().run(false, true, new CreateWebProjectOperation(projectPage)); 
            getContainer().run(false, true, new ConvertProjectToPluginOperation(iproject, true));
            getContainer().run(false, true, new ESConvertProjectOperation(iproject, profilePage.getApplicationProfile(), new ProjectSettings(true, true, 1)));
            // This last step is not cancelable; any exception from the update is wrapped so that
            // the same catch blocks below log it.
            getContainer().run(false, false, new WorkspaceModifyOperation() {
                public void execute(IProgressMonitor monitor) 
        	    throws InvocationTargetException, InterruptedException 
                {
                    try 
                    {
            	    	WebProjectUpdate update = new WebProjectUpdate(iproject);
            	    	update.postCreateUpdate();
                    }
        	        catch (Exception e) 
                    {
        	           throw new InvocationTargetException(e);
                    }
                }
            });
            return true;
        }
        catch (InvocationTargetException e)
        {
            WebPlugin.logError(UIProjectMessages.getString("NewWebProjectWizard.wctcreationerror"), e); //$NON-NLS-1$
        } 
        catch (InterruptedException e) 
        {
            WebPlugin.logError(UIProjectMessages.getString("NewWebProjectWizard.wctcreationerror"), e); //$NON-NLS-1$
        }
        return false;
	}


	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(UIProjectMessages.getString("NewWebProjectWizard.windowTitle")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(WebPlugin.getImageDescriptor("wizban/webproj_create_wiz.gif")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);
        this.selection = selection;
	}

	/**
	 * Delegates each query back to projectPage, so values are read at call time.
	 */
	private IProjectProvider projectProvider = new IProjectProvider() {

		public String getProjectName() 
		{
			return projectPage.getProjectName();
		}

		public IProject getProject() 
		{
			return projectPage.getProjectHandle();
		}

		public IPath getLocationPath() 
		{
			return projectPage.getLocationPath();
		}

	};
}
