/*
 * Applies the web project's post-creation update to the wizard's project after the wizard
 * finishes, by building a WebProjectUpdate for getProject() and calling postCreateUpdate.
 */
package com.ibm.pvc.tools.web.ui.project;

import com.ibm.pvc.tools.bde.ui.project.ProjectWizardExtension;
import com.ibm.pvc.tools.web.WebProjectUpdate;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardContainer;

public class ConvertWebProjectExtension extends ProjectWizardExtension {
    public void doPostFinish(IWizardContainer container) throws
    CoreException, InvocationTargetException, InterruptedException
    {
        WebProjectUpdate update = new WebProjectUpdate(getProject());
        update.postCreateUpdate();
    }
}
