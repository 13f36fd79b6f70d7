// Stand-in for the J2EE tooling's server framework: resolves the runtime classpath containers.
package com.ibm.wtp.server.java.core;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerCore;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/** Resolves container/handler/runtime[/id] through the handler's resolveClasspathContainer. */
public class RuntimeClasspathContainerInitializer extends ClasspathContainerInitializer {

	public void initialize(final IPath containerPath, IJavaProject project) throws CoreException {
		IRuntime runtime = containerPath.segmentCount() > 2 ? ServerCore.getResourceManager().getRuntime(containerPath.segment(2)) : null;
		ClasspathRuntimeTargetHandler handler = null;
		if (runtime != null)
			for (Iterator it = ServerCore.getRuntimeTargetHandlers(runtime.getRuntimeType()).iterator(); it.hasNext();) {
				Object next = it.next();
				if (next instanceof ClasspathRuntimeTargetHandler
						&& ((ClasspathRuntimeTargetHandler) next).getId().equals(containerPath.segment(1)))
					handler = (ClasspathRuntimeTargetHandler) next;
			}
		String id = containerPath.segmentCount() > 3 ? containerPath.segment(3) : null;
		final IClasspathEntry[] entries = handler == null ? new IClasspathEntry[0] : handler.resolveClasspathContainer(runtime, id);
		final String label = handler == null ? containerPath.toString() : handler.getClasspathContainerLabel(runtime, id);
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project }, new IClasspathContainer[] { new IClasspathContainer() {
			public IClasspathEntry[] getClasspathEntries() {
				return entries;
			}

			public String getDescription() {
				return label;
			}

			public int getKind() {
				return K_APPLICATION;
			}

			public IPath getPath() {
				return containerPath;
			}
		} }, null);
	}
}
