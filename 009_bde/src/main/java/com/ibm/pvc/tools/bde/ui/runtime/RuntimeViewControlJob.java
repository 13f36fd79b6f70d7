/*
 * Handles the refresh and sort buttons on RuntimeView. Refresh walks every runtime under
 * BdePlugin.RuntimeRoot, whatever is selected. Sort finds RuntimeView on the active page and
 * passes the button's checked state to setSorted.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.Runtime;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles the refresh and sort buttons of the RuntimeView.
 */
public class RuntimeViewControlJob implements IViewActionDelegate {


	protected IStructuredSelection selection = null;
	private IWorkbenchWindow fWorkbenchWindow;

    public void init(IViewPart view) {
    }

	
	public void run(IAction action) {
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeViewRefresh")) {
				
			// getChildren is cast without a check to a list of runtimes, so each child has to be a
			// Runtime or a ClassCastException is thrown.
			for (Runtime rt : (List<Runtime>) BdePlugin.RuntimeRoot.getChildren()) {
				rt.refresh();
			}

		}
		if (action.getId()
			.equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.RuntimeViewSort")) {
			// The checked state of the toggle is passed on: checked installs the name sorter,
			// unchecked removes sorting.
			fWorkbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			(
			(RuntimeView) fWorkbenchWindow
				.getActivePage()
				.findView(
				"com.ibm.pvc.tools.bde.ui.runtime.RuntimeView")).setSorted(action.isChecked());
		}
	}

	public void selectionChanged(
		IAction action,
		ISelection sel) {

		selection = (IStructuredSelection) sel;

	}
	
}
