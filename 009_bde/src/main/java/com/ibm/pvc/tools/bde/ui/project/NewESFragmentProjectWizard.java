/*
 * Builds an Eclipse new-project wizard for fragment projects, with the same page sequence and
 * finish steps as the bundle wizard, but using FragmentFieldData. init creates the shared field
 * data and page settings, which addPages passes to the four pages. If the current selection is a
 * plain plug-in project, init also prefills the host id and version from that project's manifest.
 * performFinish copies page values into the field data, runs PDE project creation, and then runs
 * the ES conversion with the chosen profile and settings. A failure is shown in an error dialog
 * and logged, and the wizard stays open.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.FragmentFieldData;
import org.eclipse.pde.internal.ui.wizards.plugin.NewProjectCreationOperation;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.BundleException;

/**
 * New project wizard that creates an ES fragment project.
 */
public class NewESFragmentProjectWizard extends Wizard implements INewWizard
{	
	private FragmentFieldData fieldData;
	private NewESProjectCreationPage projectCreationPage;
	private ESFragmentContentPage contentPage;
	private ApplicationProfileSelectionPage profilePage;
	private ProjectSettingsPage settingsPage;
	private SharedPageSettings sharedSettings;

	/**
	 * Delegates lazily to projectCreationPage, so it is only usable once addPages has run.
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
		projectCreationPage = new NewESProjectCreationPage(fieldData);
		projectCreationPage.setTitle(UIProjectMessages.getString("NewESFragmentProjectWizard.esFragmentProject")); //$NON-NLS-1$
		projectCreationPage.setDescription(UIProjectMessages.getString("NewESFragmentProjectWizard.createESFragment")); //$NON-NLS-1$
		addPage(projectCreationPage);
		
		contentPage = new ESFragmentContentPage(fieldData, projectProvider, sharedSettings);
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
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Finish is refused while the creation page is showing, even when that page is complete.
		return currentPage.isPageComplete() && currentPage != projectCreationPage;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Commits widget values into fieldData before the creation operation reads them.
		projectCreationPage.finish();
		contentPage.finish();
		
		try {
			// Runs in the UI thread and can be cancelled. The conversion must follow, because it
			// needs the project that this step creates.
			getContainer().run(false, true,
					new NewProjectCreationOperation(fieldData, projectProvider, null));
			
			getContainer().run(false, true,
					new ESConvertProjectOperation(projectProvider.getProject(),
							profilePage.getApplicationProfile(), settingsPage.getProjectSettings()));
			
			return true;
		} catch (InvocationTargetException e) {
			// The status message comes from the wrapped target exception, not from the
			// InvocationTargetException itself.
			final IStatus status = new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", 0, e.getTargetException().getMessage(), e); //$NON-NLS-1$
			// Opens the dialog later through the display's event queue instead of inside
			// performFinish.
			SWTUtil.getStandardDisplay().asyncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(null, null, null, status);
				}
			});
			BdePlugin.logError(e.getTargetException().getMessage(), e); 
		} catch (InterruptedException exc) {
		}
		// Reached on failure or cancellation, and returning false keeps the wizard open.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(UIProjectMessages.getString("NewESFragmentProjectWizard.newESFragmentProject")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(BdePlugin.getImageDescriptor("wizban/esfrag_create_wiz.gif")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		fieldData = new FragmentFieldData();
		// Must follow the FragmentFieldData construction, because setFieldData writes into
		// fieldData.
		setFieldData(selection);
		sharedSettings = new SharedPageSettings();
	}
	
	/**
	 * Prefills the host plug-in id and version from the manifest of a selected
	 * non-fragment project.
	 */
	private void setFieldData(IStructuredSelection selection) {
		// Both id and version must be found, or nothing is prefilled. The method also skips an
		// empty selection, any selected element other than an IProject or IJavaProject, a closed
		// project, a missing manifest, a bundle that cannot be loaded, and a bundle that is itself
		// a fragment.
		String id = null, version = null;
		if (selection != null && !selection.isEmpty()) {
			Object element = selection.getFirstElement();
			if (element instanceof IProject || element instanceof IJavaProject) {
				IProject project;
				// An IJavaProject is unwrapped to its underlying IProject, so both selection kinds
				// are handled the same way.
				if (element instanceof IJavaProject) {
					IJavaProject javaProject = (IJavaProject)element;
					project = javaProject.getProject();
				} else {
					project = (IProject)element;
				}
				if (project.isOpen()) {
					IFile manifest = project.getFile("META-INF/MANIFEST.MF"); //$NON-NLS-1$
					if (manifest.exists()) {
						WorkspaceBundleModel model = new WorkspaceBundleModel(manifest);
						model.load();
						IBundle bundle = model.getBundle();
						if (bundle != null) {
							// A Fragment-Host header marks the selected project as a fragment,
							// which cannot serve as a host, so nothing is prefilled.
							String fragment = bundle.getHeader("Fragment-Host"); //$NON-NLS-1$
							if (fragment == null) {
								String name = bundle.getHeader("Bundle-SymbolicName"); //$NON-NLS-1$
								try {
									// Exactly one parsed element is required, and only its value
									// is kept, so attributes and directives are dropped. For
									// example, "com.example.host; singleton:=true" yields the id
									// "com.example.host".
									ManifestElement[] elements = ManifestElement.parseHeader("Bundle-SymbolicName", name); //$NON-NLS-1$
									if (elements != null && elements.length == 1)
										id = elements[0].getValue().trim();
								} catch (BundleException e) {
									// After a parse error, id stays null, so the check below skips
									// prefilling entirely.
									BdePlugin.logError(BdeLogMessages.getString("CWPBD0066E"), e); //$NON-NLS-1$
								}
								String versionHeader = bundle.getHeader("Bundle-Version"); //$NON-NLS-1$
								if (versionHeader != null)
									version = versionHeader.trim();
							}
						}
					}
				}
			}
		}
		// For example, id "com.example.host" with version "1.0.0" sets both. With a version but no
		// id, neither is set.
		if (id != null && version != null) {
			fieldData.setPluginId(id);
			fieldData.setPluginVersion(version);
		}
	}
	
}
