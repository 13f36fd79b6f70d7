/*
 * Ant data type that holds a path attribute as a string and returns it as a new Eclipse Path on
 * each request.
 */
package com.ibm.pvc.tools.bde.ant;

import org.apache.tools.ant.types.DataType;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileDirectory extends DataType {
	
	protected String fPath;
	
	public void setPath(String path){
		fPath = path;
	}
	
	public IPath getPath() {
		return new Path(fPath);
	}

}
