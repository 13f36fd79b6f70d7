// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IModule).
package com.ibm.wtp.server.core.model;

/** Something a server runs, such as a web project. */
public interface IModule {
	String getId();

	String getName();
}
