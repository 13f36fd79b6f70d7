// Stand-in for the sample gallery's example project wizard (com.ibm.samplegallery.wizards.ExampleProjectCreationWizard).
package com.ibm.samplegallery.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A new-project wizard (<code>org.eclipse.ui.newWizards</code>) that creates the example project its extension
 * describes: the wizard element's <code>banner</code> (read through {@link #getImageDescriptor(String)}) and its first
 * <code>projectsetup</code> child (<code>name</code>, the project's initial name; <code>pagetitle</code>,
 * <code>pagedescription</code>).
 */
public class ExampleProjectCreationWizard extends Wizard implements INewWizard, IExecutableExtension {

	private IConfigurationElement setup;
	private WizardNewProjectCreationPage page;

	public ExampleProjectCreationWizard() {
		super();
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		setWindowTitle(config.getAttribute("name"));
		String banner = config.getAttribute("banner");
		if (banner != null)
			setDefaultPageImageDescriptor(getImageDescriptor(banner));
		IConfigurationElement[] setups = config.getChildren("projectsetup");
		setup = setups.length == 0 ? null : setups[0];
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void addPages() {
		page = new WizardNewProjectCreationPage("projectsetup");
		if (setup != null) {
			page.setTitle(setup.getAttribute("pagetitle"));
			page.setDescription(setup.getAttribute("pagedescription"));
			page.setInitialProjectName(setup.getAttribute("name"));
		}
		addPage(page);
	}

	public boolean performFinish() {
		final IProject project = page.getProjectHandle();
		final IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
		if (!page.useDefaults())
			description.setLocationURI(page.getLocationURI());
		try {
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					project.create(description, monitor);
					project.open(monitor);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
		} catch (InterruptedException e) {
		}
		return false;
	}

	/** Returns the image at that path in the sample gallery plug-in. */
	protected ImageDescriptor getImageDescriptor(String relativePath) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.samplegallery", relativePath);
		return descriptor == null ? ImageDescriptor.getMissingImageDescriptor() : descriptor;
	}
}
