/*
 * Ant data type that records the url attribute of its element.
 */
package com.ibm.pvc.tools.bde.ant;

import org.apache.tools.ant.types.DataType;

public class BundleStorageServer extends DataType {

	protected String fUrl;
	
	public void setUrl(String url) {
		fUrl = url;
	}
}
