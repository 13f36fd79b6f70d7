/*
 * Shows the properties of the first selected bundle, runtime or service in PropertiesView. run
 * picks the property entries and a localized header by action id, opens the view, and pushes the
 * header and then the entries into it. A PartInitException is reported in an error dialog.
 * selectionChanged stores the selection and, only for the runtime properties action, disables it
 * while any selected runtime is connecting.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.runtime.Bundle;
import com.ibm.pvc.tools.bde.runtime.Service;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the properties of the selected bundle, runtime or service
 * in the PropertiesView.
 */
public class ShowProperties implements IActionDelegate {

	private IWorkbenchWindow fWorkbenchWindow;
	protected IStructuredSelection selection = null;
	
	public void run(IAction action) {
		// If the id matches none of the three actions, the general header is shown with null
		// entries.
		String head = null;
		List entries = null;
		
		head = UIRuntimeMessages.getString("PropertiesView.Properties");
		fWorkbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = fWorkbenchWindow.getActivePage();
		
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.OpenBundle")) {
			// Only the first selected element is used, even when several are selected.
			Bundle	bundle = (Bundle) selection.getFirstElement();
			entries = bundle.getProperties();
			head = UIRuntimeMessages.getString("PropertiesView.BundleProperties");
		}
	
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowRuntimeProperties")) {
			com.ibm.pvc.tools.bde.runtime.Runtime	runtime = (com.ibm.pvc.tools.bde.runtime.Runtime) selection.getFirstElement();
			entries = runtime.getProperties();
			head = UIRuntimeMessages.getString("PropertiesView.RuntimeProperties");
		}
		
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.ServiceProperties")) {
			Service service = (Service) selection.getFirstElement();
			entries = service.getProperties();
			head = UIRuntimeMessages.getString("PropertiesView.ServiceProperties");
		}

		try {
			// showView opens or activates the view, so the findView call after it finds the
			// instance; the cast assumes that part is a PropertiesView.
			activePage.showView("com.ibm.pvc.tools.bde.ui.runtime.PropertiesView");
			IViewPart view =
			activePage.findView("com.ibm.pvc.tools.bde.ui.runtime.PropertiesView");
			((PropertiesView) view).changeHeader(head);
			((PropertiesView) view).changeEntry(entries);
		} catch (PartInitException e) {
			// The title and message are null, so the dialog text comes from the exception's
			// status.
			ErrorDialog.openError(fWorkbenchWindow.getShell(), null, null, e.getStatus());
		}
		
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	
	//get the current selection
	public void selectionChanged(IAction action, ISelection sel) {

		selection = (IStructuredSelection) sel;
		boolean enabled = true;
		// Only the runtime properties action is adjusted here; the bundle and service actions keep
		// the enablement they already have.
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowRuntimeProperties")) {
			for (Iterator iter1 = selection.iterator(); iter1.hasNext();) {
				com.ibm.pvc.tools.bde.runtime.Runtime runtime = (com.ibm.pvc.tools.bde.runtime.Runtime) iter1.next();
				if (runtime.getStat().equalsIgnoreCase("Connecting")) {
					enabled = false;
				}
			}
			if (enabled==false) {
				action.setEnabled(false);
			} else {
				action.setEnabled(true);
			}
		}

	}
}
