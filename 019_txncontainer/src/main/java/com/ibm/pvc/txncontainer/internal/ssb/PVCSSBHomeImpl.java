package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.common.PVCHomeHandle;
import com.ibm.pvc.txncontainer.internal.common.PVCHomeOrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.OrbHandle;
import com.ibm.pvc.txncontainer.internal.orb.Remoteable;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.rmi.RemoteException;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Implementation responsibilities:
 * Partial implementation for homes used by with PVCEJBContainer
 * 
 */
public abstract class PVCSSBHomeImpl extends Remoteable implements PVCSSBHome
{

   /*
    * Constructors
    */
   public PVCSSBHomeImpl(Class ejbClass, SSBBeanManager beanManager ) {
      // Sanity test the arguments
      //
      if ( beanManager == null )
         throw new IllegalArgumentException( message.getString(MID.ERR_SSBBEANMGR_IS_NULL) );

      // ejbClass must declare a public constructor taking exactly this home's runtime class. It
      // runs with this home before any subclass constructor body, so it must not depend on
      // subclass state.
      if ( ejbClass == null )
         throw new IllegalArgumentException( message.getString(MID.ERR_EJBOBJECT_IS_NULL) );

      // Set the fields
      _beanManager = beanManager;

      // Create a deployed component instance, this will be "our" singleton object.
      _singletonComponentInstance = 
           (EJBObject)SSBUtils.createDeployedComponent( ejbClass, this );
   }

   /**
    * From javax.ejb.EJBHome
    */
   public HomeHandle getHomeHandle()
   throws RemoteException
   {
      return new PVCHomeHandle( this, getJNDIName() );
   }

   /**
    * From javax.ejb.EJBHome
    */
   public void remove( Handle handle )
   throws RemoteException, RemoveException
   {
    // Just let the object do the remove.
    EJBObject ejb = handle.getEJBObject();
    // The object comes from the handle's create(). PVCSSBObjectImpl.remove itself is empty.
    ejb.remove();
   }

   /**
    * From javax.ejb.EJBHome
    */
   public void remove( Object primaryKey )
   throws RemoveException
   {
      // Session beans have no primary key, so removal by key always fails.
      throw new RemoveException( message.getString(MID.ERR_UNABLE_REMOVE_SSB_NO_KEY) );
   }


   /**
    * From javax.ejb.EJBHome
    */
   public EJBMetaData getEJBMetaData()
   throws RemoteException
   {
      // No metadata is provided; callers always get a RemoteException.
      throw new RemoteException( message.getString(MID.ERR_GETMETADATA_NOT_IMPL) );
   }

   /**
    * Implementation responsibilities:
    * 
    * @return Returns a String
    */   
   public abstract String getJNDIName();


   /*
    * Implementation methods for homes used with PVCEJBContainer
    */

   /**
    * Gets the "singleton" reference for use by "car-carrying" references.
    * 
    * @return A "singleton" EJBObject reference.
    */
    public EJBObject getSingletonComponentInstance()
   {
      return _singletonComponentInstance;
   }

   /**
    * Gets a "pooled" EJBContext
    * 
    * @return Returns the context for the pooled SSB
    */   
   public PVCSSBContext getPooledSessionContext()
   {
      // The context comes from the bean manager's pool and should go back through replaceContext
      // so it can be reused.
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

   public OrbHandle getOrbHandle()
   {
      return new PVCHomeOrbHandle( this );
   }

   /*
    * Private data
    */
   private static Message message = Message.getInstance();
   private SSBBeanManager _beanManager = null;
   /**
    * Built once in the constructor and handed to every pooled context, so all bean instances of
    * this home share one EJBObject reference.
    */
   private EJBObject      _singletonComponentInstance = null;

}
