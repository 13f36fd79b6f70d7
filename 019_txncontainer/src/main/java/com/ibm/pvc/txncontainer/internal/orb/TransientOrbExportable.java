/*
 * Registers each instance at construction in a static map under a freshly generated UUID key and
 * serializes it as a TransientHandle carrying that key and the runtime class name. When such a
 * handle is read back in the same address space, getInstance finds the original object by key. The
 * map holds a strong reference to each instance until removeInstance is called. An unknown key
 * gives NoSuchObjectException, and removing an instance twice gives IllegalArgumentException.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.UUID;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class TransientOrbExportable extends Remoteable {

    protected TransientOrbExportable() {
        _key = UUID.generate();
        // Registered before the constructor finishes, so the object can be found by key as soon as
        // it exists.
        synchronized (_keyToTarget) {
            _keyToTarget.put(_key, this);
        }
        // Uses the runtime class name, so a receiver in another address space gets the proxy class
        // generated for the concrete subclass.
        _className =
            getClass().getName();
    }
    
    public OrbHandle getOrbHandle() {
        return new TransientHandle(_key,
                                   _className);
    }

    public static Remoteable getInstance(Object key)
        throws RemoteException {
        Remoteable target = null;
        synchronized (_keyToTarget) {
            target = (Remoteable)_keyToTarget.get(key);
        }
        if (target == null) {
            throw new NoSuchObjectException
                (message.getString(MID.UNK_OBJ_KEY, new Object[]{key}));
        }
        return target;
    }
    
    public void removeInstance() {
        Object oldMapping = null;
        synchronized (_keyToTarget) {
            oldMapping = _keyToTarget.remove(_key);
        }
        if (oldMapping == null) {
            throw new IllegalArgumentException
                (message.getString(MID.ERR_OBJ_KEY_NOT_FOUND, new Object[]{_key}));
        }
    }

    
    private Object _key = null;
    private String _className = null;
    
    /**
     * Shared by every instance and guarded by synchronizing on the map itself.
     */
    private static Map _keyToTarget = new HashMap();
        

    private static Message message =
        Message.getInstance();

}
