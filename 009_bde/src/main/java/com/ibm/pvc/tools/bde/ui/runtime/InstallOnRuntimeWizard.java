/*
 * Workbench wizard that installs ES projects onto a runtime through a single
 * InstallOnRuntimeWizardPage. init turns the workbench selection into a list of distinct ES
 * projects, addPages hands that array to the page, and performFinish asks the page to finish and
 * saves the page's settings only when that succeeds. Dialog settings live in a named section of
 * the plug-in's settings, created the first time it is needed.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ESModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class InstallOnRuntimeWizard extends Wizard implements IWorkbenchWizard {
	protected InstallOnRuntimeWizardPage fInstallPage;
    private IWorkbench fWorkbench;
	private IStructuredSelection selection;
	private IProject[] fProject;
	
    private static final String STORE_SECTION = "InstallOnRuntimeWizard"; //$NON-NLS-1$
    
    public InstallOnRuntimeWizard() {
        IDialogSettings workbenchSettings = BdePlugin.getDefault().getDialogSettings();
        // Reuses the stored section across runs and creates it on first use, so the wizard always
        // has a non-null settings section.
        IDialogSettings section = workbenchSettings.getSection(STORE_SECTION);
        if (section == null)
            section = workbenchSettings.addNewSection(STORE_SECTION);
        setDialogSettings(section);
    }
    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
    	boolean result = fInstallPage.finish();
    	// When finish fails, the settings are not saved and the wizard stays open.
    	if(result) fInstallPage.saveSettings();
        return result;               
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        fWorkbench = workbench;
        selection = currentSelection;
		// Computed here because addPages, which runs after init, passes fProject to the page.
		fProject = getSelectedBundlepaths(selection);
        setDefaultPageImageDescriptor(BdePlugin.getImageDescriptor("wizban/bundle_install_wiz.gif")); //$NON-NLS-1$
        setWindowTitle(UIRuntimeMessages.getString("InstallOnRuntimeWizard.title")); //$NON-NLS-1$
    }

    public void addPages() {
		fInstallPage = new InstallOnRuntimeWizardPage(fProject);
        addPage(fInstallPage);
    }
	IProject[] getSelectedBundlepaths(IStructuredSelection selectedElements){
		// Gather the ES projects from the selection
		List bundlepaths = new ArrayList();
		for (Iterator iter = selectedElements.iterator(); iter.hasNext(); ) {
			Object o = iter.next();
			IResource resource = null;
			if( o instanceof IResource ) resource = (IResource)o;
			// Can I adapt it into a resource
			if( o instanceof IAdaptable ) {
				IAdaptable adaptable = (IAdaptable)o;
				resource = (IResource)adaptable.getAdapter(IResource.class);
			}
			// A selected folder contributes its enclosing project
			if( resource instanceof IProject ) {
				if( ESModel.isESProject((IProject)resource) && !bundlepaths.contains(resource) )
					bundlepaths.add(resource);
				continue;
			} else if( resource instanceof IFolder ) {
				if( ESModel.isESProject(((IFolder)resource).getProject()) && !bundlepaths.contains(((IFolder)resource).getProject()))
					bundlepaths.add(((IFolder)resource).getProject());
			}
		}
		// Copies the collected projects in selection order into a typed array.
		IProject[] paths =new IProject[bundlepaths.size()];
		bundlepaths.toArray(paths);

		return paths;
	}
}
