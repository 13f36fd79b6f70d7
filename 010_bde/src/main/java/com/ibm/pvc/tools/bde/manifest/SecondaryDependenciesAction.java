package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.pde.core.plugin.IPluginModelBase;

/**
 * This action handles scheduling the search for secondary dependencies.
 */
public class SecondaryDependenciesAction extends Action {

    private IPluginModelBase model;

    private boolean          readOnly;

    /**
     * Constructor that creates the SecondaryDependenciesJob object
     * 
     * @param model
     *          The model to modify
     * @param readOnly
     *          Whether the model's read-only or not
     */
    public SecondaryDependenciesAction(IPluginModelBase model, boolean readOnly) {
        this.model = model;
        this.readOnly = readOnly;
        this.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesJob.jobName"));
    }

    /* Executes the action */
    public void run() {
        // Each run schedules a new job. setUser(true) marks it as user-initiated, and the job's
        // name uses the same resource key as the action label.
        Job job = new SecondaryDependenciesJob(BdeEclipsePlugin.getResourceString("SecondaryDependenciesJob.jobName"), model, readOnly);
        job.setUser(true);
        job.schedule();
    }
}
