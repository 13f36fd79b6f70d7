/*
 * Ant data type holding one runtime ID string, which InstallBundle collects to choose install
 * targets.
 */
package com.ibm.pvc.tools.bde.ant;

import org.apache.tools.ant.types.DataType;

public class RuntimeInfo extends DataType {

	protected String fRuntimeID;
	
	public void setRuntimeID(String runtime){
		fRuntimeID = runtime;
	}
	
	public String getRuntimeID() {
		return fRuntimeID;
	}
}
