// Stand-in for the J2EE tooling's module creation model (com.ibm.etools.application.operations.J2EEModuleCreationDataModel).
package com.ibm.etools.application.operations;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A new J2EE module project: its module version (a number such as 24 for servlet 2.4) and whether an enterprise
 * application project is made for it (no such project is made here).
 */
public abstract class J2EEModuleCreationDataModel extends J2EEProjectCreationDataModel {

	public static final String J2EE_MODULE_VERSION = "J2EEModuleCreationDataModel.J2EE_MODULE_VERSION"; //$NON-NLS-1$
	public static final String EAR_CREATE = "J2EEModuleCreationDataModel.EAR_CREATE"; //$NON-NLS-1$

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(J2EE_MODULE_VERSION);
		addValidBaseProperty(EAR_CREATE);
	}

	/** The module versions this kind of module can have, newest last. */
	protected abstract int[] getValidModuleVersions();

	protected Object getDefaultProperty(String propertyName) {
		if (J2EE_MODULE_VERSION.equals(propertyName)) {
			int[] versions = getValidModuleVersions();
			return new Integer(versions[versions.length - 1]);
		}
		if (EAR_CREATE.equals(propertyName))
			return Boolean.FALSE;
		return super.getDefaultProperty(propertyName);
	}

	protected Object[] doGetValidPropertyValues(String propertyName) {
		if (J2EE_MODULE_VERSION.equals(propertyName)) {
			int[] versions = getValidModuleVersions();
			Object[] values = new Object[versions.length];
			for (int i = 0; i < versions.length; i++)
				values[i] = new Integer(versions[i]);
			return values;
		}
		return super.doGetValidPropertyValues(propertyName);
	}

	protected IStatus doValidateProperty(String propertyName) {
		if (J2EE_MODULE_VERSION.equals(propertyName)) {
			int version = getIntProperty(J2EE_MODULE_VERSION);
			int[] versions = getValidModuleVersions();
			for (int i = 0; i < versions.length; i++)
				if (versions[i] == version)
					return OK_STATUS;
			return new Status(IStatus.ERROR, "com.ibm.wtp.common", 0, "Module version " + version + " is not supported", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return super.doValidateProperty(propertyName);
	}
}
