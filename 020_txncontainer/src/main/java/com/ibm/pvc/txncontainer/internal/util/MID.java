package com.ibm.pvc.txncontainer.internal.util;

/**
 * Message identifiers for the transaction container, held as numeric strings. Compare them with
 * equals(), not by numeric value. The trailing comment on each entry gives the message text, and
 * {0} and {1} mark positional arguments. The section banners group the values into ranges: 5000s
 * for deployment and transactions, 5800s and 5900s for resource connectors, 6000s for stateless
 * session beans, 6100s for miscellaneous and deployment descriptor errors, 6200s for EJB context,
 * 6300s for entity beans, 6400s for the ORB, 6500s and 6600s for relationships and link tables,
 * 6700s for the activator, and 7000. Numbers within a range are not contiguous. A new entry must
 * use a value no other constant already holds. Otherwise two messages would share one identifier.
 * Several entries, such as 6226 to 6228, carry the same text under different identifiers. Keep
 * them separate so callers can still tell which site raised the error.
 */
public interface MID {
    /** No deployment descriptor properties. */

    public static final String ERR_NO_DD_PROPERTIES = "5001";

    /** Registering EJB Homes Error. */

    public static final String ERR_REGISTERING_EJB_HOMES = "5002";

    /** Deregistering EJB Homes Error. */

    public static final String ERR_DEREGISTERING_EJB_HOMES = "5003";

    /**
     * Global Txn Container Cache was more than one entry for contaienrId
     */
    public static final String DUPL_CONTAINER_TXN_ENTRY = "5100";
    /**
     * Transaction attributes is not defined for method
     */
    public static final String NO_TXN_ATTR_DEF = "5101";
    /** unknown database type */
    public static final String UNK_DB_TYPE = "5150"; // : unknown database type,

    /** EJB Type not supported */
    public static final String ERR_EJBTYPE_NOT_SUPPORTED = "5301"; // Container <BEAN> does not support <CMP> or <Session Beans> 
    /** Error deploying EJBHomes */

    public static final String ERR_DEPLOYING_EJB_HOMES = "5303"; // An unknown exception occurred while deploying EJBHomes ... failed!
    /** Invalid token for element */

    public static final String ERR_INVALID_TOKEN = "5304"; // Invalid token [{0}] for element <{1}>

    /** Error binding EJBLocalHome */

    public static final String ERR_BIND_EJB_LOCAL_HOME = "5308"; // Unable to bind MYEJB.EJBLocalHome to JNDI ... failed!

    /** Error binding EJBHome */

    public static final String ERR_BIND_EJB_REMOTE_HOME = "5309"; // Unable to bind MYEJB.EJBHome to JNDI ... failed!

    /** Error unbinding EJBHomes or LinkTables */

    public static final String ERR_UNBIND_EJB_HOMES_LINK_TABLES = "5311"; // An unknown exception occurred while unbinding EJBHomes or LinkTables from JNDI

    ///////////////////////////////////////////////////////////
    //
    //  UTIL ERROR MESSAGES
    //
    /////////////////////////////
    
    /** JNDI name not recorded in EJB DD */
    
    public static final String ERR_JNDI_NAME_NOT_FOUND = "5402"; // JNDI name \"{0}\" not recorded in EJB deployment descriptor for EJB \"{1}\"

    /** EJBHome is null ... internal error */
    
    public static final String ERR_EJB_HOME_IS_NULL = "5404"; // EJB home with JNDI name \"{0}\" is null
    
    /** Cannot get jndi InitialContext */

    public static final String ERR_CANT_GET_JNDI_INITIAL_CONTEXT = "5409"; // unable to get a JNDI InitialContext

    /**
     * Unknown transaction attribute value
     */
    public static final String UNK_TXN_ATTR = "5500"; //System Logic Error : Unknown transaction attributes value
    

    /**
     * Thread should be in transaction
     */
    public static final String ERR_NOT_IN_TXN = "5550"; //NOT_SUPPORTED transaction attribute error:\nmethod:{0}\nThread should be in transaction ...\nfailed!

    /**
     * Transaction is already in progress
     */
    public static final String ERR_TXN_IN_PROGRESS = "5551"; //NOT_SUPPORTED transaction attribute error:\nmethod:{0}\nTransaction is already in progress\nfailed!

    /**
     * Thread is not associated with a transaction
     */
    public static final String ERR_TXN_NOT_STARTED = "5552"; //RequiresNew_BMT transaction attribute error:\nmethod:{0}\nThread is not associated with a transaction...\nfailed!

    /**
     * Unable to start the transaction
     */
    public static final String ERR_PREINVOKE_FAILED = "5553"; //System Logic Error:\nTransaction preinvoke failed!\n

    /**
     * Transaction is not committed on exit
     */
    public static final String ERR_TXN_NOT_COMMITTED = "5554"; //Transaction not committed on exit!\n

    /**
     * Global Transaction is not available
     */
    public static final String ERR_TXN_NOT_AVAILABLE = "5555"; //Global Transaction is not available ... failed!

