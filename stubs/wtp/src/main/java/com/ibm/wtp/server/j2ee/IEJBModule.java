// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.j2ee.IEJBModule).
package com.ibm.wtp.server.j2ee;

public interface IEJBModule extends IJ2EEModule {
}
