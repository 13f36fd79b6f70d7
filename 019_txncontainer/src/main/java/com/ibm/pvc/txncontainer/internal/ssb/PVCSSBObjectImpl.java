package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.common.PVCEJBOrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.OrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.Remoteable;
import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Implementation responsibilities: Partial implementation for objects used with
 * PTC
 *  
 */

public abstract class PVCSSBObjectImpl extends Remoteable implements PVCSSBObject
{

   /*
    * Constructors
    */
   protected PVCSSBObjectImpl(PVCSSBHome home)
   {
      _home = home;
   }

   /**
    * From javax.ejb.EJBObject
    */
   public Handle getHandle() throws java.rmi.RemoteException {
      // The handle holds only the home handle. Resolving it later creates through the home rather
      // than returning this object.
      HomeHandle homeHandle = _home.getHomeHandle();
      return new PVCSSBHandle(homeHandle);
   }

   /**
    * From javax.ejb.EJBObject
    */
   public Object getPrimaryKey() throws RemoteException {
      // Session objects have no primary key, so this always fails.
      throw new RemoteException(message.getString(MID.ERR_GETPRIKEY_ILLEGAL_SSB));
   }

   /**
    * From javax.ejb.EJBObject
    */
   public boolean isIdentical(EJBObject obj) throws RemoteException {
      // This is reference equality only. Contexts hand out the home's singleton component, so
      // references obtained through getEJBObject are the same object.
      if (obj == this)
         return true;
      else
         return false;
   }

   /**
    * From javax.ejb.EJBObject
    */
   public void remove() throws RemoteException, RemoveException {
   }

   /**
    * From javax.ejb.EJBObject
    */
   public EJBHome getEJBHome() throws java.rmi.RemoteException {
      return _home;
   }

   public OrbHandle getOrbHandle() {
      // A fresh ORB handle is made on each call, wrapping this object.
      return new PVCEJBOrbHandle(this);
   }

   /**
    * Gets the _home
    * 
    * @return Returns a PVCSSBHomeImpl
    */
   protected PVCSSBHomeImpl getHome() {
      // Throws ClassCastException if the home given to the constructor is not a PVCSSBHomeImpl.
      return (PVCSSBHomeImpl) _home;
   }
   

   /**
    * Incoming remote call preInvoke processing.
    * <p>
    * @param methodTxMode A TransactionAttribute representing the 
    * transaction mode for this method.
    * @return A <code>TxMethodToken</code> object. *
    */
   protected TxMethodToken preInvoke( TransactionAttribute methodTxMode ) throws RemoteException
   {
      // The token returned here must be passed to the matching postInvoke together with the same
      // transaction attribute.
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      return cmTxSupport.preInvoke( methodTxMode );
   }

   /**
    * Incoming remote call postInvoke processing.
    * <p>
    * @param methodTxMode A TransactionAttribute representing the 
    * transaction mode for this method.
    * @param token A <code>TxMethodToken</code> object. 
    */
   protected void postInvoke( TransactionAttribute methodTxMode, TxMethodToken token ) throws RemoteException
   {
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      cmTxSupport.postInvoke( methodTxMode, token );
      return;
   }
   
   /**
    * Incoming remote call postInvoke processing, with a uncaught exception.
    * <p>
    * @param methodTxMode A TransactionAttribute representing the 
    * transaction mode for this method.
    * @param token A <code>TxMethodToken</code> object. 
    * @param exception A <code>Exception</code> object. 
    */
   protected void postInvoke( TransactionAttribute methodTxMode,
                              TxMethodToken        token,
                              Throwable            exception ) throws RemoteException
   {
      // Use this overload when the business method ended with an uncaught exception, so that
      // transaction support sees that exception.
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      cmTxSupport.postInvoke( methodTxMode, token, exception );
      return;
   }

   /*
    * Private data
    */
   private PVCSSBHome    _home = null;
   private static Message message = Message.getInstance();

}