    /**
     * Transaction has been rolled back
     */
    public static final String ERR_TXN_ROLLBACKED = "5556"; //Transaction has been rolled back ... failed!

    /**
     *  Non-application error has occured
     */
    public static final String NON_APPL_ERROR_OCCURED = "5557"; //Non-application error has occured during transaction ... failed!

    /**
     * Internal Error: Transaction has been started but not resumed
     */
    public static final String ERR_TXN_NOT_RESUMED = "5558"; //Internal Error: Transaction has been started but not resumed

    /**
     * Unable to Rollback Transaction
     */
    public static final String ERR_TXN_ROLLBACK_FAILED = "5559"; //Unable to rollback transaction ... failed!

    /**
     * Mehtod cannot be called in Transaction
     */
    public static final String ERR_METH_NOT_IN_TXN = "5560"; // Method cannot be called from within transaction

    /**
     * Unable to get the current Global Transaction
     */
    public static final String UNABLE_TO_GET_TXN = "5561"; //Unable to get the current Global Transaction ... failed!

    /**
     * The status of the target object's transaction is ACTIVE
     */
    public static final String ACTIVE_TXN = "5562"; //The status of the target object's transaction is ACTIVE ... failed!

    /**
     * The status of the target object's transaction is COMMITED
     */
    public static final String COMMITED_TXN = "5563"; //The status of the target object's transaction is COMMITED ... failed!

    /**
     * The status of the target object's transaction is MARKED ROLLBACK
     */
    public static final String MARKED_ROLLBACK_TXN = "5564"; //The status of the target object's transaction is MARKED ROLLBACK ... failed!
    
    /**
     * The status of the target object's transaction is ROLLBACK
     */
    public static final String ROLLBACK_TXN = "5565"; //The status of the target object's transaction is ROLLBACK ... failed!

    /**
     * The target object's transactions is UNKNOWN
     */
    public static final String UNKNOWN_TXN = "5566"; //The target object's transactions is UNKNOWN ... failed!

    /**
     * Client with global transaction is not in an exising transaction
     */
    public static final String NO_TXN = "5567"; //Client with global transaction is not in an exising transaction ... failed!

    /**
     * Cannot rethrow illegal TransactionalStatus
     */
    public static final String ILLEGAL_TXN_STATUS = "5568"; //Cannot rethrow illegal TransactionalStatus

    // Resource Manager Connector API Error messages

    /** Transaction in thread and super class are not equal */

    public static final String ERR_RSRC_TXN_NOT_EQUAL_CURR_TXN = "5800"; // Transaction in thread and super class are not equal ... failed!

    /** Resource is not in transaction */

    public static final String ERR_RSRC_NOT_IN_TXN = "5801"; // Resource is not in transaction ... failed!

    /** Resource is not associated with transaction */

    public static final String ERR_NOT_ASSOC_WITH_TXN = "5802"; // Resource is not associated with transaction ... failed!

    /** Transaction is null */

    public static final String ERR_TXN_IS_NULL = "5803"; // transaction is null ... failed!

    /** Resource is already associated with another transaction */

    public static final String ERR_ASSOC_WITH_ANOTHER_TXN = "5804"; // Resource is already associated with another transaction

    /**
     * The Transaction is marked to be rolled back.
     */
    public static final String ERR_TXN_ROLLBACK_ONLY = "5805"; // Unable to enlist Resource.  The Transaction is marked to be rolled back.

    /** unable to commit connection and delist txn from physical connection */

    public static final String ERR_UNABLE_COMMIT_TXN = "5806"; // unable to commit connection

    /** resource not registered */

    public static final String ERR_RSRC_NOT_REGISTERED = "5807"; // Resource is not registered with this container's ";

    /** resource not registered transaction */

    public static final String ERR_RSRC_NOT_REG_WITH_TXN = "5808"; // Resource is not registered with transaction

    /** client not in transaction */

    public static final String ERR_CLIENT_NOT_IN_TXN = "5809"; // transaction is null ... failed!" ;

    /**
     * Unable to get the current Global Transaction
     */
    public static final String ERR_CANNOT_GET_CLIENT_TXN = "5810"; // Unable to get the current Global Transaction

    /**
     * Unable to rollback connection
     */
    public static final String ERR_UNABLE_ROLLBACK_TXN = "5811"; // Unable to rollback connection

    /** tranaction is in an invalid state */

    public static final String ERR_TXN_STATUS_INVALID = "5812"; // tranaction is in an invalid state

    /** tranaction is already set */

    public static final String ERR_TXN_ALREADY_SET = "5813"; // tranaction is already set	
    /**
     * Unable to get the current Global Transaction
     */
    public static final String ERR_UNABLE_GET_CURR_TXN = "5814"; // Unable to get the current Global Transaction

    /** Resource is already associated with another thread */

    public static final String ERR_ASSOC_WITH_ANOTHER_THR = "5815"; // Resource is already associated with another thread

    /** Unable to commit connection */

    public static final String ERR_UNABLE_COMMIT_CONN = "5900"; // \"The sourceconnection does not hold the transaction manager thread";

