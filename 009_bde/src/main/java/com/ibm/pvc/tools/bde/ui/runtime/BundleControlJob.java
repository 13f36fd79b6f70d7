/*
 * Workbench action delegate that applies start, stop, uninstall, deep uninstall or update to each
 * Bundle in the last structured selection. The command is chosen by comparing the action id
 * case-insensitively. selectionChanged must run before run, because run iterates the stored
 * selection. selectionChanged also disables the update and show-exception actions each time the
 * selection changes.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.runtime.Bundle;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

public class BundleControlJob implements IActionDelegate {
    
    /**
     * Stays null until selectionChanged runs, so calling run before that throws a
     * NullPointerException.
     */
    protected IStructuredSelection selection = null;
    
    public void run(IAction action) {
        // The ids are tested one after another rather than with else-if, but they differ, so at
        // most one branch runs.
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleStart") ) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                // Every selected element is cast to Bundle; an element of any other type throws a
                // ClassCastException.
                Bundle rBundle = (Bundle) iterator.next();
                rBundle.execStart();
            }
        }
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleStop") ) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Bundle rBundle = (Bundle) iterator.next();
                rBundle.execStop();
            }
        }
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleUninstall") ) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Bundle rBundle = (Bundle) iterator.next();
                rBundle.execUninstall();
            }
        }
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleUninstallDeep") ) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Bundle rBundle = (Bundle) iterator.next();
                rBundle.execUninstallDeep();
            }
        }
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleUpdate") ) {
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Bundle rBundle = (Bundle) iterator.next();
                rBundle.execUpdate();
            }
        }
        
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        // The cast assumes a structured selection; any other ISelection implementation throws a
        // ClassCastException here.
        this.selection = (IStructuredSelection) selection;
        // Update is disabled whatever is selected; no code here turns it back on.
        if ( action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.BundleUpdate") ) {
            action.setEnabled(false);
        }
        if (action.getId().equalsIgnoreCase("com.ibm.pvc.tools.bde.ui.runtime.ShowException") ) {
            action.setEnabled(false);
        }
    }

}
