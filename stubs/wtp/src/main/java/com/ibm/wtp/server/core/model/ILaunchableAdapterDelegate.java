// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.ILaunchableAdapterDelegate).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IServer;

/** Turns a module object into something the server can run (the class of a launchableAdapters extension). */
public interface ILaunchableAdapterDelegate {
	ILaunchable getLaunchable(IServer server, IModuleObject moduleObject);
}