    /** Unable to rollback connection */

    public static final String ERR_UNABLE_ROLLBACK_CONN = "5901"; // \"The Transaction is marked for rolling-back, and hence cannot be
    // enlisted with your connection";

    /** Transaction was not set with TMSystemGlobalTransactionManager */

    public static final String ERR_UNABLE_SET_TXN = "5902";

    /** Unable to register resource */

    public static final String ERR_UNABLE_REG_RSRC = "5903"; // \" unable to register resource";

    /** Wrong userId/password for connection */

    public static final String ERR_WRONG_USERID_PASSWD_FOR_CONN = "5904"; // \"Wrong userId/passwd for this container's BMT Connection object";

    /** transaction is not registered. */

    public static final String ERR_TXN_NOT_REGISTERED = "5905"; // \"\nFAILED: Unable to get current transaction!\nTransaction should be started using transaction..begin()\n";

    /** DS is not in a transaction */

    public static final String ERR_DS_NOT_IN_TXN = "5906"; // DS is not in a transaction";		
    ///////////////////////////////////////////////////////////
    //
    //  TRANSACTION CONTAINER ERROR MESSAGES
    //
    /////////////////////////////

    /** setTxnTimeout not implemented */

    public static final String ERR_SETTXNTIMEOUT_NOT_IMPL = "5950"; // setTxnTimeout not implemented
    ///////////////////////////////////////////////////////////
    //
    //  SSB CONTAINER ERROR MESSAGES
    //
    /////////////////////////////
    /**
     * Internal Error: ejbLocalContext or ejbRemoteContext instance variable of
     * SessionBeanContextImpl object is null.
     */
    public final static String ERR_REMOTE_LOCAL_EJB_CTXT_NULL = "6000"; //Internal Error: ejbLocalContext or ejbRemoteContext instance variable of SessionBeanContextImpl object is null.\n

    /**
     * Unable to create an instance of SSB
     */
    public final static String ERR_UNABLE_CREATE_SSB_INST = "6001"; //Unable to create an instance of SSB ... failed!\n

    /**
     * Unable to remove a session bean. Primary key undefined
     */
    public final static String ERR_UNABLE_REMOVE_SSB_NO_KEY = "6003"; //Unable to remove a session bean. Primary key undefined\n

    /**
     * getMetaData() not implemented for session beans
     */
    public final static String ERR_GETMETADATA_NOT_IMPL = "6004"; //getMetaData() not implemented for session beans\n

    /**
     * noSuchObjectExeption on Stateless Session beans!
     */
    public final static String ERR_GETPRIKEY_ILLEGAL_SSB = "6005"; //noSuchObjectExeption on Stateless Session beans!

    /**
     * SSB is null
     */
    public final static String ERR_SSB_IS_NULL = "6006"; //SSB is not deployed for this ejb - \"{0}\"\nSSB is null

    /**
     * EJBObject is NULL. Bean state must be SSB_BUSY. Bean's current state -
     * {0}\nEJBObject is NULL
     */
    public final static String ERR_EJBOBJECT_IS_NULL = "6007"; //EJBObject is NULL. Bean state must be SSB_BUSY. Bean's current state - {0}\nEJBObject is NULL

    /**
     * EJBLocalObject is NULL. Bean state must be "+SSB_BUSY+". Bean's current
     * state = {0}\nEJBObject is NULL. OP Failed.
     */
    public final static String ERR_EJBLOCALOBJECT_IS_NULL = "6008"; //EJBLocalObject is NULL. Bean state must be "+SSB_BUSY+". Bean's current state = {0}\nEJBObject is NULL. OP Failed.

    /**
     * ssbBeanManagerInstance is null ... some internal error
     */
    public final static String ERR_SSBBEANMGR_IS_NULL = "6009"; //ssbBeanMgr is null ... some internal error\n

    /**
     * ssbBeanClass is null
     */
    public final static String ERR_SSBBEANCLASS_IS_NULL = "6010"; //\nssbBeanClass is null\n

    /**
     * Unable to get instance of ssbContextPool
     */
    public final static String ERR_UNABLE_GET_SSBCONTEXT_POOL = "6011"; //Unable to get instance of ssbContextPool\n

    /**
     * RemoteException thrown using deprecated constructor
     */
    public final static String ERR_DEPRECATED_REMOTEEXCEPTION = "6012"; //RemoteException thrown using deprecated constructor\n

    /**
     * Unable to instantiate container's ejb Home
     */
    public final static String ERR_UNABLE_INSTANT_EJB_HOME = "6013"; //ERROR: Unable to instantiate container's ejb Home: \n

    /**
     * SSB does not expose a Primary Key
     */
    public final static String ERR_SSB_DOES_NOT_EXPOSE_PK = "6014"; //SSB does not expose a Primary Key\n

    /**
     * getPrimaryKey() is an illegal operation on Session bean
     */
    public final static String ERR_GETPRI_KEY_ILLEGAL_ON_SSB = "6015"; //getPrimaryKey() is an illegal operation on Session bean\n

