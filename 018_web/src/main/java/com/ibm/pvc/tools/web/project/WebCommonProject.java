/*
 * Web implementation of the common project contract; setProject must be called before the other
 * methods, as J2EEProjectModel does. For projects that are not Client Services projects, base
 * classpath entries come from the classpathNames table, with each plugin's install location
 * resolved through the PDE model manager; Client Services projects get none. doSetRuntimeTarget
 * and getBundle both convert a non Client Services project with updateNonClientServicesProject
 * before going on. getBundle then exports through WabExportOperation and resolves the returned
 * project-relative name to a workspace file.
 */
package com.ibm.pvc.tools.web.project;

import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUpdate;
import com.ibm.pvc.tools.web.export.WabExportOperation;
import com.ibm.pvc.tools.web.server.core.ExtensionServicesRuntime;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;

public class WebCommonProject implements IJ2EECommonProject {

	private IProject project;
	
	public void setProject(IProject proj) {
		project = proj;
	}

	public IProject getProject() {
		return project;
	}
	
	public IStatus doRunPreprocessing(IProgressMonitor monitor) {
		WebProjectUpdate webUpdate = new WebProjectUpdate(project);
		return webUpdate.preUsageUpdate(WebProjectUpdate.WORKSPACE_UPDATE, true, monitor);
	}
	
	
	/**
	 * Each row is a plugin id followed by a jar path relative to that plugin's install location;
	 * row order becomes classpath order.
	 */
	private static final String[][] classpathNames = {
			{ "com.ibm.pvc.webcontainer", "wwcc/web.utils.jar" }, 
			{ "com.ibm.pvc.webcontainer", "wwcc/web.webcontainer.jar" },
			{ "com.ibm.pvc.webcontainer", "wwcc/web.webcontainerspi.jar" },
			{ "com.ibm.osg.webapp", "webapplication.jar" }, 
			{ "com.ibm.pvc.servlet", "web.servletapi.jar" }, 
			{ "com.ibm.pvc.servlet.jsp", "web.jspapi.jar" },
			{ "com.ibm.pvc.servlet.jsp.jstl", "jstl.jar" }, 
			{ "com.ibm.pvc.servlet.jsp.jstl", "standard.jar" },
			{ "com.ibm.pvc.servlet.jsf", "jsf-api.jar" }, 
			{ "com.ibm.pvc.servlet.jsf", "ws-jsf.jar" }
	};

	/**
	 * For example, a plugin installed at /x with jar path web.servletapi.jar gives a library entry
	 * /x/web.servletapi.jar with no source attachment; returns null and logs an error when the
	 * plugin or its install location is not found.
	 */
	public IClasspathEntry getClasspathEntry(String modelID, String jarPath){
		String installLoc = null;
		IClasspathEntry cpEntry;
		
		IPluginModelBase model = PDECore.getDefault()
				.getModelManager().findModel(modelID);
		if (model != null){
			installLoc = model.getInstallLocation();
		}
		
		if (installLoc == null){
			String errMsg = new StringBuffer("Unable to create classpath entry for ").append(modelID).toString();
			WebPlugin.logError(errMsg, null);
			return null;
		}
		
		StringBuffer pathBuf = new StringBuffer(installLoc);
		pathBuf.append('/').append(jarPath);
		
		cpEntry = JavaCore.newLibraryEntry(new Path(pathBuf.toString()), null, null);			
		return cpEntry;
	}
	
	public IClasspathEntry[] getBaseProjectClasspathEntries(ExtensionServicesRuntime runtime) throws CoreException {
		
		// Entries that come back null are dropped, so the array can hold fewer than ten entries.
		if (!ESModel.isESProject(project)){
			ArrayList<IClasspathEntry> cpEntries = new ArrayList<IClasspathEntry>();
			for (int i=0; i<classpathNames.length; i++){
				IClasspathEntry cpEntry = getClasspathEntry(classpathNames[i][0], classpathNames[i][1]);
				if (cpEntry != null)
					cpEntries.add(cpEntry);
			}
			
			// Convert class path entries set to array
			return cpEntries.toArray(new IClasspathEntry[cpEntries.size()]);

		} else {
			// No base entries for a Client Services project
			return new IClasspathEntry[]{};
		}
		
	}

	public void doSetRuntimeTarget(ExtensionServicesRuntime runtime) {
	
		WebProjectUpdate webUpdate = new WebProjectUpdate(project);

		// Failures here are only logged, because this method cannot throw.
		if (!ESModel.isESProject(project)){			
			try {
				
				// Need to update a non Client Services project manually.
				webUpdate.updateNonClientServicesProject();
			} catch (CoreException e) {				
				WebPlugin.logError("Error preparing non Client Services project to run on Client Services runtime: "+project.getName(), e);
			}		
		}	
	}
	
	public void doUnSetRuntimeTarget(ExtensionServicesRuntime runtime) {
		// Nothing to do
	}


	public IFile getBundle(IBuildPolicy policy, IProgressMonitor monitor)
	throws CoreException {
	
		// Unlike doSetRuntimeTarget, a CoreException from the update reaches the caller here.
		if (!ESModel.isESProject(project)){
			WebProjectUpdate webUpdate = new WebProjectUpdate(project);
			webUpdate.updateNonClientServicesProject();	
		}
		
		WabExportOperation wabOp = new WabExportOperation(getProject(), policy);
		String projectRelativeFileName;			
		
		try {
			projectRelativeFileName = wabOp.doExport(monitor);
		} catch (CoreException e) {
			throw e;
		}
	
		// The export returns a project-relative name, so for project /P and name out/a.jar this
		// looks up /P/out/a.jar.
		IPath fileLoc = getProject().getFullPath().append(projectRelativeFileName);
		IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(fileLoc);
		// Anything other than an existing file at that path becomes a CoreException with a
		// localized message.
		if (member != null && member.getType() == IResource.FILE)
			return (IFile) member;			
		else {
			String message = WebProjectMessages.getString("WebCommonProject.fileCreateError");
			throw new CoreException(new Status (IStatus.ERROR, "com.ibm.pvc.tools.web", 0, message, null));
		}
	}
	
}
