package com.ibm.pvc.txncontainer.internal.util;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides a set of static methods for dealing with reflective and
 * naming issues.
 */

public class Reflector {

    /**
     * These fields are filled lazily on first use and are shared by both getWrapperForPrimitive
     * overloads and by extendsObject. A null field only means the class has not been looked up
     * yet. Access is unsynchronized, so concurrent first calls may each call Class.forName and
     * store the result.
     */
    static Class booleanWrapperClass;
    static Class byteWrapperClass;
    static Class characterWrapperClass;
    static Class shortWrapperClass;
    static Class integerWrapperClass;
    static Class longWrapperClass;
    static Class floatWrapperClass;
    static Class doubleWrapperClass;
    static Class voidWrapperClass;
    static Class objectClass;

    /**
     * print the declared methods of the named class, one per line.
     */
    public static void classToDeclaredMethods(String className, PrintStream s) throws Exception {
        Class c = ReflectorUtils.forName(className);
        // getDeclaredMethods covers all access levels but no inherited methods, in no particular
        // order.
        Method[] methods = c.getDeclaredMethods();
        for (int i = 0; i < methods.length; ++i) {
            s.println(methods[i].toString());
        }
    }

    /**
     * remove the package info.
     *
     * @returns String
     * @param s -
     *            the string to work with
     */
    public static String stripPackage(String s) {
        // "a.b.C" gives "C". Without a dot the string is returned as is, and a trailing dot gives
        // "".
        int ich = s.lastIndexOf('.');
        return (ich == -1) ? s : s.substring(ich + 1, s.length());
    }

    /**
     * return the prefixing package info, removing the stranded period.
     *
     * @returns String
     * @param s -
     *            the string to work with
     */
    public static String getPackage(String s) {
        // "a.b.C" gives "a.b". Without a dot the result is "", the default package.
        int ich = s.lastIndexOf('.');
        return ((ich == -1) ? "" : s.substring(0, ich));
    }

    /**
     * determines the dotted name of a .java or .class file from a virtual path.
     *
     * @return java.lang.String - null if the path is neither a .java nor a .class file
     * @param path
     *            java.lang.String - a path with a filename in it, relative should be relative
     *            from the root of the project and not from root of the file system
     */
    public static String packageVersionOfName(String path) {
        String retVal = null;
        StringUtils.validLength(path, "path");
        boolean isJavaFile = path.endsWith(".java");
        boolean isClassFile = path.endsWith(".class");
        // For a matching path this is the extension's period, so everything before it is kept.
        // Example: "com/x/Foo.java" gives "com.x.Foo". Only '/' is translated, and a leading '/'
        // becomes a leading '.'.
        int lastPeriod = path.lastIndexOf('.');

        if (isJavaFile || isClassFile) {
            StringBuffer strPackage = new StringBuffer();
            for (int i = 0; i < lastPeriod; ++i) {
                char ch = path.charAt(i);
                if ('/' == ch) {
                    strPackage.append('.');
                } else {
                    strPackage.append(ch);
                }
            }
            retVal = strPackage.toString();
        } else {
            retVal = null;
        }
        return retVal;
    }

    /**
     * determines a package from a virtual path.
     *
     * @return java.lang.String - null if the path is neither a .java nor a .class file
     * @param pathToFile
     *            java.lang.String - a path with a filename in it, relative should be relative
     *            from the root of the project and not from root of the file system
     */
    public static String getPackageFromVirtualPath(String pathToFile) {
        String retVal = null;
        StringUtils.validLength(pathToFile, "pathToFile");
        boolean isJavaFile = pathToFile.endsWith(".java");
        boolean isClassFile = pathToFile.endsWith(".class");
        // Example: "com/x/Foo.java" gives "com.x". A file name with no slash leaves lastSlash at
        // -1, the loop is skipped, and the result is "".
        int lastSlash = pathToFile.lastIndexOf('/');
        if (isJavaFile || isClassFile) {
            StringBuffer strPackage = new StringBuffer();
            for (int i = 0; i < lastSlash; ++i) {
                char ch = pathToFile.charAt(i);
                if ('/' == ch) {
                    strPackage.append('.');
                } else {
                    strPackage.append(ch);
                }
            }
            retVal = strPackage.toString();
        } else {
            retVal = null;
        }
        return retVal;
    }

    /**
     * translate this package designation to a relative path.
     *
     * @returns String
     * @param strPackage -
     *            the package
     * @param strPathRoot -
     *            the relative root of this path
     */
    public static String pathFromPackage(String strPackage, String strPathRoot) {
        // Uses File.separator, so the result differs between platforms.
        return pathFromPackage(strPackage, strPathRoot, false);
    }

