/*
 * Handle for a stateless session bean that stores only its home's handle. getEJBObject resolves
 * the home and reflectively calls the home's public no-argument create method, so each call
 * returns whatever that create produces rather than a stored object.
 */
package com.ibm.pvc.txncontainer.internal.ssb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * Implementation responsibilities:
 * Represents Handle interface
 * 
 */
public class PVCSSBHandle implements Handle
{
   /*
    * Constructor
    */
   protected PVCSSBHandle( HomeHandle homeHandle )
   {
      _homeHandle = homeHandle;
   } 

   /**
    * From javax.ejb.Handle
    */
   public EJBObject getEJBObject()
   throws RemoteException
   {

      // Outside the try, so a RemoteException from resolving the home propagates unwrapped.
      EJBHome myHome = _homeHandle.getEJBHome();
      Class myHomeClass = myHome.getClass();
      EJBObject retVal = null;

      try {

         Class[]  createParmSignature = new Class[0];
         // getMethod finds only a public create with no parameters; if there is none, the
         // NoSuchMethodException is wrapped below.
         Method   createMethod        = myHomeClass.getMethod( "create", createParmSignature );

         Object[] createParms = new Object[]{};
         retVal = (EJBObject) createMethod.invoke( myHome, createParms );

      } catch ( Exception e) {
         // Lookup failures, a failed cast, and exceptions thrown inside create (arriving as
         // InvocationTargetException) all become a RemoteException whose message includes the
         // caught exception.
         throw new RemoteException( message.getString(MID.ERR_UNABLE_CREATE_SSB_INST, new Object[] { e }) );
      }

      return retVal;
   }

   /*
    * Private data
    */
   private HomeHandle _homeHandle = null;
   private static Message message = Message.getInstance();

}
