/*
 * Generates Java source text for the two classes behind a BMP entity bean's local view: a local
 * home implementation and a local object implementation. The constructor reads the deployed names
 * from the entity deployment descriptor and fails on any that are missing. It then scans the local
 * home interface by reflection and keeps its create methods and its finder methods.
 * deployLocalHome and deployLocalObject each build one class in a StringBuffer. Every generated
 * method body calls into the bean or the base class, wrapped in transaction code from
 * CodeInjector. Parameters in generated code are always named p0, p1 and so on.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * One instance serves one entity bean; the descriptor, interfaces and reflected method sets are
 * fixed by the constructor, so both deploy methods can be called any number of times and each call
 * returns fresh text.
 */
public class LocalEntityDeployer
{
  /**
   * Supplies the localized texts used in DeploymentException and in the finder errors.
   */
  private Message message = Message.getInstance ();

  private static final boolean _isSSB = false;
  /**
   * Passed to every CodeInjector call and descriptor transaction lookup, so local-interface rules
   * are applied throughout.
   */
  private static final boolean isLocal = true;
  
  /**
   * Given to the create methods' pre-invoke code together with the variable name ejbLocalObject,
   * which the generated create body then assigns.
   */
  private static final String ejbLocalObjectClassName =
    "javax.ejb.EJBLocalObject";
  /**
   * Superclass of the generated home unless disco mode is CLIENT; the same rule picks
   * baseBMPEJBClassName for the generated local object.
   */
  private static final String baseBMPHomeClassName =
    "com.ibm.pvc.txncontainer.internal.entity.BMPLocalHomeImpl";
  private static final String baseBMPEJBClassName =
    "com.ibm.pvc.txncontainer.internal.entity.BMPLocalObject";
  private static final String discoClientLocalHome =
    "com.ibm.oats.disco.client.DiscoClientEJBLocalHome";
  private static final String discoClientEJBLocalObject =
    "com.ibm.oats.disco.client.DiscoClientEJBLocalObject";
  private static final String pvcEntityContextClassName =
    "com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext";
  /**
   * Prefix match, so any home method whose name begins with create, such as create or
   * createAccount, is treated as a create method.
   */
  private static final String homeCreateMethodName =
    "create";
  /**
   * Prefix match; it also catches findByPrimaryKey, which loadFinderMethods sets aside from the
   * other finders.
   */
  private static final String homeFinderMethodPrefix =
    "find";
  private static final String homeFindByPrimaryKeyMethodName =
    "findByPrimaryKey";
  private static final String finderException = "javax.ejb.FinderException";

  private String _deployedPackageName = null;
  private EntityDD _entityDeploymentDescriptor = null;
  private Class _localHomeInterface = null;
  private DiscoMode _discoMode = null;
  private Class _localInterface = null;
  /**
   * Kept in a HashSet, so create methods are generated in hash order rather than in declaration
   * order.
   */
  private HashSet _homeCreateMethods = new HashSet ();
  /**
   * Static and shared by all instances; each constructor call rebuilds it before the set is read.
   */
  private static HashSet _nonDelegatedEJBMethods = null;
  /**
   * Holds one FinderDeployer for each finder except findByPrimaryKey.
   */
  private HashSet _homeFinders = new HashSet ();
  private String _deployedLocalHomeClassName = null;
  private String _deployedLocalObjectClassName = null;
  private String _deployedDatasourceJNDIName = null;
  private String _jndiLocalHomeName = null;
  /**
   * Set by loadFinderMethods; construction fails if the home interface declares no
   * findByPrimaryKey, so later code can use it without a null check.
   */
  private Method _findByPrimaryKeyMethod = null;
  /**
   * Lazily loaded cache of java.util.Collection, shared by all instances and used to check
   * multi-result finder return types.
   */
  static Class collectionClass;

