/*
 * Holds the entity contexts enlisted in one transaction, keyed by primary key. Contexts are added
 * and removed one at a time as beans are activated or cleaned up, and three bulk methods walk all
 * of them. Commit stores and then passivates each bean, rollback only passivates, and store only
 * calls ejbStore and leaves beans active. The bulk methods stop at the first failing bean and
 * throw SystemException, so beans later in iteration order are not processed.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EntityBean;
import javax.transaction.SystemException;


class EntityContextMap {

	protected EntityContextMap()
	{
		_contextsMap = new HashMap();
	}

	/**
	 * Duplicates are rejected rather than replaced, so a key maps to at most one context per
	 * transaction.
	 */
	protected synchronized void addEntityContext( PVCEntityContext context )
	{
		Object primaryKey = context.getPrimaryKey( );

		if( _contextsMap.get( primaryKey )!=null ) {

			String msg = message.getString( MID.ERR_EJB_KEY_ALREADY_EXISTS, new Object[] { primaryKey } );
			if( _logError )
				_logger.log(this, LogPriority.ERROR, msg );

		    throw new IllegalArgumentException( msg );
		}
		_contextsMap.put( primaryKey, context );
	}


	/**
	 * Returns null when the key has no context, which the manager's getEntityBean takes as the cue
	 * to create one; a context whose bean is null is treated as an error.
	 */
	protected EntityBean getEntityBean( Object primaryKey )
	{
		PVCEntityContext context = getEntityContext( primaryKey );
		EntityBean entity=null;
		if( context != null ) {
			entity=context.getEntityBean( );
			if( entity==null ){

				String msg = message.getString( MID.ERR_EJB_KEY_NOT_ASSOC_CONTEXT );
				if( _logError )
					_logger.log(this, LogPriority.ERROR, msg );

				throw new IllegalArgumentException( msg );
			}
		}
		return entity;
	}
	
	protected synchronized PVCEntityContext getEntityContext( Object pk )
	{
		// A null key is rejected here rather than passed to HashMap, which would accept it.
		if( pk==null )
		{
			String msg = message.getString( MID.ERR_EJB_KEY_IS_NULL );
			if( _logError )
				_logger.log(this, LogPriority.ERROR, msg );

		    throw new IllegalArgumentException( msg );
		}
		return (PVCEntityContext)_contextsMap.get(pk);
	}

	protected PVCEntityContext removeEntityContext( Object primaryKey )
	{
		if( primaryKey==null )
		{
			String msg = message.getString( MID.ERR_EJB_KEY_IS_NULL );
			if( _logError )
				_logger.log(this, LogPriority.ERROR, msg );

		    throw new IllegalArgumentException( msg );
		}

		// Removing a key that is not present is an error, not a no-op.
		Object temp = _contextsMap.remove( primaryKey );
		if( temp==null ){

			String msg = message.getString( MID.ERR_EJB_KEY_DOES_NOT_EXIST, new Object[] { primaryKey } );
			if( _logError )
				_logger.log(this, LogPriority.ERROR, msg );

		    throw new IllegalArgumentException( msg );
		}

		return (PVCEntityContext)temp;
	}
	
	public void commitEntityBeans(  )
		throws SystemException
	{
		Collection contextsToSync = _contextsMap.values();
		Iterator contextIterator = contextsToSync.iterator();

		while( contextIterator.hasNext() ) {

			PVCEntityContext context = (PVCEntityContext)contextIterator.next();
			EntityBean entity = context.getEntityBean();
			try{
				entity.ejbStore();
				entity.ejbPassivate();
			} catch ( Exception e ){
				

				// The message names only the bean class, and the cause goes to the log when error
				// logging is on.
				String msg = message.getString( MID.ERR_EJB_STORE_PASSIVATE_EXCEPTION, new Object[] { ((Object)entity).getClass().getName() } );
				if( _logError ){
					_logger.log(this, LogPriority.ERROR, msg, e );
				}

				throw new SystemException( msg );
			}
		}
		// Reached only when every bean was stored and passivated, since an exception skips this
		// dispose call.
		if (contextIterator instanceof IDisposable) {
			((IDisposable) contextIterator).dispose();
		}
	}

	public void rollbackEntityBeans()
		throws SystemException
	{
		Collection contextsToSync = _contextsMap.values();
		Iterator contextIterator = contextsToSync.iterator();

		while( contextIterator.hasNext() ) {
			
			PVCEntityContext context = (PVCEntityContext)contextIterator.next();
			EntityBean entity = context.getEntityBean();
			try{
				// There is no ejbStore on rollback, so bean state is not written back.
				entity.ejbPassivate();
			} catch( Exception e ){
				
				String msg = message.getString( MID.ERR_EJB_PASSIVATE_EXCEPTION, new Object[] { ((Object)entity).getClass().getName() } );
				if( _logError )
					_logger.log(this, LogPriority.ERROR, msg, e );

				throw new SystemException( msg );
			}
		}
		if (contextIterator instanceof IDisposable) {
			((IDisposable) contextIterator).dispose();
		}
	}


	/**
	 * Called by txnSync and getFinderBean; afterwards the beans remain in the map and stay active.
	 */
	public void storeEntityBeans()
		throws SystemException
	{
		Collection contextsToSync = _contextsMap.values();
		Iterator contextIterator = contextsToSync.iterator();

		while( contextIterator.hasNext() ) {
			
			PVCEntityContext context = (PVCEntityContext)contextIterator.next();
			EntityBean entity = context.getEntityBean();
			try{
				entity.ejbStore();
			} catch( Exception e ){
				
				String msg = message.getString( MID.ERR_EJB_STORE_EXCEPTION, new Object[] { ((Object)entity).getClass().getName(), e } );
				if( _logError )
					_logger.log(this, LogPriority.ERROR, msg, e );

				throw new SystemException( msg );
			}
		}
	}

	
	/**
	 * Maps each primary key to its PVCEntityContext.
	 */
	private Map _contextsMap = null;

	private static Message message = Message.getInstance( );
	
	private static final Logger _logger = LogManagerFactory.getLogger( EntityContextMap.class );
	private static final boolean _logError = LogManagerFactory.shouldLogError( EntityContextMap.class );
}
