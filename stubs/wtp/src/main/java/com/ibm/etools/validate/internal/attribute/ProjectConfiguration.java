// Stand-in for the J2EE tooling's per-project validation settings (com.ibm.etools.validate.internal.attribute.ProjectConfiguration).
package com.ibm.etools.validate.internal.attribute;

import com.ibm.etools.validate.registry.ValidatorMetaData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Which validators run on a project. Without a project override every declared validator is enabled; with one,
 * those stored in the project's persistent properties (written by passivate).
 */
public class ProjectConfiguration {

	static final QualifiedName OVERRIDE = new QualifiedName("com.ibm.etools.validate", "override"); //$NON-NLS-1$ //$NON-NLS-2$
	static final QualifiedName ENABLED = new QualifiedName("com.ibm.etools.validate", "enabled"); //$NON-NLS-1$ //$NON-NLS-2$

	private final IProject project;
	private boolean override;
	private ValidatorMetaData[] enabled;

	/** Reads the project's stored settings. */
	ProjectConfiguration(IProject project) throws InvocationTargetException {
		this.project = project;
		try {
			override = "true".equals(project.getPersistentProperty(OVERRIDE)); //$NON-NLS-1$
			String ids = project.getPersistentProperty(ENABLED);
			ValidatorMetaData[] all = ValidatorMetaData.getValidators();
			if (!override || ids == null) {
				enabled = all;
			} else {
				List names = Arrays.asList(ids.split(",")); //$NON-NLS-1$
				List list = new ArrayList();
				for (int i = 0; i < all.length; i++)
					if (names.contains(all[i].getValidatorUniqueName()))
						list.add(all[i]);
				enabled = (ValidatorMetaData[]) list.toArray(new ValidatorMetaData[list.size()]);
			}
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
	}

	/** A working copy of another configuration; changes are kept only by passivate. */
	public ProjectConfiguration(ProjectConfiguration original) {
		project = original.project;
		override = original.override;
		enabled = original.enabled.clone();
	}

	public IProject getProject() {
		return project;
	}

	public ValidatorMetaData[] getEnabledValidators() throws InvocationTargetException {
		return enabled.clone();
	}

	public boolean isEnabled(String validatorUniqueName) {
		for (int i = 0; i < enabled.length; i++)
			if (enabled[i].getValidatorUniqueName().equals(validatorUniqueName))
				return true;
		return false;
	}

	public boolean doesProjectOverride() {
		return override;
	}

	public void setDoesProjectOverride(boolean override) {
		this.override = override;
	}

	public void setEnabledValidators(ValidatorMetaData[] validators) {
		enabled = validators.clone();
	}

	/** Stores the settings in the project. */
	public void passivate() throws InvocationTargetException {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < enabled.length; i++)
			ids.append(i == 0 ? "" : ",").append(enabled[i].getValidatorUniqueName()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			project.setPersistentProperty(OVERRIDE, String.valueOf(override));
			project.setPersistentProperty(ENABLED, ids.toString());
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
	}
}
