package com.ibm.pvc.txncontainer.internal.util.ejs;

import com.ibm.pvc.txncontainer.internal.util.Reflector;

/**
 * Internal use only. Not API
 */

/**
 * The class OrbUtils is a collection of 
 * ORB utility functions.
 * 
 * In particular, it defines the convention for 
 * converting between a bean's class name and 
 * its stub (proxy) class name.
 * 
 * The bean class name is:
 * 
 *    A.B.C
 *    
 * Its stub name is:
 * 
 *    A.B.proxy.CProxy
 * 
 */
public class OrbUtils {


    /**
     * Looks at the full name of the implementation class, and translates it to the
     * stub proxy class name. The convention is to transform
     *
     *    a.b.c.BeanName   =>  a.b.c.proxy.BeanNameProxy
     */
    public static String getProxyClassName(String fullyQualifiedImplClassName)
    {
        // The result is the proxy package, a dot, the simple class name, then "Proxy". For
        // "a.b.c.BeanName" this gives "a.b.c.proxy.BeanNameProxy".
        String proxyPackageName = getProxyPackage(fullyQualifiedImplClassName);
        String className = Reflector.stripPackage(fullyQualifiedImplClassName);
        String proxyClassName = proxyPackageName + "." + className + proxySuffix;
        return proxyClassName;
    }

    public static String getProxyPackage(String fullyQualifiedClassName) 
    {

        // ".proxy" is appended to whatever Reflector.getPackage returns.
        String packageName = Reflector.getPackage(fullyQualifiedClassName);
        return packageName + proxySubpackage;

    }



    /**
     * Both values must match how the stub classes are named, since proxy names are derived only
     * from these.
     */
    private static final String proxySuffix        = "Proxy"; 
    private static final String proxySubpackage    = ".proxy"; 

}
