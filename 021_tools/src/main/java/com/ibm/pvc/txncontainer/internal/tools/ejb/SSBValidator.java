/*
 * Checks a session bean described by a SessionDD against structural rules for its bean class and
 * for its remote and local component and home interfaces, throwing a DeploymentException at the
 * first broken rule. The constructor loads the bean class, plus the remote pair, the local pair or
 * both, as the descriptor declares them, and caches each class with its public methods. validate
 * then runs the bean-class checks and the checks for each declared view. Each validateX method
 * sets the shared processing context and drives one inner validator whose assert methods read the
 * outer fields. Every exception is built by createDeploymentException, which stamps it with the
 * EJB name and the context that was set last, so the context must be updated before each group of
 * checks.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * All loaded classes and method arrays are fixed in the constructor, but _processingContext
 * changes as validation proceeds and is shared by every check, so concurrent validate calls on one
 * instance would mix contexts in their exceptions.
 */
public class SSBValidator {
    
    /**
     * Fields for a view stay null when the descriptor does not declare that view, which is why
     * validate calls validateRemote or validateLocal only behind the same isRemoteHome and
     * isLocalHome tests.
     */
    public SSBValidator(SessionDD sessionDD, ClassLoader classLoader) throws DeploymentException
    {
        _sessionDD = sessionDD;
        _classLoader = classLoader;
        // The name must be set first because every loadClass call below, and every exception built
        // later, takes _ejbName.
        setEjbName(sessionDD.getEJBName());

        // These two are blank finals, so Java requires them to be assigned here in the
        // constructor; they are loaded with the literal context "ctor" because _processingContext
        // has not been set yet.
        EJB_CREATE_EXCEPTION = IntegratedDriver.loadClass(_ejbName, "ctor", "javax.ejb.CreateException", !MUST_LOAD, _classLoader);
        REMOTE_EXCEPTION = IntegratedDriver.loadClass(_ejbName, "ctor", "java.rmi.RemoteException", !MUST_LOAD, _classLoader);
        
        // The context is set before each load and passed to loadClass, so a failure there is
        // labelled with the artifact being loaded.
        setProcessingContext(message.getString(MID.SSB_VAL_BEAN_CLASS));

        _beanClass = IntegratedDriver.loadClass(_ejbName, _processingContext, _sessionDD.getEJBClassName(), !MUST_LOAD, _classLoader);
        // Class.getMethods returns only public methods, declared or inherited (including those
        // from Object), so every later check on bean methods sees only public members.
        _beanClassMethods = _beanClass.getMethods();

        if (_sessionDD.isRemoteHome()) {
            setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_BEAN));
            _remoteInterface = IntegratedDriver.loadClass(_ejbName, _processingContext, _sessionDD.getRemote(), !MUST_LOAD, _classLoader);
            setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_HOME));
            _remoteHomeInterface = IntegratedDriver.loadClass(_ejbName, _processingContext, _sessionDD.getHome(), !MUST_LOAD, _classLoader);
            // The method arrays are read once here and reused by the exception and implementation
            // checks of both interfaces.
            _remoteInterfaceMethods = _remoteInterface.getMethods();
            _remoteHomeInterfaceMethods = _remoteHomeInterface.getMethods();
        }
        
    	if (_sessionDD.isLocalHome()) {
            setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_BEAN));
            _localInterface = IntegratedDriver.loadClass(_ejbName, _processingContext, _sessionDD.getLocal(), !MUST_LOAD, _classLoader);
            setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_HOME));
            _localHomeInterface = IntegratedDriver.loadClass(_ejbName, _processingContext, _sessionDD.getLocalHome(), !MUST_LOAD, _classLoader);
            _localInterfaceMethods = _localInterface.getMethods();
            _localHomeInterfaceMethods = _localHomeInterface.getMethods();
                    
	}
        
    }

    // Coordinates validation of the bean class, the component interfaces and the component home interfaces.
    public void validate() throws DeploymentException
    {
        // Validation stops at the first failure: the bean class is checked before any view, so a
        // broken bean class hides interface errors. When the descriptor declares both views, both
        // are checked, remote first.
        System.out.println(message.getString(MID.VALIDATING, getBeanClassName()));
        validateBeanClass();
        if (_sessionDD.isRemoteHome()) {
            validateRemote();
        }
         if (_sessionDD.isLocalHome()) {
        	validateLocal();
        }
    }

    /**
     * Precondition: the descriptor must declare a remote home; otherwise _remoteInterface is null
     * and getRemoteInterfaceName throws NullPointerException.
     */
    public void validateRemote() throws DeploymentException
    {
        System.out.println(message.getString(MID.VALIDATING, getRemoteInterfaceName()));
        validateRemoteInterface();
        System.out.println(message.getString(MID.VALIDATING, getRemoteHomeInterfaceName()));
        validateRemoteHomeInterface();
    }

    /**
     * Precondition: the descriptor must declare a local home; otherwise _localInterface is null
     * and getLocalInterfaceName throws NullPointerException.
     */
    public void validateLocal() throws DeploymentException
    {
        System.out.println(message.getString(MID.VALIDATING, getLocalInterfaceName()));
        validateLocalInterface();
        System.out.println(message.getString(MID.VALIDATING, getLocalHomeInterfaceName()));
        validateLocalHomeInterface();
    }

    
    /**
     * Each assert throws on failure, so a later check runs only once the earlier ones pass; for
     * example a final bean class is reported before any ejbCreate problem.
     */
    protected void validateBeanClass() throws DeploymentException
    {
        if (_logTrace)
            _logger.logEntry("validateBeanClass");
        
        // The inner validators are non-static inner classes that keep no state of their own; they
        // read the outer instance's cached classes and method arrays.
        BeanClassValidator beanClassValidator = new BeanClassValidator();
        
        setProcessingContext(message.getString(MID.SSB_VAL_BEAN_CLASS));
        
        beanClassValidator.assertValidCtor();
        beanClassValidator.assertImplementsSessionBeanInterface();
        beanClassValidator.assertValidClassModifiers();
        beanClassValidator.assertNoFinalizeMethod();  
        beanClassValidator.assertValidEjbCreateMethod();
        beanClassValidator.assertValidBusinessMethods();
        
        if (_logTrace)
            _logger.logExit("validateBeanClass");
    }

    protected void validateLocalInterface() throws DeploymentException
    {
        if (_logTrace)
            _logger.logEntry("validateLocalInterface");
        
        // The context is set before any check runs, so every exception from the three checks below
        // carries the local-interface context.
        setProcessingContext(message.getString(MID.SSB_VAL_LOCAL_IFACE));
        
        LocalInterfaceValidator localInterfaceValidator = new LocalInterfaceValidator();
        
        localInterfaceValidator.assertExtendsEJBLocalObject();
        localInterfaceValidator.assertValidExceptionsOnLocalMethods();
        localInterfaceValidator.assertBeanImplementsLocalInterfaceMethods();   
        
        if (_logTrace)
            _logger.logExit("validateLocalInterface");
    }

    protected void validateLocalHomeInterface() throws DeploymentException
    {
        if (_logTrace)
            _logger.logEntry("validateLocalHomeInterface");
        
        // From here on, exceptions carry the local-home context, including any that
        // getEjbCreateMethod raises inside assertValidCreateMethod, even though that method
        // inspects the bean class.
        setProcessingContext(message.getString(MID.SSB_VAL_LOCAL_HOME));
        
        LocalHomeInterfaceValidator localHomeInterfaceValidator = new LocalHomeInterfaceValidator();
        
        localHomeInterfaceValidator.assertExtendsEJBLocalHome();
        localHomeInterfaceValidator.assertValidCreateMethod();
        localHomeInterfaceValidator.assertValidExceptionsOnLocalMethods();
        
        if (_logTrace)
            _logger.logExit("validateLocalHomeInterface");
    }
    protected void validateRemoteInterface() throws DeploymentException
    {
        if (_logTrace)
            _logger.logEntry("validateRemoteInterface");

        setProcessingContext(message.getString(MID.SSB_VAL_REMOTE_IFACE));
        
        RemoteInterfaceValidator remoteInterfaceValidator = new RemoteInterfaceValidator();
        
        remoteInterfaceValidator.assertExtendsEJBObject();  
        remoteInterfaceValidator.assertValidExceptionsOnRemoteMethods();
        remoteInterfaceValidator.assertBeanImplementsRemoteInterfaceMethods();  
        
        if (_logTrace)
            _logger.logExit("validateRemoteInterface");
    }

    protected void validateRemoteHomeInterface() throws DeploymentException
    {
        if (_logTrace)
            _logger.logEntry("validateRemoteHomeInterface");

        // Here the exception check runs before the create-method check, the reverse of the
        // local-home order, so a remote home with both faults reports the exception problem first.
        setProcessingContext(message.getString(MID.SSB_VAL_REMOTE_HOME));
        
        RemoteHomeInterfaceValidator remoteHomeInterfaceValidator = new RemoteHomeInterfaceValidator();
        
        remoteHomeInterfaceValidator.assertExtendsEJBHome();
        remoteHomeInterfaceValidator.assertValidExceptionsOnRemoteMethods();
        remoteHomeInterfaceValidator.assertValidCreateMethod();
        
        if (_logTrace)
            _logger.logExit("validateRemoteHomeInterface");
    }

    /**
     * Requires the local home to extend javax.ejb.EJBLocalHome and to have exactly one create
     * method that matches the bean's single ejbCreate.
     */
    class LocalHomeInterfaceValidator
    {

        protected void assertExtendsEJBLocalHome() throws DeploymentException
        {

            // isAssignableFrom accepts the interface itself or any interface that extends it,
            // directly or indirectly.
            Class ejbLocalHome = IntegratedDriver.loadClass(_ejbName, _processingContext, "javax.ejb.EJBLocalHome", !MUST_LOAD, _classLoader);

            boolean implementsInterface = ejbLocalHome.isAssignableFrom(_localHomeInterface);
            if (!implementsInterface) {
                throw createDeploymentException(message.getString(MID.ERR_NO_LOCAL_HOME, new Object[] { getLocalHomeInterfaceName(), EJB_LOCALHOME }), null);
            }
        }

        protected void assertValidCreateMethod()throws DeploymentException
        {

            // The create methods are taken from the cached public method array of the local home
            // through Reflector.getMethods.
            Method[] homeCreateMethods = Reflector.getMethods(getLocalHomeInterfaceMethods(), "create", true);

            int numberOfMethods = homeCreateMethods.length;

            // Exactly one create is required: a home with create() and create(String) gives
            // numberOfMethods 2 and the message carries "2"; a home with none carries "0".
            if (numberOfMethods != 1) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_NUM, new Object[] { getLocalHomeInterfaceName(), String.valueOf(numberOfMethods)}), null);
            }

            Method homeCreateMethod = homeCreateMethods[0];
            Class returnType = homeCreateMethod.getReturnType();
            // This is an identity comparison: the return type must be the very Class object loaded
            // for the local interface, so a supertype such as EJBLocalObject, or the same name
            // loaded by another loader, fails.
            if (returnType != _localInterface) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_RETURN, new Object[] { getLocalHomeInterfaceName(), getLocalInterfaceName(), returnType.getName()}), null);
            }

            Method ejbCreate = getEjbCreateMethod(); // This method will validate presence of ejbCreate method in bean.
            Class[] ejbCreateExceptions = ejbCreate.getExceptionTypes();
            Class[] homeCreateExceptions = homeCreateMethod.getExceptionTypes();
            // The home create must list CreateException among its declared throws, compared
            // against the Class loaded in the constructor.
            boolean isCreateException = Reflector.inClasses(homeCreateExceptions, EJB_CREATE_EXCEPTION);
            if (!isCreateException) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_EXCEP, new Object[] { getLocalHomeInterfaceName(), EJB_CREATE_EXCEPTION }), null);
            }              
            // A non-empty result is reported as extra exceptions of ejbCreate relative to the home
            // create method; only an empty array lets the check pass.
            Class[] extraBeanMethodExceptions = EJBValidation.validateBeanMethodExceptions(ejbCreate, homeCreateMethod);
            if (extraBeanMethodExceptions.length > 0) {
                throw createDeploymentException(EJBValidation.generateExtraExceptionMsg(getBeanClassName(), ejbCreate, extraBeanMethodExceptions, getLocalHomeInterfaceName(), homeCreateMethod), null);
            }         
           
        }

        protected void assertValidExceptionsOnLocalMethods() throws DeploymentException
        {
            // Both home validators pass true and both component validators pass false, so
            // EJBValidation is told whether it is given a home method array or a component one.
            EJBValidation.assertValidExceptionsOnLocalMethods(getLocalHomeInterfaceMethods(), true, getLocalHomeInterfaceName(), _ejbName, _processingContext);
        }
    }

    /**
     * Checks the local component interface against EJBLocalObject and against the bean class's
     * public methods.
     */
    class LocalInterfaceValidator
    {

        protected void assertExtendsEJBLocalObject() throws DeploymentException
        {

            Class ejbLocalObject = IntegratedDriver.loadClass(_ejbName, _processingContext, "javax.ejb.EJBLocalObject", !MUST_LOAD, _classLoader);

            boolean implementsInterface = ejbLocalObject.isAssignableFrom(_localInterface);
            if (!implementsInterface) {
                throw createDeploymentException(message.getString(MID.ERR_LOCAL_IFACE, new Object[] { getLocalInterfaceName(), EJB_LOCALOBJECT }), null);
            }
        }

        protected void assertValidExceptionsOnLocalMethods() throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnLocalMethods(_localInterfaceMethods, false, getLocalInterfaceName(), _ejbName, _processingContext);
        }
        /**
         * A Bean Class must actually implement all the methods of its local interface.
         */
        protected void assertBeanImplementsLocalInterfaceMethods() throws DeploymentException
        {
            // The leading true marks the local view; the remote counterpart passes false with the
            // remote method array.
            EJBValidation.assertBeanImplementsComponentInterfaceMethods(true, getLocalInterfaceMethods(), getBeanClassMethods(), getLocalInterfaceName(), getBeanClassName(), _ejbName, _processingContext);
        }

    }
    
    class RemoteHomeInterfaceValidator
    {

        protected void assertExtendsEJBHome() throws DeploymentException
        {

            Class ejbHome = IntegratedDriver.loadClass(_ejbName, _processingContext, "javax.ejb.EJBHome", !MUST_LOAD, _classLoader);

            boolean implementsInterface = ejbHome.isAssignableFrom(_remoteHomeInterface);
            if (!implementsInterface) {
                throw createDeploymentException(message.getString(MID.ERR_NO_HOME, new Object[] { getRemoteHomeInterfaceName(), EJB_HOME }), null);
            }
        }

        protected void assertValidCreateMethod() throws DeploymentException
        {

            // This applies the same rule as the local home: exactly one create, returning exactly
            // the remote interface class, declaring CreateException, with ejbCreate's exceptions
            // agreeing.
            Method[] homeCreateMethods = Reflector.getMethods(getRemoteHomeInterfaceMethods(), "create", true);

            int numberOfMethods = homeCreateMethods.length;

            if (numberOfMethods != 1) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_NUM, new Object[] { getRemoteHomeInterfaceName(), String.valueOf(numberOfMethods)}), null);
            }

            Method homeCreateMethod = homeCreateMethods[0];
            Class returnType = homeCreateMethod.getReturnType();
            // As in the local home, the comparison is by identity, so only the loaded remote
            // interface class itself passes.
            if (returnType != _remoteInterface) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_RETURN, new Object[] { getRemoteHomeInterfaceName(), getRemoteInterfaceName(), returnType.getName()}), null);
            }

            Method ejbCreate = getEjbCreateMethod(); // This method will validate presence of ejbCreate method in bean.
            Class[] ejbCreateExceptions = ejbCreate.getExceptionTypes();
            Class[] homeCreateExceptions = homeCreateMethod.getExceptionTypes();
            boolean isCreateException = Reflector.inClasses(homeCreateExceptions, EJB_CREATE_EXCEPTION);
            if (!isCreateException) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_EXCEP, new Object[] { getRemoteHomeInterfaceName(), EJB_CREATE_EXCEPTION }), null);
            }              
            Class[] extraBeanMethodExceptions = EJBValidation.validateBeanMethodExceptions(ejbCreate, homeCreateMethod);
            if (extraBeanMethodExceptions.length > 0) {
                throw createDeploymentException(EJBValidation.generateExtraExceptionMsg(getBeanClassName(), ejbCreate, extraBeanMethodExceptions, getRemoteHomeInterfaceName(), homeCreateMethod), null);
            }         
           
        }

        protected void assertValidExceptionsOnRemoteMethods() throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnRemoteMethods(getRemoteHomeInterfaceMethods(), true, getRemoteHomeInterfaceName(), _ejbName, _processingContext);
        }


    }

    class BeanClassValidator
    {

        /**
         * Class.getConstructor finds only public constructors, so a bean whose no-argument
         * constructor exists but is not public also lands in the NoSuchMethodException branch with
         * ERR_NO_CTOR.
         */
        protected void assertValidCtor() throws DeploymentException
        {
            Constructor noArgCtor = null;
            try {
                noArgCtor = _beanClass.getConstructor();
            }
            catch (NoSuchMethodException e) {
                // No cause is attached because the missing constructor is itself the error being
                // reported.
                throw createDeploymentException(message.getString(MID.ERR_NO_CTOR, getBeanClassName()), null);
            }
            catch (Exception e) {
                // Any other lookup failure is reported with the original exception as cause.
                throw createDeploymentException(message.getString(MID.ERR_NO_CTOR, getBeanClassName()), e);
            }

            int mods = noArgCtor.getModifiers();
            if (!Modifier.isPublic(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_NO_PUBLIC_CTOR, getBeanClassName()), null);
            }
        }

        /**
         * Walks every public method of the bean, including inherited ones, and applies the checks
         * in order, throwing at the first violation.
         */
        protected void assertValidBusinessMethods() throws DeploymentException
        {
            int numberOfMethods = _beanClassMethods.length;

            for (int i = 0; i < numberOfMethods; i++) {
                Method method = _beanClassMethods[i];
                String methodName = method.getName();

                // Names that EJBValidation classifies as not business methods skip every check
                // below, including the prefix rule.
                if (EJBValidation.isNotABusinessMethod(methodName)) {
                    continue;
                }
                // The prefix test is case-sensitive: a method named ejbHelper that is not excluded
                // above is rejected, while EjbHelper passes.
                if (methodName.startsWith(EJB_PREFIX)) {
                    throw createDeploymentException(message.getString(MID.ERR_EJB_METHOD, new Object[] { getBeanClassName(), EJB_PREFIX, methodName }), null);
                }
                int mods = method.getModifiers();
                if (!Modifier.isPublic(mods)) {
                    throw createDeploymentException(message.getString(MID.ERR_PRIVATE_METHOD, new Object[] { getBeanClassName(), methodName }), null);
                }
                if (Modifier.isFinal(mods)) {
                    throw createDeploymentException(message.getString(MID.ERR_FINAL_METHOD, new Object[] { getBeanClassName(), methodName }), null);
                }
                if (Modifier.isStatic(mods)) {
                    throw createDeploymentException(message.getString(MID.ERR_STATIC_METHOD, new Object[] { getBeanClassName(), methodName }), null);
                }

                // This runs only after the name and modifier checks have passed for this method.
                EJBValidation.assertMethodDoesNotThrowRemoteOrSubclass(method, getBeanClassName(), _ejbName, _processingContext);

            }
        }

        protected void assertImplementsSessionBeanInterface() throws DeploymentException
        {

            // The interface is loaded through _classLoader, so the SessionBean type compared is
            // the one visible to that loader.
            Class ssbInterface = IntegratedDriver.loadClass(_ejbName, _processingContext, SESSION_BEAN, !MUST_LOAD, _classLoader);

            boolean implementsInterface = ssbInterface.isAssignableFrom(_beanClass);
            if (!implementsInterface) {
                throw createDeploymentException(message.getString(MID.ERR_NO_IFACE, new Object[] { getBeanClassName(), SESSION_BEAN }), null);
            }
        }

        protected void assertValidClassModifiers() throws DeploymentException
        {
            // The class must be public, non-final and concrete; for example a public abstract
            // class passes the first two tests and fails with ERR_ABSTRACT_CLASS.
            int mods = _beanClass.getModifiers();

            if (!Modifier.isPublic(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_PRIVATE_CLASS, getBeanClassName()), null);
            }
            if (Modifier.isFinal(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_FINAL_CLASS, getBeanClassName()), null);
            }
            if (Modifier.isAbstract(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_ABSTRACT_CLASS, getBeanClassName()), null);
            }
        }

        protected void assertNoFinalizeMethod() throws DeploymentException
        {
            // The bean class and its superclasses are searched for a finalize method of any access.
            if (Reflector.declaresMethod(_beanClass, "finalize")) {
                throw createDeploymentException(message.getString(MID.ERR_CONTAINS_FINALIZE, getBeanClassName()), null);
            }
        }

        protected void assertValidEjbCreateMethod() throws DeploymentException
        {
            // This fails first if the bean has zero or several public ejbCreate methods; the
            // checks below then apply to the single one found.
            Method ejbCreate = getEjbCreateMethod();

            int mods = ejbCreate.getModifiers();
            if (!Modifier.isPublic(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_EJBC_NOT_PUBLIC, getBeanClassName()), null);
            }
            if (Modifier.isFinal(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_FINAL, getBeanClassName()), null);
            }
            if (Modifier.isStatic(mods)) {
                throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_STATIC, getBeanClassName()), null);
            }

            Class returnType = ejbCreate.getReturnType();
            // Example: public String ejbCreate() fails here, and the message carries
            // java.lang.String.
            if (void.class != returnType) {
                throw createDeploymentException(message.getString(MID.ERR_EJBC_HAS_RETURN, new Object[] { getBeanClassName(), returnType.getName()}), null);
            }

            Class[] paramTypes = ejbCreate.getParameterTypes();
            int numberOfParams = paramTypes.length;
            // ejbCreate must take no parameters.
            if (numberOfParams != 0) {
                throw createDeploymentException(message.getString(MID.ERR_EJBC_HAS_PARMS, new Object[] { getBeanClassName(), String.valueOf(numberOfParams)}), null);
            }
            // This is checked only after the modifiers, return type and parameters pass, so a
            // parameter-count error is reported in preference to a throws-clause error.
            EJBValidation.assertMethodDoesNotThrowRemoteOrSubclass(ejbCreate, getBeanClassName(), _ejbName, _processingContext);
        }

    }

    class RemoteInterfaceValidator
    {
        protected void assertExtendsEJBObject() throws DeploymentException
        {
            Class ejbObject = IntegratedDriver.loadClass(_ejbName, _processingContext, "javax.ejb.EJBObject", !MUST_LOAD, _classLoader);

            boolean implementsInterface = ejbObject.isAssignableFrom(_remoteInterface);
            if (!implementsInterface) {
                throw createDeploymentException(message.getString(MID.ERR_REM_IFACE, new Object[] { getRemoteInterfaceName(), EJB_OBJECT }), null);
            }
        }

        protected void assertValidExceptionsOnRemoteMethods() throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnRemoteMethods(getRemoteInterfaceMethods(), false, getRemoteInterfaceName(), _ejbName, _processingContext);
        }
        /**
         * A Bean Class must actually implement all the methods of its remote interface.
         */
        protected void assertBeanImplementsRemoteInterfaceMethods() throws DeploymentException
        {

            // The leading false marks the remote view, matching the true passed by the local
            // counterpart.
            EJBValidation.assertBeanImplementsComponentInterfaceMethods(false, getRemoteInterfaceMethods(), getBeanClassMethods(), getRemoteInterfaceName(), getBeanClassName(), _ejbName,
                    _processingContext);
        }
    }
    
    /**
     * The name getters dereference the cached Class fields, so each works only for a view the
     * constructor loaded: the remote ones need isRemoteHome and the local ones need isLocalHome.
     */
    protected String getLocalHomeInterfaceName() {
        return _localHomeInterface.getName();
    }

    protected String getLocalInterfaceName() {
            return _localInterface.getName();
    }

    protected Method[] getLocalHomeInterfaceMethods() {
        return _localHomeInterfaceMethods;
    }

    protected Method[] getLocalInterfaceMethods() {
        return _localInterfaceMethods;
    }
    
    protected String getRemoteHomeInterfaceName() {
        return _remoteHomeInterface.getName();
    }

    protected String getRemoteInterfaceName() {
        return _remoteInterface.getName();
    }

    protected String getBeanClassName() {
        return _beanClass.getName();
    }

    /**
     * Returns the cached array itself rather than a copy, so every check shares the same array.
     */
    protected Method[] getBeanClassMethods() {
        return _beanClassMethods;
    }

    protected Method[] getRemoteHomeInterfaceMethods() {
        return _remoteHomeInterfaceMethods;
    }

    protected Method[] getRemoteInterfaceMethods() {
        return _remoteInterfaceMethods;
    }
    /**
     * Overwrites the single shared context, and nothing restores a previous value, so whatever was
     * set last labels every exception until the next call.
     */
    protected void setProcessingContext(String processingContext)
    {
        _processingContext = processingContext;
    }

    protected void setEjbName(String ejbName)
    {
        _ejbName = ejbName;
    }

    /**
     * Builds the exception but does not throw it; callers throw the result. The EJB name and
     * context are read at call time, so each exception reflects the context of the check that
     * created it.
     */
    protected DeploymentException createDeploymentException(String msg, Exception e)
    {
        return new DeploymentException(msg, _ejbName, _processingContext, e);
    }
    
    /**
     * Candidates come from the cached public bean methods, so a non-public ejbCreate is never
     * counted. Exactly one is required: overloads ejbCreate() and ejbCreate(String) give a count
     * of 2, and the message carries "2". Both the bean-class check and both home create checks
     * call this, so each of them enforces the count rule.
     */
    protected Method getEjbCreateMethod() throws DeploymentException
    {
        Method[] ejbMethods = Reflector.getMethods(getBeanClassMethods(), "ejbCreate", false);
        int numberOfMethods = ejbMethods.length;
        if (numberOfMethods != 1) {
            throw createDeploymentException(message.getString(MID.ERR_EJBC_ONE_ONLY, new Object[] { getBeanClassName(), String.valueOf(numberOfMethods)}), null);
        }
        return ejbMethods[0];
    }

    /**
     * Set in the constructor and not reassigned afterwards; every bean-class check reads it.
     */
    private Class _beanClass = null;
    private Method[] _beanClassMethods = null;
    private ClassLoader _classLoader = null;
    private String _ejbName = null;
    /**
     * Stays null unless the descriptor declares a local home, as do the other local fields.
     */
    private Class _localHomeInterface = null;
    private Class _localInterface = null;
    private Method[] _localHomeInterfaceMethods = null;
    private Method[] _localInterfaceMethods = null;
    /**
     * A mutable label attached to every DeploymentException; setProcessingContext sets it before
     * each load and each validation group.
     */
    private String _processingContext = null;
    /**
     * Stays null unless the descriptor declares a remote home, as do the other remote fields.
     */
    private Class _remoteHomeInterface = null;
    private Class _remoteInterface = null;
    private Method[] _remoteHomeInterfaceMethods = null;
    private Method[] _remoteInterfaceMethods = null;
    private SessionDD _sessionDD = null;
    private Message message = Message.getInstance();
    /**
     * Loaded in the constructor through the deployment class loader; both home create checks
     * compare the home's throws clause against this Class.
     */
    private final Class EJB_CREATE_EXCEPTION;
    private final Class REMOTE_EXCEPTION;
    
    private final static String EJB_HOME = "javax.ejb.EJBHome";
    private final static String EJB_LOCALHOME = "javax.ejb.EJBLocalHome";
    private final static String EJB_LOCALOBJECT = "javax.ejb.EJBLocalObject";
    private final static String EJB_OBJECT = "javax.ejb.EJBObject";
    /**
     * The reserved, case-sensitive method-name prefix used by the business-method check.
     */
    private final static String EJB_PREFIX = "ejb";
    /**
     * Every loadClass call in this class passes its negation, that is false.
     */
    private final static boolean MUST_LOAD = true;
    private final static String SESSION_BEAN = "javax.ejb.SessionBean";
    
    //----------------------------------------------------------------------
    // Logging fields 
    // 

    private static Logger _logger;
    private final static boolean _logDebug;
    /**
     * Fixed during class initialisation, so trace entry and exit logging is decided once per
     * loaded class rather than once per call.
     */
    private final static boolean _logTrace;
    private final static boolean _initializeClass = false;

    static {
    	Class ssbValidatorClass = SSBValidator.class;
        _logger = LogManagerFactory.getLogger(ssbValidatorClass);
        _logDebug = LogManagerFactory.shouldLogDebug(ssbValidatorClass);
        _logTrace = LogManagerFactory.shouldLogTrace(ssbValidatorClass);
    }
}
