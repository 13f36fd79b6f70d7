// Stand-in for the sample gallery: Help > Sample Gallery... lists the samples and runs the import action of the one chosen.
package com.ibm.samplegallery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SampleGallery implements IWorkbenchWindowActionDelegate {

	public static final String PLUGIN_ID = "com.ibm.samplegallery";

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction menuAction) {
		SampleLabels labels = new SampleLabels();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(window.getShell(), labels);
		dialog.setTitle("Sample Gallery");
		dialog.setMessage("Select a sample to import:");
		dialog.setElements(Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "samples"));
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labels.dispose();
		if (result != ElementListSelectionDialog.OK)
			return;
		GalleryWizardAction action = createImportAction((IConfigurationElement) dialog.getFirstResult());
		if (action != null)
			action.run();
	}

	/** Returns the import action of the sample with that id, set up with its initialization string; null if none. */
	public static GalleryWizardAction createImportAction(String sampleId) {
		IConfigurationElement[] samples = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "samples");
		for (int i = 0; i < samples.length; i++)
			if (sampleId.equals(samples[i].getAttribute("id")))
				return createImportAction(samples[i]);
		return null;
	}

	private static GalleryWizardAction createImportAction(IConfigurationElement sample) {
		IConfigurationElement[] imports = sample.getChildren("import");
		if (imports.length == 0)
			return null;
		try {
			GalleryWizardAction action = (GalleryWizardAction) imports[0].createExecutableExtension("class");
			action.setText(sample.getAttribute("name"));
			action.setInitializationString(imports[0].getAttribute("initializationString"));
			return action;
		} catch (CoreException e) {
			log(e);
			return null;
		}
	}

	static void log(CoreException e) {
		Platform.getLog(Platform.getBundle(PLUGIN_ID)).log(e.getStatus());
	}

	public void selectionChanged(IAction menuAction, ISelection selection) {
	}

	public void dispose() {
	}

	/** A sample's name and icon (the icon path is relative to the plug-in that declares the sample). */
	private static class SampleLabels extends LabelProvider {
		private final Map images = new HashMap();

		public String getText(Object element) {
			return ((IConfigurationElement) element).getAttribute("name");
		}

		public Image getImage(Object element) {
			IConfigurationElement sample = (IConfigurationElement) element;
			String icon = sample.getAttribute("icon");
			if (icon == null)
				return null;
			Image image = (Image) images.get(element);
			if (image == null) {
				ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(sample.getContributor().getName(), icon);
				image = (descriptor == null ? ImageDescriptor.getMissingImageDescriptor() : descriptor).createImage();
				images.put(element, image);
			}
			return image;
		}

		public void dispose() {
			for (Iterator i = images.values().iterator(); i.hasNext();)
				((Image) i.next()).dispose();
			images.clear();
		}
	}
}
