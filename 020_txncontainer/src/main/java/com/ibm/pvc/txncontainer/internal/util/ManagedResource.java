package com.ibm.pvc.txncontainer.internal.util;

/**
 * The Managed Resources interface must be implemented
 * by each connector and contain all cleanup logic
 * for a Managable Connection.
 * 
 */
public interface ManagedResource {

    /** 
     * Cleanup any resource before returning to pool.
     */    
    public void cleanup();
}
