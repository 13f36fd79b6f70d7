package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.Pool;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;

/**
 * Implementation responsibilities:
 * Manages bean life cycle and other bean instance based work for SSB's.
 */
public class SSBBeanManager
{
   /*
    *  Constructor
    */
   public SSBBeanManager( String localHomeClassName,
                          String remoteHomeClassName,
                          String sessionBeanClassName )
   {
      try {
         // At least one home class name must be non-null. createHome also yields null for an empty
         // name, so either home field may stay null.
         PVCUtils.assertOR( "Existence of remote and local home classes", 
                             localHomeClassName != null, 
                             remoteHomeClassName != null );

         if ( StringUtils.isEmpty( sessionBeanClassName ))
            throw new IllegalArgumentException( message.getString(MID.ERR_SSBBEANCLASS_IS_NULL) );

         // The homes are built before the pool exists. Their constructors receive this manager but
         // must not ask it for a pooled context, since _contextPool is still null.
         _localHome = (SSBLocalHomeImpl) createHome( localHomeClassName );
         _remoteHome = (PVCSSBHomeImpl) createHome( remoteHomeClassName );
         // The bean class and both homes must be set before the pool below is created, because
         // ContextPool.create reads them through the getters. The pool keeps up to 10 free
         // contexts and allows at most 50 in use.
         _sessionBeanClass = ReflectorUtils.forName( sessionBeanClassName );

         // Create the context (and bean) pools.
         // ToDo:  Get limits from configuration.
         //
         _contextPool = new ContextPool( 10, 50, this );
      } catch ( Throwable t ) {
         // Checked exceptions pass through undeclared
         throw SSBBeanManager.<RuntimeException>sneakyThrow( t );
      }
   }

   /**
    * Gets the _localHome
    * 
    * @return Returns a SSBLocalHomeImpl
    */
   public SSBLocalHomeImpl getLocalHome() {
      return _localHome;
   }

   /**
    * Gets the _remoteHome
    * 
    * @return Returns a PVCSSBHomeImpl
    */
   public PVCSSBHomeImpl getRemoteHome() {
      return _remoteHome;
   }

   /**
    * @return the bean class.
    */
   public Class getSessionBeanClass()
   {
      return _sessionBeanClass;
   }

   public void replaceContext (PVCSSBContext context) {
      _contextPool.replace(context);
   }
   
   /**
    * @return a session context
    */
   public PVCSSBContext getPooledSessionContext()
   {
      PVCSSBContext context = null;

      // get session context, get/create bean from pool.
      //
      try {
      		// Pool failures are reported as IllegalArgumentException carrying the cause's text.
      		context = (PVCSSBContext) _contextPool.get();
      	} catch (Exception e) {
			throw new IllegalArgumentException( 
			 				message.getString(MID.ERR_UNABLE_GET_SSBCONTEXT_POOL, new Object[] { e }) );
      	}

      // Set the context on the bean...
      //
      try {
      		// setSessionContext runs every time a context is handed out, including reused ones. It
      		// always runs after ejbCreate, which already ran in ContextPool.create.
      		SessionBean sessionBean = context.getSessionBean();
      		sessionBean.setSessionContext(context);
      	} catch ( RemoteException e ) {
			throw new IllegalStateException(
			 message.getString(MID.ERR_DEPRECATED_REMOTEEXCEPTION, new Object[] { "SessionBean.setSessionContext()", e}) );
       } 
      return context;
   }

   /**
    * Services constructors or create methods. All homes defined for
    * SSB's have a constructor taking the bean manager.
    * 
    * @param homeClassName Name of the home class in question.
    * @return <code>Object</code> or <code>null</code> for non-specified homes.
    */
   protected Object createHome( String homeClassName )
   {
      Object home = null;

      if ( !StringUtils.isEmpty( homeClassName ))
      {
         try {
            Class  homeClass =
             ReflectorUtils.forName( homeClassName );
            // getConstructor matches exact parameter types, so the home must declare a public
            // constructor taking this manager's runtime class.
            Class[] ctorSig = { this.getClass() };
            Constructor ctor = homeClass.getConstructor( ctorSig );
            Object[] ctorParams = { this };
            home = ctor.newInstance( ctorParams );
         }
         catch ( InvocationTargetException e ) {
            // The target is unwrapped so that the error names what the home constructor threw, not
            // the reflection wrapper.
            Throwable t = e.getTargetException();
            String message = "Home ctor threw exception: " + t;
            throw new IllegalArgumentException( message );
         }
         catch ( Exception e )
         {
            throw new IllegalArgumentException( 
             message.getString(MID.ERR_UNABLE_INSTANT_EJB_HOME, new Object[] { homeClassName, e}) );
         }
      }

      return home;
   }


   /*
    * Context pool
    */
   static class ContextPool extends Pool
   {
      /**
       * @param maximumFreePool Maximum number of free instances to retain
       * @param maximumAllocatedInstances Maximum number of instances
       * that can be in use at any one time.
       * @param beanManager Manager creating the pool
       */      
       ContextPool( int maximumFreePool,
                   int maximumAllocatedInstances,
                   SSBBeanManager beanManager )
                   throws ClassNotFoundException
      {
         super( loadContextClass(), maximumFreePool, maximumAllocatedInstances );
         _beanManager = beanManager;
      }

