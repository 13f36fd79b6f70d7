// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.java.core.ClasspathRuntimeTargetHandler).
package com.ibm.wtp.server.java.core;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.model.IRuntimeTargetHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * A runtime target handler that puts the runtime's libraries on a Java project's build path: one classpath
 * container for each id of getClasspathEntryIds (path {@value #CONTAINER_ID}/handler/runtime[/id], resolved by
 * RuntimeClasspathContainerInitializer through resolveClasspathContainer), and the entries of
 * getDelegateClasspathEntries directly (a JRE container among them replaces the project's JRE container).
 */
public abstract class ClasspathRuntimeTargetHandler implements IRuntimeTargetHandler {

	public static final String CONTAINER_ID = "com.ibm.wtp.server.java.core.container"; //$NON-NLS-1$

	public abstract String getId();

	public abstract String[] getClasspathEntryIds(IRuntime runtime);

	public abstract String getClasspathContainerLabel(IRuntime runtime, String classpathEntryId);

	public abstract IClasspathEntry[] resolveClasspathContainer(IRuntime runtime, String classpathEntryId);

	public IClasspathEntry[] getDelegateClasspathEntries(IRuntime runtime) {
		return new IClasspathEntry[0];
	}

	public IPath getContainerPath(IRuntime runtime, String classpathEntryId) {
		IPath path = new Path(CONTAINER_ID).append(getId()).append(runtime.getId());
		return classpathEntryId == null ? path : path.append(classpathEntryId);
	}

	public void setRuntimeTarget(IProject project, IRuntime runtime, IProgressMonitor monitor) throws CoreException {
		if (!project.hasNature(JavaCore.NATURE_ID))
			return;
		IJavaProject javaProject = JavaCore.create(project);
		List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
		IClasspathEntry[] delegates = getDelegateClasspathEntries(runtime);
		for (int i = 0; i < delegates.length; i++) {
			if (isJRE(delegates[i]))
				for (Iterator it = entries.iterator(); it.hasNext();)
					if (isJRE((IClasspathEntry) it.next()))
						it.remove();
			if (!entries.contains(delegates[i]))
				entries.add(delegates[i]);
		}
		String[] ids = getClasspathEntryIds(runtime);
		for (int i = 0; i < ids.length; i++) {
			IClasspathEntry container = JavaCore.newContainerEntry(getContainerPath(runtime, ids[i]));
			if (!entries.contains(container))
				entries.add(container);
		}
		javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), monitor);
	}

	public void removeRuntimeTarget(IProject project, IRuntime runtime, IProgressMonitor monitor) {
		try {
			if (!project.hasNature(JavaCore.NATURE_ID))
				return;
			IJavaProject javaProject = JavaCore.create(project);
			List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
			IPath prefix = new Path(CONTAINER_ID).append(getId());
			boolean changed = false;
			for (Iterator it = entries.iterator(); it.hasNext();) {
				IClasspathEntry entry = (IClasspathEntry) it.next();
				if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && prefix.isPrefixOf(entry.getPath())) {
					it.remove();
					changed = true;
				}
			}
			if (changed)
				javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), monitor);
		} catch (CoreException e) {
			// the build path stays as it is
		}
	}

	private static boolean isJRE(IClasspathEntry entry) {
		return entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
				&& entry.getPath().segment(0).equals(JavaRuntime.JRE_CONTAINER);
	}
}
