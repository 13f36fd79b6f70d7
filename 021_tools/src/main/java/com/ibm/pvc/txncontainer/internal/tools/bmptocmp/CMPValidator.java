/*
 * Checks a container-managed-persistence entity bean against EJB packaging rules before
 * deployment. The constructor loads, through the deployment's class loader, the bean class, its
 * primary key class and whichever remote and local component and home interfaces the descriptor
 * declares, and caches their public methods. validate() runs the bean-class checks first, then the
 * remote pair, then the local pair, each through a small inner validator whose assert methods
 * throw a DeploymentException at the first violation. The bean-class pass fills the two shared
 * maps of ejbCreate and ejbPostCreate signatures that the home validators look up afterwards, so
 * home checks depend on that pass having run. A processing-context string, replaced before each
 * stage, is attached to every exception built by createDeploymentException.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.RelationshipType;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationships;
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
    
public class CMPValidator 
{
        //constants
	private static final String 	CREATE				= "create";
	/**
	 * Instance fields rather than static constants because they are resolved in the constructor
	 * through the bean's own class loader, so identity checks against the bean's declared
	 * exceptions compare classes from the same loader.
	 */
	private final Class			EJB_CREATE_EXCEPTION;
	private final Class			EJB_FINDER_EXCEPTION;
	private static final String 	EJB_HOME			= "javax.ejb.EJBHome";
	private static final String 	EJB_LOCAL_HOME		= "javax.ejb.EJBLocalHome";
	private static final String 	EJB_LOCAL_OBJECT	= "javax.ejb.EJBLocalObject";
	private static final String 	EJB_OBJECT			= "javax.ejb.EJBObject";
	private static final String	EJB_PREFIX			= "ejb";
	private static final String 	FIND				= "find";
	/**
	 * Passed as-is or negated as the boolean flag of the IntegratedDriver, Reflector and
	 * EJBValidation helpers; every loadClass call in this class passes the negated value.
	 */
	private static final boolean	MUST_LOAD			= true;
	/**
	 * Both are assigned exactly once, by the static initializer at the end of the class, using
	 * Class.forName rather than the bean's class loader.
	 */
	private static final Class		REMOTE_EXCEPTION;
	private static final Class		RUNTIME_EXCEPTION;

	
	private static final String 	ENTITY_BEAN			= "javax.ejb.EntityBean";
	/**
	 * 3 is the length of the "ejb" prefix.
	 */
	private static final int 		EJB_SUBSTR_LENGTH	= 3;
	/**
	 * 7 is the length of "ejbPost", the part transformBeanPostCreateToBeanCreate strips before
	 * putting "ejb" back.
	 */
	private static final int 		EJB_POST_CREATE_SUBSTR_LENGTH = 7;

	private static final boolean _initializeClass = false;
	
    /**
     * Loads every class the later checks need and caches its public methods. The entity must be
     * CMP. Only the views the descriptor declares are loaded, so for an undeclared remote or local
     * view the interface and method fields stay null and the matching getters and validators must
     * not be used. Load failures surface from IntegratedDriver.loadClass as DeploymentException.
     */
    public CMPValidator( EntityDD entityDD, ClassLoader classLoader )
        throws DeploymentException
    {
        BeanType beanType = entityDD.getBeanType();
        // Any other bean type is rejected with an unchecked IllegalArgumentException, not a
        // DeploymentException, before any class is loaded.
        if ( BeanType.CMP != beanType )
        {
            throw new IllegalArgumentException("Not a cmp: " + beanType);
        }
        
        _entityDD = entityDD;
        _classLoader = classLoader;
	_ejbName = entityDD.getEJBName();
        
   		// These two are loaded with the literal context label "ctor" because no processing context
   		// has been set yet.
   		EJB_CREATE_EXCEPTION = IntegratedDriver.loadClass( _ejbName,
   				   									       "ctor",
   				   									       "javax.ejb.CreateException",
   											               ! MUST_LOAD,
														   _classLoader );
   		EJB_FINDER_EXCEPTION = IntegratedDriver.loadClass( _ejbName,
														   "ctor",
														   "javax.ejb.FinderException",
														   ! MUST_LOAD,
														   _classLoader );
		// Loaded before the first setProcessingContext call, so the context passed here is still
		// the field's initial value.
		_pkClass = IntegratedDriver.loadClass( _ejbName, 
                                               _processingContext,
                                               _entityDD.getPrimaryKeyClassName(),
                                               ! MUST_LOAD,
                                               _classLoader );
		// Each stage sets its context first, so a failed load reports which class the validator
		// was trying to load.
		setProcessingContext(message.getString(MID.CTX_LOAD_BEAN));
        _beanClass = IntegratedDriver.loadClass(_ejbName, 
                                                _processingContext,
                                                _entityDD.getEJBClassName(),
                                                ! MUST_LOAD,
                                                _classLoader);
		// Class.getMethods yields only public members, including inherited ones such as those of
		// Object; this array is the input to every later bean-class method check.
		_beanClassMethods = _beanClass.getMethods();
        
        // Remote component and remote home are loaded only together, so either both fields are set
        // or both stay null.
        if ( _entityDD.isRemoteHome() )
        {
        	setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_BEAN));
        	_remoteInterface = IntegratedDriver.loadClass( _ejbName,
        												   _processingContext,
        												   _entityDD.getRemote(),
        												   ! MUST_LOAD,
        												   _classLoader );
        	setProcessingContext(message.getString(MID.CTX_LOAD_REMOTE_HOME));
        	_remoteHomeInterface = IntegratedDriver.loadClass( _ejbName,
        													   _processingContext,
        													   _entityDD.getHome(),
        													   ! MUST_LOAD,
        													   _classLoader);
        	// Cached once; getRemoteInterfaceMethods and getRemoteHomeInterfaceMethods hand out
        	// these same arrays.
        	_remoteInterfaceMethods = _remoteInterface.getMethods();
        	_remoteHomeInterfaceMethods = _remoteHomeInterface.getMethods();
        }
        
        // Local component and local home are handled the same way as the remote pair: both loaded
        // or both left null.
        if ( _entityDD.isLocalHome() )
        {
        	setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_BEAN));
        	_localInterface = IntegratedDriver.loadClass( _ejbName,
        												  _processingContext,
        												  _entityDD.getLocal(),
        												  ! MUST_LOAD, 
        												  _classLoader ); 
        	setProcessingContext(message.getString(MID.CTX_LOAD_LOCAL_HOME));
        	_localHomeInterface = IntegratedDriver.loadClass( _ejbName,
        												      _processingContext,
        												      _entityDD.getLocalHome(),
        												      ! MUST_LOAD,
        												      _classLoader );
        	_localInterfaceMethods = _localInterface.getMethods();
        	_localHomeInterfaceMethods = _localHomeInterface.getMethods();
        }
    }

    /**
     * Runs the bean-class pass first because it fills _ejbCreateMap and _ejbPostCreateMap, which
     * the create-method checks of both home validators read; calling the view checks before it
     * leaves those maps null. A progress line goes to standard output before the bean stage.
     */
    public void validate()
		throws DeploymentException
	{
		System.out.println(message.getString(MID.VALIDATING, getBeanClassName()));	
    	validateBeanClass();
    	if ( _entityDD.isRemoteHome() )
    	{
    		validateRemote();
    	}
    	if ( _entityDD.isLocalHome() )
    	{
    		validateLocal();
    	}
	}
    
    /**
     * Requires a declared remote view: the name getters used for the progress lines dereference
     * the remote interface fields. The component interface is checked before the home interface.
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
	 * Requires a declared local view for the same reason as validateRemote; component before home.
	 */
	public void validateLocal()
	throws DeploymentException
	{
		System.out.println(message.getString(MID.VALIDATING, getLocalInterfaceName()));	
		validateLocalInterface();
		System.out.println(message.getString(MID.VALIDATING, getLocalHomeInterfaceName())); 
		validateLocalHomeInterface();
	}
	
	/**
	 * Constructing BeanClassValidator replaces both create-signature maps with empty ones. Order
	 * matters: assertValidEjbCreateMethods checks ejbCreate against the homes, then
	 * assertValidEjbPostCreateMethods records the ejbCreate and ejbPostCreate signatures into the
	 * maps that later home checks depend on.
	 */
	protected void validateBeanClass()
		throws DeploymentException
	{
		BeanClassValidator beanClassValidator = new BeanClassValidator();
		setProcessingContext(message.getString(MID.CMP20_VAL_BEAN_CLASS));
		beanClassValidator.assertValidCMPFields();	
		beanClassValidator.assertValidCMRFields();
		beanClassValidator.assertValidCtor();
		beanClassValidator.assertImplementsEntityBeanInterface();
		beanClassValidator.assertValidClassModifiers();
		beanClassValidator.assertNoFinalizeMethod();
		beanClassValidator.assertValidEjbCreateMethods();
		beanClassValidator.assertValidEjbPostCreateMethods();
		beanClassValidator.assertValidBusinessMethods();
	}
	
	/**
	 * Each view check sets its own context before creating its validator, so exceptions raised
	 * inside carry that stage label.
	 */
	protected void validateLocalInterface()
		throws DeploymentException
	{
		setProcessingContext(message.getString(MID.CMP20_VAL_LOCAL_IFACE));
		LocalInterfaceValidator localInterfaceValidator = new LocalInterfaceValidator();
		localInterfaceValidator.assertExtendsEJBLocalObject();
		localInterfaceValidator.assertBeanImplementsLocalInterfaceMethods();
		localInterfaceValidator.assertMethodsThrowValidExceptions();
	}

	/**
	 * The primary-key finder is checked before the general method walk, so a missing
	 * findByPrimaryKey is reported with its own message.
	 */
	protected void validateLocalHomeInterface()
		throws DeploymentException
	{
		setProcessingContext(message.getString(MID.CMP20_VAL_LOCAL_HOME));
		LocalHomeInterfaceValidator localHomeInterfaceValidator = new LocalHomeInterfaceValidator();
		localHomeInterfaceValidator.assertExtendsEJBLocalHome();
		localHomeInterfaceValidator.assertValidFBPrimaryKey();
		localHomeInterfaceValidator.assertValidMethods();
		localHomeInterfaceValidator.assertMethodsThrowValidExceptions();
	}

	/**
	 * Remote component checks: supertype, exception declarations, bean coverage of its methods,
	 * and absence of CMR accessors and local types in its signatures.
	 */
	protected void validateRemoteInterface()
		throws DeploymentException
	{
		setProcessingContext(message.getString(MID.CMP20_VAL_REMOTE_IFACE));
		RemoteInterfaceValidator remoteInterfaceValidator = new RemoteInterfaceValidator();
		remoteInterfaceValidator.assertExtendsEJBObject();
		remoteInterfaceValidator.assertMethodsThrowValidExceptions();
		remoteInterfaceValidator.assertBeanImplementsRemoteInterfaceMethods();
		remoteInterfaceValidator.assertDoesNotExposeCMR();
		remoteInterfaceValidator.assertDoesNotExposeLocalComponents();
	}
	
	/**
	 * Same steps as the local home check, plus a scan that rejects local interface types in any
	 * remote home signature.
	 */
	protected void validateRemoteHomeInterface()
		throws DeploymentException
	{
		setProcessingContext(message.getString(MID.CMP20_VAL_REMOTE_HOME));
		RemoteHomeInterfaceValidator remoteHomeInterfaceValidator = new RemoteHomeInterfaceValidator();
		remoteHomeInterfaceValidator.assertExtendsEJBHome();
		remoteHomeInterfaceValidator.assertValidFBPrimaryKey();
		remoteHomeInterfaceValidator.assertValidMethods();
		remoteHomeInterfaceValidator.assertMethodsThrowValidExceptions();
		remoteHomeInterfaceValidator.assertDoesNotExposeLocalComponents();
	}
	
	/**
	 * Validates the local home interface against the bean and the local component interface,
	 * classifying each home method by its name prefix.
	 */
	class LocalHomeInterfaceValidator
	{
		/**
		 * Lazily caches java.util.Collection for finder return-type checks; filled on the first
		 * finder whose return type is not the local interface.
		 */
		static Class collectionClass;
		
		protected void assertMethodsThrowValidExceptions()
			throws DeploymentException
		{
			EJBValidation.assertValidExceptionsOnLocalMethods(_localHomeInterfaceMethods,
															  MUST_LOAD,
															  getLocalHomeInterfaceName(),
														      _ejbName,
														      _processingContext);
		}
		
		/**
		 * isAssignableFrom is true when the local home is EJBLocalHome itself or extends it;
		 * EJBLocalHome is loaded through the bean's loader so the identity comparison uses the
		 * deployment's copy of that interface.
		 */
		protected void assertExtendsEJBLocalHome()
			throws DeploymentException
		{	

			Class ejbLocalHome = IntegratedDriver.loadClass( _ejbName, 
			    						                     _processingContext,
			    						                     EJB_LOCAL_HOME,
			    						                     ! MUST_LOAD,
			    						                     _classLoader );  
			boolean implementsInterface = ejbLocalHome.isAssignableFrom( _localHomeInterface );   
			if ( ! implementsInterface )
			{
				throw createDeploymentException( message.getString(MID.ERR_NO_LOCAL_HOME, 
				                                                   new Object [] { getLocalHomeInterfaceName(), EJB_LOCAL_HOME }),
				                                 null );
			}
		}
        
        /**
         * Class.getMethod needs a public findByPrimaryKey whose single parameter is exactly the
         * primary key class; a lookup failure is wrapped with its cause. The return type is
         * compared by identity, so a subtype of the local interface is rejected.
         */
        protected void assertValidFBPrimaryKey()
		throws DeploymentException
		{
			Method fbpk = null;
			try
			{
				fbpk = _localHomeInterface.getMethod( "findByPrimaryKey",
													  new Class [] { _pkClass } );
			}
			catch (Exception e )
			{
				throw createDeploymentException( "Problem accessing Home.findByPrimaryKey method",
												 e );	
			}
			Class fbpkReturnType = fbpk.getReturnType();
			if ( _localInterface != fbpkReturnType )
			{
				throw createDeploymentException( new StringBuffer("findByPrimaryKey does not return local interface ")
				                                     .append( _localInterface.getName())
				                                     .append( ": " )
				                                     .append( fbpkReturnType.getName())
				                                     .toString(),
				                                 null );
			}
		}
		
		/**
		 * Every public method of the local home, inherited ones included, is sorted by name: a
		 * name starting with "create" (e.g. createWithName) goes to the create check, one starting
		 * with "find" (e.g. findByOwner, and findByPrimaryKey again) to the finder check, and
		 * anything else to the home-method check.
		 */
		protected void assertValidMethods()
			throws DeploymentException
		{
			int numberOfLocalHomeMethods = _localHomeInterfaceMethods.length;
			for (int i = 0;
				 i < numberOfLocalHomeMethods;
				 i++)
			{
				Method method = _localHomeInterfaceMethods[i];
				
				String methodName = method.getName();
				if ( methodName.startsWith( CREATE ))
				{
					validateCreateMethod(method);
				}
				else if ( methodName.startsWith(FIND))
				{
					validateFindMethod(method);
				}
				else
				{
					validateHomeMethod(method);
				}
			}
		}
		
		/**
		 * A finder must return either exactly the local interface or exactly java.util.Collection,
		 * both compared by identity, so a finder returning Set or List fails; it must also declare
		 * the FinderException class loaded in the constructor.
		 */
		protected void validateFindMethod(Method m)
				throws DeploymentException
		{
			
			Class finderReturnType = m.getReturnType();
			
			boolean okReturnType = false;
			if (_localInterface == finderReturnType)
			{
			    okReturnType = true;
			}
			else
			{
			    // Reads the lazily cached Collection class; the first use resolves it with
			    // Class.forName and stores it for later finders.
			    Class collectionType = collectionClass;
			    if (collectionType == null)
                {
                    try 
                    {
                        collectionType = Class.forName("java.util.Collection");
                    } 
                    catch (ClassNotFoundException e) 
                    {
                        // should never happen
                        throw new NoClassDefFoundError(e.getMessage());
                    }                
                    collectionClass = collectionType;
                }                                                               
			    if (finderReturnType == collectionType)
                {
                    okReturnType = true;
                }
                else
                {
                    okReturnType = false;
                }            
			}
		
			if ( ! okReturnType )
			{
				throw createDeploymentException( new StringBuffer("finder method ")
				                                     .append(m)
				                                     .append( " does not return a valid type: ")
				                                     .append( finderReturnType )
				                                     .toString(),
				                                 null ); 
			}
					
			Class [] finderExceptions = m.getExceptionTypes();
			boolean isFinderException = Reflector.inClasses(finderExceptions, EJB_FINDER_EXCEPTION);
			if (!isFinderException )
			{
				throw createDeploymentException( new StringBuffer(getLocalHomeInterfaceName())
				                                     .append(".finder method ")
				                                     .append(m)
				                                     .append( " does not declare " )
				                                     .append( EJB_FINDER_EXCEPTION )
				                                     .toString(),
				                                  null );
			}	
		}
		
		/**
		 * Only "remove" is accepted among non-create, non-find names; it is the name of the
		 * inherited EJBLocalHome methods that getMethods reports, and any custom home method is
		 * rejected.
		 */
		protected void validateHomeMethod(Method m)
			throws DeploymentException
		{
			String methodName = m.getName();
			if (!methodName.equals("remove"))
			{
				throw createDeploymentException( new StringBuffer("Home methods not supported: ")
													 .append(methodName)
													 .toString(),
												 null );
			}
		}
		
		/**
		 * Checks one local create method: return type exactly the local interface, CreateException
		 * declared, matching ejbCreate and ejbPostCreate recorded in the shared maps, and a
		 * consistent exception count. The maps are keyed by signature text in which the bean
		 * method name has been rewritten to its home form, so home create(String) finds the bean's
		 * ejbCreate(String) and ejbPostCreate(String) under the same key.
		 */
		protected void validateCreateMethod( Method createMethod )
			throws DeploymentException
		{
			Class returnType = createMethod.getReturnType();
			if (returnType != _localInterface )
			{
				throw createDeploymentException(message.getString
                                                (MID.ERR_WRONG_LOCAL_CRT_RETURN, new Object[]{getLocalHomeInterfaceName(), getLocalInterfaceName(), returnType.getName()}),
                                                null);
			}
			Class [] createExceptions = createMethod.getExceptionTypes();
			boolean isCreateException = Reflector.inClasses( createExceptions, EJB_CREATE_EXCEPTION );
			if ( ! isCreateException )
			{
				throw createDeploymentException(message.getString(MID.ERR_WRONG_LOCAL_CRT_EXCEP, new Object[]{getLocalHomeInterfaceName(), EJB_CREATE_EXCEPTION}),
				                                null);
			}
			// Dropping return type and exceptions leaves only name and parameters in the key, the
			// same form assertValidEjbPostCreateMethods used when filling the maps; a mismatch in
			// key form would make every lookup miss.
			MethodSyntax ms = new MethodSyntax(createMethod);
			ms.ignoreReturnType();
			ms.ignoreExceptionTypes();

			MethodSyntax ejbCreateMS = (MethodSyntax) _ejbCreateMap.get(ms.toString());
			if ( null == ejbCreateMS )
			{
				throw createDeploymentException(new StringBuffer("Missing corresponding beanclass.ejbCreate for Home.")
													.append(ms)
													.toString(),
												null);
			}		
			// An ejbCreate match alone is not enough; the paired ejbPostCreate with the same
			// parameters must also have been recorded.
			MethodSyntax ejbPostCreateMS = (MethodSyntax)_ejbPostCreateMap.get(ms.toString());
			if ( null == ejbPostCreateMS )
			{
				throw createDeploymentException(new StringBuffer("Missing corresponding beanclass.ejbPostCreate for Home.")
													.append(ms)
													.toString(),
												null);
			}		
			
			
			// Builds the union of exception types declared by the matching ejbCreate and
			// ejbPostCreate; an exception declared by both is counted once.
			Class [] beanCreateExceptions = ejbCreateMS.getMethod().getExceptionTypes(); 
			Class [] beanPostCreateExceptions = ejbPostCreateMS.getMethod().getExceptionTypes();
			Set mergedBeanExceptions = new HashSet();
			int numberOfBeanCreateExceptions = beanCreateExceptions.length;
			for ( int i = 0;
			      i < numberOfBeanCreateExceptions;
			      i++ )
			{
				mergedBeanExceptions.add( beanCreateExceptions[i] );
			}
			int numberOfBeanPostCreateExceptions = beanPostCreateExceptions.length;
			for ( int i = 0;
			      i < numberOfBeanPostCreateExceptions;
			      i++ )	
			{
				Class exception = beanPostCreateExceptions[i];

				if ( ! mergedBeanExceptions.contains( exception ))
				{
					mergedBeanExceptions.add( exception );
				}
			}
			// The exception-count rule passes only when the home's declared count minus the merged
			// bean count equals the filtered count; e.g. a home create declaring 3 exceptions,
			// bean methods merging 2, needs exactly 1 entry back from filterExceptions.
			Class [] onlyHomeCreateExceptions = Reflector.filterExceptions( ms.getMethod(), 
																			(Class [])mergedBeanExceptions.toArray(new Class[0]),
																			MUST_LOAD );
																			
			int numberOfOnlyHomeCreateExceptions = onlyHomeCreateExceptions.length;
			int numberOfHomeCreateExceptions = createExceptions.length;
			
			if ((numberOfHomeCreateExceptions - mergedBeanExceptions.size())
				!= numberOfOnlyHomeCreateExceptions)
			{
				throw createDeploymentException(new StringBuffer("Local Home method ")
													.append(ms.getMethod())
													.append(" missing an exception from ")
													.append("the corresponding bean's ejbCreate ")
													.append(ejbCreateMS.getMethod())
													.append(" or ejbPostCreate ")
													.append(ejbPostCreateMS.getMethod())
													.toString(),
												null);
			}	
		}
	}

	/**
	 * Validates the remote home the same way as the local home, against the remote interface, and
	 * additionally forbids local component types in its signatures.
	 */
	class RemoteHomeInterfaceValidator
	{
		/**
		 * Lazily caches java.util.Collection for this validator's finder checks, independent of
		 * the local home's cache.
		 */
		static Class collectionClass;
		
		/**
		 * Walks the return type and every parameter of each remote home method, inherited ones
		 * included; parameter positions in the message are zero-based, so "parameter # 0" is the
		 * first argument.
		 */
		protected void assertDoesNotExposeLocalComponents()
			throws DeploymentException
		{
			Method [] methods = getRemoteHomeInterfaceMethods();
			int numberOfMethods = methods.length;
			for ( int i = 0;
				  i < numberOfMethods;
				  i++)
			{
				Method method = methods[i];
				Class returnType = method.getReturnType();
				assertIsNotALocalInterfaceType( returnType, 
				                                new StringBuffer("return type of ")
				                                    .append(method)
				                                    .toString() );
				Class [] methodParams = method.getParameterTypes();
				int numberOfParams = methodParams.length;
				for ( int j = 0;
					  j < numberOfParams;
					  j++)
				{
					Class param = methodParams[j];
					assertIsNotALocalInterfaceType( param,
					                                new StringBuffer("parameter # ")
					                                      .append(j)
					                                      .append( " of ")
					                                      .append( method )
					                                      .toString() );
												
				}
			}
		}
		
		protected void assertMethodsThrowValidExceptions()
			throws DeploymentException
		{
			// Delegates the per-method exception rules for remote methods to EJBValidation, with
			// this stage's context for its messages.
			EJBValidation.assertValidExceptionsOnRemoteMethods( _remoteHomeInterfaceMethods,
		                                                        MUST_LOAD,
		                                                        getRemoteHomeInterfaceName(),
		                                                        _ejbName,
		                                                        _processingContext );
		}

		/**
		 * EJBHome is loaded through the bean's loader so the assignability test compares against
		 * the deployment's copy of the interface.
		 */
		protected void assertExtendsEJBHome()
			throws DeploymentException
		{	

			Class ejbHome = IntegratedDriver.loadClass( _ejbName, 
			    						                     _processingContext,
			    						                     EJB_HOME,
			    						                     ! MUST_LOAD,
			    						                     _classLoader );  
			boolean implementsInterface = ejbHome.isAssignableFrom( _remoteHomeInterface );   
			if ( ! implementsInterface )
			{
				throw createDeploymentException( message.getString(MID.ERR_NO_HOME, 
				                                                   new Object [] { getRemoteHomeInterfaceName(),
				                                                                   EJB_HOME }),
				                                 null );
			}
		}
		/**
		 * Same lookup as the local version: exact primary key parameter type, wrapped lookup
		 * failure, and identity comparison of the return type with the remote interface.
		 */
		protected void assertValidFBPrimaryKey()
		throws DeploymentException
		{
			Method fbpk = null;
			try
			{
				fbpk = _remoteHomeInterface.getMethod( "findByPrimaryKey",
													  new Class [] { _pkClass } );
			}
			catch (Exception e )
			{
				throw createDeploymentException( "Problem accessing Home.findByPrimaryKey method",
												 e );	
			}
			Class fbpkReturnType = fbpk.getReturnType();
			if ( _remoteInterface != fbpkReturnType )
			{
				throw createDeploymentException( new StringBuffer("findByPrimaryKey does not return remote interface ")
				                                     .append( _remoteInterface.getName())
				                                     .append( ": " )
				                                     .append( fbpkReturnType.getName())
				                                     .toString(),
				                                 null );
			}
		}
		
		/**
		 * Same prefix classification as the local home: "create" names, then "find" names, with
		 * everything else treated as a home method.
		 */
		protected void assertValidMethods()
			throws DeploymentException
		{
			int numberOfRemoteHomeMethods = _remoteHomeInterfaceMethods.length;
			for (int i = 0;
				 i < numberOfRemoteHomeMethods;
				 i++)
			{
				Method method = _remoteHomeInterfaceMethods[i];
				String methodName = method.getName();
				if ( methodName.startsWith( CREATE ))
				{
					validateCreateMethod(method);
				}
				else if ( methodName.startsWith(FIND))
				{
					validateFindMethod(method);
				}
				else
				{
					validateHomeMethod(method);
				}
			}
		}
		
		/**
		 * A remote finder must return exactly the remote interface or exactly java.util.Collection
		 * and must declare the loaded FinderException class.
		 */
		protected void validateFindMethod(Method m)
				throws DeploymentException
		{
			
			Class finderReturnType = m.getReturnType();
			
			boolean okReturnType = false;
			if (_remoteInterface == finderReturnType)
			{
			    okReturnType = true;
			}
			else
			{
			    Class collectionType = collectionClass;
			    if (collectionType == null)
                {
                    try
                    {
                        collectionType = Class.forName("java.util.Collection");
                    } 
                    catch (ClassNotFoundException e) 
                    {
                        // should never happen
                        throw new NoClassDefFoundError(e.getMessage());
                    }                
                    collectionClass = collectionType; 
                }                                                              
			    if (finderReturnType == collectionType)
                {
                    okReturnType = true;
                }
                else
                {
                    okReturnType = false;
                }            
			}
					
			if ( ! okReturnType )
			{
				throw createDeploymentException( new StringBuffer("finder method ")
				                                     .append(m)
				                                     .append( " does not return a valid type: ")
				                                     .append( finderReturnType )
				                                     .toString(),
				                                 null ); 
			}
					
			Class [] finderExceptions = m.getExceptionTypes();
			boolean isFinderException = Reflector.inClasses(finderExceptions, EJB_FINDER_EXCEPTION);
			if (!isFinderException )
			{
				throw createDeploymentException( new StringBuffer(getRemoteHomeInterfaceName())
				                                     .append(".finder method ")
				                                     .append(m)
				                                     .append( " does not declare ")
				                                     .append( EJB_FINDER_EXCEPTION )
				                                     .toString(),
				                                  null );
			}	
		}
		
		/**
		 * Accepts only the names of the methods EJBHome declares, which getMethods reports as
		 * inherited members: getEJBMetaData, getHomeHandle and remove; any other name is rejected.
		 */
		protected void validateHomeMethod(Method m)
			throws DeploymentException
		{
			String methodName = m.getName();
			if (! methodName.equals("getEJBMetaData") &&
			    ! methodName.equals("getHomeHandle") &&
				! methodName.equals("remove"))
			{
				throw createDeploymentException( new StringBuffer("Home methods not supported: ")
													 .append(methodName)
													 .toString(),
												 null );
			}
		}
		
		/**
		 * Same create-method rules as the local home, against the remote interface and the
		 * remote-specific message ids; the signature key form must match what the bean pass
		 * stored.
		 */
		protected void validateCreateMethod( Method createMethod )
			throws DeploymentException
		{
			Class returnType = createMethod.getReturnType();
			if (returnType != _remoteInterface)
			{
				throw createDeploymentException( message.getString( MID.ERR_WRONG_CRT_RETURN, 
				                                                    new Object [] { getRemoteHomeInterfaceName(),
				                                                                    getRemoteInterfaceName(),
				                                                                    returnType.getName() }),
				                                 null);
			}
			Class [] createExceptions = createMethod.getExceptionTypes();
			boolean isCreateException = Reflector.inClasses( createExceptions, EJB_CREATE_EXCEPTION );
			if ( ! isCreateException )
			{
				throw createDeploymentException( message.getString( MID.ERR_WRONG_CRT_EXCEP,
				                                                    new Object [] {getRemoteHomeInterfaceName(), EJB_CREATE_EXCEPTION }),
				                                 null );
			}
			// Key built from name and parameters only, matching the transformed bean signatures in
			// the shared maps.
			MethodSyntax ms = new MethodSyntax(createMethod);
			ms.ignoreReturnType();
			ms.ignoreExceptionTypes();

			MethodSyntax ejbCreateMS = (MethodSyntax) _ejbCreateMap.get(ms.toString());
			if ( null == ejbCreateMS )
			{
				throw createDeploymentException(new StringBuffer("Missing corresponding beanclass.ejbCreate for Home.")
													.append(ms)
													.toString(),
												null);
			}		
			MethodSyntax ejbPostCreateMS = (MethodSyntax)_ejbPostCreateMap.get(ms.toString());
			if ( null == ejbPostCreateMS )
			{
				throw createDeploymentException(new StringBuffer("Missing corresponding beanclass.ejbPostCreate for Home.")
													.append(ms)
													.toString(),
												null);
			}		
			
			
			Class [] beanCreateExceptions = ejbCreateMS.getMethod().getExceptionTypes(); 
			Class [] beanPostCreateExceptions = ejbPostCreateMS.getMethod().getExceptionTypes();
			Set mergedBeanExceptions = new HashSet();
			int numberOfBeanCreateExceptions = beanCreateExceptions.length;
			for ( int i = 0;
			      i < numberOfBeanCreateExceptions;
			      i++ )
			{
				mergedBeanExceptions.add( beanCreateExceptions[i] );
			}
			int numberOfBeanPostCreateExceptions = beanPostCreateExceptions.length;
			for ( int i = 0;
			      i < numberOfBeanPostCreateExceptions;
			      i++ )	
			{
				Class exception = beanPostCreateExceptions[i];

				if ( ! mergedBeanExceptions.contains( exception ))
				{
					mergedBeanExceptions.add( exception );
				}
			}
			// Same count rule as the local version: home count minus merged bean count must equal
			// the filtered count.
			Class [] onlyHomeCreateExceptions = Reflector.filterExceptions( ms.getMethod(), 
																			(Class [])mergedBeanExceptions.toArray(new Class[0]),
																			MUST_LOAD );
																			
			int numberOfOnlyHomeCreateExceptions = onlyHomeCreateExceptions.length;
			int numberOfHomeCreateExceptions = createExceptions.length;
			
			if ((numberOfHomeCreateExceptions - mergedBeanExceptions.size())
				!= numberOfOnlyHomeCreateExceptions)
			{
				throw createDeploymentException(new StringBuffer("Home method ")
													.append(ms.getMethod())
													.append(" missing an exception from the ")
													.append("corresponding bean's ejbCreate ")
													.append(ejbCreateMS.getMethod())
													.append(" or ejbPostCreate ")
													.append(ejbPostCreateMS.getMethod())
													.toString(),
												null);
			}	
		}
	}

	/**
	 * Checks the bean class itself: CMP and CMR accessors, constructor, supertype, class
	 * modifiers, finalize, create methods and business methods.
	 */
	class BeanClassValidator
	{
		/**
		 * Lazily cached Collection and Set classes for checking CMR accessor types on multi-valued
		 * relationships.
		 */
		static Class collectionClass;
		static Class setClass;
       
		/**
		 * Each new validator resets the outer create-signature maps, discarding signatures
		 * recorded by any earlier run.
		 */
		BeanClassValidator()
        {
			_ejbCreateMap = new HashMap();	
			_ejbPostCreateMap = new HashMap();
		}
		
		/**
		 * For each CMR field name in the descriptor: the first character must be lower case (an
		 * empty name fails in charAt), a getter and setter must exist, both public and abstract,
		 * the setter's first parameter type must be identical to the getter's return type, and the
		 * relationship rules must hold for that type.
		 */
		protected void assertValidCMRFields()
			throws DeploymentException
		{
			Set cmrFieldNames = _entityDD.getCMRFieldNames();
			for ( Iterator iter = cmrFieldNames.iterator();
				  iter.hasNext(); )
			{
				String name = (String)iter.next();
				boolean isLowerCase = Character.isLowerCase(name.charAt(0));
				if (!isLowerCase)
				{
					throw createDeploymentException(new StringBuffer("cmr field is not lower-case: ")
														.append(name)
														.toString(),
													null);
				}
				
				Method getter = null;
				try
				{
					getter = Reflector.getAccessorMethod(_beanClass, name, true); // getter
				}
				catch( IllegalArgumentException e)
				{
					// Built directly rather than through createDeploymentException, with the
					// reflector's exception text folded into the message.
					throw new DeploymentException(new StringBuffer("Problem with getter: ").append(e).toString());
				}

				assertPublicAndAbstractMethod(getter,"abstract cmr getter");

				Class getterReturnType = getter.getReturnType();
				
				Method setter = null;
				try
				{
					setter = Reflector.getAccessorMethod(_beanClass, name, false); // setter
				}
				catch( IllegalArgumentException e)
				{
					throw new DeploymentException(new StringBuffer("Problem with setter: ").append(e).toString());
				}
				
				assertPublicAndAbstractMethod(setter,"abstract cmr setter");
				
				
				
				Class [] setterParameterTypes = setter.getParameterTypes();
				// Identity comparison: a getter returning int with a setter taking Integer is a
				// mismatch.
				Class setterParameterType = setterParameterTypes[0];
				
			    if ( getterReturnType != setterParameterType )
			    {
			        throw createDeploymentException(new StringBuffer("Mismatch in abstract accessor methods for cmr-field ")
		                                                .append(name)
		                                                .append(": getter returns ")
		                                                .append(getterReturnType)
		                                                .append(", setter takes ")
		                                                .append(setterParameterType)
		                                                .toString(),
			                                        null);
			    }
			    
			    
			    // Runs only after the accessor pair is known to agree, so the getter's return type
			    // stands for the field's type.
			    assertValidCMRAccessorMethods(name, getterReturnType);
			}
		}
		
		/**
		 * Same accessor rules as CMR fields, applied to each CMP field in the descriptor; a CMP
		 * field additionally may not have a local component interface type.
		 */
		protected void assertValidCMPFields()
			throws DeploymentException
		{
			Set cmpFieldNames = _entityDD.getCMPFieldNames();
			for ( Iterator iter = cmpFieldNames.iterator();
				  iter.hasNext(); )
			{
				String name = (String)iter.next();
				boolean isLowerCase = Character.isLowerCase(name.charAt(0));
				if (!isLowerCase)
				{
					throw createDeploymentException(new StringBuffer("cmp field is not lower-case: ")
														.append(name)
														.toString(),
				                                    null);
				}
				
				Method getter = null;
				try
				{
					getter = Reflector.getAccessorMethod(_beanClass, name, true); // getter
				}
				catch( IllegalArgumentException e)
				{
					throw new DeploymentException(new StringBuffer("Problem with getter: ").append(e).toString());
				}
				
				assertPublicAndAbstractMethod(getter,"abstract cmp getter");
				
				Method setter = null;
				try
				{
					setter = Reflector.getAccessorMethod(_beanClass, name, false); // setter
				}
				catch( IllegalArgumentException e)
				{
					throw new DeploymentException(new StringBuffer("Problem with setter: ").append(e).toString());
				}
				
				assertPublicAndAbstractMethod(setter,"abstract cmp setter");
				
				Class getterReturnType = getter.getReturnType();
				
				Class [] setterParameterTypes = setter.getParameterTypes();
				Class setterParameterType = setterParameterTypes[0];
				
			    if ( getterReturnType != setterParameterType )
			    {
			        throw createDeploymentException(new StringBuffer("Mismatch in abstract accessor methods for cmp-field ")
		                                                .append(name)
		                                                .append(": getter returns ")
		                                                .append(getterReturnType)
		                                                .append(", setter takes ")
		                                                .append(setterParameterType)
		                                                .toString(),
			                                        null);
			    }
			    
			    // A local interface type as a CMP field type is rejected; such references belong
			    // in CMR fields.
			    assertIsNotALocalInterfaceType(getterReturnType,
			                                   new StringBuffer("Accessor methods for cmp-field ")
			                                          .append(name)
			                                          .toString());
			    
			}
		}

		/**
		 * Class.getConstructor() finds only public constructors, so a bean whose no-arg
		 * constructor is not public is reported through the NoSuchMethodException branch; other
		 * reflective failures are wrapped with their cause.
		 */
		protected void assertValidCtor()
			throws DeploymentException
		{
			Constructor noArgCtor = null;
			try
			{
				noArgCtor = _beanClass.getConstructor(); // no args
			}
			catch( NoSuchMethodException e)
			{
				throw createDeploymentException(message.getString(MID.ERR_NO_CTOR, getBeanClassName()),
												null /* no real exception */);
			}
			catch( Exception e)
			{
				throw createDeploymentException(message.getString(MID.ERR_NO_CTOR, getBeanClassName()), e);		
			}
			int mods = noArgCtor.getModifiers();
			if (! Modifier.isPublic(mods))
			{
				throw createDeploymentException(message.getString(MID.ERR_NO_PUBLIC_CTOR, getBeanClassName()), null);
			}
		}
		
		/**
		 * Looks up the relationship for this bean and CMR field. For one-to-many or many-to-many
		 * relationships the getter must return exactly Collection or Set. For any other
		 * relationship type the target bean must exist, must have a local component interface, and
		 * that interface's name must equal the getter's return type name, e.g. target local
		 * AddressLocal with getter returning AddressLocal.
		 */
		protected void assertValidCMRAccessorMethods(String cmrFieldName, Class getterReturnType)
			throws DeploymentException
		{
			DeploymentDescriptor dd = _entityDD.getDD();
			Relationships relationships = dd.getRelationships();
			Relationship relationship =
				relationships.getRelationship(_ejbName, cmrFieldName);
			if (null == relationship)
			{
				throw createDeploymentException(new StringBuffer("No relationship associated with source ejb ")
													.append(_ejbName)
													.append(" and cmr-field ")
													.append(cmrFieldName)
													.toString(),
												null);
			}
			RelationshipType relationshipType = relationship.getType(); 
			if ((relationshipType == RelationshipType.OneToMany) ||
				(relationshipType == RelationshipType.ManyToMany))
			{
			    // Collection is checked first; Set is resolved only when the getter's type is not
			    // Collection.
			    Class collectionType = collectionClass;

			    if (collectionType == null)
                {
                    try
                    {
                        collectionType = Class.forName("java.util.Collection");
                    } 
                    catch (ClassNotFoundException e) 
                    {
                        // should never happen
                        throw new NoClassDefFoundError(e.getMessage());
                    }                
                    collectionClass = collectionType;
                }                                                               
			    
			    if (collectionType != getterReturnType)
				{
				    Class setType = setClass;
				
				    if (setType == null)
					{
						try 
						{
						    setType = Class.forName("java.util.Set");
						} 
						catch (ClassNotFoundException e) 
						{
						    // should never happen
						    throw new NoClassDefFoundError(e.getMessage());
						}                    
						setClass = setType;
					}                                                              
				    // Identity comparison, so a List or a subtype of Set or Collection fails.
				    if (setType != getterReturnType)
					{
						throw createDeploymentException(new StringBuffer("Relationship associated with source ejb ")
															.append(_ejbName)
															.append(" and cmr-field ")
															.append(cmrFieldName)
															.append(" must have Collection/Set ")
															.append(" accessor type.  Instead has ")
															.append(getterReturnType)
															.toString(),
														null);
					}
				}
			}
			else
			{
				// A null target name means the descriptor gives no bean on the other side of this
				// relationship.
				String targetEJB = relationship.getTargetEJB();
				if (null != targetEJB)
				{
					
					EntityDD targetEntityDD = (EntityDD)dd.getBeanDD(targetEJB);
					String localTargetComponent = targetEntityDD.getLocal();
					if (null == localTargetComponent)
					{
						throw createDeploymentException(new StringBuffer("Target ejb ")
															.append(targetEJB)
															.append(" of relationship emanating from ")	
															.append(" source ejb ")
															.append(_ejbName)
															.append(" and associated with cmr-field ")
															.append(cmrFieldName)
															.append(", does not have a local component interface")
															.toString(),
														null);
					}
					
					// Compared by class name, so the target's local interface does not have to be
					// loaded here.
					if (! localTargetComponent.equals( getterReturnType.getName()))
					{
						throw createDeploymentException(new StringBuffer("Mismatch between the local interface [")
															.append( localTargetComponent)
															.append("] of the target ejb ")
															.append(targetEJB)
															.append(" of relationship emanating from ")
															.append(" source ejb ")
															.append(_ejbName)
															.append(" and associated with cmr-field ")
															.append(cmrFieldName)
															.append(" and accessor type ")
															.append(getterReturnType.getName())
															.toString(),
														null);
					}
				}
				else
				{
					throw createDeploymentException(new StringBuffer("No target ejb associated with source ejb ")
														.append(_ejbName)
														.append(" and cmr-field ")
														.append(cmrFieldName)
														.toString(),
													null);						
				}
			}
		}
		
		/**
		 * Every public bean method, inherited ones included, that EJBValidation does not exclude
		 * is treated as a business method. Such a method may not start with "ejb" (e.g.
		 * ejbHelper), must be public, not final, not static, and may not throw RemoteException or
		 * a subclass.
		 */
		protected void assertValidBusinessMethods()
			throws DeploymentException
		{
		    int numberOfMethods = _beanClassMethods.length;
			for ( int i = 0;
			      i < numberOfMethods;
			      i++ )
			{
			    Method method = _beanClassMethods[i];
			    String methodName = method.getName();
			    if (! EJBValidation.isNotABusinessMethod(methodName ))
			    {
					if (methodName.startsWith( EJB_PREFIX ))
					{
						throw createDeploymentException(new StringBuffer("Entity bean ")
															.append(getBeanClassName())
															.append(" has a business method that starts with 'ejb': ")
															.append(methodName)
															.toString(),
														null);
					}
					
					int mods = method.getModifiers();
					if (! Modifier.isPublic(mods))
					{
						throw createDeploymentException( message.getString(MID.ERR_PRIVATE_METHOD,
						                                                   new Object [] {getBeanClassName(), methodName} ),
						                                 null );
					}
					if (Modifier.isFinal(mods))
					{
						throw createDeploymentException( message.getString(  MID.ERR_FINAL_METHOD,
						                                                     new Object[] {getBeanClassName(), methodName } ),
						                                 null );
					}
					if (Modifier.isStatic(mods))
					{
						throw createDeploymentException( message.getString(  MID.ERR_STATIC_METHOD,
						                                                     new Object [] {getBeanClassName(), methodName } ),
						                                 null );
					}
					
					EJBValidation.assertMethodDoesNotThrowRemoteOrSubclass( method,
					                                                        getBeanClassName(),
					                                                        _ejbName, _processingContext );
				}
			}
		}
		
		protected void assertImplementsEntityBeanInterface()
			throws DeploymentException
		{	

			// EntityBean is loaded through the bean's loader so the assignability test uses the
			// same interface the bean was compiled against.
			Class entityBeanInterface = IntegratedDriver.loadClass( _ejbName, 
			    						                     _processingContext,
			    						                     ENTITY_BEAN,
			    						                     ! MUST_LOAD,
			    				    						 _classLoader );  
			boolean implementsInterface = entityBeanInterface.isAssignableFrom( _beanClass );   
			if ( ! implementsInterface )
			{
				throw createDeploymentException( new StringBuffer("Entity bean ")
				                                     .append( getBeanClassName() )
				                                     .append( " does not implement ")
				                                     .append( ENTITY_BEAN )
				                                     .append( " interface" )
				                                     .toString(),
				                                 null );
			}
		}

		/**
		 * A CMP 2.x bean class must be public and abstract; abstract because the container
		 * supplies the implementations of the abstract accessors.
		 */
		protected void assertValidClassModifiers()
			throws DeploymentException
		{
			int mods = _beanClass.getModifiers();
			
			if ( ! Modifier.isPublic(mods))
			{
				throw createDeploymentException(message.getString(MID.ERR_PRIVATE_CLASS, getBeanClassName()), null);
			}
			if ( ! Modifier.isAbstract( mods ) ) 
			{
				throw createDeploymentException("Class must be abstract", null );
			}					
		}
		
		protected void assertNoFinalizeMethod()
			throws DeploymentException
		{
			// The bean class and its superclasses are searched for a finalize method of any access.
			if ( Reflector.declaresMethod(_beanClass, "finalize") )
			{
				throw createDeploymentException(message.getString(MID.ERR_CONTAINS_FINALIZE, getBeanClassName()), null);
			}
		}
		
		
		/**
		 * Adds the name-and-parameter signature of each home create method to the shared set.
		 */
		protected void addHomeCreateMethods( Method [] homeCreateMethods,
											 Set createMethodSet )
		{		
			int nHomeCreateMethods = homeCreateMethods.length;
			for ( int i = 0; 
				  i < nHomeCreateMethods;
				  i++)
			{
				Method homeCreateMethod = homeCreateMethods[i];
				MethodSyntax ms = new MethodSyntax(homeCreateMethod);
				ms.ignoreReturnType();
				ms.ignoreExceptionTypes();
				
				boolean methodAlreadInSet = createMethodSet.contains(ms);
				
				// A create signature shared by the local and remote home is kept once
					if ( ! methodAlreadInSet )
					{
						createMethodSet.add(ms);
					}
			}
		}
		
		/**
		 * Gathers the distinct create signatures of both homes into one set, requires the bean to
		 * have exactly as many ejbCreate methods, then removes each ejbCreate's transformed
		 * signature from the set and checks its modifiers, primary-key return type and exceptions.
		 * Example: remote create(String) and local create(String) collapse to one entry, so the
		 * bean needs exactly one ejbCreate(String).
		 */
		protected void assertValidEjbCreateMethods()
			throws DeploymentException
		{
			Set homeCreateMethodSet = new HashSet();
			
			if ( _entityDD.isRemoteHome())
			{
				Method [] remoteCreateMethods = 
				    Reflector.getMethods(getRemoteHomeInterfaceMethods(), CREATE, ! MUST_LOAD );
			    addHomeCreateMethods(remoteCreateMethods, homeCreateMethodSet);	
			}			
			if (_entityDD.isLocalHome())
			{
				Method [] localCreateMethods =
				    Reflector.getMethods(getLocalHomeInterfaceMethods(), CREATE, ! MUST_LOAD);
			    addHomeCreateMethods(localCreateMethods, homeCreateMethodSet);
			}
			
			// There must be exactly one matching ejbCreate for every
			// distinct local/remote home create method
            int nHomeCreateMethods = homeCreateMethodSet.size();
            Method [] beanCreateMethods = Reflector.getMethods(getBeanClassMethods(),
                                                               "ejbCreate", ! MUST_LOAD);
			int nCreateMethods = beanCreateMethods.length;
			// Counts are compared before matching so a surplus or shortage gets a count message
			// instead of a signature message.
			if ( nCreateMethods < nHomeCreateMethods )
			{
				throw createDeploymentException( new StringBuffer("Found fewer ejbCreate methods on bean than on home(s): ")
				                                     .append(nCreateMethods)
				                                     .append( " < " )
				                                     .append(nHomeCreateMethods)
				                                     .toString(),
				                                 null );
			}
			if ( nCreateMethods > nHomeCreateMethods )
			{
				throw createDeploymentException( new StringBuffer("Found more ejbCreate methods on bean than on home(s): ")
				                                     .append(nCreateMethods)
				                                     .append( " > " )
				                                     .append(nHomeCreateMethods)
				                                     .toString(),
				                                 null );
			}
						
            String pkClassName = _entityDD.getPrimaryKeyClassName();
			for ( int create = 0;
			      create < nCreateMethods;
				  create++)
			{
			    Method ejbCreate = beanCreateMethods[create];			    
			    // "ejbCreateWithName" becomes "createWithName", so the bean signature can equal
			    // the home signature it implements.
			    String transformedMethodName = transformBeanCreateToHomeCreate(ejbCreate.getName());
			    MethodSyntax ms =
			        new MethodSyntax(ejbCreate, transformedMethodName);
			    ms.ignoreReturnType();
			    ms.ignoreExceptionTypes();
			    // remove returns false when no home create has this signature, and taking the
			    // entry out keeps it from satisfying a second ejbCreate.
			    boolean foundMatchingHomeCreate = homeCreateMethodSet.remove(ms); 								
			    if ( ! foundMatchingHomeCreate )
			    {
			        throw createDeploymentException(new StringBuffer("Could not find Home.create with sig to match ")
                                                        .append(ejbCreate)
                                                        .toString(),
			                                        null );
			    }					
						
				int mods = ejbCreate.getModifiers();
				if (! Modifier.isPublic(mods))				
				{
					throw createDeploymentException(message.getString(MID.ERR_EJBC_NOT_PUBLIC, getBeanClassName()), null);					
				}
				if (Modifier.isFinal(mods) )
				{
					throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_FINAL, getBeanClassName()), null);					
				}				
				if (Modifier.isStatic(mods) )
				{
					throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_STATIC, getBeanClassName()), null);					
				}				

				Class methodReturnTypeClass = ejbCreate.getReturnType();
				// The return type is compared by name with the descriptor's primary key class
				// name, not by Class identity.
				String methodReturnType = Reflector.getClassName( methodReturnTypeClass );
				if ( ! pkClassName.equals( methodReturnType ))
				{
					throw createDeploymentException( new StringBuffer("ejbCreate method ")
					                                     .append(ejbCreate)
					                                     .append( " has a different return type ")
					                                     .append( methodReturnType )
					                                     .append( " from declared pk class ")
					                                     .append( pkClassName )
					                                     .toString(),
					                                 null );
				}
				
				Class [] exceptionTypes = ejbCreate.getExceptionTypes();
				// A bean ejbCreate must not declare RemoteException, but must declare
				// CreateException.
				boolean throwsRemoteException = Reflector.inClasses( exceptionTypes, REMOTE_EXCEPTION );
				if ( throwsRemoteException)
				{
					throw createDeploymentException( message.getString( MID.ERR_EJBC_THROWS_EXC,
					                                                    new Object [] { getBeanClassName(), REMOTE_EXCEPTION}),
					                                 null );
				}
				boolean throwsCreateException = Reflector.inClasses( exceptionTypes, EJB_CREATE_EXCEPTION );
				if ( ! throwsCreateException )
				{
					throw createDeploymentException( message.getString( MID.BEAN_WRONG_CRT_EXCEP,
					                                                    new Object [] { getBeanClassName(), EJB_CREATE_EXCEPTION }),
					                                 null );
				}
			}
			// Any signatures still in the set had no ejbCreate to remove them; they are joined one
			// per line into a message naming them.
			int numberOfHomeCreateMethodsWithNoMatchingEjbCreate = homeCreateMethodSet.size();
			if ( 0 != numberOfHomeCreateMethodsWithNoMatchingEjbCreate )
			{
				Iterator remainingHomeCreateMethodsIter = homeCreateMethodSet.iterator();
				StringBuffer buf = new StringBuffer();
				while ( remainingHomeCreateMethodsIter.hasNext() )
				{
						MethodSyntax ms = (MethodSyntax)remainingHomeCreateMethodsIter.next();
						buf.append(ms);
						buf.append('\n');
				}

				createDeploymentException( new StringBuffer("Found home create methods ")
						.append(buf.toString())
						.append(" with no matching ejbCreate").toString(),
					null );
			}
		}
		
		/**
		 * Records every ejbCreate and ejbPostCreate signature, keyed by its text with the name
		 * rewritten to the home create form, into the shared maps, then matches each ejbPostCreate
		 * to one ejbCreate and checks its modifiers and void return. A postCreate is stored in the
		 * map before its match is checked.
		 */
		protected void assertValidEjbPostCreateMethods()
			throws DeploymentException
		{			
			Method [] ejbCreateMethods = 
			    Reflector.getMethods(getBeanClassMethods(), 
			                         "ejbCreate", ! MUST_LOAD );
			int nEjbCreateMethods = ejbCreateMethods.length;
			Set ejbCreateMethodSet = new HashSet();
			
			for ( int i = 0; 
				  i < nEjbCreateMethods;
				  i++)
			{
			    Method ejbCreateMethod = ejbCreateMethods[i];
			    String transformedMethodName = transformBeanCreateToHomeCreate(ejbCreateMethod.getName());
			    MethodSyntax ms = new MethodSyntax(ejbCreateMethod, transformedMethodName);
			    ms.ignoreReturnType();
				ms.ignoreExceptionTypes();
				
				// Keyed by signature text so the home validators can look up the ejbCreate for a
				// home create method.
				_ejbCreateMap.put(ms.toString(), ms);
				
				ejbCreateMethodSet.add(ms);
			}
			
			Method [] ejbPostCreateMethods =
			    Reflector.getMethods(getBeanClassMethods(),
			                         "ejbPostCreate", ! MUST_LOAD);
			int nPostCreateMethods = ejbPostCreateMethods.length;
			
			// Too many ejbPostCreate methods are caught later instead: with 2 ejbCreate and 3
			// ejbPostCreate, at most 2 removals can succeed, so the third postCreate fails the
			// match.
			if ( nPostCreateMethods < nEjbCreateMethods )
			{
				throw createDeploymentException( new StringBuffer("Found fewer bean.ejbPostCreate methods on bean.ejbCreate: ")
				                                     .append(nPostCreateMethods)
				                                     .append( " < ")
				                                     .append( nEjbCreateMethods )
				                                     .toString(),
				                                 null );
			}
			
			for ( int postCreate = 0;
				  postCreate < nPostCreateMethods;
				  postCreate++)
			{
			    Method ejbPostCreate = ejbPostCreateMethods[postCreate];

	
				// "ejbPostCreateWithName" becomes "createWithName", the same key form as its
				// ejbCreate counterpart.
				String transformedMethodName = transformBeanPostCreateToHomeCreate(ejbPostCreate.getName());
				MethodSyntax ms = new MethodSyntax(ejbPostCreate, transformedMethodName);
				ms.ignoreReturnType();
				ms.ignoreExceptionTypes();
				
				_ejbPostCreateMap.put(ms.toString(), ms);

				// Removing the ejbCreate signature stops two ejbPostCreate methods from matching
				// the same ejbCreate.
				boolean foundMatchingEjbCreate = ejbCreateMethodSet.remove(ms);

				// There must be a matching ejbCreate method for every ejbPostCreate method
				if  ( ! foundMatchingEjbCreate )
				{
				    throw createDeploymentException( new StringBuffer("Could not find bean.ejbCreate method with sig matching ")
				                                         .append(ejbPostCreate)
				                                         .toString(),
				                                     null );
				}		
				
				int mods = ejbPostCreate.getModifiers();
				if (! Modifier.isPublic(mods))				
                {
					throw createDeploymentException(message.getString(MID.ERR_EJBC_NOT_PUBLIC, getBeanClassName()), null);					
				}
				if (Modifier.isFinal(mods) )
                {
					throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_FINAL, getBeanClassName()), null);					
				}				
				if (Modifier.isStatic(mods) )
                {
					throw createDeploymentException(message.getString(MID.ERR_EJBC_IS_STATIC, getBeanClassName()), null);					
				}				

				Class methodReturnType = ejbPostCreate.getReturnType(); 
				// Compared with void.class by identity; any declared return type, even Void, is
				// rejected.
				if ( void.class != methodReturnType )
				{
					throw createDeploymentException( message.getString( MID.ERR_EJBC_HAS_RETURN,
					                                                    new Object [] {getBeanClassName(), methodReturnType.getName()}),
					                                 null );
				}
			}
		}
	}
	
	/**
	 * Checks the local component interface: its supertype, its exception declarations, and that
	 * the bean implements its methods.
	 */
	class LocalInterfaceValidator
	{
		protected void assertMethodsThrowValidExceptions()
			throws DeploymentException
		{
			EJBValidation.assertValidExceptionsOnLocalMethods( _localInterfaceMethods,
		                                                       ! MUST_LOAD,
		                                                       getLocalInterfaceName(),
		                                                       _ejbName, 
		                                                       _processingContext 
		                                                        );
		}

		protected void assertExtendsEJBLocalObject()
			throws DeploymentException
		{	

			// EJBLocalObject is loaded through the bean's loader so the check compares against the
			// deployment's copy.
			Class ejbLocalObject = IntegratedDriver.loadClass( _ejbName, 
			    						                     _processingContext,
			    						                     EJB_LOCAL_OBJECT,
			    						                     ! MUST_LOAD,
			    						                     _classLoader );  
			boolean implementsInterface = ejbLocalObject.isAssignableFrom( _localInterface );   
			if ( ! implementsInterface )
			{
				throw createDeploymentException( message.getString(MID.ERR_LOCAL_IFACE, 
				                                                   new Object [] { getLocalInterfaceName(), EJB_LOCAL_OBJECT }),
				                                 null );
			}
		}
		
		protected void assertBeanImplementsLocalInterfaceMethods()
			throws DeploymentException
		{
			EJBValidation.assertBeanImplementsComponentInterfaceMethods( MUST_LOAD,
			                                                             getLocalInterfaceMethods(),
			                                                             getBeanClassMethods(),
			                                                             getLocalInterfaceName(),
			                                                             getBeanClassName(),
			                                                             _ejbName,
			                                                             _processingContext );
		}
	}
	
	/**
	 * Checks the remote component interface: supertype, exceptions, bean implementations, and that
	 * no CMR accessor or local type appears on it.
	 */
	class RemoteInterfaceValidator
	{
		protected void assertExtendsEJBObject()
			throws DeploymentException
		{
			Class ejbObject = IntegratedDriver.loadClass( _ejbName, 
			    						                  _processingContext,
			    						                  EJB_OBJECT,
			    						                  ! MUST_LOAD,
			    				    					  _classLoader );  
			boolean implementsInterface = ejbObject.isAssignableFrom( _remoteInterface );   
			if ( ! implementsInterface )
			{
				throw createDeploymentException( message.getString(MID.ERR_REM_IFACE, 
				                                                   new Object [] { getRemoteInterfaceName(), EJB_OBJECT }),
				                                 null );
			}
		}
		
		protected void assertMethodsThrowValidExceptions()
			throws DeploymentException
		{
			EJBValidation.assertValidExceptionsOnRemoteMethods( _remoteInterfaceMethods,
		                                                        ! MUST_LOAD,
		                                                        getRemoteInterfaceName(),
		                                                        _ejbName, 
		                                                        _processingContext );
		}
		
		protected void assertBeanImplementsRemoteInterfaceMethods()
			throws DeploymentException
		{
			EJBValidation.assertBeanImplementsComponentInterfaceMethods( ! MUST_LOAD,
			                                                             getRemoteInterfaceMethods(),
			                                                             getBeanClassMethods(),
			                                                             getRemoteInterfaceName(),
			                                                             getBeanClassName(),
			                                                             _ejbName,
			                                                             _processingContext );
		}
		
		/**
		 * For each CMR field, derives the getter name and looks it up on the remote interface with
		 * no parameters, then the setter name with the bean getter's return type as the single
		 * parameter; a null lookup result means the remote interface does not expose it. Reflector
		 * IllegalArgumentExceptions are wrapped with their cause.
		 */
		protected void assertDoesNotExposeCMR()
			throws DeploymentException
		{
			Set cmrFieldNames = _entityDD.getCMRFieldNames();
			for ( Iterator iter = cmrFieldNames.iterator();
				  iter.hasNext(); )
			{
				try
				{
					String name = (String)iter.next();
					
					String getterMethod = Reflector.getterFromFieldName(name);
					Method getter = 
					    Reflector.getMethod( _remoteInterface, getterMethod, new Class[0]);
					if ( null != getter )
					{
							throw createDeploymentException( new StringBuffer("Remote interface exposes cmr getter ")
							                                     .append(getter)
							                                     .toString(),
							                                 null );
					}

									
					// The setter's parameter type is taken from the bean's own getter, so the
					// remote lookup uses the field's declared type.
					Method getterFromBean = Reflector.getAccessorMethod(_beanClass, name, true); // getter
					Class getterReturnType = getterFromBean.getReturnType();
			
					String setterMethod = Reflector.setterFromFieldName(name);
					Method setter = 
					    Reflector.getMethod( _remoteInterface, setterMethod, new Class [] { getterReturnType });	
					if ( null != setter )
					{
						throw createDeploymentException( new StringBuffer("Remote interface exposes cmr setter ")
						                                     .append(setter)
						                                     .toString(),
						                                 null );
					}
				}
				catch (IllegalArgumentException e)
				{
					throw createDeploymentException("Problem exposing CMR",e);
				}
			}
		}

		/**
		 * Same scan as the remote home: return types and every parameter, positions zero-based.
		 */
		protected void assertDoesNotExposeLocalComponents()
			throws DeploymentException
		{
			Method [] methods = getRemoteInterfaceMethods();
			int numberOfMethods = methods.length;
			for ( int i = 0;
				  i < numberOfMethods;
				  i++)
			{
				Method method = methods[i];
				Class returnType = method.getReturnType();
				assertIsNotALocalInterfaceType( returnType, 
				                                new StringBuffer("return type of ")
				                                    .append(method)
				                                    .toString() );
				Class [] methodParams = method.getParameterTypes();
				int numberOfParams = methodParams.length;
				for ( int j = 0;
					  j < numberOfParams;
					  j++)
				{
					Class param = methodParams[j];
					assertIsNotALocalInterfaceType( param,
					                                new StringBuffer("parameter # ")
					                                      .append(j)
					                                      .append( " of ")
					                                      .append( method )
					                                      .toString() );
												
				}
			}
		}
		
	}
    
    /**
     * Static and built with DeploymentException directly, so the bean name and processing context
     * are not passed along as they are by createDeploymentException.
     */
    protected static void assertPublicAndAbstractMethod( Method method,
    													 String methodDescription )
		throws DeploymentException
	{
		int methodMods = method.getModifiers();		
		if (! Modifier.isPublic(methodMods))
		{
			throw new DeploymentException(new StringBuffer(methodDescription).append(" must be public: ").append(method).toString());
		}
								
		if (! Modifier.isAbstract(methodMods))
		{
			throw new DeploymentException(new StringBuffer(methodDescription)
                                                .append("  must be abstract: ")
                                                .append(method)
                                                .toString());
		}
	}
	/**
	 * Returns the cached array itself, not a copy, so any write by a caller changes what later
	 * checks see; null when no remote view is declared.
	 */
	protected Method [] getRemoteInterfaceMethods()
	{
		return _remoteInterfaceMethods;
	}
	
	/**
	 * The name getters dereference their class fields and so fail with NullPointerException when
	 * that view was not declared.
	 */
	protected String getRemoteHomeInterfaceName()
	{
		return _remoteHomeInterface.getName();
	}
	
	protected String getRemoteInterfaceName()
	{
		return _remoteInterface.getName();
	}
	
	protected String getLocalHomeInterfaceName()
	{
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
	
    protected String getBeanClassName()
	{
		return _beanClass.getName();
	}
	
	/**
	 * Public methods of the bean class as cached by the constructor, shared by all bean-class and
	 * interface checks.
	 */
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
	 * Overwritten at each stage; only the latest value is attached to exceptions created
	 * afterwards.
	 */
	protected void setProcessingContext( String processingContext )
	{
		_processingContext = processingContext;
	}

	
	/**
	 * Only builds the exception, tagging it with the bean name and current context; every caller
	 * must throw the result itself.
	 */
	protected DeploymentException createDeploymentException( String msg, Exception e)
	{
		return new DeploymentException(msg, _ejbName, _processingContext, e);
	}
	
	// "ejbCreateX" -> "c" + "reateX" = "createX"
	protected String transformBeanCreateToHomeCreate(String beanCreate)
	{	
		return new StringBuffer("c").append(beanCreate.substring(4)).toString();
	}
	
	// "ejbPostCreateX" -> "c" + "reateX" = "createX"
	protected String transformBeanPostCreateToHomeCreate(String beanPostCreate)
	{
	    return new StringBuffer("c").append(beanPostCreate.substring(8)).toString();
	}
	
	/**
	 * "ejbPostCreateX" minus its first 7 characters "ejbPost" is "CreateX", and prefixing "ejb"
	 * gives "ejbCreateX".
	 */
	protected String transformBeanPostCreateToBeanCreate(String beanPostCreate)
	{	
		return new StringBuffer(EJB_PREFIX).append(beanPostCreate.substring(EJB_POST_CREATE_SUBSTR_LENGTH)).toString();
	}
    
	/**
	 * Rejects any type assignable to EJBLocalObject, meaning a local component interface or a
	 * subinterface of it; primitives and void are never assignable, so they pass. The description
	 * is placed in the message to say where the type appeared.
	 */
	protected void assertIsNotALocalInterfaceType( Class clazz, String description )
		throws DeploymentException
	{
		Class ejbLocalObject = IntegratedDriver.loadClass( _ejbName, 
			    						        _processingContext,
			    						        EJB_LOCAL_OBJECT,
			    						        ! MUST_LOAD,
			    						        _classLoader );  
		boolean thingIsAnEJBLocalObject = ejbLocalObject.isAssignableFrom( clazz );   
		if ( thingIsAnEJBLocalObject )
		{
			throw createDeploymentException(new StringBuffer( clazz.getName() )
			                                     .append( " (").append( description ).append(")")
			                                     .append( " is a " )
			                                     .append( EJB_LOCAL_OBJECT )
			                                     .append( " type" )
			                                     .toString(), 
					                         null );
		}
	}			
	
	/**
	 * Class and method fields are set once by the constructor; the interface pairs stay null for
	 * any view the descriptor does not declare.
	 */
	private Class					_beanClass					= null;
	private Method [] 				_beanClassMethods			= null;
	private ClassLoader 			_classLoader				= null;
	private String					_ejbName					= null;
	private EntityDD 				_entityDD					= null;
	private Class 					_localHomeInterface			= null;
	private Class					_localInterface				= null;	
	private Method [] 				_localHomeInterfaceMethods	= null;
	private Method [] 				_localInterfaceMethods		= null;
	private Class 					_pkClass					= null;
	/**
	 * Label of the current stage, replaced by setProcessingContext and copied into every exception
	 * from createDeploymentException.
	 */
	private String 					_processingContext			= null;
	private Class		 			_remoteHomeInterface		= null;
	private Class 					_remoteInterface			= null;
	private Method [] 				_remoteHomeInterfaceMethods	= null;
	private Method [] 				_remoteInterfaceMethods		= null;
	/**
	 * Signature text to MethodSyntax, created by BeanClassValidator's constructor and filled by
	 * assertValidEjbPostCreateMethods; read by both home validators.
	 */
	private Map						_ejbCreateMap				= null;
	private Map						_ejbPostCreateMap			= null;
	private Message					message 					= Message.getInstance();
	/**
	 * Lazy caches read by the static initializer below before it resolves the classes.
	 */
	static Class					remoteExceptionClass;
	static Class					runtimeExceptionClass;

	/**
	 * Runs once at class initialization and fixes REMOTE_EXCEPTION and RUNTIME_EXCEPTION; a failed
	 * lookup becomes NoClassDefFoundError, which makes initialization of this class fail.
	 */
	static 
	{
		Class remoteExceptionType = remoteExceptionClass;
		
		if (remoteExceptionType == null)
		{
			try 
			{
				remoteExceptionType = Class.forName("java.rmi.RemoteException");
			} 
			catch (ClassNotFoundException e) 
			{
				// should never happen
				throw new NoClassDefFoundError(e.getMessage());
			}                
			remoteExceptionClass = remoteExceptionType;
		}
		
		REMOTE_EXCEPTION = remoteExceptionType;
		
		
		Class runtimeExceptionType = runtimeExceptionClass;
		
		if (runtimeExceptionType == null)
		{
			try 
			{
				runtimeExceptionType = Class.forName("java.lang.RuntimeException");
			} 
			catch (ClassNotFoundException e) 
			{
				// should never happen
				throw new NoClassDefFoundError(e.getMessage());
			}                
			runtimeExceptionClass = runtimeExceptionType;
		}
		
		RUNTIME_EXCEPTION = runtimeExceptionType;
	}
}
