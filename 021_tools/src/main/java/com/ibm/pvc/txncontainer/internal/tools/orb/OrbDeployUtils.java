/*
 * Helpers that find the Remote interfaces a class implements, directly or through any superclass,
 * and drive a MethodReflectorByClass over their methods to build generated source text.
 * reflectMethodsByInterface calls getAllInterfaces, which merges the class's own interfaces with
 * those from getInterfacesDerivedFromSuperclass and keeps only Remote ones through
 * filterNonRemoteInterfaces. The getAllInterfacesString overloads join such interface names for
 * output.
 */
package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorByClass;
import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorException;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * OrbDeployUtils
 *
 * 
 */

public class OrbDeployUtils {

	/**
	 * reflect class by interface class.
	 */
	public static String reflectMethodsByInterface(MethodReflectorByClass rfl)
	throws MethodReflectorException {
		// The reflector's hooks are called in the order init, reflectPre, then for each interface
		// reflectMethod per chosen method followed by reflectPost, so reflectPost text is emitted
		// once per interface.
		StringBuffer strRet = new StringBuffer(8192);
		strRet.ensureCapacity(8192);
		Set methods = new HashSet();   // A set to collect all methods across interfaces
		Class clazz = rfl.init();
		strRet.append(rfl.reflectPre());
		// The interfaces come out of a HashSet, so the order in which they are reflected is not
		// fixed.
		Class[] classInterfaces =  getAllInterfaces(clazz);
		int nInterfaces = classInterfaces.length;
		Class interfaceClass =null;
		for (int k=0; k<nInterfaces; k++){
			interfaceClass =classInterfaces[k];
			Method[] aMethods = interfaceClass.getMethods();
			for (int iMthd = 0; iMthd < aMethods.length; iMthd++) {
				Method mthd =aMethods[iMthd];
				// Has the method been seen previously
				if( !methods.contains(mthd)){
					if(rfl.selectMethod(mthd)) {
						methods.add(mthd);
						Class[] aclazz = mthd.getParameterTypes();
						StringBuffer strSig = new StringBuffer(512);
						StringBuffer strArgs = new StringBuffer(512);
						for (int i = 0; i < aclazz.length; i++) {
							if (i > 0) {
								strSig.append(", ");
								strArgs.append(", ");
							}
							// Builds parallel lists of declared parameters and call arguments; for
							// m(int, String) this yields "int a0, String a1" and "a0, a1", with
							// the type names supplied by ReflectionHelper.getClassName.
							strSig.append(ReflectionHelper.getClassName(aclazz[i]) + " a" + i);
							strArgs.append("a" + i);
						}
						strRet.append(rfl.reflectMethod(interfaceClass,mthd, strSig.toString(), strArgs.toString()));
					}
				}
			}
			strRet.append(rfl.reflectPost());
		}// end of interface
		return strRet.toString();
	}
	/**	Filter out all interfaces which do not derive from Remote
	  */
	public static Set filterNonRemoteInterfaces(Collection interfaces) {

		Set retVal=new HashSet();
		Iterator iter = interfaces.iterator();
		Class clazz=null;
		while (iter.hasNext()) {
			clazz = (Class) iter.next();
			// Keeps a class when it is Remote itself or extends or implements it; everything else
			// is dropped.
			if (java.rmi.Remote.class.isAssignableFrom(clazz))
				retVal.add(clazz);
		}
		return retVal;
	}
	public static Class[] getAllInterfaces(Class c) {
		Class[] classes = c.getInterfaces();
		Class[] classesFromSuperClass = getInterfacesDerivedFromSuperclass(c);
		Collection allClasses =  new HashSet(Arrays.asList(classes));
		allClasses.addAll(Arrays.asList(classesFromSuperClass));
		Set remoteableClasses = filterNonRemoteInterfaces(allClasses);
		// Duplicates between the class's own and inherited interfaces are removed by the HashSet.
		return (Class[]) remoteableClasses.toArray(new Class[0]);
	}
	public static String getAllInterfacesString(Class[] classes) {
		StringBuffer buf = new StringBuffer();
		int n = classes.length;
		String className  =null;
		String outPrefix="";
		// Separator is empty before the first name and ", " afterwards; for A and B the result is
		// "A, B", and an empty array gives "".
		for(int i=0; i < n; i++){
			className = classes[i].getName();
			buf.append(outPrefix);
			buf.append(className);
			outPrefix = ", ";
		}
		return buf.toString();
	}
	public static String getAllInterfacesString(Class c) {

		StringBuffer buf = new StringBuffer();
		Class classes[] = getAllInterfaces(c);
		return getAllInterfacesString(classes);
   	}
	/**
	 * Walks up the superclass chain collecting each ancestor's directly declared interfaces;
	 * returns an empty array when c has no superclass, as for Object, an interface or a primitive.
	 */
	public static Class[] getInterfacesDerivedFromSuperclass(Class c) {
		Class superClass = c.getSuperclass();
		if(superClass == null)
			return new Class[0];
		Collection classes= new HashSet();
		Class[] clazzes = superClass.getInterfaces();
		// A superclass with no interfaces of its own is skipped, and the search continues with its
		// own superclass.
		if(clazzes.length == 0)
			return getInterfacesDerivedFromSuperclass(superClass);
		classes.addAll(Arrays.asList(clazzes));
		classes.addAll(Arrays.asList(getInterfacesDerivedFromSuperclass(superClass)));
		return (Class[]) classes.toArray(new Class[0]);
	}

}
