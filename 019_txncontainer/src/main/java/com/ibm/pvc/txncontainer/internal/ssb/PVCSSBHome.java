package com.ibm.pvc.txncontainer.internal.ssb;

import javax.ejb.EJBHome;

/**
 * Implementation responsibilities:
 * Root interface for generated homes
 * 
 */
public interface PVCSSBHome extends EJBHome
{


}
