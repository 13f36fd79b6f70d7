/*
 * Model node of type "Package" that also stores a version passed to its two-argument constructor.
 */
package com.ibm.pvc.tools.bde.runtime;

public class Package extends Model {
	private String version=null;
	
    public Package() {
    	type = "Package";
    }

    public Package(String name, String version) {
    	this();
        this.name=name;
        this.version=version;
    }
}
