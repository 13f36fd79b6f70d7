// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.j2ee.IWebModule).
package com.ibm.wtp.server.j2ee;

public interface IWebModule extends IJ2EEModule {
	String getContextRoot();
}
