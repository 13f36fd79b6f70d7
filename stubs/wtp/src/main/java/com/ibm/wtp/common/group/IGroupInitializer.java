// Stand-in for the J2EE tooling's group framework (com.ibm.wtp.common.group.IGroupInitializer).
package com.ibm.wtp.common.group;

import org.eclipse.core.resources.IProject;

/** Decides whether a group of tooling functions is enabled for a project (extension point com.ibm.wtp.j2ee.groupInitializers). */
public interface IGroupInitializer {
	boolean isGroupEnabled(IProject project);
}
