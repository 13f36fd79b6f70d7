// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.j2ee.IJ2EEModule).
package com.ibm.wtp.server.j2ee;

import com.ibm.wtp.server.core.model.IModule;

public interface IJ2EEModule extends IModule {
	/** The J2EE version the module is written for: "1.2", "1.3", "1.4", ... */
	String getJ2EESpecificationVersion();
}