    ///////////////////////////////////////////////////////////
    //
    //  MISCELLANEOUS ERROR MESSAGES
    //
    /////////////////////////////

    /** Cannot convert to BMP */

    public static final String ERR_CANNOT_CONV_TO_BMP = "6100"; // Cannot convert CMP (\"{0}\") to BMP

    /** Bean Type unknown */

    public static final String UNK_BEAN_TYPE = "6101"; // Bean Type unknown ... system logic error

    //////////////////////////////////////////////////////////////////////////
    //
    //  DD RELATED ERROR MESSAGES
    //
    ///////////////////////////////

    /**
     * Unable to parse EJB Deployment Descriptor XML file
     */
    public final static String ERR_UNABLE_PARSE_EJB_DD = "6102"; //Unable to parse EJB Deployment Descriptor XML file

    /**
     * Unable to get EJB Deployment Descriptor SYSTEM ID
     */
    public final static String ERR_UNABLE_GET_EJB_DD_SYSID = "6103"; //Unable to get EJB Deployment Descriptor SYSTEM ID

    /**
     * EJB version {0} for EJB {1} is either null or unknown
     */
    public final static String UNK_EJB_VERSION = "6104"; //EJB version {0} for EJB {1} is either null or unknown

    /**
     * Unkown EJB Deployment Descriptor DTD URL\n{0}
     */
    public final static String UNK_DTD_URL = "6105"; //Unkown EJB Deployment Descriptor DTD URL\n{0}

    /**
     * DD Variable already set
     */
    public final static String DD_VAR_ALREADY_SET = "6106"; //Internal error: DD Variable '<var>' already set

    /**
     * Local Home component exists for EJB {0} but with conflicting class name
     */
    public final static String LOCAL_HOME_COMP_EXIST = "6107"; //Local Home component exists for EJB \"{0}\" but with conflicting class name\n

    /**
     * Remote Home component exists for EJB {0} but with conflicting class name
     */
    public final static String REMOTE_HOME_COMP_EXIST = "6108"; //Remote Home component exists for EJB \"{0}\" but with conflicting class name\n

    /**
     * Local Home and Remote Home interfaces exist, but EJB {0} does not conform
     * to 1.1 interface specifications
     */
    public final static String LOCAL_REMOTE_HOME_EXIST = "6109"; //Local Home and Remote Home interfaces exist, but EJB \"{0}\" does not conform to 1.1 interface specifications\n

    /**
     * EJB name {0} defined twice in EJB deployment descriptor file
     */
    public final static String DUPL_EJB_NAME_ENTRY = "6110"; //EJB name \"{0}\" defined twice in EJB deployment descriptor file\n\n

    /**
     * Unknown attributes within deployment descriptor entry <ejb-jar version=>
     */
    public final static String UNK_DD_ATTR_ENTRY = "6111"; //Unknown attributes within deployment descriptor entry <ejb-jar version=*>

    /**
     * EJB Element {0} not defined in current deployment descriptor
     */
    public final static String DD_ELEMENT_NOT_DEFINED = "6112"; //EJB Element \"{0}\" not defined in current deployment descriptor\n

    /**
     * Unable to map external EJB version to internal EJB version
     */
    public final static String UNK_INTERNAL_EJB_VERSION = "6113"; //Unable to map external EJB version to internal EJB version\n

    /**
     * cmp-field element expected in deployment descriptor for CMP EJBs
     */
    public final static String UNK_CMP_FIELD_ELEMENT = "6114"; //cmp-field element expected in deployment descriptor for CMP EJBs\n

    /**
     * <{0}> not supporting stateful session beans
     */
    public final static String ERR_NO_SUPPORT_STATEFUL_SB = "6115"; //\nContainer <{0}> not supporting stateful session beans.

    /**
     * <{0}> not supporting remote bean home interfaces
     */
    public final static String ERR_NO_SUPPORT__REMOTE_HOME_IFACE = "6116"; //\nContainer <{0}> not supporting remote bean home interfaces

    /**
     * <{0}> not supporting security tags
     */
    public final static String ERR_NO_SUPPORT_SECURITY_TAGS = "6117"; //\nContainer <{0}> not supporting security tags

    /**
     * <{0}> not supporting EJB QL
     */
    public final static String ERR_NO_SUPPORT_EJB_QL = "6118"; //\nContainer <{0}> not supporting EJB QL

    /**
     * <{0}> not supporting message driven beans
     */
    public final static String ERR_NO_SUPPORT_MDBS = "6119"; //\nContainer <{0}> not supporting message driven beans

    /**
     * <{0}> not supporting home methods
     */
    public final static String ERR_NO_SUPPORT_HOME_METHODS = "6120"; //\nContainer <{0}> not supporting home methods

    ///////////////////////////////////////////////////////////
    //
    //  EJB CONTEXT IMPL ERROR MESSAGES
    //
    ///////////////////////////////////
    /**
     * Cannot getCallerPrincipal() - bean is not a BasicSB
     */
    public final static String ERR_GETCALLEDPRIN_NOT_IMPL = "6200"; //Cannot getCallerPrincipal() as bean is not a BasicSB\n

