package com.ibm.pvc.tools.bde.project;

import org.eclipse.core.resources.IProject;

/**
 * An simple bean containing the information about a parent and it's child projcts.
 * 
 * <p>
 * This class is not expected to be subclassed by clients.
 * <p>
 *
 */
public class ProjectInfoBean {
	/**
	 * Both fields start null. The children array is stored and returned by reference, so callers
	 * that change the array change the bean.
	 */
	private IProject parentProject = null;
	private IProject[] childProjects = null;
	
	/**
	 * Constructor
	 * 
	 * @param parent The parent project.
	 * @param children An array containg the children of the parent project.
	 */
	public ProjectInfoBean(IProject parent, IProject[] children) {
		this.parentProject = parent;
		this.childProjects = children;
	}
	
	/**
	 * Returns an array of children.
	 */
	public IProject[] getChildProjects() {
		return this.childProjects;
	}
	/**
	 * Sets the children array.
	 */
	public void setChildProjects(IProject[] childrenProjects) {
		this.childProjects = childrenProjects;
	}
	/**
	 * getParentProject - get the parent project.
	 */
	public IProject getParentProject() {
		return this.parentProject;
	}
	/**
	 * setParentProject - set the parent project.
	 */
	public void setParentProject(IProject project) {
		this.parentProject = project;
	}
}
