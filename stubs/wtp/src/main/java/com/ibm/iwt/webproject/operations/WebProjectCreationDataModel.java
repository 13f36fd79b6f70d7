// Stand-in for the J2EE tooling's web project creation model (com.ibm.iwt.webproject.operations.WebProjectCreationDataModel).
package com.ibm.iwt.webproject.operations;

import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.wtp.common.operation.WTPOperation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A new web project: its module version (22, 23, 24; the servlet version "2.4" sets 24), its context root (by
 * default the project name) and its web content folder.
 */
public class WebProjectCreationDataModel extends J2EEModuleCreationDataModel {

	public static final String CONTEXT_ROOT = "AddWebModuleToEARDataModel.CONTEXT_ROOT"; //$NON-NLS-1$
	public static final String SERVLET_VERSION = "WebProjectCreationDataModel.SERVLET_VERSION"; //$NON-NLS-1$
	public static final String WEB_CONTENT = "WebProjectCreationDataModel.WEB_CONTENT"; //$NON-NLS-1$

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(CONTEXT_ROOT);
		addValidBaseProperty(SERVLET_VERSION);
		addValidBaseProperty(WEB_CONTENT);
	}

	protected int[] getValidModuleVersions() {
		return new int[] { 22, 23, 24 };
	}

	protected boolean doSetProperty(String propertyName, Object value) {
		if (SERVLET_VERSION.equals(propertyName) && value != null) {
			String version = value.toString();
			try {
				setProperty(J2EE_MODULE_VERSION, new Integer(version.replaceAll("\\.", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NumberFormatException e) {
				setProperty(J2EE_MODULE_VERSION, new Integer(-1));
			}
		}
		return super.doSetProperty(propertyName, value);
	}

	protected Object getDefaultProperty(String propertyName) {
		if (CONTEXT_ROOT.equals(propertyName))
			return getProperty(EDIT_MODEL_PROJECT_NAME);
		if (SERVLET_VERSION.equals(propertyName)) {
			String version = String.valueOf(getIntProperty(J2EE_MODULE_VERSION));
			return version.charAt(0) + "." + version.substring(1); //$NON-NLS-1$
		}
		if (WEB_CONTENT.equals(propertyName))
			return "WebContent"; //$NON-NLS-1$
		return super.getDefaultProperty(propertyName);
	}

	protected IStatus doValidateProperty(String propertyName) {
		if (CONTEXT_ROOT.equals(propertyName)) {
			String root = getStringProperty(CONTEXT_ROOT);
			if (root.length() == 0 || root.matches(".*\\s.*")) //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.wtp.common", 0, "Invalid context root: \"" + root + "\"", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return super.doValidateProperty(propertyName);
	}

	public WTPOperation getDefaultOperation() {
		return new WebProjectCreationOperation(this);
	}
}