    /**
     * EJB Container unable to associated ejbHome with deployed Remote Home\nEJB
     * Container unable to associated ejbHome with deployed Remote Home\n
     */
    public final static String ERR_REMOTE_EJB_HOME_NOT_DEPLOYED = "6201"; //EJB Container unable to associated ejbHome with deployed Remote Home\nEJB Container unable to associated ejbHome with deployed Remote Home\n

    /**
     * EJB Container unable to associated localHome with deployed Local Home\n
     */
    public final static String ERR_LOCAL_EJB_HOME_NOT_DEPLOYED = "6202"; //EJB Container unable to associated localHome with deployed Local Home\n\n

    /**
     * Unable to get Rollback Status as bean is not a SessionSynchronization
     * bean
     */
    public final static String ERR_UNABLE_GET_ROLLBACK_STATUS = "6203"; //Unable to get Rollback Status as bean is not a SessionSynchronization bean\n

    /**
     * ^getUserTransaction() not allowed from SSB with CONTAINER TRANSACTION
     * MANAGEMENT set!
     */
    public final static String ERR_GETUSERTXN_FOR_SSBBMP_ONLY = "6204"; //The container can invoke ^getUserTransaction() only for SSB with BEAN TRANSACTION MANAGEMENT set!

    /**
     * isCallerInRole() not implemented
     */
    public final static String ERR_ISCALLERINROLE_NOT_IMPL = "6205"; //isCallerInRole() not implemented\n

    /**
     * Unable to set Rollback status as bean is not a SessionSynchronization
     * ethnterprise bean
     */
    public final static String ERR_UNABLE_SET_ROLLBACK_STATUS = "6206"; //Unable to set Rollback status as bean is not a SessionSynchronization ethnterprise bean\n

    /**
     * getEnvironment() not implemented
     */
    public final static String ERR_GETENVIRONMENT_NOT_IMPL = "6207"; //getEnvironment() not implemented\n

    /**
     * Unable to set the remote ejb object in EntityContext::setEJBObject. See
     * stack dump.
     */
    public final static String ERR_UNABLE_SET_EJB_OBJ = "6208"; //Unable to set the remote ejb object in EntityContext::setEJBObject. See stack dump.\n

    /**
     * Unable to set the EJB local object
     */
    public final static String ERR_UNABLE_SET_EJB_LOCAL_OBJ = "6209"; //Unable to set the EJB local object\n

    /**
     * EJB Local Object is null
     */
    public final static String ERR_EJB_LOCAL_OBJ_IS_NULL = "6210"; //EJB Local Object is null\n

    /**
     * Unable to create local object for local object ejb bean instance
     */
    public final static String ERR_UNABLE_GET_EJB_LOCAL_OBJ_CTOR = "6211"; //Unable to create local object for local object ejb bean instance\n

    /**
     * InstantiationException newing an EJB Local Object
     */
    public final static String ERR_EJB_LOCAL_OBJ_CTOR_FAILED = "6212"; //InstantiationException newing an EJB Local Object\n

    /**
     * IllegalAccessException newing an EJB Local Object
     */
    public final static String ERR_EJB_LOCAL_OBJ_NEW_FAILED = "6213"; //IllegalAccessException newing an EJB Local Object\n

    /**
     * Unexpected RemoteException when creating the remote object
     */
    public final static String ERR_UNEXPECTED_REMOTE_EXCEPTION = "6214"; //Unexpected RemoteException when creating the remote object\n

    /**
     * Container has an internal error. Unable to get EJB local home.
     */
    public final static String ERR_EJB_LOCAL_HOME_IS_NULL = "6215"; //Container has an internal error. Unable to get EJB local home.\n

    /**
     * Unexpected RemoteException when creating the remote home
     */
    public final static String ERR_UNEXPECTED_REMOTE_EXCEPTION2 = "6216"; //Unexpected RemoteException when creating the remote home\n

    /**
     * Unexpected RemoteException when creating the local home
     */
    public final static String ERR_UNEXPECTED_REMOTE_EXCEPTION3 = "6217"; //Unexpected RemoteException when creating the local home\n

    /**
     * Unexpected RemoteException when creating the remote object
     */
    public final static String ERR_UNEXPECTED_REMOTE_EXCEPTION4 = "6218"; //Unexpected RemoteException when creating the remote object\n

    /**
     * Unable to create UserTransaction object
     */
    public final static String ERR_UNABLE_EJB_HOME_CTOR_FAILED = "6219"; //Unable to create UserTransaction object\n

    /**
     * Unable to create UserTransactionImpl object
     */
    public final static String ERR_UNABLE_EJB_HOME_NEW_FAILED = "6220"; //Unable to create UserTransactionImpl\n

    /**
     * Unexpected RemoteException when creating the remote object
     */
    public final static String ERR_UNEXPECTED_REMOTE_EXCEPTION5 = "6221"; //Unexpected RemoteException when creating the remote object\n

