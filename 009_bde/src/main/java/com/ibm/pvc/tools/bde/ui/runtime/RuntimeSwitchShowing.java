/*
 * Switches which kind of child (bundles, packages or services) each selected runtime displays,
 * choosing the operation by action id. selectionChanged stores the selection, disables every
 * action of this delegate while any selected runtime is connecting, and otherwise checks the show
 * action whose code matches the first runtime's getShowing. run then applies the chosen show
 * method to every selected runtime.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.runtime.Runtime;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

/** 
 * Initiates the creation of the show bundle, package, and service actions.
 */
public class RuntimeSwitchShowing implements IActionDelegate {

	
	/**
	 * Assigned only in selectionChanged; run iterates it.
	 */
	protected IStructuredSelection selection = null;

	
	public void run(IAction action) {

	
		if (action.getId().equalsIgnoreCase(
			"com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowBundles")) {

			// Applied to every selected runtime, although the check state comes only from the
			// first.
			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.showBundles();
			}

		}
		if (action.getId().equalsIgnoreCase(
			"com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowPackages")) {

			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.showPackages();
			}

		}
		if (action.getId().equalsIgnoreCase(
			"com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowServices")) {

			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.showServices();
			}

		}

	}

	//get the current selection
	public void selectionChanged(IAction action, ISelection sel) {

		selection = (IStructuredSelection) sel;
		boolean enabled = true;
		// Elements are cast to Runtime; any other type throws ClassCastException.
		for (Iterator iter1 = selection.iterator(); iter1.hasNext();) {
			Runtime runtime = (Runtime) iter1.next();
			if (runtime.getStat().equalsIgnoreCase("Connecting")) {
		    	enabled = false;
			}
		}
		// This enablement applies to every action id, so the show-full-path rule below can then
		// override it.
		if (enabled==false) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
		// Null for an empty selection; the instanceof checks below then skip the check-state
		// updates.
		Runtime rt =
			(Runtime) selection.getFirstElement();
		if (action
			.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowBundles") && enabled==true) {
			if (rt instanceof Runtime) {
				// Each action compares one code ('B', 'P' or 'S') with the runtime's current
				// display, so only the action matching that display is checked.
				if (rt.getShowing() == 'B') {
					action.setChecked(true);
				} else {
					action.setChecked(false);
				}
			}
		}
		if (action
			.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowPackages") && enabled==true) {
			if (rt instanceof Runtime) {
				if (rt.getShowing() == 'P') {
					action.setChecked(true);
				} else {
					action.setChecked(false);
				}
			}
		}
		if (action
			.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowServices") && enabled==true) {
			if (rt instanceof Runtime) {
				if (rt.getShowing() == 'S') {
					action.setChecked(true);
				} else {
					action.setChecked(false);
				}
			}
		}
		// When a runtime is connecting the general branch has already disabled this action, so it
		// stays disabled in every case.
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeShowFullPath") && enabled==true) {
		
			action.setEnabled(false);		
		}

		
	}
	
	

}
