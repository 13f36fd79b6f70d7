/*
 * Migrates the ES projects picked on a single selection page. One ESMigrateOperation runs over all
 * of them in the wizard's container.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ESMigrateOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard for migrating existing ES projects.
 * 
 */
public class ESMigrateProjectWizard extends Wizard implements INewWizard {

    private IStructuredSelection selection;

    // Pages

    private ESMigrateProjectSelectPage selectPage;

    /**
     * Creates a new instance of the ESMigrateProjectWizard.
     *  
     */
    public ESMigrateProjectWizard() {
    	// Nothing to do
    }

    /* @see IWizard */
    public void addPages() {
        selectPage = new ESMigrateProjectSelectPage(selection);
        addPage(selectPage);
    }
    
    /**
     * Finishing is allowed as soon as the selection page is complete.
     */
    public boolean canFinish() {
		return selectPage.isPageComplete();
	}

    /* @see IWizard */
    public boolean performFinish() {
        // Determine the projects to migrate
        List projects = selectPage.getSelectedProjects();

        ESMigrateOperation operation = new ESMigrateOperation(projects, selectPage); 
        try {
            // Runs in the UI thread and can be cancelled, and the selection page is passed to the
            // operation along with the project list.
            getContainer().run(false, true, operation);
        } catch (InvocationTargetException e) {
            // Failures are only logged. Like a cancel, they still end in true, so the wizard
            // closes whatever the outcome.
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0069E"), e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            return true;
        }

        return true;

    }

    /* @see IWorkbenchWizard */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        setWindowTitle(UIProjectMessages.getString("ESMigrateProjectSelectPage.migrateESProject")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(BdePlugin.getImageDescriptor("wizban/esproj_convert_wiz.gif")); //$NON-NLS-1$
        setNeedsProgressMonitor(true);

        // Stored for addPages, so init must run first.
        this.selection = currentSelection;
    }

}
