/*
 * Callback set through which a RuntimeEvent is delivered as an add, remove, replace or refresh.
 */
package com.ibm.pvc.tools.bde.runtime;

public interface IRuntimeEventListener {
	public void add(RuntimeEvent event);
	public void remove(RuntimeEvent event);
	public void replace(RuntimeEvent event);
	public void refresh(RuntimeEvent event);
}
