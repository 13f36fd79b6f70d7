package com.ibm.pvc.tools.bde.manifest;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.ui.PDEUIMessages;

/**
 * This action schedules the search for unused Import-Package and Require-Bundle entries.
 */
public class UnusedImportPackageAction extends Action {

    private IPluginModelBase model;

    private boolean          readOnly;

    /**
     * @param model
     *          The bundle model to check; it must be bundle-based (a MANIFEST.MF)
     * @param readOnly
     *          Whether the results are only shown, or may also be removed from the model
     */
    public UnusedImportPackageAction(IPluginModelBase model, boolean readOnly) {
        this.model = model;
        this.readOnly = readOnly;
        this.setText(PDEUIMessages.UnusedDependencies_action);
    }

    /* Executes the action */
    public void run() {
        Job job = new UnusedImportPackageJob(PDEUIMessages.UnusedDependenciesAction_jobName, model, readOnly);
        job.setUser(true);
        job.schedule();
    }
}
