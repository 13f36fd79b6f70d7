// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IStartableServer).
package com.ibm.wtp.server.core.model;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/** A server delegate whose server starts through a launch configuration. */
public interface IStartableServer {
	/** Fills a new launch configuration of the server. */
	void setLaunchDefaults(ILaunchConfigurationWorkingCopy workingCopy);

	void stop();
}
