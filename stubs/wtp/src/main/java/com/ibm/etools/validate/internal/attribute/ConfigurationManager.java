// Stand-in for the J2EE tooling's validation settings manager (com.ibm.etools.validate.internal.attribute.ConfigurationManager).
package com.ibm.etools.validate.internal.attribute;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;

public class ConfigurationManager {

	private static final ConfigurationManager MANAGER = new ConfigurationManager();

	public static ConfigurationManager getManager() {
		return MANAGER;
	}

	/** The project's validation settings as stored now. */
	public ProjectConfiguration getProjectConfiguration(IProject project) throws InvocationTargetException {
		return new ProjectConfiguration(project);
	}
}
