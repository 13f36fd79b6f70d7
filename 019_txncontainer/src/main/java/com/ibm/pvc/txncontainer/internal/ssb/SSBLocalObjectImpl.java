package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Implementation responsibilities:
 * Partial implementation for objects used with the PVC
 * 
 */
public abstract class SSBLocalObjectImpl implements EJBLocalObject
{

   /*
    * Constructors
    */
   protected SSBLocalObjectImpl( SSBLocalHomeImpl home )
   {
      _home = home;
   } 

   /**
    * From javax.ejb.EJBLocalObject 
    */
	public Object getPrimaryKey()
	throws EJBException
	{
		// Session objects have no primary key, and the local view reports this with the unchecked
		// EJBException.
		throw new EJBException( message.getString(MID.ERR_GETPRI_KEY_ILLEGAL_ON_SSB) );
	}

   /**
    * From javax.ejb.EJBLocalObject 
    */
	public boolean isIdentical(EJBLocalObject obj)
	{
		// This is reference equality. The local home's singleton makes all references handed out
		// by contexts the same object.
		if ( obj == this )
			return true;
		else
			return false;
	}

	/**
		* From javax.ejb.EJBLocalObject 
		*/
	public void remove()
	throws RemoveException
	{
	}
   
   
   /**
    * From javax.ejb.EJBLocalObject
    */
   public EJBLocalHome getEJBLocalHome()
   {
      return _home;
   }
   

   /**
    * Gets the _home
    * 
    * @return Returns a SSBLocalHomeImpl
    */
   protected SSBLocalHomeImpl getHome() {
      return _home;
   }

   /**
	 * Incoming local preInvoke processing.
	 * 
	 * @param methodTxMode A TransactionAttribute representing the 
	 * transaction mode for this method.
	 * @return A <code>TxMethodToken</code> object. *
	 */
	protected TxMethodToken localPreInvoke( TransactionAttribute methodTxMode )
	{
		// Local calls use the local variants, which declare no RemoteException. The returned token
		// must go to the matching localPostInvoke with the same attribute.
		CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
		return cmTxSupport.localPreInvoke( methodTxMode );
	}

	/**
	 * Incoming local postInvoke processing.
	 * 
	 * @param methodTxMode A TransactionAttribute representing the 
	 * transaction mode for this method.
	 * @param token A <code>TxMethodToken</code> object. 
	 */
	protected void localPostInvoke( TransactionAttribute methodTxMode,
									TxMethodToken        token )
	{
		CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
		cmTxSupport.localPostInvoke( methodTxMode, token );
		return;
	}
   
   /**
    * Incoming local postInvoke processing, with a uncaught exception.
    * 
    * @param methodTxMode A TransactionAttribute representing the 
    * transaction mode for this method.
    * @param token A <code>TxMethodToken</code> object. 
    * @param exception A <code>Exception</code> object. 
    */
   protected void localPostInvoke( TransactionAttribute methodTxMode,
                                   TxMethodToken        token,
                                   Throwable            exception )
   {
      // Use this overload for a method that ended with an uncaught exception, so transaction
      // support can act on it.
      CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
      cmTxSupport.localPostInvoke( methodTxMode, token, exception );
      return;
   }


   /*
    * Private data
    */
   private SSBLocalHomeImpl _home = null;
   private static Message message = Message.getInstance();

}
