package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Implementation responsibilities:
 * Partial implementation for the local homes with ssb's
*/

public abstract class SSBLocalHomeImpl implements EJBLocalHome
{

	/*
	 * Constructors 
	 */
	public SSBLocalHomeImpl( Class elementClass, SSBBeanManager beanManager )
	{
		// Sanity test the argments
		//
		if ( elementClass == null )
			throw new IllegalArgumentException( message.getString(MID.ERR_EJBLOCALOBJECT_IS_NULL) );

		// elementClass needs a public constructor taking exactly this home's runtime class. It
		// runs with this home before any subclass constructor body.
		if ( beanManager == null )
			throw new IllegalArgumentException( message.getString(MID.ERR_SSBBEANCLASS_IS_NULL) );

 		// Set the fields
		_beanManager = beanManager;

		// Create a deployed component instance. This one will serve as our
         // "singleton" for this class.
         _singletonComponentInstance = 
          (EJBLocalObject)SSBUtils.createDeployedComponent( elementClass, this );
	
	}

	/**
	 * From javax.ejb.EJBLocalHome 
	 */
	public void remove( Object primaryKey )
	throws RemoveException
	{	
		// Session beans have no primary key. This throws the unchecked EJBException, not the
		// declared RemoveException.
		throw new EJBException( message.getString(MID.ERR_SSB_DOES_NOT_EXPOSE_PK) );
	}

    /**
	 * @return The home's JNDI name
	 */
	public abstract String getJNDIName();

	/**
	 * Gets the "singleton" reference for use by "car-carrying" references.
	 * 
	 * @return A "singleton" EJBLocalObject reference.
	 */
	public EJBLocalObject getSingletonComponentInstance()
	{
	  return _singletonComponentInstance;
	}

	/**
	 * Gets a "pooled" EJBContext
	 * 
	 * @return Returns the context for the pooled object.
	 */
	public PVCSSBContext getPooledSessionContext()
	{
		// This delegates to the bean manager's pool; hand the context back through replaceContext.
		return _beanManager.getPooledSessionContext();
	}

	/**
	 * Replaces a pooled context.
	 * 
	 * @param context The context to return to the pool.
	 */	
	public void replaceContext( PVCSSBContext context )
	{
		_beanManager.replaceContext( context );
	}

	/*
	 * Private data
	 */   
	private SSBBeanManager   _beanManager = null;
	/**
	 * It is created once in the constructor, and every pooled context returns it from
	 * getEJBLocalObject.
	 */
	private EJBLocalObject _singletonComponentInstance = null;
	private static Message message = Message.getInstance();
   
}
