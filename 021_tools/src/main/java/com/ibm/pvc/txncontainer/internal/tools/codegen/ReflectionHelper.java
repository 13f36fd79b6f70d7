package com.ibm.pvc.txncontainer.internal.tools.codegen;

import com.ibm.pvc.txncontainer.internal.util.Reflector;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Utilities to help with reflection.
 */
public class ReflectionHelper
{
	/**Strip the package from the qualified name.
	 * If Foo.Bar
	 * will return Bar.
	 */
	public static String stripPackage( String strQualified )
	{
		// Only the last '.' counts, so "a.b.C" gives "C". A name without a dot is returned whole.
		int ichPackage = strQualified.lastIndexOf('.');

		if ( ichPackage == -1 )
		{
			// it is the default package (no qualification)
			return strQualified;
		}

		return strQualified.substring(ichPackage + 1,strQualified.length());
	}

	/**Get the package from the qualified name or an empty string.
	 * If Foo.Bar
	 * will return Foo.
	 */
	public static String getPackage( String strQualified )
	{
		// Example: "a.b.C" gives "a.b". The default package gives "".
		int ichPackage = strQualified.lastIndexOf('.');

		if ( ichPackage == -1 )
		{
			// it is the default package (no qualification)
			return "";
		}

		return strQualified.substring( 0, ichPackage );
	}

/**
 * Get a path to the parent directory of the package.
 * Optionally prefixed.
 */
public static String pathFromPackage( String strPackage, String strPathRoot )
{
	// Example: package "com.x" with root "/tmp" gives "/tmp/com/x" on Unix. A null root gives the
	// relative "com/x". An empty package gives just the root plus a separator.
	StringBuffer strPath = new StringBuffer();

	if ( strPathRoot != null  )
	{
		strPath.append( strPathRoot );
		strPath.append( File.separator );
	}

	int ich = 0;

	for ( ; ich < strPackage.length(); ich++ )
	{
		char	ch = strPackage.charAt( ich );

		if ( ch == '.' )
			strPath.append( File.separator );
		else
			strPath.append( ch );
	}

	return new String(strPath);
}



/**
 * Strip ".class" from the file and replace all '/' and '\' with '.'
 */
public static String classNameFromPath( String strPath )
{
   // Example: "com/x/Foo.class" gives "com.x.Foo". A path without ".class" makes substring throw
   // StringIndexOutOfBoundsException.
   String str = strPath.substring( 0, strPath.lastIndexOf(".class"));
   str = str.replace('/','.');
   str = str.replace('\\','.');

	return str;
}

/**
 * Take the method signature and the argument list for the methods and make up two lists (signature and arguments)
 * that will be compatible.
 */
public static StringBuffer reflectMethods( MethodReflector rfl ) throws MethodReflectorException
{
	StringBuffer strRet = new StringBuffer();
	Class clazz = rfl.init();	// initialize reflectable - returns the class

	strRet.append( rfl.reflectPre() );

	// getMethods returns all public methods, including inherited ones and those of Object, in no
	// guaranteed order.
	Method[] aMethods = clazz.getMethods();

    for ( int iMthd = 0; iMthd < aMethods.length; iMthd++ )
    {
        Method mthd = aMethods[iMthd];
		if ( false == rfl.selectMethod( mthd ) ) // ask the reflector whether the method is reflectable
			continue; // not this one

        Class[] aclazz = mthd.getParameterTypes();
		 
        StringBuffer strSig = new StringBuffer();
        StringBuffer strArgs = new StringBuffer();
        int i;

        for ( i=0; i<aclazz.length; i++ )
        {
			if ( i>0 )
			{
				strSig.append(", ");
				strArgs.append(", ");
			}
			// Parameters are named a0, a1, ..., so strSig "java.lang.String a0, int a1" lines up
			// with strArgs "a0, a1".
			strSig.append( getClassName(aclazz[i]) + " a" + i );
			strArgs.append( "a"+i );
        }

		strRet.append( rfl.reflectMethod(mthd,strSig.toString(),strArgs.toString()) );
	}
	strRet.append( rfl.reflectPost() );
	return strRet;
}

/**
 * Take the method signature and the argument list for the methods and make up two lists (signature and arguments)
 * that will be compatible.
 */
public static StringBuffer reflectMethodsByInterface( MethodReflectorByClass rfl ) throws MethodReflectorException
{
	StringBuffer strRet = new StringBuffer();

	Class clazz = rfl.init();	// initialize reflectable - returns the class

	strRet.append( rfl.reflectPre() );

	// Get all the interfaces the class implements
	Class[] classInterfaces = clazz.getInterfaces();
	int nInterfaces = classInterfaces.length;
	Class interfaceClass = null;
	// Reflect the methods of each interface; the post text follows every interface
	for ( int k=0;k<nInterfaces;k++ ) {
		interfaceClass = classInterfaces[k];
		Method[] aMethods = interfaceClass.getMethods();
    	for ( int iMthd = 0; iMthd < aMethods.length; iMthd++ )
    	{
        	Method mthd = aMethods[iMthd];
			if ( false == rfl.selectMethod( mthd ) ) // ask the reflector whether the method is reflectable
				continue; // not this one
        	Class[] aclazz = mthd.getParameterTypes();
        	StringBuffer strSig = new StringBuffer();
        	StringBuffer strArgs = new StringBuffer();
        	int i;
        	for ( i=0; i<aclazz.length; i++ )
        	{
				if ( i>0 )
				{
					strSig.append(", ");
					strArgs.append(", ");
				}
				strSig.append( getClassName(aclazz[i]) + " a" + i );
				strArgs.append( "a"+i );
        	}
			strRet.append( rfl.reflectMethod(interfaceClass, mthd,strSig.toString(),strArgs.toString()) );
		}
		strRet.append( rfl.reflectPost() );
	}
	return strRet;
}

public static StringBuffer reflectExceptionList( Method m )
{
	StringBuffer strRet = new StringBuffer();
	// Example: "java.io.IOException, java.lang.Exception". Returns an empty buffer when the method
	// declares no exceptions.
	Class[] aclass = m.getExceptionTypes();
	int i;

	for ( i=0; i<aclass.length; i++ )
	{
		if ( i != 0 )
			strRet.append( ", " );
		strRet.append( aclass[i].getName() );
	}

	return strRet;
}

public static String getClassName(Class c)
{
   // An array is written in source form, e.g. String[][] becomes "java.lang.String [] []".
   return Reflector.getClassName(c);
}

public static String getInterfaces(Class c)
{
   StringBuffer buf = new StringBuffer();
   Class[] classes  = c.getInterfaces();
   int n = classes.length;
   String className = null;
   // Names are joined with ", ". The result is "" when the class declares no interfaces.
   for (int i=0; i < n; i++) {
      className = classes[i].getName();
      if (n == (i+1))
         buf.append(className);
      else
         buf.append(className + ", ");
   }
   
   return buf.toString();
}

public static String getInterfaces(Class c, String aClass)
{
   String interfaces = getInterfaces(c);
   return interfaces.length() == 0 ? aClass : interfaces + ", " + aClass;
}
}
