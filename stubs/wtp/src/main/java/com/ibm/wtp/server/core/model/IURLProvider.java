// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IURLProvider).
package com.ibm.wtp.server.core.model;

import java.net.URL;

public interface IURLProvider {
	URL getModuleRootURL(IModule module);
}
