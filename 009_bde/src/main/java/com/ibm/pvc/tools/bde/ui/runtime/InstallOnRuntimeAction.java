/*
 * Action delegate for object contributions and views that opens InstallOnRuntimeWizard for the
 * selected resources. The workbench supplies the window and selection through init or
 * setActivePart. selectionChanged stores the selection and enables the action only when isEnabled
 * accepts it. run first requires that the plug-in's HTTP tracker reports an active service and
 * that the DMS client manager reports its service OK. If either check fails it shows an error
 * dialog and stops; otherwise it initializes the wizard with the workbench and current selection
 * and opens it in a WizardDialog.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.project.ESModel;

import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.actions.ActionDelegate;

public class InstallOnRuntimeAction extends ActionDelegate implements IObjectActionDelegate, IViewActionDelegate {

    /**
     * The workbench window; or <code>null</code> if this action has not been initialized.
     */
    private IWorkbenchWindow fWorkbenchWindow;

	/**
	 * Last selection received, which may not be structured; getSelection converts it before use.
	 */
	private ISelection fSelection;
    
    public void run(IAction action) {

        // The HTTP check comes first, so when both services are down only the HTTP error appears.
        if (!BdePlugin.fHttpTracker.isHttpServiceActive()) {
            MessageDialog.openError(getShell(), UIRuntimeMessages
                    .getString("InstallOnRuntimeAction.errorDialog.title"),
                    UIRuntimeMessages.getString("InstallOnRuntimeAction.errorDialog.HttpServiceError.message"));
            return;
        }

        if (!DMSClientManager.getDefault().isServiceOK()) {
            MessageDialog.openError(getShell(), UIRuntimeMessages
                    .getString("InstallOnRuntimeAction.errorDialog.title"),
                    UIRuntimeMessages.getString("InstallOnRuntimeAction.errorDialog.PluginNotLoad.message"));
            return;
        }

        // The wizard receives getSelection's result, which is an empty structured selection when
        // the stored one is not structured.
        InstallOnRuntimeWizard wiz = new InstallOnRuntimeWizard();
        ((IWorkbenchWizard) wiz).init(getWorkbench(), getSelection());
        WizardDialog dlg = new WizardDialog(getShell(), wiz);
        dlg.create();
        dlg.open();
    }

    public void init(IViewPart view) {
        fWorkbenchWindow = view.getSite().getWorkbenchWindow();
        // A null action makes selectionChanged only record the view's selection without changing
        // any enablement.
        selectionChanged(null, view.getSite().getSelectionProvider().getSelection());
    }

    public void selectionChanged(IAction action, ISelection selection) {
    	fSelection= selection;
        if (action != null) {
            action.setEnabled(isEnabled(getSelection()));
        }
    }

    /**
     * @see IObjectActionDelegate
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The window is replaced on each part change, so getShell and getWorkbench follow the
        // latest part.
        fWorkbenchWindow = targetPart.getSite().getWorkbenchWindow();
        // A part without a selection provider leaves the previous selection and enablement
        // unchanged.
        if (targetPart.getSite().getSelectionProvider() != null) {
            selectionChanged(action, targetPart.getSite().getSelectionProvider().getSelection());
        }
    }

    /*
     * Enabled only when every selected element is, or adapts to, a project or
     * folder belonging to an ES project.
     */
    protected boolean isEnabled(IStructuredSelection ss) {
        // An empty selection disables the action.
        if (ss.isEmpty()) {
            return false;
        }

        Iterator it = ss.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            
            IResource resource = null;
            if (o instanceof IResource)
                resource = (IResource) o;
            // When an element is both an IResource and adaptable, the getAdapter result overwrites
            // the direct cast, and a null adapter leads to rejection.
            if (o instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) o;
                // The IResource Class object is looked up by name on first use and kept in the
                // static resourceClass for later calls.
                Class c = resourceClass;
                if (c == null) {
                    try {
                        c = Class.forName("org.eclipse.core.resources.IResource");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    resourceClass = c;
                }
                resource = (IResource) adaptable.getAdapter(c);
            }

            // A file, a null resource or any other element makes the method return false at the
            // first such element.
            if (resource instanceof IProject) {
                if (!ESModel.isESProject((IProject) resource))
                    return false;
            } else if (resource instanceof IFolder) {
                if (!ESModel.isESProject(((IFolder) resource).getProject()))
                    return false;
            } else
                return false;

        }

        return true;
    }

    /**
     * Any selection that is not structured, including null, becomes an empty structured selection,
     * which isEnabled rejects.
     */
    private IStructuredSelection getSelection() {
    	if (fSelection instanceof IStructuredSelection)
    		return (IStructuredSelection)fSelection;
        return new StructuredSelection();
    }

    /**
     * Needs fWorkbenchWindow to be set first by init or setActivePart; before that
     * getWorkbenchWindow returns null.
     */
    private Shell getShell() {
        return getWorkbenchWindow().getShell();
    }

    private IWorkbench getWorkbench() {
        return getWorkbenchWindow().getWorkbench();
    }

    private IWorkbenchWindow getWorkbenchWindow() {
        return fWorkbenchWindow;
    }

    /**
     * Lazily filled cache of the IResource Class object used by isEnabled, shared by all
     * instances.
     */
    static Class resourceClass;
}
