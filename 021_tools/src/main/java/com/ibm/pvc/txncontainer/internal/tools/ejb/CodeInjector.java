/*
 * Static helpers that write shared fragments of generated EJB method source into a StringBuffer. A
 * generated method is assembled in order: injectPreInvoke opens the token and the try block, the
 * caller writes the bean call, injectPostInvokeExceptionHandling writes catch blocks and an
 * optional finally, and injectPostInvoke writes the post-invoke call, the return and the closing
 * brace. generateMethodPrefix picks the container method names for local, remote and client disco
 * modes. The fragments agree on the generated names token, context and p0, p1 and so on, which
 * callers must also use.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.lang.reflect.Method;

public class CodeInjector
{
   /**
    * Names of the local arrays that injectLogMe declares in generated code and passes to
    * discoLogMethod.
    */
   private static final String FORMAL_PARAMETER_TYPES = "formalParameterTypes";
   private static final String ARGS = "args";
   /**
    * Must match the parameter names p0, p1 and so on that the deployers write in generated
    * signatures.
    */
   private static final String ARG_PREFIX = "p";
   // Declared exceptions of these types are not treated as application
   // exceptions when generating the catch blocks.
   private static final Class[] _exceptionsToFilter =
   {
     java.rmi.RemoteException.class,
     java.lang.RuntimeException.class
   };

   // =====================================================================
   // injectors
   // =====================================================================
   protected static void injectPreInvoke(
      StringBuffer   buf,
      Method         method,
      boolean        isLocal,
      TransactionAttribute  txAttr,
      DiscoMode      discoMode,
      String         nameOfReturnIvar,
      String         typeOfReturnIvar)
   {
     // Within the generated code the transaction attribute is referred to by the name of its
     // constant, not by its value.
     String txAttrName = txAttr.getConstantName();
     // A caller-supplied type replaces the method's declared return type in the generated variable
     // declaration.
     String returnType = typeOfReturnIvar;
     if (typeOfReturnIvar == null){
       returnType = Reflector.getClassName(method.getReturnType());
     }
     // Decides the initial value: object types start at null, primitives at Reflector's default
     // value for that type.
     boolean returnTypeIsObject = !Reflector.isPrimitive(returnType);

     Class returnTypeClass = method.getReturnType();
     boolean returnsValue =  ! returnTypeClass.equals(Void.TYPE);

    // Only a remote call in client disco mode gets a DiscoMethodToken; every other combination
    // uses TxMethodToken.
    if (DiscoMode.CLIENT == discoMode && !isLocal)
    {
      buf.append("    final com.ibm.oats.disco.client.DiscoMethodToken ");
    }
    else
    {
      buf.append("    final com.ibm.pvc.txncontainer.internal.txn.TxMethodToken ");
    }

     buf.append("token = ");

     // The prefix plus "reInvoke" forms the call, for example "p" gives preInvoke and
     // "discoLocalP" gives discoLocalPreInvoke.
     generateMethodPrefix(buf, isLocal, discoMode);
     buf.append("reInvoke\n" +
       "      (" + txAttrName + ");" + "\n");

     // The variable is assigned before try so that Java's definite-assignment rule allows the
     // return after the catch blocks.
     if (returnsValue) {
       buf.append("    ");
       buf.append(returnType + " " + nameOfReturnIvar + " = ");
         if (returnTypeIsObject)
         {
          buf.append("null;\n");
         }
         else
         {
           buf.append(Reflector.getDefaultValue(returnType) + ";" + "\n");
         }
     }

     // Leaves an open try block and a six-space indent, so the caller's next text becomes the
     // first statement inside it.
     buf.append("    try {\n");
     buf.append("      ");

   }
   /**
    * Uses the method's own return type for the return variable.
    */
   protected static void injectPreInvoke(
      StringBuffer   buf,
      Method         method,
      boolean        isLocal,
      TransactionAttribute  txAttr,
      DiscoMode      discoMode,
      String         nameOfReturnIvar)
   {
    injectPreInvoke(buf, method, isLocal, txAttr, discoMode, nameOfReturnIvar, null);
   }

   /**
    * Writes the normal-path post-invoke call with the token, an optional return (cast when
    * typeOfCastReturnIvar is given), and the closing brace of the generated method.
    */
   protected static void injectPostInvoke(
      StringBuffer   buf,
      Method         method,
      boolean        isLocal,
      TransactionAttribute  txAttr,
      DiscoMode      discoMode,
      String         nameOfReturnIvar,
      String         typeOfCastReturnIvar)
   {

     buf.append("\n    // no exception -- commit if necessary\n");
     buf.append("    ");
     generateMethodPrefix(buf, isLocal, discoMode);
     buf.append("ostInvoke(\n");
     buf.append("      " + txAttr.getConstantName() + ", token);" + "\n");

     // A null name means no return statement, which is how void methods are handled.
     if (nameOfReturnIvar != null) {
       buf.append("    return (");
       if (typeOfCastReturnIvar != null){
         buf.append("(" + typeOfCastReturnIvar + ") ");
       }
       buf.append(nameOfReturnIvar + ");" + "\n");
     }

     buf.append("  }\n\n");
   }


   /**
    * Same as the full form with no cast on the returned value.
    */
   protected static void injectPostInvoke(
      StringBuffer   buf,
      Method         method,
      boolean        isLocal,
      TransactionAttribute  txAttr,
      DiscoMode      discoMode,
      String         nameOfReturnIvar)
   {
    injectPostInvoke(buf, method, isLocal, txAttr, discoMode, nameOfReturnIvar, null);
   }



   /**
    * Writes one catch per declared application exception, each of which calls postInvoke and
    * rethrows, then a catch of Throwable that passes the exception to postInvoke.
    */
   protected static void injectPostInvokeExceptionHandling(
      StringBuffer buf,
      Method method,
      boolean isLocal,
      String txAttrName,
      DiscoMode  discoMode,
      boolean    isSSB)
   {

     // Removes RemoteException and RuntimeException from the declared exceptions, so those
     // exceptions fall through to the Throwable catch.
     Class[] applicationExceptions = Reflector.filterExceptions(
        method, _exceptionsToFilter, false);
     int numberOfApplicationExceptions = applicationExceptions.length;
      // ==================================================================
      // next case: exception not null, but can be propagated
      // ==================================================================

     for (int i = 0; i < numberOfApplicationExceptions; i++)
     {

       Class appException = applicationExceptions[i];

       buf.append("    catch (" + appException.getName() + " e) {" + '\n');

       buf.append("    ");
       generateMethodPrefix(buf, isLocal, discoMode);
       buf.append("ostInvoke(\n" +
         "        " + txAttrName + ", token);" + "\n");

       // The application exception is rethrown unchanged after the post-invoke call.
       buf.append("      throw e;\n");
       buf.append("    }\n");
     }

      // ==================================================================
      // next case: exception not null, but cannot be propagated
      // ==================================================================
     buf.append("    catch (Throwable e) {\n");
     if (isLocal)
     {
       buf.append("      // Will throw TransactionRolledbackLocalException \n");
     }
     else
     {
       buf.append("      // Will throw TransactionRolledbackException\n");
     }

     // This three-argument post-invoke receives the exception; the generated comments above it say
     // it throws a rolled-back exception.
     buf.append("      ");
     generateMethodPrefix(buf, isLocal, discoMode);
     buf.append("ostInvoke(\n" +
       "        " + txAttrName + ", token, e);" + "\n");

     buf.append("    }\n");

     // Only session-bean callers get the finally block that returns the pooled context to the
     // home.
     if (isSSB)
     {
       buf.append("    finally {\n");
       buf.append("      getHome().replaceContext(context);\n");
       buf.append("    }\n");
     }
   }


   /**
    * Treats the method as remote.
    */
   protected static TransactionAttribute getTxAttr(Method method, BeanDD beanDD,
     boolean isHomeInterface){
     return getTxAttr(method, beanDD, isHomeInterface, false);
   }

   protected static TransactionAttribute getTxAttr(Method method, BeanDD beanDD,
     boolean isHomeInterface, boolean isLocal){

     // Passing the parameter types as well as the name lets the descriptor tell overloaded methods
     // apart.
     String[] parms = Reflector.getParameterArray(method);
     TransactionAttribute txAttr = beanDD.getTransactionAttribute(
       method.getName(), parms, isHomeInterface, isLocal);
     return txAttr;
   }

   /**
    * Generates a guarded discoLogMethod call that receives the method name, the return value or
    * null, and arrays of the formal parameter types and argument values.
    */
   protected static void injectLogMe(
      StringBuffer buf,
      String indent,
      Method method,
      String retValName)
  {
    buf.append(indent + "if (token.shouldLog()) " + "{" + '\n');
    Reflector.initFormalParameterTypes(
      buf, indent + "  ", FORMAL_PARAMETER_TYPES, method);
    Reflector.initArgs(buf, indent + "  ", ARGS, ARG_PREFIX, method);

    buf.append(indent + "  " + "discoLogMethod(");
    buf.append("\"" + method.getName() + "\"" + ", ");

    Class  returnTypeClass = method.getReturnType();
    boolean returnsValue =  ! returnTypeClass.equals(Void.TYPE);
    String   returnType = Reflector.getClassName(method.getReturnType());

    if (returnsValue)
    {
      // A primitive return value is boxed in a new wrapper object, for example an int retVal
      // becomes new Integer(retVal) if Reflector maps int to Integer.
      boolean  isPrimitiveRetval = Reflector.isPrimitive(returnTypeClass.getName());

      if ( isPrimitiveRetval )
      {
        Class returnTypeWrapper = Reflector.getWrapperForPrimitive
            (returnType);

        buf.append("new " + Reflector.getClassName(returnTypeWrapper)
          + "(" + retValName + ")," + "\n");
      }
      else
      {
        buf.append(retValName + "," + "\n");
      }
    }
    else
    {
      // Void methods pass null in the return value slot.
      buf.append("null,\n");
    }

    buf.append(indent + "    " + FORMAL_PARAMETER_TYPES +
      ", " + ARGS + ");" + "\n");
    buf.append(indent + "  " + "}" + "\n");
  }


  /**
   * Writes nothing at all when the method declares no exceptions, so no bare "throws" appears.
   */
  protected static void appendExceptionList(
    StringBuffer buf, Class[] exceptions)
  {
    if (exceptions.length > 0) {
      buf.append("throws ");

      for (int i=0; i < exceptions.length; i++) {
        buf.append(exceptions[i].getName());
        if (i > 0) {
          buf.append('\n' + "        ");
        }

        boolean lastException = (i == (exceptions.length-1));
        if (!lastException) {
          buf.append(", ");
        }
      }
    }

  }


  /**
   * Yields the first part of a container method name, ending where "reInvoke" or "ostInvoke" is
   * appended: "p", "localP", "discoP" or "discoLocalP".
   */
  protected static void generateMethodPrefix(StringBuffer buf, boolean isLocal, DiscoMode discoMode)
  {
     if (DiscoMode.CLIENT == discoMode) {
       buf.append("disco");

       if (isLocal) {
         buf.append("LocalP");
       } else {
         buf.append("P");
       }

     } else {
       if (isLocal) {
         buf.append("localP");
       } else {
         buf.append("p");
       }
     }
  }
}