    /**
     * Unable to set the key that already exists in the context
     */
    public final static String ERR_EJB_KEY_ALREADY_EXISTS = "6222"; //Unable to set the key that already exists in the context\n

    /**
     * Unable to get the key that is not associated with the context
     */
    public final static String ERR_EJB_KEY_NOT_ASSOC_CONTEXT = "6223"; //Unable to get the key that is not associated with the context\n

    /**
     * Unable to set the null primary key
     */
    public final static String ERR_EJB_KEY_IS_NULL = "6224"; //Unable to set the null primary key\n

    /**
     * Primary Key does not exist in the context
     */
    public final static String ERR_EJB_KEY_DOES_NOT_EXIST = "6225"; //Primary Key does not exist in the context\n

    /**
     * RemoteException during call to store() when attempting to passivate an
     * EJBean.
     */
    public final static String ERR_EJB_STORE_PASSIVATE_EXCEPTION = "6226"; //RemoteException during call to store() when attempting to passivate an EJBean.\n

    /**
     * RemoteException during call to store() when attempting to passivate an
     * EJBean.
     */
    public final static String ERR_EJB_PASSIVATE_EXCEPTION = "6227"; //RemoteException during call to store() when attempting to passivate an EJBean.\n

    /**
     * RemoteException during call to store() when attempting to passivate an
     * EJBean.
     */
    public final static String ERR_EJB_STORE_EXCEPTION = "6228"; //RemoteException during call to store() when attempting to passivate an EJBean.\n

    /**
     * Internal error,ejb object is null!\nFAILED!
     */
    public final static String ERR_EJB_OBJ_IS_NULL = "6229"; //Internal error,ejb object is null!\nFAILED!\n

    /**
     * Unable to create remote object for remote object ejb bean instance
     */
    public final static String ERR_UNABLE_GET_EJB_OBJ_CTOR = "6230"; //Unable to create remote object for remote object ejb bean instance\n

    /**
     * InstantiationException newing an EJB Object
     */
    public final static String ERR_EJB_OBJ_CTOR_FAILED = "6231"; //InstantiationException newing an EJB Object\n

    /**
     * IllegalAccessException newing an EJB Object
     */
    public final static String ERR_EJB_OBJ_NEW_FAILED = "6232"; //IllegalAccessException newing an EJB Object\n

    /**
     * home mismatched with connected home
     */
    public final static String ERR_EJB_HANDLE_MISMATCH_HOME = "6233"; //home mismatched with connected home\n

    /**
     * Home handle cannot be instantaiated.\nFAILED!
     */
    public final static String ERR_UNABLE_GET_HOME_HANDLE = "6234"; //Home handle cannot be instantaiated.\nFAILED!\n

    /**
     * ejb context is null!\nFAILED!
     */
    public final static String ERR_ENTITY_BEAN_IS_NULL = "6235"; //ejb context is null!\nFAILED!\n

    /**
     * internal error, both ejblocalhome and ejbhome interfaces can't be null!"
     * + "\nFAILED!
     */
    public final static String ERR_EJB_HOME_INTFS_ARE_NULL = "6236"; //ejblocalhome and ejbhome interfaces can't be null!\nFAILED!\n

    /**
     * internal error, both ejblocalobject and ejbobject interfaces can't be
     * null!\nFAILED!
     */
    public final static String ERR_EJB_LOCAL_REMOTE_OBJ_ARE_NULL = "6237"; //internal error, both ejblocalobject and ejbobject interfaces can't be null!\nFAILED!\n

    /**
     * Unexpected exception in \ncall to ejb bean instance method
     * getPrimaryKey().\nFAILED!
     */
    public final static String ERR_UNEXPECTD_EXPN_FOR_GETPRIKEY = "6238"; //Unexpected exception in \ncall to ejb bean instance method getPrimaryKey().\nFAILED!\n

    /**
     * Unexpected exception in pvcGetPrimaryKey()
     */
    public final static String ERR_UNEXPECTD_EXPN_IN_PVCGETPRIKEY = "6239"; //Unexpected exception in pvcGetPrimaryKey()\n

    /**
     * does not implement javax.ejb.EJBLocalObject interface
     */
    public final static String ERR_DOES_NOT_IMPL_EJBLOCALOBJ = "6240"; //does not implement javax.ejb.EJBLocalObject interface\n

    /**
     * Local and remote home interfaces don't exist.
     */
    public final static String ERR_LOCAL_REMOTE_HOMES_NULL = "6241"; //Local and remote home interfaces don't exist.

    /**
     * Exception occurred creating Collection.
     */
    public final static String ERR_UNABLE_CRE_ITERATOR = "6250"; //Exception occurred creating Collection.

    /**
     * Exception occurred creating Collection for PrepStmt.
     */
    public final static String ERR_UNABLE_CRE_ITERATOR_FOR_PSTMT = "6251"; //Exception occurred creating Collection for PrepStmt.

    /**
     * Exception occurred executing Collection iterator next().
     */
    public final static String ERR_UNABLE_EXEC_ITERATOR_NEXT = "6252"; //Exception occurred executing Collection iterator next().

