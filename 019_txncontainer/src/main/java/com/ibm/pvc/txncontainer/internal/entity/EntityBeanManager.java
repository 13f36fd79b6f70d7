/*
 * Manages the instances of one entity bean class, separately for each transaction. Each
 * transaction gets its own EntityContextMap, created on first use by getEntityContextMap, which
 * also registers a BMPHomeResourceConnector with the global transaction manager. txnSync,
 * txnCommit and txnRollback then store, commit or roll back the beans in that map. getEntityBean
 * finds a bean by primary key in the current transaction's map, or builds, activates, registers
 * and optionally loads a fresh one. Every lookup needs a current transaction, and the homes and a
 * shared finder bean are built once in the constructor.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.txn.Resource;
import com.ibm.pvc.txncontainer.internal.txn.Transaction;
import com.ibm.pvc.txncontainer.internal.txn.TransactionManager;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.transaction.SystemException;


public class EntityBeanManager {
	public EntityBeanManager(	String localHomeClassName,
								String remoteHomeClassName,
								String entityBeanClassName )
	{
		// At least one home class name must be given. The other may be null or empty, in which
		// case createHome leaves that home field null.
		PVCUtils.assertOR(	"Existence of remote and local home classes",
							localHomeClassName != null, remoteHomeClassName != null );

	
		if( StringUtils.isEmpty( entityBeanClassName ) )
			throw new IllegalArgumentException( message.getString( MID.ERR_ENTITY_BEAN_CLASS_EMPTY ) );

		_localHome = (BMPLocalHomeImpl)createHome( localHomeClassName );
		_remoteHome = (PVCBMPHome)createHome( remoteHomeClassName );

        try {
			_entityBeanClass = ReflectorUtils.forName( entityBeanClassName );
		} catch (Exception e) {
			String msg = message.getString( MID.ERR_CANT_FIND_ENTITY_BEAN_CLASS, new Object[] { entityBeanClassName } );
			if( _logError )
				_logger.log(this, LogPriority.ERROR, msg, e );

			throw new IllegalArgumentException( msg );
		}	
		
		_transactionToEntityContextMap = new HashMap();
		
		// This must come last, because getPooledEntity needs the bean class and both home fields
		// already set.
		PVCEntityContext finderBeanEntityContext = getPooledEntity();
		_finderBean = finderBeanEntityContext.getEntityBean();
	}

	/**
	 * Creates a fresh instance of the bean class on every call, using its no-argument constructor,
	 * and hands it a new context through setEntityContext.
	 */
	public PVCEntityContext getPooledEntity(  )
	{
		EntityBean entityBean = null;
		try{
			entityBean = (EntityBean)_entityBeanClass.newInstance();
		}catch( Exception e ){
			throw new IllegalArgumentException( message.getString( MID.ERR_UNABLE_INSTANTIATE_ENTITY_BEAN, new Object[] { e } ));
		}

		PVCEntityContext context = new PVCEntityContext( entityBean, _remoteHome, _localHome );

		try {
			entityBean.setEntityContext(context);
		} catch (RemoteException e){
			throw new IllegalStateException( message.getString( MID.ERR_SETENTITYCONTEXT_FAILED, new Object[] { e } ));
		}

		return context;
	}

	protected EntityBean getEntityBean( Object primaryKey, boolean loadIfFromPool  )
		throws NoSuchEntityException
	{
		
		// Only the current transaction's map is consulted, so the same key in another transaction
		// yields a separate instance.
		EntityBean entityBean = getEntityContextMap().getEntityBean( primaryKey );
		
		if ( entityBean == null ) {
			
			PVCEntityContext context = getPooledEntity();
			
			entityBean = context.getEntityBean();
			
			context.deriveEJBLocalObjectFromPrimaryKey( primaryKey );
			context.deriveEJBObjectFromPrimaryKey( primaryKey );
			
			try {
				entityBean.ejbActivate();
			} catch (RemoteException e) {
				cleanupFromFailedEJBLoad( entityBean, context, primaryKey );
				throw new IllegalStateException( message.getString( MID.ERR_UNEXPECTED_REMOTE_EXCEPTION3, e.getMessage() ) );
			}
			
			// Registered before ejbLoad so that cleanupFromFailedEJBLoad can deregister it by key
			// if the load fails.
			registerNewEntityContext( context );
			
			// When false, the bean is activated and registered but ejbLoad is not called.
			if( loadIfFromPool ) {
				try{
					entityBean.ejbLoad();
				} catch ( NoSuchEntityException e) {
					
					cleanupFromFailedEJBLoad( entityBean, context, primaryKey );
					// NoSuchEntityException is rethrown unchanged after cleanup, while a
					// RemoteException becomes IllegalStateException.
					throw e;
				} catch ( RemoteException e ) {
					cleanupFromFailedEJBLoad( entityBean, context, primaryKey );
					throw new IllegalStateException( message.getString( MID.ERR_UNEXPECTED_REMOTE_EXCEPTION4, e.getMessage() ) );
				}
			}
		}
		
		return entityBean;
	}	


	/**
	 * Undoes a partial activation: it drops the key from the transaction's map, passivates the
	 * bean, then unsets and clears the context through poolEntity.
	 */
	protected void cleanupFromFailedEJBLoad(EntityBean entityBean, PVCEntityContext context, Object primaryKey)
	{
		deregisterEntityContext( primaryKey );
		try{
			entityBean.ejbPassivate();
		}catch ( RemoteException e ){
		    throw new EJBException(message.getString(MID.ERR_UNEXPECTED_REMOTE_EXCEPTION5, e.getMessage()));
		}
		poolEntity( context );
	}
	
	public void registerNewEntityContext( PVCEntityContext context )
	{
		getEntityContextMap().addEntityContext( context );
	}

	public PVCEntityContext deregisterEntityContext( Object primaryKey )
	{
		return getEntityContextMap().removeEntityContext( primaryKey );
	}

	public void txnCommit( Transaction txn ) 
		throws SystemException
	{
		EntityContextMap map = null;
		
		// The map is removed under the lock but committed outside it, so other callers are not
		// blocked during ejbStore and ejbPassivate; a later getEntityContextMap for the same
		// transaction would start a new map.
		synchronized( _transactionToEntityContextMap ) {
			map = (EntityContextMap)_transactionToEntityContextMap.remove( txn );
		}
		
		if( null != map ) {
			map.commitEntityBeans();
			
		} else {
			// Unlike txnRollback, committing a transaction that has no map here is an error.
			throw new SystemException( "EntityBeanManager.txnCommit unsuccessful for " + txn );
		}
	}

	public void txnRollback( Transaction txn ) 
		throws SystemException
	{
		EntityContextMap map = null;
		
		synchronized( _transactionToEntityContextMap ) {
			map = (EntityContextMap)_transactionToEntityContextMap.remove( txn );
		}
		// A transaction with no map here enlisted no beans of this class, so rollback does
		// nothing.
		if( null != map ) {
			map.rollbackEntityBeans();
		}
	}

	public void txnSync( Transaction txn ) 
		throws SystemException
	{
		EntityContextMap map = null;
		synchronized( _transactionToEntityContextMap ) {
			// Uses get rather than remove, so after storing, the map stays in place for the later
			// commit or rollback.
			map = (EntityContextMap)_transactionToEntityContextMap.get( txn );
		}
		if( null != map ) {
			map.storeEntityBeans();
		} else {
			throw new SystemException( "EntityBeanManager.txnSync unsuccessful for " + txn );
		}
	}

	/**
	 * Detaches the bean with unsetEntityContext and clears the context; nothing is stored for
	 * reuse in this class.
	 */
	public void poolEntity(PVCEntityContext ctx)
	{
		EntityBean entityBean = ctx.getEntityBean();
		try { 
			entityBean.unsetEntityContext();
		} catch( RemoteException e ) {
			throw new EJBException( e );
		}
		ctx.clear();
	}

	/**
	 * Stores every bean enlisted in the current transaction before returning the shared finder
	 * bean, so the finder works against state already written by ejbStore. getFinderBeanNoSync
	 * skips that step.
	 */
	protected EntityBean getFinderBean(  )
	{
		try {
			getEntityContextMap().storeEntityBeans();
		} catch( SystemException e ) {
		    throw new EJBException( message.getString( MID.ERR_GETFINDERBEAN_FAILED ));
		}
		
		return _finderBean;
	}

	protected EntityBean getFinderBeanNoSync(  )
	{
		return _finderBean;
	}

	public BMPLocalHomeImpl getLocalHome( )
	{
		return _localHome;
	}

	public PVCBMPHome getRemoteHome( )
	{
		return _remoteHome;
	}
	
	public Class getEntityBeanClass( )
	{
		return _entityBeanClass;
	}

	/**
	 * Lazily creates the current transaction's map. The check, the registration and the put all
	 * happen under one lock, so concurrent first calls for a transaction create only one map and
	 * register one connector.
	 */
	protected EntityContextMap getEntityContextMap( )
	{
		
		Transaction txn = getCurrentTransaction();
	
		EntityContextMap map = null;
		
		synchronized( _transactionToEntityContextMap ) {

			map = (EntityContextMap)_transactionToEntityContextMap.get( txn );
			if( map == null ) {
				map = new EntityContextMap();
	
				Resource resource = new BMPHomeResourceConnector( this );
				try {
					TransactionManager.getGlobalTransactionManager().registerResource( resource );
				} catch( Exception e ) {
					// If registration fails, no map is stored, so the next call tries the
					// registration again.
					throw new IllegalStateException( message.getString( MID.ERR_UNABLE_REG_HOME_RSRC_CONNECTOR, new Object[] { e } ));
				}
				_transactionToEntityContextMap.put( txn, map );
			}
		}
		
		return map;
	}
	
	protected Transaction getCurrentTransaction(  )
	{
	
		Transaction transact = null;
		try {
			transact = TransactionManager.getGlobalTransactionManager().getTransaction();
		} catch( SystemException e ) {
	        throw new IllegalStateException( message.getString( MID.ERR_UNABLE_GET_CURR_TXN ));
		}
		// Every per-transaction operation depends on this, so getEntityBean, getFinderBean and the
		// context registration methods fail here when called outside a transaction.
		if( transact == null ) {
	        throw new IllegalStateException( message.getString( MID.ERR_NOT_ASSOC_WITH_TXN ));
		}
		return transact;
	}
	/**
	 * Builds a home reflectively through a public constructor whose single parameter type is
	 * exactly this object's runtime class; an empty name returns null. Constructor exceptions and
	 * lookup failures both become IllegalArgumentException.
	 */
	protected Object createHome( String aClassName )
	{
		Object aClass = null;
		if( ! StringUtils.isEmpty( aClassName ) ) {
			try {
				Class clazz = ReflectorUtils.forName(aClassName);
				
				Class[] paramTypes = new Class[] { this.getClass() };
				Constructor constructor = clazz.getConstructor(paramTypes);
				
				Object[] params = new Object[] { this };
				aClass = constructor.newInstance( params );
			} 
			catch(InvocationTargetException e) {
		    	Throwable t = e.getTargetException();
		    	throw new IllegalArgumentException( message.getString( MID.ERR_UNABLE_EJB_HOME_CTOR_FAILED, new Object[] {t} ) );
		    }
			catch ( Exception e ) {
				throw new IllegalArgumentException( message.getString( MID.ERR_UNABLE_EJB_HOME_NEW_FAILED, e.getMessage() ) );
			}
		}
		return aClass;
	}

	private Class _entityBeanClass = null;

	private BMPLocalHomeImpl _localHome = null;

	private PVCBMPHome _remoteHome = null;


	/**
	 * One bean instance shared by all callers of getFinderBean; it is never put into any
	 * transaction's map.
	 */
	private EntityBean _finderBean = null;
	
	
	
	/**
	 * Maps each Transaction to its EntityContextMap, and every read or write in the methods
	 * synchronizes on this map.
	 */
	private Map _transactionToEntityContextMap = null;
	
	private static Message message = Message.getInstance( );
	private static Logger _logger = LogManagerFactory.getLogger( EntityBeanManager.class );

	private final static boolean _logFatal = LogManagerFactory.shouldLogFatal( EntityBeanManager.class );
	private final static boolean _logError = LogManagerFactory.shouldLogError( EntityBeanManager.class );
	private final static boolean _logWarning = LogManagerFactory.shouldLogWarning( EntityBeanManager.class );
	private final static boolean _logInfo = LogManagerFactory.shouldLogInfo( EntityBeanManager.class );
	private final static boolean _logDebug = LogManagerFactory.shouldLogDebug( EntityBeanManager.class );
	private final static boolean _logTrace = LogManagerFactory.shouldLogTrace( EntityBeanManager.class );
}
