// Stand-in for the J2EE tooling's data model event (com.ibm.wtp.common.operation.WTPOperationDataModelEvent).
package com.ibm.wtp.common.operation;

/** A change of one property of a data model: its value, or its valid values. */
public class WTPOperationDataModelEvent {
	public static final int PROPERTY_CHG = 1;
	public static final int VALID_VALUES_CHG = 2;

	private final WTPOperationDataModel dataModel;
	private final String propertyName;
	private final int flag;

	public WTPOperationDataModelEvent(WTPOperationDataModel dataModel, String propertyName, int flag) {
		this.dataModel = dataModel;
		this.propertyName = propertyName;
		this.flag = flag;
	}

	public WTPOperationDataModel getDataModel() {
		return dataModel;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getFlag() {
		return flag;
	}

	public Object getProperty() {
		return dataModel.getProperty(propertyName);
	}
}
