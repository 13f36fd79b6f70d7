package com.ibm.pvc.tools.bde.launch;

import com.ibm.pvc.tools.bde.project.CommonProjectModel;
import com.ibm.pvc.tools.bde.project.ICommonProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.pde.internal.ui.launcher.LaunchPluginValidator;
import org.eclipse.pde.ui.launcher.EclipseApplicationLaunchConfiguration;

public class LocalWorkbenchLaunchConfigurationDelegate extends EclipseApplicationLaunchConfiguration {
  public LocalWorkbenchLaunchConfigurationDelegate() {
    super();
  }

  /**
   * Runs the preprocessing of each affected project that has a common project before the launch
   * starts, so its output exists for the launched workbench.
   */
  public void launch(ILaunchConfiguration fLaunchConfiguration,
                     String fLaunchMode,
                     ILaunch fLaunch,
                     IProgressMonitor fMonitor) throws CoreException {
    // Generate all preprocessing for Bde projects involved in the launch
    IProject[] affectedProjects = LaunchPluginValidator.getAffectedProjects(fLaunchConfiguration);
    for (int i = 0; i < affectedProjects.length; i++) {
      ICommonProject commonProject = CommonProjectModel.getCommonProject(affectedProjects[i]);
      if (commonProject != null) {
        commonProject.doRunPreprocessing(fMonitor);
      }
    }

    // The profile and the launch listener keep the program and VM arguments in the attributes that the
    // launcher read before 3.3 (progargs, vmargs); the 3.3 launcher reads its own.
    ILaunchConfigurationWorkingCopy copy = fLaunchConfiguration.getWorkingCopy();
    String[] attributes = { "progargs", IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, //$NON-NLS-1$
        "vmargs", IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS }; //$NON-NLS-1$
    for (int i = 0; i < attributes.length; i += 2)
      if (copy.getAttribute(attributes[i], (String) null) != null)
        copy.setAttribute(attributes[i + 1], copy.getAttribute(attributes[i], "")); //$NON-NLS-1$
    super.launch(copy.doSave(), fLaunchMode, fLaunch, fMonitor);

    // In debug mode, install temporary JSP breakpoint on top of JSP breakpoints
    if (fLaunchMode.equals("debug")) {
      addJSPBreakpointListener(fLaunch);
    }
  }

  private void addJSPBreakpointListener(ILaunch fLaunch) {
    IDebugTarget debugTarget = fLaunch.getDebugTarget();
    if (debugTarget != null) {
      // No reference is kept, because the listener registers itself in its constructor and
      // unregisters when this launch terminates.
      new BreakpointListener(debugTarget, fLaunch);
    }
  }
}
