package com.ibm.pvc.txncontainer.internal.orb;

/**
 * A base class to be extended by generated classes which use
 * dynamic proxy features of the ORB to forward API calls to
 * the object's home environment.
 */


public abstract class OrbProxyBase extends Remoteable {

        
    /**
     * Generated subclasses need a no-arg constructor, since getProxy uses newInstance. Until
     * setOrbHandle is called the handle is null, and serializing the proxy would fail in
     * writeReplace.
     */
    public OrbProxyBase() {
        _handle = null;
    }
    public OrbHandle getOrbHandle() {
        return _handle;
    }

    public void setOrbHandle(OrbHandle handle) {
        _handle = handle;
    }
    
    private OrbHandle _handle = null;
        
}
