package com.ibm.pvc.txncontainer.internal.util;

/**
 *  Interface to be implemented by concrete Env Dispatchers. It abstracts Java version and environment specific pieces.
 */

public interface EnvDispatcher {
 
   
   /*
    * Method to get the classloader to use as context classloader in this environment.
    */
   public ClassLoader getContextClassLoader();
   
   
   /*
    * Method to get the exception nested in a ClassNotFoundException, if the environment supports it.
    */
   
   public Throwable getNestedException( ClassNotFoundException cnfe );
}
