/*
 * Model node of type "Service"; the name constructor builds a property list holding one "NAME"
 * entry, while the no-argument constructor leaves that list null.
 */
package com.ibm.pvc.tools.bde.runtime;

import java.util.ArrayList;
import java.util.List;

public class Service extends Model {
    private List properties;

   public Service(){
    	type = "Service";
    }
    
    public Service(String name) {
    	this();
    	this.name = name;
    	//the list of properties, so far, only has name                
    	properties=new ArrayList();
    	PropertyEntry entry=new PropertyEntry("NAME",name);
    	properties.add(entry);
    }
    
    public List getProperties(){
    	return this.properties;
    }
}
