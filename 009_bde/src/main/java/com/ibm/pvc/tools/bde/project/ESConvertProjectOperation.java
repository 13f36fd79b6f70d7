package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.internal.core.TargetPlatformHelper;
import org.eclipse.pde.internal.core.converter.PDEPluginConverter;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Turns a project into an ES project in four progress steps: nature, profile, settings and
 * manifest, then dependencies.
 */
public class ESConvertProjectOperation extends WorkspaceModifyOperation {

	private IProject project;
	private ApplicationProfile profile;
	private ProjectSettings settings;

	public ESConvertProjectOperation(IProject project,
			ApplicationProfile profile, ProjectSettings settings) {
		super();
		this.project = project;
		this.profile = profile;
		this.settings = settings;
	}

	protected void execute(IProgressMonitor monitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		monitor.beginTask(ProjectMessages
				.getString("ESConvertProjectOperation.initESProject"), 4); //$NON-NLS-1$
		// Add the corresponding nature
		ESModel.addESNature(project);

		IESProject esProject = ESModel.getESProject(project);

		// Add the provide platform profile to the project
		monitor.worked(1);
		esProject.setApplicationProfile(profile);

		// Add Project default settings
		monitor.worked(1);
		esProject.setProjectSettings(settings);

		// Add a basic or default OSGi container manifest
		monitor.worked(1);
		BundleManifest manifest = new BundleManifest(project);
		// createDefaultManifest checks for META-INF/MANIFEST.MF again before converting.
		if (!manifest.exists()) {
			createDefaultManifest(project, monitor);
		}

		// Update the platform dependency information
		esProject.updateDependencies(profile);
		monitor.worked(1);
		monitor.done();
	}

	/**
	 * Converts the project to OSGi format if it has no META-INF/MANIFEST.MF yet.
	 */
	private void createDefaultManifest(IProject project, IProgressMonitor monitor) 
			throws CoreException {		
		if (!project.exists(new Path("META-INF/MANIFEST.MF"))) { //$NON-NLS-1$
			PDEPluginConverter.convertToOSGIFormat(project, TargetPlatformHelper.getTargetVersionString(), null, monitor);
		}
	}
}