  public LocalEntityDeployer
    (Class localHomeInterface,
     Class localInterface,
     EntityDD entDD,
     DiscoMode discoMode)
    throws
      DeploymentException
  {
    // Must run before deployEJBBusinessMethods consults isDelegatedEJBMethod.
    initNonDelegatedEJBMethods ();
    // Any disco mode other than NONE is rejected here, before any field is set.
    if (DiscoMode.NONE != discoMode)
    throw new UnsupportedOperationException
      ("Currently disco mode only supported for remote Homes and Objects" +
       "\nShould be trivial to add when needed as per RemoteDeployer");
    
    if (DiscoMode.NONE != discoMode &&
        EJBVersion.EJB_1_1 == entDD.getDD ().getEJBVersion ())
    throw new IllegalArgumentException
      ("Disconnected environment code generated only for " +
       EJBVersion.EJB_2_0);
    _discoMode = discoMode;
    setLocalHomeInterface (localHomeInterface);
    setLocalInterface (localInterface);
    setEntityDeploymentDescriptor (entDD);
    String ejbName = entDD.getEJBName ();

    setDeployedPackageName (entDD.getPVCDeployedPackage ());
    // Each required descriptor value is checked in turn: package, local home class, local object
    // class, data source JNDI name, local home JNDI name. The first one missing ends construction
    // with a DeploymentException naming the EJB and the missing item.
    if (getDeployedPackageName () == null)
    throw new DeploymentException
      (message.getString (MID.ERR_MISSING_DEPLOY),
       entDD.getEJBName (),
       message.getString (MID.MISSING_PKG),
       null);
    
    String deployedLocalHomeClassName = entDD.getPVCDeployedLocalHome ();
    if (deployedLocalHomeClassName == null)
      throw new DeploymentException
        (message.getString (MID.ERR_MISSING_DEPLOY),
         ejbName,
         message.getString (MID.MISSING_LOCAL_HOME),
         null);
    _deployedLocalHomeClassName = deployedLocalHomeClassName;

    String deployedLocalObjectClassName = entDD.getPVCDeployedLocalObjectClassName ();
    if (deployedLocalObjectClassName == null)
      throw new DeploymentException
        (message.getString (MID.ERR_MISSING_DEPLOY),
         ejbName,
         message.getString (MID.MISSING_LOCAL_OBJECT),
         null);
    _deployedLocalObjectClassName = deployedLocalObjectClassName;

    _deployedDatasourceJNDIName = entDD.getPVCDeployedDatasourceJNDIName ();
    if (_deployedDatasourceJNDIName == null)
      throw new DeploymentException
        (message.getString (MID.ERR_MISSING_DEPLOY),
         ejbName,
         message.getString (MID.MISSING_DATASOURCE_JNDINAME),
         null);

    _jndiLocalHomeName = entDD.getPVCDeployedLocalHomeJNDIName ();
    if (_jndiLocalHomeName == null)
      throw new DeploymentException
        (message.getString (MID.ERR_MISSING_DEPLOY),
         ejbName,
         "Missing JNDI name of Local Home",
         null);
    // Both scans need the home and local interfaces set above; loadFinderMethods uses the local
    // interface to sort finders into single-result and collection kinds.
    loadCreateMethods ();
    loadFinderMethods ();
  }
  
  /**
   * Deploys a BMP local home implementation: a class named as the
   * deployed local home in the DD that extends the base BMP local home
   * class and implements the local home interface, with its create,
   * remove, findByPrimaryKey and finder methods and the data source
   * and JNDI name getters.
   */
  public String deployLocalHome ()
  {
    // The order of these calls is the order of the members in the generated class.
    StringBuffer buf = new StringBuffer ();
    
    deployHomeHeader (buf);
    deployEntityFBPK (buf);
    deployCreates (buf);
    deployRemoves (buf);
    deployFindByPrimaryKey (buf);
    deployFinders (buf);
    deployGetDatasourceName (buf);
    deployGetJNDIHomeName (buf);
    
    buf.append ("}\n");
    return buf.toString ();
  }

  private void deployHomeHeader (StringBuffer buf)
  {
    buf.append ("//\n");
    // The timestamp differs on every call, so two runs never give byte-identical output.
    buf.append
      ("// GENERATED FILE [" + new Date () + "]" + "\n");
    buf.append
      ("// Created by " + getClass ().getName () + "\n\n");
    buf.append ("package ");
    buf.append (getDeployedPackageName ());
    buf.append (";\n\n");
    buf.append ("public class ");
    buf.append (getDeployedHomeClassName ());
    buf.append ("\n   extends ");
    if (DiscoMode.CLIENT == _discoMode)
      buf.append (discoClientLocalHome);
    else
      buf.append (baseBMPHomeClassName);
    buf.append ("\n   implements ");
    buf.append (getHomeInterfaceName ());
    buf.append ("\n{\n");
    buf.append ("  public ");
    buf.append (getDeployedHomeClassName () + "\n");
    // The generated constructor takes an EntityBeanManager and hands the base class the generated
    // local object's class literal; for example, package com.x with object class AcctImpl gives
    // com.x.AcctImpl.class.
    buf.append ("    (final com.ibm.pvc.txncontainer.internal.entity.EntityBeanManager entityBeanManager)\n");
    buf.append ("  {\n");
    buf.append ("    super(\n");
    buf.append ("      ");
    buf.append (getEJBClassName ());
    buf.append (".class,\n");
    buf.append ("      entityBeanManager);\n");
    buf.append ("  }\n\n");
  }

