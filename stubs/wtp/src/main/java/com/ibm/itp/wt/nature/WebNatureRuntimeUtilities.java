// Stand-in for the J2EE tooling's web nature utilities (com.ibm.itp.wt.nature.WebNatureRuntimeUtilities).
package com.ibm.itp.wt.nature;

import org.eclipse.core.resources.IProject;

public class WebNatureRuntimeUtilities {

	/** The project's web nature, or null when it has none. */
	public static WebNatureRuntime getRuntime(IProject project) {
		return WebNatureRuntime.getRuntime(project);
	}
}
