package com.ibm.pvc.txncontainer.internal.tools.codegen;

/**
 * Checked exception from reflectMethod, which ReflectionHelper's reflect loops pass on to their
 * caller.
 */
public class MethodReflectorException extends Exception
{
	public MethodReflectorException( String meth )
	{
		super( meth );
	}
}
