package com.ibm.pvc.jndi.internal.factory.utils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Can be used as a place holder object factory for the Java Extension
 * registry. Just return the object provided.
 */
public class NullObjectFactory implements ObjectFactory {

	public NullObjectFactory(){
		
	}
	
	/**
	 * The reference object is returned unchanged, so a lookup through this factory yields whatever
	 * was bound.
	 */
	public  Object  getObjectInstance(Object obj, Name name, Context ctx, Hashtable  env)
            throws Exception {
		return obj;
	}

}
