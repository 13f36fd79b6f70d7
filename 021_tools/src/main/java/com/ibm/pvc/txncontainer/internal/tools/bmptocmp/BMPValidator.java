/*
 * Checks that a bean-managed-persistence entity bean's classes match its deployment descriptor,
 * stopping at the first check that throws a DeploymentException. The constructor loads the primary
 * key class, the bean class and, for each home view the descriptor declares, the component and
 * home interfaces, and caches their public methods. validate() runs the bean-class checks first,
 * because BeanClassValidator fills the ejbCreate and ejbPostCreate signature maps that the home
 * validators' create checks look up. Four inner validator classes read the shared outer fields and
 * report through createDeploymentException, which stamps each error with the EJB name and the
 * current processing context.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.tools.ejb.EJBValidation;
import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;
import com.ibm.pvc.txncontainer.internal.util.MethodSyntax;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the loaded classes, the cached method arrays and the two signature maps that every inner
 * validator reads. Remote fields stay null unless the descriptor declares a remote home, and local
 * fields stay null unless it declares a local home.
 */
public class BMPValidator
{   
    /**
     *  Used for validating the configuration of the entity bean specified in the <code>in</code>
     *  argument. Classes named by the entity bean configuration are loaded using the
     *  <code>validatorLoader</code> classloader.
     */
    public BMPValidator(EntityDD in, ClassLoader validatorLoader)
        throws DeploymentException
    {
        super();

        // Only deployment descriptors of 'bmp' type are accepted.
        //
        BeanType beanType = in.getBeanType();
        // Any bean type other than BMP is rejected with an IllegalArgumentException, not a
        // DeploymentException, and this happens before any class is loaded.
        if (BeanType.BMP != beanType)
        {
	   throw new IllegalArgumentException
		("Not a bmp: " + beanType);
        }

        _entityDD 	=  in;
        _classLoader 	=  validatorLoader;
        _ejbName	=  in.getEJBName();
	// Both EJB exception classes are loaded through _classLoader. Later identity checks against
	// the exception types declared by the loaded bean and home methods therefore compare Class
	// objects from that same loader. _initializeClass is the constant false.
	EJB_CREATE_EXCEPTION = IntegratedDriver.loadClass(_ejbName, "ctor", "javax.ejb.CreateException", _initializeClass, _classLoader);
	EJB_FINDER_EXCEPTION = IntegratedDriver.loadClass(_ejbName, "ctor", "javax.ejb.FinderException", _initializeClass, _classLoader);

	// No processing context has been set yet at this point, so the primary key class load is given
	// the initial null context. The loads below each set a context first.
	_pkClass = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getPrimaryKeyClassName(),
		_initializeClass,
		_classLoader);

