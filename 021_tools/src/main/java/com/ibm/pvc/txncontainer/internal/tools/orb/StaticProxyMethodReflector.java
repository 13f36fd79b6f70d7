/*
 * Decides which methods of a class get proxy methods, and writes the Java source for each one.
 * selectMethod keeps only public, non-static methods that declare RemoteException itself and are
 * not declared by Object, Class or OrbExportable. For each selected method, reflectMethod emits a
 * body that looks up the matching Method on the interface at run time and passes it, with the
 * arguments, to the singleton OrbClient's invoke. The body then rethrows declared and runtime
 * exceptions, wraps any other exception, and casts or unboxes the response. init returns the class
 * given to the constructor, and reflectPre and reflectPost add nothing.
 */
package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.OrbMID;
import com.ibm.pvc.txncontainer.internal.tools.OrbMessage;
import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorByClass;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ReflectionHelper;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;

/**
* Used for reflection for generating a remote object proxy that
* invokes its methods through the OrbClient.
*
* <p>See {@link com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorByClass} for more information. 
*/
class StaticProxyMethodReflector 
implements MethodReflectorByClass 
{
	/**
	* Constructor.
	*/
	public StaticProxyMethodReflector (Class clazz)
	{
		super();
		_clazz = clazz;
	}
	
	/**
	* @see MethodReflectorByClass#init()
	*/
	public Class     init()                                         { return _clazz; }
	/**
	* @see MethodReflectorByClass#reflectPre()
	*/
	public String    reflectPre()                                   { return "";     }
	/**
	* @see MethodReflectorByClass#reflectPost()
	*/
	public String    reflectPost()                                  { return "";     }

	/**
	* @see MethodReflectorByClass#selectMethod(Method)
	*/
	public boolean   selectMethod(Method m)
	{
		boolean   fSelected         = false;

		int       mods              = m.getModifiers();
			
		Class     declaringClass    = m.getDeclaringClass();
		String    declaringClassName  = declaringClass.getName();

		//--------
		// - No methods declared by Object, Class or OrbExportable
		// - Must be public
		// - Must declare RemoteException
		// - No static methods
		//--------

		if (   declaringClass != Object.class
				&& !ORBEXPORTABLE_CLASS_NAME.equals(declaringClassName)
				&& declaringClass != Class.class
			)
		{
		    if (Modifier.isPublic(mods))
		    {
				if (!Modifier.isStatic(mods))
				{
					Class[]     aExceptions     = m.getExceptionTypes();

					// The match is by identity. A method that declares only Exception, IOException
					// or a subclass of RemoteException is not selected. The loop stops at the
					// first match, and the method returns false when no declared exception
					// matches.
					for (int iExp=0; !fSelected && iExp < aExceptions.length; iExp++)
					{
						Class exceptionType =  aExceptions[iExp];
						
						fSelected = (exceptionType == RemoteException.class);
					}
				}
            }
        }

		return fSelected;
	}

	/**
	* @see MethodReflectorByClass#reflectMethod(Class, Method, String, String)
	*/

	public String reflectMethod (Class interfaceClass, Method m, String strSig, String strArgs)
	{
		StringBuffer      buf     = new StringBuffer (1024);
		buf.ensureCapacity(1024);

		buf.append (NL);
		// Concatenating a Class uses its toString, so the generated comment reads like "//
		// Implement method from interface com.example.Foo".
		buf.append("    // Implement method from "+interfaceClass + NL);
		// strSig is the caller-built parameter list and is inserted verbatim; returnTypeWrapper
		// supplies the return type in source form.
		buf.append("    public "+returnTypeWrapper(m)+" " + m.getName()        + "("+strSig+")"+ NL);
		buf.append("      throws "+ ReflectionHelper.reflectExceptionList(m)+ NL);
		buf.append("      {" + NL);
		buf.append("        Object                     response = null;"+ NL);
		
		// These helpers write declarations named sig and args into the body. The getMethod lookup
		// and the invoke call below refer to them by those names, so the names must stay in step.
		Reflector.initFormalParameterTypes(buf,"        ", "sig", m);		
		Reflector.initArgs(buf,"        ", "args", "a", m);
		
		buf.append("        java.lang.reflect.Method   method = null;\n\n");		

		buf.append("      try {"                + NL);
		
		buf.append("        method = "          + NL);
		// The generated code looks up the Method on every call of the proxy method rather than
		// caching it. A missing method becomes an unchecked RuntimeException, not one of the
		// declared exceptions.
		buf.append("          "+classNameFromClass(interfaceClass)+".getMethod"        + NL); 
		buf.append("            "+"(\""+m.getName()+"\", sig);" + NL);
		buf.append("      }"                      + NL);
		buf.append("      catch (NoSuchMethodException e) {"                + NL);
		buf.append("        throw new RuntimeException("+"\"can't find method: \" + e);" + NL);
		buf.append("      }"                      + NL + NL);
		
		buf.append("      try {" + NL);
		// The generated code fetches the client from the OrbImpl singleton on each call.
		buf.append("        final com.ibm.pvc.txncontainer.internal.orb.OrbClient   orb = com.ibm.pvc.txncontainer.internal.orb.OrbImpl.getSingleton().getOrbClient();" + NL);		
		// invoke receives the proxy itself, the interface's class literal, the looked-up Method
		// and the argument array. Its result is kept in response for the return statement.
		buf.append("        response = orb.invoke "+NL+"          (this, "+NL+"          "+classNameFromClass(interfaceClass)+","+NL+"          "+"method,"+NL+"          "+"args);" + NL);
		buf.append("      }"                      + NL);

		StringBuffer ehStrBuffer = exceptionHandlers(m);
		// The indent is applied only to the first handler line; the following lines carry their
		// own leading spaces.
		buf.append("      "+ehStrBuffer+NL+NL);

		// For void methods returnWrapper yields an empty string, which leaves a blank indented
		// line before the closing brace.
		buf.append("    " + returnWrapper(m)          + NL);
		buf.append("  }"                          + NL);

		return buf.toString();	}
	
	// =====================================================================
	// Private methods
	// =====================================================================
	

	private static String returnTypeWrapper(
		Method    m
		)
	{
		String strRet = null;

		Class  cRet   = m.getReturnType();

		// Class.getName gives "[Ljava.lang.String;" for String[], which is not valid source, so
		// the source form of Reflector.getClassName is used.
		if (cRet.isArray())
		{
			strRet = Reflector.getClassName(cRet);
		}
		else
		{
			strRet = cRet.getName();
		}
		
		return strRet;
	}	
	
	private static String returnWrapper(
		Method    m
		)
	{
		String strRet = null;
		
		Class  cRet   = m.getReturnType();

		if (cRet == Void.TYPE)
		{
			strRet = "";
		}
		else if (cRet.isArray())
		{
			strRet = "return ("+Reflector.getClassName(cRet)+")"+ " response;";
		}
		else if (!cRet.isPrimitive())
		{
			strRet = "return (" + cRet.getName() + ")"+" response;";
		}
		else
		{
			Class cPrim = Reflector.getWrapperForPrimitive(cRet);
			// A primitive result comes back boxed, so the code casts it to the wrapper class and
			// unboxes it. cRet.getName() gives the primitive keyword, so a method returning int
			// gets a call ending in "intValue()".
			strRet = "return (("+cPrim.getName()+")response)."+ cRet.getName()+ "Value();";
		}

		return strRet;
	}

	/**
	 * Return the class expression string.
	 * This works for interfaces.
	 * @param iface - The class containing the method.
	 */
	private static String classNameFromClass(
		Class         iface
		)
	{
		// The thrown IllegalArgumentException stops generation of the method. reflectMethod calls
		// this twice per method, once for the lookup and once for the invoke argument.
		if (!iface.isInterface())
		{
			throw new IllegalArgumentException(message.getString(OrbMID.ERR_NOT_IFACE, iface.getName()));
		}
		
		String ifaceName = iface.getName();
		
		// For example, an interface com.example.Foo yields "com.example.Foo.class", a class
		// literal in the generated source.
		return ifaceName + ".class";
	}

	private static StringBuffer exceptionHandlers(Method m)
	{
		boolean	anyRuntimeException = false;
		boolean	anyException = false;

		Class []	unsortedExceptions = m.getExceptionTypes();
		// Catch clauses are emitted in this sorted order, and Java rejects a catch that follows a
		// catch for its superclass. The order from sortClasses therefore decides whether the
		// generated source compiles when declared exceptions are related.
		Class []	aExceptions        = ReflectorUtils.sortClasses(unsortedExceptions);
		
		StringBuffer strRet = new StringBuffer(512);
		strRet.ensureCapacity(512);

		for (int iExp=0;  iExp < aExceptions.length; iExp++)
		{
			if (aExceptions[iExp].equals(Exception.class)) {
				anyException = true;
			}

			if (aExceptions[iExp].equals(RuntimeException.class)) {
				anyRuntimeException = true;
			}

			// When Exception is declared, a RuntimeException rethrow is placed before its catch.
			// Setting the flag keeps the trailing RuntimeException catch from being added after
			// catch Exception, where it would be unreachable.
			if (aExceptions[iExp].equals(Exception.class) && !anyRuntimeException) {
				strRet.append("    catch (RuntimeException e) { "+NL);
				strRet.append("      throw e;"+NL);
				strRet.append("    }"+NL);
			
				anyRuntimeException = true;
			}

			// Each declared exception is caught and rethrown unchanged, so the catch-all added
			// below cannot wrap it.
			strRet.append("      catch (" + aExceptions[iExp].getName()+ " e) "+LB+NL);
			strRet.append("        " + "throw e;"+"\t\t// so Exception doesn't catch it"+NL);
			strRet.append("      " + RB + NL);
		}

		// Runtime exceptions from invoke are rethrown as they are, ahead of the catch-all below.
		if (!anyRuntimeException) {
			strRet.append("      catch (RuntimeException e) { "+NL);
			strRet.append("        throw e;"+NL);
			strRet.append("      }"+NL);
		}
		
		// Any other exception, neither declared nor runtime, is wrapped in
		// java.rmi.UnexpectedException, a RemoteException subclass that every selected method may
		// throw. For example, a method declaring only RemoteException gets: catch RemoteException
		// rethrow, catch RuntimeException rethrow, then catch Exception wrap.
		if (!anyException) {
			strRet.append("      catch (Exception e) { "+NL);
			strRet.append("        throw new java.rmi.UnexpectedException("+"\"");
			strRet.append("undeclared checked exception\", e);"+NL);
			strRet.append("      }"+NL);
		}

		return strRet;
	}
	

	// =====================================================================
	// Private variables
	// =====================================================================
	
	private static final OrbMessage message = OrbMessage.getInstance();
	
	/**
	 * This is the class handed back by init, whose methods are then passed to selectMethod and
	 * reflectMethod.
	 */
	private Class         _clazz                      = null;

	// =====================================================================
	// Private Constants
	// =====================================================================

	private static final     String  ORBEXPORTABLE_CLASS_NAME     = "com.ibm.pvc.txncontainer.internal.orb.OrbExportable";

	// =====================================================================
	// Protected constants
	// =====================================================================
	protected static final String   COMMA   = ", ";
	protected static final char     LB      = '{';
	protected static final String   LINE    = "// =====================================================================";
	protected static final char     LP      = '(';
	protected static final char     NL      = '\n';
	/**
	 * NL is a char, so the leading "" makes this string concatenation rather than an int sum of
	 * two chars.
	 */
	protected static final String   NL2     = "" + NL + NL;
	protected static final char     RB      = '}';
	protected static final char     RP      = ')';
	protected static final char     SEMI    = ';';
	protected static final String   TAB1    = "  ";
	protected static final String   TAB2    = TAB1 + TAB1;
	protected static final String   TAB3    = TAB1 + TAB2;
	protected static final String   TAB4    = TAB2 + TAB2;
	protected static final String   TAB5    = TAB2 + TAB3;
	protected static final String   TAB6    = TAB3 + TAB3;
}
