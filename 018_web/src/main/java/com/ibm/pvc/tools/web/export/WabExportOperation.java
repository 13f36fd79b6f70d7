/*
 * Exports a project into an archive written to a temporary file in the project's location. Unless
 * workspace auto-build is on, doExport first builds the project and the projects it references. It
 * then runs WebProjectUpdate's export update and writes the archive from a WabProject traversal,
 * adding sources when the build policy asks. Build or update failures delete the file and throw
 * only when the policy aborts on errors.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUpdate;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Export Web Library Project
 */
public class WabExportOperation {

	private IProject	project;
	private IProgressMonitor monitor;	
	private IBuildPolicy buildPolicy;	
	
	/**
	 * Constructor for WabExportOperation.
	 */
	public WabExportOperation(IProject project, IBuildPolicy buildPolicy) {
		this.project = project;
		this.buildPolicy = buildPolicy;
		
	}
	
	/**
	 * Export project into a wab file.
	 * @param monitor
	 * @return the name of the exported file
	 * @throws CoreException
	 */
	public String doExport(IProgressMonitor monitor) throws CoreException, WabException {
		this.monitor = monitor;
		monitor.beginTask(WabMessages.getString("WabExportOperation.exportWab"), 100);
		IPath destination = createDestination();
		
		// When auto-build is on, no build runs, and the 10 units reserved for building are marked
		// worked at once.
		if (!isAutoBuilding()) {
			SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			try {
				buildProject(subProgressMonitor);
			} catch (CoreException e) {
				// When the policy does not abort on errors, a build failure is ignored and the
				// export goes on. Otherwise the destination file created earlier is deleted before
				// throwing, so no leftover file remains.
				if (buildPolicy.abortOnErrors()) {
					destination.toFile().delete();
					throw new WabException(new Status(Status.ERROR, "com.ibm.pvc.tools.web",
							0, "Error building project during export", e));
				}
			}
		} else {
			monitor.worked(10);
		}

		WebProjectUpdate projectUpdate = new WebProjectUpdate(project);	
		IStatus status = projectUpdate.preUsageUpdate(WebProjectUpdate.EXPORT_UPDATE, buildPolicy.isDebugCompilation(), monitor);
		if (!status.isOK() && buildPolicy.abortOnErrors()) {
			destination.toFile().delete();
			throw new WabException(status);
		}
		
		
		IProjectTraversal traversal = new WabProject(project);
		ProjectArchiveBuilder builder = new ProjectArchiveBuilder(destination, traversal);
		builder.setSourceTraversal(buildPolicy.isSourceIncluded());
		builder.build(project);
		
		
		// Only the file name is returned: a destination ending in export12345wab yields
		// export12345wab.
		return destination.lastSegment();
	}

	
	private boolean isAutoBuilding(){
		return WebPlugin.getWorkspace().getDescription().isAutoBuilding();
	}
	
	/**
	 * Each referenced project gets an incremental build before this project does. The project is
	 * then refreshed to full depth so that files written by the build are seen by the workspace.
	 */
	private void buildProject(IProgressMonitor monitor) throws CoreException{
		//build referenced projects first
		IProject[] referencedProjects = project.getReferencedProjects();
		
		for (int i = 0; i < referencedProjects.length; i++){
			referencedProjects[i].build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
		}
		
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}
	
	private IPath createDestination() throws WabException {
		IPath path = null;
		IPath destinationFolder = null;
		
		try {		
			destinationFolder = project.getLocation();
			File	tempFile = File.createTempFile("export", "wab", destinationFolder.toFile());
			path = new Path(tempFile.getCanonicalPath());
		} catch (IOException e) {
			throw new WabException(WabMessages.getString("WabExportOperation.wabFileCreateError"), null, e);
		} 
		
		return path;
	}
}
