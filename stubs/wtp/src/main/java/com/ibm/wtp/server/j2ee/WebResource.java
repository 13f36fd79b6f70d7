// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.j2ee.WebResource).
package com.ibm.wtp.server.j2ee;

import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IModuleObject;

import org.eclipse.core.runtime.IPath;

/** A file of a web module, by its path under the module's content root. */
public class WebResource implements IModuleObject {
	private final IModule module;
	private final IPath path;

	public WebResource(IModule module, IPath path) {
		this.module = module;
		this.path = path;
	}

	public IModule getModule() {
		return module;
	}

	public IPath getPath() {
		return path;
	}

	public String toString() {
		return "WebResource " + path; //$NON-NLS-1$
	}
}