    /**
     * translate this package designation to a relative path.
     *
     * @returns String
     * @param strPackage -
     *            the package
     * @param strPathRoot -
     *            the relative root of this path
     * @param useForwardSlashSeparator -
     *            <b>true</b> use a forward slash,
     *            <b>false</b> use File.separator for the separator e.g., for general File paths
     */
    public static String pathFromPackage(String strPackage, String strPathRoot,
                                         boolean useForwardSlashSeparator) {
        StringBuffer strPath = new StringBuffer();
        String separator = null;

        if (useForwardSlashSeparator) {
            separator = "/";
        } else {
            separator = File.separator;
        }


        // A null root adds no prefix. A non-null root always gets a separator, so "" yields a
        // leading separator. Example: ("com.x", "src", true) gives "src/com/x". A null strPackage
        // throws NullPointerException in the loop.
        if (strPathRoot != null) {
            strPath.append(strPathRoot);
            strPath.append(separator);
        }
        for (int ich = 0; ich < strPackage.length(); ++ich) {
            char ch = strPackage.charAt(ich);
            if (ch == '.') {
                strPath.append(separator);
            } else {
                strPath.append(ch);
            }
        }
        return strPath.toString();
    }

    /**
     * Return a boolean value if the name is a java primitive.
     *
     * @param name
     *            java.lang.String
     */
    public static boolean isPrimitive(String name) {
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }
        boolean retVal = false;
        if (name.equals("boolean")) {
            retVal = true;
        } else if (name.equals("byte")) {
            retVal = true;
        } else if (name.equals("char")) {
            retVal = true;
        } else if (name.equals("short")) {
            retVal = true;
        } else if (name.equals("int")) {
            retVal = true;
        } else if (name.equals("long")) {
            retVal = true;
        } else if (name.equals("float")) {
            retVal = true;
        } else if (name.equals("double")) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * return a wrapper class from a java primitive string.
     *
     * @return java.lang.Class
     * @param name
     *            java.lang.String
     */
    public static Class getWrapperForPrimitive(String name) {
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }
        Class retVal = null;
        // Accepts the same eight names as isPrimitive. "void" and anything else throw
        // IllegalArgumentException, unlike the Class overload, which maps void.class.
        if (name.equals("boolean")) {
            Class c = booleanWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Boolean");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                booleanWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("byte")) {
            Class c = byteWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Byte");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                byteWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("char")) {
            Class c = characterWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Character");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                characterWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("short")) {
            Class c = shortWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Short");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                shortWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("int")) {
            Class c = integerWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Integer");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                integerWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("long")) {
            Class c = longWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Long");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                longWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("float")) {
            Class c = floatWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Float");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                floatWrapperClass = c;
            }
            retVal = c;
        } else if (name.equals("double")) {
            Class c = doubleWrapperClass;
            if (c == null) {
                try {
                    c = Class.forName("java.lang.Double");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                doubleWrapperClass = c;
            }
            retVal = c;
        } else {
            throw new IllegalArgumentException("Unknown java primitive: " + name);
        }
        return retVal;
    }

    /**
     * return a java primitive from a wrapper class string.
     *
     * @param clazz
     *            java.lang.String
     * @return java.lang.String
     */
    public static String getPrimitiveForWrapper(String clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("null clazz");
        }
        String retVal = null;
        if (clazz.equals("java.lang.Boolean")) {
            retVal = "boolean";
        } else if (clazz.equals("java.lang.Byte")) {
            retVal = "byte";
        } else if (clazz.equals("java.lang.Character")) {
            retVal = "char";
        } else if (clazz.equals("java.lang.Short")) {
            retVal = "short";
        } else if (clazz.equals("java.lang.Integer")) {
            retVal = "int";
        } else if (clazz.equals("java.lang.Long")) {
            retVal = "long";
        } else if (clazz.equals("java.lang.Float")) {
            retVal = "float";
        } else if (clazz.equals("java.lang.Double")) {
            retVal = "double";
        } else {
            throw new IllegalArgumentException("Unknown java wrapper class: " + clazz);
        }
        return retVal;
    }

    /**
     * Return a wrapper from a Java primitve type.
     *
     * @param c
     * @return java.lang.Class <p>Class of the wrapper for the input primitive class, or null if c is not primitive</p>
     * @see #getPrimitiveForWrapper(java.lang.String)
     */
    public static Class getWrapperForPrimitive(Class c) {
        Class cWrapper = null;
        // Unlike the String overload, this maps void.class to java.lang.Void. For any
        // non-primitive class, including null, it returns null instead of throwing.
        if (c == boolean.class) {
            Class wrapper = booleanWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Boolean");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                booleanWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == char.class) {
            Class wrapper = characterWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Character");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                characterWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == byte.class) {
            Class wrapper = byteWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Byte");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                byteWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == short.class) {
            Class wrapper = shortWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Short");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                shortWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == int.class) {
            Class wrapper = integerWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Integer");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                integerWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == long.class) {
            Class wrapper = longWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Long");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                longWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == double.class) {
            Class wrapper = doubleWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Double");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                doubleWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == float.class) {
            Class wrapper = floatWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Float");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                floatWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        } else if (c == void.class) {
            Class wrapper = voidWrapperClass;
            if (wrapper == null) {
                try {
                    wrapper = Class.forName("java.lang.Void");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                voidWrapperClass = wrapper;
            }
            cWrapper = wrapper;
        }
        return cWrapper;
    }

    /**
     * Return the default value, as source text, for a given primitive type:
     * 'boolean' => false, 'char' => '\0', all numeric types => 0.
     *
     * @return java.lang.String
     * @param primitive -
     *            'boolean'|'char'|'byte'|'short'|'int'|'long'|'float'|'double'
     * @exception IllegalArgumentException if primitive is not a java primitive.
     */
    public static String getDefaultValue(String primitive) {
        // A null primitive throws NullPointerException here. The result is source text: "0" is an
        // int literal, which widens in generated code for long, float and double.
        if (primitive.equals("boolean")) {
            return "false";
        } else if (primitive.equals("char")) {
            return "'\0'";
        } else if (primitive.equals("byte")) {
            return "0";
        } else if (primitive.equals("short")) {
            return "0";
        } else if (primitive.equals("int")) {
            return "0";
        } else if (primitive.equals("long")) {
            return "0";
        } else if (primitive.equals("double")) {
            return "0";
        } else if (primitive.equals("float")) {
            return "0";
        } else {
            throw new IllegalArgumentException("illegal primitive: " + primitive);
        }
    }

    /**
     * Return a class object from either a primitive or full-qualified class name.
     *
     * @param javaType
     * @return java.lang.Class
     */
    public static Class getClassObject(String javaType) {
        Class retval = null;

        // isPrimitive throws IllegalArgumentException for null before any class loading. "void" is
        // not treated as primitive, so it goes to ReflectorUtils.forName.
        if (isPrimitive(javaType)) {
            retval = getPrimitiveClass(javaType);
        } else {

            try {
                retval = ReflectorUtils.forName(javaType);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("could not load class named ["
                        + javaType + "]: " + e.getClass().getName());
            }
        }
        return retval;
    }

    /**
     * return a primitive Class from a java primitive string.
     *
     * @return java.lang.Class
     * @param primitive
     *            java.lang.String - one of ('boolean'|'char'|'byte'|'short'|'int'|'long'|'float'|'double')
     */
    public static Class getPrimitiveClass(String primitive) {
        Class cWrapper = null;
        // Accepts the same names as isPrimitive, so void.class is never produced. A null name
        // throws NullPointerException.
        if (primitive.equals("boolean")) {
            cWrapper = boolean.class;
        } else if (primitive.equals("char")) {
            cWrapper = char.class;
        } else if (primitive.equals("byte")) {
            cWrapper = byte.class;
        } else if (primitive.equals("short")) {
            cWrapper = short.class;
        } else if (primitive.equals("int")) {
            cWrapper = int.class;
        } else if (primitive.equals("long")) {
            cWrapper = long.class;
        } else if (primitive.equals("double")) {
            cWrapper = double.class;
        } else if (primitive.equals("float")) {
            cWrapper = float.class;
        } else {
            throw new IllegalArgumentException("illegal primitive: " + primitive);
        }
        return cWrapper;
    }

    /**
     * Return the class name of the specified class. If the class is not an array, return the result from getName();
     * for an array, return the component type's class name followed by " []".
     *
     * @return java.lang.String
     * @param c
     *            java.lang.Class - the class to query.
     */
    public static String getClassName(Class c) {
        // Every array level is unwrapped. String[][] gives "java.lang.String [] []", with a space
        // before each pair of brackets, and a primitive gives its keyword, e.g. "int".
        return c.isArray() ? getClassName(c.getComponentType()) + " []" : c.getName();
    }

    /**
     * Return true if this type directly extends java.lang.Object.
     *
     * @return boolean
     * @param clazz
     *            java.lang.Class
     */
    public static boolean extendsObject(Class clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("null clazz");
        }
        boolean retVal = false;
        Class superClass = clazz.getSuperclass();
        // getSuperclass returns null for java.lang.Object, interfaces, primitives and void, so
        // these are rejected rather than reported as false. Array classes have Object as
        // superclass and give true.
        if (superClass == null) {
            throw new IllegalArgumentException("illegal clazz type [" + clazz.getName() + "]");
        }
        // Reuses the same lazily filled cache as the wrapper lookups.
        Class c = objectClass;
        if (c == null) {
            try {
                c = Class.forName("java.lang.Object");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            objectClass = c;
        }
        if (superClass == c) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * return a list of all methods from clazz as Method[] that match the methodName.
     *
     * @return java.lang.reflect.Method[]
     * @param methodName
     *            java.lang.String
     * @param isExactMatch
     *            boolean
     * @param clazz
     *            java.lang.Class
     */
    public static Method[] getMethods(String methodName, boolean isExactMatch, Class clazz) {
        if (methodName == null) {
            throw new IllegalArgumentException("null methodName");
        }
        if (clazz == null) {
            throw new IllegalArgumentException("null clazz");
        }

        Method[] methods = clazz.getMethods();
        int n = methods.length;

        // A HashSet is used, so the result order is unspecified and not that of getMethods.
        // clazz.getMethods returns public methods only, inherited ones included. With isExactMatch
        // false, an empty methodName matches every method.
        Set retVal = new HashSet();
        for (int i = 0; i < n; ++i) {
            Method method = methods[i];
            String mName = method.getName();
            if (isExactMatch) {
                if (mName.equals(methodName)) {
                    retVal.add(method);
                }
            } else {
                if (mName.startsWith(methodName)) {
                    retVal.add(method);
                }
            }
        }
        return (Method[]) retVal.toArray(new Method[0]);
    }

    /**
     * return a list of all methods from methods that match the methodName.
     *
     * @return java.lang.reflect.Method[]
     * @param methods
     *            java.lang.reflect.Method[]
     * @param methodName
     *            java.lang.String
     * @param isExactMatch
     *            boolean
     */
    public static Method[] getMethods(Method[] methods, String methodName,
                                      boolean isExactMatch) {
        if (methods == null) {
            throw new IllegalArgumentException("null methods");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("null methodName");
        }

        int n = methods.length;
        // Result order is unspecified, and duplicate entries in the input collapse to one under
        // Method.equals.
        Set retVal = new HashSet();
        for (int i = 0; i < n; ++i) {
            Method method = methods[i];
            String mName = method.getName();
            if (isExactMatch) {
                if (mName.equals(methodName)) {
                    retVal.add(method);
                }
            } else {
                if (mName.startsWith(methodName)) {
                    retVal.add(method);
                }
            }
        }
        return (Method[]) retVal.toArray(new Method[0]);
    }

    /**
     * Return true if theclass is within classes[]; false otherwise.
     *
     * @return boolean
     * @param classes
     *            java.lang.Class[]
     * @param theClass
     *            java.lang.Class
     */
    public static boolean inClasses(Class[] classes, Class theClass) {
        if (classes == null) {
            throw new IllegalArgumentException("null classes");
        }
        if (theClass == null) {
            throw new IllegalArgumentException("null theClass");
        }
        boolean retVal = false;
        int n = classes.length;
        for (int i = 0; i < n; ++i) {
            Class clazz = classes[i];
            // Identity comparison. Null entries never match, since theClass is non-null here.
            if (theClass == clazz) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Return true if theClass is assignable from any of classes[]; false otherwise.
     *
     * @return boolean
     * @param classes
     *            java.lang.Class[]
     * @param theClass
     *            java.lang.Class
     */
    public static boolean isAssignableFromClasses(Class[] classes, Class theClass) {
        if (classes == null) {
            throw new IllegalArgumentException("null classes");
        }
        if (theClass == null) {
            throw new IllegalArgumentException("null theClass");
        }
        boolean retVal = false;
        int n = classes.length;
        for (int i = 0; i < n; ++i) {
            Class clazz = classes[i];
            // This asks whether theClass is the same as or a supertype of an element, not the
            // reverse. A null element makes isAssignableFrom throw NullPointerException.
            if (theClass.isAssignableFrom(clazz)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * reflect the parameter types, and format the method's parameter list as p0, p1, ...
     *
     * @param m -
     *            the method
     * @param addParameterType -
     *            <b>true</b> prefix each parameter name with its type,
     *            <br><b>false</b> return only the parameter names
     * @returns StringBuffer
     */
    public static StringBuffer reflectParameterTypes(Method m, boolean addParameterType) {
        StringBuffer strRet = new StringBuffer();
        // Example for (int, String[]) with types: "int p0, java.lang.String [] p1". Without types
        // it is "p0, p1", and zero parameters give an empty buffer.
        Class[] paramTypes = m.getParameterTypes();
        int n = paramTypes.length;
        for (int i = 0; i < n; ++i) {
            if (i != 0) {
                strRet.append(", ");
            }

            if (addParameterType) {
                Class parameter = paramTypes[i];
                strRet.append(getClassName(parameter));
                strRet.append(" ");
            }

            strRet.append("p");
            strRet.append(String.valueOf(i));
        }
        return strRet;
    }

    /**
     * convert a parameter types list to the source text of an Object[].
     *
     * @param m -
     *            the method to examine
     * @returns StringBuffer
     */
    public static StringBuffer parametersToObjectArray(Method m) {
        StringBuffer strRet = new StringBuffer();
        strRet.append("new Object[] {");

        Class[] paramTypes = m.getParameterTypes();
        int n = paramTypes.length;
        // For zero parameters lastIter is -1 and the loop is skipped, giving "new Object[] {}".
        int lastIter = n - 1;

        for (int i = 0; i < n; ++i) {
            String theParam = "p" + String.valueOf(i);
            String parameterType = getClassName(paramTypes[i]);
            if (isPrimitive(parameterType)) {
                strRet.append("new " + getWrapperForPrimitive(parameterType).getName() + "("
                        + theParam + ")");
            } else {
                strRet.append(theParam);
            }
            if (i != lastIter) {
                strRet.append(", ");
            }
        }
        strRet.append("}");
        return strRet;
    }

    /**
     * return an array of strings of the parameters as class name formatted by getClassName.
     *
     * @return java.lang.String[]
     * @param m
     *            java.lang.reflect.Method
     * @see #getClassName(java.lang.Class)
     */
    public static String[] getParameterArray(Method m) {
        Class[] paramTypes = m.getParameterTypes();
        int numberOfParameters = paramTypes.length;
        // Zero parameters give an empty array, never null.
        String retVal[] = new String[numberOfParameters];
        for (int i = 0; i < numberOfParameters; ++i) {
            retVal[i] = getClassName(paramTypes[i]);
        }
        return retVal;
    }

    /**
     * reflect the parameter classes, and ".class" them for usage in a call to Class.getMethod().
     *
     * @param m -
     *            the method
     * @returns StringBuffer
     */
    public static StringBuffer reflectParameterClasses(Method m) {
        StringBuffer strRet = new StringBuffer();
        Class[] paramTypes = m.getParameterTypes();
        int n = paramTypes.length;
        // Each entry keeps a trailing space before the comma: (int, String) gives "int.class ,
        // java.lang.String.class ".
        for (int i = 0; i < n; ++i) {
            if (i != 0) {
                strRet.append(", ");
            }
            strRet.append(getClassName(paramTypes[i]));
            strRet.append(".class ");
        }
        return strRet;
    }

    /**
     * Generate a comma separated exception list from a class array.
     *
     * @param exceptions -
     *            the exception list to work with
     * @param isAbbreviate -
     *            <b>true</b> use the class names without their package,
     *            <b>false</b> use the fully qualified names, each but the last preceded by a line break and indent
     * @return StringBuffer
     */
    public static StringBuffer generateExceptionList(Class[] exceptions, boolean isAbbreviate) {
        StringBuffer strRet = new StringBuffer();
        int n = exceptions.length;
        for (int i = 0; i < n; ++i) {
            boolean lastOne = (i == n - 1);
            boolean firstOne = (i == 0);

            if (!firstOne) {
                strRet.append(", ");
            }

            String name = exceptions[i].getName();
            // Example {a.A, b.B} gives "A, B".
            if (isAbbreviate) {
                name = stripPackage(name);
                strRet.append(name);
            } else {
                // Non-abbreviated lists start every name but the last on a fresh line indented by
                // three spaces, after the comma. Example {a.A, b.B, c.C}: newline + "   a.A, " +
                // newline + "   b.B, c.C". A single exception gets no line break, and an empty
                // array gives an empty buffer.
                if (!lastOne) {
                    strRet.append("\n");
                    strRet.append("   "); // 3 spaces
                }
                strRet.append(name);
            }
        }
        return strRet;
    }

    /**
     * reflect the exception list, and format the method call return string. Wrapper for generateExceptionList
     *
     * @return StringBuffer
     * @param m -
     *            the method to be reflected
     * @param isAbbreviate -
     *            see {@link #generateExceptionList(Class[], boolean)}
     * @see #generateExceptionList(java.lang.Class[], boolean)
     */
    public static StringBuffer reflectExceptionList(Method m, boolean isAbbreviate) {
        return generateExceptionList(m.getExceptionTypes(), isAbbreviate);
    }

    /**
     * Create a Class instance through ReflectorUtils.forName. If there is an error a CannotProceedException
     * is thrown wrapping the original exception.
     *
     * @return java.lang.Class
     * @param className
     *            java.lang.String - the fully qualified name of the desired class.
     */
    public static Class classNameToClass(String className) throws CannotProceedException {
        try {
            if (StringUtils.isEmpty(className)) {
                // This exception is itself caught by the Throwable handler below, so callers
                // receive it as the cause of a "problem getting Class" exception rather than
                // directly.
                throw new CannotProceedException("empty className");
            }
            return ReflectorUtils.forName(className);
        } catch (Throwable t) {
            throw new CannotProceedException("problem getting Class " + className, t,
                    CannotProceedException.Some_Detail);
        }
    }

    /**
     * Create a Class instance through ReflectorUtils.forName. If there is an error a CannotProceedException
     * is thrown wrapping the original exception.
     *
     * @return java.lang.Class
     * @param className
     *            java.lang.String - the fully qualified name of the desired class.
     * @param assignableToClass
     *            java.lang.Class - the class the new instance needs to be assignable to.
     */
    public static Class classNameToClass(String className, Class assignableToClass) throws CannotProceedException {
        try {
            if (StringUtils.isEmpty(className)) {
                throw new CannotProceedException("empty className");
            }
            if (assignableToClass == null) {
                throw new CannotProceedException("null assignableToClass");
            }
            Class retVal = ReflectorUtils.forName(className);
            if (!assignableToClass.isAssignableFrom(retVal)) {
                throw new CannotProceedException("cannot assign " + retVal.getName()
                        + " to " + assignableToClass.getName());
            }
            return retVal;
        } catch (CannotProceedException e) {
            throw e;
        } catch (Throwable t) {
            throw new CannotProceedException("problem getting Class " + className, t,
                    CannotProceedException.Some_Detail);
        }
    }

    /**
     * Create a new object instance given the class name. This method will call classNameToClass, and then newInstance on that class object. If there is an error a CannotProceedException
     * is thrown wrapping the original exception.
     *
     * @return java.lang.Object
     * @param className
     *            java.lang.String
     */
    public static Object classNameToObject(String className) throws CannotProceedException {
        try {
            Class clazz = classNameToClass(className);
            return clazz.newInstance();
        } catch (Throwable t) {
            throw new CannotProceedException("problem creating instance of Class "
                    + className, t, CannotProceedException.Some_Detail);
        }
    }

    /**
     * Create a new object instance given the class name. This method will call classNameToClass, and then newInstance on that class object. If there is an error a CannotProceedException
     * is thrown wrapping the original exception. The object returned will be assignable to the Class specified on the second argument.
     *
     * @return java.lang.Object
     * @param className
     *            java.lang.String
     * @param assignableToClass
     *            java.lang.Class - the class the new instance needs to be assignable to.
     */
    public static Object classNameToObject(String className, Class assignableToClass) throws CannotProceedException {
        try {
            // A non-assignable class is not reported directly here. Its CannotProceedException
            // reaches the caller as the cause of a "problem creating instance" exception.
            Class clazz = classNameToClass(className, assignableToClass);
            return clazz.newInstance();
        } catch (Throwable t) {
            throw new CannotProceedException("problem creating instance of Class "
                    + className, t, CannotProceedException.Some_Detail);
        }
    }

    /**
     * Create a new object instance given a class. This method will call newInstance on that class object. If there is an error a CannotProceedException
     * is thrown wrapping the original exception. The object returned will be assignable to the Class specified on the second argument.
     *
     * @param clazz
     *            java.lang.Class - the class of the new instance.
     * @param assignableToClass
     *            java.lang.Class - the class the new instance needs to be assignable to.
     * @return java.lang.Object
     */
    public static Object classNameToObject(Class clazz, Class assignableToClass) throws CannotProceedException {
        try {
            if (clazz == null) {
                throw new CannotProceedException("null clazz");
            }
            if (assignableToClass == null) {
                throw new CannotProceedException("null assignableToClass");
            }
            if (!assignableToClass.isAssignableFrom(clazz)) {
                throw new CannotProceedException("cannot assign " + clazz.getName()
                        + " to " + assignableToClass.getName());
            }
            return clazz.newInstance();
        } catch (CannotProceedException e) {
            throw e;
        } catch (Throwable t) {
            throw new CannotProceedException("problem creating instance of Class "
                    + clazz.getName(), t, CannotProceedException.Some_Detail);
        }
    }

    /**
     * Given a method and an Array of filter classes, generate an array of the thrown class types, less the declared filter.
     *
     * @param m
     *            java.lang.reflect.Method - the method to interrogate
     * @param filterList
     *            java.lang.Class[] - the list of classes to filter out from the result.
     * @param filterByEquality
     *            boolean - true to filter by identity, false to filter by assignability
     * @return java.lang.Class[]
     */
    public static Class[] filterExceptions(Method m, Class[] filterList, boolean filterByEquality) {
        if (m == null) {
            throw new IllegalArgumentException("null Method");
        }
        if (filterList == null) {
            throw new IllegalArgumentException("null filterList");
        }

        ArrayList retVal = new ArrayList();

        // getExceptionTypes returns the throws clause in declaration order, and the ArrayList
        // keeps that order for the exceptions that remain.
        Class[] methodExceptions = m.getExceptionTypes();
        int numberOfMethodExceptions = methodExceptions.length;

        for (int i = 0; i < numberOfMethodExceptions; ++i) {
            Class methodException = methodExceptions[i];
            boolean filteredOut;

            if (filterByEquality) {
                filteredOut = Reflector.inClasses(filterList, methodException);
            } else {
                // When filtering by assignability, the test is
                // methodException.isAssignableFrom(filter). A declared exception is therefore
                // dropped when it is a filter class or a supertype of one, and subclasses of a
                // filter class are kept. Example: with filter {java.rmi.RemoteException}, declared
                // IOException and Exception are dropped, while a subclass of RemoteException
                // stays.
                filteredOut = Reflector.isAssignableFromClasses(filterList, methodException);
            }

            if (!filteredOut) {
                retVal.add(methodException);
            }
        }

        return (Class[]) retVal.toArray(new Class[0]);
    }

    /**
     * Given a field name, generate the name of its getter.
     *
     * @param fieldName
     *            the name of the field in a source entity.
     * @return the name of the corresponding getter method <code>fieldName</code> = "aValue" <code>return getAValue() </code> =<code> get + "AValue"</code>
     */
    public static String getterFromFieldName(String fieldName) {
        // Only the "get" prefix is produced, so a boolean property exposed as isX is not found
        // through this name.
        return ("get" + StringUtils.capitalize(fieldName));
    }

    /**
     * Given a field name, generate the name of its setter.
     *
     * @param fieldName
     *            the name of the field in a source entity.
     * @return the name of the corresponding setter method <code>fieldName</code> = "aValue" <code>return setAValue() </code> =<code> set + "AValue"</code>
     */
    public static String setterFromFieldName(String fieldName) {
        return ("set" + StringUtils.capitalize(fieldName));
    }

    /**
     * Retrives a reflected public method from the specified class.
     *
     * @param clazz
     *            Class the class whose method are to be examined.
     * @param methodName
     *            String the name of the method of interest.
     * @param parameterTypes
     *            the parameter types of the method being sought.
     * @returns reflected method or null if not found.
     */
    public static Method getMethod(Class clazz, String methodName, Class[] parameterTypes)
            throws IllegalArgumentException {
        if (clazz == null) {
            throw new IllegalArgumentException("null clazz");
        }
        if (StringUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("empty methodName");
        }
        if (parameterTypes == null) {
            throw new IllegalArgumentException("null parameterTypes");
        }

        Method retVal = null;
        try {
            // Class.getMethod searches public methods only, inherited ones included, and matches
            // parameter types exactly, with no widening or boxing. A missing method yields null
            // rather than an exception.
            retVal = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            retVal = null;
        } catch (SecurityException e) {
            throw new IllegalArgumentException("Problem getting method " + methodName
                    + " off " + clazz.getName() + ": " + e);

        }

        return retVal;
    }

    /**
     * Whether the class or one of its superclasses below Object declares a method of that name,
     * with any parameters and at any access.
     */
    public static boolean declaresMethod(Class clazz, String methodName) {
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Return the method object for the getter of the specified field for the specified class.
     *
     * @param clazz
     *            java.lang.Class - the class to interrogate
     * @param propertyName
     *            java.lang.String - the leaf name of the property in the declaring class
     * @return Method
     */
    public static Method getGetterMethod(Class clazz, String propertyName) {
        String getterMethod = getterFromFieldName(propertyName);
        // Looks for a public no-argument getter. A missing one becomes IllegalArgumentException
        // here, unlike getMethod, which returns null.
        Method getter = getMethod(clazz, getterMethod, new Class[0]);
        if (getter == null) {
            throw new IllegalArgumentException("getter " + getterMethod
                    + " not declared on " + clazz.getName());
        }
        return getter;
    }

    /**
     * Return the method object for the setter or the getter of the specified field for the specified class.
     *
     * @param clazz
     *            java.lang.Class - the class to interrogate
     * @param propertyName
     *            java.lang.String - the leaf name of the property in the declaring class
     * @param isGetter
     *            boolean - return the getter
     * @return Method
     */
    public static Method getAccessorMethod(Class clazz, String propertyName, boolean isGetter) {
        Method retVal = null;

        Method getter = getGetterMethod(clazz, propertyName);

        if (isGetter) {
            retVal = getter;
        } else {
            // The setter is looked up with exactly the getter's return type, so only a setter
            // whose single parameter has that type matches. The getter must exist even when only
            // the setter is wanted, otherwise getGetterMethod throws first.
            Class getterReturnType = getter.getReturnType();
            String setterMethod = setterFromFieldName(propertyName);
            Method setter = getMethod(clazz, setterMethod, new Class[] {getterReturnType});
            if (setter == null) {
                throw new IllegalArgumentException("setter " + setterMethod
                        + " not declared on " + clazz.getName());
            }
            retVal = setter;
        }

        return retVal;
    }

    /**
     * Initialize an array for use as the formal signature to a call to java.lang.Class.getMethod(name, formalParameters).
     *
     * @param buf
     *            java.lang.StringBuffer - the working string buffer
     * @param indent
     *            jvaa.lang.String - output indent prefix
     * @param arrayName
     *            java.lang.String - the name of the array to create
     * @param m
     *            java.lang.reflect.Method - the method to interrogate
     */
    public static void initFormalParameterTypes(StringBuffer buf, String indent,
                                                String arrayName, Method m) {
        // Example for (int, String[]) with indent "  " and arrayName "sig": "  final Class[]
        // sig = new Class [2];", then "  sig[0] = int.class;" and "  sig[1] =
        // java.lang.String[].class;", each ending in a newline.
        buf.append(indent + "final Class[]              " + arrayName + " = "
                + "new Class [" + m.getParameterTypes().length + "];\n");
        Class[] params = m.getParameterTypes();
        String paramName = null;
        for (int i = 0; i < params.length; ++i) {
            Class param = params[i];
            // Array parameters are written as the component's Class.getName() plus "[]", so only
            // one array level is unwrapped.
            if (param.isArray()) {
                Class componentType = param.getComponentType();
                paramName = componentType.getName() + "[]";
            } else {
                paramName = param.getName();
            }
            buf.append(indent + arrayName + "[" + i + "] = " + paramName + ".class"
                    + ";\n");
        }
    }

    /**
     * Initialize an Object[] holding the invocation arguments, wrapping primitive arguments.
     *
     * @param buf
     *            java.lang.StringBuffer - the working string buffer
     * @param indent
     *            java.lang.String - output indent prefix
     * @param arrayName
     *            java.lang.String - the name of the array to create
     * @param prefix
     *            java.lang.String- the invocation variable name prefix, for args0, args1, prefix=args
     * @param m
     *            java.lang.reflect.Method - the method to interrogate
     */
    public static void initArgs(StringBuffer buf, String indent, String arrayName,
                                String prefix, Method m) {
        buf.append(indent + "final Object[]             " + arrayName + " = "
                + "new Object[" + m.getParameterTypes().length + "];\n");
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; ++i) {
            // Only primitive parameters are boxed, so getWrapperForPrimitive(Class) never returns
            // null here, because void cannot be a parameter type. Example for (int, String) with
            // arrayName "args" and prefix "p": "args[0] = java.lang.Integer.valueOf(p0);" and
            // "args[1] = p1;".
            if (params[i].isPrimitive()) {
                Class cWrapper = Reflector.getWrapperForPrimitive(params[i]);
                buf.append(indent + arrayName + "[" + i + "] = " + cWrapper.getName()
                        + ".valueOf(" + prefix + i + ")" + ";");
            } else {
                buf.append(indent + arrayName + "[" + i + "] = " + prefix + i + ";");
            }
            buf.append('\n');
        }
    }

}
