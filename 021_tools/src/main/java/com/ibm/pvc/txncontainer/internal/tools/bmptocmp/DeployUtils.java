package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.util.Reflector;

import java.lang.reflect.Method;

/**
 * A collection of static methods used in both deployment processing
 * as well as deployment generation.
 *
 */
public class DeployUtils {

    /**
     * Given an ejb's Method object, provide a string
     * rep on the form:
     * public boolean equals(java.lang.Object) throws
     *    java.lang.RemoteException;
     *
     * This routine is used by the bean finder into trying
     * to avoid collision with existing beans in the finder
     * space. If the method object is null, an IllegalArgumentException
     * is thrown.
     *
     * @param m The method object to stringify
     * @param methodName The methodName to use when
     * generating the signature. If null, the original
     * method name is used.
     * @return The string rep of the method object
     */
    public static String methodToString(Method m,
                                        String methodName) {
        
        // A null methodName or returnType is allowed, but a null Method is not.
        if(m == null)
            throw new IllegalArgumentException(message.getString(MID.ERR_NULL_METHOD));

        StringBuffer buf = new StringBuffer();

        // The output shape is "public <return> <name>(<params>)\n", followed by "    throws
        // <list>\n" only when the list is non-empty.
        buf.append("public ");

        // If this initial 'public ' string is not there
        // then the signature is not correct as would be shown
        // by the reflection API.
        Class returnClass = m.getReturnType();
        buf.append(Reflector.getClassName(returnClass));
        
        buf.append(" ");
        // A null methodName falls back to the reflected name. Any other value, including an empty
        // string, is used verbatim.
        if(methodName == null)
            buf.append(m.getName());
        else
            buf.append(methodName);
        buf.append("(");
        
        // strip the leading '.' as we're not interested in it
        buf.append(Reflector.reflectParameterTypes(m,
                                                   true));
        buf.append(")\n");

        // Now grab the exceptions
        StringBuffer exceptions = Reflector.reflectExceptionList(m,
                                                                 false); // don't force RemoteException
        // With no declared exceptions the string ends right after ")\n", with no throws line.
        if(exceptions.length() > 0) {
            buf.append("    throws ");
            buf.append(exceptions);
            buf.append("\n");
        }
        
        return buf.toString();
    }

    /**
     * Given an ejb's Method object, provide a string
     * rep on the form:
     * public boolean equals(java.lang.Object) throws
     *    java.lang.RemoteException;
     *
     * This routine is used by the bean finder into trying
     * to avoid collision with existing beans in the finder
     * space. If the method object is null, an IllegalArgumentException
     * is thrown.
     *
     * @param m The method object to stringify
     * @param returnType The String name of the returnType if
     * different from the Method m. If it is the same
     * as the method m, then null can be passed
     * @param methodName The methodName to use when
     * generating the signature. If null, the original
     * method name is used.
     * @return The string rep of the method object
     */
    public static String methodToString(Method m,
                                        String returnType,
                                        String methodName) {
        
        if(m == null)
            throw new IllegalArgumentException(message.getString(MID.ERR_NULL_METHOD));

        StringBuffer buf = new StringBuffer();
        buf.append("public ");

        // A supplied returnType is appended verbatim, with no check against the Method's real
        // return type.
        if(returnType == null) {
            // If this initial 'public ' string is not there
            // then the signature is not correct as would be shown
            // by the reflection API.
            Class returnClass = m.getReturnType();
            buf.append(Reflector.getClassName(returnClass));
        }
        else {
            buf.append(returnType);
        }
                
        buf.append(" ");

        if(methodName == null)
            buf.append(m.getName());
        else
            buf.append(methodName);

        buf.append("(");
        
        // strip the leading '.' as we're not interested in it
        buf.append(Reflector.reflectParameterTypes(m,
                                                   true));
        buf.append(")\n");

        // Now grab the exceptions
        StringBuffer exceptions = Reflector.reflectExceptionList(m,
                                                                 false); // don't force RemoteException
        if(exceptions.length() > 0) {
            buf.append("    throws ");
            buf.append(exceptions);
            buf.append("\n");
        }
        
        return buf.toString();
    }

