/*
 * Lets callers reach the CMRCollection behind a relationship collection view.
 */
package com.ibm.pvc.txncontainer.internal.entity;

public interface NaryCommon
{
	public CMRCollection getCMRCollection();
}
