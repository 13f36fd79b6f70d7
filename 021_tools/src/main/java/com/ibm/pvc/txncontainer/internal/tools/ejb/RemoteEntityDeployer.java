/*
 * Generates Java source text for an entity bean's deployed remote home class and remote object
 * class. It uses reflection on the supplied home and remote interfaces, together with names read
 * from an EntityDD. The constructor checks the required deployed names, collects the home's create
 * methods and builds one finder deployer per finder, so deployRemoteHome and deployRemoteObject
 * can then be called in any order. Each of those two methods appends class sections to a
 * StringBuffer in a fixed order and returns the finished text. Most generated method bodies are
 * wrapped by CodeInjector's pre-invoke, exception-handling and post-invoke code, using the
 * transaction attribute from the descriptor. DiscoMode picks the generated superclasses and adds
 * the memento methods and log calls.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Utilities;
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

public class RemoteEntityDeployer {
  /**
   * Throws IllegalArgumentException when DiscoMode is not NONE for an EJB 1.1 descriptor, or when
   * the class loader is null. Throws DeploymentException, carrying the EJB name and a message
   * naming the missing item, when the package, home class, object class, datasource JNDI name or
   * home JNDI name is absent from the descriptor.
   */
  public RemoteEntityDeployer(
    Class remoteHomeInterface,
    Class remoteInterface,
    EntityDD entityDD,
    DiscoMode discoMode,
    ClassLoader classLoader)
    throws DeploymentException
  {
    // The non-delegated name set is static, so it is shared by every instance and rebuilt on each
    // construction; isDelegatedEJBMethod reads it later when business methods are generated.
    initNonDelegatedEJBMethods();
    // Disconnected environment deployment descriptors for EJB 1.1 are not supported.
    if (DiscoMode.NONE != discoMode && EJBVersion.EJB_1_1 == entityDD.getDD().getEJBVersion())
      throw new IllegalArgumentException("Disconnected environment code generated only for " + EJBVersion.EJB_2_0);
    
    _discoMode = discoMode;
      
    if(classLoader == null)
      throw new IllegalArgumentException("null classLoader");
    _classLoader = classLoader;
    
    // The interfaces and descriptor must be stored before loadCreateMethods and loadFinderMethods
    // run, because both read them through the getters.
    setRemoteHomeInterface(remoteHomeInterface);
    
    setRemoteInterface(remoteInterface);
      
    setEntityDeploymentDescriptor(entityDD);
    
    _ejbName = entityDD.getEJBName();
    
    // Read the deployed names from the descriptor; each one is required.
    setDeployedPackageName(entityDD.getPVCDeployedPackage());
    
    // The package is read back through the getter; a null value stops deployment before any other
    // deployed name is checked.
    if (getDeployedPackageName() == null)
      throw new DeploymentException
        (message.getString(MID.ERR_MISSING_DEPLOY), _ejbName, message.getString(MID.MISSING_PKG), null);
  
    String deployedRemoteHomeClassName = entityDD.getPVCDeployedHome();
    if (deployedRemoteHomeClassName == null) {
      throw new DeploymentException
        (message.getString(MID.ERR_MISSING_DEPLOY), _ejbName, message.getString(MID.MISSING_HOME), null);
    }
    // Kept for getDeployedHomeClassName, which names both the generated home class and the home
    // parameter of the generated object constructor.
    _deployedRemoteHomeClassName = deployedRemoteHomeClassName;
  
    String deployedRemoteObjectClassName = entityDD.getPVCDeployedObjectClassName();
    if (deployedRemoteObjectClassName == null) {
      throw new DeploymentException
        (message.getString(MID.ERR_MISSING_DEPLOY), _ejbName, message.getString(MID.MISSING_BEAN), null);
    }
    _deployedRemoteObjectClassName = deployedRemoteObjectClassName;
  
    // Later emitted as the string literal returned by the generated getDataSourceName.
    _deployedDatasourceJNDIName = entityDD.getPVCDeployedDatasourceJNDIName();
    if (_deployedDatasourceJNDIName == null) {
      throw new DeploymentException
        (message.getString(MID.ERR_MISSING_DEPLOY), _ejbName, message.getString(MID.MISSING_DATASOURCE_JNDINAME), null);
    }

    // Later emitted as the string literal returned by the generated getJNDIName.
    _jndiRemoteHomeName = entityDD.getPVCDeployedHomeJNDIName();
    if (_jndiRemoteHomeName == null) {
      throw new DeploymentException
        (message.getString(MID.ERR_MISSING_DEPLOY), _ejbName, "Missing JNDI name of Remote Home", null); // FIX_ME -- NLS
    }
  
    // Create methods are collected first, then finders; loadFinderMethods throws
    // IllegalStateException when the home declares no findByPrimaryKey, so a constructed instance
    // always holds one.
    loadCreateMethods();
    loadFinderMethods();
  }
  
  /**
   * Appends the header and constructor, then pvcEntityFindByPrimaryKey, one method per create,
   * create-from-memento in CLIENT mode only, the two remove overloads, findByPrimaryKey, the
   * remaining finders and the two name getters. The header must come first because it opens the
   * class, and the final brace closes it.
   */
  public String deployRemoteHome()
  {
    StringBuffer buf = new StringBuffer();
    
    deployHomeHeader(buf);
    
    deployEntityFBPK(buf);
    
    deployCreates(buf);
    
    if (DiscoMode.CLIENT == _discoMode) {
      deployCreateFromMemento(buf);
    }
    
    deployRemoves(buf);
    
    deployFindByPrimaryKey(buf);
    
    deployFinders(buf);
    
    deployGetDatasourceName(buf);
    
    deployGetJNDIHomeName(buf);
    
    buf.append("}\n");
    
    return(buf.toString());
  }
  
  //---- PRIVATE HOME-GENERATION METHODS ------------------------------------------
  
  private void deployHomeHeader(StringBuffer buf)
  {
    buf.append("//\n");
    // Embeds the generation time, so output from runs made at different times differs even for
    // identical input.
    buf.append("// GENERATED FILE [" + new Date() + "]" + "\n");
    buf.append("// Created by " + this.getClass().getName() + "\n\n");
    buf.append("package ");
    buf.append(getDeployedPackageName());
    buf.append(";\n\n");
    buf.append("public class ");
    buf.append(getDeployedHomeClassName());
    buf.append("\n   extends ");
    // Only CLIENT mode uses discoHomeClassName as the superclass; SERVER and NONE both extend
    // baseBMPHomeClassName.
    if (DiscoMode.CLIENT == _discoMode) {
      buf.append(discoHomeClassName);
    }
    else {
      buf.append(baseBMPHomeClassName);
    }
    buf.append("\n   implements ");
    buf.append(getHomeInterfaceName());
    buf.append("\n{\n");
    // The generated constructor takes the entity bean manager and hands it to the superclass,
    // together with the class literal of the deployed remote object (package-qualified by
    // getEJBClassName).
    buf.append("  public ");
    buf.append(getDeployedHomeClassName() + "\n");
    buf.append("    (final com.ibm.pvc.txncontainer.internal.entity.EntityBeanManager entityBeanManager)\n");
    buf.append("  {\n");
    buf.append("    super(\n");
    buf.append("      ");
    buf.append(getEJBClassName());
    buf.append(".class,\n");
    buf.append("      entityBeanManager);\n");
    buf.append("  }\n\n");
  }
  
  /**
   * Emits create(memento) with a fixed MANDATORY attribute instead of one looked up in the
   * descriptor. It follows the same sequence as deployCreateBody: pooled context, ejbCreate
   * returning the key, EJB object from the key, context binding and registration, then
   * ejbPostCreate. No log call is emitted for it, matching the emitted comment about replay.
   */
  private void deployCreateFromMemento(StringBuffer buf)
  {
    EntityDD entityDD = getEntityDeploymentDescriptor();
    String mementoClass = Utilities.generateMementoClassname(entityDD);
    
    buf.append("  // 'create from memento'.  We need to pick a txn mode\n");
    buf.append("  // and we pick mandatory.  We could be persuaded though ....\n");
    buf.append("  // This method should *not* be replayed and is therefore not logged \n");
    buf.append("  public " + getEJBClassName() + " create" + "\n" +
               "    (" + "final " + mementoClass + " memento)" + "\n");
    buf.append("    throws javax.ejb.CreateException, java.rmi.RemoteException\n");
    buf.append("  {\n");
    buf.append("    final com.ibm.pvc.txncontainer.internal.txn.TxMethodToken token = preInvoke(\n");
    buf.append("      " + "com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute" +
               ".MANDATORY);" + "\n");
    buf.append("    " + getEJBClassName() + " ejbObj = null;" + "\n");
    buf.append("    try {\n");
    buf.append("      final " + "com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext" + 
               " context = \n");
    buf.append("         pvcGetPooledEntity();\n");
    buf.append("      " + getBeanClassName() + " bn = " + "\n");
    buf.append("        (" + getBeanClassName() + ") context.getEntityBean();" + "\n");
    buf.append("      " + getPrimaryKeyClassName() + " key = null;" + "\n");
    buf.append("       key = bn.ejbCreate(memento);\n");
    buf.append("      ejbObj = \n        (" + getEJBClassName() + ") getEJBObject(key);" + "\n"); 
    buf.append("      context.setPVCEJBObject((" + getEJBClassName() + ") ejbObj);" + "\n");
    buf.append("      context.deriveEJBLocalObjectFromPrimaryKey(key);\n");
    buf.append("      registerNewEntityContext(context);\n");
    buf.append("      bn.ejbPostCreate(memento);\n");
    buf.append("    }\n");
    // In the generated code, a CreateException is passed through postInvoke and rethrown, and a
    // RuntimeException is handed to postInvoke together with the token. The normal path reaches
    // the final postInvoke after the try block.
    buf.append("    catch (javax.ejb.CreateException e) {\n");
    buf.append("      postInvoke(\n        " + 
               "com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute" +
               ".MANDATORY, token);\n");
    buf.append("      throw e;\n");
    buf.append("    }\n");
    buf.append("    catch (RuntimeException e) {\n");
    buf.append("      // Will throw TransactionRolledbackException\n");
    buf.append("      postInvoke(\n        " + 
               "com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute" +
               ".MANDATORY, token, e);\n");
    buf.append("    }\n");
    buf.append("    // no exception -- commit if necessary\n");
    buf.append("    postInvoke(\n      " + 
               "com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute" +
               ".MANDATORY, token);\n\n");
    buf.append("    return (ejbObj);\n");
    buf.append("  }\n\n");
   }
  
  /**
   * Emits pvcEntityFindByPrimaryKey, which casts the key to the descriptor's primary key class and
   * calls ejbFindByPrimaryKey on the bean from getFinderBeanNoSync. Unlike the public
   * findByPrimaryKey, it is emitted without pre-invoke or post-invoke wrapping.
   */
  private void deployEntityFBPK(StringBuffer buf)
  {
    buf.append("  public Object pvcEntityFindByPrimaryKey(final Object primaryKey)" +
               "\n      throws javax.ejb.FinderException\n");
    buf.append("  {\n");
    buf.append("    return ((");
    buf.append(getBeanClassName());
    buf.append(") getFinderBeanNoSync())\n         .ejbFindByPrimaryKey((");
    buf.append(getPrimaryKeyClassName());
    buf.append(") primaryKey);\n");
    buf.append("  }\n\n");
  }
  
  private void deployCreates(StringBuffer buf)
  {
    // _homeCreateMethods is a HashSet, so the generated create methods come out in hash order, not
    // in declaration order.
    Iterator iter = getHomeCreateMethodsIterator(); 
    while(iter.hasNext()) {
      Method method = (Method)iter.next();
      deployCreatePrefix(buf, method);
      deployCreateBody(buf, method);
    }
  }
  
  /**
   * Writes the return type, name and typed parameters p0..pn; deployCreateBody then appends the
   * throws clause and the body.
   */
  private void deployCreatePrefix(StringBuffer buf, Method method)
  {
    buf.append("  public ");
    buf.append(Reflector.getClassName(method.getReturnType()));
    buf.append(" ");
    buf.append(method.getName());
    appendPList(buf, method, true);
    buf.append("\n    ");
  }

  private void deployCreateBody(StringBuffer buf, Method method)
  {
    // The bean callbacks are built as "ejb" and "ejbPost" followed by the capitalized create
    // method name, so each home create overload calls the matching bean callbacks.
    String capitalizedCreateMethodName = StringUtils.capitalize(method.getName());
    EntityDD entityDD = getEntityDeploymentDescriptor();
    // isHome is true, so the descriptor entry for this method on the home side supplies the
    // attribute.
    TransactionAttribute txAttr = CodeInjector.getTxAttr
      (method, entityDD, true /* isHome */);
    CodeInjector.appendExceptionList(buf, method.getExceptionTypes());
    buf.append("\n");
    buf.append("  {\n");
    // The injected prologue declares ejbObject typed as javax.ejb.EJBObject; the lines emitted
    // next sit inside the block it leaves open, and the brace appended after the bean calls closes
    // that block.
    CodeInjector.injectPreInvoke
      (buf, method, false /* isSSB */, txAttr, _discoMode, "ejbObject", ejbObjectClassName);
    buf.append
      ("final " + pvcEntityContextClassName + " context = \n        pvcGetPooledEntity();\n");
    buf.append("      ");
    buf.append(getBeanClassName() + " bn =\n        ");
    buf.append("(" + getBeanClassName() + ") context.getEntityBean();\n");
    // Generated order: the key from ejbCreate, the EJB object for that key, binding it to the
    // context, the local object, registering the context, then ejbPostCreate. ejbPostCreate
    // therefore runs against a registered context that already holds its EJB object.
    buf.append("      " + getPrimaryKeyClassName() + " key = null;\n");
    buf.append(new String("      key = bn.ejb" + capitalizedCreateMethodName));
    appendPList(buf, method, false);
    buf.append(";\n");
    buf.append("      ejbObject = getEJBObject(key);\n");
    buf.append("      context.setPVCEJBObject(ejbObject);\n");
    buf.append("      context.deriveEJBLocalObjectFromPrimaryKey(key);\n");
    buf.append("      registerNewEntityContext(context);\n");
    buf.append(new String("      bn.ejbPost" + capitalizedCreateMethodName));
    appendPList(buf, method, false);
    buf.append(";\n");
    // Only CLIENT mode emits a call that logs the method and its ejbObject result.
    if (DiscoMode.CLIENT == _discoMode) {
      CodeInjector.injectLogMe(buf, "      ", method, "ejbObject");
    }
    buf.append("    }\n");
    // Exception handling is emitted before the post-invoke epilogue, which also receives the
    // result variable and the remote interface name.
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, method, false, txAttr.getConstantName(), _discoMode, false);
    CodeInjector.injectPostInvoke
      (buf, method, false, txAttr, _discoMode, "ejbObject", getRemoteInterfaceName());
  }
  
  /**
   * Emits the two home remove overloads, for a Handle and for an Object. Each delegates to
   * removeWithTransactionAttribute with the constant name of the attribute the descriptor gives
   * for remove with that one parameter type, looked up as a home method.
   */
  private void deployRemoves(StringBuffer buf)
  {
    EntityDD entityDD = getEntityDeploymentDescriptor();
    TransactionAttribute txAttrHandleParm = 
                              entityDD.getTransactionAttribute("remove", new String[]{"javax.ejb.Handle"}, true);
    String txAttrHandleName = txAttrHandleParm.getConstantName();
    buf.append("  public void remove(final javax.ejb.Handle handle)\n");
    buf.append("    throws javax.ejb.RemoveException, java.rmi.RemoteException\n");
    buf.append("  {\n");
    buf.append(new String("    removeWithTransactionAttribute\n    (handle, ")+txAttrHandleName+");\n");
    buf.append("  }\n\n");

    TransactionAttribute txAttrObjectParm = 
                              entityDD.getTransactionAttribute("remove", new String[]{"java.lang.Object"}, true);
    String txAttrObjectName = txAttrObjectParm.getConstantName();
    buf.append("  public void remove(final Object obj)\n");
    buf.append("    throws javax.ejb.RemoveException, java.rmi.RemoteException\n");
    buf.append("  {\n");
    buf.append(new String("    removeWithTransactionAttribute\n    (obj,")+txAttrObjectName+");\n");
    buf.append("  }\n\n");
  }
  
  /**
   * The return type comes from the descriptor's remote class name and the parameter from its
   * primary key class. The throws clause is copied from the home's own findByPrimaryKey, so the
   * generated signature declares the same exceptions as the interface.
   */
  private void deployFindByPrimaryKey(StringBuffer buf)
  {
    String findByPKReturnClassName = getEntityDeploymentDescriptor().getRemote();
    
    String pkClassName = getPrimaryKeyClassName();
      
    buf.append("  public ");
    buf.append(findByPKReturnClassName);
    buf.append(" findByPrimaryKey\n    (");
    buf.append(pkClassName);
    buf.append(" p0)\n");
    buf.append("    ");
    CodeInjector.appendExceptionList(buf, _findByPrimaryKeyMethod.getExceptionTypes());
    buf.append("\n  {\n");
    EntityDD entityDD = getEntityDeploymentDescriptor();
    // The Method found by loadFinderMethods is used for both the transaction attribute lookup and
    // the injected code, which declares retVal.
    TransactionAttribute txAttr = CodeInjector.getTxAttr
      (_findByPrimaryKeyMethod, entityDD, true /* isHome */);
    CodeInjector.injectPreInvoke
      (buf, _findByPrimaryKeyMethod, false /* isSSB */, txAttr, _discoMode, "retVal");
    // The result of pvcFindByPrimaryKey(p0) is cast to the reflected remote interface name before
    // assignment.
    buf.append("retVal = (");
    buf.append(getRemoteInterfaceName() + ")" + "\n      ");
    buf.append("pvcFindByPrimaryKey(p0);\n");
    if (DiscoMode.CLIENT == _discoMode) {
      CodeInjector.injectLogMe(buf, "      ", _findByPrimaryKeyMethod, "retVal");
    }
    buf.append("    }\n");
    
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, _findByPrimaryKeyMethod, false, txAttr.getConstantName(), _discoMode, false);
    
    CodeInjector.injectPostInvoke
      (buf, _findByPrimaryKeyMethod, false, txAttr, _discoMode, "retVal");
  }
  
  /**
   * Each FinderDeployer writes its own complete method; findByPrimaryKey is never in this set
   * because loadFinderMethods keeps it apart for deployFindByPrimaryKey.
   */
  private void deployFinders(StringBuffer buf)
  {
    Iterator iter = getHomeFindersIterator();
    while (iter.hasNext()) {
      FinderDeployer fd = (FinderDeployer)iter.next();
      fd.deploy(buf);
    }
  }
  
  private void deployGetDatasourceName(StringBuffer buf)
  {
    buf.append("  public String getDataSourceName() {\n");
    // The datasource JNDI name checked in the constructor is written between double quotes as a
    // literal.
    buf.append(new String("    return(\"")+getDeployedDatasourceJNDIName()+"\");"+"\n");
    buf.append("  };\n\n");
  }
  
  private void deployGetJNDIHomeName(StringBuffer buf)
  {
    buf.append("  public String getJNDIName() {\n");
    // The home JNDI name checked in the constructor is written as the literal returned by the
    // generated getJNDIName.
    buf.append(new String("    return(\"")+getJNDIHomeName()+"\");"+"\n");
    buf.append("  };\n\n");
  }

  //
  // End of Home interface generation methods -----------------------------------
  //

  //
  // Start of EJBObject generation methods ---------------------------------------
  //
  /* Generate code for the remote object class
   */
  public String deployRemoteObject()
    throws DeploymentException
  {
    // Appends the header and constructor, the no-argument remove, the delegating business methods,
    // getMemento for SERVER and CLIENT, and updateFromMemento for CLIENT only, then the closing
    // brace. DeploymentException can come from the class loading done for the memento methods.
    StringBuffer buf = new StringBuffer();

    deployEJBHeader(buf);
    deployRemove(buf);
    deployEJBBusinessMethods(buf);
    if (DiscoMode.NONE != _discoMode) {
      deployGetMemento(buf);
      if (DiscoMode.CLIENT == _discoMode) {
        deployUpdateFromMemento(buf);
      }
    }
    buf.append("}\n");
    return(buf.toString());
  }
  
  private void deployGetMemento(StringBuffer buf)
    throws DeploymentException
  {
    // getMemento always uses MANDATORY; the descriptor is only consulted for the memento class
    // name.
    TransactionAttribute txAttr = TransactionAttribute.MANDATORY;
    EntityDD entityDD = getEntityDeploymentDescriptor();

    // Loaded through the supplied class loader
    Class mementoObjectClass = IntegratedDriver.loadClass(
      _ejbName,
      "deployGetMemento", 
      deployedDiscoServerEJBObject, 
      false, 
      _classLoader);
      
    // Method object to pass to injectPreInvoke and injectPostInvoke.
    Method getMementoMethod = null;

    // The Method is needed only as input for CodeInjector; a lookup failure surfaces as a
    // RuntimeException rather than a DeploymentException.
    try {
      getMementoMethod = mementoObjectClass.getMethod("getMemento",  
        new Class[] {});
    } 
    catch (Exception e) {
      throw new RuntimeException("Problem getting getMemento Method: " + e);
    }
    
    buf.append("  // 'get memento'.  We need to pick a txn mode\n");
    buf.append("  // and we pick mandatory.  We could be persuaded though ....\n");
    buf.append("  public Memento getMemento() throws RemoteException\n");
    buf.append("  {\n");
    
    String mementoClass = Utilities.generateMementoClassname(entityDD);

    // The injected code declares memento typed as the generated memento class; the body loads the
    // bean with getEntityBean(true) and builds the memento from it.
    CodeInjector.injectPreInvoke
      (buf, getMementoMethod, false /* isSSB */, txAttr, _discoMode, "memento", mementoClass);
    buf.append("// getEntityBean(loadIfFromPool = true)\n");
    buf.append("      final " + getBeanClassName() + " bean = " + "\n" +
               "      " + "(" + getBeanClassName() + ") getEntityBean(true);" + "\n");
    buf.append("      memento = new " + mementoClass + "(bean);" + "\n");
    
    buf.append("    }\n");
    
    // The handling and epilogue use the same Method and attribute as the prologue, so the three
    // injected parts stay consistent.
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, getMementoMethod, false, txAttr.getConstantName(), _discoMode, false);
    
    CodeInjector.injectPostInvoke
      (buf, getMementoMethod, false, txAttr, _discoMode, "memento", mementoClass);
  }

  /**
   * Loads the client EJB object class and the Memento class through the supplied loader in order
   * to look up updateFromMemento(Memento) for CodeInjector. The generated method has no result
   * variable, so null is passed in both the prologue and the epilogue.
   */
  private void deployUpdateFromMemento(StringBuffer buf)
    throws DeploymentException
  {
    EntityDD entityDD = getEntityDeploymentDescriptor();
    TransactionAttribute txAttr = TransactionAttribute.MANDATORY;
    
    // Loaded through the supplied class loader; the Method object is passed
    // to injectPreInvoke and injectPostInvoke.
    Class mementoObjectClass = IntegratedDriver.loadClass(
      _ejbName,
      "deployUpdateFromMemento",
      "com.ibm.oats.disco.client.DiscoClientEJBObject", 
      false, 
      _classLoader);
    
    Class mementoClass = IntegratedDriver.loadClass(
      _ejbName,
      "deployUpdateFromMemento",
      "com.ibm.oats.disco.Memento", 
      false, 
      _classLoader);
      
    Method updateFromMementoMethod = null;

    try {
      updateFromMementoMethod = mementoObjectClass.getMethod("updateFromMemento", new Class[] {mementoClass});
    } 
    catch (Exception e) {
      throw new RuntimeException("Problem getting updateFromMemento Method: " + e);
    }
    
    buf.append("  // 'update from memento'.  We need to pick a txn mode\n");
    buf.append("  // and we pick mandatory.  We could be persuaded though ....\n");
    buf.append("  public void updateFromMemento (final Memento memento) \n    throws RemoteException\n");
    buf.append("  {\n");

    CodeInjector.injectPreInvoke
      (buf, updateFromMementoMethod, false /* isSSB */, txAttr, _discoMode, null);
    // The generated code compares this object's primary key with the memento's using equals and
    // throws IllegalArgumentException on a mismatch, before any state is copied.
    buf.append
      ("final Object ourPrimaryKey = this.getPrimaryKey();\n" +
       "      final Object mementoPrimaryKey = memento.getPrimaryKey();\n" +
       "      if (!ourPrimaryKey.equals(mementoPrimaryKey))\n" +
       "        throw new IllegalArgumentException\n" +
       "          (\"Memento primary key != our primary key\");\n\n");
    buf.append("      // getEntityBean(loadIfFromPool = true)\n");
    buf.append("      final " + getBeanClassName() + " bean = " + "\n" +
               "        " + "(" + getBeanClassName() + ") getEntityBean(true);" + "\n");
    String deployedMementoClass = Utilities.generateMementoClassname(entityDD);
    // The memento is cast to the generated memento class, whose copyStateToEntityBean writes its
    // state into the loaded bean.
    buf.append("      ((" + deployedMementoClass + ") memento).copyStateToEntityBean(bean);" + "\n" +
               "    " + "}" + "\n");
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, updateFromMementoMethod, false, txAttr.getConstantName(), _discoMode, false);
    CodeInjector.injectPostInvoke
      (buf, updateFromMementoMethod, false, txAttr, _discoMode, null);
  }
  
  /* Generate the header part of the bean
   *
   *  public class XYZ extends PVCBMPObject 
   *     implements XYZ 
   */
  private void deployEJBHeader(StringBuffer buf)
  {
    // Comments
    buf.append("//\n");
    buf.append("// GENERATED FILE [" + new Date() + "]" + "\n");
    buf.append("// Created by " + this.getClass().getName() + "\n\n");

    // Look up the package for the ejb object
    buf.append("package ");
    buf.append(getDeployedPackageName());
    buf.append(";\n\n");
    
    // The generated getMemento and updateFromMemento signatures use the simple names Memento and
    // RemoteException, so these imports are emitted whenever DiscoMode is not NONE.
    if (DiscoMode.NONE != _discoMode) {
      buf.append("import " + mementoClassName + ";\n");
      buf.append("import java.rmi.RemoteException;\n");
      buf.append("\n");
    }
    
    // Lookup the class for the ejb object
    buf.append("public class ");
    buf.append(getDeployedBeanClassName());
    buf.append(" extends");
    buf.append ("\n  ");
    // Superclass by mode: SERVER gives deployedDiscoServerEJBObject, CLIENT gives
    // deployedDiscoClientEJBObject, and NONE gives baseBMPEJBClassName.
    if (DiscoMode.SERVER == _discoMode) {
      buf.append(deployedDiscoServerEJBObject);
    } else if (DiscoMode.CLIENT == _discoMode) {
      buf.append(deployedDiscoClientEJBObject);
    } else {
      buf.append(baseBMPEJBClassName);
    }
    
    buf.append ("\n  ");
    // Lookup the required interface
    buf.append(" implements ");
    buf.append(getRemoteInterfaceName());
    buf.append("\n{\n");
    // The generated constructor takes the deployed home class and the primary key and passes both
    // to the superclass.
    buf.append("  public ");
    buf.append (getDeployedBeanClassName()+"\n");
    buf.append (new String("    ("+"final ")+getDeployedHomeClassName()+" home,"+"\n");
    buf.append ("     final Object primaryKey)\n");
    buf.append ("  {\n");
    buf.append ("    super(home, primaryKey);\n");
    buf.append ("  }\n\n");
  }

  /**
   * Emits remove() with no arguments; the attribute is looked up with an empty parameter list and
   * isHome false, so the descriptor's entry for remove on the remote side applies.
   */
  private void deployRemove(StringBuffer buf)
  {
    EntityDD entityDD = getEntityDeploymentDescriptor();

    TransactionAttribute txAttrObjectParm = 
      entityDD.getTransactionAttribute("remove", new String[0], false);
    String txAttrObjectName = txAttrObjectParm.getConstantName();
    buf.append("  public void remove()\n");
    buf.append("    throws javax.ejb.RemoveException, java.rmi.RemoteException\n");
    buf.append("  {\n");
    buf.append(new String("    removeWithTransactionAttribute\n    (") + txAttrObjectName+");\n");
    buf.append("  }\n\n");
  }

  private void deployEJBBusinessMethods(StringBuffer buf)
  {
    // getMethods on an interface also returns inherited methods, so the EJBObject methods are
    // present here and are filtered out by name.
    Method[] methods = getRemoteInterface().getMethods();
    for(int i=0; i<methods.length; ++i) {
      Method method = methods[i];
      // The filter works only on names, so every overload of a listed name, such as any remove, is
      // skipped.
      if(isDelegatedEJBMethod(method)) {
        deployEJBBusinessMethod(buf, method);
      }
    }
  }
  
  /**
   * Emits a method that forwards to the same-named method on the bean from getEntityBean(true).
   * For a method returning int named getBalance, the prologue declares retVal and the body becomes
   * "retVal = ((Bean) getEntityBean(true)).getBalance();". A void setName(String) gives the bare
   * call "((Bean) getEntityBean(true)).setName(p0);".
   */
  private void deployEJBBusinessMethod(StringBuffer buf, Method method)
  {
    Class returnTypeClass = method.getReturnType();
    boolean returnsValue = (!returnTypeClass.equals(void.class));
    EntityDD entityDD = getEntityDeploymentDescriptor();
    TransactionAttribute txAttr = CodeInjector.getTxAttr
      (method, entityDD, false /* isHome */);
    String returnType = Reflector.getClassName(method.getReturnType());
    buf.append("  public ");
    buf.append(returnType);
    buf.append(" ");
    buf.append(method.getName());
    appendPList(buf, method, true /* includeTypes */);
    buf.append("\n    ");
    CodeInjector.appendExceptionList(buf, method.getExceptionTypes());
    buf.append("\n   {\n");
    // Passing null instead of "retVal" makes the prologue and epilogue handle a method without a
    // result; both calls must make the same choice.
    if (returnsValue) {
      CodeInjector.injectPreInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, "retVal");
    }
    else {
      CodeInjector.injectPreInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, null);
    }
    if (returnsValue) {
      buf.append("// getEntityBean(loadIfFromPool = true)\n");
      buf.append("      retVal = ");
    }
    buf.append("((");
    buf.append(getBeanClassName() + ")" + "\n");
    buf.append("        getEntityBean(true)).");
    buf.append(method.getName());
    appendPList(buf, method, false /* includeTypes */);
    buf.append(";\n");
    // Only CLIENT mode emits a log call after the bean call.
    if (DiscoMode.CLIENT == _discoMode) {
      CodeInjector.injectLogMe(buf, "      ", method, "retVal");
    }
    buf.append("    }\n");
    
    CodeInjector.injectPostInvokeExceptionHandling
      (buf, method, false /* isSSB */, txAttr.getConstantName(), _discoMode, false);
    
    if (returnsValue) {
      CodeInjector.injectPostInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, "retVal");
    }
    else {
      CodeInjector.injectPostInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, null);
    }
  }
  
  /**
   * Names parameters by position, so the signature and the forwarding call agree. For a method
   * with two parameters, includeTypes true gives "(T0 p0, T1 p1)", with Ti from
   * Reflector.getClassName, and false gives "(p0, p1)". No parameters gives "()".
   */
  private void appendPList(StringBuffer buf, Method method, boolean includeTypes)
  {
    Class[] parms = method.getParameterTypes();
    buf.append("(");
    for (int i = 0; i < parms.length; ++i) {
      if (includeTypes) {
        buf.append(Reflector.getClassName(parms[i]));
        buf.append(" ");
      }
      buf.append("p");
      buf.append(i);
      // The separator is written after every entry except the last, so no trailing comma appears.
      boolean lastParm = (i == (parms.length-1));
      if (!lastParm) buf.append(", ");
    }
    buf.append(")");
  }
  
  //
  // END of EJBObject generation methods ----------------------------------------
  //
  
  //
  // Start of Home data extraction methods
  //
  
  private void loadCreateMethods()
  {
    // Every home method whose name starts with "create" is collected; a name such as createByName
    // qualifies as well as create.
    Method[] homeMethods = getHomeInterface().getMethods();
    for(int i=0; i<homeMethods.length; ++i) {
      Method method = homeMethods[i];
      if(method.getName().startsWith(homeCreateMethodName)) {
        addHomeCreateMethod(method);
      }
    }
  }

  private void addHomeCreateMethod(Method method)
  {
    _homeCreateMethods.add(method);
  }
  
  private Iterator getHomeCreateMethodsIterator()
  {
    return(_homeCreateMethods.iterator());
  }
  
  /**
   * Finders are home methods starting with "find". A finder is single-result when its return type
   * is assignable from the remote interface, as with the remote interface itself; otherwise it
   * must return exactly java.util.Collection, or an IllegalStateException naming the type is
   * thrown. The check runs before findByPrimaryKey is set apart, so that method must pass it too.
   */
  private void loadFinderMethods()
  {
    Method[] homeMethods = getHomeInterface().getMethods();
    for(int i=0; i<homeMethods.length; ++i) {
      Method method = homeMethods[i];
      if(method.getName().startsWith(homeFinderMethodPrefix)) {
        Class returnType = method.getReturnType();
        boolean singleResultFinder = 
          (returnType.isAssignableFrom(getRemoteInterface()));
        FinderDeployer fd;
        if(singleResultFinder) {
          fd = new SingleResultFinderDeployer(method);
        }
        else {
          // java.util.Collection is resolved once and cached in the static field for all
          // instances; if it could not be found, a NoClassDefFoundError is thrown.
          Class collection = collectionClass;
          if(collection == null) {
            try {
              collection = Class.forName("java.util.Collection");
            }
            catch (ClassNotFoundException cause) {
              NoClassDefFoundError e = new NoClassDefFoundError(cause.getMessage());
              throw e;
            }
            collectionClass = collection;
          }
          if(!returnType.equals(collection)) {
            throw new IllegalStateException
              (message.getString(MID.ERR_BAD_FINDER, method.getReturnType().getName()));
          }
          fd = new MultiObjectFinderDeployer(method);
        }
        // With several findByPrimaryKey overloads, the last one returned by getMethods is kept;
        // its deployer is dropped either way.
        if(method.getName().equals(homeFindByPrimaryKeyMethodName)) {
          _findByPrimaryKeyMethod = method;
        }
        else {
          addHomeFinder(fd);
        }
      }
    }
    if(_findByPrimaryKeyMethod == null) {
      throw new IllegalStateException(message.getString(MID.ERR_NO_FBPK));
    }
  }

  static Class unusedClass;
  /**
   * Lazily filled cache of java.util.Collection, shared by all instances.
   */
  static Class collectionClass;

  /**
   * Inner (non-static) class, so its code uses the outer instance's descriptor, DiscoMode and
   * appendPList. deploy writes the shared signature and wrapper, and each subclass supplies the
   * bean call through deployVariantBody.
   */
  private abstract class FinderDeployer {
    private Method _finderMethod;
    
    protected FinderDeployer(Method finderMethod) {
      _finderMethod = finderMethod;
    }
    
    protected Method getFinderMethod() {
      return(_finderMethod);
    }
    
    /**
     * Prefixes "ejb" and upper-cases the character at index 3, the finder's first letter. For
     * example, findByName gives "ejbfindByName", which becomes "ejbFindByName".
     */
    protected String getBeanFinderMethodName() {
      StringBuffer buf = new StringBuffer();
      buf.append("ejb");
      buf.append(getFinderMethod().getName());
      buf.setCharAt(3, 'F');
      return(buf.toString());
    }
    
    protected void deploy(StringBuffer buf)
    {
      Method method = getFinderMethod();
      buf.append("  public ");
      buf.append(Reflector.getClassName(method.getReturnType()));
      buf.append(" ");
      buf.append(method.getName());
      appendPList(buf, method, true /* includeTypes */);
      buf.append("\n    ");
      CodeInjector.appendExceptionList(buf, method.getExceptionTypes());
      buf.append("\n  {\n");

      EntityDD entityDD = getEntityDeploymentDescriptor();
      TransactionAttribute txAttr = CodeInjector.getTxAttr
        (method, entityDD, true /* isHome */);
      
      // The prologue declares retVal; the finder bean declaration and the variant body are emitted
      // inside the block it opens.
      CodeInjector.injectPreInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, "retVal");
      
      buf.append(getBeanClassName());
      buf.append("  finderBean = \n");
      // The bean used for the finder call comes from getFinderBean, cast to the descriptor's bean
      // class.
      buf.append(new String("    ("+getBeanClassName()) + ") getFinderBean();" + 
                 "\n\n");
      deployVariantBody(buf);
      
      if (DiscoMode.CLIENT == _discoMode) {
        CodeInjector.injectLogMe
          (buf, "    ", method, "retVal");
      }
      
      buf.append("    }\n");
      
      CodeInjector.injectPostInvokeExceptionHandling
        (buf, method, false /* isSSB */, txAttr.getConstantName(), _discoMode, false);
    
      CodeInjector.injectPostInvoke
        (buf, method, false /* isSSB */, txAttr, _discoMode, "retVal");
    }
    
    /*
     *  Emits the call to the bean's finder method and the assignment of retVal.
     */
    protected abstract void deployVariantBody(StringBuffer buf);
  }
  
  /**
   * The bean finder returns one key, which the generated code turns into an EJB object with
   * getEJBObject and casts to the remote interface.
   */
  private class SingleResultFinderDeployer extends FinderDeployer {
    protected SingleResultFinderDeployer(Method method) {
      super(method);
    }
    
    protected void deployVariantBody(StringBuffer buf) {
      Method method = getFinderMethod();
      buf.append("      Object key = \n        finderBean.");
      buf.append(getBeanFinderMethodName());
      appendPList(buf, method, false /* includeTypes */);
      buf.append(";\n");
      buf.append("      // finder succeeded:  find EJBObject for this key\n");
      buf.append("      retVal = (");
      buf.append(getRemoteInterfaceName() + ") getEJBObject(key);\n");
    }
  }
  
  /**
   * The bean finder returns a collection of keys, which the generated code hands to
   * wrapKeyCollection to produce retVal.
   */
  private class MultiObjectFinderDeployer extends FinderDeployer {
    protected MultiObjectFinderDeployer(Method method) {
      super(method);
    }
    
    protected void deployVariantBody(StringBuffer buf) {
      Method method = getFinderMethod();
      
      buf.append("      java.util.Collection keyCollection = \n        finderBean.");
      buf.append(getBeanFinderMethodName());
      appendPList(buf, method, false /* includeTypes */);
      buf.append(";\n");
      buf.append("      retVal =  ");
      buf.append("wrapKeyCollection(" + "keyCollection);\n");
    }
  }
  
  private void addHomeFinder(FinderDeployer fd)
  {
    _homeFinders.add(fd);
  }
  
  private Iterator getHomeFindersIterator()
  {
    return(_homeFinders.iterator());
  }
   
  private Class _remoteInterface = null;
  
  /**
   * Method objects filled by loadCreateMethods and read only through getHomeCreateMethodsIterator.
   */
  private HashSet _homeCreateMethods = new HashSet();
  
  /**
   * FinderDeployer instances, one per finder other than findByPrimaryKey; each is a distinct
   * object, so none are merged.
   */
  private HashSet _homeFinders = new HashSet();

  /**
   * Set by loadFinderMethods and guaranteed non-null once the constructor returns.
   */
  private Method _findByPrimaryKeyMethod = null;
  
  private void setRemoteInterface(Class remoteInterface)
  {
    _remoteInterface = remoteInterface;
  }
  
  private Class getRemoteInterface()
  {
    return(_remoteInterface);
  }
  
  private String getRemoteInterfaceName()
  {
    return(getRemoteInterface().getName());
  }
  
  private Class _remoteHomeInterface = null;
  private void setRemoteHomeInterface(Class remoteHomeInterface)
  {
    _remoteHomeInterface = remoteHomeInterface;
  }
  
  private Class getHomeInterface()
  {
    return(_remoteHomeInterface);
  }
  
  private String getHomeInterfaceName()
  {
    return(getHomeInterface().getName());
  }
  
  private String getDeployedHomeClassName()
  {
    return(_deployedRemoteHomeClassName);
  }
      
  private EntityDD _entityDeploymentDescriptor = null;
  private void setEntityDeploymentDescriptor(EntityDD entDD)
  {
    _entityDeploymentDescriptor = entDD;
  }
  
  private EntityDD getEntityDeploymentDescriptor()
  {
    return(_entityDeploymentDescriptor);
  }
  
  private String _deployedPackageName = null;
  private void setDeployedPackageName(String pkg)
  {
    _deployedPackageName  = pkg;
  }
  
  private String getDeployedPackageName()
  {
    return(_deployedPackageName);
  }
  
  /**
   * Returns the bean implementation class from the descriptor, which the generated code casts to;
   * this differs from getEJBClassName.
   */
  private String getBeanClassName()
  {
    return(_entityDeploymentDescriptor.getEJBClassName());
  }
  
  private String getPrimaryKeyClassName()
  {
    return(_entityDeploymentDescriptor.getPrimaryKeyClassName());
  }
  
  private String getDeployedBeanClassName()
  {
    return(_deployedRemoteObjectClassName);
  }
  
  /**
   * Joins the deployed package and object class with a dot; package p with class X gives "p.X".
   */
  private String getEJBClassName()
  {
    return(getDeployedPackageName() + "." + getDeployedBeanClassName());
  }
  
  private String getDeployedDatasourceJNDIName()
  {
    return(_deployedDatasourceJNDIName);
  }
  
  private String getJNDIHomeName()
  {
    return(_jndiRemoteHomeName);
  }
  //
  // End of Home interface data extraction methods
  //

  //
  // Methods of the EJBObject interface that are not delegated to the bean
  //
  private static void initNonDelegatedEJBMethods()
  {
    _nonDelegatedEJBMethods = new HashSet();
    _nonDelegatedEJBMethods.add("getEJBHome");
    _nonDelegatedEJBMethods.add("getHandle");
    _nonDelegatedEJBMethods.add("getPrimaryKey");
    _nonDelegatedEJBMethods.add("isIdentical");
    _nonDelegatedEJBMethods.add("remove");
  }
  
  /**
   * Depends on the set built by initNonDelegatedEJBMethods, which each constructor runs first.
   */
  private static boolean isDelegatedEJBMethod(Method method)
  {
    return(!_nonDelegatedEJBMethods.contains(method.getName()));
  }
  
  /**
   * Supplies the localized text for the DeploymentException and IllegalStateException messages
   * thrown above.
   */
  private Message message = Message.getInstance();
  private static final boolean _initializeClass = false;
  private static final boolean _isSSB = false;
  private static final boolean isLocal = false;

  private static final String ejbObjectClassName =
    "javax.ejb.EJBObject";
  private static final String baseBMPHomeClassName =
    "com.ibm.pvc.txncontainer.internal.entity.PVCBMPHome";
  
  private static final String baseBMPEJBClassName =
    "com.ibm.pvc.txncontainer.internal.entity.PVCBMPObject";

  private static final String 
    deployedDiscoClientEJBObject = "com.ibm.oats.disco.client.DiscoClientEJBObject";
  private static final String deployedDiscoServerEJBObject = "com.ibm.oats.disco.DiscoEJBObject";
  private static final String discoHomeClassName = "com.ibm.oats.disco.client.DiscoClientEJBHome";

  private static final String pvcEntityContextClassName =
    "com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext";
  
  private static final String mementoClassName = "com.ibm.oats.disco.Memento";

  /**
   * These prefix names also match longer names; since "findByPrimaryKey" starts with "find", it is
   * first handled as a finder and then set apart.
   */
  private static final String homeCreateMethodName = "create";
  private static final String homeFinderMethodPrefix = "find";
  private static final String homeFindByPrimaryKeyMethodName = "findByPrimaryKey";
  private static final String finderException = 
    "javax.ejb.FinderException";
      
  private static HashSet _nonDelegatedEJBMethods = null;

  // Class loader passed in on construction so that it can be used to load classes needed for the
  // generation of code.
  private final ClassLoader _classLoader;

  /**
   * Assigned in the constructor after their null checks, so they are non-null on any constructed
   * instance.
   */
  private String _deployedRemoteHomeClassName = null;
  private String _deployedRemoteObjectClassName = null;
  private String _ejbName;
  private String _deployedDatasourceJNDIName = null;
  private String _jndiRemoteHomeName = null;
  
  /**
   * Chooses among NONE, SERVER and CLIENT output: superclasses, memento methods, imports and log
   * calls.
   */
  private DiscoMode _discoMode = null;
}