    /**
     * No objects match the query.
     */
    public final static String ERR_NO_OBJ_MATCHES_QUERY = "6253"; //No objects match the query.

    /**
     * Multiple objects match the query.
     */
    public final static String ERR_MULT_OBJS_MATCH_QUERY = "6254"; //Multiple objects match the query.

    /**
     * single bean result finder failed.
     */
    public final static String ERR_SINGLE_RESULT_FINDER_FAILED = "6255"; //single bean result finder failed.

    /**
     * Unexpected finder exception.
     */
    public final static String ERR_UNEXPECTED_FINDER_EXCEPTION = "6256"; //Unexpected finder exception.

    /**
     * null primary key parameter
     */
    public final static String ERR_PRI_KEY_PARAM_IS_NULL = "6257"; //null primary key parameter\n

    /**
     * Entity Bean Factory is null
     */
    public final static String ERR_ENTITYBEANMGR_ARG_NULL = "6300"; //Entity Bean Factory is null\n

    /**
     * Getting datasource not implemented
     */
    public final static String ERR_GETDATASOURCE_NOT_IMPL = "6301"; //Getting datasource not implemented\n

    /**
     * unable to load data source
     */
    public final static String ERR_UNABLE_LOAD_DATASOURCE = "6302"; //unable to load data source\n

    /**
     * Entity bean class is empty, can't instantiate entity bean
     */
    public final static String ERR_ENTITY_BEAN_CLASS_EMPTY = "6350"; //Entity bean class is empty, can't instantiate entity bean\n

    /**
     * unable to instantiate bean
     */
    public final static String ERR_UNABLE_INSTANTIATE_ENTITY_BEAN = "6351"; //\nunable to instantiate bean ... failed!\n

    /**
     * setEntityContext failed on instantiated bean
     */
    public final static String ERR_SETENTITYCONTEXT_FAILED = "6352"; //setEntityContext failed on instantiated bean\n

    /**
     * Database error while performing an EJB remove: unable to get finder bean
     * for removal
     */
    public final static String ERR_GETFINDERBEAN_FAILED = "6353"; //Database error while performing an EJB remove: unable to get finder bean for removal\n

    /**
     * exception reserving EntityHome resource connector
     */
    public final static String ERR_UNABLE_REG_HOME_RSRC_CONNECTOR = "6354"; //exception reserving EntityHome resource connector\n

    /**
     * Can't find Entity Bean classes in ejb context!\nFAILED!\n
     */
    public final static String ERR_CANT_FIND_ENTITY_BEAN_CLASS = "6355"; //DServer error setting up EntityHome: Can't find Entity Bean classes in ejb context!\nFAILED!\n

    /**
     * ORB root url is already set to
     */
    public final static String ERR_ORB_URL_ALREADY_SET = "6400"; //ORB root url is already set to\n

    /**
     * unable to compare orb localRefId
     */
    public final static String ERR_UNABLE_COMPARE_ORB_IDS = "6401"; //unable to compare orb localRefId\n

    /**
     * Unable to obtain orb localRefId
     */
    public final static String ERR_UNABLE_GET_ORB_ID = "6402"; //Unable to obtain orb localRefId\n

    /**
     * Unable to compare orb server refs for target objects
     */
    public final static String ERR_UNABLE_COMPARE_ORB_ADDR_SPACES = "6403"; //Unable to compare orb server refs for target objects\n

    /**
     * Unable to retrieve the orb target object class
     */
    public final static String ERR_UNABLE_GET_ORB_TARGET_CLASS = "6404"; //Unable to retrieve the orb target object class\n

    /**
     * Unable to instantiate orb target class object
     */
    public final static String ERR_UNABLE_INSTANT_ORB_TARGET_CLASS = "6405"; //Unable to instantiate orb target class object\n

    /**
     * target object does not implement org.omg.CORBA.Object remote interface
     */
    public final static String ERR_DOES_NOT_IMPL_REMOTE_INTF = "6406"; //target object does not implement org.omg.CORBA.Object remote interface\n

    /**
     * Remote exception getting id of "
     */
    public final static String ERR_UNEXPECTD_EXPN_GETTING_ORB_ID = "6407"; //Remote exception getting id of "

    /**
     * Unable to create ORB client
     */
    public final static String ERR_UNABLE_GET_ORB_CLIENT = "6408"; //Unable to create ORB client

    /**
     * getLocalObject() not implemented.
     */
    public final static String ERR_GETLOCALOBJ_NOT_IMPL = "6409";

    /*
     * Unknown object reference key encountered during EJB linking. 
     */
    public final static String UNK_OBJ_KEY = "6410";
    
    /*
     * Object reference key not found in cache.
     */
    public final static String ERR_OBJ_KEY_NOT_FOUND = "6411";
    
    ////////////////////////////////////////////////////////////////////////
    //
    //  CMR & RELATIONSHIP METHOD ERROR MESSAGES 
    //
    ///////////////////////////////
    