    /**
     * Given an ejb's Method object, provide a string
     * rep on the form:
     * public boolean equals(java.lang.Object) throws
     *    java.lang.RemoteException;
     *
     * This routine is used by the bean finder into trying
     * to avoid collision with existing beans in the finder
     * space. If the method object is null, an IllegalArgumentException
     * is thrown.
     *
     * @param m The method object to stringify
     * @param returnType The String name of the returnType if
     * different from the Method m. If it is the same
     * as the method m, then null can be passed
     * @param methodName The methodName to use when
     * generating the signature. If null, the original
     * method name is used.
     * @param exceptionsList An array of Class objects based
     * on what the exception list should be. If this object
     * is null, then the entire exception list associated with
     * the method shall be generated.
     * @return The string rep of the method object
     */
    public static String methodToString(Method m,
                                        String returnType,
                                        String methodName,
                                        Class[] exceptionsList) {
        
        if(m == null)
            throw new IllegalArgumentException(message.getString(MID.ERR_NULL_METHOD));

        StringBuffer buf = new StringBuffer();
        buf.append("public ");

        if(returnType == null) {
            // If this initial 'public ' string is not there
            // then the signature is not correct as would be shown
            // by the reflection API.
            Class returnClass = m.getReturnType();
            buf.append(Reflector.getClassName(returnClass));
        }
        else {
            buf.append(returnType);
        }
                
        buf.append(" ");

        if(methodName == null)
            buf.append(m.getName());
        else
            buf.append(methodName);

        buf.append("(");
        
        // strip the leading '.' as we're not interested in it
        buf.append(Reflector.reflectParameterTypes(m,
                                                   true));
        buf.append(")\n");

        // Now grab the exceptions
        StringBuffer exceptions = null;
        // Only null falls back to the Method's own exceptions. An empty array still goes through
        // generateExceptionList.
        if(exceptionsList == null)
            exceptions = Reflector.reflectExceptionList(m,
                                                        false); // don't force RemoteException
        else
            exceptions = Reflector.generateExceptionList(exceptionsList,
                                                         false); // don't force RemoteException

        if(exceptions.length() > 0) {
            buf.append("    throws ");
            buf.append(exceptions);
            buf.append("\n");
        }
        
        return buf.toString();
    }

    /**
     * Using reflection, verify that the given methodName
     * with its corresponding parameter is defined in the Class clazz.
     *
     * @param clazz The Class in which to check for the method
     * @param methodName The method to check for
     * @param parameterTypes The parameter types defineed by this
     * method
     * @return true if the method exists in the beans interface,
     * otherwise false
     */
    public static boolean verifyMethod(Class clazz,
                                       String methodName,
                                       Class[] parameterTypes)
        throws DeploymentException {

        // The method reports absence by returning false. DeploymentException comes only from
        // whatever Reflector.getMethod throws.
        Method method = Reflector.getMethod(clazz,
                                            methodName,
                                            parameterTypes);
        if(method != null)
            return true;

        return false;
    }

    /**
     * Using reflection, verify that the accessor method signatures
     * (getter and setter) do exist for the apschema field.
     *
     * @param clazz The class to use when searching for the accessor methods
     * @param apSchemaFieldName The apSchema field which must match a
     * a corresponding getter/setter methodName, ignoring case
     * @return The data type associated with this field name, taken from
     * the getter's return type.
     * @exception DeploymentException Thrown if one or more accessor
     * methods are not found associated with the given apSchema field
     * name
     */
    public static String verifyAccessorMethods(Class clazz,
                                               String apSchemaFieldName)
        throws DeploymentException {

        // First try the getter
        Method getter = Reflector.getAccessorMethod(clazz,
                                                    apSchemaFieldName,
                                                    true); // getter
        // thrown exception if not found   
        Reflector.getAccessorMethod(clazz,
                                    apSchemaFieldName,
                                    false); // setter

        // return a string representing the getter's return type
        return Reflector.getClassName(getter.getReturnType());
    }

    /**
     * This is one shared Message instance for all the static methods. It is set when the class
     * initializes.
     */
    private static final Message message = Message.getInstance();

}
