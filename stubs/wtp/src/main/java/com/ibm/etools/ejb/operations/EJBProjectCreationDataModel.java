// Stand-in for the J2EE tooling's EJB project creation model (com.ibm.etools.ejb.operations.EJBProjectCreationDataModel).
package com.ibm.etools.ejb.operations;

import com.ibm.etools.application.operations.EARProjectCreationDataModel;
import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.etools.j2ee.servertarget.ServerTargetDataModel;
import com.ibm.wtp.common.operation.ProjectCreationDataModel;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import org.eclipse.core.runtime.IStatus;

/**
 * A new EJB project: its EJB version (11, 20 or 21, one of the version labels offered), its server target (nested
 * under NESTED_MODEL_SERVER_TARGET) and the enterprise application it would join (NESTED_MODEL_EAR_CREATION), and
 * whether a client project and a default session bean are wanted (no client project or bean is made here).
 */
public class EJBProjectCreationDataModel extends J2EEModuleCreationDataModel {

	public static final String IS_CLIENT = "EJBProjectCreationDataModel.IS_CLIENT"; //$NON-NLS-1$
	public static final String CREATE_DEFAULT_SESSION_BEAN = "AppClientProjectCreationDataModel.CREATE_DEFAULT_SESSION_BEAN"; //$NON-NLS-1$
	public static final String UI_SHOW_EAR_SECTION = "J2EEModuleCreationDataModel.UI_SHOW_EAR_SECTION"; //$NON-NLS-1$
	public static final String USE_ANNOTATIONS = "J2EEModuleCreationDataModel.USE_ANNOTATIONS"; //$NON-NLS-1$
	public static final String NESTED_MODEL_SERVER_TARGET = "J2EEProjectCreationDataModel.NESTED_MODEL_SERVER_TARGET"; //$NON-NLS-1$
	public static final String NESTED_MODEL_EAR_CREATION = "J2EEModuleCreationDataModel.NESTED_MODEL_EAR_CREATION"; //$NON-NLS-1$

	protected ServerTargetDataModel serverTargetDataModel;

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(IS_CLIENT);
		addValidBaseProperty(CREATE_DEFAULT_SESSION_BEAN);
		addValidBaseProperty(UI_SHOW_EAR_SECTION);
		addValidBaseProperty(USE_ANNOTATIONS);
	}

	protected void initNestedModels() {
		super.initNestedModels();
		serverTargetDataModel = new ServerTargetDataModel();
		addNestedModel(NESTED_MODEL_SERVER_TARGET, serverTargetDataModel);
		addNestedModel(NESTED_MODEL_EAR_CREATION, new EARProjectCreationDataModel());
	}

	public ServerTargetDataModel getServerTargetDataModel() {
		return serverTargetDataModel;
	}

	public WTPOperationDataModel getEarProjectCreationDataModel() {
		return getNestedModel(NESTED_MODEL_EAR_CREATION);
	}

	/** The EJB versions offered, as labels such as "2.0". */
	protected Object[] getValidJ2EEVersionLabels() {
		return new String[] { "1.1", "2.0", "2.1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The version labels as module versions: "2.0" is 20. */
	protected int[] getValidModuleVersions() {
		Object[] labels = getValidJ2EEVersionLabels();
		int[] versions = new int[labels.length];
		for (int i = 0; i < labels.length; i++)
			versions[i] = Integer.parseInt(((String) labels[i]).replaceAll("\\.", "")); //$NON-NLS-1$ //$NON-NLS-2$
		return versions;
	}

	protected Object getDefaultProperty(String propertyName) {
		if (IS_CLIENT.equals(propertyName) || CREATE_DEFAULT_SESSION_BEAN.equals(propertyName)
				|| USE_ANNOTATIONS.equals(propertyName))
			return Boolean.FALSE;
		if (UI_SHOW_EAR_SECTION.equals(propertyName))
			return Boolean.TRUE;
		return super.getDefaultProperty(propertyName);
	}

	/** The project name under its edit-model name is checked as the project's name. */
	protected IStatus doValidateProperty(String propertyName) {
		if (EDIT_MODEL_PROJECT_NAME.equals(propertyName))
			return validateProperty(ProjectCreationDataModel.PROJECT_NAME);
		return super.doValidateProperty(propertyName);
	}

	public WTPOperation getDefaultOperation() {
		return new EJBProjectCreationOperation(this);
	}
}
