/*
 * Client-side EJBObject for a bean-managed-persistence entity, bound for its whole life to one
 * home and one non-null primary key. Bean access, handles and removal all go back to the home
 * using that key. Removal runs inside a CMTxSupport preInvoke/postInvoke bracket, and the failure
 * form of postInvoke also drops the key's entity-context registration. Identity is by reference,
 * which matches the home's cache of one wrapper per key.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.common.PVCEJBOrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.OrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.Remoteable;
import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * A PVC client EJB which is built dynamically when required. This
 * instance implements an EJBObject interface for a Bean Managed
 * Persistence EJB.
 *
 */
public abstract class PVCBMPObject
	extends Remoteable
	implements javax.ejb.EJBObject
		{
		/**
		 * Build a PVC adapter for a BMP EJB identified by the given home
		 * and primary key.
		 */
	public PVCBMPObject(
		PVCBMPHome home,
		Object primaryKey
		)
		{
		if (home == null)
			{
			throw new IllegalArgumentException(
						message.getString(MID.ERR_EJB_HOME_IS_NULL));
			}
		_home = home;
		// When the home builds this object reflectively, this rejection reaches the caller as the
		// cause of an IllegalArgumentException from getEJBObject.
		if (primaryKey == null)
			{
			throw new IllegalArgumentException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
			}
		_primaryKey = primaryKey;
		}
			
	
	/**
	 * This is a protected method used by derivative classes to obtain
	 * an instance of the entity bean
	 */
	protected EntityBean getEntityBean(boolean loadIfFromPool)
		{ return _home.getEntityBean(_primaryKey, loadIfFromPool); }
	
	public OrbHandle getOrbHandle()
		{
		return new PVCEJBOrbHandle(this);
		}
	  
	public Object getPrimaryKey()
		{ return _primaryKey; }
	
	public javax.ejb.EJBHome getEJBHome() throws RemoteException
		{ return _home; }
		
	public javax.ejb.Handle getHandle() throws RemoteException
		{ return new PVCEJBHandle(_home, _primaryKey); }

	/**
	 * Reference equality only: two wrappers for equal keys count as identical only when they are
	 * the same instance, which is what a single home's getEJBObject cache returns.
	 */
	public boolean isIdentical(javax.ejb.EJBObject otherObj)
		throws RemoteException
		{
		if (this == otherObj) 
			return true;
			
		// else
		return false;
		}
	  
	protected void removeWithTransactionAttribute(
		TransactionAttribute methodTxMode)
		throws RemoveException, RemoteException
		{
		TxMethodToken token = preInvoke(methodTxMode);

		try
			{
			// The home loads the bean, calls ejbRemove, then deregisters and pools its context;
			// exceptions follow the same three branches as the home's removal methods.
			_home.removeByPrimaryKey(getPrimaryKey());
			} 

		catch (RemoteException e)
			{
			RuntimeException e2 = new RuntimeException(
				message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION, new Object[] {e}));
			postInvoke(methodTxMode, token, e2);
			}

		catch (RemoveException e)
			{
			postInvoke(methodTxMode, token);
			throw e;
			}
			
		catch (Throwable t)
			{
			postInvoke(methodTxMode, token, t);
			}

		postInvoke(methodTxMode, token);
		}
		/**
		 * A basic 'non-remote' implementation which provides data
		 * on debugging.
		 */
	public String toString()
		{
		StringBuffer buf = new StringBuffer();
		
		buf.append("[EJB class = ");
		buf.append(this.getClass().getName());
		buf.append(", key = ");
		if (getPrimaryKey() != null)
			buf.append(getPrimaryKey().toString());
		else 
			buf.append("<null>");
		
		buf.append(", contents = ");
		// Passing true means that printing the object may load the entity bean through the home.
		EntityBean bean = getEntityBean(true);
		if (bean != null)
			buf.append(bean.toString());
		else
			buf.append("<null entity>");
		
		buf.append("]");
		
		return buf.toString();
		}
		
	  /*
		* CMTxSupport protocols
		*/
	
	protected TxMethodToken preInvoke(TransactionAttribute methodTxMode)
		throws RemoteException
			{
			CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
			return cmTxSupport.preInvoke(methodTxMode);
			}
	
			protected void postInvoke(
				TransactionAttribute methodTxMode,
				TxMethodToken token)
				throws RemoteException
				{
				CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
				cmTxSupport.postInvoke(methodTxMode, token);
				}
	
	
			protected void postInvoke(
				TransactionAttribute methodTxMode,
				TxMethodToken token,
				Throwable exception)
				throws RemoteException
				{

				/*
				 * Remove registration of entityContext
				 */
				try {
					// Only this failure form of postInvoke deregisters the key's context; the
					// two-argument form leaves registration as it is.
					_home.deregisterEntityContext(_primaryKey);
					} catch (IllegalArgumentException e)
						{
						/*
						 * The context may already have been
						 * deregistered.
						 */
						}
			
				CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
				// CMTxSupport receives the exception after the deregistration attempt, whether or
				// not that attempt succeeded.
				cmTxSupport.postInvoke(methodTxMode, token, exception);
			
				}

	  // fields
	  private PVCBMPHome _home = null;
	  private Object _primaryKey = null;
	  
	  private static Message message = Message.getInstance();
		}
