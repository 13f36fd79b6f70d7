/*
 * Lets a contributed extension take part in a project wizard's finish, either around the wizard's
 * own work or in its place. It also exposes leading and trailing pages and its own finish check.
 */
package com.ibm.pvc.tools.bde.ui.project;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * An interface for wizard extensions. 
 */
public interface IProjectWizardExtension {
    
    /**
     * In the convert wizard, type 1 runs doPreFinish before the default operations and
     * doPostFinish after them. Type 2 hands the whole finish to doFinish.
     */
    public static final int TYPE_EXTEND_FINAL = 1;
    public static final int TYPE_OVERRIDE_FINAL = 2;
    
    public void setProject(IProject project);
    public IProject getProject();
    public IWizardPage[] getLeadingPages();
    public IWizardPage[] getTrailingPages();
    public boolean canFinish();
    public int extensionType();
    public void doPreFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException;
    public void doPostFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException;
    public void doFinish(IWizardContainer container) throws CoreException, InvocationTargetException, InterruptedException;
     
}
