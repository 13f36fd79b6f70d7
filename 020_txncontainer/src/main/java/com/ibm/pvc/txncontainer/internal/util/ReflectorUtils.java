package com.ibm.pvc.txncontainer.internal.util;

import java.util.ArrayList;

/**
 * Helpers for loading classes by name and ordering classes by inheritance.
 */
public class ReflectorUtils
{
    /**
     *
     * Convenience method for <code> forName(className, true). </code>
     *
     */
    public static Class forName(String className)
    {
        // With initialize true, static initializers of the loaded class run during this call.
        return forName(className, true);
    }

    /**
     * Forms a class name, loads it, and returns the corresponding class object.
     * <p>
     * The class is loaded through the context classloader supplied by the environment.
     * <p>
     * @param className class name to load; can include package name
     * @param initialize if <code>true</code> then initialize the class
     *
     * @exception IllegalArgumentException if the class was not found
     */
    public static Class forName(String className, boolean initialize)
    {
        // isEmpty trims, so a whitespace-only name is rejected here instead of reaching the class
        // loader.
        if (StringUtils.isEmpty(className))
        {
            throw new IllegalArgumentException("className is empty");
        }

        Class clazz = null;

        // First, try using Thread's classloader
        ClassLoader classLoader = Environment.getEnvDispatcher().getContextClassLoader();
        // Throwable is caught because loading with initialize true can also fail with errors such
        // as ExceptionInInitializerError, not only ClassNotFoundException.
        try
        {
            clazz = Class.forName(className, initialize, classLoader);
        }
        catch (Throwable e)
        {
            // If we can't locate the class using the Thread's classloader,
            // check whether the name denotes a primitive type.
            String stackTrace = PVCUtils.dumpTrace(e);
            // Class.forName does not resolve primitive names such as "int", so they are tried only
            // after the loader fails. If one matches, it is returned and the failure is dropped.
            clazz = tryWorkAroundForJDK13Bug(className);
            if (null == clazz)
            {
                String msg = "Class " + className + " could not be loaded";
                if (e instanceof ClassNotFoundException)
                {
                    ClassNotFoundException cnfe = (ClassNotFoundException)e;
                    Throwable  nestedException = Environment.getEnvDispatcher().getNestedException(cnfe);
                    if (null != nestedException)
                    {
                        msg = msg + "[\t" + nestedException + "]";
                    }  
                }
                // The original stack trace goes into the message because the exception is not
                // chained as a cause.
                msg = msg + ": " + stackTrace;
                throw new IllegalArgumentException(msg);
            }
        }

        return clazz;
    } /* forName() */


    /**
     * Sorts an unsorted collection of <code>Class</code>es so that the elements may be
     * processed with the most derived first.
     *
     * @param unsorted collection of <code>Class</code>es to sort
     *
     * @return a sorted array of <code>Class</code> objects.  The sort order is such that a more specialized <code>Class</code> appears before a less specialized <code>Class</code>.
     *
     */
    public static Class[] sortClasses(Class[] unsorted)
    {
        ArrayList results = new ArrayList();
    
        // There is one node per array slot, and the visited flag puts each slot in the result
        // exactly once. A class listed twice therefore appears twice.
        ClassNode [] graph = new ClassNode[unsorted.length];
    
        for (int i = 0; i < unsorted.length; ++i)
        {
            graph[i] = new ClassNode(unsorted[i]);
        }
    
        // Example: {Object, String, Integer} gives [String, Integer, Object]. Unrelated classes
        // such as {Integer, String} keep their input order.
        for (int i = 0; i < graph.length; ++i)
        {
            visitNode(graph, i, results);
        }
        return (Class[])results.toArray(new Class[0]);
    }

    // The following code works around a JDK 1.3 bug loading primitive types by name

    /**
     * Returns the <code>Class</code> if the <code>className</code>
     * identifies a primitive, such as <code>boolean</code>.
     * @param className the class name
     * @return the corresponding <code>Class</code>; <code>null</code> if no primitive matches the class name.
     *
     */
    protected static Class tryWorkAroundForJDK13Bug(String className)
    {
        // Only the eight primitive names match, and only in lowercase. "void" and array names such
        // as "int[]" return null.
        Class retVal = null;
        if (className.equals("boolean"))
        {
            retVal = boolean.class;
        }
        else if (className.equals("byte"))
        {
            retVal = byte.class;
        }
        else if (className.equals("char"))
        {
            retVal = char.class;
        }
        else if (className.equals("double"))
        {
            retVal = double.class;
        }
        else if (className.equals("float"))
        {
            retVal = float.class;
        }
        else if (className.equals("int"))
        {
            retVal = int.class;
        }
        else if (className.equals("long"))
        {
            retVal = long.class;
        }
        else if (className.equals("short"))
        {
            retVal = short.class;
        }
        else
        {
            retVal = null;
        }

        return retVal;
    }

    // Depth-first visit: subclasses of the node's class are added to results before the class itself
    protected static void visitNode(ClassNode [] graph, int i, ArrayList results)
    {
        ClassNode node = graph[i];
    
        // Check if you've visited this node yet
        boolean visited = node.getVisited();
        // The node is marked before recursing, so a class listed twice does not recurse forever,
        // even though each copy is assignable from the other.
        if (!visited)
        {
            // Then set it as visited
            node.setVisited();
            
            // Walk all the children
            Class iClass = node.getClazz();
            for (int j = 0; j < graph.length; ++j)
            {
                if (i != j)
                {
                    Class jClass = graph[j].getClazz();
                    // isAssignableFrom also holds for implementing classes, so an interface sorts
                    // after its implementations.
                    if (iClass.isAssignableFrom(jClass))
                    {
                        visitNode(graph, j, results);
                    }
                }
            }
            // all the children have been visited, so its time for the parent
            results.add(iClass);
        }
    }

    private static class ClassNode
    {
        public ClassNode(Class clazz)
        {
            _clazz = clazz;
            _visited = false;
        }

        public Class getClazz()
        {
            return _clazz;
        }
    
        public boolean getVisited()
        {
            return _visited;
        }

        public void setVisited()
        {
            _visited = true;
        }

        private Class _clazz = null;
        private boolean _visited = false;

    } /* private static class ClassNode */


}  /* public class ReflectorUtils */