  private void deployEntityFBPK (StringBuffer buf)
  {
    // The generated method casts the finder bean obtained without synchronization to the bean
    // class and the key to the primary key class, then returns the bean's ejbFindByPrimaryKey
    // result.
    buf.append ("  public Object pvcEntityFindByPrimaryKey(final Object primaryKey)\n");
    buf.append ("      throws javax.ejb.FinderException\n");
    buf.append ("  {\n");
    buf.append ("    return ((");
    buf.append (getBeanClassName ());
    buf.append (") getFinderBeanNoSync())\n");
    buf.append ("         .ejbFindByPrimaryKey((");
    buf.append (getPrimaryKeyClassName ());
    buf.append (") primaryKey);\n");
    buf.append ("  }\n\n");
  }

  private void deployCreates (StringBuffer buf)
  {
    // Writes one complete method per create method; the prefix stops after the parameter list, and
    // the body appends the throws clause itself.
    Iterator iter = getHomeCreateMethodsIterator ();
    while (iter.hasNext ())
    {
      Method method = (Method) iter.next ();
      deployCreatePrefix (buf, method);
      deployCreateBody (buf, method);
    }
  }

  private void deployCreatePrefix (StringBuffer buf, Method method)
  {
    buf.append ("  public ");                     // form is public 
    buf.append (Reflector.getClassName (method.getReturnType ()));
    buf.append (" ");                 // return type, 1 space
    buf.append (method.getName ());        // e.g. createAccount
    appendPList (buf, method, true); // e.g. (int p0, String p1, ...)
    buf.append ("\n    ");
  }

  private void deployCreateBody (StringBuffer buf, Method method)
  {
    // For example createAccount becomes CreateAccount, so the generated code calls
    // ejbCreateAccount and then ejbPostCreateAccount.
    String capitalizedCreateMethodName =
      StringUtils.capitalize (method.getName ());
    // e.g. CreateAccount

    EntityDD entityDD = getEntityDeploymentDescriptor ();
    // The third argument is true for home methods and false for local object methods throughout
    // this class.
    TransactionAttribute txAttr =
      CodeInjector.getTxAttr (method, entityDD, true, isLocal);
    // e.g. TX_REQUIRED
    CodeInjector.appendExceptionList (buf, method.getExceptionTypes ());
    // append throws clause
    buf.append ("\n");
    buf.append ("  {\n"); // 2 spaces, curly brace to end line

    // Pre-invoke opens a try block that the brace appended after the ejbPostCreate call closes.
    CodeInjector.injectPreInvoke
      (buf, method, isLocal, txAttr, _discoMode,
       "ejbLocalObject", ejbLocalObjectClassName);

    // The generated code takes a context from the pool and casts its bean to the bean class before
    // calling ejbCreate.
    buf.append
      ("final com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext context = \n");
    buf.append
      ("        pvcGetPooledEntity();\n");
    buf.append
      ("      ");
    buf.append (getBeanClassName ());
    buf.append
      (" bn =\n");
    buf.append
      ("        (");
    buf.append (getBeanClassName ());
    buf.append
      (") context.getEntityBean();\n");

    buf.append
      ("      ");
    buf.append (getPrimaryKeyClassName ());
    buf.append
      (" key = null;\n");
    // ejbCreate returns the new entity's primary key, which the generated code uses to get its
    // local object.
    buf.append
      ("      key = bn.ejb" + capitalizedCreateMethodName);

    appendPList (buf, method, false); // fill parm variables
    buf.append (";\n");

    // The local object is looked up, stored in the context, the object is derived from the key and
    // the context is registered, all before ejbPostCreate. This way the bean's post-create step
    // runs with its identity already in place; reordering would call it before that.
    buf.append
      ("      ejbLocalObject = getEJBLocalObject(key);\n");

    // Set the EJBLocalObject in the context
    buf.append
      ("      context.setPVCEJBLocalObject(ejbLocalObject);\n");

    buf.append
      ("      context.deriveEJBObjectFromPrimaryKey(key);\n");
    buf.append
      ("      registerNewEntityContext(context);\n");

    buf.append
      ("      bn.ejbPost" + capitalizedCreateMethodName);

    appendPList (buf, method, false); // fill parm variables
    buf.append (";\n");

    buf.append
      ("    }\n");

    // Exception handling is appended after the closed try block, then the post-invoke code, which
    // is given the ejbLocalObject variable and the local interface name.
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, method, isLocal, txAttr.getConstantName (),
       _discoMode, false);

