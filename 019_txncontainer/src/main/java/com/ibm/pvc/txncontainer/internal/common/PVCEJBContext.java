package com.ibm.pvc.txncontainer.internal.common;

import com.ibm.pvc.txncontainer.UTFactory;
import com.ibm.pvc.txncontainer.internal.txn.TransactionManager;
import com.ibm.pvc.txncontainer.internal.txn.TxManager;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * This class implements the javax.ejb.EJBContext interface 
 * which is used by the PVC. Some of the functions
 * of EJBContext depend on the module type (Session, Entity, or Message driven) of the bean,
 * while other function are the same for all module types. <p>
 *
 * This class implements the functionality of EJBContext methods that are
 * common to <b>all</b> the implementations of EJBContext.<p>
 *
 * 
 */
public class PVCEJBContext implements EJBContext {

   /**
    * Either home may be null, but not both.
    */
   protected PVCEJBContext(EJBHome remoteHome, EJBLocalHome localHome) {
      _remoteHome = remoteHome;
      _localHome = localHome;
      if ( (_remoteHome == null) && (_localHome == null) ) {
         throw new IllegalArgumentException(message.getString(MID.ERR_LOCAL_REMOTE_HOMES_NULL));
      }
   }

   /**
    * Only class names are printed, or "null" for anything not set.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append(this.getClass().getName());
      buf.append(", ejbObject=");
      if (_remoteObject == null) {
         buf.append("null");
      } else {
         buf.append(_remoteObject.getClass().getName());
      }
      buf.append(", remoteHome=");
      if (_remoteHome == null) {
         buf.append("null");
      } else {
         buf.append(_remoteHome.getClass().getName());
      }
      buf.append(", localObject=");
      if (_localObject == null) {
         buf.append("null");
      } else {
         buf.append(_localObject.getClass().getName());
      }
      buf.append(", localHome=");
      if (_localHome == null) {
         buf.append("null");
      } else {
         buf.append(_localHome.getClass().getName());
      }
      return buf.toString();
   }

   /**
   * Clears all references to the EJBHome, EJBLocalHome, EJBObject and
   * EJBLocalObject of this context.
   */
   protected void clear() {
     _remoteHome = null;
     _remoteObject = null;

     _localHome = null;
     _localObject = null;
   }

   /**
    * Get the EJBHome instance of this client (remote or local).
    * 
    * @return A {@link javax.ejb.EJBHome} instance, or null if the client is EJBLocalHome.
    */
   protected EJBHome getPVCEJBHome() {
      return _remoteHome;
   }

   /**
    * Get the EJBLocalHome interface of this client (remote or local).
    * 
    * @return A {@link javax.ejb.EJBLocalHome} instance, or null if the client is EJBHome.
    */
   protected EJBLocalHome getPVCEJBLocalHome() {
      return _localHome;
   }

   /**
    * Get the javax.ejb.EJBLocalObject instance of this bean.
    * 
    * @return EJBLocalObject -- The EJBLocalObject associated with this bean, or null.
    */
    public EJBLocalObject getPVCEJBLocalObject() {
       return _localObject;
    }

   /*
   * Set the EJBLocalObject that wraps the EJB created by this EJBContext.
   * 
   * @param ejbLocalObject
   *           The EJBLocalObject (wrapper) that is associated with this bean.
   * @throws IllegalStateException If there is an existing EJBLocalObject already
   *         set. Only one can be set for the lifetime of this EJBContext instance.
   */
   public void setPVCEJBLocalObject(EJBLocalObject ejbLocalObject) {
      // A set object cannot be replaced until clear(). Passing null leaves the field unset, so a
      // later call still succeeds.
      if (_localObject != null) {
         throw new IllegalStateException(message.getString(MID.ERR_UNABLE_SET_EJB_LOCAL_OBJ));
      } else {
         _localObject = ejbLocalObject;
      }
   }

