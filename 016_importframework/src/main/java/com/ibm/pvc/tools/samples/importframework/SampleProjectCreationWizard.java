/*
 * Example project creation wizard that keeps its dialog settings in the plug-in's settings, shows
 * a progress monitor, and loads images through the plug-in's bundle-relative path lookup.
 */
package com.ibm.pvc.tools.samples.importframework;

import com.ibm.samplegallery.wizards.ExampleProjectCreationWizard;

import org.eclipse.jface.resource.ImageDescriptor;

public class SampleProjectCreationWizard extends ExampleProjectCreationWizard
{
	public SampleProjectCreationWizard() {
		super();
		setDialogSettings(ImportFrameworkPlugin.getPlugin().getDialogSettings());
	    setNeedsProgressMonitor(true);
	}

	protected ImageDescriptor getImageDescriptor(String relativePath) {
		return ImportFrameworkPlugin.getPlugin().getImageDescriptor(relativePath);
	}
}
