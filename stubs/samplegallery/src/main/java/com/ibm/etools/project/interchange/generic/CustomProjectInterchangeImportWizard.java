// Stand-in for the project interchange import wizard (com.ibm.etools.project.interchange.generic.CustomProjectInterchangeImportWizard).
package com.ibm.etools.project.interchange.generic;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;

/**
 * Imports projects from an archive (or a folder) into the workspace, under the title that its declaration gives: a
 * <code>wizard</code> element of an extension of <code>com.ibm.samplegallery.projectInterchangeWizards</code>. The
 * import itself is the workbench's existing-projects import.
 */
public class CustomProjectInterchangeImportWizard extends ExternalProjectImportWizard {

	private final String title;

	private CustomProjectInterchangeImportWizard(String title) {
		this.title = title;
	}

	/**
	 * Returns a wizard for the declaration <code>wizardId</code> in the extension <code>extensionId</code>.
	 * 
	 * @throws CoreException if there is no such declaration
	 */
	public static CustomProjectInterchangeImportWizard createInstance(String extensionId, String wizardId) throws CoreException {
		IExtension extension = Platform.getExtensionRegistry().getExtension("com.ibm.samplegallery.projectInterchangeWizards", extensionId);
		IConfigurationElement[] wizards = extension == null ? new IConfigurationElement[0] : extension.getConfigurationElements();
		for (int i = 0; i < wizards.length; i++)
			if (wizardId.equals(wizards[i].getAttribute("id")))
				return new CustomProjectInterchangeImportWizard(wizards[i].getAttribute("title"));
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.samplegallery", 0, "No project interchange wizard "
				+ wizardId + " in extension " + extensionId, null));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		if (title != null)
			setWindowTitle(title);
	}
}
