/*
 * Applies sort, disconnect or refresh to each Runtime in the current selection, choosing the
 * operation by comparing the action id without regard to case. selectionChanged has to run before
 * run: it stores the selection that run walks, and for the sort action it stores in SortAction the
 * inverse of the first runtime's sorted state, so each run toggles sorting. It also sets
 * enablement and check state from whether any selected runtime reports status "Connecting".
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.Runtime;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

/** 
 * Handles the sort, disconnect and refresh actions for the selected runtimes.
 */
public class RuntimeControlJob implements IActionDelegate {

	
	/**
	 * Assigned only in selectionChanged; run iterates it, so run relies on an earlier selection
	 * event.
	 */
	protected IStructuredSelection selection = null;
	/**
	 * Passed to Runtime.sort; selectionChanged sets it to the opposite of the first runtime's
	 * isSorted, so a sorted runtime gives false.
	 */
	private boolean SortAction;

	
	public void run(IAction action) {

	
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeSortRuntime")) {
			// Each element is cast to Runtime, so a selection holding any other type throws
			// ClassCastException.
			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.sort(SortAction);
			}
		}
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeDisconnectRuntime")) {

			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.disconnect();
				// The runtime is disconnected first and then removed from the shared root that the
				// view uses as its tree input.
				BdePlugin.RuntimeRoot.remove(runtime);
			}

		}
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeRefreshRuntime")) {
			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Runtime runtime = (Runtime) iter.next();
				runtime.refresh();
			}
		}

	}

	//get the current selection
	public void selectionChanged(IAction action, ISelection sel) {

		selection = (IStructuredSelection) sel;
		// Turns false if any selected runtime is connecting; an empty selection leaves it true.
		boolean enabled = true;
		for (Iterator iter1 = selection.iterator(); iter1.hasNext();) {
			Runtime runtime = (Runtime) iter1.next();
			if (runtime.getStat().equalsIgnoreCase("Connecting")) {
		    	enabled = false;
			}
		}
		// Refresh and disconnect are left out here, so this delegate never disables them while a
		// runtime is connecting.
		if (!(action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeRefreshRuntime")) && !(action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeDisconnectRuntime") )) {
			if (enabled==false) {
				action.setEnabled(false);
			} else {
				action.setEnabled(true);
			}
		}
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeSortRuntime")) {
			// While a runtime is connecting, neither the check mark nor SortAction changes, so
			// SortAction keeps its previous value.
			if(enabled==true) {
			Runtime runtime = (Runtime) selection.getFirstElement();
			// instanceof is false for null, so an empty selection, where getFirstElement returns
			// null, skips this block.
			if (runtime instanceof Runtime) {
				if (runtime.isSorted()) {
					action.setChecked(true);
					SortAction=false;
				} else {
					action.setChecked(false);
					SortAction=true;
				}
			}
			}
		}
		// Terminate ends up disabled either way: a connecting runtime disables it in the general
		// branch above, and otherwise it is disabled here.
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeTerminateRuntime") && enabled==true) {
				action.setEnabled(false);
		}
		if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeUninstallBundleDeep") && enabled==true) {
			action.setEnabled(false);
		}

	}
	
	

}
