/*
 * Handle for a TransientOrbExportable that adds the object's registry key to the address space and
 * class name. In the object's own address space it resolves to the registered instance by key;
 * elsewhere the inherited readResolve builds a proxy. Equality also requires equal keys.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import java.rmi.RemoteException;

public class TransientHandle extends OrbHandleBase {

    /**
     * Leaves the key null; equals and hashCode then need a key before they can be used.
     */
    public TransientHandle() { } 
    
    public TransientHandle(Object key,
                           String className) {
        super(className);
        _key = key;
    } 
    
    /**
     * Throws IllegalStateException if the key is no longer registered, for example after
     * removeInstance.
     */
    protected Object getLocalObject() {
        Object retVal = null;
        try {
            retVal =
                TransientOrbExportable.getInstance(_key);
        } catch (RemoteException e) {
            throw new IllegalStateException
                ("fixme: "+e);
        }
        return retVal;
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

            TransientHandle other = (TransientHandle)object;
            retVal = super.equals(other) &&
                _key.equals(other._key);
        }

        return retVal;
    }
    
    /**
     * Uses only the key; handles equal under equals always share a key, so their hash codes agree.
     */
    public int hashCode() {
        return _key.hashCode();
    }
    
    private Object _key = null;
}