   /**
    * Get the javax.ejb.EJBObject instance of this bean.
    * 
    * @return EJBObject -- The EJBObject associated with this bean, or null.
    */
    protected EJBObject getPVCEJBObject() {
    return _remoteObject;
    }

   
   /*
   * Set the EJBObject that wraps the EJB created by this EJBContext.
   * 
   * @param ejbObject
   *           The EJBObject (wrapper) that is associated with this bean.
   * @throws IllegalStateException If there is an existing EJBObject already
   *         set. Only one can be set for the lifetime of this EJBContext instance.
   */
   public void setPVCEJBObject(EJBObject ejbObject) {
    // The same single-assignment rule as setPVCEJBLocalObject, but for the remote object.
    if (_remoteObject != null) {
             throw new IllegalStateException(message.getString(MID.ERR_UNABLE_SET_EJB_OBJ));
    } else {
             _remoteObject = ejbObject;
    }
   }

   /**
    * Security calls are not supported; this method and isCallerInRole always throw.
    */
   public Principal getCallerPrincipal() {
      throw new UnsupportedOperationException(message.getString(MID.ERR_GETCALLEDPRIN_NOT_IMPL));
   }

   public EJBHome getEJBHome() {
      if (_remoteHome == null) {
         throw new IllegalStateException(message.getString(MID.ERR_REMOTE_EJB_HOME_NOT_DEPLOYED));
      }
      return _remoteHome;
   }

   public EJBLocalHome getEJBLocalHome() {
      if (_localHome == null) {
         throw new IllegalStateException(message.getString(MID.ERR_LOCAL_EJB_HOME_NOT_DEPLOYED));
      }
      return _localHome;
   }

   /**
    * True only for STATUS_MARKED_ROLLBACK, so it is also false when there is no transaction at
    * all.
    */
   public boolean getRollbackOnly() throws IllegalStateException {
      boolean rollbackOnly = false;
      try {
         TxManager txm = TransactionManager.getGlobalTransactionManager();
         int status = txm.getStatus();
         rollbackOnly = (status == Status.STATUS_MARKED_ROLLBACK);
      } catch (SystemException e) {
         throw new IllegalStateException(message.getString(MID.ERR_UNABLE_GET_ROLLBACK_STATUS, 
            new Object[] {e}));
      }
      return rollbackOnly;
   }

   /**
    * Always throws; this context never hands out a UserTransaction.
    */
   public UserTransaction getUserTransaction() throws IllegalStateException  {
      throw new IllegalStateException(message.getString(MID.ERR_GETUSERTXN_FOR_SSBBMP_ONLY));
   }

   public boolean isCallerInRole(String role) {
      throw new UnsupportedOperationException(message.getString(MID.ERR_ISCALLERINROLE_NOT_IMPL));
   }

   /**
    * The deprecated EJB 1.x forms of getCallerPrincipal and isCallerInRole: also unsupported.
    */
   public java.security.Identity getCallerIdentity() {
      throw new UnsupportedOperationException(message.getString(MID.ERR_GETCALLEDPRIN_NOT_IMPL));
   }

   public boolean isCallerInRole(java.security.Identity role) {
      throw new UnsupportedOperationException(message.getString(MID.ERR_ISCALLERINROLE_NOT_IMPL));
   }

   /**
    * The container has no timer service (EJB 2.1), so no bean may ask for one.
    */
   public javax.ejb.TimerService getTimerService() throws IllegalStateException {
      throw new IllegalStateException("getTimerService() not supported");
   }

   /**
    * Marks the transaction through the shared UserTransaction, which is built on the same global
    * manager that getRollbackOnly reads.
    */
   public void setRollbackOnly() throws IllegalStateException  {
      try {
         UTFactory.getUserTransaction().setRollbackOnly();
      } catch (SystemException e) {
         throw new IllegalStateException(message.getString(MID.ERR_UNABLE_SET_ROLLBACK_STATUS,
            new Object[] {e}));
      }
   }

   public java.util.Properties getEnvironment() {
      throw new UnsupportedOperationException(message.getString(MID.ERR_GETENVIRONMENT_NOT_IMPL));
   }

   // Instance Variables
   private EJBObject              _remoteObject = null;
   private EJBHome                _remoteHome   = null;
   private EJBLocalObject   _localObject = null;
   private EJBLocalHome     _localHome = null;
   private static Message         message       = Message.getInstance();
}
