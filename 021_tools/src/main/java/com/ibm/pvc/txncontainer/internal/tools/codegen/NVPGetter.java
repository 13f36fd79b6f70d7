package com.ibm.pvc.txncontainer.internal.tools.codegen;

/**
 * A protocol for getting NVP (name/value pair) data from some store.
 */
public interface NVPGetter
{
	/**
	 * Name-based lookup; the backing store is up to the implementer.
	 */
	public String getValue( String strName );
	public String getValue( String strName, String strDefault );
}