      /*
       * Lazy lookup of the context class.  Done once, the first time
       * a ContextPool is instantiated.
       */
      private static Class loadContextClass() throws ClassNotFoundException
      {
         // The class is cached in a static field without synchronisation, so concurrent first
         // calls may each look it up and store it.
         Class c = contextClass;
         if ( c == null ) {
            try {
               c = Class.forName("com.ibm.pvc.txncontainer.internal.ssb.PVCSSBContext");
            } catch (ClassNotFoundException e) {
               // It is turned into an Error, so the declared ClassNotFoundException never leaves
               // this method.
               throw new NoClassDefFoundError(e.getMessage());
            }
            contextClass = c;
         }
         return c;
      }

      /**
       * From Pool
       *  
       * @return
       * @throws Exception
       */
      protected Object create() throws Exception
      {
         PVCSSBHomeImpl     remoteHome = _beanManager.getRemoteHome();
         SSBLocalHomeImpl   localHome  = _beanManager.getLocalHome();
         Class        sessionBeanClass = _beanManager.getSessionBeanClass();

         // The bean class needs an accessible no-argument constructor.
         SessionBean sessionBean = (SessionBean) sessionBeanClass.newInstance();


         // SessionContext.getEJBObject() Semantics are "singleton"...
         //
         EJBObject remoteSingletonComponentInstance = null;
         // Every context shares the home's single component object, so getEJBObject returns the
         // same reference for all bean instances. A missing home leaves its reference null, which
         // PVCSSBContext accepts only when the other reference is set.
         if ( remoteHome != null )
         {
            remoteSingletonComponentInstance = 
             remoteHome.getSingletonComponentInstance();
         }

         EJBLocalObject localSingletonComponentInstance = null;
         if ( localHome != null )
         {
             localSingletonComponentInstance = 
             localHome.getSingletonComponentInstance();
         }

         // Create the context...
         //
         PVCSSBContext context =
            new PVCSSBContext( remoteHome, remoteSingletonComponentInstance,
                               localHome,  localSingletonComponentInstance,
                               sessionBean );

         // Set the context on the bean, then call ejbCreate
         sessionBean.setSessionContext( context );
         SSBBeanManager.invokeEJBCreate( sessionBean );
         return context;
      }

      /**
       * From Pool
       */
      protected void destroy( Object instance )
      {
         SessionBean sessionBean =
            ( (PVCSSBContext) instance ).getSessionBean();
         try {
            // This is called when the pool discards a context. The RemoteException is rewrapped as
            // unchecked because destroy declares no checked exceptions.
            sessionBean.ejbRemove();
         } catch ( RemoteException e ) {
            throw new EJBException(
             "Unexpected (deprecated) RemoteException: " + e );
         }
      }

      /*
       * Private ContextPool data
       */
      private SSBBeanManager _beanManager = null;
      static                 Class contextClass;

   } // ContextPool


   /**
    * Calls bean's ejbCreate method.
    * 
    * @throws IllegalArgumentException
    */
   static void invokeEJBCreate( SessionBean sessionBean )
   throws IllegalArgumentException
   {
      Method ejbCreate = null;

      // Get bean's create method
      //
      try {
         Class sessionBeanClass = sessionBean.getClass();
         // Only a public no-parameter ejbCreate is found, whether declared on the bean's own class
         // or inherited from a superclass.
         ejbCreate = sessionBeanClass.getMethod( "ejbCreate" );
      } catch ( Exception e ) {
         throw new IllegalArgumentException( 
          "Problem getting ejbCreate method from ssb " +
            sessionBean.getClass() + ": " + e );
      }

      // Invoke the create method
      //   
      try {
         ejbCreate.invoke( sessionBean );
      } catch ( InvocationTargetException e ) {
         // Every failure becomes IllegalArgumentException carrying the cause's text, not the cause
         // itself.
         Throwable t = e.getTargetException();
         String message = "ssb " +
          sessionBean.getClass() + "ejbCreate() threw exception: " + t;
         throw new IllegalArgumentException( message );
      } catch ( Exception e ) {
         throw new IllegalArgumentException( 
          "Problem invoking ejbCreate on ssb " +
            sessionBean.getClass() + ": " + e );
      }
   }

   /*
    * Rethrows any throwable without declaring it.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
   {
      // The unchecked cast is erased, so the original throwable is rethrown unchanged, checked or
      // not, although the caller declares none. The return type only lets callers write throw,
      // which ends the path for the compiler.
      throw (T) thrown;
   }

   /*
    * Private SSBBeanManager data
    */
   private Pool                 _contextPool = null;
   private Class                _sessionBeanClass = null;
   private SSBLocalHomeImpl     _localHome = null;
   private PVCSSBHomeImpl       _remoteHome = null;
   private static Message       message = Message.getInstance();

}
