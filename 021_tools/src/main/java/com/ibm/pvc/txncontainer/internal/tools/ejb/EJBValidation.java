/*
 * Checks EJB interface and bean methods against deployment rules, failing with DeploymentException
 * carrying the ejb name and processing context. Name predicates sort out container-supplied or
 * lifecycle methods, which need no bean implementation or exception check. The assert methods read
 * each method's declared exceptions through reflection and reject throws clauses that break the
 * local or remote rules. assertBeanImplementsComponentInterfaceMethods matches component methods
 * to bean methods by their exception-free signature text, then uses validateBeanMethodExceptions
 * and generateExtraExceptionMsg to reject bean methods that declare exceptions the interface does
 * not. All members are static, and the only shared state is the two exception classes loaded once
 * at class initialization.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.MethodSyntax;
import com.ibm.pvc.txncontainer.internal.util.Reflector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EJBValidation {
	private static final Message message = Message.getInstance();

    /**
     * Set once in the static block below and used by every exception check; holds
     * java.rmi.RemoteException.
     */
    private static final Class REMOTE_EXCEPTION;
    private static final Class RUNTIME_EXCEPTION;
    /**
     * Package-visible caches read before each lookup; a non-null value is reused instead of
     * calling Class.forName.
     */
    static Class remoteExceptionClassCache;
    static Class runtimeExceptionClassCache;
    static {
        Class remoteClass = remoteExceptionClassCache;
        if (remoteClass == null) {
            try {
                // A missing class here becomes NoClassDefFoundError, so class initialization fails
                // and no method of EJBValidation can be used.
                remoteClass = Class.forName("java.rmi.RemoteException");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            remoteExceptionClassCache = remoteClass;
        }
        REMOTE_EXCEPTION = remoteClass;

        Class runtimeClass = runtimeExceptionClassCache;
        if (runtimeClass == null) {
            try {
                runtimeClass = Class.forName("java.lang.RuntimeException");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            runtimeExceptionClassCache = runtimeClass;
        }
        RUNTIME_EXCEPTION = runtimeClass;
    }

    /**
     * Returns true for bean lifecycle and context callbacks plus some java.lang.Object method
     * names. ejbCreate and ejbPostCreate are matched by prefix, so ejbCreateWithKey gives true,
     * while the rest need an exact match, so ejbRemoveAll gives false. A null name throws
     * NullPointerException.
     */
    public static boolean isNotABusinessMethod(String methodName) {
        boolean retVal = false;
        if (methodName.equals("ejbActivate")) {
            retVal = true;
        } else if (methodName.startsWith("ejbCreate")) {
            retVal = true;
        } else if (methodName.equals("ejbLoad")) {
            retVal = true;
        } else if (methodName.equals("ejbPassivate")) {
            retVal = true;
        } else if (methodName.startsWith("ejbPostCreate")) {
            retVal = true;
        } else if (methodName.equals("ejbRemove")) {
            retVal = true;
        } else if (methodName.equals("ejbStore")) {
            retVal = true;
        } else if (methodName.equals("setEntityContext")) {
            retVal = true;
        } else if (methodName.equals("unsetEntityContext")) {
            retVal = true;
        }
        // java.lang.Object methods
        else if (methodName.equals("getClass")) {
            retVal = true;
        } else if (methodName.equals("notify")) {
            retVal = true;
        } else if (methodName.equals("notifyAll")) {
            retVal = true;
        } else if (methodName.equals("wait")) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Names the local component methods the container supplies, so the bean class need not
     * implement them; any other name, including the empty string, gives false. Matching is by name
     * only, so every overload of remove is covered.
     */
    public static boolean isLocalObjectMethodThatBeanNeedNotImplement(String methodName) {
        boolean retVal = true;
        if (methodName.equals("getEJBLocalHome")) {
            retVal = true;
        } else if (methodName.equals("getPrimaryKey")) {
            retVal = true;
        } else if (methodName.equals("isIdentical")) {
            retVal = true;
        } else if (methodName.equals("remove")) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;

    }

    /**
     * Remote counterpart of the check above: it uses getEJBHome in place of getEJBLocalHome and
     * adds getHandle.
     */
    public static boolean isRemoteObjectMethodThatBeanNeedNotImplement(String methodName) {
        boolean retVal = true;
        if (methodName.equals("getEJBHome")) {
            retVal = true;
        } else if (methodName.equals("getHandle")) {
            retVal = true;
        } else if (methodName.equals("getPrimaryKey")) {
            retVal = true;
        } else if (methodName.equals("isIdentical")) {
            retVal = true;
        } else if (methodName.equals("remove")) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Same four names as isLocalObjectMethodThatBeanNeedNotImplement but taking a Method; here it
     * decides which local object methods skip the exception checks.
     */
    public static boolean isNonBusinessEJBLocalObjectMethod(Method m) {
        String methodName = m.getName();
        boolean isNonBusinessMethod = false;
        if (methodName.equals("getEJBLocalHome") || methodName.equals("getPrimaryKey") || methodName.equals("isIdentical") || methodName.equals("remove")) {
            isNonBusinessMethod = true;
        } else {
            isNonBusinessMethod = false;
        }
        return isNonBusinessMethod;
    }

    /**
     * On a local home only remove counts as non-business, so create and finder methods still go
     * through the exception checks.
     */
    public static boolean isNonBusinessEJBLocalHomeMethod(Method m) {
        String methodName = m.getName();
        boolean isNonBusinessMethod = false;

        isNonBusinessMethod = methodName.equals("remove");

        return isNonBusinessMethod;
    }

    /**
     * Rejects a local home or local object method whose throws clause has RemoteException or
     * RuntimeException types, as the messages describe; container-supplied methods return early
     * without any check. RemoteException is tested first, so a method declaring both gets the
     * RemoteException message. Returns normally when neither is found.
     */
    public static void assertValidExceptionsOnLocalMethod(Method method, boolean isHome, String localComponentName, String ejbName, String processingContext) throws DeploymentException {

        boolean nonBusinessMethod = false;
        if (isHome) {
            nonBusinessMethod = isNonBusinessEJBLocalHomeMethod(method);
        } else {
            nonBusinessMethod = isNonBusinessEJBLocalObjectMethod(method);
        }
        if (nonBusinessMethod) {
            return;
        }

        Class[] exceptionTypes = method.getExceptionTypes();
        boolean throwsRemoteExceptionOrSubclass = Reflector.isAssignableFromClasses(exceptionTypes, REMOTE_EXCEPTION);
        boolean throwsRuntimeExceptionOrSubclass = Reflector.isAssignableFromClasses(exceptionTypes, RUNTIME_EXCEPTION);

        String msg = null;
        if (isHome) {
            msg = new StringBuffer("Local Home method ").append(method.getName()).append(" ").toString();
        } else {
            msg = new StringBuffer("Local Object method ").append(method.getName()).append(" ").toString();
        }
        if (throwsRemoteExceptionOrSubclass) {
            msg = new StringBuffer(msg).append("throws illegal application exception [RemoteException or subclass thereof]").toString();
            throw new DeploymentException(msg, ejbName, processingContext, null);
        } else {
            if (throwsRuntimeExceptionOrSubclass) {
                msg = new StringBuffer(msg).append(" throws illegal application exception [RuntimeException or subclass thereof]").toString();
                throw new DeploymentException(msg, ejbName, processingContext, null);
            }
        }
    }

    /**
     * Enforces three rules on a remote home or object method, in this order: RemoteException
     * itself must be declared, no subclass of it may be declared, and no RuntimeException type may
     * be declared. The first failing rule throws, and later rules are not reached.
     */
    public static void assertValidExceptionsOnRemoteMethod(Method method, boolean isHome, String componentName, String ejbName, String processingContext) throws DeploymentException {

        Class[] exceptionTypes = method.getExceptionTypes();

        // RemoteException is filtered out first so that the required declaration is not itself
        // counted as an illegal subclass in the check below.
        Class[] exceptionTypesWithoutRemoteException = Reflector.filterExceptions(method, new Class[] { REMOTE_EXCEPTION }, true);

        boolean throwsRemoteException = Reflector.inClasses(exceptionTypes, REMOTE_EXCEPTION);
        boolean throwsRemoteExceptionSubclass = Reflector.isAssignableFromClasses(exceptionTypesWithoutRemoteException, REMOTE_EXCEPTION);
        boolean throwsRuntimeExceptionOrSubclass = Reflector.isAssignableFromClasses(exceptionTypes, RUNTIME_EXCEPTION);

        String msg = null;
        if (isHome) {
            msg = new StringBuffer("Remote Home method ").append(method.getName()).append(" ").toString();
        } else {
            msg = new StringBuffer("Remote Object method ").append(method.getName()).append(" ").toString();
        }

        // This flag gates the first rule: when it is false the method is rejected before the
        // subclass and runtime checks run.
        if (!throwsRemoteException) {
            msg = new StringBuffer(msg).append("does not throw RemoteException").toString();
            throw new DeploymentException(msg, ejbName, processingContext, null);
        }

        if (throwsRemoteExceptionSubclass) {
            msg = new StringBuffer(msg).append("throws illegal application exception [Subclass of RemoteException]").toString();
            throw new DeploymentException(msg, ejbName, processingContext, null);
        }

        if (throwsRuntimeExceptionOrSubclass) {
            msg = new StringBuffer(msg).append(" throws illegal application exception [Runtime or subclass thereof]").toString();
            throw new DeploymentException(msg, ejbName, processingContext, null);
        }
    }

    /**
     * Meant for bean class methods: a RemoteException type in the throws clause is rejected with
     * the localized ERR_DEPREC_THROWS text, built from the bean class name, the method name and
     * RemoteException's class name.
     */
    public static void assertMethodDoesNotThrowRemoteOrSubclass(Method method, String beanClassName, String ejbName, String processingContext) throws DeploymentException {
        Class[] exceptionTypes = method.getExceptionTypes();
        boolean throwsRemoteExceptionOrSubclass = Reflector.isAssignableFromClasses(exceptionTypes, REMOTE_EXCEPTION);
        if (throwsRemoteExceptionOrSubclass) {
            String msg = message.getString(MID.ERR_DEPREC_THROWS, new Object[] {beanClassName, method.getName(), REMOTE_EXCEPTION.getName()});
            throw new DeploymentException(msg, ejbName, processingContext, null);
        }
    }

    /**
     * Stops at the first invalid method, since the single-method check throws; an empty array
     * passes.
     */
    public static void assertValidExceptionsOnLocalMethods(Method methods[], boolean isHome, String localComponentName, String ejbName, String processingContext) throws DeploymentException {
        int numberOfMethods = methods.length;
        for (int i = 0; i < numberOfMethods; i++) {
            Method method = methods[i];
            assertValidExceptionsOnLocalMethod(method, isHome, localComponentName, ejbName, processingContext);
        }
    }

    /**
     * Same as the local loop above, stopping at the first remote method that fails.
     */
    public static void assertValidExceptionsOnRemoteMethods(Method methods[], boolean isHome, String componentName, String ejbName, String processingContext) throws DeploymentException {
        int numberOfMethods = methods.length;
        for (int i = 0; i < numberOfMethods; i++) {
            Method method = methods[i];
            assertValidExceptionsOnRemoteMethod(method, isHome, componentName, ejbName, processingContext);
        }
    }

    /**
     * Returns the exceptions declared by the bean method that are not in the component method's
     * throws list, or an empty array when all are declared. For example, a bean throwing {A, B}
     * against a component throwing {A} gives [B]. The result comes from a HashSet, so duplicates
     * collapse and the order need not follow the throws clause.
     */
    public static Class[] validateBeanMethodExceptions(Method beanMethod, Method componentMethod) {
        Set extraBeanMethodExceptions = new HashSet();

        Class[] beanMethodExceptions = beanMethod.getExceptionTypes();
        Class[] componentMethodExceptions = componentMethod.getExceptionTypes();

        int numberOfBeanMethodExceptions = beanMethodExceptions.length;
        for (int i = 0; i < numberOfBeanMethodExceptions; i++) {

            Class beanMethodException = beanMethodExceptions[i];

            boolean exceptionIsDeclared = Reflector.inClasses(componentMethodExceptions, beanMethodException);
            if (!exceptionIsDeclared) {
                extraBeanMethodExceptions.add(beanMethodException);
            }
        }
        return (Class[]) extraBeanMethodExceptions.toArray(new Class[0]);
    }

    /**
     * Builds the failure text; Method.toString prints the full signature with declaring class,
     * parameters and throws clause, and the extra exceptions are joined with ", " inside brackets.
     */
    public static String generateExtraExceptionMsg(String beanClassName, Method beanMethod, Class[] extraBeanMethodExceptions, String componentClassName, Method componentMethod) {
        StringBuffer buf = new StringBuffer();
        buf.append("Bean ");
        buf.append(beanClassName);
        buf.append(" has method ");
        buf.append(beanMethod);
        buf.append(" with exception(s) [");
        buf.append(ArrayUtils.flatten(extraBeanMethodExceptions, ", "));
        buf.append("] that are not on corresponding component ");
        buf.append(componentClassName);
        buf.append(" method ");
        buf.append(componentMethod);
        return buf.toString();
    }

    /**
     * Each component method, except those the container supplies, must have a bean method with the
     * same signature text once exceptions are ignored. That bean method may not declare exceptions
     * beyond the component's. The first missing method or extra exception throws
     * DeploymentException.
     */
    public static void assertBeanImplementsComponentInterfaceMethods(boolean isLocalComponent, Method componentInterfaceMethods[], Method beanClassMethods[], String componentInterfaceName, String beanClassName, String ejbName,
            String processingContext) throws DeploymentException {
        int numberOfComponentMethods = componentInterfaceMethods.length;
        Set componentMethodSet = new HashSet();
        for (int i = 0; i < numberOfComponentMethods; i++) {
            Method componentMethod = componentInterfaceMethods[i];
            String componentMethodName = componentMethod.getName();

            // isLocalComponent picks which container-supplied name set applies; a skipped name is
            // neither looked up nor checked for exceptions.
            boolean componentMethodNeedNotBeImplementedByBean = (isLocalComponent) ? EJBValidation.isLocalObjectMethodThatBeanNeedNotImplement(componentMethodName) : EJBValidation
                    .isRemoteObjectMethodThatBeanNeedNotImplement(componentMethodName);
            if (componentMethodNeedNotBeImplementedByBean) {
                continue;
            }
            MethodSyntax componentMS = new MethodSyntax(componentMethod);
            // Exceptions are dropped from the signature before it is stored, so a bean method with
            // a different throws clause still matches; exceptions are compared separately below.
            componentMS.ignoreExceptionTypes();
            componentMethodSet.add(componentMS);
        }

        int numberOfBeanMethods = beanClassMethods.length;
        Map beanMethodMap = new HashMap();
        for (int i = 0; i < numberOfBeanMethods; i++) {
            Method beanClassMethod = beanClassMethods[i];
            MethodSyntax beanClassMS = new MethodSyntax(beanClassMethod);
            beanClassMS.ignoreExceptionTypes();
            // Keyed by signature text; when two bean methods give the same text, the later one in
            // the array replaces the earlier.
            beanMethodMap.put(beanClassMS.toString(), beanClassMS);
        }
        // HashSet iteration order is unspecified, so when several methods fail, which one gets
        // reported can vary.
        Iterator componentMethodIterator = componentMethodSet.iterator();
        while (componentMethodIterator.hasNext()) {
            MethodSyntax componentMS = (MethodSyntax) componentMethodIterator.next();
            String msAsString = componentMS.toString();

            MethodSyntax beanMethodSyntax = (MethodSyntax) beanMethodMap.get(msAsString);
            // No bean method has the same exception-free signature text.
            if (beanMethodSyntax == null) {
                String msg = new StringBuffer("Bean ").append(beanClassName).append(" does not have component ").append(componentInterfaceName).append(" method ").append(componentMS).toString();
                throw new DeploymentException(msg, ejbName, processingContext, null);
            }
            // Ensure that the bean doesn't throw any exceptions over and above the exceptions
            // passed in the component interface declaration.
            Method componentMethod = componentMS.getMethod();
            // The throws clauses are compared on the Method objects here, since the signature keys
            // above ignored exceptions.
            Method beanMethod = beanMethodSyntax.getMethod();

            Class[] extraBeanMethodExceptions = validateBeanMethodExceptions(beanMethod, componentMethod);
            if (extraBeanMethodExceptions.length > 0) {
                String msg = generateExtraExceptionMsg(beanClassName, beanMethod, extraBeanMethodExceptions, componentInterfaceName, componentMS.getMethod());
                throw new DeploymentException(msg, ejbName, processingContext, null);
            }
        }
    }

}
