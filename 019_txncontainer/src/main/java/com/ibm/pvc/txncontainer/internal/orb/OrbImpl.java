/*
 * Keeps one orb per JVM that owns this address space and its handle; it starts in client mode with
 * a generated ID and no URL, and becomes a server once setServerURL gives it a URL. Static helpers
 * build proxies by instantiating the generated proxy class that OrbUtils names for an
 * implementation class and attaching a handle for the target address space; getOrbProxy does this
 * for another orb, which OrbAddressSpace.getID uses to ask a server for its ID. On serialization
 * Remoteable substitutes the Handle, and Handle.readResolve yields the receiving JVM's singleton.
 * remoteLookup serves JNDI lookups limited to Remote objects.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;
import com.ibm.pvc.txncontainer.internal.util.ejs.OrbUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * This implementation class exports the public APIs, both locally
 * (via the Orb api) and remotely.
 *
 * Early in the construction cycle, we must assume that we are a
 * client.  Later on, by the time we open the ORB and bind to JNDI, we
 * should be in server mode.
 */




public class OrbImpl extends Remoteable implements Orb {

        
    //
    // Returned by Handle.readResolve().
    //
    
    
    private  static OrbImpl _singleton =
        new OrbImpl();
    /**
     * Created in the constructor with a generated ID; setServerURL later gives it a URL.
     */
    private OrbAddressSpace _addressSpace = null;
    private OrbHandle _myHandle = null;


    private static final String ORB_CLIENT_IMPLEMENTATION_CLASS =
        "com.ibm.pvc.orb.common.OrbInterceptImpl";

    

