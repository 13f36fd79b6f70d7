// Stand-in for the J2EE tooling's server framework: a serverTypes extension.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IRuntimeType;
import com.ibm.wtp.server.core.IServerType;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;

import org.eclipse.core.runtime.IConfigurationElement;

/** Attributes id, name, runtimeTypeId, class (IServerDelegate), workingCopyClass, launchConfigId. */
public class ServerType implements IServerType {

	final IConfigurationElement element;

	public ServerType(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public IRuntimeType getRuntimeType() {
		return ServerCore.findRuntimeType(element.getAttribute("runtimeTypeId")); //$NON-NLS-1$
	}

	public String getLaunchConfigurationTypeId() {
		return element.getAttribute("launchConfigId"); //$NON-NLS-1$
	}

	public IServerWorkingCopy createServer(String id, IRuntime runtime) {
		Server server = new Server(this, id, runtime, null);
		server.getWorkingCopyDelegate().setDefaults();
		return server;
	}

	public boolean equals(Object other) {
		return other instanceof ServerType && ((ServerType) other).getId().equals(getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}
}
