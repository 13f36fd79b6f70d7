package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.CannotProceedException;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.rmi.RemoteException;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;

/**
 * Local EJB object that wraps a bean-managed entity bean,
 * identified by its home and primary key.<p>
 */
public abstract class BMPLocalObject implements EJBLocalObject
{
    /**
     * Create the entity object, which wraps the entity bean.
     */
    public BMPLocalObject(BMPLocalHomeImpl home, Object primaryKey)
    {
        // The home is checked before the key, so when both are null the error reported is the one
        // for the home. Either null aborts construction, so a built wrapper always has a non-null
        // home and key.
        if (home == null)
            throw new IllegalArgumentException(message.getString(MID.ERR_EJB_LOCAL_HOME_IS_NULL));
        _home = home;
        if (primaryKey == null)
            throw new IllegalArgumentException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
        _primaryKey = primaryKey;
    }

    /**
     * Returns the EntityBean instance for this wrapper EJB.<p>
     *
     * @param loadIfFromPool false to return the bean without
     * activating it (or loading its state from the database) if it
     * isn't already active.  Use false if the wrapper does not
     * have to make sure the bean is ready to execute business logic.
     */
    public EntityBean getEntityBean(boolean loadIfFromPool) throws NoSuchEntityException
    {
        // The wrapper keeps no bean reference. Every call looks the bean up again through the home
        // by primary key, so a bean removed meanwhile shows up here as NoSuchEntityException.
        return _home.getEntityBean(_primaryKey, loadIfFromPool);
    }

    protected BMPLocalHomeImpl getHome()
    {
        return _home;
    }

    public Object getPrimaryKey()
    {
        return _primaryKey;
    }

    /**
     * Return the home object associated with this entity object.<p>
     */
    public EJBLocalHome getEJBLocalHome()
    {
        return getHome();
    }

    /**
     * Returns true if this and otherObj are the same object.<p>
     *
     * @param otherObj EJBLocalObject to be checked for identity with this EJBLocalObject.
     */
    public boolean isIdentical(EJBLocalObject otherObj)
    {
        // Identity is reference equality only. Two distinct wrappers holding equal primary keys
        // are reported as not identical.
        if (this == otherObj)
            return true;
        return false;
    }

    /**
     * Returns string representation of this EJB object (and possibly
     * the underlying entity bean instance).  Useful for message or
     * tracing purposes.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        try
        {
            buf.append("[EJB class = ");
            buf.append(this.getClass().getName());
            buf.append(", key = ");
            // The constructor rejects a null key, so the "<null>" text can appear only if a
            // subclass overrides getPrimaryKey.
            if (getPrimaryKey() != null)
                buf.append(getPrimaryKey().toString());
            else
                buf.append("<null>");
            buf.append(", contents = ");
            // Passing true can activate the bean and load its state, so toString may touch the
            // database. A missing entity makes toString throw CannotProceedException instead of
            // returning text.
            EntityBean bean = getEntityBean(true);
            if (bean != null)
                buf.append(bean.toString());
            else
                buf.append("<null entity>");
        }
        catch (Exception e)
        {
            throw new CannotProceedException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION2, new Object[]{e}));
        }
        return buf.toString();
    }

    //-------------------------------------------------------------------------
    // Transaction support
    //-------------------------------------------------------------------------

    protected void removeWithTransactionAttribute(TransactionAttribute methodTxMode) throws RemoveException
    {
        // Pre-invoke runs before the bean is fetched, so loading the bean and ejbRemove both run
        // under the transaction context chosen for the method attribute.
        TxMethodToken token = localPreInvoke(methodTxMode);
        try
        {
            EntityBean entityBean = getEntityBean(true);
            /* Notify the user method */
            entityBean.ejbRemove();
            // The context is deregistered and pooled only after ejbRemove returns normally; if
            // ejbRemove throws, these two steps are skipped.
            PVCEntityContext ctx = _home.deregisterEntityContext(_primaryKey);
            _home.pvcPoolEntity(ctx);
        }

        catch(RemoteException e){
            // A RemoteException from ejbRemove is not rethrown. It is wrapped and handed to the
            // three-argument localPostInvoke, which also deregisters the entity context.
            RuntimeException e1 = new RuntimeException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION, new Object[]{e}));
            localPostInvoke(methodTxMode,token,e1);
        }

        catch(RemoveException e1) {
            // A RemoveException ends the transaction through the two-argument form, which leaves
            // the context registered, and is then rethrown to the caller unchanged.
            localPostInvoke(methodTxMode,token);
            throw e1;
        }

        catch(Throwable t){
            localPostInvoke(methodTxMode,token,t);
        }

	// Completes the transaction after a successful remove.
	localPostInvoke(methodTxMode, token);

    }

    /**
     * Delegates transaction pre-invocation handling to CMTxSupport.<p>
     */
    protected TxMethodToken localPreInvoke(TransactionAttribute methodTxMode)
    {
        // The singleton is fetched on every call rather than cached in a field.
        CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
        return (cmTxSupport.localPreInvoke(methodTxMode));
    }

    protected void localPostInvoke(TransactionAttribute methodTxMode, TxMethodToken token)
    {
        CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
        cmTxSupport.localPostInvoke(methodTxMode, token);
    }

    /**
     * The context is deregistered before the transaction is ended. An IllegalArgumentException
     * from deregistration is swallowed so the original exception still reaches CMTxSupport.
     */
    protected void localPostInvoke(TransactionAttribute methodTxMode, TxMethodToken token, Throwable exception)
    {
        // De-register the pvcEntity context
        try
        {
            _home.deregisterEntityContext(_primaryKey);
        }
        catch(IllegalArgumentException e)
        {}

        CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
        cmTxSupport.localPostInvoke(methodTxMode, token, exception);
    }

    //-------------------------------------------------------------------------------------------
    // Instance Data
    //-------------------------------------------------------------------------------------------
    private BMPLocalHomeImpl _home = null;
    private Object _primaryKey = null;
    private static Message message = Message.getInstance();
}
