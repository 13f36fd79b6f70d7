/*
 * Opens a list selection dialog over the given elements with multiple selection turned on, using
 * the caller's label provider and a localized title and message.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ServiceSelectionDialog extends ElementListSelectionDialog {

	public ServiceSelectionDialog(Shell parent, ILabelProvider labelProvider, Vector elements) {
		super(parent, labelProvider);
		setElements(elements);

		// multiple selection
		setMultipleSelection(true);
	
		setTitle(BdeEclipsePlugin.getResourceString("ServiceSelectionDialog.Title")); //$NON-NLS-1$
		setMessage(BdeEclipsePlugin.getResourceString("ServiceSelectionDialog.Description")); //$NON-NLS-1$
	}

	/**
	 * Converts the Vector to an array, since the base dialog takes an Object array.
	 */
	private void setElements(Vector elements){
		super.setElements(elements.toArray());
	}
}
