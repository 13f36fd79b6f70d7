package com.ibm.pvc.txncontainer.internal.common;

import com.ibm.pvc.txncontainer.internal.orb.Orb;
import com.ibm.pvc.txncontainer.internal.orb.OrbAddressSpace;
import com.ibm.pvc.txncontainer.internal.orb.OrbImpl;
import com.ibm.pvc.txncontainer.internal.util.HashUtils;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.naming.Context;

/**
 * This class implements a HomeHandle that proxies calls thru PVC ORB .
 * 
 */
public class PVCHomeHandle implements HomeHandle {
   
    /**
     * Prevent this form being created via the default constructor.
     */
    private PVCHomeHandle () {
    }
    
    /**
     * Creates a PVCHomeHandle that can be written to a stream and read back,
     * eliminating, if necessary, address space/transaction local/system resource references.
     * @param home The home upon which this handle is being created.
     * @param jndiName The JNDI address (full name) of this home in the target JVM.
     */
    public PVCHomeHandle (EJBHome home, String jndiName) {
        // Only non-null is checked; home itself is not stored. The handle is resolved later by
        // jndiName in the ORB address space that was current at creation.
        if (home == null) {
            throw new IllegalArgumentException(message.getString(MID.ERR_EJB_HOME_IS_NULL));
        }
        this._addressSpace = OrbImpl.getSingleton().getAddressSpace();
        this._jndiName = jndiName;
    }
    
   /**
    * Get the EJBHome object from this <code>HomeHandle</code>
    * at the time when it was created 
    * 
    * @exception RemoteException The EJBHome object could not be obtained locally or remotely.
    * 
    * @return The EJBHome object represented by this <code>HomeHandle</code>
    */
    public EJBHome getEJBHome () throws RemoteException {
       
        EJBHome home = null;
        try {
            OrbImpl localOrb = OrbImpl.getSingleton();
            OrbAddressSpace localAddressSpace = localOrb.getAddressSpace();
            // If the handle is used in the address space where it was created, a local JNDI lookup
            // is used. Otherwise the lookup goes through an ORB proxy for the stored address
            // space.
            if ( localAddressSpace.equals(this._addressSpace) ) {
                Context context = JNDISingleton.getSingleton().getContext();
                // Local JNDI lookup using the full name.
                home = (EJBHome)context.lookup(_jndiName);
            } else {
                Orb remoteOrb = OrbImpl.getOrbProxy(this._addressSpace);
                home = (EJBHome)remoteOrb.remoteLookup(this._jndiName);
            }
        } catch (Exception e) {
            // Every failure, including a ClassCastException when the bound object is not an
            // EJBHome, is reported as NoSuchObjectException with the JNDI name.
            throw new NoSuchObjectException(message.getString(MID.ERR_JNDI_NAME_NOT_FOUND, new Object[] {this._jndiName}));
           }
        
        return home;
    }
    
    /**
     * Return the hashcode for this object.
     */
    public int hashCode () {
       // Uses the same two fields as equals, so equal handles get equal hash codes.
       return HashUtils.hashCode(this._addressSpace.hashCode(), _jndiName);
    }
    
    /**
     * @param object
     * @return boolean true if these handles are from the same server (between reloads) and
     * refer to the same EJBHome.
     */
    public boolean equals (Object object) {
        boolean retVal = false;
        if (this == object) {
            retVal = true;
        } else if (object == null) {
            retVal = false;
        } else if (object.getClass() != this.getClass()) {
            retVal = false;
        } else {
            PVCHomeHandle other = (PVCHomeHandle)object;
            // Two handles are equal when they have the same JNDI name and were created in the same
            // address space.
            retVal = this._jndiName.equals(other._jndiName) && 
                     this._addressSpace.equals(other._addressSpace);
        }
        return retVal;
    }
    
    private OrbAddressSpace _addressSpace = null;
    private String          _jndiName     = null;
    private static Message  message       = Message.getInstance();
}
