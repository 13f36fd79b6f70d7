/*
 * Builds a component object by reflection, calling its public constructor whose single parameter
 * type is exactly the home's runtime class. Both home classes in this package use it to make their
 * singleton component instance.
 */
package com.ibm.pvc.txncontainer.internal.ssb;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Implementation responsibilities: Utility methods for use by other classes
 * 
 */

public class SSBUtils
{

   public static Object createDeployedComponent( Class deployedComponentClass,
                                                 Object home )
   {

      Object deployedComponent = null;

      try
      {
         // Uses home.getClass(), not a supertype, so a constructor declared for a parent type of
         // the home won't match. A null home throws NullPointerException here, which the catch
         // below wraps.
         Class[] ctorSig = { home.getClass() };
         Constructor ctor = deployedComponentClass.getConstructor( ctorSig );
         Object[] ctorParams = { home };
         deployedComponent = ctor.newInstance( ctorParams );
      }
      catch ( InvocationTargetException e )
      {
         // Unwrapped so the message shows the constructor's own failure rather than the reflection
         // wrapper.
         Throwable t = e.getTargetException();
         String message = "Deployed component ctor threw exception: " + t;
         throw new IllegalArgumentException( message );
      }
      catch ( Exception e )
      {
         throw new IllegalArgumentException(
          "Cannot instantiate deployedComponent for EJB, class = " + 
           deployedComponentClass.getName() + ": " + e );
      }

      return deployedComponent;

   }

}
