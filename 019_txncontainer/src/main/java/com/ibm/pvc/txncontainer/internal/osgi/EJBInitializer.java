package com.ibm.pvc.txncontainer.internal.osgi;

import com.ibm.pvc.txncontainer.internal.entity.EntityBeanManager;
import com.ibm.pvc.txncontainer.internal.ssb.SSBBeanManager;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DeploymentConstants;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Reads the deployment meta-data of EJBs and binds their homes in JNDI.
 * 
 */
public class EJBInitializer {

  /**
   * Only static methods are offered, so no instance is ever created.
   */
  private EJBInitializer() {}


  /**
   * This method takes the name of a jar file and calls initializeEJBs(Dictionary) with
   * a <code>Properties</code> object containing the meta-data extracted from the jar.
   * 
   * @param   jarFileName       The filename for the jar file
   * @throws  IllegalArgumentException if an error occurs trying to read the
   *          "META-INF/ejb-jar.properties" file or to load it into a
   *          {@link Properties} object.
   *
   * @see #uninitializeEJBs(Object)
   */
  public static void initializeEJBs(String jarFileName) {

    ZipFile jarFile = null;
    try {
      // A jar that cannot be opened is reported as IllegalArgumentException with message 5303,
      // carrying the file name and the cause.
      jarFile = new ZipFile(jarFileName);
    } catch (IOException e) {
      throw new IllegalArgumentException(
                      _message.getString(MID.ERR_DEPLOYING_EJB_HOMES,new Object[] {jarFileName, e}));
    }
      
    // The deployment metadata is always read from this fixed entry inside the jar.
    ZipEntry customDDEntry = jarFile.getEntry("META-INF/ejb-jar.properties");
    InputStream customDDStream = null;
      
    try {
      if (customDDEntry == null) {
        throw new FileNotFoundException("META-INF/ejb-jar.properties");
      }
      customDDStream = jarFile.getInputStream(customDDEntry);
      Properties ejbProperties = new Properties();
      ejbProperties.load(customDDStream);
      // Properties is a Dictionary, so the loaded file goes straight to the Dictionary overload;
      // its returned token is dropped, so this overload gives callers nothing to pass to
      // uninitializeEJBs.
      initializeEJBs(ejbProperties);
      customDDStream.close();
    } catch (IOException e) {
        throw new IllegalArgumentException(
                       _message.getString(MID.ERR_DEPLOYING_EJB_HOMES, new Object[] {jarFileName, e}));
    } finally {
      if (customDDStream != null) {
        try {
          customDDStream.close();
        } catch (IOException e) {
        }
      }
      try {
        jarFile.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * <p>This method deploys the specified EJBs and binds their prebound JNDI 
   * names to their home instances.</p> 
   *
   * The <code>Dictionary</code> containing the EJB meta-data contains
   * for each EJB elements such as:
   * <ul>
   * <li>pvc-ejb-type:  A string representing the type of the EJB</li>
   * <li>pvc-deployed-home: A string representing the class 
   *       name of the EJB's remote home.</li>
   * <li>pvc-deployed-home-jndi-name: A string representing the prebound JNDI 
   *       name for the EJB's remote home.</li>
   * </ul>
   *
   * These properties must be consecutively indexed in the order the EJBs were 
   * provided. If a bean type is not supported an 
   * <code>IllegalArgumentException</code> is thrown.
   * 
   * @param   props     The <code>Dictionary</code> representing the meta data 
   *                    contained in the jar. 
   * @return  A <code>java.util.HashSet</code> of the bound JNDI names as 
   *          <code>String</code>s
   * @throws  IllegalArgumentException if a bean type is not supported.
   *
   * @see #uninitializeEJBs(Object)
   */
  public static Object initializeEJBs(Dictionary props) {

    // This set is the token for uninitializeEJBs and holds every JNDI name bound by this call;
    // being a set, a repeated name is held once.
    HashSet jndiNameList = new HashSet();
    // Beans come back in index order 0, 1, 2 and so on, ending at the first missing index.
    Collection nameHomeList = extractData(props);
    Iterator iterator = nameHomeList.iterator();
    JNDIHomeClassAssoc assoc = null;
    BeanType beanType = null;

    while (iterator.hasNext()) {
      
      assoc = (JNDIHomeClassAssoc)iterator.next();

      // Names are collected before the bind below. If any bean fails and throws, homes bound for
      // earlier beans stay bound and no token is returned.
      if (assoc.getLocalHomeClassName() != null) {
        jndiNameList.add(assoc.getLocalHomeJNDIName());
      }
      if (assoc.getRemoteHomeJNDIName() != null) {
        jndiNameList.add(assoc.getRemoteHomeJNDIName());
      }

      beanType = assoc.getBeanType();
    
      // Only SSB and BMP beans are deployed; any other type is logged and rejected with
      // IllegalArgumentException at that bean.
      if (BeanType.SSB == beanType) {
        createAndBindSSBHomes(assoc);
      } else if (BeanType.BMP == beanType) {
        createAndBindBMPHomes(assoc);
      } else {
        String msg = _message.getString(MID.ERR_EJBTYPE_NOT_SUPPORTED,new Object[] {assoc.getBeanClassName(), beanType});
        if (_logError) { _logger.log(LogPriority.ERROR, msg); }
        throw new IllegalArgumentException(msg);
      }
    }

    // Create and bind any declared link table implementations.
    Collection jndiLinkTableList = (Collection)createAndBindLinkTables(props);
    // Link tables are bound after all homes, and their names join the same token, so one
    // uninitializeEJBs call unbinds both.
    if (jndiLinkTableList.size() > 0) {
      jndiNameList.addAll(jndiLinkTableList);
    }

    // The iterator is released only when it implements IDisposable; otherwise there is nothing to
    // release.
    if (iterator instanceof IDisposable) {
        ((IDisposable)iterator).dispose();
    }

    // Returned as a plain Object so callers treat it as an opaque token; uninitializeEJBs accepts
    // it only as a HashSet.
    return (jndiNameList);
  }


  /**
   * Unbinds all JNDI names contained in the token returned by
   * initializeEJBs(Dictionary).
   */
  public static void uninitializeEJBs(Object token) {

    Context jndiContext = JNDISingleton.getSingleton().getContext();
  
    // Only the HashSet built by initializeEJBs(Dictionary) is accepted; any other token type is
    // logged and rejected.
    if (!(token instanceof HashSet)) {
      String msg = _message.getString(MID.ERR_INVALID_TOKEN,
                                      token.getClass().getName());
      if (_logError) { _logger.log(LogPriority.ERROR, msg); }
      throw new IllegalArgumentException(msg);
    } else {

      HashSet jndiNameList = (HashSet)token;
      // The names are copied to an array first, so unbinding walks a fixed snapshot of the set.
      Object[] jndiNames = jndiNameList.toArray();

      // Unbinding stops at the first name that fails. Names after it stay bound, and the failure
      // surfaces as IllegalStateException with message 5311.
      for (int i = 0; i < jndiNames.length; i++) {
        try {
          jndiContext.unbind( (String)jndiNames[i] );
        } catch (NamingException e) {
          String msg = _message.getString(MID.ERR_UNBIND_EJB_HOMES_LINK_TABLES, new Object[] {jndiNames[i]});
          if (_logError) {_logger.log(LogPriority.ERROR, msg, e);}
          throw new IllegalStateException(msg);
        }
      }
    }
    return ;
  }


  //************************************************************************//

  /**
   * Given the EJB meta data, this method will instantiate and bind any
   * declared link table bean implementatiions.
   */
  protected static Object createAndBindLinkTables(Dictionary props) {

    Object linkTable = null;
    // This is a list, not a set, so a repeated JNDI name appears twice; initializeEJBs folds the
    // names into its HashSet.
    Collection jndiNameList = new Vector();
    Collection linkTables = extractTables(props);
    Iterator linkIterator = linkTables.iterator();
    JNDILinkTableClassAssoc assoc = null;
    Context jndiContext = JNDISingleton.getSingleton().getContext();

    while (linkIterator.hasNext()) {

      assoc = (JNDILinkTableClassAssoc)linkIterator.next();

      String jndiName = assoc.getLinkTableJNDIName();
      String className = assoc.getLinkTableClassName();

      jndiNameList.add(jndiName);

      Class linkTableClass = null;
      try {
        // ReflectorUtils.forName reports a class it cannot load with IllegalArgumentException;
        // that is rethrown with message 6519 naming the class.
        linkTableClass = ReflectorUtils.forName(className);
      } catch(IllegalArgumentException e) {
        String msg = _message.getString(MID.CANT_FIND_LINKTABLE_CLASS, new Object[] {className});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalArgumentException(msg);
      }
      // create an instance
      try {
        // Class.newInstance needs an accessible no-argument constructor; any failure here becomes
        // IllegalStateException with message 6518.
        linkTable = linkTableClass.newInstance();
      } catch (Exception e) {
        String msg = _message.getString(MID.UNABLE_CREATE_LINKTABLE, new Object[] {jndiName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalStateException(msg);
      }

      try {
        // bind, unlike rebind, fails when the name is already bound, and that case ends up as
        // message 6517.
        jndiContext.bind(jndiName, linkTable); 
      } catch (NamingException e) {
        String msg = _message.getString(MID.UNABLE_BIND_LINKTABLE_TO_JNDI, new Object[] {jndiName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalStateException(msg);
      }
    }

    if (linkIterator instanceof IDisposable) {
        ((IDisposable)linkIterator).dispose();
    }
    return (jndiNameList);
  }


  /**
   * This method creates the local and remote homes for an EntityBean.
   */
  protected static void createAndBindBMPHomes(JNDIHomeClassAssoc assoc) {

    String localHomeJNDIName = assoc.getLocalHomeJNDIName();
    String localHomeClassName = assoc.getLocalHomeClassName();
    String remoteHomeJNDIName = assoc.getRemoteHomeJNDIName();
    String remoteHomeClassName = assoc.getRemoteHomeClassName();
    String entityBeanClassName = assoc.getBeanClassName();
    EntityBeanManager entityBeanManager = null;

    // Either home class name may be null when the properties omit it, so the manager gets both as
    // found.
    entityBeanManager = new EntityBeanManager(localHomeClassName,
                                              remoteHomeClassName,
                                              entityBeanClassName);

    Context jndiContext = JNDISingleton.getSingleton().getContext();

    EJBLocalHome localHome = entityBeanManager.getLocalHome();

    // A home is bound only when the manager produced one, so a bean with just a remote home skips
    // the local bind.
    if (localHome != null) { // If a local home loaded...
      try {
        jndiContext.bind(localHomeJNDIName, localHome); 
      } catch (NamingException e) {
        String msg = _message.getString(MID.ERR_BIND_EJB_LOCAL_HOME, new Object[] {localHomeJNDIName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalArgumentException(msg);
      }    
    }

    EJBHome remoteHome = entityBeanManager.getRemoteHome();
    
    if (remoteHome != null) { // If a remote home loaded...
      // Any Exception from the remote bind is caught here, not only NamingException, and all of
      // them map to message 5309.
      try {
        jndiContext.bind(remoteHomeJNDIName, remoteHome); 
      } catch (Exception e) {
        String msg = _message.getString(MID.ERR_BIND_EJB_REMOTE_HOME, new Object[] {remoteHomeJNDIName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalArgumentException(msg);
      }    
    }  
  }


  /**
   * This method creates the local and remote homes for a SessionBean.
   */
  protected static void createAndBindSSBHomes(JNDIHomeClassAssoc assoc) {

    String localHomeJNDIName = assoc.getLocalHomeJNDIName();
    String localHomeClassName = assoc.getLocalHomeClassName();
    String remoteHomeJNDIName = assoc.getRemoteHomeJNDIName();
    String remoteHomeClassName = assoc.getRemoteHomeClassName();
    String sessionBeanClassName = assoc.getBeanClassName();
    SSBBeanManager ssbBeanManager = null;

    // This follows the same steps and messages as createAndBindBMPHomes; keep the two in step when
    // changing either.
    ssbBeanManager = new SSBBeanManager(localHomeClassName,
                                        remoteHomeClassName,
                                        sessionBeanClassName);

    Context jndiContext = JNDISingleton.getSingleton().getContext();

    EJBLocalHome localHome = ssbBeanManager.getLocalHome();

    if (localHome != null) { // If a local home loaded...
      try {
        jndiContext.bind(localHomeJNDIName, localHome); 
      } catch (NamingException e) {
        String msg = _message.getString(MID.ERR_BIND_EJB_LOCAL_HOME, new Object[] {localHomeJNDIName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalArgumentException(msg);
      }    
    }

    EJBHome remoteHome = ssbBeanManager.getRemoteHome();
    
    if (remoteHome != null) { // If a remote home loaded...
      try {
        jndiContext.bind(remoteHomeJNDIName, remoteHome); 
      } catch (Exception e) {
        String msg = _message.getString(MID.ERR_BIND_EJB_REMOTE_HOME, new Object[] {remoteHomeJNDIName});
        if (_logError) { _logger.log(LogPriority.ERROR, msg, e); }
        throw new IllegalArgumentException(msg);
      }    
    }    
  }


  //************************************************************************//


  /**
   * This nested class serves as a container data structure from
   * a bean type to its associated meta-data.
   */
  static class JNDIHomeClassAssoc {

       /**
        * The last argument is the bean class name for session beans as well as entity beans.
        */
       JNDIHomeClassAssoc(BeanType beanType,
                          String remoteHomeJNDIName,
                          String remoteHomeClassName,
                          String localHomeJNDIName,
                          String localHomeClassName,
                          String entityBeanClassName) {
         _beanType           = beanType;
         _remoteHomeJNDIName = remoteHomeJNDIName;
         _remoteHomeClassName = remoteHomeClassName;
         _localHomeJNDIName  = localHomeJNDIName;
         _localHomeClassName = localHomeClassName;
         _beanClassName       = entityBeanClassName;
       }

       BeanType getBeanType() {
         return _beanType;
       }

       String getRemoteHomeJNDIName() {
         return _remoteHomeJNDIName;
       }

       String getRemoteHomeClassName() {
         return _remoteHomeClassName;
       }

       String getLocalHomeJNDIName() {
         return _localHomeJNDIName;
       }

       String getLocalHomeClassName() {
         return _localHomeClassName;
       }

       String getBeanClassName() {
         return _beanClassName;
       }

       private BeanType _beanType           = null;
       private String  _remoteHomeJNDIName  = null;
       private String  _remoteHomeClassName = null;
       private String  _localHomeJNDIName   = null;
       private String  _localHomeClassName  = null;
       private String  _beanClassName       = null;
  }

  /*
   * This nested class serves as a container data structure from a 
   * specific LinkTable implementation class to its associated JNDI name.
   */
  static class JNDILinkTableClassAssoc {
      /**
       * The argument order is the class name first, then the JNDI name.
       */
      JNDILinkTableClassAssoc(String linkTableClassName, 
                              String linkTableJNDIName) {
          _linkTableClassName = linkTableClassName;
          _linkTableJNDIName  = linkTableJNDIName;
      }
      public String getLinkTableClassName() {
          return _linkTableClassName;
      }
      public String getLinkTableJNDIName() {
          return _linkTableJNDIName;
      }
      private String _linkTableClassName = null;
      private String _linkTableJNDIName = null;
  }

  //************************************************************************//


  /**
   * This method will extract the EJB meta-data from the deployment
   * <code>Dictionary</code> utilizing the key constants specific to the
   * current layout of a <i>ejb-jar.properties</i> meta-data file.
   */
  static Collection extractData(Dictionary props) {

      Collection retVal = new Vector();

      BeanType beanType = null;
      String remoteHomeJNDIName = null;
      String localHomeJNDIName = null;
      String deployedRemoteHomeClassName = null;
      String deployedLocalHomeClassName = null;
      String deployedPackageName = null;
      String EJBClassName = null;

      int beanIndex = 0;
      String value = null;

      // Indices start at 0 and must be consecutive. The first index without pvc-ejb-type ends the
      // scan, so keys .0, .1 and .3 deploy only beans 0 and 1.
      do {
        value =(String)props.get("pvc-ejb-type."+beanIndex);

        if (value == null) {	
            break;
        }
        
        beanType = BeanType.fromString(value);
        
        // The remaining keys are optional per bean; a missing one is passed on as null.
        remoteHomeJNDIName =
          (String)props.get("pvc-deployed-home-jndi-name."+beanIndex);
        
        localHomeJNDIName =
          (String)props.get("pvc-deployed-local-home-jndi-name."+beanIndex);
        
        deployedRemoteHomeClassName =
          (String)props.get("pvc-deployed-home."+beanIndex);

        deployedLocalHomeClassName =
          (String)props.get("pvc-deployed-local-home."+beanIndex);

        deployedPackageName =
          (String)props.get("pvc-deployed-package."+beanIndex);

        EJBClassName =
          (String)props.get("ejb-class."+beanIndex);
        
        addHomesToCollection(retVal,
                             beanType,
                             remoteHomeJNDIName,
                             localHomeJNDIName,
                             deployedPackageName,
                             deployedRemoteHomeClassName,
                             deployedLocalHomeClassName,
                             EJBClassName);

        beanIndex++;

      } while (true);

      return ( retVal );
  }


  /**
   * This method will extract the link table meta-data from the deployment
   * <code>Dictionary</code> utilizing the key constants specific to the
   * current layout of a <i>ejb-jar.properties</i> meta-data file.
   */
  static Collection extractTables(Dictionary props) {

      Collection collection = new Vector();
      JNDILinkTableClassAssoc assoc = null;

      String linkTableClassName = null;
      String linkTableJNDIName  = null;

      int tableIndex = 0;

      do {
        // The JNDI name is read before the check below. Only a missing link-table.N ends the scan,
        // so a class name without a JNDI name still yields an entry whose name is null.
        linkTableClassName = (String)props.get("link-table."+tableIndex);
        linkTableJNDIName =
          (String)props.get(DeploymentConstants.LINK_TABLE_JNDI_NAME_ELEMENT
                             +"."+tableIndex);

        if (linkTableClassName == null) {
            break;
        }
        assoc = new JNDILinkTableClassAssoc(linkTableClassName,
                                            linkTableJNDIName);
        collection.add(assoc);
        tableIndex++;
      } while (true);

      return (collection);
  }


  /**
   * Utility method to add the meta-data to the Collection.
   */
  private static void addHomesToCollection(Collection homes,
                                           BeanType beanType,
                                           String remoteHomeJNDIName,
                                           String localHomeJNDIName,
                                           String deployedPackageName,
                                           String deployedRemoteHomeClassName,
                                           String deployedLocalHomeClassName,
                                           String entityBeanClassName) {
    
      String qualifiedRemoteHomeClassName = deployedRemoteHomeClassName;
      String qualifiedLocalHomeClassName = deployedLocalHomeClassName;
      JNDIHomeClassAssoc assoc = null;

      // The package is prefixed only when both it and the class name are non-empty. For example,
      // package "a.b" and home "XHome" give "a.b.XHome". A missing package leaves the name as
      // given.
      if (!StringUtils.isEmpty(qualifiedRemoteHomeClassName) 
           && !StringUtils.isEmpty(deployedPackageName))
           qualifiedRemoteHomeClassName = deployedPackageName +
                                          "." +
                                          deployedRemoteHomeClassName;

      // The same prefixing rule applies to the local home class name.
      if (!StringUtils.isEmpty(qualifiedLocalHomeClassName) 
           && !StringUtils.isEmpty(deployedPackageName))
           qualifiedLocalHomeClassName  = deployedPackageName +
                                          "." + 
                                          deployedLocalHomeClassName;
                                      
      assoc = new JNDIHomeClassAssoc(beanType,
                                     remoteHomeJNDIName,
                                     qualifiedRemoteHomeClassName,
                                     localHomeJNDIName,
                                     qualifiedLocalHomeClassName,
                                     entityBeanClassName);
      
      homes.add(assoc);
  }


  // ******************* Message Class Members ***************************
  private static Message _message = Message.getInstance();

  private static Logger _logger = LogManagerFactory.getLogger(EJBInitializer.class);

  private static final boolean _logFatal = LogManagerFactory.shouldLogFatal(EJBInitializer.class);
  private static final boolean _logError = LogManagerFactory.shouldLogError(EJBInitializer.class);
  private static final boolean _logWarning = LogManagerFactory.shouldLogWarning(EJBInitializer.class);
  private static final boolean _logInfo = LogManagerFactory.shouldLogInfo(EJBInitializer.class);
  private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(EJBInitializer.class);
  private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(EJBInitializer.class);

}
