/*
 * Splits a user entry at its first colon: "a.b:1.0" gives id "a.b", version "1.0" and
 * id-with-version "a.b_1.0". Without a colon, both version and id-with-version stay null.
 */
package com.ibm.pvc.tools.platformbuilder.ui.internal;

public class InternalPluginBase{
	String id;
	String version;
	String idver;
	
	
	public InternalPluginBase(String id){
		int index = id.indexOf(":");
		if (index != -1){
			this.id=id.substring(0,index);
			this.version=id.substring(index+1);
			idver = this.id + InternalPluginParser.VERSION_SEPARATOR + this.version;
		}
		else 
			this.id=id;
	}

	public String getId(){
		return id;
	}
	
	public String getVersion(){
		return version;
	}
	
	public String getIdWithVersion(){
		return idver;
	}
		
}
