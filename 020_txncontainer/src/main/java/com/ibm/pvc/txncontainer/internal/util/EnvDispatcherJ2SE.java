/*
 * An EnvDispatcher that decides once, at construction, whether an OSGi framework is present and
 * chooses the context class loader from that; a nested ClassNotFoundException cause is read
 * through getException().
 */
package com.ibm.pvc.txncontainer.internal.util;

public class EnvDispatcherJ2SE implements EnvDispatcher
{
    
    public EnvDispatcherJ2SE() {
        /*
         * Detect whether we are running inside an OSGi framework...
         */
        String osgiPropertyValue1 = System.getProperty( OSGI_PROPERTY_NAME1 );
        String osgiPropertyValue2 = System.getProperty( OSGI_PROPERTY_NAME2 );
        // The OSGi flag is set when StringUtils.isEmpty reports either framework version property
        // as not empty; with neither set, the flag keeps its false default.
        if ( ! ( StringUtils.isEmpty( osgiPropertyValue1) ) || ! ( (StringUtils.isEmpty( osgiPropertyValue2)) ) ) {
            _isOSGiEnvironment = true;
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pvc.txncontainer.internal.util.EnvDispatcher#getContextClassLoader()
     */
    public ClassLoader  getContextClassLoader()
    {
        ClassLoader retVal = null;
        // In OSGi mode the loader of this class is returned; otherwise the calling thread's
        // context loader is read on each call, so the result follows whichever thread calls.
        if ( this._isOSGiEnvironment ) {
            retVal = this.getClass().getClassLoader();
        }
        else {
            retVal = Thread.currentThread().getContextClassLoader();
        }
        return retVal;
    }
   
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pvc.txncontainer.internal.util.EnvDispatcher#getNestedException(java.lang.ClassNotFoundException)
     */
    public Throwable getNestedException( ClassNotFoundException cnfe )
    {
        
        // getException() returns the cause stored when the ClassNotFoundException was built, or
        // null if none was given.
        return cnfe.getException();
       
    }
    
    private boolean _isOSGiEnvironment = false;
    
    public static final String OSGI_PROPERTY_NAME1 = "osgi.framework.version";
    public static final String OSGI_PROPERTY_NAME2 = "org.osgi.framework.version";
    
}
