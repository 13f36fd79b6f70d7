package com.ibm.pvc.txncontainer.internal.util;

import java.lang.reflect.Method;

/**
 * MethodSyntax is used to compare method syntax.
 * If two methods are identical, except for which Class
 * they were found in, then their syntax is considered
 * to be the same.
 * 
 */
public class MethodSyntax {
    /**
     * Construct MethodSyntax using the Method.getName()
     * for the method name.
     * 
     * @param m Method to compare
     */
    public MethodSyntax(Method m)
    {
        // The check must come before m.getName(), so a null Method gives IllegalArgumentException
        // rather than NullPointerException.
        if (m == null)
            throw new IllegalArgumentException("null Method");
            
        init(m, m.getName());            
    }
    
    /**
     * Construct MethodSyntax using the given name for
     * the method name.
     * 
     * This form is generally used when the method and
     * arguments match, but the name should be different.
     * 
     * @param m Method to compare
     * @param nameToUse name to use for MethodSyntax
     */
    public MethodSyntax(Method m, String nameToUse)
    {
        // A null m is rejected inside init.
        init(m, nameToUse);
    }        
    
    /**
     * Sets the return type to be used for equals.
     * The default value is from the Method given to constructor.
     * 
     * <p>
     * The String must be a fully qualified class
     * name, for example:
     * <ul>
     * <li>java.lang.String
     * <li>int
     * <li>boolean
     * </ul>     
     * 
     * @param returnType returnType
     * @throws IllegalArgumentException if returnType is null or empty String
     */
    public void setReturnType(String returnType)
    {
        if (StringUtils.isEmpty(returnType))
            throw new IllegalArgumentException("empty returnType");

        _returnType = returnType;            
    }
    
    public String getReturnType()
    {
        return _returnType;
    }
    
    /**
     * All return types will match
     */
    public void ignoreReturnType()
    {
        _ignoreReturnType = true;
    }
    
    /**
     * All exception types will match
     */
    public void ignoreExceptionTypes()
    {
        _ignoreExceptionTypes = true;
    }
    
    /**
     * @param otherObj object to compare
     */
    public boolean equals(Object otherObj)
    {
        boolean equal;
        
        // Only this object's ignore flags decide whether return and exception types are compared.
        if (this == otherObj)
            equal = true;
        else
        if (otherObj == null)
            equal = false;
        else
        if (otherObj.getClass() == this.getClass())
        {
            MethodSyntax otherMS = (MethodSyntax) otherObj;
            
            if (_name.equals(otherMS._name) == false)
                equal = false;
            else
            if (_parameterTypes.equals(otherMS._parameterTypes) == false)
                equal = false;
            else
            if (_ignoreReturnType == false && 
                _returnType.equals(otherMS._returnType) == false)
            {
                equal = false;
            }
            else
            if (_ignoreExceptionTypes == false &&
                _exceptionTypes.equals(otherMS._exceptionTypes) == false)
            {
                equal = false;
            }
            else
                equal = true;
        }
        else
            equal = false;
        
        return equal;
    }
    
    public int hashCode()
    {
        int result = 0;
        
        // The same fields the ignore flags skip are left out here, so equal objects with the same
        // flags hash alike.
        result = HashUtils.hashCode(result, _name);
        result = HashUtils.hashCode(result, _parameterTypes);            
        if (_ignoreReturnType == false)
            result = HashUtils.hashCode(result, _returnType);            
            
        if (_ignoreExceptionTypes == false)
            result = HashUtils.hashCode(result, _exceptionTypes);            

        return result;            
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        if (_ignoreReturnType == false)
        {
            sb.append(_returnType);
            sb.append(" ");
        }
        
        sb.append(_name);
        sb.append("(");
        sb.append(_parameterTypes);
        sb.append(")");
        
        // The throws clause is left out when the method declares no exceptions.
        if (_ignoreExceptionTypes == false && _exceptionTypes.length() > 0)
        {
            sb.append(" throws ");
            sb.append(_exceptionTypes);
        }
        
        return sb.toString();
    }

    public Method getMethod()
    {
        return _m;
    }
            
    protected void init(Method m, String nameToUse)
    {
        if (m == null)
            throw new IllegalArgumentException("null Method");
        
        _m = m;
        // Class.getName() gives "void" and "int" for primitives, and "[I" for an int array.
        _returnType = _m.getReturnType().getName();  
        _name       = nameToUse;
        // The flags are reset, so calling init again clears any earlier ignore settings.
        _ignoreExceptionTypes = false;
        _ignoreReturnType     = false;

        // Parameter names are joined by ", " in declaration order. For example, (String, int[])
        // gives "java.lang.String, [I", and no parameters gives "".
        Class[] parameterTypes = _m.getParameterTypes();
        int n = parameterTypes.length;
        StringBuffer buf = new StringBuffer();
        if (n != 0)
        {
            for (int i=0; i<n; i++)
            {
                Class clazz = parameterTypes[i];
                buf.append(clazz.getName());
                
                if ((i+1) != n)
                    buf.append(", ");
            }
        }
        else
            buf.append("");
        
        _parameterTypes = buf.toString();
            
        // Declaration order matters here. The same exceptions listed in a different order do not
        // match.
        Class[] exceptionTypes = _m.getExceptionTypes();
        int numberOfExceptionTypes = exceptionTypes.length;
        
        StringBuffer exceptionTypesBuffer = new StringBuffer();
        if (numberOfExceptionTypes != 0)
        {
            for (int i=0; i < numberOfExceptionTypes; i++)
            {
                Class clazz = exceptionTypes[i];
                exceptionTypesBuffer.append(clazz.getName());
                
                if ((i+1) != numberOfExceptionTypes)
                    exceptionTypesBuffer.append(", ");
            }
        }
        else
        {
            exceptionTypesBuffer.append("");
            
        }
        _exceptionTypes = exceptionTypesBuffer.toString();
    }
        
    private String _exceptionTypes = null;
    private Method _m              = null;
    private boolean _ignoreExceptionTypes = false;
    private boolean _ignoreReturnType = false;
    private String _name           = null;
    private String _parameterTypes  = null;
    private String _returnType      = null;
}
