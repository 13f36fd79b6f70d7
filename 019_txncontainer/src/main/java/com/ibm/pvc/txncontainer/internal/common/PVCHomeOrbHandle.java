package com.ibm.pvc.txncontainer.internal.common;

import com.ibm.pvc.txncontainer.internal.orb.OrbHandleBase;
import com.ibm.pvc.txncontainer.internal.util.HashUtils;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;

/**
 * This class implements a HomeHandle that proxies calls thru PVC ORB . 
 * 
 * @see OrbHandleBase
 */
public class PVCHomeOrbHandle extends OrbHandleBase {

    /**
     * Creates a PVCHomeOrbHandle that can be written to a stream and read back
     * eliminating, if necessary, address space/transaction local/system resource references.
     */
    public PVCHomeOrbHandle () {
    }
    
    /**
     * Creates a PVCHomeOrbHandle that can be written to a stream and read back
     * eliminating, if necessary, address space/transaction local/system resource references.
     * 
     * @param home The home from which this handle is being created.
     */
    public PVCHomeOrbHandle (EJBHome home) {
        // The superclass records the home's runtime class name. home must not be null.
        super(home.getClass().getName());
        try {
            // A failure to get the handle becomes IllegalArgumentException, so the constructor
            // does not declare RemoteException.
            this._handle = home.getHomeHandle();
        } catch (RemoteException e) {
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
                // The home is resolved again through the stored HomeHandle. A RemoteException is
                // reported with the same message as in the constructor.
                localObject = this._handle.getEJBHome();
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
            PVCHomeOrbHandle otherOrbHandle = (PVCHomeOrbHandle)otherObj;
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
    
    private HomeHandle _handle = null;
    private static Message message = Message.getInstance();
    
}
