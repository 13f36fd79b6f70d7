/*
 * Default project model for a workspace project: it keeps the project and builds a jar of it on
 * request. getBundle configures a JarBundleGeneration to write a jar named after the project into
 * the project's location. It then looks that file up through the workspace so it can be returned
 * as an IFile. Any exception along the way is logged and rethrown as a CoreException.
 * Preprocessing does nothing and returns null.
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

	public CommonProject(IProject aProject) {
		super();
		setProject(aProject);
	}
	
	/**
	 * @see com.ibm.pvc.tools.bde.project.ICommonProject#setProject(IProject)
	 */
	public void setProject(IProject project) {
		// The project can be replaced after construction; getBundle uses whichever project is set
		// when it runs.
		this.project = project;
	}

	/**
	 * @see com.ibm.pvc.tools.bde.project.ICommonProject#getProject()
	 */
	public IProject getProject() {
		return this.project;
	}

	/**
	 * @see com.ibm.pvc.tools.bde.project.ICommonProject#doRunPreprocessing(IProgressMonitor)
	 */
	public IStatus doRunPreprocessing(IProgressMonitor monitor) {
		return null;
	}

    /* (non-Javadoc)
     * @see com.ibm.pvc.tools.bde.project.ICommonProject#getBundle(com.ibm.pvc.tools.bde.project.IBuildPolicy, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IFile getBundle(IBuildPolicy policy, IProgressMonitor monitor)
        throws CoreException {

		IFile artifact = null;

		// Run the jar'ing process
		try {

            // Build fully compiled project JAR 
            JarBundleGeneration jarBundle=new JarBundleGeneration(project);
			// Only the source flag of the policy is used here; its other flags are not read.
			jarBundle.setSourceIncluded(policy.isSourceIncluded());
			
            IPath projectLocation=project.getLocation();
			// The jar is written to the project's file-system location, so a project named "foo"
			// gets "foo_tmp.jar" in its root.
			jarBundle.setJarExportLocation(projectLocation);
			jarBundle.setExportFileName(project.getName()+"_tmp.jar"); //$NON-NLS-1$
			jarBundle.generateJarBundleData();

			// try to find jar artifact
			IPath fullPath=project.getFullPath().append(jarBundle.getExportFileName());
			// The same file is looked up by workspace path under the project; findMember gives
			// null when no resource exists there.
			IResource member=ResourcesPlugin.getWorkspace().getRoot().findMember(fullPath);

			// A folder with that name counts as not found.
			if (member != null && member.getType() == IResource.FILE)
				artifact=(IFile)member;
			else
				artifact=null;
			
			if (artifact==null) {
				// This exception carries no message, so the CoreException built below gets a null
				// message; it only sends a missing jar to the generic handler.
				throw new Exception();
			}
			
		} catch (FileNotFoundException x) {
		    BdePlugin.logError(x.getMessage(), x);
		    // A missing file gets the fixed message CWPBD0057E, while other exceptions pass on
		    // their own message; both cases are logged first.
		    throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.pde.ui", IStatus.OK, BdeLogMessages.getString("CWPBD0057E"), x.fillInStackTrace())); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception x) {
            BdePlugin.logError(x.getMessage(), x);
		    throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.pde.ui", IStatus.OK, x.getMessage(), x.fillInStackTrace())); //$NON-NLS-1$
		}
		
        // Reached only with a non-null file artifact.
        return artifact;
    }
}