    /**
     * LinkTableHelper:insertRelationship Role1EJB is null
     */
    public static final String ROLE1_EJB_NULL = "6500"; //LinkTableHelper:insertRelationship Role1EJB is null\n 
    
    /**
     * LinkTableHelper:insertRelationship Role2EJB is null
     */
    public static final String ROLE2_EJB_NULL = "6501"; //LinkTableHelper:insertRelationship Role2EJB is null\n
    
    /**
     * unable to get local handle for role1EJB and/or role2EJB or removed
     */
    public static final String ROLE1_OR_ROLE2_EJB_REMOVED = "6502"; //unable to get local handle for role1EJB and/or role2EJB or removed\n
    
    /**
     * unable to insert value pairs into link table 
     */
    public static final String UNABLE_INSERT_RELATIONSHIP = "6503"; //unable to insert value pairs into link table\n                 
    
    /**
     * LinkTableHelper:removeRelationship No relationship exists
     */
    public static final String NO_RELATIONSHIP_EXISTS = "6504";
    
    /**
     * LinkTableHelper:removeRelationship more than one EJB is related to {0}
     */
    public static final String REMOVED_MULTIPLE_RELATIONSHIPS = "6505"; //LinkTableHelper:removeRelationship more than one EJB is related to {0}\n                 
    
    /**
     * unable to remove link table entries
     */
    public static final String UNABLE_REMOVE_RELATIONSHIP = "6506"; //unable to remove link table entries\n
    
    /**
     * EJB is null
     */
    public static final String EJB_IS_NULL = "6507"; //EJB is null\n

    /**
     * unable to delete pkEJBs from link table
     */
    public static final String UNABLE_REMOVE_PK_RELATIONSHIP = "6508"; //unable to delete pkEJBs from link table\n

    /**
     * no EJBs associated with current EJB primarkKey
     */
    public static final String NO_EJBS_ASSOC_PK = "6509"; //no EJBs associated with current EJB primarkKey\n

    /**
     * unable to remove unary link table entries
     */
    public static final String UNABLE_REMOVE_UNARY_RELATIONSHIP = "6510"; //unable to remove unary link table entries\n

    /**
     * unable to add remote ejb to relationship set
     */
    public static final String UNABLE_ADD_EJB_TO_RELATIONSHIP = "6511"; //unable to add remote ejb to relationship set\n

    /**
     * unable to remove relationship from relationshipSet
     */
    public static final String UNABLE_REMOVE_RELATIONSHIP_FROM_SET = "6512"; //unable to remove relationship from relationshipSet\n

    /**
     * unable to update converse relationship on remote link
     */
    public static final String UNABLE_UPDATE_CONVERSE_RELATIONSHIP = "6513"; //unable to update converse relationship on remote link\n

    /**
     * multiplicities of remote EJBs must be ONE in a unary 1:1 relationship
     */
    public static final String MULTIPLE_ELEM_UNARY_RELATIONSHIP = "6514"; //multiplicities of remote EJBs must be ONE in a unary 1:1 relationship\n

    /**
     * unable to remove unarry link table entries due to cascade delete
     */
    public static final String UNABLE_CASCADE_DELETE_LINKTABLE = "6515"; //unable to remove unarry link table entries due to cascade delete\n

    /**
     * unable to bind linktable to jndi
     */
    public static final String UNABLE_BIND_LINKTABLE_TO_JNDI = "6517"; //in installing compile output, unable to bind linktable to jndi.\n

    /**
     * unable to create linktable
     */
    public static final String UNABLE_CREATE_LINKTABLE = "6518";

    /**
     * can't find linktable class
     */
    public static final String CANT_FIND_LINKTABLE_CLASS = "6519"; //can't find linktable class";                 
    
    ////////////////////////////////////////////////////////////////////////
    //
    //  LINK TABLE ERROR MESSAGES 
    //
    ///////////////////////////////
    
    /**
     * unable to get datasource jndi lookup
     */
    public final static String UNABLE_GET_DATASOURCE_JNDI = "6600"; //unable to get datasource jndi lookup\n

    /**
     * unable to get linktable jndi lookup
     */
    public final static String UNABLE_GET_LINKTABLE_JNDI = "6601"; //unable to get linktable jndi lookup\n

    /**
     * unable to get deployed ejb home jndi for {0}
     */
    public final static String UNABLE_GET_EJBHOME_JNDI = "6602"; //unable to get deployed ejb home jndi for {0}\n

    ////////////////////////////////////////////////////////////////////////
    //
    //  ACTIVATOR ERROR MESSAGES 
    //
    ///////////////////////////////
    
    /**
     * Unable to initialize pvc.domain.txncontainer bundle
     */
    public final static String ERR_UNABLE_START_BUNDLE = "6700"; //Unable to initialize pvc.domain.txncontainer bundle\n

    /**
     * JNDI error
     */
    public final static String ERR_JNDI = "6701"; //JNDI error\n

    /** Unexpected RemoteException */
    
    public static final String UNEXPECTED_REMOTE_EXCEPTION = "7000";
}
