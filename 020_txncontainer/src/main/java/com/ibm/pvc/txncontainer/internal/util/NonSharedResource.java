package com.ibm.pvc.txncontainer.internal.util;

/**
 * A NonSharedResource is a resource that can be
 * associated with only one piece of work at a time.
 * 
 * The primary use for NonSharedResources is to ensure
 * that all work within a thread is using the same resource.
 * For example, all use of a database Connection should
 * be done by one piece of work, and then the Connection
 * returned to the pool for future use by another.
 * 
 */
public interface NonSharedResource {
    
    /**
     * Has the resource been marked inUse?
     * 
     * @return true if the resource has been marked as in use.
     */
    public boolean isInUse();
    
    /**
     * Mark the resource as inUse.
     */
    public void markInUse();    
}
