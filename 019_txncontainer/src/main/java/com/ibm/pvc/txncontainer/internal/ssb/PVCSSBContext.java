/*
 * Session context handed to a pooled stateless session bean. It holds the bean together with the
 * remote and local homes and component objects. The pool fills these with each home's singleton
 * component instance, so every context from one bean manager returns the same EJBObject or
 * EJBLocalObject. Either view may be absent, but not both, and asking for a missing one throws
 * IllegalStateException.
 */
package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.common.PVCEJBContext;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Implementation responsibilities:
 * Represents SessionContext interface
 * 
 */
public class PVCSSBContext extends PVCEJBContext implements SessionContext
{

   /* 
    * Constructor 
    */
   protected PVCSSBContext( EJBHome   remoteHome,
                            EJBObject remoteObject,
                            EJBLocalHome localHome,
                            EJBLocalObject localObject,
                            SessionBean sessionBean )
   {
      super( remoteHome, localHome );

      // Sanity test the arguments
      //
      if ( ( remoteObject == null ) && ( localObject == null ) )
         throw new IllegalArgumentException( message.getString(MID.ERR_REMOTE_LOCAL_EJB_CTXT_NULL) );
   
      if ( sessionBean == null )
         throw new IllegalArgumentException( message.getString(MID.ERR_SSB_IS_NULL) );

      // Set the fields
      //
      setPVCEJBObject( remoteObject );
      // Either object may be null here as long as the other is not; the getters below turn a
      // stored null into an exception instead of returning it.
      setPVCEJBLocalObject( localObject );
      _sessionBean = sessionBean;
      
   }

   /**
    * From javax.ejb.SessionContext
    */
   public EJBObject getEJBObject()
   {
      EJBObject ejbObject = getPVCEJBObject();

      // Null when the bean has no remote home, since the pool then passes a null remote object, so
      // a bean with only a local view fails here.
      if ( ejbObject == null )
         throw new IllegalStateException( message.getString(MID.ERR_EJBOBJECT_IS_NULL) );

      return ejbObject;
   }

   /**
    * From javax.ejb.SessionContext
    */
   public EJBLocalObject getEJBLocalObject()
   {
      EJBLocalObject ejbLocalObject = getPVCEJBLocalObject();

      // Null when the bean has no local home; the same rule as getEJBObject, applied to the local
      // view.
      if ( ejbLocalObject == null )
         throw new IllegalStateException( message.getString(MID.ERR_EJBLOCALOBJECT_IS_NULL) );
      
      return ejbLocalObject;
   }
   

   /**
    * Gets the sessionBean 
    * 
    * @return Returns a SessionBean
    */
   public SessionBean getSessionBean() {
      return _sessionBean;
   }

   /**
    * No session bean here is a web service endpoint (EJB 2.1), so there is no message context.
    */
   public javax.xml.rpc.handler.MessageContext getMessageContext() throws IllegalStateException {
      // Always throws, whatever state the bean or context is in.
      throw new IllegalStateException("getMessageContext() not supported");
   }
   
   private static Message message = Message.getInstance();

   /*
    * Private data
    */
   private SessionBean _sessionBean = null;
   
}
