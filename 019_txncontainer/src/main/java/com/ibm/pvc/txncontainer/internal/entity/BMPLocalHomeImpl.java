/*
 * Base for bean-managed entity local homes. It creates and caches one local EJB object per primary
 * key, wraps key collections as collections of local objects, and runs removal inside the
 * container's transaction handling. Local objects are built reflectively through a public
 * constructor that takes this home and the key. Subclasses supply the actual lookup in
 * pvcEntityFindByPrimaryKey; pvcFindByPrimaryKey calls it to confirm the key and then returns the
 * cached or new local object.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class BMPLocalHomeImpl extends BMPBaseHomeImpl
   implements EJBLocalHome
{
   public BMPLocalHomeImpl(Class ejbLocalObjectClass, EntityBeanManager entityBeanManager)
   {
      super(entityBeanManager);

      // Fails fast with IllegalArgumentException when the class is null or lacks the needed
      // constructor, so later calls can rely on _ejbLocalObjectCtor being set.
      if (_logTrace) _logger.logEntry("ctor");

      if (ejbLocalObjectClass == null)
      {
         throw new IllegalArgumentException(message.getString(MID.ERR_EJB_LOCAL_OBJ_IS_NULL));
      }

      _ejbLocalObjectClass = ejbLocalObjectClass;
      _ejbLocalObjects = new HashMap();

      // the local object class needs a (home, primaryKey) constructor
      Class[] paramTypes = new Class[2];
      // getClass gives the concrete subclass, and getConstructor matches parameter types exactly.
      // The local object class therefore needs a public constructor whose first parameter is
      // exactly that subclass and whose second is Object.
      paramTypes[0] = getClass();
      paramTypes[1] = Object.class;
      Class[] ctorSig = paramTypes;
      try
      {
         _ejbLocalObjectCtor = ejbLocalObjectClass.getConstructor(ctorSig);
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException(message.getString(MID.ERR_UNABLE_GET_EJB_LOCAL_OBJ_CTOR, new Object[]{e}));
      }

      if (_logTrace) _logger.logExit("ctor");
   }

   /**
    * Synchronized so that two threads asking for the same new key share one instance. Keys are
    * matched by their equals and hashCode.
    */
   public synchronized BMPLocalObject getEJBLocalObject(Object primaryKey)
   {
      if (_logTrace) _logger.logEntry("getEJBLocalObject");
      BMPLocalObject ejbLocalObject = (BMPLocalObject)_ejbLocalObjects.get(primaryKey);
      if (ejbLocalObject == null)
      {
         Object[] ejbLocalObjectCtorParams = new Object[]{this, primaryKey};
         try
         {
            ejbLocalObject = (BMPLocalObject)_ejbLocalObjectCtor.newInstance(ejbLocalObjectCtorParams);
         }
         catch (InvocationTargetException e)
         {
            // A constructor that throws arrives wrapped in InvocationTargetException, and its own
            // cause is reported instead. Reflection failures, such as access or instantiation
            // errors, fall to the general handler below.
            Throwable t = e.getTargetException();
            throw new IllegalArgumentException(message.getString(MID.ERR_EJB_LOCAL_OBJ_CTOR_FAILED, new Object[]{t}));
         }
         catch (Exception e)
         {
            throw new IllegalArgumentException(message.getString(MID.ERR_EJB_LOCAL_OBJ_NEW_FAILED, new Object[]{e}));
         }
         // Only a fully built object is cached, so a failed construction is attempted again on the
         // next call.
         _ejbLocalObjects.put(primaryKey, ejbLocalObject);
      }

      if (_logTrace) _logger.logExit("getEJBLocalObject");
      return ejbLocalObject;
   }

   public Collection wrapKeyCollection(Collection keyCollection)
   {
      return new BMPCollection(keyCollection, this);
   }

   /**
    * Removal runs between localPreInvoke and localPostInvoke with the given attribute. It loads
    * the bean, calls ejbRemove, then deregisters the bean's context and returns that context to
    * the pool.
    */
   protected void removeWithTransactionAttribute(Object primaryKey, TransactionAttribute methodTxMode)
      throws RemoveException
   {
      if (_logTrace) _logger.logEntry("removeWithTransactionAttribute");
      if (_logDebug) _logger.log(this,LogPriority.DEBUG,new StringBuffer("tx attr=").append(methodTxMode).toString());

      TxMethodToken token = localPreInvoke(methodTxMode);
      try
      {
         BMPLocalObject ejbLocalObject = getEJBLocalObject(primaryKey);
         EntityBean entityBean = ejbLocalObject.getEntityBean(true);
         entityBean.ejbRemove();
         PVCEntityContext ctx = deregisterEntityContext(primaryKey);
         pvcPoolEntity(ctx);
      }
      catch (RemoteException e)
      {
         // The RemoteException is wrapped in a RuntimeException before it goes to post-invoke;
         // other failures are handed over directly below.
         RuntimeException e2 = new RuntimeException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION, new Object[]{e}));
         localPostInvoke(methodTxMode, token, e2);
      }
      catch (RemoveException e)
      {
         // A RemoveException is the one checked failure passed back to the caller. Post-invoke
         // runs without the exception, and then the exception is rethrown.
         localPostInvoke(methodTxMode, token);
         throw e;
      }
      catch (Throwable t)
      {
         localPostInvoke(methodTxMode, token, t);
      }

      localPostInvoke(methodTxMode, token);
      if (_logTrace) _logger.logExit("removeWithTransactionAttribute");
   }

   public abstract Object pvcEntityFindByPrimaryKey(Object primaryKey)
      throws FinderException;

   /**
    * A null key is rejected with a FinderException. Otherwise the subclass lookup must succeed or
    * throw, its return value is discarded, and the result is the local object for the given key.
    */
   public EJBLocalObject pvcFindByPrimaryKey(Object primaryKey)
      throws FinderException
   {
      if (primaryKey == null)
      {
         throw new FinderException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
      }

      pvcEntityFindByPrimaryKey(primaryKey);
      return getEJBLocalObject(primaryKey);
   }

   // NOTE: For single result finders only.
   protected EJBLocalObject pvcSingleResultFinder(Object primaryKey)
   {
      // Unlike pvcFindByPrimaryKey, no subclass lookup is done here, and a null key raises
      // IllegalArgumentException.
      if (primaryKey == null)
      {
         throw new IllegalArgumentException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
      }

      return getEJBLocalObject(primaryKey);
   }

   /**
    * These delegate to the CMTxSupport singleton. The token from localPreInvoke belongs with the
    * localPostInvoke for the same call.
    */
   protected TxMethodToken localPreInvoke(TransactionAttribute methodTxMode)
   {
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      return cmTxSupport.localPreInvoke(methodTxMode);
   }

   protected void localPostInvoke(TransactionAttribute methodTxMode, TxMethodToken token)
   {
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      cmTxSupport.localPostInvoke(methodTxMode, token);
   }

   protected void localPostInvoke(TransactionAttribute methodTxMode, TxMethodToken token, Throwable exception)
   {
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      cmTxSupport.localPostInvoke(methodTxMode, token, exception);
   }

   private Map _ejbLocalObjects = null;
   private Class _ejbLocalObjectClass = null;
   private Constructor _ejbLocalObjectCtor = null;
   private static Message message = Message.getInstance();

   private static  Logger _logger = LogManagerFactory.getLogger(BMPLocalHomeImpl.class);
   /**
    * Log levels are read once when the class loads, so changing them later does not affect this
    * class.
    */
   private static final boolean _logFatal = LogManagerFactory.shouldLogFatal(BMPLocalHomeImpl.class);
   private static final boolean _logError = LogManagerFactory.shouldLogError(BMPLocalHomeImpl.class);
   private static final boolean _logWarning = LogManagerFactory.shouldLogWarning(BMPLocalHomeImpl.class);
   private static final boolean _logInfo = LogManagerFactory.shouldLogInfo(BMPLocalHomeImpl.class);
   private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(BMPLocalHomeImpl.class);
   private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(BMPLocalHomeImpl.class);
}