    CodeInjector.injectPostInvoke
      (buf, method, isLocal, txAttr, _discoMode,
       "ejbLocalObject", getLocalInterfaceName ());
  }

  private void deployRemoves (StringBuffer buf)
  {
    EntityDD entityDD = getEntityDeploymentDescriptor ();
    // Looks up the attribute for the home's remove(java.lang.Object); the name and the parameter
    // type names must match the descriptor's method entry.
    TransactionAttribute txAttrObjectParm =
      entityDD.getTransactionAttribute
        ("remove", new String[] {"java.lang.Object"}, true, isLocal);

    String txAttrObjectName = txAttrObjectParm.getConstantName ();

    // Deploy the remove(ObjectParm) method.

    buf.append ("  public void remove(final Object obj)\n");
    buf.append ("    throws javax.ejb.RemoveException, javax.ejb.EJBException\n");
    buf.append ("  {\n");
    buf.append ("    removeWithTransactionAttribute\n");
    // The constant name is written into the generated call, so the transaction attribute is fixed
    // when the code is generated, not read at run time.
    buf.append ("    (obj," + txAttrObjectName + ");\n");
    buf.append ("  }\n\n");
  }

  private void deployFindByPrimaryKey (StringBuffer buf)
  {
    // The return type comes from the descriptor's local interface name and the parameter type from
    // its primary key class. The throws clause is copied from the reflected findByPrimaryKey of
    // the home interface.
    String findByPKReturnClassName = getEntityDeploymentDescriptor ().getLocal();
    String pkClassName = getPrimaryKeyClassName ();
    
    buf.append ("  public ");
    buf.append (findByPKReturnClassName);
    buf.append (" findByPrimaryKey\n    (");
    buf.append (pkClassName);
    buf.append (" primaryKey)\n");
    buf.append ("    ");
    CodeInjector.appendExceptionList (buf, _findByPrimaryKeyMethod.getExceptionTypes ());
    buf.append ("\n  {\n");
    
    EntityDD entityDD = getEntityDeploymentDescriptor ();
    TransactionAttribute txAttr =
        CodeInjector.getTxAttr (_findByPrimaryKeyMethod, entityDD, true, isLocal);
    CodeInjector.injectPreInvoke
      (buf, _findByPrimaryKeyMethod, isLocal, txAttr, _discoMode,
       "retVal");
    
    // delegate to base class
    buf.append ("retVal = (");
    buf.append (getLocalInterfaceName ());
    buf.append (")");
    buf.append (" pvcFindByPrimaryKey(");
    buf.append ("primaryKey");
    buf.append (");\n");
    
    buf.append ("    }\n"); // end the try block begun in preInvoke
    
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, _findByPrimaryKeyMethod, isLocal, txAttr.getConstantName (),
       _discoMode, false);
    CodeInjector.injectPostInvoke
      (buf, _findByPrimaryKeyMethod, isLocal, txAttr, _discoMode,
       "retVal");
  }

  private void deployFinders (StringBuffer buf)
  {
    // Each FinderDeployer writes a complete method; the order follows the HashSet.
    Iterator iter = getHomeFindersIterator ();
    while (iter.hasNext ())
    {
      FinderDeployer fd = (FinderDeployer) iter.next ();
      fd.deploy (buf);
    }
  }
  
  private void deployGetDatasourceName (StringBuffer buf)
  {
    buf.append ("  public String getDataSourceName() {\n");
    // The JNDI name read in the constructor is written verbatim between quotes as a string
    // literal.
    buf.append
      ("    return(\"" + getDeployedDatasourceJNDIName () + "\");" + "\n");
    buf.append ("  };\n\n");
  }
  
  private void deployGetJNDIHomeName (StringBuffer buf)
  {
    buf.append ("  public String getJNDIName() {\n");
    buf.append ("    return(\"" + getJNDIHomeName () + "\");" + "\n");
    buf.append ("  };\n\n");
  }

  /**
   * Deploys a BMP local object implementation: a class named as the
   * deployed local object in the DD that extends the base BMP local
   * object class and implements the local interface, with remove()
   * and the business methods, which are delegated to the bean obtained
   * through getEntityBean(true).
   */
  public String deployLocalObject ()
  {
    StringBuffer buf = new StringBuffer ();

    // Header, then remove(), then the delegated business methods, then the closing brace.
    deployEJBHeader (buf);
    deployRemove (buf);
    deployEJBBusinessMethods (buf);
    
    buf.append ("}\n");
    return buf.toString ();
  }

  private void deployEJBHeader (StringBuffer buf)
  {
    buf.append ("//\n");
    buf.append
      ("// GENERATED FILE [" + new Date () + "]" + "\n");
    buf.append
      ("// Created by " + getClass ().getName () + "\n\n");
    buf.append ("package ");
    buf.append (getDeployedPackageName ());
    buf.append (";\n\n");
    buf.append ("public class ");
    buf.append (getDeployedBeanClassName ());
    buf.append (" extends\n  ");
    if (DiscoMode.CLIENT == _discoMode)
      buf.append (discoClientEJBLocalObject);
    else
      buf.append (baseBMPEJBClassName);
    buf.append ("\n  "); 
    buf.append (" implements ");
    buf.append (getLocalInterfaceName ());
    buf.append ("\n{\n");
    buf.append ("  public ");
    buf.append (getDeployedBeanClassName () + "\n");
    // The generated constructor takes the generated home and a primary key and passes both to the
    // base class.
    buf.append ("    (final " + getDeployedHomeClassName () + " home,");
    buf.append ("\n");
    buf.append ("     final Object primaryKey)\n");
    buf.append ("  {\n");
    buf.append ("    super(home, primaryKey);\n");
    buf.append ("  }\n");
  }

  private void deployRemove (StringBuffer buf)
  {
    EntityDD entityDD = getEntityDeploymentDescriptor ();
    // Looks up remove with no parameters, with the home flag false so that the local object's
    // entry is used.
    TransactionAttribute txAttrObjectParm =
      entityDD.getTransactionAttribute ("remove", new String[0], false, isLocal);
    String txAttrObjectName = txAttrObjectParm.getConstantName ();

    buf.append ("  public void remove()\n");
    buf.append ("    throws javax.ejb.RemoveException, javax.ejb.EJBException\n");
    buf.append ("  {\n");
    buf.append ("    removeWithTransactionAttribute\n");
    buf.append ("    (" + txAttrObjectName + ");\n");
    buf.append ("  }\n\n");
  }

  private void deployEJBBusinessMethods (StringBuffer buf)
  {
    // getMethods also returns the inherited public methods of the local interface, such as those
    // of EJBLocalObject; the name filter below removes the ones not delegated.
    Method[] methods = getLocalInterface ().getMethods ();

    for (int i = 0; i < methods.length; i++)
    {
      Method method = methods[i];
      // The filter goes by name only, so every overload named remove, getPrimaryKey,
      // getEJBLocalHome or isIdentical is skipped; remove() is written by deployRemove instead.
      if (isDelegatedEJBMethod (method))
        deployEJBBusinessMethod (buf, method);
    }
  }

  private void deployEJBBusinessMethod (StringBuffer buf, Method method)
  {
    Class returnTypeClass = method.getReturnType ();
    // Decides whether retVal is passed to the injected code and whether the delegated call's
    // result is assigned.
    boolean returnsValue = !returnTypeClass.equals (void.class);
    EntityDD entityDD = getEntityDeploymentDescriptor ();
    TransactionAttribute txAttr =
      CodeInjector.getTxAttr (method, entityDD, false, isLocal);
    // e.g. TX_REQUIRED

    String returnType = Reflector.getClassName (method.getReturnType ());
    buf.append ("  public ");
    buf.append (returnType); 
    buf.append (" ");                 // return type followed by 1 space
    buf.append (method.getName ());
    appendPList (buf, method, true); // e.g. (int p0, String p1, ...)
    buf.append ("\n    ");
    CodeInjector.appendExceptionList (buf, method.getExceptionTypes ());
    buf.append ("\n   {\n"); // 3 spaces, curly brace to end line
    
    if (returnsValue)
    {
      CodeInjector.injectPreInvoke
        (buf, method, isLocal, txAttr, _discoMode, "retVal");
    }
    else
    {
      CodeInjector.injectPreInvoke
        (buf, method, isLocal, txAttr, _discoMode, null);
    }

    if (returnsValue)
    {
      buf.append
        ("// getEntityBean(loadIfFromPool = true)\n");
      buf.append
        ("      retVal = ");
    }
    // The call is cast to the bean class and passes p0, p1 and so on, matching the names in the
    // signature because appendPList numbers both the same way.
    buf.append ("((" + getBeanClassName () + ")\n");
    buf.append ("        getEntityBean(true)).");
    buf.append (method.getName ());
    appendPList (buf, method, false); // fill parm variables
    buf.append (";\n");
    
    buf.append ("    }\n"); // end the try block begun in preInvoke
    
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, method, isLocal, txAttr.getConstantName (), _discoMode, false);
    if (returnsValue)
    {
      CodeInjector.injectPostInvoke
        (buf, method, isLocal, txAttr, _discoMode, "retVal");
    }
    else
    {
      CodeInjector.injectPostInvoke
        (buf, method, isLocal, txAttr, _discoMode, null);
    }
  }

  // Functions for helping with EJB deployment
  // e.g. appendPList(buf, method, false) could return:
  // "(p0, p1, p2)"
  // e.g. appendPList(buf, method, true) could return:
  // "(int p0, java.lang.String p1, MyParm p2)"
  private void appendPList
    (StringBuffer buf,
     Method method,
     boolean includeTypes)
  {
    // For a method taking (int, String), this writes "(int p0, java.lang.String p1)" with types
    // and "(p0, p1)" without. With no parameters the loop never runs and the output is "()".
    Class[] parms = method.getParameterTypes ();
    
    buf.append ("(");
    
    for (int i = 0; i < parms.length; i++)
    {
      if (includeTypes)
      {
        buf.append (Reflector.getClassName (parms[i]));
        buf.append (" ");
      }

      buf.append ("p" + i);
      // The separator goes after every parameter except the last, so there is no trailing comma.
      boolean lastParm = ((i == parms.length - 1));
      if (!lastParm)
        buf.append (", ");
    }

    buf.append (")");
  }
  
  private void loadCreateMethods ()
  {
    Method[] homeMethods = getHomeInterface ().getMethods ();

    for (int i = 0; i < homeMethods.length; i++)
    {
      Method method = homeMethods[i];

      // Names like createAccount match because only the prefix is checked.
      if (method.getName ().startsWith (homeCreateMethodName))
      {
        addHomeCreateMethod (method);
      }
    }
  }
  
  private void addHomeCreateMethod (Method method)
  {
    _homeCreateMethods.add (method);
  }
  
  private Iterator getHomeCreateMethodsIterator ()
  {
    return (_homeCreateMethods.iterator ());  
  }
  
  private void loadFinderMethods ()
  {
    // split finder methods into two sets - findByPrimaryKey
    // and all others.
    
    Method[] homeMethods = getHomeInterface ().getMethods ();

    for (int i = 0; i < homeMethods.length; i++)
    {
      Method method = homeMethods[i];

      if (method.getName ().startsWith (homeFinderMethodPrefix))
      {
        FinderDeployer fd;
        Class returnType = method.getReturnType();
        // A finder counts as single-result when its declared return type is the local interface or
        // one of its supertypes. Otherwise it must be exactly java.util.Collection, so a finder
        // declared to return java.util.Set fails with IllegalStateException.
        boolean singleResultFinder = returnType.isAssignableFrom(getLocalInterface());
        if (singleResultFinder)
          fd = new SingleResultFinderDeployer (method);
        else {
          // Loaded once and cached in the static field; later calls reuse it.
          Class c = collectionClass;
          if (c == null) {
            try {
              c = Class.forName("java.util.Collection");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            collectionClass = c;
          }
          if(!returnType.equals(c))
            throw new IllegalStateException
              (message.getString (MID.ERR_BAD_FINDER, method.getReturnType().getName()));
          fd = new MultiObjectFinderDeployer (method);
        }
        // findByPrimaryKey goes through the same return-type check but is kept apart; its method
        // is written by deployFindByPrimaryKey, not by a FinderDeployer.
        if (method.getName ().equals
              (homeFindByPrimaryKeyMethodName))
        {
          _findByPrimaryKeyMethod = method;
        }
        else
        {
          addHomeFinder (fd);
        }
      }
    }
    
    // A home interface without findByPrimaryKey ends construction here.
    if (_findByPrimaryKeyMethod == null)
      throw new IllegalStateException
        (message.getString (MID.ERR_NO_FBPK));
  }
  
  /**
   * FinderDeployer is a utility class that generates source code
   * implementing a Local Home finder method.
   */
  private abstract class FinderDeployer
  {
    /**
     * Set only by the constructor and never changed.
     */
    private Method _finderMethod;
    /** Constructor
     * @param finderMethod a <code>Method</code> value representing
     * a finder method supplied by the Local Home and delegated
     * to the Bean class. */
    protected FinderDeployer (Method finderMethod)
    {
      _finderMethod = finderMethod;
    }
    /** Get the finder method supplied by the LocalHome and delegated
     * to the Bean class.
     * @return the finder method. */
    protected Method getFinderMethod ()
    {
      return (_finderMethod);
    }
    /** Get the name of the finder method defined by the bean,
     * e.g. ejbFindX for the home finder findX.
     * @return the bean finder method name. */
    protected String getBeanFinderMethodName ()
    {
      // For findByName, "ejb" plus the name gives ejbfindByName, and replacing the character at
      // index 3 gives ejbFindByName. This relies on every finder name starting with find, which
      // the prefix filter ensures.
      StringBuffer buf = new StringBuffer ();
      buf.append ("ejb");
      buf.append (getFinderMethod ().getName ());
      buf.setCharAt (3, 'F');
      return (buf.toString ());
    }

    /**
     * Deploys a finder: the public method with the home finder's
     * signature and throws clause, whose body obtains the finder bean
     * through getFinderBean(), calls the bean's finder and sets retVal
     * from the result, wrapped in the injected transaction code.
     */
    protected void deploy (StringBuffer buf)
    {
      // Writes the signature, throws clause and transaction wrapping shared by both finder kinds;
      // the subclass supplies the call to the bean's finder and the assignment of retVal.
      Method method = getFinderMethod ();
    
      buf.append ("  public ");                     // form is public 
      buf.append (Reflector.getClassName (method.getReturnType ()));
      buf.append (" ");                 // return type, 1 space
      buf.append (method.getName ());        // e.g. findBigMoneyAccounts
      appendPList (buf, method, true); // e.g. (int p0, String p1, ...)
      buf.append ("\n    ");
      CodeInjector.appendExceptionList (buf, method.getExceptionTypes ());
      buf.append ("\n  {\n");

      EntityDD entityDD = getEntityDeploymentDescriptor ();
      TransactionAttribute txAttr =
        CodeInjector.getTxAttr (method, entityDD, true, isLocal);

      CodeInjector.injectPreInvoke
        (buf, method, isLocal, txAttr, _discoMode, "retVal");
    
      // Declares finderBean as the bean class, cast from getFinderBean(), inside the try block
      // opened by pre-invoke.
      buf.append (getBeanClassName ());
      buf.append ("  finderBean = \n");
      buf.append ("    (" + getBeanClassName () + ") getFinderBean();");
      buf.append ("\n\n");

      deployVariantBody (buf);
    
      // Closes the try block opened by pre-invoke, before the exception handling is appended.
      buf.append ("    }\n");

      CodeInjector.injectPostInvokeExceptionHandling
        (buf, method, isLocal, txAttr.getConstantName (), _discoMode, false);
      CodeInjector.injectPostInvoke
        (buf, method, isLocal, txAttr, _discoMode, "retVal");
    }

    /**
     * Deploy the body of the finder to the provided buffer.
     * There are two flavors of finder body (for collection and
     * single object finders).
     * @param buf a <code>StringBuffer</code> value
     * representing the buffer to deploy to. */
    protected abstract void deployVariantBody (StringBuffer buf);
  }
  private class SingleResultFinderDeployer extends FinderDeployer
  {
    protected SingleResultFinderDeployer (Method method)
    {
      super (method);
    }
    protected void deployVariantBody (StringBuffer buf)
    {
      Method method = getFinderMethod ();
      
      // The bean finder returns one key, which getEJBLocalObject turns into the local object
      // returned as retVal.
      buf.append ("      Object key = \n");
      buf.append ("        finderBean." + getBeanFinderMethodName ());
      appendPList (buf, method, false); // fill parm variables
      buf.append (";\n");
    
      buf.append
        ("      // finder succeeded:  find EJBLocalObject for this key\n");
      buf.append ("      retVal = (");
      buf.append (getLocalInterfaceName ());
      buf.append (") getEJBLocalObject(key);\n");
    }
  }
  private class MultiObjectFinderDeployer extends FinderDeployer
  {
    protected MultiObjectFinderDeployer (Method method)
    {
      super (method);
    }
    protected void deployVariantBody (StringBuffer buf)
    {
      Method method = getFinderMethod ();
      
      // The bean finder returns a collection of keys, which is passed to wrapKeyCollection to
      // produce retVal.
      buf.append ("      java.util.Collection keyCollection = \n");
      buf.append ("        finderBean." + getBeanFinderMethodName ());
      appendPList (buf, method, false); // fill parm variables
      buf.append (";\n");
      buf.append ("      retVal =  wrapKeyCollection(keyCollection);\n");
    }
  }
		
  private void addHomeFinder (FinderDeployer fd)
  {
    // FinderDeployer does not override equals, so each deployer is a distinct element; iteration
    // order is not defined.
    _homeFinders.add (fd);
  }
  
  private Iterator getHomeFindersIterator ()
  {
    return (_homeFinders.iterator ());
  }

  private void setLocalInterface (Class localInterface)
  {
    _localInterface = localInterface;
  }
  
  private Class getLocalInterface ()
  {
    return (_localInterface);
  }

  private String getLocalInterfaceName ()
  {
    return (getLocalInterface ().getName ());
  }

  private void setLocalHomeInterface (Class localHomeInterface)
  {
    _localHomeInterface = localHomeInterface;
  }
  
  private Class getHomeInterface ()
  {
    return (_localHomeInterface);
  }
  
  private String getHomeInterfaceName ()
  {
    return (getHomeInterface ().getName ());
  }
  
  private String getDeployedHomeClassName ()
  {
    return (_deployedLocalHomeClassName);
  }
  
  private void setEntityDeploymentDescriptor (EntityDD entDD)
  {
    _entityDeploymentDescriptor = entDD;
  }
  
  private EntityDD getEntityDeploymentDescriptor ()
  {
    return (_entityDeploymentDescriptor);
  }

  private void setDeployedPackageName (String pkg)
  {
    _deployedPackageName = pkg;
  }
  
  private String getDeployedPackageName ()
  {
    return (_deployedPackageName);
  }

  private String getBeanClassName ()
  {
    // The bean implementation class named in the descriptor, not the generated local object class.
    return (_entityDeploymentDescriptor.getEJBClassName ());
  }

  private String getPrimaryKeyClassName ()
  {
    return (_entityDeploymentDescriptor.getPrimaryKeyClassName ());
  }

  private String getDeployedBeanClassName ()
  {
    return (_deployedLocalObjectClassName);
  }

  private String getEJBClassName ()
  {
    // The fully qualified name of the generated local object class, used as the class literal in
    // the generated home constructor.
    return (getDeployedPackageName () + "." + getDeployedBeanClassName ());
  }
  
  private String getDeployedDatasourceJNDIName ()
  {
    return (_deployedDatasourceJNDIName);
  }

  private String getJNDIHomeName ()
  {
    return (_jndiLocalHomeName);
  }

  private static void initNonDelegatedEJBMethods ()
  {
    // Replaces the shared set on each call; these four names are left to the base class, except
    // remove, which deployRemove writes.
    _nonDelegatedEJBMethods = new HashSet ();
    _nonDelegatedEJBMethods.add ("getEJBLocalHome");
    _nonDelegatedEJBMethods.add ("getPrimaryKey");
    _nonDelegatedEJBMethods.add ("isIdentical");
    _nonDelegatedEJBMethods.add ("remove");
  }
  
  /**
   * Determine if an EJB method is delegated to the bean for every
   * thin client call or not.
   *    
   * @param method a <code>Method</code> within the local
   * interface of the EJB.
   * @return <code>true</code> if the method should be delegated to
   * the EJB every time.
   */
  private static boolean isDelegatedEJBMethod (Method method)
  {
    // Returns true for any method whose name is not one of the four excluded names.
    return (!_nonDelegatedEJBMethods.contains (method.getName ()));
  }
}
