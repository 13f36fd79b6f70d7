/*
 * Callback through which edit model changes arrive as EejbEditModelEvent values.
 */
package com.ibm.pvc.tools.txn.edit;

public interface EejbEditModelListener {
	public void modelChanged(EejbEditModelEvent event);
}
