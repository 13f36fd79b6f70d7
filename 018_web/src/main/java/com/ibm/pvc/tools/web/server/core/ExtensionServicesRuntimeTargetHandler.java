/*
 * Supplies classpath entries for projects targeted at an ExtensionServicesRuntime.
 * setRuntimeTarget and removeRuntimeTarget store the project's common-project wrapper in a field,
 * let the superclass do its work, then hand the runtime delegate to the project's set or unset
 * hook. The classpath methods read that field, so one of those two calls must have run first on
 * this instance. resolveClasspathContainer gives projects without the ES nature the base project
 * entries, while getDelegateClasspathEntries contributes one JCL container derived from the
 * runtime's profile.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.platform.JCL;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.project.ExtensionServicesNature;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.project.IJ2EECommonProject;
import com.ibm.pvc.tools.web.project.J2EEProjectModel;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.java.core.ClasspathRuntimeTargetHandler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;

/**
 * Used to modify the classpath of the base project.
 * 
 */
public class ExtensionServicesRuntimeTargetHandler extends ClasspathRuntimeTargetHandler {
	/**
	 * Set by setRuntimeTarget and removeRuntimeTarget; the classpath methods dereference it,
	 * so they need a prior call to one of those on this instance.
	 */
	protected IJ2EECommonProject project;

	/*
	 * @see IRuntimeTargetHandler#getId()
	 */
	public String getId() {
		return "com.ibm.pvc.tools.web.server.runtime.target";
	}

	/*
	 * @see IRuntimeTargetHandler#setRuntimeTarget(IProject,
	 * IRuntime, IProgressMonitor)
	 */
	public void setRuntimeTarget(IProject project, IRuntime newRuntime, IProgressMonitor monitor) throws CoreException {
		this.project = J2EEProjectModel.getCommonProject(project);
		super.setRuntimeTarget(project, newRuntime, monitor);

		// Assumes the runtime's delegate is an ExtensionServicesRuntime; any other delegate type
		// throws ClassCastException here, after the superclass step has already completed.
		ExtensionServicesRuntime r = (ExtensionServicesRuntime) newRuntime.getDelegate();
		this.project.doSetRuntimeTarget(r);
	}

	/*
	 * @see IRuntimeTargetHandler#removeRuntimeTarget(IProject,
	 * IRuntime, IProgressMonitor)
	 */
	public void removeRuntimeTarget(IProject project, IRuntime oldRuntime, IProgressMonitor monitor) {
		this.project = J2EEProjectModel.getCommonProject(project);
		super.removeRuntimeTarget(project, oldRuntime, monitor);

		ExtensionServicesRuntime r = (ExtensionServicesRuntime) oldRuntime.getDelegate();
		// Acts on the project argument, stored in the field above.
		this.project.doUnSetRuntimeTarget(r);
	}

	/*
	 * @see IRuntimeTargetHandler#getClasspathEntryIds(IRuntime)
	 */
	public String[] getClasspathEntryIds(IRuntime runtime) {

		try {
			// Projects lacking the ES nature get a one-slot array whose only element is left null.
			// ES projects, and any CoreException from the nature check, fall through to an empty
			// array.
			if (!project.getProject().hasNature(ExtensionServicesNature.ES_NATURE_ID))
				return new String[1];
		} catch (CoreException ce) {
		}

		return new String[0];
	}

	/*
	 * @see IRuntimeTargetHandler#getClasspathContainerLabel(IRuntime, String)
	 */
	public String getClasspathContainerLabel(IRuntime runtime, String classpathEntryId) {
		return ServerCoreMessages.getString("ExtensionServicesRuntimeTargetHandler.classpathContainerLabel");
	}

	/*
	 * @see IRuntimeTargetHandler#resolveClasspathContainer(IRuntime, String)
	 */
	public IClasspathEntry[] resolveClasspathContainer(IRuntime runtime, String classpathEntryId) {
		ExtensionServicesRuntime r = (ExtensionServicesRuntime) runtime.getDelegate();
		try {
			// Follows the same split as getClasspathEntryIds: only non-ES projects get the base
			// project entries. ES projects get none, and so does a failed nature check, after a
			// warning is logged.
			if (!project.getProject().hasNature(ExtensionServicesNature.ES_NATURE_ID))
				return project.getBaseProjectClasspathEntries(r);
		} catch (CoreException ce) {
			WebPlugin.logWarning("Not able to set up project classpath container", ce);
		}
		return new IClasspathEntry[0];
	}

	/**
	 * @see ClasspathRuntimeTargetHandler#getDelegateClasspathEntries(IRuntime)
	 */
	public IClasspathEntry[] getDelegateClasspathEntries(IRuntime runtime) {
		ExtensionServicesRuntime r = (ExtensionServicesRuntime) runtime.getDelegate();

		PlatformProfile profile = r.getProfile();
		
		// The VM and the profile's JCL must both be present. If either is null no entry is added;
		// otherwise the JCL path for that VM becomes a single container entry.
		IVMInstall vm = PlatformProfile.createVMifNeeded(profile);

		JCL jcl = profile.getJCL();

		if (vm == null || jcl == null)
			return new IClasspathEntry[0];

		IPath jclPath = jcl.getJCLAsPath(vm);
		IClasspathEntry container = JavaCore.newContainerEntry(jclPath);

		return new IClasspathEntry[]{container};
	}

}
