package com.ibm.pvc.txncontainer.internal.common;

import com.ibm.pvc.txncontainer.internal.orb.OrbHandleBase;
import com.ibm.pvc.txncontainer.internal.util.HashUtils;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * This class implements a Handle that proxies calls thru PVC ORB .
 * 
 */
public class PVCEJBOrbHandle extends OrbHandleBase {

    /**
     * Creates a PVCEJBOrbHandle that can be written to a stream and read back,
     * eliminating, if necessary, address space/transaction local/system resource references.
     */
    public PVCEJBOrbHandle () {
    }

    /**
     * Creates a PVCEJBOrbHandle that can be written to a stream and read back,
     * eliminating, if necessary, address space/transaction local/system resource references.
     * 
     * @param ejb The EJB for which this handle is being created.
     * @throws IllegalArgumentException if the handle of the passed in EJB cannot be obtained
     */
    public PVCEJBOrbHandle (EJBObject ejb) {
        // The superclass records the EJB's runtime class name. ejb must not be null.
        super(ejb.getClass().getName());

        try {
        // A failure to get the handle becomes IllegalArgumentException, so the constructor does
        // not declare RemoteException.
        this._handle = ejb.getHandle();
        } catch ( RemoteException e ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION2,
               new Object[] {e}));
        }
    }

    /**
     * Returns the local object that can proxy calls via the PVC ORB.
     * This method is called by the base classes readObject method, and
     * should be treated as package scoped.
     */
    protected Object getLocalObject() {
        Object localObject = null;
        try {
            // The EJB is resolved again through the stored handle. A RemoteException is reported
            // with the same message as in the constructor.
            localObject = this._handle.getEJBObject();
            } catch ( RemoteException e ) {
                throw new IllegalArgumentException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION2,
                    new Object[] {e}));
            }
            return localObject;
    }
    
    
    /**
     * @param otherObj
     * @return boolean true if these handles are from the same server (between reloads) and
     * refer to the same EJB.
     */
    public boolean equals (Object otherObj) {
        
        boolean retVal = false;
        if (this == otherObj) {
            retVal = true;
        } else if (otherObj == null) {
            retVal = false;
        } else if (otherObj.getClass() != this.getClass()) {
            retVal = false;
        } else {
            PVCEJBOrbHandle otherOrbHandle = (PVCEJBOrbHandle)otherObj;
            // Equality requires the same concrete class, equal base state and equal handles.
            // hashCode combines the same two parts, so the two stay consistent.
            retVal = super.equals(otherOrbHandle) &&
            this._handle.equals(otherOrbHandle._handle);
        }
        
        return retVal;
    }
    
    /**
     * @return int hash code value for this object.
     */
    public int hashCode () {
        return HashUtils.hashCode(super.hashCode(), this._handle);
    }
    
    private Handle _handle = null;
    private static Message message = Message.getInstance();
    
}
