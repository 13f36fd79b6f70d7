// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.j2ee.Servlet).
package com.ibm.wtp.server.j2ee;

import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IModuleObject;

/** A servlet of a web module: its class and the alias (URL pattern) it is mapped to, if any. */
public class Servlet implements IModuleObject {
	private final IModule module;
	private final String servletClassName;
	private final String alias;

	public Servlet(IModule module, String servletClassName, String alias) {
		this.module = module;
		this.servletClassName = servletClassName;
		this.alias = alias;
	}

	public IModule getModule() {
		return module;
	}

	public String getServletClassName() {
		return servletClassName;
	}

	public String getAlias() {
		return alias;
	}

	public String toString() {
		return "Servlet " + servletClassName; //$NON-NLS-1$
	}
}
