/*
 * Holds the address space and implementation class name that a serialized handle points to, and on
 * deserialization replaces itself with a usable object. readResolve compares the handle's address
 * space with the local orb's: if they match, the subclass's getLocalObject supplies the real
 * object; otherwise a new proxy of the generated proxy class for the class name is created and
 * given this handle. Handle equality requires the same class, address space and class name.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;

/**
 * Partial implementation of OrbHandle, containing the common state
 * and methods.
 */

public abstract class OrbHandleBase
implements OrbHandle {


    public OrbHandleBase() { }

    protected OrbHandleBase(OrbAddressSpace orbAddressSpace,
                            String className) {
        _orbAddressSpace = orbAddressSpace;
        _className = className;
    }

    /**
     * Defaults to the address space of the local orb singleton, so the handle points back to this
     * JVM.
     */
    protected OrbHandleBase(String className) {
        this(OrbImpl.getSingleton().getAddressSpace(),
             className);
    }
    
    
    public OrbAddressSpace getOrbAddressSpace() {
        return _orbAddressSpace;
    }

    
    protected abstract Object getLocalObject();
    
    /**
     * Called by Java serialization after the handle is read; the returned object is what the
     * reader receives in place of the handle.
     */
    public Object readResolve() throws ObjectStreamException {

        Object target = null;

        OrbAddressSpace currentAddressSpace =
            OrbImpl.getSingleton().getAddressSpace();

        boolean localAddressSpace = false;
        try {
            // Comparing address spaces may need a remote ID lookup; a failure there arrives as
            // IllegalArgumentException and is converted to the ObjectStreamException type
            // readResolve may throw.
            localAddressSpace = _orbAddressSpace.equals(currentAddressSpace);
        } catch (IllegalArgumentException e) {
            throw new InvalidObjectException(message.getString(MID.ERR_UNABLE_COMPARE_ORB_ADDR_SPACES, new Object[]{e}));
        }
        
        
        if (localAddressSpace) {
            // source is on this machine
            target = getLocalObject();
            
        } else {

            // remote object: create a proxy for it

            try {
                // getProxy derives the proxy class name from the implementation class name and
                // returns a fresh instance.
                target = OrbImpl.getProxy
                    (_className);
            } catch (RemoteException e) {
                throw new InvalidObjectException("help: "+e);
            }
        
            // (re)initialize appropriately
        
            ((OrbProxyBase)target).setOrbHandle(this);

        }
        
        return target;
    }


    public boolean equals(Object object) {

        boolean retVal = false;

        if (this == object) {
            retVal = true;
        } else if (object == null) {
            retVal = false;
        } else if (object.getClass() != getClass()) {
            retVal = false;
        } else {

            OrbHandleBase other = (OrbHandleBase)object;
            // Needs both fields of this handle to be non-null; address spaces are compared by
            // their resolved IDs.
            retVal = _orbAddressSpace.equals(other._orbAddressSpace) &&
                _className.equals(other._className);
        }
            
        return retVal;
    }
    
        
    private OrbAddressSpace _orbAddressSpace = null;
    private String _className = null;
        

    private static Message message =
        Message.getInstance();

}