	// Each class load after this one is preceded by a context message, so the context passed to
	// loadClass and kept for later errors names the class being worked on.
	setProcessingContext(message.getString(MID.CTX_LOAD_BEAN));
        _beanClass = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getEJBClassName(),
		_initializeClass,
		_classLoader);

        // getMethods() returns only public methods, inherited ones included. This array is what
        // the business-method, ejbCreate and ejbPostCreate checks scan, and what
        // component-interface matching compares against.
        _beanClassMethods = _beanClass.getMethods();

        // The remote and local blocks are independent: a descriptor may declare one view, both or
        // neither. Fields for an undeclared view stay null, so the name getters for that view
        // throw NullPointerException if they are called.
        if (_entityDD.isRemoteHome()) {
	  setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_BEAN));
	    _remoteInterface = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getRemote(),
		_initializeClass,
		_classLoader);

	setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_HOME));
	   _remoteHomeInterface = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getHome(),
		_initializeClass,
		_classLoader);

            // These cached arrays feed the remote validators and assertValidEjbCreateMethods,
            // which collects the create methods from every declared home.
            _remoteInterfaceMethods = _remoteInterface.getMethods();
            _remoteHomeInterfaceMethods = _remoteHomeInterface.getMethods();
        }
        
        if (_entityDD.isLocalHome()) {
	  setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_BEAN));
	    _localInterface = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getLocal(),
		_initializeClass,
		_classLoader);

	setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_HOME));
	   _localHomeInterface = IntegratedDriver.loadClass(
		_ejbName,
		_processingContext,
		_entityDD.getLocalHome(),
		_initializeClass,
		_classLoader);

            _localInterfaceMethods = _localInterface.getMethods();
            _localHomeInterfaceMethods = _localHomeInterface.getMethods();
        }
    }

    /**
     * The order matters. validateBeanClass fills _ejbCreateMap and _ejbPostCreateMap, and the
     * create checks of both home validators read those maps. Every step throws on its first failed
     * check, so later steps run only when the earlier ones pass.
     */
    public void validate()
        throws DeploymentException
    {
	System.out.println(message.getString(MID.VALIDATING, getBeanClassName()));
        validateBeanClass();

        if (_entityDD.isRemoteHome())
        	validateRemote();

        if (_entityDD.isLocalHome())
        	validateLocal();
    }

    /**
     * Validates the remote interface before the remote home. The home's create checks need the
     * signature maps that an earlier validateBeanClass on this instance fills; without that run
     * the maps are still null.
     */
    public void validateRemote()
        throws DeploymentException
    {
	System.out.println(message.getString(MID.VALIDATING, getRemoteInterfaceName()));
        validateRemoteInterface();

	System.out.println(message.getString(MID.VALIDATING, getRemoteHomeInterfaceName()));
        validateRemoteHomeInterface();
    }

    /**
     * The local counterpart of validateRemote, with the same dependency on an earlier
     * validateBeanClass run for the signature maps used by the local home's create checks.
     */
    public void validateLocal()
        throws DeploymentException
    {
	System.out.println(message.getString(MID.VALIDATING, getLocalInterfaceName()));
        validateLocalInterface();

	System.out.println(message.getString(MID.VALIDATING, getLocalHomeInterfaceName()));
        validateLocalHomeInterface();
    }

    protected void validateBeanClass()
        throws DeploymentException
    {
        // A new BeanClassValidator replaces both signature maps with empty ones.
        // assertValidEjbPostCreateMethods is the step that fills them, so it must run before any
        // home validator's create check.
        BeanClassValidator beanClassValidator = new BeanClassValidator();

        // Clears the context left over from class loading, so DeploymentExceptions raised by the
        // checks below carry a null context.
        setProcessingContext(null);
        beanClassValidator.assertValidCtor();
        beanClassValidator.assertImplementsEntityBeanInterface();
        beanClassValidator.assertValidClassModifiers();
        beanClassValidator.assertNoFinalizeMethod();
        beanClassValidator.assertValidEjbCreateMethods();
        beanClassValidator.assertValidEjbPostCreateMethods();
        beanClassValidator.assertValidBusinessMethods();
    }

    protected void validateLocalInterface()
        throws DeploymentException
    {
        LocalInterfaceValidator localInterfaceValidatar;

        setProcessingContext(null);
	localInterfaceValidatar = new LocalInterfaceValidator();

	localInterfaceValidatar.assertExtendsEJBLocalObject();
	localInterfaceValidatar.assertBeanImplementsLocalInterfaceMethods();
        localInterfaceValidatar.assertMethodsThrowValidExceptions();
    }

    protected void validateLocalHomeInterface()
        throws DeploymentException
    {
        LocalHomeInterfaceValidator localHomeInterfaceValidator;

        setProcessingContext(null);
	localHomeInterfaceValidator = new LocalHomeInterfaceValidator();

	localHomeInterfaceValidator.assertExtendsEJBLocalHome();	
	localHomeInterfaceValidator.assertValidFBPrimaryKey();
	// assertValidMethods reaches validateCreateMethod, which looks up the signature maps filled
	// during validateBeanClass.
	localHomeInterfaceValidator.assertValidMethods();
	localHomeInterfaceValidator.assertMethodsThrowValidExceptions();
    }

    /**
     * Checks the remote component interface: its supertype, the exceptions declared by its
     * methods, that the bean implements its methods, and that no signature uses a local component
     * type.
     */
    protected void validateRemoteInterface()
        throws DeploymentException
    {
        RemoteInterfaceValidator remoteInterfaceValidatar;
        
        setProcessingContext(null);
	remoteInterfaceValidatar = new RemoteInterfaceValidator();

	remoteInterfaceValidatar.assertExtendsEJBObject();
	remoteInterfaceValidatar.assertMethodsThrowValidExceptions();
	remoteInterfaceValidatar.assertBeanImplementsRemoteInterfaceMethods();
        remoteInterfaceValidatar.assertDoesNotExposeLocalComponents();
    }

    protected void validateRemoteHomeInterface()
        throws DeploymentException
    {
   	RemoteHomeInterfaceValidator remoteHomeInterfaceValidator;
        
        setProcessingContext(null);
        remoteHomeInterfaceValidator = new RemoteHomeInterfaceValidator();
        remoteHomeInterfaceValidator.assertExtendsEJBHome();
        remoteHomeInterfaceValidator.assertValidFBPrimaryKey();
        // assertValidMethods reaches validateCreateMethod, which reads _ejbCreateMap and
        // _ejbPostCreateMap and so depends on an earlier validateBeanClass run.
        remoteHomeInterfaceValidator.assertValidMethods();
	remoteHomeInterfaceValidator.assertMethodsThrowValidExceptions();
        remoteHomeInterfaceValidator.assertDoesNotExposeLocalComponents();
    }

    /**
     * Tests public before abstract, so a method that is neither is reported only as not public.
     * The exception carries plain text alone, without the EJB name and context that
     * createDeploymentException adds.
     */
    protected static void assertPublicAndAbstractMethod(Method m, String description)
        throws DeploymentException
    {
        int methodMods = m.getModifiers();
        if (!Modifier.isPublic(methodMods)) {
            throw new DeploymentException(
                description + " must be public: " + m); // No I18n
        } else if (!Modifier.isAbstract(methodMods)) {
            throw new DeploymentException(
                description + "  must be abstract: " + m); // No I18n
        }
    }

    //
    // Remote Interface
    //
    protected Method [] getRemoteInterfaceMethods()
    {
        // Returns the cached array itself, not a copy, so callers share it and must not modify it.
        // It is null when no remote home was declared.
        return _remoteInterfaceMethods;
    }

    protected String getRemoteHomeInterfaceName()
    {
        // Throws NullPointerException when no remote home was declared, because
        // _remoteHomeInterface is then null.
        return _remoteHomeInterface.getName();
    }

    protected String getRemoteInterfaceName()
    {
        return _remoteInterface.getName();
    }

    //
    // Local Interface
    //
    protected String getLocalHomeInterfaceName()
    {
        // Throws NullPointerException when no local home was declared, because _localHomeInterface
        // is then null.
        return _localHomeInterface.getName();
    }

    protected Method [] getLocalInterfaceMethods()
    {
        return _localInterfaceMethods;
    }

    protected String getLocalInterfaceName()
    {
        return _localInterface.getName();
    }

    /**
     * The bean class is always loaded by the constructor, so unlike the interface name getters
     * this one cannot hit a null field after construction.
     */
    protected String getBeanClassName()
    {
        return _beanClass.getName();
    }
  
    protected Method [] getBeanClassMethods()
    {
        return _beanClassMethods;
    }
    
    protected Method [] getRemoteHomeInterfaceMethods()
    {
        return _remoteHomeInterfaceMethods;
    }
    
    protected Method [] getLocalHomeInterfaceMethods()
    {
        return _localHomeInterfaceMethods;
    }

    /**
     * The context set here stays in effect until the next call. Every createDeploymentException,
     * loadClass and EJBValidation call made in the meantime receives it.
     */
    protected void setProcessingContext(String processingContext)
    {
        _processingContext = processingContext; 
    }

    // Helper method used to create a DeploymentException with a consistent format.
    // DeploymentException constructors expect EJB Name and Context,
    // which must be supplied manually.
    //
    protected DeploymentException createDeploymentException(String msg, Exception exc)
    {
        // exc may be null when there is no underlying cause, which is how most callers in this
        // class use it.
        return new DeploymentException(msg, _ejbName, _processingContext, exc);
    }

    // Helper method used to transform a beanClass.ejbCreate method name into a matching Home.create method.
    //
    protected String transformBeanCreateToHomeCreate(String beanCreate)
    {
        // Replace the 'ejbC' prefix with 'c'
        return "c" + beanCreate.substring(4);
    }

    /**
     * Assumes the name begins with the 8 characters 'ejbPostC'. For example,
     * 'ejbPostCreateFoo'.substring(8) is 'reateFoo', so the result is 'createFoo'. A name shorter
     * than 8 characters throws StringIndexOutOfBoundsException.
     */
    protected String transformBeanPostCreateToHomeCreate(String beanPostCreate)
    {
        // Replace the 'ejbPostC' prefix with 'c'
        return "c" + beanPostCreate.substring(8);
    }

    /**
     * EJB_POST_CREATE_SUBSTR_LENGTH is 7, the length of 'ejbPost'. For example,
     * 'ejbPostCreateFoo'.substring(7) is 'CreateFoo', which gives 'ejbCreateFoo'.
     */
    protected String transformBeanPostCreateToBeanCreate(String beanPostCreate)
    {
        // Replace the 'ejbPost' prefix with 'ejb'
        return EJB_PREFIX + beanPostCreate.substring(EJB_POST_CREATE_SUBSTR_LENGTH);
    }

    /**
     * Loads javax.ejb.EJBLocalObject through the bean's loader on every call. isAssignableFrom is
     * true for that interface and any subtype, and false for primitives and unrelated types, so
     * int, void or String pass.
     */
    protected void assertIsNotALocalInterfaceType(Class clazz, String description)
        throws DeploymentException
    {
        Class ejbLocalObject = IntegratedDriver.loadClass(
                                         _ejbName,
                                         _processingContext,
                                         EJB_LOCAL_OBJECT,
                                         _initializeClass,
                                         _classLoader);
        boolean thingIsAnEJBLocalObject = ejbLocalObject.isAssignableFrom(clazz);
        if (thingIsAnEJBLocalObject) {
            throw createDeploymentException(
                    clazz.getName() +
                    " (" + 
                    description +
                    ") is a " +
                    EJB_LOCAL_OBJECT + // No I18n
                    " type", null);
        }
    }

    /**
     * Always non-null after construction. The business-method and modifier checks and the
     * EJBLocalObject and EntityBean assignability checks read it.
     */
    private Class _beanClass 				= null;
    private Method [] _beanClassMethods 				= null;
    private ClassLoader _classLoader 				= null;
    private String _ejbName 				= null;
    private EntityDD _entityDD 				= null;
    private Class _localHomeInterface 			= null;
    private Class _localInterface 				= null;
    private Method [] _localHomeInterfaceMethods 			= null;
    private Method [] _localInterfaceMethods 			= null;
    private Class _pkClass 					= null;
    /**
     * Text attached to every DeploymentException built by createDeploymentException. The validate
     * steps reset it to null before their checks run.
     */
    private String _processingContext 			= null;
    private Class _remoteHomeInterface 			= null;
    private Class _remoteInterface 				= null;
    private Method [] _remoteHomeInterfaceMethods 			= null;
    private Method [] _remoteInterfaceMethods 			= null;
    /**
     * Key is the string form of a MethodSyntax whose name is rewritten to the home form
     * (ejbCreateFoo becomes createFoo) and whose return and exception types are ignored. The value
     * is that MethodSyntax. The map is null until a BeanClassValidator is built.
     */
    private Map _ejbCreateMap 				= null;
    /**
     * Keyed the same way as _ejbCreateMap, with ejbPostCreateFoo rewritten to createFoo. A home
     * create, its ejbCreate and its ejbPostCreate with equal parameter types therefore share one
     * key string.
     */
    private Map _ejbPostCreateMap 			= null;

    private Message message = Message.getInstance();

    private static final boolean MUST_LOAD = true;

    private static final String CREATE = "create";
    /**
     * These are instance fields rather than static ones because each is loaded through this
     * instance's _classLoader in the constructor.
     */
    private final Class EJB_CREATE_EXCEPTION;
    private final Class EJB_FINDER_EXCEPTION;
    private static final String EJB_HOME = "javax.ejb.EJBHome";
    private static final String EJB_LOCAL_HOME = "javax.ejb.EJBLocalHome";
    private static final String EJB_LOCAL_OBJECT = "javax.ejb.EJBLocalObject";
    private static final String EJB_OBJECT = "javax.ejb.EJBObject";
    private static final String EJB_PREFIX = "ejb";
    private static final String FIND = "find";

    /**
     * These are class literals, so they come from this tool's own loader, unlike the two
     * loader-specific fields above.
     */
    private static final Class REMOTE_EXCEPTION = java.rmi.RemoteException.class;
    private static final Class RUNTIME_EXCEPTION = java.lang.RuntimeException.class;
    private static final String ENTITY_BEAN = "javax.ejb.EntityBean";
    private static final int EJB_SUBSTR_LENGTH = 3;
    private static final int EJB_POST_CREATE_SUBSTR_LENGTH = 7;
    /**
     * Passed as the initialize flag to every IntegratedDriver.loadClass call in this class.
     */
    private static final boolean _initializeClass = false;


    /**
     * A non-static inner class, so it reads the outer instance's loaded classes, method arrays and
     * signature maps directly.
     */
    class LocalHomeInterfaceValidator
    {
        protected void assertMethodsThrowValidExceptions()
            throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnLocalMethods(_localHomeInterfaceMethods,
                                                              true,
                                                              getLocalHomeInterfaceName(),
                                                              _ejbName,
                                                              _processingContext);
        }

        protected void assertExtendsEJBLocalHome()
            throws DeploymentException
        {
            Class ejbLocalHome = 
                IntegratedDriver.loadClass(
                    _ejbName,
                    _processingContext,
                    EJB_LOCAL_HOME,
                    _initializeClass,
                    _classLoader);

            // isAssignableFrom also accepts a home that extends EJBLocalHome through intermediate
            // interfaces, not only directly.
            boolean implementsInterface = ejbLocalHome.isAssignableFrom(_localHomeInterface);
            if (!implementsInterface) {
                throw createDeploymentException(
                    message.getString(MID.ERR_NO_LOCAL_HOME,
				new Object[]{getLocalHomeInterfaceName(), EJB_LOCAL_HOME}),
                    null);
            }
        }

        protected void assertValidFBPrimaryKey()
            throws DeploymentException
        {
	    Method fbpk = null;
	    try {
		// getMethod finds only a public method whose single parameter type is exactly _pkClass. A
		// finder taking a supertype of the key class is not found, and any lookup failure is
		// wrapped with its cause.
		fbpk = _localHomeInterface.getMethod("findByPrimaryKey", _pkClass);	// No I18n
	    } catch (Exception ex) {
		throw createDeploymentException("Problem accessing Home.findByPrimaryKey method", ex);	// No I18n
	    }
	    Class fbpkReturnType = fbpk.getReturnType();
	    // The return type must be the local interface class itself, compared by identity; a
	    // subtype or Object fails.
	    if (_localInterface != fbpkReturnType) {
		throw createDeploymentException("findByPrimaryKey does not return local interface " + _localInterface.getName() + ": " + fbpkReturnType.getName(), null);	// No I18n
	    }
        }
        
        protected void assertValidMethods()
            throws DeploymentException
        {
            // Routes each method by its name prefix: create methods and find methods get specific
            // checks, and everything else must be an allowed inherited home method. getMethods()
            // on an interface also returns the methods of its superinterfaces, such as
            // EJBLocalHome's.
            final int numberOfLocalHomeMethods = _localHomeInterfaceMethods.length;
            for (int i=0; i<numberOfLocalHomeMethods; i++) {
                Method m = _localHomeInterfaceMethods[i];
                String methodName = m.getName();
                if (methodName.startsWith(CREATE)) {
                    validateCreateMethod(m);
                } else if (methodName.startsWith(FIND)) {
                    validateFindMethod(m);
                } else {
                    validateHomeMethod(m);
                }
            }
        }

        protected void validateFindMethod(Method finderMethod)
            throws DeploymentException
        {
            Class finderReturnType = finderMethod.getReturnType();
            boolean okReturnType = false;
            // A finder must return either the local interface itself or exactly
            // java.util.Collection. Because both comparisons are by identity, a List or Set return
            // type is rejected.
            if (_localInterface == finderReturnType) {
                okReturnType = true;
            } else {
                Class collection;
	    	// collectionClass caches the lookup after the first use. Class.forName(String)
	    	// resolves through the defining loader of the calling class, not _classLoader, and a
	    	// ClassNotFoundException is rethrown as NoClassDefFoundError.
	    	if ((collection = collectionClass) == null) {
                    try {
		    	collectionClass = collection = Class.forName("java.util.Collection");
		    } catch (ClassNotFoundException e) {
		    	throw new NoClassDefFoundError(e.getMessage());
		    }
		}
                if (finderReturnType == collection) {
                    okReturnType = true;
                } else {
                    okReturnType = false;
                }
            }
            if (!okReturnType) {
                throw createDeploymentException("finder method " + finderMethod + " does not return a valid type: " + finderReturnType, null); // No I18n
            }
            // The finder passes only if Reflector.inClasses finds EJB_FINDER_EXCEPTION among its
            // declared exception types.
            Class [] finderExceptions = finderMethod.getExceptionTypes();
            boolean isFinderException = Reflector.inClasses(finderExceptions, EJB_FINDER_EXCEPTION);
            if (!isFinderException) {
                throw createDeploymentException(getLocalHomeInterfaceName() +
                                                ".finder method " +
                                                finderMethod +
                                                " does not declare " +
                                                EJB_FINDER_EXCEPTION, null); // No I18n
            }

        }

        protected void validateHomeMethod(Method m)
            throws DeploymentException
        {
            // Apart from create and find methods, only remove is accepted. It is the one method
            // name declared by EJBLocalHome itself, so any other home business method fails here.
            String methodName = m.getName();
            if (!methodName.equals("remove")) {                  // No I18n
                throw createDeploymentException("Home methods not supported: " + methodName, null); // No I18n
            }
        }

        protected void validateCreateMethod(Method createMethod)
            throws DeploymentException
        {
            // The return type is compared by identity with the local interface class, so a subtype
            // or a remote interface is rejected.
            Class returnType = createMethod.getReturnType();
            if (returnType != _localInterface) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_LOCAL_CRT_RETURN,
						new Object[]{	getLocalHomeInterfaceName(),
								getLocalInterfaceName(),
								returnType.getName()}),
                                                null);
            }
            Class [] createExceptions = createMethod.getExceptionTypes();
            boolean isCreateException = Reflector.inClasses(createExceptions, EJB_CREATE_EXCEPTION);
            if (!isCreateException) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_LOCAL_CRT_EXCEP,
					new Object[]{	getLocalHomeInterfaceName(),
							EJB_CREATE_EXCEPTION}),
                                                null);
            }
            // Ignoring the return and exception types leaves the name and parameter types as the
            // key. For example, home create(String) then finds the entries stored from the bean's
            // ejbCreate(String) and ejbPostCreate(String), both rewritten to create.
            MethodSyntax ms = new MethodSyntax(createMethod);
            ms.ignoreReturnType();                          // Ignore the return value (which is the Local interface)
            ms.ignoreExceptionTypes();                      // Ignore because RemoteExceptions may be present
            
            // Expect corresponding beanClass.ejbCreate and beanClass.ejbPostCreate
            //
            MethodSyntax ejbCreateMS     = (MethodSyntax) _ejbCreateMap.get(ms.toString());
            // A null lookup means the bean has no ejbCreate with the same parameter types. The
            // maps themselves exist only after validateBeanClass has run on this instance.
            if (ejbCreateMS == null) {
                throw createDeploymentException("Missing corresponding beanclass.ejbCreate for Home." + ms, null); // No I18n
            }
            MethodSyntax ejbPostCreateMS = (MethodSyntax) _ejbPostCreateMap.get(ms.toString());
            if (ejbPostCreateMS == null) {
                throw createDeploymentException("Missing corresponding beanclass.ejbPostCreate for Home." + ms, null); // No I18n
            }

            // Bean Class ejbCreate and ejbPostCreate
            //
            Class [] beanCreateExceptions = ejbCreateMS.getMethod().getExceptionTypes();
            Class [] beanPostCreateExceptions = ejbPostCreateMS.getMethod().getExceptionTypes();
            
            // Exceptions declared by home.create() shoud be a union of
            // exceptions declared by beanClass.ejbCreate and
            // beanClass.ejbPostCreate excluding RemoteExceptions
            // and RuntimeExceptions
            //
            Set mergedBeanExceptions = new HashSet();
            // The Set keeps each exception class once. For example, ejbCreate declaring
            // CreateException and IOException, plus ejbPostCreate declaring CreateException, gives
            // a merged set of size 2.
            final int numberOfBeanCreateExceptions = beanCreateExceptions.length;
            for (int i=0; i<numberOfBeanCreateExceptions; i++) {
                mergedBeanExceptions.add(beanCreateExceptions[i]);
            }
            final int numberOfBeanPostCreateExceptions = beanPostCreateExceptions.length;
            for (int i=0; i<numberOfBeanPostCreateExceptions; i++) {
                Class exception = beanPostCreateExceptions[i];
                if (!mergedBeanExceptions.contains(exception)) {
                    mergedBeanExceptions.add(exception);
                }
            }
            
            // Home.create = (beanClass.ejbCreate + beanClass.ejbPostCreate) + MethodSpecificExceptions
            //
            Class[] onlyHomeCreateExceptions = Reflector.filterExceptions(ms.getMethod(), 
									  (Class[])mergedBeanExceptions.toArray(new Class[0]),
									  true);
            // Only the length of the array returned by Reflector.filterExceptions is used; the
            // home method and the merged bean exceptions are its inputs.
            final int numberOfOnlyHomeCreateExceptions = onlyHomeCreateExceptions.length;
            // The check passes only when the home's declared exception count minus the merged size
            // equals that length. For example, with 3 exceptions declared on create and 2 merged,
            // filterExceptions must return exactly 1.
            final int numberOfHomeCreateExceptions = createExceptions.length;
            // Computed size of home.create exceptions (total - main) should equal
            // the number of home.create specific exceptions
            //
            if ((numberOfHomeCreateExceptions-mergedBeanExceptions.size()) != numberOfOnlyHomeCreateExceptions) {
                throw createDeploymentException(
                    "Local Home method " +
                    ms.getMethod() +
                    " missing an exception from " +
                    "the corresponding bean's ejbCreate " + // No I18n
                    ejbCreateMS.getMethod() +
                    " or ejbPostCreate " + // No I18n
                    ejbPostCreateMS.getMethod(), null);     // No I18n
            }
        }
        /**
         * A lazily set cache for the java.util.Collection Class, separate from the remote home
         * validator's own copy.
         */
        static Class collectionClass;
    }

    /**
     * Applies the same create, find and findByPrimaryKey rules to the remote home and remote
     * interface. It also checks that no remote home signature uses a local component type.
     */
    class RemoteHomeInterfaceValidator
    {
        protected void assertDoesNotExposeLocalComponents()
            throws DeploymentException
        {
            // Every return type and every parameter of every remote home method, inherited ones
            // included, is checked. The first EJBLocalObject type found throws, and j is a
            // zero-based parameter index.
            Method [] methods = getRemoteHomeInterfaceMethods();
            final int numberOfMethods = methods.length;
            for (int i=0; i<numberOfMethods; i++) {
                Method method = methods[i];
                Class returnType = method.getReturnType();
                assertIsNotALocalInterfaceType(returnType, "return type of " + method); // No I18n
                Class [] methodParams = method.getParameterTypes();
                final int numberOfParams = methodParams.length;
                for (int j=0; j<numberOfParams; j++) {
                    Class param = methodParams[j];
                    assertIsNotALocalInterfaceType(param, "parameter # " + j + " of " + method); // No I18n
                }
           }
        }

        protected void assertMethodsThrowValidExceptions()
            throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnRemoteMethods(
                _remoteHomeInterfaceMethods,
                true,                                                     // Must throw Remote Exceptions
                getRemoteHomeInterfaceName(),
                _ejbName,
                _processingContext);
        }

        protected void assertExtendsEJBHome()
            throws DeploymentException
        {
            Class ejbHome = IntegratedDriver.loadClass(_ejbName,
                                                       _processingContext,
                                                       EJB_HOME,
                                                       _initializeClass,
                                                       _classLoader);
            // Accepts a remote home that extends EJBHome directly or through intermediate
            // interfaces.
            boolean implementsInterface = ejbHome.isAssignableFrom(_remoteHomeInterface);
            if (!implementsInterface) {
                throw createDeploymentException(
			message.getString(MID.ERR_NO_HOME,
			new Object[]{getRemoteHomeInterfaceName(), EJB_HOME}),
                        null);
            }
        }
        
        protected void assertValidFBPrimaryKey()
            throws DeploymentException
        {
	    Method fbpk = null;
	    try {
		// The single parameter type must be exactly _pkClass, and a lookup failure is wrapped with
		// its cause, as in the local home check.
		fbpk = _remoteHomeInterface.getMethod("findByPrimaryKey", _pkClass);	// No I18n
	    } catch (Exception ex) {
		throw createDeploymentException("Problem accessing Home.findByPrimaryKey method", ex);	// No I18n
	    }
	    Class fbpkReturnType = fbpk.getReturnType();
	    // Identity comparison: only the remote interface class itself is an acceptable return
	    // type.
	    if (_remoteInterface != fbpkReturnType) {
		throw createDeploymentException("findByPrimaryKey does not return remote interface " + _remoteInterface.getName() + ": " + fbpkReturnType.getName(), null);	// No I18n
	    }
        }
        
        protected void assertValidMethods()
            throws DeploymentException
        {
            // Routing matches the local home: create methods, find methods, and all others go to
            // validateHomeMethod.
            final int numberOfRemoteHomeMethods = _remoteHomeInterfaceMethods.length;
            for (int i=0; i<numberOfRemoteHomeMethods; i++) {
                Method m = _remoteHomeInterfaceMethods[i];
                String methodName = m.getName();
                if (methodName.startsWith(CREATE)) {
                    validateCreateMethod(m);
                } else if (methodName.startsWith(FIND)) {
                    validateFindMethod(m);
                } else {
                    validateHomeMethod(m);
                }
            }
        }

        protected void validateFindMethod(Method finderMethod)
            throws DeploymentException
        {
            Class finderReturnType = finderMethod.getReturnType();
            boolean okReturnType = false;
            // A finder must return the remote interface itself or exactly java.util.Collection.
            // Both comparisons are by identity, so a List or Set return type is rejected.
            if (_remoteInterface == finderReturnType) {
                okReturnType = true;
            } else {
                Class collection;
	    	// Caches the Class on first use. Class.forName resolves through this class's defining
	    	// loader, and a lookup failure becomes NoClassDefFoundError.
	    	if ((collection = collectionClass) == null) {
                    try {
		    	collectionClass = collection = Class.forName("java.util.Collection");
		    } catch (ClassNotFoundException e) {
		    	throw new NoClassDefFoundError(e.getMessage());
		    }
		}
                if (finderReturnType == collection) {
                    okReturnType = true;
                } else {
                    okReturnType = false;
                }
            }
            if (!okReturnType) {
                throw createDeploymentException("finder method " + finderMethod + " does not return a valid type: " + finderReturnType, null); // No I18n
            }
            Class [] finderExceptions = finderMethod.getExceptionTypes();
            boolean isFinderException = Reflector.inClasses(finderExceptions, EJB_FINDER_EXCEPTION);
            if (!isFinderException) {
                throw createDeploymentException(getRemoteHomeInterfaceName() +
                                                ".finder method " +
                                                finderMethod +
                                                " does not declare " +
                                                EJB_FINDER_EXCEPTION, null); // No I18n
            }
        }

        protected void validateHomeMethod(Method m)
            throws DeploymentException
        {
            String methodName = m.getName();
            // Only the three method names EJBHome itself declares are accepted. remove is
            // overloaded in EJBHome, but both overloads share the name, so one test covers them.
            if (!methodName.equals("getEJBMetaData") &&   // No I18n
                !methodName.equals("getHomeHandle") &&    // No I18n
                !methodName.equals("remove")) {           // No I18n
                throw createDeploymentException("Home methods not supported: " + methodName, null); // No I18n
            }
        }

        protected void validateCreateMethod(Method createMethod)
            throws DeploymentException
        {
            Class returnType = createMethod.getReturnType();
            // The return type must be identical to the remote interface class.
            if (returnType != _remoteInterface) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_RETURN, 
						new Object[]{	getRemoteHomeInterfaceName(),
								getRemoteInterfaceName(),
								returnType.getName()}), 
						null);
            }
            Class [] createExceptions = createMethod.getExceptionTypes();
            boolean isCreateException = Reflector.inClasses(createExceptions, EJB_CREATE_EXCEPTION);
            if (!isCreateException) {
                throw createDeploymentException(message.getString(MID.ERR_WRONG_CRT_EXCEP,
					    new Object[]{	getRemoteHomeInterfaceName(),
							    	EJB_CREATE_EXCEPTION}),
                                                null);
            }
            // The key ignores return and exception types, so it matches the bean-side entries
            // stored under the rewritten create name with the same parameter types.
            MethodSyntax ms = new MethodSyntax(createMethod);
            ms.ignoreReturnType();                          // Ignore the return value (which is a Remote interface)
            ms.ignoreExceptionTypes();                      // Ignore because RemoteExceptions may be present
            
            // Expect corresponding beanClass.ejbCreate and beanClass.ejbPostCreate
            //
            MethodSyntax ejbCreateMS     = (MethodSyntax) _ejbCreateMap.get(ms.toString());
            // A null lookup means no ejbCreate with matching parameter types was recorded by the
            // bean-class pass.
            if (ejbCreateMS == null) {
                throw createDeploymentException("Missing corresponding beanclass.ejbCreate for Home." + ms, null); // No I18n
            }
            MethodSyntax ejbPostCreateMS = (MethodSyntax) _ejbPostCreateMap.get(ms.toString());
            if (ejbPostCreateMS == null) {
                throw createDeploymentException("Missing corresponding beanclass.ejbPostCreate for Home." + ms, null); // No I18n
            }

            // Bean Class ejbCreate and ejbPostCreate
            //
            Class [] beanCreateExceptions = ejbCreateMS.getMethod().getExceptionTypes();
            Class [] beanPostCreateExceptions = ejbPostCreateMS.getMethod().getExceptionTypes();
            
            // Exceptions declared by home.create() shoud be a union of
            // exceptions declared by beanClass.ejbCreate and
            // beanClass.ejbPostCreate excluding RemoteExceptions
            // and RuntimeExceptions
            //
            Set mergedBeanExceptions = new HashSet();
            // Builds the union of the ejbCreate and ejbPostCreate exception classes; the Set keeps
            // any class declared by both only once.
            final int numberOfBeanCreateExceptions = beanCreateExceptions.length;
            for (int i=0; i<numberOfBeanCreateExceptions; i++) {
                mergedBeanExceptions.add(beanCreateExceptions[i]);
            }
            final int numberOfBeanPostCreateExceptions = beanPostCreateExceptions.length;
            for (int i=0; i<numberOfBeanPostCreateExceptions; i++) {
                Class exception = beanPostCreateExceptions[i];
                if (!mergedBeanExceptions.contains(exception)) {
                    mergedBeanExceptions.add(exception);
                }
            }
            
            // Home.create = (beanClass.ejbCreate + beanClass.ejbPostCreate) + MethodSpecificExceptions
            //
            Class[] onlyHomeCreateExceptions = Reflector.filterExceptions(ms.getMethod(), 
									  (Class[])mergedBeanExceptions.toArray(new Class[0]),
									  true);
            final int numberOfOnlyHomeCreateExceptions = onlyHomeCreateExceptions.length;
            // For example, if create declares 3 exceptions and the merged bean set has 2,
            // Reflector.filterExceptions must return exactly 1 for the check to pass.
            final int numberOfHomeCreateExceptions = createExceptions.length;
            // Computed size of home.create exceptions (total - main) should equal
            // the number of home.create specific exceptions
            //
            if ((numberOfHomeCreateExceptions-mergedBeanExceptions.size()) != numberOfOnlyHomeCreateExceptions) {
                throw createDeploymentException(
                    "Home method " +
                    ms.getMethod() +
                    " missing an exception from the " +
                    "corresponding bean's ejbCreate " + // No I18n
                    ejbCreateMS.getMethod() +
                    " or ejbPostCreate " + // No I18n
                    ejbPostCreateMS.getMethod(), null);     // No I18n
            }
        }
        static Class collectionClass;
    }

    /**
     * Checks the local component interface's supertype, that the bean implements its methods, and
     * the exceptions its methods declare.
     */
    class LocalInterfaceValidator
    {
        protected void assertMethodsThrowValidExceptions()
            throws DeploymentException
        {
            // Delegates the exception rules to EJBValidation. It passes false here, where the
            // local home check passes true.
            EJBValidation.assertValidExceptionsOnLocalMethods(_localInterfaceMethods,
                                                              false,
                                                              getLocalInterfaceName(),
                                                              _ejbName,
                                                              _processingContext);
        }

        protected void assertExtendsEJBLocalObject()
            throws DeploymentException
        {
            Class ejbLocalObject = 
                IntegratedDriver.loadClass(
                    _ejbName,
                    _processingContext,
                    EJB_LOCAL_OBJECT,
                    _initializeClass,
                    _classLoader);

            // 
            // Make sure the interface extends javax.ejb.EJBLocalObject
            // 
            boolean implementsInterface = ejbLocalObject.isAssignableFrom(_localInterface);
            // Accepts interfaces that extend EJBLocalObject directly or indirectly.
            if (!implementsInterface) {
                throw createDeploymentException(
		    message.getString(MID.ERR_LOCAL_IFACE,
			new Object[]{getLocalInterfaceName(), EJB_LOCAL_OBJECT}),
                    null);
            }
        }
        
        protected void assertBeanImplementsLocalInterfaceMethods()
            throws DeploymentException
        {
            // Matching is done entirely by EJBValidation against the bean's cached public methods,
            // so a method the bean only inherits from a superclass still counts if getMethods()
            // returned it.
            EJBValidation.assertBeanImplementsComponentInterfaceMethods(
                true,                               // Is Local
                getLocalInterfaceMethods(),         // Component Interface Method names
                getBeanClassMethods(),              // Bean Methods
                getLocalInterfaceName(),            // Class Data
                getBeanClassName(),                 // Class Data
                _ejbName,
                _processingContext);
        }
    }

    /**
     * Checks the remote component interface: its supertype, the exceptions its methods declare,
     * that the bean implements its methods, and that no signature uses a local component type.
     */
    class RemoteInterfaceValidator
    {
        protected void assertExtendsEJBObject()
            throws DeploymentException
        {
            Class ejbObject = IntegratedDriver.loadClass(_ejbName,
                                                         _processingContext,
                                                         EJB_OBJECT,
                                                         _initializeClass,
                                                         _classLoader);

            // 
            // Make sure the interface extends javax.ejb.EJBObject
            // 
            boolean implementsInterface = ejbObject.isAssignableFrom(_remoteInterface);
            // Accepts interfaces that extend EJBObject directly or through intermediate
            // interfaces.
            if (!implementsInterface) {
                throw createDeploymentException(
			message.getString(MID.ERR_REM_IFACE,
			new Object[]{getRemoteInterfaceName(), EJB_OBJECT}),
                        null);
            }
        }
        
        protected void assertMethodsThrowValidExceptions()
            throws DeploymentException
        {
            EJBValidation.assertValidExceptionsOnRemoteMethods(_remoteInterfaceMethods,
                                                                     false,
                                                                     getRemoteInterfaceName(),
                                                                     _ejbName, _processingContext);
        }

        protected void assertBeanImplementsRemoteInterfaceMethods()
            throws DeploymentException
        {
            EJBValidation.assertBeanImplementsComponentInterfaceMethods(
                false,                              // is Remote
                getRemoteInterfaceMethods(),        // Component Interface Method names
                getBeanClassMethods(),              // Bean Methods
                getRemoteInterfaceName(),           // Class Data
                getBeanClassName(),                 // Class Data
                _ejbName,
                _processingContext);
        }
        
        protected void assertDoesNotExposeLocalComponents()
            throws DeploymentException
        {
            // Scans return types and parameters of every remote interface method, inherited
            // EJBObject methods included, and throws on the first EJBLocalObject type.
            Method [] methods = getRemoteInterfaceMethods();
            final int numberOfMethods = methods.length;
            for (int i=0; i<numberOfMethods; i++) {
                Method method = methods[i];
                Class returnType = method.getReturnType();
                assertIsNotALocalInterfaceType(returnType, "return type of " + method); // No I18n
                Class [] methodParams = method.getParameterTypes();
                final int numberOfParams = methodParams.length;
                for (int j=0; j<numberOfParams; j++) {
                    Class param = methodParams[j];
                    assertIsNotALocalInterfaceType(param, "parameter # " + j + " of " + method); // No I18n
                }
            }
        }
    }

    /**
     * Checks the bean class itself and, as a side effect, fills the outer instance's two signature
     * maps used later by the home validators.
     */
    class BeanClassValidator
    {
        /**
         * Replaces the outer instance's two maps with empty ones, so each validateBeanClass run
         * discards any entries left from an earlier run.
         */
        BeanClassValidator()
        {
            // Collections used for assisting validation
            //
            _ejbCreateMap = new HashMap();
            _ejbPostCreateMap = new HashMap();
        }

        protected void assertValidCtor()
            throws DeploymentException
        {
            Constructor noArgCtor = null;
            try {
                // getConstructor() with no arguments looks only for a public no-argument
                // constructor. A NoSuchMethodException is reported without a cause, while any
                // other failure is attached as the cause.
                noArgCtor = _beanClass.getConstructor();
            } catch (NoSuchMethodException e) {
                throw createDeploymentException(
                    message.getString(MID.ERR_NO_CTOR, getBeanClassName()),
                    null);
            } catch (Exception ex) {
                throw createDeploymentException(
                    message.getString(MID.ERR_NO_CTOR, getBeanClassName()),
                    ex);
            }
            int mods = noArgCtor.getModifiers();
            if (!Modifier.isPublic(mods)) {
                throw createDeploymentException(
                    	message.getString(MID.ERR_NO_PUBLIC_CTOR, getBeanClassName()),
                        null);
            }
        }

        protected void assertValidBusinessMethods()
            throws DeploymentException
        {
            // Because getMethods() also returns inherited public methods, Object's final ones
            // included, only names that EJBValidation.isNotABusinessMethod passes over skip the
            // checks below.
            final int numberOfMethods = _beanClassMethods.length;
	
            for (int i=0; i<numberOfMethods; i++) {
                Method m = _beanClassMethods[i];
                String methodName = m.getName();
                if (EJBValidation.isNotABusinessMethod(methodName)) {
                    continue;
                }
                int mods = m.getModifiers();
            
                if (!Modifier.isPublic(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_PRIVATE_METHOD,
					new Object[]{	getBeanClassName(), methodName}),
                        null);
                }
                if (Modifier.isFinal(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_FINAL_METHOD,
					new Object[]{	getBeanClassName(), methodName}),
                        null);
                }
                if (Modifier.isStatic(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_STATIC_METHOD,
					new Object[]{	getBeanClassName(), methodName}),
                        null);
                }
                // After the modifier checks, the remaining rule for each business method is
                // delegated to EJBValidation with the current context.
                EJBValidation.assertMethodDoesNotThrowRemoteOrSubclass(m, getBeanClassName(), _ejbName, _processingContext);
            }
        }
        
        protected void assertImplementsEntityBeanInterface()
            throws DeploymentException
        {
            // EntityBean is loaded through the bean's loader, so the assignability test compares
            // types from the same loader as _beanClass.
            Class entityBeanInterface = 
                IntegratedDriver.loadClass(
                    _ejbName,
                    _processingContext,
                    ENTITY_BEAN,
                    _initializeClass,
                    _classLoader);
            boolean implementsInterface = entityBeanInterface.isAssignableFrom(_beanClass);
            if (!implementsInterface) {
                throw createDeploymentException("Entity bean " + getBeanClassName() + " does not implement " + ENTITY_BEAN + " interface", null); // No I18n
            }
        }
        
        protected void assertValidClassModifiers()
            throws DeploymentException
        {
            // Only public is required of the class here; abstract or final class modifiers are not
            // tested.
            int mods = _beanClass.getModifiers();
            if (!Modifier.isPublic(mods)) {
                throw createDeploymentException(
			message.getString(MID.ERR_PRIVATE_CLASS, getBeanClassName()),
                        null);
            }
        }
        
        protected void assertNoFinalizeMethod()
            throws DeploymentException
        {
            // The bean class and its superclasses are searched for a finalize method of any access.
            if (Reflector.declaresMethod(_beanClass, "finalize")) { // No I18n
                throw createDeploymentException(
			message.getString(MID.ERR_CONTAINS_FINALIZE,
				getBeanClassName()),
                        null);
            }
        }

        /**
         * Signatures are compared without return and exception types, so a remote create(String)
         * and a local create(String) collapse into one entry. The set then counts distinct create
         * signatures across both homes.
         */
        protected void addHomeCreateMethods(Method [] homeCreateMethods, Set createMethodSet)
        {
            final int nHomeCreateMethods = homeCreateMethods.length;
            for (int i=0; i<nHomeCreateMethods; i++) {
                Method homeCreateMethod = homeCreateMethods[i];
                final MethodSyntax ms = new MethodSyntax(homeCreateMethod);
                ms.ignoreReturnType();
                ms.ignoreExceptionTypes();            // Ignore because RemoteExceptions may be present
                final boolean methodAlreadInSet = createMethodSet.contains(ms); 
                if (!methodAlreadInSet) {
                    createMethodSet.add(ms);
                }
            }
        }

        protected void assertValidEjbCreateMethods()
            throws DeploymentException
        {
            // Collects the create signatures of every declared home into one set, so a bean with
            // both views needs just one ejbCreate for a signature both homes share.
            Set homeCreateMethodSet = new HashSet();
            if (_entityDD.isRemoteHome())
            {
            	Method [] remoteCreateMethods = Reflector.getMethods(getRemoteHomeInterfaceMethods(), "create", false); 
	    	addHomeCreateMethods(remoteCreateMethods, homeCreateMethodSet); 
	    }
            if (_entityDD.isLocalHome())
            {
            	Method [] localCreateMethods = Reflector.getMethods(getLocalHomeInterfaceMethods(), "create", false); 
	    	addHomeCreateMethods(localCreateMethods, homeCreateMethodSet); 
	    }
            // For example, remote create(String), local create(String) and local create(int) give
            // 2, so the bean must have exactly 2 ejbCreate methods.
            final int nHomeCreateMethods = homeCreateMethodSet.size();

            Method [] beanCreateMethods = Reflector.getMethods(getBeanClassMethods(), "ejbCreate", false); 
            final int nCreateMethods = beanCreateMethods.length;
            if (nCreateMethods < nHomeCreateMethods) {
                throw createDeploymentException("Found fewer ejbCreate methods on bean than on home(s): " + nCreateMethods + " < " + nHomeCreateMethods, null); // No I18n
            } else if (nCreateMethods > nHomeCreateMethods) {
                throw createDeploymentException("Found more ejbCreate methods on bean than on home(s): " + nCreateMethods + " > " + nHomeCreateMethods, null); // No I18n
            }

            String pkClassName = _entityDD.getPrimaryKeyClassName();

            // Validate each method
            //
            for (int create=0; create<nCreateMethods; create++) {
                Method ejbCreate = beanCreateMethods[create];
                
                // 'ejbCreateFoo'.substring(4) is 'reateFoo', so the home-style name is
                // 'createFoo', and plain ejbCreate becomes create. This lets the bean signature
                // compare equal to the home one.
                String transformedMethodName = transformBeanCreateToHomeCreate(ejbCreate.getName());
                MethodSyntax ms = new MethodSyntax(ejbCreate, transformedMethodName);
                ms.ignoreReturnType();        // Ignore return type
                ms.ignoreExceptionTypes();    // Ignore because RemoteExceptions may be present
                // remove both tests for the match and consumes it, so two ejbCreate methods cannot
                // both claim one home create. With equal counts, each successful removal brings
                // the set closer to empty.
                boolean foundMatchingHomeCreate = homeCreateMethodSet.remove(ms);
                if (!foundMatchingHomeCreate) {
                    throw createDeploymentException("Could not find Home.create with sig to match " + ejbCreate, null); // No I18n
                }

                // Modifiers are checked only after a home match is found, so a signature mismatch
                // is reported before any modifier problem.
                int mods = ejbCreate.getModifiers();
                if (!Modifier.isPublic(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_NOT_PUBLIC,
				getBeanClassName()),
                        null);
                }
                if (Modifier.isFinal(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_IS_FINAL,
				getBeanClassName()),
                        null);
                }
                if (Modifier.isStatic(mods)) {
                    throw createDeploymentException(
		        message.getString(MID.ERR_EJBC_IS_STATIC,
				getBeanClassName()),
                        null);
                }
                
                // The return type is compared by name, as produced by Reflector.getClassName,
                // against the primary key class string from the descriptor, not by Class identity.
                Class methodReturnTypeClass = ejbCreate.getReturnType();
                String methodReturnType = Reflector.getClassName(methodReturnTypeClass);
                if (!pkClassName.equals(methodReturnType)) {
                    throw createDeploymentException("ejbCreate method " + ejbCreate + " has a different return type " + methodReturnType + " from declared pk class " + pkClassName, null); // No I18n
                }

                // Verify that <bean>.ejbCreate does NOT throw RemoteException
                //
                Class [] exceptionTypes = ejbCreate.getExceptionTypes();
                // Reflector.inClasses decides whether RemoteException appears among the declared
                // types; its presence fails the bean.
                boolean throwsRemoteException = Reflector.inClasses(exceptionTypes, REMOTE_EXCEPTION);
                if (throwsRemoteException) {
                    throw createDeploymentException(
                        message.getString(MID.ERR_EJBC_THROWS_EXC,
						new Object[]{	getBeanClassName(),
								REMOTE_EXCEPTION}),
			null);
                }

                // Verify that <bean>.ejbCreate does throw CreateException
                //
                boolean throwsCreateException = Reflector.inClasses(exceptionTypes, EJB_CREATE_EXCEPTION);
                // CreateException here is the loader-specific class loaded in the constructor, so
                // the bean must declare that exact Class as Reflector.inClasses matches it.
                if (!throwsCreateException) {
                    throw createDeploymentException(
                    		message.getString(MID.BEAN_WRONG_CRT_EXCEP,
					new Object[]{	getBeanClassName(),
							EJB_CREATE_EXCEPTION}),
			null);
                }
            }

            // Report home create methods left without a matching ejbCreate
            //
            int numberOfHomeCreateMethodsWithNoMatchingEjbCreate = homeCreateMethodSet.size();
            if (numberOfHomeCreateMethodsWithNoMatchingEjbCreate != 0) {
                Iterator remainingHomeCreateMethodsIter = homeCreateMethodSet.iterator();
                StringBuffer buf = new StringBuffer();
                while (remainingHomeCreateMethodsIter.hasNext()) {
                    MethodSyntax ms = (MethodSyntax) remainingHomeCreateMethodsIter.next();
                    buf.append(ms);
                    buf.append('\n');
                }
		createDeploymentException("Found home create methods " + buf.toString() + " with no matching ejbCreate", null); // No I18n
            }
        }
        
        /**
         * Records every ejbCreate signature in _ejbCreateMap, then checks each ejbPostCreate
         * against them and records it in _ejbPostCreateMap; home create checks later look up both
         * maps.
         */
        protected void assertValidEjbPostCreateMethods()
            throws DeploymentException
        {
            // Record each beanClass.ejbCreate signature for matching against
            // Home.create and beanClass.ejbPostCreate methods
            //
            Method [] ejbCreateMethods = Reflector.getMethods(getBeanClassMethods(), "ejbCreate", false); // No I18n
            final int nEjbCreateMethods = ejbCreateMethods.length;
            Set ejbCreateMethodSet = new HashSet(); // Used later when ejbPostCreate declarations are validated
            for (int i=0; i<nEjbCreateMethods; i++) {
                Method ejbCreateMethod = ejbCreateMethods[i];
                // Stored under the home-style name, the same key form the home validators build
                // from their create methods, so one lookup string serves both.
                String transformedMethodName = transformBeanCreateToHomeCreate(ejbCreateMethod.getName());
                MethodSyntax ms = new MethodSyntax(ejbCreateMethod, transformedMethodName);
                ms.ignoreReturnType();        // Ignore return type
                ms.ignoreExceptionTypes();    // Ignore because RemoteExceptions may be present
                _ejbCreateMap.put(ms.toString(), ms);
                ejbCreateMethodSet.add(ms);
            }

            Method [] ejbPostCreateMethods = Reflector.getMethods(getBeanClassMethods(), "ejbPostCreate", false); // No I18n
            // Fewer ejbPostCreate methods than ejbCreate methods fails at once. A surplus is not
            // rejected by count, but an extra one whose signature has no ejbCreate left fails the
            // match below.
            final int nPostCreateMethods = ejbPostCreateMethods.length;
            // Must have at least an equal number of ejbPostCreate methods to defined ejbCreate methods
            //
            if (nPostCreateMethods < nEjbCreateMethods) {
            	throw createDeploymentException("Found fewer bean.ejbPostCreate methods on bean.ejbCreate: " + nPostCreateMethods + " < " + nEjbCreateMethods, null); // No I18n
            }
            // Validate each of the beanClass.ejbPostCreate methods
            //
            for (int postCreate=0; postCreate<nPostCreateMethods; postCreate++) {
                Method ejbPostCreate = ejbPostCreateMethods[postCreate];
                // 'ejbPostCreateFoo' becomes 'createFoo', so an ejbPostCreate keys the same as the
                // ejbCreateFoo with the same parameter types.
                String transformedMethodName = transformBeanPostCreateToHomeCreate(ejbPostCreate.getName());
                MethodSyntax ms = new MethodSyntax(ejbPostCreate, transformedMethodName);
                ms.ignoreReturnType();        // Ignore return type
                ms.ignoreExceptionTypes();    // Ignore because RemoteExceptions may be present
                // The entry is stored before the match check, so the map already holds this
                // signature even if the method then fails.
                _ejbPostCreateMap.put(ms.toString(), ms);
                // Removing the matched signature means each ejbCreate pairs with at most one
                // ejbPostCreate.
                boolean foundMatchingEjbCreate = ejbCreateMethodSet.remove(ms);
                if (!foundMatchingEjbCreate) {
                    throw createDeploymentException("Could not find bean.ejbCreate method with sig matching " + ejbPostCreate, null); // No I18n
                }

                // The modifier rules match those for ejbCreate and reuse its message ids.
                int mods = ejbPostCreate.getModifiers();
                if (!Modifier.isPublic(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_NOT_PUBLIC,
				getBeanClassName()),
                        null);
                }
                if (Modifier.isFinal(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_IS_FINAL,
				getBeanClassName()),
                        null);
                }
                if (Modifier.isStatic(mods)) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_IS_STATIC,
				getBeanClassName()),
                        null);
                }
                
                // The return type of ejbPostCreate must be void
                //
                Class methodReturnType = ejbPostCreate.getReturnType();
                // void.class is compared by identity; any other return type is named in the error
                // message.
                if (void.class != methodReturnType) {
                    throw createDeploymentException(
			message.getString(MID.ERR_EJBC_HAS_RETURN,
				new Object[]{getBeanClassName(), methodReturnType.getName()}),
                        null);
                }
            }
        }
    }

}  // End of class
