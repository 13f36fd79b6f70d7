// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.ServerUtil).
package com.ibm.wtp.server.core;

import com.ibm.itp.wt.nature.WebNatureRuntime;
import com.ibm.wtp.server.core.model.IProjectModule;
import com.ibm.wtp.server.j2ee.WebModule;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ServerUtil {

	/** Whether another defined runtime (not the one this copy changes) has the runtime's name. */
	public static boolean isNameInUse(IRuntime runtime) {
		IRuntime[] runtimes = ServerCore.getResourceManager().getRuntimes();
		IRuntime self = runtime instanceof IRuntimeWorkingCopy ? ((IRuntimeWorkingCopy) runtime).getOriginal() : runtime;
		for (int i = 0; i < runtimes.length; i++)
			if (runtimes[i] != self && runtimes[i].getName().equals(runtime.getName()))
				return true;
		return false;
	}

	/** The module of an open web project, or null. */
	public static IProjectModule getModuleProject(IProject project) {
		try {
			if (project.isOpen() && project.hasNature(WebNatureRuntime.NATURE_ID))
				return new WebModule(project);
		} catch (CoreException e) {
			// not a module
		}
		return null;
	}
}
