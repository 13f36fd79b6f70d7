/*
 * An EnvDispatcher that always hands out the loader of this class as the context class loader and
 * never reports a nested exception for a ClassNotFoundException.
 */
package com.ibm.pvc.txncontainer.internal.util;

public class EnvDispatcherGwp implements EnvDispatcher
{     
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pvc.txncontainer.internal.util.EnvDispatcher#getContextClassLoader()
     */
    public ClassLoader  getContextClassLoader()
    {
        
        return this.getClass().getClassLoader();
       
    }
   
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pvc.txncontainer.internal.util.EnvDispatcher#getNestedException(java.lang.ClassNotFoundException)
     */
    public Throwable getNestedException( ClassNotFoundException cnfe )
    {
        
        // The ClassNotFoundException is not consulted; null is returned whatever it holds.
        return null;
       
    }
   
}