    // <init>
    private OrbImpl() {

            
        // XXX do reasonable thing with orb number
        
        try {
            
            // No URL yet, so the orb starts in client mode and cannot be serialized out until a
            // server URL is set.
            _addressSpace = new OrbAddressSpace ();
            // The Handle constructor declares ClassNotFoundException; the catch below passes any
            // such throwable on unchanged without declaring it.
            _myHandle = new Handle(_addressSpace);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Succeeds only once, because setURL refuses a second URL; a malformed string throws before
     * any state changes.
     */
    public void setServerURL(String urlString)
        throws MalformedURLException {
        
        URL url = new URL(urlString);
        
        _addressSpace.setURL(url);
    }

    public  static OrbImpl getSingleton() {
        return _singleton;
    }

    public OrbAddressSpace getAddressSpace() {
        return _addressSpace;
    }
    
    /**
     * Returns a new proxy instance on each call, made through the proxy class's no-arg
     * constructor; the caller must attach a handle before the proxy can forward calls.
     */
    public static Remote getProxy(String implClassName)
        throws RemoteException {

        Remote target = null;
        String proxyClassName = OrbUtils.
            getProxyClassName(implClassName);
        
        try {

            Class objClass = ReflectorUtils.forName(proxyClassName);
            
            target = (Remote)objClass.newInstance();

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the class lookup means the proxy class could not be
            // loaded; each reflective failure below becomes a NoSuchObjectException naming the
            // proxy class.
            throw new NoSuchObjectException(message.getString(MID.ERR_UNABLE_GET_ORB_TARGET_CLASS, new Object[]{proxyClassName, e}));
        } catch (InstantiationException e) {
            throw new NoSuchObjectException(message.getString(MID.ERR_UNABLE_INSTANT_ORB_TARGET_CLASS, new Object[]{proxyClassName, e}));
        } catch (IllegalAccessException e) {
            throw new NoSuchObjectException(message.getString(MID.ERR_UNABLE_INSTANT_ORB_TARGET_CLASS, new Object[]{proxyClassName, e}));
        } catch (ClassCastException e) {
            throw new NoSuchObjectException(message.getString(MID.ERR_DOES_NOT_IMPL_REMOTE_INTF, new Object[]{proxyClassName, e}));
        }
        return target;
    }            

    
    /**
     * Requires a server address with a URL, since the handle attached to the proxy directs its
     * calls to that address space.
     */
    public static Orb getOrbProxy(OrbAddressSpace addressSpace)
        throws RemoteException {

        try {
            
            if (addressSpace.getURL() == null) {
                throw new IllegalArgumentException
                    ("null URL in addressSpace");
            }

                
            Class implClass = OrbImpl.class;
            
            

            Orb orbProxy = (Orb)getProxy(implClass.getName());

            Handle handle = new Handle(addressSpace);
            
            ((OrbProxyBase)orbProxy).setOrbHandle(handle);
            
            return orbProxy;
            
        } catch (Throwable t) {
            // Passes RemoteException and any other throwable on unchanged, including the
            // IllegalArgumentException above.
            throw rethrow(t);
        }
    }

    public static Orb getOrbProxy(URL url)
        throws RemoteException {

        OrbAddressSpace addressSpace = new OrbAddressSpace(url);
        return getOrbProxy(addressSpace);
    }


    /**
     * Loads the client implementation by name and calls its static getSingleton, which is why the
     * invoke target is null; any failure, including a wrong return type, becomes an
     * IllegalStateException.
     */
    public OrbClient getOrbClient() {
            
        OrbClient retVal = null;
            
        try {
            
            Class orbClientImplementationClass =
                ReflectorUtils.forName(ORB_CLIENT_IMPLEMENTATION_CLASS);
            
            Method getSingleton = orbClientImplementationClass.
                getMethod("getSingleton");
            
            
            
            Object targetInstance = null;
            retVal = (OrbClient)getSingleton.invoke(targetInstance);
            
        } catch (Exception e) {
            throw new IllegalStateException(message.getString(MID.ERR_UNABLE_GET_ORB_CLIENT, new Object[]{e}));
        }
            

        return retVal;
    }

    
    /**
     * The local address space gets its ID in the constructor, so getID returns the stored value
     * without a remote call.
     */
    public Object getID() {
        Object id = null;
        try {
            id = _addressSpace.getID();
        } catch (RemoteException e) {
            // ain't gonna happen, but who wonz to know
            throw new IllegalStateException(message.getString(MID.ERR_UNEXPECTD_EXPN_GETTING_ORB_ID, new Object[]{e}));
        }

        return id;
    }


    /**
     * Rejects an empty name, a null lookup result and any result that does not implement Remote,
     * the last two with NamingException.
     */
    public Remote remoteLookup(String jndiName)
        throws RemoteException, NamingException {

        if (StringUtils.isEmpty(jndiName)) {
            throw new IllegalArgumentException("Empty jndiName");
        }
        
        // first, get the top-level context

        Context topLevelContext =
            JNDISingleton.getSingleton().
            getContext();

        Object objWithThatName = topLevelContext.
            lookup(jndiName);

        if (objWithThatName == null) {
            throw new NamingException
                ("JNDI lookup() returned null; name = "+jndiName);
        }

        Class objClass = objWithThatName.getClass();
            
        Class remoteInterface = Remote.class;
        if (! remoteInterface.isAssignableFrom
            (objClass)) {
            throw new NamingException
                ("JNDI lookup() returned object of class "+
                 objClass.getName()+", not subclass of Remote");
        }
            
        return  (Remote)objWithThatName;

    }
    
        
        


    public OrbHandle getOrbHandle() {
        return _myHandle;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throw as the inferred T, while the
        // RuntimeException return type lets callers write "throw rethrow(t)" to end a method.
        throw (T) thrown;
    }

    //
    // The implementation of the Handle.
    //

    
    public static class Handle extends OrbHandleBase {

        /**
         * Always names OrbImpl as the class, so on the remote side the proxy class is the one
         * generated for OrbImpl.
         */
        public Handle(OrbAddressSpace orbAddressSpace)
            throws ClassNotFoundException {
            super(orbAddressSpace, orbImplClassName());
        }



        private static String orbImplClassName() {

            return OrbImpl.class.getName();
        }

        /**
         * Not reached through deserialization, because Handle overrides readResolve and never
         * calls it.
         */
        protected Object getLocalObject() {

            throw new IllegalStateException
                (message.getString(MID.ERR_GETLOCALOBJ_NOT_IMPL));
        }

        
        /**
         * Returns the receiving JVM's singleton whatever address space the handle names, so an
         * OrbImpl handle never becomes a proxy through this path.
         */
        public Object readResolve() {

            // XXX for now make OrbImpl a singleton; in the future
            // maybe give some support for more than one; have an
            // undefined one for the "local" case.

            return _singleton;
        }
    }





    //
    //
    // Logging and tracing.
    //
    //


    // Logging and message handling

    private static Message message =
    Message.getInstance();

    
    // Tracing and logging infrastructure.

    private static Logger _logger =
        LogManagerFactory.getLogger(OrbImpl.class);

    /**
     * Each log-level flag is read once when the class loads.
     */
    private static final boolean _logFatal =
        LogManagerFactory.shouldLogFatal(OrbImpl.class);

    private static final boolean _logError =
        LogManagerFactory.shouldLogError(OrbImpl.class);

    private static final boolean _logWarning =
        LogManagerFactory.shouldLogWarning(OrbImpl.class);

    private static final boolean _logInfo =
        LogManagerFactory.shouldLogInfo(OrbImpl.class);

    private static final boolean _logDebug =
        LogManagerFactory.shouldLogDebug(OrbImpl.class);

    private static final boolean _logTrace =
        LogManagerFactory.shouldLogTrace(OrbImpl.class);
}
