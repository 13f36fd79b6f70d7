/*
 * A dialog that lists the elements of a Vector using the given label provider, allows multiple
 * selection, and takes its title and message from the constructor.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PromptSelectionDialog extends ElementListSelectionDialog {
	
	public PromptSelectionDialog(Shell shell,ILabelProvider labelProvider,Vector elements,String title,String message) {
		super(shell,labelProvider);
		setElements(elements);
		setMultipleSelection(true);
		setTitle(title);
		setMessage(message);
	}

	
	/**
	 * The parent's setElements takes an array, so this Vector overload converts the list before
	 * handing it over.
	 */
	private void setElements(Vector elements) {
		super.setElements(elements.toArray());
	}


}
