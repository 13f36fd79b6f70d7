/*
 * Base for objects that may be passed to other address spaces: writeReplace puts the object's
 * handle into the stream instead of the object, and on the receiving side that handle's
 * readResolve yields the local object or a proxy. Only objects whose handle names a server address
 * space, one with a URL, can be written.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.Remote;

/**
 * An abstract superclass for remotely callable classes.  When
 * serialized, an instance is replaced by its handle.
 */
 
public abstract class Remoteable implements Serializable, Remote {


    public abstract OrbHandle getOrbHandle();
    
    public Object writeReplace() throws ObjectStreamException {

        Object rc = null;

        OrbHandle myHandle = getOrbHandle();

        OrbAddressSpace orbAddressSpace = myHandle.
            getOrbAddressSpace();
        
        // A client address space has no URL that a receiver could call back, so writing is
        // refused.
        if (! orbAddressSpace.isServer()) {
            throw new InvalidObjectException
                ("Attempt to export client-only object, class = "+getClass().getName()+", orbAddressSpace = "+orbAddressSpace);
        }
        
        rc = myHandle;
        
        return rc;
    } 
}
