/*
 * Acts as the home for bean-managed-persistence entity EJBs. It hands out one cached EJBObject
 * wrapper per primary key, built reflectively through a constructor resolved once at construction,
 * and forwards bean lookup, context registration and pooling to a BMPBaseHomeImpl. Finders confirm
 * that the entity exists through the subclass's pvcEntityFindByPrimaryKey before returning the
 * cached wrapper. Removal by handle or by key runs inside a CMTxSupport preInvoke/postInvoke
 * bracket: it calls ejbRemove on the loaded bean, then deregisters its context and pools it. It
 * also looks up a DataSource through JNDI on first use and caches it, and gives clients key
 * collections as BMPCollection views backed by a RemoteCollection.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.common.PVCHomeHandle;
import com.ibm.pvc.txncontainer.internal.common.PVCHomeOrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.OrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.Remoteable;
import com.ibm.pvc.txncontainer.internal.txn.CMTxSupport;
import com.ibm.pvc.txncontainer.internal.txn.TxMethodToken;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.sql.DataSource;

/**
 * The home class is used 
 * i) as a container of the finder methods,
 * and 
 * ii) as a factory for the EJBObjects. It's a logical equivalent of an ORB.
 *
 */
public abstract class PVCBMPHome
	extends Remoteable
	implements PVCBMPHomeInterface, BMPBaseHome
		{
			/**
			 * Construct an instance of the Home. Build a singleton cache of 
			 * EJBObjects for this home. 
			 */
		public PVCBMPHome(Class ejbObjectClass, EntityBeanManager entityBeanManager) {
			
			if (_logTrace) _logger.logEntry("ctor");
		
			if (ejbObjectClass == null)
				{
				throw new IllegalArgumentException(
							message.getString(MID.ERR_EJB_OBJ_IS_NULL));
				}
				
			_ejbObjectClass = ejbObjectClass;
				
			// Keyed by primary key through its equals and hashCode; filled only by getEJBObject,
			// which is synchronized on this home.
			_ejbObjects = new HashMap();
			
			/* 
			 * The EJBObject constructor takes (home, primary key)
			 */
			Class[] ctorSig = {getClass(), Object.class};
			// getClass() is the concrete home subclass and getConstructor matches parameter types
			// exactly, so the EJBObject class must declare a public constructor taking exactly
			// that subclass and an Object; otherwise construction fails here with
			// IllegalArgumentException.
			try {
				_ejbObjectCtor = ejbObjectClass.getConstructor(ctorSig);
				} catch (Exception e) {
					throw new IllegalArgumentException(
						message.getString(MID.ERR_UNABLE_GET_EJB_OBJ_CTOR, new Object[]
							{e}));
					}
			
			/*
			 * Create the BMPBaseHomeImpl now to delegate calls to
			 */
			_bmpBaseHomeImpl = new BMPBaseHomeImpl(entityBeanManager);
			
			if (_logTrace) _logger.logExit("ctor");
			}
			
		/**
		 * Get the EJBObject for a given key from the singleton cache. 
		 * If one doesn't exist already, build one and store it in the 
		 * cache. 
		 */
	public synchronized EJBObject getEJBObject(Object primaryKey)
		throws RemoteException
		{
		if (_logTrace) _logger.logEntry("getEJBObject");
		
		// Synchronizing on the home makes the lookup and the put one atomic step, so concurrent
		// callers with equal keys receive the same wrapper instance, which
		// PVCBMPObject.isIdentical depends on since it compares by reference.
		PVCBMPObject ejbObject =
			(PVCBMPObject) _ejbObjects.get(primaryKey);
			
		if (ejbObject == null)
			{
			/*
			 * Use contructor instance created in the ctor 
			 */
			Object[] ejbObjectCtorParams = new Object[] {this, primaryKey};
			
			try {
				ejbObject = (PVCBMPObject)_ejbObjectCtor.newInstance(ejbObjectCtorParams);
				}
			catch (InvocationTargetException e) {
				// Failures thrown by the wrapper constructor itself arrive wrapped, so the cause
				// is unwrapped for the message; for example, a null primary key rejected by
				// PVCBMPObject's constructor is reported this way.
				Throwable t = e.getTargetException();
				throw new IllegalArgumentException(
					message.getString(MID.ERR_EJB_OBJ_CTOR_FAILED, new Object[]
						{t}));
					}
				catch (Exception e) {
					// Covers reflective failures other than the constructor body throwing, such as
					// instantiation or access errors.
					throw new IllegalArgumentException(
						message.getString(MID.ERR_EJB_OBJ_NEW_FAILED, new Object[]
							{e}));
						}

			// The wrapper is cached only after construction succeeds, so a failing key leaves no
			// entry and the next call tries again.
			_ejbObjects.put(primaryKey, ejbObject);
			}
		
		if (_logTrace) _logger.logExit("getEJBObject");

		return ejbObject;
		}
		
		/**
		 * Not part of the interface!
		 */
	public abstract Object pvcEntityFindByPrimaryKey(Object primaryKey)
		throws FinderException;
		
	      
		/**
		 * Finds an entity bean by its primary key. 
		 */
	public EJBObject pvcFindByPrimaryKey(Object primaryKey)
		throws RemoteException, FinderException
		{
		// A null key is refused as a FinderException before the subclass finder or the cache is
		// touched.
		if (primaryKey == null)
			{
			throw new FinderException(message.getString(MID.ERR_PRI_KEY_PARAM_IS_NULL));
			}
		// The result is discarded; the call only lets the subclass signal a missing entity with
		// FinderException before a wrapper is created and cached for that key.
		pvcEntityFindByPrimaryKey(primaryKey);
		
		return getEJBObject(primaryKey);
		}
		
	protected void removeWithTransactionAttribute(
		Handle handle,  // Used to create object
		TransactionAttribute methodTxMode)
		throws RemoveException, RemoteException
		{
		// The token returned here is what each postInvoke call below must receive.
		TxMethodToken token = preInvoke(methodTxMode);

		try
			{
			// A handle of another type fails this cast with ClassCastException, which falls to the
			// Throwable branch and is passed to postInvoke.
			PVCEJBHandle theHandle = (PVCEJBHandle)handle;
			
			PVCHomeHandle homeHandle = theHandle.getHomeHandle();
			HomeHandle myHomeHandle = getHomeHandle();
			// Compares the handle's home handle with a freshly built one for this home using
			// PVCHomeHandle.equals; a mismatch throws IllegalArgumentException, which also goes
			// through the Throwable branch.
			boolean homeHandlesEquals = homeHandle.equals(myHomeHandle);
			if (!homeHandlesEquals)
				{
				throw new IllegalArgumentException(
					message.getString(MID.ERR_EJB_HANDLE_MISMATCH_HOME,
						new Object[] {homeHandle}));
				}

			Object primaryKey = theHandle.getPrimaryKey();
			removeByPrimaryKey(primaryKey);
			} 

		catch (RemoteException e)
			{
			// A RemoteException from removal is not propagated as-is; it is handed to postInvoke
			// as a RuntimeException carrying its message.
			RuntimeException e2 = new RuntimeException(
				message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION, new Object[] {e}));
			postInvoke(methodTxMode, token, e2);
			}
	
		catch (RemoveException e)
			{
			// postInvoke is called without the exception, then the RemoveException is rethrown to
			// the caller unchanged.
			postInvoke(methodTxMode, token);
			throw e;
			}
			
		catch (Throwable t)
			{
			postInvoke(methodTxMode, token, t);
			}

		// Runs after a successful removal, and also after the RemoteException and Throwable
		// branches whenever their postInvoke returns instead of throwing.
		postInvoke(methodTxMode, token);
		}
		
	protected void removeWithTransactionAttribute(
		Object primaryKey,  // Of type specific to bean impl
		TransactionAttribute methodTxMode)
		throws RemoveException, RemoteException
		{
		TxMethodToken token = preInvoke(methodTxMode);

		try
			{

			// Same transaction bracket and exception branches as the handle form, but the key is
			// used directly with no home check.
			removeByPrimaryKey(primaryKey);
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
		
	public abstract String getJNDIName();

	public EJBMetaData getEJBMetaData() throws RemoteException
		{
		// Metadata is not supported: every call throws RemoteException.
		throw new RemoteException(message.getString(MID.ERR_GETMETADATA_NOT_IMPL));
		}
        
	public HomeHandle getHomeHandle() throws RemoteException
		{
		// A new handle is built on each call from this home and its JNDI name.
		return new PVCHomeHandle(this, getJNDIName());
		}
		
	public Collection wrapKeyCollection(Collection keyColl) throws RemoteException
			{
				if (_logContainer)
					_logger.log(this, LogPriority.TRACE, containerDebugString("wrapKeyCollection"));
					
				// The key collection is bound to this home in a RemoteCollectionImpl, and the
				// client receives a BMPCollection view over it.
				RemoteCollection remCol = new RemoteCollectionImpl(keyColl, this);
				BMPCollection clientCol = new BMPCollection(remCol);
		
				return clientCol;
		}

	/**
	 * AbstractCollection derives its other read operations, such as contains and toArray, from
	 * iterator and size, so each of them also ends up calling the RemoteCollection.
	 */
	public static class BMPCollection
		extends AbstractCollection
		implements Serializable, IDisposable
			{

			/**
			 * This empty ctor is required for externalization.
			 */
			public BMPCollection () {}
		
			public BMPCollection (RemoteCollection remCol)
				throws RemoteException
				{ _remCol = remCol; }
		
			public Iterator iterator()
				{
				Iterator iter = null;
				
				// AbstractCollection methods cannot declare checked exceptions, so a
				// RemoteException is rethrown as the unchecked EJBException.
				try { iter = _remCol.remoteIterator(); } 
					catch (RemoteException e) 
						{ throw new EJBException("2Unexpected exception: " + e); }
				
				return iter;
				}
		
			public int size()
				{
				int size = 0;
		
				try { size = _remCol.remoteSize(); } 
					catch (RemoteException e) 
						{ throw new EJBException("3Unexpected exception: " + e); }
		
				return size;
				}
		
			public void dispose()
				{
				try { _remCol.remoteDispose(); } 
					catch (RemoteException e) 
						{
						// Disposal failures are logged when error logging is enabled for
						// BMPCollection, then raised as IllegalStateException.
						String msg = message.getString(MID.UNEXPECTED_REMOTE_EXCEPTION);
						if (_logError) _logger.log(this, LogPriority.ERROR, msg, e);
						throw new IllegalStateException(msg);
						}
				}
			
			// attributes
			private RemoteCollection _remCol = null;

			// Logging
			private static Logger _logger = LogManagerFactory.getLogger(BMPCollection.class);
			private static final boolean _logError = LogManagerFactory.shouldLogError(BMPCollection.class);
		
			}

	/**
	 * Delegations to the BMPBaseHome implementation 
	 */
	public EntityBean getFinderBean() {
		// These methods pass calls unchanged to the BMPBaseHomeImpl built in the constructor,
		// which holds bean lookup, context registration and the entity pool.
		return _bmpBaseHomeImpl.getFinderBean();
		}
	public EntityBean getFinderBeanNoSync() {
		return _bmpBaseHomeImpl.getFinderBeanNoSync();
		}
	public EntityBean getEntityBean(Object primaryKey, boolean loadIfMissing)
			throws NoSuchEntityException
		{
		return _bmpBaseHomeImpl.getEntityBean(primaryKey, loadIfMissing);
		}
	public void registerNewEntityContext(PVCEntityContext ctx) {
		_bmpBaseHomeImpl.registerNewEntityContext(ctx);
		}
	public PVCEntityContext deregisterEntityContext(Object primaryKey) {
	    return _bmpBaseHomeImpl.deregisterEntityContext(primaryKey);
		}
	public PVCEntityContext pvcGetPooledEntity() {
		return _bmpBaseHomeImpl.pvcGetPooledEntity();
		}
	public void pvcPoolEntity(PVCEntityContext ctx) {
		_bmpBaseHomeImpl.pvcPoolEntity(ctx);
		}
	public Class getEntityBeanClass() {
	    return _bmpBaseHomeImpl.getEntityBeanClass();
		}
	public EntityBeanManager getEntityBeanManager() {
		return _bmpBaseHomeImpl.getEntityBeanManager();
		}
	  
	public synchronized DataSource getDataSource()
		{
		// Synchronized lazy lookup: the first successful JNDI lookup is cached for all later
		// calls, while a failed lookup throws EJBException and leaves the field null, so the next
		// call retries.
		if (_dataSource == null)
			{
			/*
			 * Use JNDI to retrieve the object
			 */
			String dataSourceName = getDataSourceName();
			try
				{
				Context context =
					JNDISingleton.getSingleton().getContext();
			
				_dataSource =
					(DataSource)context.lookup(dataSourceName);
				}
			catch (Exception e)
				{
				throw new EJBException(
					message.getString(MID.ERR_UNABLE_LOAD_DATASOURCE,
						new Object[] {dataSourceName, e}));
			
				}
	
			} 
			
		return _dataSource;
		}
	  
		/*
		 * Removes the entity with the given key and returns its
		 * context to the pool.
		 */
	public void removeByPrimaryKey(Object primaryKey)
		throws RemoteException, RemoveException
		{
		PVCBMPObject ejbObject =
			(PVCBMPObject) getEJBObject(primaryKey);
				
		// Passing true as loadIfMissing makes the home load a bean that is not currently held
		// before ejbRemove is called.
		EntityBean entityBean = ejbObject.getEntityBean(true);
		// ejbRemove runs before deregistration, so if it throws RemoveException the context stays
		// registered and is not pooled.
		entityBean.ejbRemove();
			
		PVCEntityContext ctx = deregisterEntityContext(primaryKey);
		
		// The context just removed from registration is handed to pvcPoolEntity.
		pvcPoolEntity(ctx);
		}

	  
	/*
	 * CMTxSupport protocols
	 */
	protected TxMethodToken preInvoke(TransactionAttribute methodTxMode)
		throws RemoteException
		{
		// Both protocols go through the CMTxSupport singleton; the token returned here is passed
		// back to postInvoke.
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
		CMTxSupport cmTxSupport = CMTxSupport.getSingleton();
		cmTxSupport.postInvoke(methodTxMode, token, exception);
		}
	
	public OrbHandle getOrbHandle()
		{
		return new PVCHomeOrbHandle(this);
		}

	// Attributes
	
	private Map _ejbObjects = null;
	private Class _ejbObjectClass = null;

	private DataSource _dataSource = null;

	private BMPBaseHome _bmpBaseHomeImpl = null;

	private Constructor _ejbObjectCtor = null;
	
	// Trace and error indicators
	protected static final boolean
		_logContainer = LogManagerFactory.shouldLogTrace(ContainerTrace.class);
		
	private static Logger _logger =
		LogManagerFactory.getLogger(PVCBMPHome.class);
	private static final boolean
		_logTrace = LogManagerFactory.shouldLogTrace(PVCBMPHome.class);
	/*
	 * Messaging
	 */
	private static Message message = Message.getInstance();

	protected final String containerDebugString(String methodName)
		{
		StringBuffer buf = new StringBuffer();
		// Yields, for example, "SomeHome.wrapKeyCollection": the runtime class name passed through
		// Reflector.stripPackage, a dot, then methodName; used for container trace messages.
		buf.append(Reflector.stripPackage(this.getClass().getName()));
		buf.append(".");
		buf.append(methodName);
		return buf.toString();
	}
}
