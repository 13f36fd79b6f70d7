// Stand-in for the J2EE tooling's EJB project nature (nature com.ibm.wtp.ejb.EJBNature).
package com.ibm.etools.ejb.ejbproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/** The EJB nature of a project. Its module folder is ejbModule, with the descriptor in ejbModule/META-INF. */
public class EJBNatureRuntime implements IProjectNature {

	public static final String NATURE_ID = "com.ibm.wtp.ejb.EJBNature"; //$NON-NLS-1$
	public static final String MODULE_FOLDER = "ejbModule"; //$NON-NLS-1$

	private IProject project;

	/** The project's EJB nature, or null when the project is closed or not an EJB project. */
	public static EJBNatureRuntime getRegisteredRuntime(IProject project) {
		try {
			return (EJBNatureRuntime) project.getNature(NATURE_ID);
		} catch (CoreException e) {
			return null;
		}
	}

	/** A model of the project's ejb-jar.xml as it is now; the accessor releases it when done. */
	public EJBEditModel getEJBEditModelForRead(Object accessor) {
		return new EJBEditModel(project.getFile(MODULE_FOLDER + "/META-INF/ejb-jar.xml")); //$NON-NLS-1$
	}

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
