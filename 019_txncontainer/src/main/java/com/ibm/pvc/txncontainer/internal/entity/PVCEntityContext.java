package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.DataSourceHome;
import com.ibm.pvc.txncontainer.internal.common.PVCEJBContext;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Entity context that holds its bean and derives the bean's EJBObject and EJBLocalObject from a
 * primary key, using the homes kept by the superclass.
 */
public class PVCEntityContext extends PVCEJBContext implements EntityContext
{
    protected PVCEntityContext(EntityBean entity, EJBHome remoteHome, EJBLocalHome localHome)
    {
        super(remoteHome, localHome);
        // The superclass is built first, but a null bean still fails construction with
        // IllegalArgumentException.
        if (entity == null)
        {
            throw new IllegalArgumentException(message.getString(MID.ERR_ENTITY_BEAN_IS_NULL));
        }
        _entity = entity;
    }

    protected void clear()
    {
        super.clear();
        _entity = null;
    }

    /** implement interface */
    public EntityBean getEntityBean()
    {
        return(_entity);
    }

    /**
     * Sets the EJBLocalObject for the supplied primary key, looked up through
     * the local home.
     */
    public void deriveEJBLocalObjectFromPrimaryKey(Object primaryKey)
    {
        if (null == primaryKey)
        {
            throw new IllegalArgumentException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
        }
        EJBLocalObject ejbLocalObject = null;
        try
        {
            // The local home must be a BMPLocalHomeImpl. If no local home is set, the
            // IllegalStateException is swallowed and the local object stays null.
            BMPLocalHomeImpl localHome = (BMPLocalHomeImpl) getEJBLocalHome();
            ejbLocalObject = localHome.getEJBLocalObject(
                    primaryKey);
        }
        catch (IllegalStateException ex)
        {
            // ignore, the local home may not be set
        }
        // Always overwrites, so a lookup without a local home clears any earlier local object.
        setPVCEJBLocalObject(ejbLocalObject);
    }

    /**
     * Sets the EJBObject for the supplied primary key, looked up through the
     * remote home.
     */
    public void deriveEJBObjectFromPrimaryKey(Object primaryKey)
    {
        if (null == primaryKey)
        {
            throw new IllegalArgumentException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
        }
        EJBObject ejbObject = null;
        try
        {
            // The remote home must be a PVCBMPHome. A missing home leaves the object null, and a
            // RemoteException becomes IllegalStateException.
            PVCBMPHome ejbHome = (PVCBMPHome) getEJBHome();
            ejbObject = ejbHome.getEJBObject(primaryKey);
        }
        catch (IllegalStateException ex)
        {
            // ignore, the remote home may not be set
        }
        catch (RemoteException ex)
        {
            throw new IllegalStateException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION2,
                    new Object[] { ex }));
        }
        // Always overwrites, so a lookup without a remote home clears any earlier EJBObject.
        setPVCEJBObject(ejbObject);
    }

    /**
     * Get the DataSourceHome of the currently-executing instance, preferring
     * the remote home over the local home.
     */
    public DataSourceHome getAHome()
    {
        // The remote home is checked first, and the local home is used only when no remote home is
        // set. Having neither is an IllegalStateException. Both homes must implement
        // DataSourceHome.
        DataSourceHome aHome = (DataSourceHome) getPVCEJBHome();
        if (null == aHome)
        {
            aHome = (DataSourceHome) getPVCEJBLocalHome();
            if (null == aHome)
            {
                throw new IllegalStateException(message.getString(MID.ERR_EJB_HOME_INTFS_ARE_NULL));
            }
        }
        return aHome;
    }

    /**
     * Get a reference to the EJBObject which is associated with the currently-
     * executing instance. This method must be public since it's part of the
     * EntityContext interface.
     */
    public EJBObject getEJBObject()
    {
        EJBObject ejbObject = getPVCEJBObject();
        if (null == ejbObject)
        {
            throw new IllegalStateException(message.getString(MID.ERR_EJB_OBJ_IS_NULL));
        }
        return ejbObject;
    }

    /**
     * Get a reference to the EJBLocalObject which is associated with the
     * currently-executing instance.
     */
    public EJBLocalObject getEJBLocalObject()
    {
        EJBLocalObject ejbLocalObject = getPVCEJBLocalObject();
        if (null == ejbLocalObject)
        {
            throw new IllegalStateException(message.getString(MID.ERR_EJB_LOCAL_OBJ_IS_NULL));
        }
        return ejbLocalObject;
    }

    /**
     * Retrieve the object's primary key, from the local object if set,
     * otherwise from the remote object.
     * 
     * @return primary key Object
     */
    public Object getPrimaryKey()
    {
        Object primaryKey = null;
        // The local object wins when both are set, so no RemoteException is possible on that path.
        // Only the remote path can raise one, and it is reported as IllegalArgumentException.
        EJBLocalObject ejbLocalObject = getPVCEJBLocalObject();
        if (null != ejbLocalObject)
        {
            primaryKey = ejbLocalObject.getPrimaryKey();
        }
        else
        {
            EJBObject ejbObject = getPVCEJBObject();
            if (null == ejbObject)
            {
                throw new IllegalStateException(message.getString(MID.ERR_EJB_LOCAL_REMOTE_OBJ_ARE_NULL));
            }
            try
            {
                primaryKey = ejbObject.getPrimaryKey();
            }
            catch (RemoteException ex)
            {
                throw new IllegalArgumentException(message.getString(MID.ERR_UNEXPECTD_EXPN_FOR_GETPRIKEY,
                        new Object[] { ex }));
            }
        }
        return(primaryKey);
    }

    /** set by ctor, returned by interface */
    private EntityBean _entity = null;

    private static Message message = Message.getInstance();
}
