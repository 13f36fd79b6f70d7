package com.ibm.pvc.txncontainer.internal.ssb;

import javax.ejb.EJBObject;

/**
 * Implementation responsibilities:
 * Root interface for generated objects
 */
public interface PVCSSBObject extends EJBObject
{
}
