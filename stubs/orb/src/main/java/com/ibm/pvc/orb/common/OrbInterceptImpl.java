// Stand-in for the ORB transport's client and server (com.ibm.pvc.orb.common.OrbInterceptImpl), in one JVM:
// no network protocol; a call goes straight to the object its handle names in this JVM.
package com.ibm.pvc.orb.common;

import com.ibm.pvc.txncontainer.internal.orb.OrbClient;
import com.ibm.pvc.txncontainer.internal.orb.OrbHandleBase;
import com.ibm.pvc.txncontainer.internal.orb.OrbProxyBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The OrbClient that OrbImpl.getOrbClient() loads by name. A call made through a generated proxy
 * is carried to the object that the proxy's handle names, found as the server side finds it after
 * the transport: the handle resolves to the container's own object (its home, EJB or export
 * table entry). Arguments and results are passed as they are; an exception of the call reaches
 * the proxy unwrapped.
 */
public class OrbInterceptImpl implements OrbClient {

    private static final OrbInterceptImpl singleton = new OrbInterceptImpl();

    public static OrbInterceptImpl getSingleton() {
	return singleton;
    }

    public Object invoke(OrbProxyBase proxy, Class clazz, Method method, Object[] newArgs) throws Exception {
	Object target = ((OrbHandleBase) proxy.getOrbHandle()).readResolve();
	try {
	    return method.invoke(target, newArgs);
	} catch (InvocationTargetException e) {
	    Throwable thrown = e.getTargetException();
	    if (thrown instanceof Error)
		throw (Error) thrown;
	    throw (Exception) thrown;
	}
    }
}
