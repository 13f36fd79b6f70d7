package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.common.PVCHomeHandle;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * Handle that rebuilds its EJBObject from a home handle and a primary key, rather than holding the
 * EJBObject itself.
 */
public class PVCEJBHandle implements Handle
{
    /**
     * No-arg ctor is disallowed.
     */
    private PVCEJBHandle()
    {

    }

    /**
     * Construct an Handle to the EJBObject which has the supplied EJBHome and
     * primary key.
     */
    public PVCEJBHandle(EJBHome home, Object primaryKey)
    {
        try
        {
            // The home's handle must be a PVCHomeHandle, or the cast throws ClassCastException. A
            // RemoteException from the home is rethrown as IllegalArgumentException.
            _homeHandle = (PVCHomeHandle)home.getHomeHandle();
            _primaryKey = primaryKey;

        }
        catch (RemoteException e)
        {
            throw new IllegalArgumentException(
                    message.getString(MID.ERR_UNABLE_GET_HOME_HANDLE, new Object[] { _homeHandle, e }));
        }
    }

    /** 
     * Returns an EJBObject reference that has been deserialized from the current state.
     * Called by the Remote client container-generated
     * stubs to obtain remote EJBObject references. 
     */
    public EJBObject getEJBObject() throws RemoteException
    {
        // The home reached through the handle must implement PVCBMPHomeInterface. Every call does
        // a fresh lookup by primary key.
        PVCBMPHomeInterface home = (PVCBMPHomeInterface)_homeHandle
                .getEJBHome();
        return home.getEJBObject(_primaryKey);
    }

    /**
     * Get the object's primary key
     */
    public Object getPrimaryKey()
    {
        return _primaryKey;
    }

    /**
     * get the home handle
     */
    public PVCHomeHandle getHomeHandle()
    {
        return _homeHandle;
    }

    private PVCHomeHandle _homeHandle = null;

    private Object _primaryKey = null;

    private static Message message = Message.getInstance();
}
