/*
 * Holds one status code, NOT_READY until the package-private setStatus replaces it, and returns it
 * from getStatus.
 */
package com.ibm.pvc.tools.startup;

import com.ibm.pvc.tools.common.INotifier;

public class NotifierService implements INotifier {
	
	private int status = NOT_READY;
	
	/**
	 * @see com.ibm.pvc.tools.common.INotifier#getStatus()
	 */
	public int getStatus() {
		
		return status;
	}
	
	void setStatus(int value) {
		
		status = value;
		
	}
}
