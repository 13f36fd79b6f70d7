package com.ibm.pvc.txncontainer.internal.orb;

import java.io.Serializable;

/**
 * Serializable object providing the information needed to determine
 * which address space an object resides in.
 */
 
public interface OrbHandle extends Serializable {


    /**
     * Deserialization compares this with the current address space to choose a local object or a
     * proxy.
     */
    public OrbAddressSpace getOrbAddressSpace();

    
}
