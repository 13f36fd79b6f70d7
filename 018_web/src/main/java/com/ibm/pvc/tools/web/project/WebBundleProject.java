/*
 * Web bundle project type that declares two required services and migrates existing projects.
 * migrateProject runs a WTP migration operation on this project alone. It then removes two legacy
 * builder ids from the build spec, deletes the old translated JSP folder, and finally calls
 * WebProjectUpdate.postCreateUpdate, in that order.
 */
package com.ibm.pvc.tools.web.project;

import com.ibm.pvc.tools.bde.project.ESProject;
import com.ibm.pvc.tools.web.WebProjectUpdate;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.migration.TacitMigrationEngine;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class WebBundleProject extends ESProject {
	
	/**
	 * getRequiredServices returns this array itself, so every caller shares the same instance.
	 */
	public static final String[] REQUIRED_SERVICES = new String[]{"com.ibm.pvc.smf.webapplication", "com.ibm.pvc.jsf"};

	public WebBundleProject(){
		super();
	}
	
	public String[] getRequiredServices(){
		return REQUIRED_SERVICES;
	}

	/**
	 * If the migration fails or is interrupted, a CoreException is thrown and the builder cleanup,
	 * JSP removal and post-create update do not run.
	 */
	public void migrateProject() throws CoreException {
		// Run the WTP migration on this project
		IProject[] projects = new IProject [] {project};
		WTPOperation op = TacitMigrationEngine.newMigrationOperation(projects);
		
		try {
			op.run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			// A CoreException cause is rethrown unchanged; any other cause is wrapped in an ERROR
			// status under the web plugin id.
			Throwable cause = e.getTargetException();
			if (cause instanceof CoreException) {
				throw (CoreException) cause;
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", 0, "Project migration failed", cause));
		} catch (InterruptedException e) {
			// An interruption is reported as a cancel status rather than as an error.
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		removeOldBuilders();
		removeOldTranslatedJSPs();
		
		WebProjectUpdate webUpdate = new WebProjectUpdate(this.project);
		webUpdate.postCreateUpdate();
	}
	
	/**
	 * Remove the old builders from the project, leaving any remaining builders 
	 * intact.
	 * @throws CoreException 
	 */
	protected void removeOldBuilders() throws CoreException {
		// The description is a working copy; the edits only take effect when setDescription is
		// called at the end.
		IProjectDescription description = project.getDescription();
		ICommand[] allCommands = description.getBuildSpec();
		ArrayList<ICommand> remainingCommands = new ArrayList<ICommand>();
		
		for (int i=0; i<allCommands.length; i++){			
			String id = allCommands[i].getBuilderName();
			// Builder ids are matched exactly; all other builders are kept in their original
			// order.
			if (!(id.equals("com.ibm.pvctools.psp.web.pspjspbuilder") || id.equals("com.ibm.pvctools.psp.web.JspMarkerBuilder"))){
				remainingCommands.add(allCommands[i]);
			}
		}
		
		ICommand[] updatedCommands = remainingCommands.toArray(new ICommand[0]);
		description.setBuildSpec(updatedCommands);
		project.setDescription(description, null);
	}
	
	protected void removeOldTranslatedJSPs() throws CoreException {
		// The path is project-relative and contains a space; the member is deleted only if it is a
		// folder, and KEEP_HISTORY keeps local history for the deleted files.
		IResource jspFolder = project.findMember(new Path("Extension Services Content/jsp"));
		if (jspFolder != null && jspFolder.getType() == IResource.FOLDER){
			jspFolder.delete(IResource.KEEP_HISTORY, new NullProgressMonitor());
		}
	}

}
