/*
 * Holds one workspace project and builds a jar bundle from it on request, returning the jar as a
 * workspace file. getBundle packages whichever project was given to the constructor or to
 * setProject. doRunPreprocessing does nothing and returns null.
 */
package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.JarBundleGeneration;

import java.io.FileNotFoundException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CommonProject implements ICommonProject {

	private IProject project;

	public CommonProject(IProject project) {
		setProject(project);
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public IStatus doRunPreprocessing(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Every failure is logged and rethrown as a CoreException. A FileNotFoundException during
	 * generation gets message CWPBD0057E, and every other exception, including a jar the workspace
	 * cannot find as a file, gets CWPBD0060E.
	 */
	public IFile getBundle(IBuildPolicy buildPolicy, IProgressMonitor mon)
			throws CoreException {
		IFile file = null;
		try {
			JarBundleGeneration job = new JarBundleGeneration(project);
			job.setSourceIncluded(buildPolicy.isSourceIncluded());
			job.setJarExportLocation(project.getLocation());
			job.setExportFileName(project.getName() + "_tmp.jar");
			job.generateJarBundleData();

			// The jar is written into the project's own location and named after the project plus
			// "_tmp.jar". For a project named foo, it is looked up as /foo/foo_tmp.jar in the
			// workspace tree.
			IPath path = project.getFullPath().append(
					job.getExportFileName());
			IResource resource = ResourcesPlugin.getWorkspace().getRoot()
					.findMember(path);
			if (resource != null
					&& resource.getType() == IResource.FILE)
				file = (IFile) resource;
			else
				throw new Exception();

		} catch (FileNotFoundException e) {
			BdePlugin.logError(e.getMessage(), e);
			Throwable t = e.fillInStackTrace();
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.pde.ui", 0, BdeLogMessages
					.getString("CWPBD0057E"), t));
		} catch (Exception e) {
			BdePlugin.logError(e.getMessage(), e);
			Throwable t = e.fillInStackTrace();
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.pde.ui", 0, BdeLogMessages
					.getString("CWPBD0060E"), t));
		}
		return file;
	}


}
