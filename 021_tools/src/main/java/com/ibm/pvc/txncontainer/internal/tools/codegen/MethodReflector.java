/*
 * Callbacks for ReflectionHelper.reflectMethods: init gives the class, then pre text, text for
 * each selected public method, then post text.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

import java.lang.reflect.Method;

public interface MethodReflector
{
	public Class init();
	public String reflectPre();
	public boolean selectMethod( Method mthd );
	public String reflectMethod( Method mthd, String strSig, String strArgs ) throws MethodReflectorException;
	public String reflectPost();
}
