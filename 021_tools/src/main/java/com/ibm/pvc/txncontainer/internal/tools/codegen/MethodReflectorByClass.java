/*
 * Like MethodReflector, but reflectMethodsByInterface passes each implemented interface to
 * reflectMethod and calls reflectPost once per interface.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

import java.lang.reflect.Method;

public interface MethodReflectorByClass
{
	public Class init();
	public String reflectPre();
	public boolean selectMethod( Method mthd );
	public String reflectMethod( Class interfaceClass, Method mthd, String strSig, String strArgs ) throws MethodReflectorException;
	public String reflectPost();

}
