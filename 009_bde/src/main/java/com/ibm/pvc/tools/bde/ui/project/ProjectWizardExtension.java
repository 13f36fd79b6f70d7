/*
 * Default IProjectWizardExtension that keeps the project it is given and otherwise does nothing.
 * It adds no wizard pages, always allows finishing and has empty finish hooks, so a subclass can
 * override only what it needs.
 */
package com.ibm.pvc.tools.bde.ui.project;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;

public class ProjectWizardExtension implements IProjectWizardExtension {
    
    protected IProject project;
    
    public void setProject(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }

    public IWizardPage[] getLeadingPages() {
        // Returns null, not an empty array, to mean there are no leading pages; getTrailingPages
        // does the same.
        return null;
    }

    public IWizardPage[] getTrailingPages() {
        return null;
    }
    
    public boolean canFinish() {
        return true;
    }
    
    public int extensionType() {
        return 1;
    }

    public void doPreFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException {
    }
    
    public void doPostFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException {
    }
    
    public void doFinish(IWizardContainer container) {
    }
    
}
