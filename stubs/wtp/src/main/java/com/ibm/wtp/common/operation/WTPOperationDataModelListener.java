// Stand-in for the J2EE tooling's data model listener (com.ibm.wtp.common.operation.WTPOperationDataModelListener).
package com.ibm.wtp.common.operation;

public interface WTPOperationDataModelListener {
	void propertyChanged(WTPOperationDataModelEvent event);
}
