/*
 * Creates a web project by filling a WebProjectCreationDataModel with string-keyed properties and
 * running a WebProjectCreationOperation on it. The values come either from a
 * NewWebProjectCreationPage, through execute or the static createWebProject, or from plain
 * arguments passed to the third constructor. Every path ends in executeOperation, which logs
 * failures instead of throwing them. Because of that, execute afterwards checks that the named
 * project exists. No EAR is created on any path.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.iwt.webproject.operations.WebProjectCreationDataModel;
import com.ibm.iwt.webproject.operations.WebProjectCreationOperation;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.ui.project.NewWebProjectCreationPage;
import com.ibm.wtp.common.operation.IHeadlessRunnableWithProgress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class CreateWebProjectOperation extends WorkspaceModifyOperation {

	private IProject project;
	private String newProjectName;
	private NewWebProjectCreationPage projectPage;
	
	/**
	 * Only the page is kept; when the workspace operation runs, execute reads the project name,
	 * location, context root and servlet version from it.
	 */
	public CreateWebProjectOperation(NewWebProjectCreationPage projectPage) {
		this.projectPage = projectPage;
		
	}
	public CreateWebProjectOperation(NewWebProjectCreationPage projectPage, IProject project) {
		
		this.project = project;
		this.projectPage = projectPage;
		
	}
	
	/**
	 * Creation runs inside this constructor rather than in execute. The project is placed under
	 * the platform's workspace location, and the monitor is passed straight to the creation
	 * operation.
	 */
	public CreateWebProjectOperation(String projectName,String contextRoot,String servletVersion, IProgressMonitor monitor) {
		WebProjectCreationDataModel dataModel = new WebProjectCreationDataModel();
		dataModel.setProperty("J2EEProjectCreationDataModel.CREATE_DEFAULT_FILES", Boolean.TRUE);
		dataModel.setProperty("EditModelOperationDataModel.PROJECT_NAME", projectName);
		dataModel.setProperty("ProjectCreationDataModel.PROJECT_LOCATION",  Platform.getLocation().toOSString());
		dataModel.setProperty("AddWebModuleToEARDataModel.CONTEXT_ROOT",contextRoot);
		dataModel.setProperty("WebProjectCreationDataModel.SERVLET_VERSION", servletVersion);
		dataModel.setProperty("J2EEModuleCreationDataModel.EAR_CREATE", Boolean.FALSE);
		IHeadlessRunnableWithProgress op = new WebProjectCreationOperation(dataModel); 
		executeOperation(op,
				monitor);
	
	}
	protected void execute(IProgressMonitor monitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		
			// createWebProject only logs its errors, so the checks below are how execute learns
			// the result. Cancellation is checked first, so a cancelled run reports
			// InterruptedException rather than a missing project.
			createWebProject(this.projectPage, monitor);
			if (monitor != null && monitor.isCanceled()) {
				throw new InterruptedException();
			}
			if (!ResourcesPlugin.getWorkspace().getRoot()
					.getProject(this.projectPage.getProjectName()).exists()) {
				throw new InvocationTargetException(new IllegalStateException(WabMessages
						.getString("CreateWebProjectOperation.wcterror")));
			}
	}
	
	
	

	/**
	 * Create a Project in the Resources of WebToolKit
	 * 
	 * @param page
	 *            - WebProjectCreationPage, containing the information of
	 *            project properties, e.g. project name, servlet version etc.
	 * @param monitor
	 *            - IProgressMonitor
	 */
	public static void createWebProject(NewWebProjectCreationPage page,
			IProgressMonitor monitor) {
		WebProjectCreationDataModel dataModel = new WebProjectCreationDataModel();
		
		dataModel.setProperty("J2EEProjectCreationDataModel.CREATE_DEFAULT_FILES", Boolean.TRUE);
		dataModel.setProperty("EditModelOperationDataModel.PROJECT_NAME", page
				.getProjectName());
		dataModel.setProperty("ProjectCreationDataModel.PROJECT_LOCATION", page
				.getProjectLocation().toString());
		dataModel.setProperty("AddWebModuleToEARDataModel.CONTEXT_ROOT",
				page.getContextRootText().getText());
		// Only the combo texts "2.4" and "2.3" set a module version, as 24 and 23. Any other text
		// leaves that property unset.
		if (page.getServletVersionCombo().getText()
				.equals("2.4")) {
			dataModel.setProperty("J2EEModuleCreationDataModel.J2EE_MODULE_VERSION",
					new Integer(24));
		} else if (page.getServletVersionCombo().getText()
				.equals("2.3")) {
			dataModel.setProperty("J2EEModuleCreationDataModel.J2EE_MODULE_VERSION",
					new Integer(23));
		}
		dataModel.setProperty("J2EEModuleCreationDataModel.EAR_CREATE",
				Boolean.FALSE);
		IHeadlessRunnableWithProgress op = new WebProjectCreationOperation(dataModel); 
		executeOperation(op,
				monitor);
	}
	
	private static void executeOperation(IHeadlessRunnableWithProgress op,
			IProgressMonitor monitor) {
		// Both checked exceptions are logged with the same message and then swallowed. Callers get
		// no failure signal beyond the log.
		try {
			op.run(monitor);
		} catch (InvocationTargetException e) {
			WebPlugin
			.logError(WabMessages
					.getString("CreateWebProjectOperation.wcterror"),
					e);
		} catch (InterruptedException e) {
			WebPlugin
			.logError(WabMessages
					.getString("CreateWebProjectOperation.wcterror"),
					e);
		}
	}

}
