/*
 * Converts a chosen workspace project into an ES project through three pages: project selection,
 * application profile and project settings. On finish it looks up a convert-project extension
 * registered for the project. An override extension takes over the whole finish, and an extend
 * extension runs before and after the default steps. The default steps turn a non-plug-in project
 * into a plug-in and then run the ES conversion. The workbench calls init before addPages, and
 * addPages reads the selection and shared settings that init stores.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ConvertProjectToPluginOperation;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;
import com.ibm.pvc.tools.bde.project.NatureExtension;
import com.ibm.pvc.tools.bde.project.ProjectUtility;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard for converting existing projects to ES Projects.
 */

public class ESConvertProjectWizard extends Wizard implements INewWizard {

    private IStructuredSelection selection;
    private SharedPageSettings sharedSettings;

    // Pages
    private ESConvertProjectSelectPage selectPage;
    private ApplicationProfileSelectionPage profilePage;
    private ProjectSettingsPage settingsPage;

    public ESConvertProjectWizard() {
    	// nothing to do
    }

    /* @see IWizard */
    public void addPages() {
        selectPage = new ESConvertProjectSelectPage(selection);
        addPage(selectPage);

        profilePage = new ApplicationProfileSelectionPage(new String[0]);
        addPage(profilePage);

        // sharedSettings is created in init, so this page would get null if addPages ran first.
        settingsPage = new ProjectSettingsPage(sharedSettings);
        addPage(settingsPage);
    }

    /**
     * Finishing depends only on the select page, so the wizard can finish from the first page
     * using whatever the profile and settings pages currently hold.
     */
    public boolean canFinish() {
		return selectPage.isPageComplete();
	}

    /* @see IWizard */
    public boolean performFinish() {
        // Determine the project to convert
        IProject project = selectPage.getSelectedProject();

        // Null when no extension is registered for this project under the convert ID, which is why
        // each branch below checks for null first.
        IProjectWizardExtension convertExt = (IProjectWizardExtension)
        		NatureExtension.getInstance().getExtensionInstance(project, IConvertProjectWizardExtension.CONVERT_PROJECT_EXTENSION_ID);
        
        try {
        	// In override mode the extension receives the project and the page values, and its
        	// doFinish replaces both conversion operations. The wizard then closes.
        	if (convertExt != null && convertExt.extensionType() == IProjectWizardExtension.TYPE_OVERRIDE_FINAL) {
        		convertExt.setProject(project);
        		((IConvertProjectWizardExtension)convertExt).setFinishParameters (
        				selectPage.isBuildPathUpdated(), profilePage.getApplicationProfile(), settingsPage.getProjectSettings());
            	convertExt.doFinish(getContainer());
            	return true;	
        	}

        	// In extend mode the extension gets the project and runs its pre-finish before the
        	// default conversion, with its post-finish after it.
        	if (convertExt != null && convertExt.extensionType() == IProjectWizardExtension.TYPE_EXTEND_FINAL) {
        		convertExt.setProject(project);
        		convertExt.doPreFinish(getContainer());
        	}

            // Two actions are performed: first if the project is not a Plug-in project,
        	// it is converted to plug-in. Then the ES nature and files are added.
        	if ( !ProjectUtility.isPluginProject(project) ) {
        		// Runs in the UI thread (fork false) and can be cancelled. It is skipped when the
        		// project is already a plug-in.
        		getContainer().run(false, true, new ConvertProjectToPluginOperation(
     					project, selectPage.isBuildPathUpdated()));
        	}

            // Runs after any plug-in conversion, so the ES nature and files are always added to a
            // plug-in project.
            getContainer().run(false, true, new ESConvertProjectOperation(
                    project, profilePage.getApplicationProfile(), settingsPage.getProjectSettings()));

            if (convertExt != null && convertExt.extensionType() == IProjectWizardExtension.TYPE_EXTEND_FINAL) {
            	convertExt.doPostFinish(getContainer());	
            }

            return true;
        } catch (CoreException e) {
            // Failures are logged and fall through to the final return false, which keeps the
            // wizard open.
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0065E"), e); //$NON-NLS-1$
        } catch (InvocationTargetException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0065E"), e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            // A cancelled operation also keeps the wizard open, but nothing is logged.
            return false;
        }

        return false;
    }

    /* @see IWorkbenchWizard */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        setWindowTitle(UIProjectMessages.getString("ESConvertProjectWizard.convertExistingProject")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(BdePlugin.getImageDescriptor("wizban/esproj_convert_wiz.gif")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);

        this.selection = currentSelection;
        sharedSettings = new SharedPageSettings();
    }
    
    
}
