package com.ibm.pvc.txncontainer.internal.orb;

import java.lang.reflect.Method;

/**
 * The hook that Orb clients must implement.
 */







public interface OrbClient {

    /**
     * Carries out a call made through proxy. Any exception thrown here reaches the caller.
     */
    public Object invoke(OrbProxyBase proxy, Class clazz,
                         Method method, Object[] newArgs) throws Exception ;


}
