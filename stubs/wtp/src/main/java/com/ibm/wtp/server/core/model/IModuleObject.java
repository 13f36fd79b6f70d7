// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IModuleObject).
package com.ibm.wtp.server.core.model;

/** A part of a module that can be run on a server, such as a servlet or a web page. */
public interface IModuleObject {
	IModule getModule();
}
