/*
 * Generates, as one Java source string, a subclass of one entity bean class that persists the
 * bean's CMP fields through hand-written JDBC. The constructor reads the deployment info and the
 * descriptor into fixed per-bean state: field lists, primary key columns and relationships. doIt
 * then calls the generate* helpers in a set order, and each appends its section to one shared
 * StringBuffer: header, lifecycle methods, finders, jdbcCreate/Load/Store/Remove, CMP/CMR
 * accessors, utilities, fields and the closing brace. SQL is emitted as static string constants
 * whose "?" placeholders must line up with the bind order the jdbc* bodies emit. Disconnection
 * mode adds client- or server-side change-tracking code, and EJB 2.0 adds concrete accessors and a
 * dirty flag.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.RelationshipType;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationships;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.JDBCUtils;
import com.ibm.pvc.txncontainer.internal.util.JavaJDBCType;
import com.ibm.pvc.txncontainer.internal.util.MethodSyntax;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.DBType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/************************************************************************
 * This class generates the source code of a JDBC subclass of an
 * entity bean class (Bean Managed Persistence).
 */
public
class
GenerateJDBC
{
  // protected static final variables
  // =============================================================
  // generated-code snippets
  protected static final String JDBC_CREATE              = "jdbcCreate()";
  protected static final String JDBC_LOAD                = "jdbcLoad()";
  protected static final String JDBC_STORE               = "jdbcStore()";
  protected static final String JDBC_REMOVE              = "jdbcRemove()";
  /**
   * Call expression on the generated accessor, which casts _ctx to the container's context type
   * and throws IllegalStateException when no context is set.
   */
  protected static final String GET_ENTITY_CONTEXT       = "pvcGetEntityContext()";
  protected static final String CUD_ENUM                 = "com.ibm.oats.disco.replication.CUDEnum";
  protected static final String GENERATE_PRIMARY_KEY     = "generatePrimaryKey()";
  /**
   * Carries its own double quotes because it is pasted into generated source as a Java string
   * literal, concatenated after the where clause; the leading space keeps it apart from the last
   * "= ?".
   */
  protected static final String FOR_UPDATE               = "\" for update\"";
  /**
   * Name of the generated EJB 2.0 dirty flag: stateChange sets it, ejbStore writes the row only
   * when it is set, and ejbCreate clears it after the insert.
   */
  protected static final String IS_PERSISTENT_STATE_CHANGED = "_isPersistentStateChanged";
  /**
   * Name of the generated client-mode flag; while it is true, stateChange makes no further change
   * records for the instance.
   */
  protected static final String CREATED_SNIFF_RECORD     = "_createdSniffRecord";
  protected static final String MEMENTO                  = "com.ibm.oats.disco.Memento";

  // container classes
  protected static final String DS_HOME  = "com.ibm.pvc.txncontainer.DataSourceHome";
  protected static final String BMP_BASEHOME = "com.ibm.pvc.txncontainer.internal.entity.BMPBaseHome";
  protected static final String CMR_UTILS = "com.ibm.pvc.txncontainer.internal.entity.CMRUtilities";
  protected static final String NARY_COLLECTION = "com.ibm.pvc.txncontainer.internal.entity.NaryCollection";
  protected static final String NARY_SET = "com.ibm.pvc.txncontainer.internal.entity.NarySet";
  protected static final String LINK_TABLE = "com.ibm.pvc.txncontainer.internal.entity.LinkTable";
  protected static final String PVCBMPHOME = "com.ibm.pvc.txncontainer.internal.entity.PVCBMPHome";
  protected static final String PVC_ENTITY_CONTEXT = "com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext";
  protected static final String COLLECTION = "collection";
  /**
   * Ends with "." so that the next emitted line, TRACK_CUDOP, continues the same call chain on the
   * sniffer singleton.
   */
  protected static final String CLIENT_EJBSNIFFER =
    "com.ibm.oats.disco.client.replication.ClientEJBSniffer.getSingleton().";
  protected static final String SERVER_EJBSNIFFER =
    "com.ibm.oats.disco.server.TxnToESDCollection.getSingleton().";
  /**
   * Left open on purpose: the generators append the CUDEnum constant and ");" on the following
   * line, and the generated class must provide getHomeJndiName.
   */
  protected static final String TRACK_CUDOP =
    "trackCUDOp(getHomeJndiName(), memento, ";
  protected static final String STATE_CHANGE = "stateChange()";

  /** The name of the primary key variable in the generated code. */
  protected static final String KEY_VARIABLE_NAME = "key";

  /**
   * Passed as the column-prefix argument to Utilities.generateJDBCGetter when jdbcLoad reads
   * result columns.
   */
  protected static final String NULL_DBCOLUMN_PREFIX = null;

  // private static variables
  // =============================================================
  private static final boolean _initializeClass = false;

  // ivars
  // =============================================================
  private final BMPDeploymentInfo _bmpDeploymentInfo;
  private final DeploymentDescriptor _dd;
  private final DiscoMode _discoMode;
  private final EJBVersion _ejbVersion;
  private final String _datasourceName;
  private final String _deploymentPackage;
  private final DBType _dbType;
  private final EntityDD _entityDD;
  /** My EJB name. */
  private final String _myEJBName;
  /** All relationships. */
  private final Relationships _relationships;
  /** Relationships for this current bean. */
  private final Set _myRelationships;
  /**  All relationships that include this current bean as
    *  a participant. */
  private final Set _myParticipatingRelationships;
  /** All CMP field names. */
  private final String[] _cmpFields;
  /**
   * DB column names of the primary key CMP fields, in CMP-field order; element i corresponds to
   * _pkFieldsAsIvars[i], and together they drive the where clause of every SQL constant.
   */
  private final String[] _pkFieldsAsDBColumns;
  private final String[] _pkFieldsAsIvars;
  /**
   * True when the descriptor names a primkey-field: the key object is then that one field's value,
   * otherwise a key class whose public fields mirror the PK ivars.
   */
  private final boolean _isPrimKeyFieldName;
  /** The package-qualified name of the primary key class. */
  private final String _keyClass;
  /** The bean class. */
  private final Class _beanClass;
  /** The name of the JDBC subclass. */
  private final String _jdbcClass;
  /** true if all the CMP fields are primary key fields. */
  private final boolean _onlyPKFields;
  /**
   * Source of the datasource name, table name, generated class name and the finder helper class
   * names.
   */
  private final JDBCInfo _jdbcInfo;
  private final String _tableName;
  private final ClassLoader _classLoader;

  // construction
  // =============================================================
  /** Construction is on a per-bean basis. */
  public
  GenerateJDBC
  (final BMPDeploymentInfo bmpDeploymentInfo,
  final EJBVersion ejbVersion,
  final DBType dbType,
  final DiscoMode discoMode,
  final ClassLoader classLoader)
  throws DeploymentException
  {
    _bmpDeploymentInfo = bmpDeploymentInfo;
    _ejbVersion = ejbVersion;
    _dbType = dbType;
    _discoMode = discoMode;
    _classLoader = classLoader;
    _deploymentPackage = _bmpDeploymentInfo.getDeploymentPackage();
    _entityDD = (EntityDD) _bmpDeploymentInfo.getBeanDD();
    _myEJBName = _entityDD.getEJBName();
    _keyClass = _entityDD.getPrimaryKeyClassName();
    _isPrimKeyFieldName = _entityDD.getPrimaryKeyFieldName() != null;
    final String beanClassName = _entityDD.getEJBClassName();
    _jdbcInfo = _bmpDeploymentInfo.getJDBCInfo();
    _datasourceName = _jdbcInfo.getDatasourceName();
    _tableName = _jdbcInfo.getTablename();
    _jdbcClass = _jdbcInfo.getJDBCClass();
    // The bean class is loaded through the supplied loader; later generators reflect on it for
    // ejbCreate, ejbRemove and the CMP/CMR accessor signatures.
    _beanClass = IntegratedDriver.loadClass
    (_myEJBName,
    "generating jdbc version of bean class",
    beanClassName,
    false,
    _classLoader);
    // _cmpFields
    final Iterator cmpFields = _entityDD.getCMPFieldNames().iterator();
    // This array order fixes the column order of createSQL and the parameter indexes that
    // jdbcCreate binds.
    final List storeSet = new ArrayList();
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      storeSet.add(cmpField);
    }
    _cmpFields = (String[]) storeSet.toArray(new String[0]);
    // _pkFieldsAsDBColumns
    final Iterator cmpFieldsForPKColumns = _entityDD.getCMPFieldNames().iterator();
    final List pkColumns = new ArrayList();
    while (cmpFieldsForPKColumns.hasNext()) {
      final String cmpField = (String) cmpFieldsForPKColumns.next();
      final boolean isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (isPK) {
        final String dbColName = _bmpDeploymentInfo.getDBColumnName(cmpField);
        pkColumns.add(dbColName);
      }
    }
    _pkFieldsAsDBColumns = (String[]) pkColumns.toArray(new String[0]);
    // _pkFieldsAsIvars
    final Iterator cmpFieldsForPKIvars = _entityDD.getCMPFieldNames().iterator();
    final List pkIvars = new ArrayList();
    while (cmpFieldsForPKIvars.hasNext()) {
      final String cmpField = (String) cmpFieldsForPKIvars.next();
      final boolean isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (isPK) {
        pkIvars.add(cmpField);
      }
    }
    _pkFieldsAsIvars = (String[]) pkIvars.toArray(new String[0]);
    // Example: fields id and name with only id as PK give 1 versus 2, so false. When every field
    // is a PK field, the load/store SQL and methods are left out because there is nothing non-key
    // to select or update.
    if (_pkFieldsAsIvars.length == _cmpFields.length) {
      _onlyPKFields = true;
    } else {
      _onlyPKFields = false;
    }
    _dd = _entityDD.getDD();
    // _relationships
    _relationships = _dd.getRelationships();
    // Without a relationships section both sets are empty, so the relationship generators emit no
    // CMR accessors, ivars or removal code.
    if (_relationships != null) {
      _myRelationships = _relationships.getRelationships(_myEJBName);
      _myParticipatingRelationships = _relationships.getParticipatingRelationships(_myEJBName);
    }
    else {
      _myRelationships = new HashSet();
      _myParticipatingRelationships = new HashSet();
    }

  }// construction

  /************************************************************************\
   *************************** Public API *********************************
  \************************************************************************/
  // =============================================================
  // Public Instance Methods
  // =============================================================
  /** Generates the whole source of the JDBC subclass. */
  public
  String
  doIt()
  throws DeploymentException
  {
    // Both branches emit the same sections in the same order, except that the all-PK branch leaves
    // out jdbcLoad and jdbcStore. The ejbLoad, ejbStore and SQL constants generated for that case
    // do not refer to them.
    final StringBuffer buf = new StringBuffer();
    if (_onlyPKFields) {
      generateHeader(buf);
      generateCreateMethods(buf);
      // Only client mode gets ejbCreate(memento) and its matching ejbPostCreate, whose parameter
      // type comes from Utilities.generateMementoClassname.
      if (_discoMode == DiscoMode.CLIENT) {
        generateCreateFromMementoMethods(buf);
      }
      generatePassivateMethod(buf);
      generateLoadMethod(buf);
      generateStoreMethod(buf);
      generateRemoveMethod(buf);// includes relationships' remove
      generateFindByPrimaryKey(buf);
      generateFinderMethods(buf);
      generateCtxMethods(buf);
      generateJDBCCreate(buf);
      generateJDBCRemove(buf);
      if (isEJB20()) {
        try {
          // Reflection failures while building the CMP/CMR accessors, such as a missing getter or
          // setter, are rethrown unchecked with the bean class name and the trace text.
          generateConcretePersistenceSchema(buf);
        } catch (Exception e) {
          throw new RuntimeException("Problem generating concrete persistence schema for "
                                     + _bmpDeploymentInfo.getBeanDD().getEJBClassName() + ": " + PVCUtils.dumpTrace(e));
        }
      }
      generateUtils(buf);
      // Fields are appended after the methods, which Java permits; the trailer then closes the
      // class body that the header opened.
      generateIvars(buf);
      generateTrailer(buf);
    } else {
      generateHeader(buf);
      generateCreateMethods(buf);
      if (_discoMode == DiscoMode.CLIENT) {
        generateCreateFromMementoMethods(buf);
      }
      generatePassivateMethod(buf);
      generateLoadMethod(buf);
      generateStoreMethod(buf);
      generateRemoveMethod(buf);// includes relationships' remove
      generateFindByPrimaryKey(buf);
      generateFinderMethods(buf);
      generateCtxMethods(buf);
      generateJDBCCreate(buf);
      generateJDBCLoad(buf);
      generateJDBCStore(buf);
      generateJDBCRemove(buf);
      if (isEJB20()) {
        try {
          generateConcretePersistenceSchema(buf);
        } catch (Exception e) {
          throw new RuntimeException("Problem generating concrete persistence schema for "
                                     + _bmpDeploymentInfo.getBeanDD().getEJBClassName() + ": " + PVCUtils.dumpTrace(e));
        }
      }
      generateUtils(buf);
      generateIvars(buf);
      generateTrailer(buf);
    }
    return buf.toString();
  }// doIt

  /************************************************************************\
   *************************** Protected API ******************************
  \************************************************************************/
  // =============================================================
  // Helpers
  // =============================================================
  /**  Header includes package and import stmts, and the class defn. */
  protected
  void
  generateHeader(final StringBuffer buf)
  {
    buf.append("//\n");
    // The timestamp makes each run's output differ, even for identical input.
    buf.append("// GENERATED FILE [" + new Date() + "]" + "\n");
    buf.append("// Created by " + getClass().getName() + "\n");
    if (_discoMode != DiscoMode.NONE) {
      buf.append("// Disconnection mode: " + _discoMode);
    }// if
    buf.append("\n\n");
    buf.append("package ");
    buf.append(_deploymentPackage + ";" + "\n\n");
    generateImportStatements(buf);
    // The subclass inherits the bean's business logic and declares EntityBean so that the
    // container can drive the lifecycle methods generated below.
    buf.append("public class " + _jdbcClass + "\n"
               + "  " + "extends " + _beanClass.getName() + "\n"
               + "  " + "implements EntityBean" + "\n");
    buf.append("{\n");
  }// generateHeader

  protected
  void
  generateImportStatements(final StringBuffer buf)
  {
    // Container imports come first, then the JDBC, EJB and utility imports that the generated
    // bodies use.
    generateContainerImports(buf);
    generateNonContainerImports(buf);
  }// generateImportStatements

  protected
  void
  generateContainerImports(final StringBuffer buf)
  {
  }// generateContainerImports

  protected
  void
  generateNonContainerImports(final StringBuffer buf)
  {
    // These imports cover the unqualified names used in generated bodies, such as
    // PreparedStatement, SQLExceptionInterpreter and EJBException; container types are written
    // fully qualified instead.
    buf.append("import com.ibm.pvc.txncontainer.internal.util.JDBCUtils;\n");
    buf.append("import com.ibm.pvc.txncontainer.internal.util.SQLExceptionInterpreter;\n");
    buf.append("import com.ibm.pvc.txncontainer.internal.util.HashUtils;\n");
    buf.append("import com.ibm.pvc.txncontainer.internal.util.PVCUtils;\n");
    buf.append("import java.rmi.RemoteException;\n");
    buf.append("import java.sql.Connection;\n");
    buf.append("import java.sql.PreparedStatement;\n");
    buf.append("import java.sql.ResultSet;\n");
    buf.append("import java.sql.SQLException;\n");
    buf.append("import java.util.Collection;\n");
    buf.append("import javax.ejb.*;\n");
    buf.append("\n");
  }// generateNonContainerImports

  protected
  void
  generateCtxMethods(final StringBuffer buf)
  {
    // The generated overrides keep their own copy of the context, which pvcGetEntityContext
    // requires; clearing it on unset makes later use fail with IllegalStateException.
    buf.append("  /** Override to set my ivar. */\n");
    buf.append("  public void setEntityContext(final EntityContext ctx) {\n");
    buf.append("    _ctx = ctx;\n");
    buf.append("    super.setEntityContext(ctx);\n");
    buf.append("  }\n");
    buf.append("  /** Override to set my ivar. */\n");
    buf.append("  public void unsetEntityContext() {\n");
    buf.append("    _ctx = null;\n");
    buf.append("    super.unsetEntityContext();\n");
    buf.append("  }\n\n");
  }

  protected
  void
  generateGetPStmt(final StringBuffer buf)
  {
    buf.append("  /** Returns a PreparedStatement that is 'prepared'. \n");
    buf.append("   * with the specified SQL. \n");
    buf.append("   */\n");
    buf.append("  protected PreparedStatement getPreparedStatement(final String sql) \n"
               + "    throws SQLException \n"
               + "    {\n");
    // Each call asks the entity context's home for its DataSource and a connection, so every
    // statement is prepared on a connection obtained for that call.
    buf.append("    final com.ibm.pvc.txncontainer.DataSourceHome home = \n"
               + "      pvcGetEntityContext().getAHome();\n");
    buf.append("    return (home.getDataSource().getConnection().prepareStatement(sql));\n");
    buf.append("  }\n\n");
  }// generateGetPStmt

  protected
  void
  generateUtils(final StringBuffer buf)
  {
    buf.append("  // =============================================================\n");
    buf.append("  // CodeInjector\n");
    buf.append("  // =============================================================\n");
    generateGetPStmt(buf);
    buf.append("  /** Get my entity context."
               + "  Safe to call after setEntityContext and before\n"
               + "  * unsetEntityContext."
               + "  See EJB 1.1 spec p. 111 for when it's legal to\n"
               + "  * call what on the context.");
    buf.append("  This method is not part of the public API.\n"
               + "  */\n");
    buf.append("  protected com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext pvcGetEntityContext() {\n");
    buf.append("    if (_ctx == null)\n");
    buf.append("      throw new IllegalStateException(\"entity context not set\");\n\n");
    buf.append("    return ((com.ibm.pvc.txncontainer.internal.entity.PVCEntityContext) _ctx);\n");
    buf.append("  }\n\n");
    // getFinder is emitted only when a concrete finder helper is configured. It is typed as the
    // abstract helper and is created lazily on first use, from the home and TABLE_NAME.
    final String abstractFinderHelperClass = _jdbcInfo.getAbstractFinderHelper();
    final String finderHelperClass = _jdbcInfo.getFinderHelper();
    if (finderHelperClass != null) {
      buf.append("  /** Get a reference to the finder helper. */\n");
      buf.append("  protected " + abstractFinderHelperClass + "\n");
      buf.append("     getFinder() \n");
      buf.append("  {\n");
      buf.append("    if (null == _finder){\n");
      buf.append
      ("      final com.ibm.pvc.txncontainer.DataSourceHome home = \n"
       + "        pvcGetEntityContext().getAHome();\n");
      buf.append("      _finder = new " + finderHelperClass + "(home, TABLE_NAME);"
                 + "\n"
                 + "    " + "}"
                 + "\n\n");
      buf.append("    return (_finder);\n");
      buf.append("  }\n\n");
    }// finder
    // With a compound key class, generatePrimaryKey rebuilds the key from the PK ivars. For
    // example, PK fields id and region emit "key.id = id;" and "key.region = region;". The
    // generated create, memento and load paths call it.
    if (!_isPrimKeyFieldName) {
      buf.append("  protected Object generatePrimaryKey(){\n");
      buf.append("    // create default key, and sets its (public) ivars from\n");
      buf.append("    // my corresponding ivars\n");
      buf.append("    final " + _keyClass + " key ="
                 + "\n");
      buf.append("      new " + _keyClass + "();"
                 + "\n\n");
      final Iterator pkFieldsAsIvarsIterator = ArrayUtils.getIterator(_pkFieldsAsIvars);
      while (pkFieldsAsIvarsIterator.hasNext()) {
        final String name = (String) pkFieldsAsIvarsIterator.next();
        buf.append("    key." + name + " = "
                   + name + ";"
                   + "\n");
      }
      buf.append("    return (key);\n");
      buf.append("  }\n\n");
    }
    // stateChange is always emitted because the generated CMP setters call it; the JNDI-name
    // helper is needed only by the tracking code that the two disconnected modes emit.
    generateStateChanged(buf);
    if (_discoMode == DiscoMode.CLIENT || _discoMode == DiscoMode.SERVER) {
      generateGetHomeJndiName(buf);
    }
  }// generateUtils

  /** Generate an ejbFindByPrimaryKey method. */
  protected
  void
  generateFindByPrimaryKey(final StringBuffer buf)
  {
    // The generated finder only checks through selectSQL that a row with this key exists, then
    // returns the caller's key unchanged; a missing row becomes ObjectNotFoundException and a SQL
    // failure becomes EJBException.
    buf.append("  public " + _keyClass + " ejbFindByPrimaryKey (final " + _keyClass + " key)" + "\n");
    buf.append("    throws FinderException\n");
    buf.append("  {\n");
    buf.append("    try\n");
    buf.append("    {\n");
    buf.append("      final PreparedStatement pstmt = getPreparedStatement(selectSQL);\n");
    // Binding starts at index 1, matching the PK placeholders in selectSQL's where clause.
    Utilities.generateBindPstmtFromPK
    (buf, "      ",
    _bmpDeploymentInfo,
    _pkFieldsAsIvars,
    "key",
    true,
    1);
    buf.append("\n");
    buf.append("      final ResultSet result = pstmt.executeQuery();\n");
    buf.append("      final boolean found = result.next();\n");
    buf.append("      result.close();\n");
    buf.append("      pstmt.close();\n");
    buf.append("      if (!found) {\n");
    buf.append("        ObjectNotFoundException e = new ObjectNotFoundException\n");
    buf.append("          (\"No object with key \" + key);\n");
    buf.append("        throw (e);\n");
    buf.append("      }\n\n");
    buf.append("    }\n");
    buf.append("    catch (SQLException e) {\n");
    buf.append("      // As per EJB 1.1 spec p. 189, the bean method must catch\n");
    buf.append("      // the checked exception and rethrow as a javax.ejb.EJBException\n");
    buf.append("      EJBException exc = new EJBException\n");
    buf.append("        (\"SQLException occurred during SELECT\\n\" + \n");
    buf.append("        JDBCUtils.convertToString(e));\n");
    buf.append("      throw (exc);\n");
    buf.append("    }\n\n");
    buf.append("    return(key);\n");
    buf.append("  }\n\n");
  }// findByPrimaryKey

  /**  Generate finder methods; each delegates to finder helper. */
  protected
  void
  generateFinderMethods(final StringBuffer buf)
  throws DeploymentException
  {
    // each finder is extracted both from the remote and the local homes.  In case
    // of duplicates, the local one is skipped.
    final String remoteClass = _entityDD.getRemote();
    final String localClass = _entityDD.getLocal();
    // Finder signatures from both homes are collected as MethodSyntax objects. Remote finders go
    // in first, and a local finder equal to one already collected is dropped.
    final List findersList = new ArrayList();

    // remote home:
    if (_entityDD.isRemoteHome()) {
      final String remoteHomeName = _entityDD.getHome();
      final Class remoteHomeClass = IntegratedDriver.loadClass
      (_myEJBName,
      "loading remote home class",
      remoteHomeName,
      false,
      _classLoader);
      final Method[] remoteFinderMethods = Reflector.getMethods
      ("find", false, remoteHomeClass);
      for (int i = 0, n = remoteFinderMethods.length; i < n; i++) {
        final Method finder = remoteFinderMethods[i];
        final MethodSyntax ms = new MethodSyntax(finder);
        ms.ignoreExceptionTypes();
        // The return type is rewritten before the equality check, so a finder returning the remote
        // interface and its twin returning the local interface both map to the key class.
        ms.setReturnType(deployedFinderReturnType(finder, remoteClass, localClass));
        findersList.add(ms);
      }// for
    }// if

    // local home:
    if (_entityDD.isLocalHome()) {
      final String localHomeName = _entityDD.getLocalHome();
      final Class localHomeClass = IntegratedDriver.loadClass
      (_myEJBName,
      "loading local home class",
      localHomeName,
      false,
      _classLoader);
      final Method[] localFinderMethods = Reflector.getMethods
      ("find", false, localHomeClass);
      for (int i = 0, n = localFinderMethods.length; i < n; i++) {
        final Method finder = localFinderMethods[i];
        final MethodSyntax ms = new MethodSyntax(finder);
        ms.ignoreExceptionTypes();
        ms.setReturnType(deployedFinderReturnType(finder, remoteClass, localClass));
        if (!findersList.contains(ms)) {
          findersList.add(ms);
        }// if
      }// for
    }// if
    String finderName;
    final Iterator findersIterator = findersList.iterator();
    while (findersIterator.hasNext()) {
      final MethodSyntax ms = (MethodSyntax) findersIterator.next();
      final Method method1 = ms.getMethod();
      finderName = method1.getName();
      // findByPrimaryKey is skipped here because generateFindByPrimaryKey emits its own body.
      if (!finderName.equals("findByPrimaryKey")) {
        final String returnType = ms.getReturnType();
        final String ejbFinderName = "ejb" + StringUtils.capitalize(finderName);
        // filter the finder's declared exceptions against RemoteException
        final Class[] filterTypes = new Class[1];
        // java.rmi.RemoteException is looked up once and cached in the static field; a failed
        // lookup is turned into NoClassDefFoundError.
        Class exceptionClass = remoteExceptionClass;
        if (exceptionClass == null) {
          try {
            exceptionClass = Class.forName("java.rmi.RemoteException");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          remoteExceptionClass = exceptionClass;
        }// if
        filterTypes[0] = exceptionClass;
        final Class[] exceptionsToDeclare = Reflector.filterExceptions(method1, filterTypes, false);
        final String str = DeployUtils.methodToString
        (method1, returnType, ejbFinderName, exceptionsToDeclare);
        buf.append("  " + str + "  " + "{" + "\n");
        buf.append("    // delegate to finder helper\n");
        // The body forwards to the finder helper's ejb-prefixed method; for example, findByName
        // becomes ejbFindByName and calls getFinder().ejbFindByName(...) with the argument list
        // from Reflector.reflectParameterTypes.
        buf.append("    return (getFinder()." + "\n"
                   + "      " + ejbFinderName + "("
                   + Reflector.reflectParameterTypes(method1, false)
                   + "));"
                   + "\n");
        buf.append("  }\n\n");
      }
    }
  }// generateFinderMethods
  /**
   * Shared cache of the RemoteException class, filled on first use by generateFinderMethods.
   */
  static Class remoteExceptionClass;

  protected
  String
  deployedFinderReturnType(final Method finder, final String remoteClass, final String localClass)
  {
    // A finder returning the remote or local interface is deployed as returning the key class, and
    // other types such as java.util.Collection pass through. For example, with local interface
    // Account and key class AccountKey, the result is AccountKey. A null interface name never
    // matches.
    final Class returnTypeClass = finder.getReturnType();
    String returnType = Reflector.getClassName(returnTypeClass);
    if (StringUtils.equals(remoteClass, returnType, StringUtils.nullNotEqualsEmptyString)) {
      returnType = _keyClass;
    }
    else
      if (StringUtils.equals(localClass, returnType, StringUtils.nullNotEqualsEmptyString)) {
        returnType = _keyClass;
      }
    return returnType;
  }// deployedFinderReturnType

  protected
  void
  generateCreateFromMementoMethods(final StringBuffer buf)
  {
    // The memento supplies the key. With a compound key each PK field is set through its setter
    // from the key's public field, and with a primkey-field the whole key goes to one setter. The
    // remaining state is then copied in, and jdbcCreate inserts the row.
    buf.append("  public " + _keyClass + " ejbCreate "
               + "\n"
               + "    " + "(final " + Utilities.generateMementoClassname(_entityDD) + " memento)"
               + "\n");
    buf.append("    throws javax.ejb.CreateException\n");
    buf.append("  {\n");
    buf.append("    // Set my identity (aka primary key)\n");
    buf.append("    final " + _keyClass + " key = "
               + "\n"
               + "      " + "(" + _keyClass + ") memento.getPrimaryKey();"
               + "\n");
    if (!_isPrimKeyFieldName) {
      final Iterator pkFieldsAsIvarsIterator = ArrayUtils.getIterator(_pkFieldsAsIvars);
      while (pkFieldsAsIvarsIterator.hasNext()) {
        final String name = (String) pkFieldsAsIvarsIterator.next();
        final String setterMethod = "set" + StringUtils.capitalize(name);
        buf.append("    " + setterMethod + "(key." + name + ");"
                   + "\n");
      }
    } else {
      final String pkFieldName = _entityDD.getPrimaryKeyFieldName();
      final String setterMethod = "set" + StringUtils.capitalize(pkFieldName);
      buf.append("    " + setterMethod + "(key);"
                 + "\n");
    }// if
    buf.append("    memento.copyStateToEntityBean(this);\n");
    buf.append("    jdbcCreate();\n");
    buf.append("    return (key);\n");
    buf.append("  }\n\n");
    // The generated ejbPostCreate(memento) has an empty body.
    buf.append("  public void ejbPostCreate " + "\n"
               + "    (final " + Utilities.generateMementoClassname(_entityDD) + " memento)"
               + "\n");
    buf.append("  {\n");
    buf.append("    // zzz\n");
    buf.append("  }\n\n");
  }// generateCreateFromMementoMethods

  protected
  void
  generateCreateMethods(final StringBuffer buf)
  {
    // for each ejbCreate method
    final Method[] ejbMethods = Reflector.getMethods
    ("ejbCreate", false, _beanClass);
    // One override is emitted per ejbCreate found on the bean class, and each calls the bean's own
    // ejbCreate with the same arguments before inserting.
    for (int i = 0, n = ejbMethods.length; i < n; i++) {
      final Method method = ejbMethods[i];
      final String str = DeployUtils.methodToString(method, null);
      buf.append("  " + str + "  " + "{" + "\n");
      // In client mode the flag is set before super.ejbCreate runs, so stateChange calls made by
      // setters record no UPDATE; the CREATE record is made after the insert instead.
      if (_discoMode == DiscoMode.CLIENT) {
        buf.append("    // Otherwise, stateChange() will be triggered by the pk setters \n");
        buf.append("    // and bad things(tm) will happen\n");
        buf.append("    " + CREATED_SNIFF_RECORD + " = true; // and don't do it again!\n\n");
      }
      buf.append("    super." + method.getName() + "("
                 + Reflector.reflectParameterTypes(method, false) + ");"
                 + "\n\n");
      // jdbcCreate runs after super.ejbCreate so that the insert binds the field values the bean
      // has just initialised.
      buf.append("    jdbcCreate();\n");
      if (isEJB20()) {
        // The inserted row already holds the current state, so clearing the dirty flag keeps the
        // next ejbStore from issuing a redundant UPDATE.
        buf.append("    " + IS_PERSISTENT_STATE_CHANGED + " = false; // now in-sync with db\n");
      }
      if (_discoMode == DiscoMode.CLIENT) {
        // The toggle is false because the flag was already set at the start of this method.
        generateTrackCUDOpForClient(buf, "    ", false, "CREATE");
      }
      if (_discoMode == DiscoMode.SERVER) {
        generateTrackCUDOpForServer(buf, "    ", "CREATE");
        buf.append("\n");
      }
      // The container expects the key as the return value: either the primkey field itself or a
      // key object assembled by generatePrimaryKey.
      if (_isPrimKeyFieldName) {
        buf.append("    return (" + _entityDD.getPrimaryKeyFieldName() + ");"
                   + "\n");
      } else {
        buf.append("    return ((" + _keyClass + ")" + "\n"
                   + "      " + GENERATE_PRIMARY_KEY
                   + ");"
                   + "\n");
      }
      buf.append("  }\n\n");
    }// for
  }// generateCreateMethods

  /** Generate ejbPassivate that delegates to super.ejbPassivate. */
  protected
  void
  generatePassivateMethod(final StringBuffer buf)
  {
    buf.append("  public void ejbPassivate()\n");
    buf.append("  {\n");
    buf.append("    super.ejbPassivate();\n");
    buf.append("  }\n\n");
  }// generatePassivateMethod()

  /** Generate new ejbLoad that calls super.ejbLoad, jdbcLoad */
  protected
  void
  generateLoadMethod(final StringBuffer buf)
  {
    buf.append("  public void ejbLoad()\n");
    buf.append("  {\n");
    // The key is read from the entity context and copied into the PK ivars, or into the single
    // primkey field, before jdbcLoad runs, so the instance reflects the identity it is now bound
    // to.
    buf.append("    final " + _keyClass + " key ="
               + "\n"
               + "      " + " (" + _keyClass + ") "
               + GET_ENTITY_CONTEXT
               + ".getPrimaryKey();"
               + "\n");
    if (!_isPrimKeyFieldName) {
      buf.append("    // load all possible cmp fields from the key\n");
      final Iterator pkFieldsAsIvarsIterator = ArrayUtils.getIterator(_pkFieldsAsIvars);
      while (pkFieldsAsIvarsIterator.hasNext()) {
        final String name = (String) pkFieldsAsIvarsIterator.next();
        buf.append("    " + name + " = "
                   + "key." + name + ";" + "\n");
      }
      buf.append("\n");
    } else {
      buf.append("    // set the pk field to the pk itself\n");
      final String pkFieldName = _entityDD.getPrimaryKeyFieldName();
      buf.append("    " + pkFieldName + " = "
                 + "key;" + "\n\n");
    }
    // With only PK fields there is nothing else to read, so no SELECT is issued; super.ejbLoad
    // runs last so that the bean's own ejbLoad sees the loaded state.
    if (!_onlyPKFields) {
      buf.append("    jdbcLoad();\n");
    }
    buf.append("    super.ejbLoad();\n");
    buf.append("  }\n\n");
  }// generateLoadMethod

  /** Generate new ejbStore that calls super.ejbStore, jdbcStore */
  protected
  void
  generateStoreMethod(final StringBuffer buf)
  {
    buf.append("  public void ejbStore()\n");
    buf.append("  {\n");
    // super.ejbStore runs first, so jdbcStore writes any changes the bean makes there.
    buf.append("    super.ejbStore();\n");
    if (!_onlyPKFields) {
      // Under EJB 2.0 the UPDATE is issued only after stateChange has set the dirty flag. In
      // server mode the braces group the tracking record with the update, so both happen only when
      // the instance is dirty.
      if (isEJB20()) {
        buf.append("    if (" + IS_PERSISTENT_STATE_CHANGED + ")");
        if (_discoMode == DiscoMode.SERVER) {
          buf.append(" {");
        }
        buf.append("\n");
        buf.append("      jdbcStore();\n");
        if (_discoMode == DiscoMode.SERVER) {
          generateTrackCUDOpForServer(buf, "      ", "UPDATE");
          buf.append("      }\n");
        }
      } else {// !EJB 2.0
        buf.append("    jdbcStore();\n");
        if (_discoMode == DiscoMode.SERVER) {
          generateTrackCUDOpForServer(buf, "    ", "UPDATE");
        }
      }// if
    }// if
    buf.append("  }\n\n");
  }// generateStoreMethod

  protected
  void
  generateRemoveMethod(final StringBuffer buf)
  {
    // More than one ejbRemove on the bean class is rejected with IllegalArgumentException; the
    // signature of the single one is reused for the override.
    final Method[] ejbRemoveMethods = Reflector.getMethods("ejbRemove", true, _beanClass);
    final int n = ejbRemoveMethods.length;
    if (n > 1) {
      throw new IllegalArgumentException
      ("More than one ejbRemove method: " +
      n);
    }
    final String ejbRemoveHeader = DeployUtils.methodToString(ejbRemoveMethods[0], null);
    buf.append("  " + ejbRemoveHeader);
    buf.append("  {\n");
    buf.append("    super.ejbRemove();\n");
    // Relationship links and cascade deletes are handled after the bean's own ejbRemove and before
    // its row is deleted.
    if (!_myParticipatingRelationships.isEmpty()) {
      generateRemoveRelationships(buf, _myParticipatingRelationships.iterator());
    }
    buf.append("    jdbcRemove();\n");
    if (_discoMode == DiscoMode.CLIENT) {
      // The client DELETE record also sets the sniff flag, so no further records are made for this
      // instance.
      generateTrackCUDOpForClient(buf, "    ", true, "DELETE");
    }
    if (_discoMode == DiscoMode.SERVER) {
      generateTrackCUDOpForServer(buf, "    ", "DELETE");
    }
    buf.append("  }\n\n");
  }// generateRemoveMethod

  protected
  void
  generateIvars(final StringBuffer buf)
  {
    buf.append("  // =============================================================\n");
    buf.append("  // ivars\n");
    buf.append("  // =============================================================\n");
    generateContainerIvars(buf);
    // TABLE_NAME is used by getFinder; the SQL constants above embed the table name literally.
    buf.append("  private static final String TABLE_NAME" +
               " = \"" + _tableName + "\";"
               + "\n\n");
    buf.append("  private EntityContext _ctx= null;" + "\n");
    final String jdbcAbstractFinderHelper = _jdbcInfo.getAbstractFinderHelper();
    if (jdbcAbstractFinderHelper != null) {
      buf.append("  private " + jdbcAbstractFinderHelper + " _finder = null;" + "\n");
    }
    // Only EJB 2.0 beans get private storage for CMP fields and for collection-valued CMR fields,
    // because the concrete accessors generated for them read and write these fields.
    if (isEJB20()) {
      buf.append
      ("\n" + "  // CMP 2.0 optimization for jdbcStore calls\n"
       + "  private boolean " + IS_PERSISTENT_STATE_CHANGED + "= false;\n\n");
      generateCMPIvars(buf);
      generateCMRIvars(buf, _myRelationships.iterator());
    }
    // ejb sniffing ivars
    if (_discoMode == DiscoMode.CLIENT) {
      generateClientSniffIvars(buf);
    }
  }// generateIvars

  // CMP2.0
  // =============================================================
  protected
  void
  generateConcretePersistenceSchema(final StringBuffer buf)
  throws Exception
  {
    // CMP accessors are emitted before CMR accessors; both take their signatures by reflecting on
    // the bean class.
    generateConcreteCMP(buf);
    generateConcreteCMR(buf, _myRelationships.iterator());
  }// generateConcretePersistenceSchema

  protected
  void
  generateConcreteCMP(final StringBuffer buf)
  throws Exception
  {
    Class getterReturnType;
    String cmpField;
    String getterMethod;
    String setterMethod;
    Method getter;
    Method setter;

    // for all cmp fields
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      cmpField = (String) cmpFields.next();
      getterMethod = "get" + StringUtils.capitalize(cmpField);
      // Class.getMethod finds only public methods. A missing getter, or a setter whose parameter
      // type differs from the getter's return type, raises NoSuchMethodException, which doIt
      // wraps.
      getter = _beanClass.getMethod(getterMethod);
      getterReturnType = getter.getReturnType();
      setterMethod = "set" + StringUtils.capitalize(cmpField);
      setter = _beanClass.getMethod(setterMethod, getterReturnType);
      buf.append("  // getter and setter for cmp field \"" + cmpField + "\"" + "\n");
      buf.append
      ("  " + DeployUtils.methodToString(getter, null) + "  " + "{" + "\n"
       + "    " + "return (" + cmpField + ");" + "\n"
       + "  " + "}" + "\n");
      buf.append("  " + DeployUtils.methodToString(setter, null) + "  " + "{" + "\n");
      // stateChange runs before the assignment so that client mode's change record captures the
      // prior value; the emitted body refers to the setter argument as p0.
      buf.append("    stateChange(); // *before* updating cmp field\n");
      buf.append("    " + cmpField + " = p0;" + "\n");
      buf.append("  }\n\n");
    }// while
  }// generateConcreteCMP

  protected
  void
  generateConcreteCMR(final StringBuffer buf, final Iterator myRelationships)
  throws Exception
  {
    while (myRelationships.hasNext()) {
      final Relationship relationship = (Relationship) myRelationships.next();
      final Relationship.CMRField cmrField = relationship.getCMRField();
      final String cmrFieldName = cmrField.getName();
      // Accessors are looked up by CMR field name. The getter is also handed to the setter
      // generator because the generated setter calls it.
      final Method getter = Reflector.getAccessorMethod(_beanClass, cmrFieldName, true);
      final Method setter = Reflector.getAccessorMethod(_beanClass, cmrFieldName, false);
      final String accessorType = relationship.getAccessorType(_dd);
      buf.append("  // getter for cmr field \"" + cmrFieldName + "\"" + "\n");
      buf.append
      ("  " + DeployUtils.methodToString(getter, null) + "  " + "{" + "\n");
      fillinCMRGetter(buf, getter, relationship, accessorType);
      buf.append("  }\n\n");
      buf.append("  // setter for cmr field \"" + cmrFieldName + "\"" + "\n");
      buf.append
      ("  " + DeployUtils.methodToString(setter, null) + "  " + "{" + "\n");
      fillinCMRSetter(buf, getter, relationship, accessorType);
      buf.append("  }\n\n");
    }// while
  }// generateConcreteCMR

  protected
  void
  generateCMPIvars(final StringBuffer buf)
  {
    buf.append("  // CMP 2.0 ivars\n");
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    while (cmpFields.hasNext()) {
      final String cmpField = (String) cmpFields.next();
      // Each field is declared with the Java type recorded for it in the deployment info.
      final String javaType = _bmpDeploymentInfo.getJavaType(cmpField);
      buf.append("  private " + javaType + "  " + cmpField + ";"
                 + "\n");
    }// while
  }// generateCMPIvars

  protected
  void
  generateCMRIvars(final StringBuffer buf, final Iterator myRelationships)
  {
    boolean emittedCMRComment = false;
    while (myRelationships.hasNext()) {
      final Relationship relationship = (Relationship) myRelationships.next();
      final String accessorType = relationship.getAccessorType(_dd);
      final String cmrFieldName = relationship.getCMRField().getName();
      String javaType = null;
      // Only collection- or set-valued CMR fields get an ivar, which the generated getter uses to
      // cache its collection. Single-valued fields get none because their getter rebuilds a
      // collection on every call. The header line is written once, before the first declared ivar.
      if (accessorType.equals("java.util.Collection")) {
        if (!emittedCMRComment) {
          buf.append("  // CMR 2.0 ivars\n");
          emittedCMRComment = true;
        }
        javaType = "java.util.Collection";
        buf.append("  private " + javaType + "  " + cmrFieldName + ";"
                   + "\n");
      }
      else if (accessorType.equals("java.util.Set")) {
        if (!emittedCMRComment) {
          buf.append("  // CMR 2.0 ivars\n");
          emittedCMRComment = true;
        }
        javaType = "java.util.Set";
        buf.append("  private " + javaType + "  " + cmrFieldName + ";"
                   + "\n");
      }
    }// while
  }// generateCMRIvars

  // JDBC/SQL support
  // =============================================================
  protected
  void
  generateContainerIvars(final StringBuffer buf)
  {
    // createSQL, selectSQL and removeSQL are always declared; loadSQL and storeSQL only when there
    // are non-PK columns, matching whether jdbcLoad and jdbcStore exist.
    generateCreateSQL(buf);
    if (!_onlyPKFields) {
      generateStoreSQL(buf);
      generateLoadSQL(buf);
    }
    generateSelectSQL(buf);
    generateRemoveSQL(buf);
  }// generateContainerIvars

  protected
  void
  generateJDBCCreate(final StringBuffer buf)
  {
    buf.append("  protected void jdbcCreate() throws CreateException, EJBException\n");
    buf.append("  {\n");
    // isSystemException tracks the phase: true while getting the statement, false while binding
    // and executing, true while closing, false afterwards. For example, a failure in
    // getPreparedStatement yields EJBException, while a constraint failure in executeUpdate yields
    // DuplicateKeyException or CreateException.
    buf.append("    boolean isSystemException = true;\n");
    buf.append("    try\n");
    buf.append("    {\n");
    buf.append("      PreparedStatement pstmt = getPreparedStatement(createSQL);\n");
    buf.append("      isSystemException = false;\n");
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    String cmpField;
    String javaType;
    int i = 1;
    // Parameters are bound 1..n in _cmpFields order, the same order getColumns uses for createSQL;
    // fields id and name bind id at 1 and name at 2.
    while (cmpFields.hasNext()) {
      cmpField = (String) cmpFields.next();
      javaType = _bmpDeploymentInfo.getJavaType(cmpField);
      Utilities.generatePstmtSetterCode
      (buf, "      ", i, cmpField, javaType);
      i++;
    }
    buf.append("      pstmt.executeUpdate();\n");
    buf.append("      isSystemException = true;\n");
    buf.append("      pstmt.close();\n");
    buf.append("      isSystemException = false;\n");
    buf.append("    }\n");
    buf.append("    catch (SQLException e)\n");
    buf.append("    {\n");
    // The duplicate-index test runs before the phase test, so a duplicate reported at any phase
    // becomes DuplicateKeyException.
    buf.append("      if (SQLExceptionInterpreter.isDuplicateIndex(e))\n");
    buf.append("      {\n");
    buf.append("        // Since this loses original SQLException info, SQLException should be logged\n");
    buf.append("        throw new DuplicateKeyException\n");
    // getPKIvars supplies source text that concatenates each PK name with its runtime value into
    // the message.
    buf.append("          (\"" + getPKIvars() + " +" + "\n");
    buf.append("          \" are duplicates\");\n");
    buf.append("      }\n");
    buf.append("      else if(isSystemException)\n");
    buf.append("      {\n");
    buf.append("        // Since this loses original SQLException info, SQLException should be logged\n");
    buf.append("        throw new EJBException(\"Database Access Error\" +\n");
    buf.append("          JDBCUtils.convertToString(e));\n");
    buf.append("      }\n");
    buf.append("      else\n");
    buf.append("      {\n");
    buf.append("        // Since this loses original SQLException info, SQLException should be logged\n");
    buf.append("        throw new CreateException(\"SQLException occurred during INSERT; \" +\n");
    buf.append("          JDBCUtils.convertToString(e));\n");
    buf.append("      }\n");
    buf.append("    }\n");
    buf.append("  }\n\n");
  }// generateJDBCCreate

  protected
  void
  generateJDBCLoad(final StringBuffer buf)
  {
    buf.append("  protected void jdbcLoad()\n");
    buf.append("  {\n");
    buf.append("    try\n");
    buf.append("    {\n");
    buf.append("      final PreparedStatement pstmt = getPreparedStatement(loadSQL);\n");
    // PK parameters start at 1 because loadSQL has no placeholders before its where clause.
    Utilities.generateBindPstmtFromPK
    (buf, "      ",
    _bmpDeploymentInfo,
    _pkFieldsAsIvars,
    KEY_VARIABLE_NAME,
    false,
    1);
    buf.append("\n");
    buf.append("      final ResultSet result = pstmt.executeQuery();\n");
    buf.append("      final boolean found = result.next();\n");
    buf.append("      if (!found) {\n");
    buf.append("        result.close();\n");
    buf.append("        pstmt.close();\n");
    buf.append("        NoSuchEntityException e = new NoSuchEntityException\n");
    buf.append("          (\"Can't find database row with key \" + \n");
    // The not-found message names the key: the primkey field's value, or a key object built by
    // generatePrimaryKey.
    if (_isPrimKeyFieldName) {
      buf.append("          " + _entityDD.getPrimaryKeyFieldName() + ");"
                 + "\n");
    } else {
      buf.append("          generatePrimaryKey());\n");
    }
    buf.append("        throw (e);\n");
    buf.append("      }\n\n");
    // assign each non-PK field from the result
    final Iterator nonPKFields = ArrayUtils.getIterator(_cmpFields);
    String cmpField;
    String resultGetter;
    boolean isPK;
    // Result columns are read for each non-PK field, in the same order loadSQL lists them; PK
    // fields are skipped because ejbLoad has already set them from the key.
    while (nonPKFields.hasNext()) {
      cmpField = (String) nonPKFields.next();
      isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (isPK) {
        continue;
      }
      resultGetter = Utilities.generateJDBCGetter
      (_bmpDeploymentInfo, cmpField, "result", NULL_DBCOLUMN_PREFIX);
      // Types that JDBCUtils classifies as DIRECT are assigned straight from the getter
      // expression; every other type gets the try/catch form.
      if (JDBCUtils.getJavaJDBCType(_bmpDeploymentInfo.getJavaType(cmpField)) == JavaJDBCType.DIRECT) {
        buf.append("      " + cmpField + " = " + resultGetter + ";" + "\n");
      } else {
        // a null column value leaves the field unassigned
        buf.append("      try{ " + cmpField + " = " + resultGetter + "; }" + "\n");
        buf.append("      catch(NullPointerException e) {}// no assignment since db column value was null\n");
      }
    }// while
    buf.append("\n    result.close();\n");
    buf.append("\n    pstmt.close();\n");
    buf.append("    }\n");
    buf.append("    catch (SQLException e) {\n");
    buf.append("      EJBException exc = new EJBException\n");
    buf.append("        (\"SQLException occurred during SELECT\\n\" + \n");
    buf.append("        JDBCUtils.convertToString(e));\n");
    buf.append("      throw (exc);\n");
    buf.append("    }\n");
    // NoSuchEntityException is caught ahead of the generic handler and rethrown as is, so it is
    // not wrapped in a new EJBException.
    buf.append("    catch (NoSuchEntityException e){\n");
    buf.append("      throw e; // as per the spec EJB 1.1 (12.2.2.1)\n");
    buf.append("    }\n");
    buf.append("    catch (Exception e) {\n");
    buf.append("      EJBException exc = new EJBException\n");
    buf.append("        (\"Exception occurred during SELECT\\n\" + \n");
    buf.append("        e);\n");
    buf.append("      throw (exc);\n");
    buf.append("    }\n");
    buf.append("  }\n\n");
  }// generateJDBCLoad

  protected
  void
  generateJDBCStore(final StringBuffer buf)
  {
    buf.append("  protected void jdbcStore()\n");
    buf.append("  {\n");
    buf.append("    try\n");
    buf.append("    {\n");
    buf.append("      final PreparedStatement pstmt = getPreparedStatement(storeSQL);\n");
    _bmpDeploymentInfo.numberNonPKFields();
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    String cmpField;
    String javaType;
    boolean isPK;
    // Non-PK fields are numbered from 1 in CMP order to match the set list of storeSQL.
    int i = 0;
    while (cmpFields.hasNext()) {
      cmpField = (String) cmpFields.next();
      isPK = _bmpDeploymentInfo.isPK(cmpField);
      javaType = _bmpDeploymentInfo.getJavaType(cmpField);
      if (isPK) {
        continue;
      }
      i++;
      Utilities.generatePstmtSetterCode
      (buf, "      ", i, cmpField, javaType);
    }// while
    // bind the primary key after the non-PK fields
    final int initialParameterIndex = i + 1;
    Utilities.generateBindPstmtFromPK
    (buf, "      ",
    _bmpDeploymentInfo,
    _pkFieldsAsIvars,
    KEY_VARIABLE_NAME,
    false,
    initialParameterIndex);
    buf.append("\n");
    buf.append("      pstmt.executeUpdate();\n");
    buf.append("      pstmt.close();\n");
    buf.append("    }\n");
    buf.append("    catch (SQLException e) {\n");
    buf.append("      EJBException exc = new EJBException\n");
    buf.append("        (\"SQLException occurred during UPDATE\\n\" + \n");
    buf.append("        JDBCUtils.convertToString(e));\n");
    buf.append("      throw (exc);\n");
    buf.append("    }\n");
    buf.append("  }\n\n");
  }// generateJDBCStore

  protected
  void
  generateJDBCRemove(final StringBuffer buf)
  {
    buf.append("  protected void jdbcRemove()\n");
    buf.append("  {\n");
    buf.append("    try\n");
    buf.append("    {\n");
    buf.append("      final PreparedStatement pstmt = getPreparedStatement(removeSQL);\n");
    Utilities.generateBindPstmtFromPK
    (buf, "      ",
    _bmpDeploymentInfo,
    _pkFieldsAsIvars,
    KEY_VARIABLE_NAME,
    false,
    1);
    buf.append("\n");
    buf.append("      final int deletedRows = pstmt.executeUpdate();\n");
    buf.append("      pstmt.close();\n");
    // Exactly one deleted row is expected; zero rows or several rows both raise EJBException.
    buf.append("      if (1 != deletedRows) {\n");
    buf.append("        throw new EJBException(\"SQL delete returned \" +deletedRows+\n");
    buf.append("          \" for deleted row count (expected one)\");\n");
    buf.append("      }\n");
    buf.append("    }\n");
    buf.append("    catch (SQLException e) {\n");
    buf.append("      EJBException exc = new EJBException\n");
    buf.append("        (\"SQLException occurred during UPDATE\\n\" + \n");
    buf.append("        JDBCUtils.convertToString(e));\n");
    buf.append("      throw (exc);\n");
    buf.append("    }\n");
    buf.append("  }\n\n");
  }// generateJDBCRemove

  /** Generate footer for entire class. */
  protected
  void
  generateTrailer(final StringBuffer buf)
  {
    buf.append("}\n\n");
  }// generateTrailer

  // helpers
  // =============================================================
  protected
  void
  generateTrackCUDOpForServer
  (final StringBuffer buf,
  final String initialIndentation,
  final String CUDType)
  {
    buf.append(initialIndentation + "// create a server-side ejb-sniff record" +
               "\n");
    // The memento is built from this instance at the point of the call. The emitted lines form one
    // statement: the sniffer singleton chain, trackCUDOp with the home's JNDI name and the
    // memento, and the CUDEnum constant, so "UPDATE" ends it with "CUDEnum.UPDATE);".
    buf.append(initialIndentation + "final " + MEMENTO + " memento = " +
               "new " + Utilities.generateMementoClassname(_entityDD) + "(this);" +
               "\n");
    buf.append(initialIndentation + SERVER_EJBSNIFFER + "\n");
    buf.append(initialIndentation + "  " + TRACK_CUDOP + "\n");
    buf.append(initialIndentation + "    " +
               CUD_ENUM + "." + CUDType + ");" +
               "\n");
  }// generateTrackCUDOpForServer

  /** Slaps a clearly-marked trackCUDOp block of code.
    * @param initialIndentation indentation of the emitted lines
    * @param toggleCreatedSniffRecord true to also emit setting the created-sniff-record flag */
  protected
  void
  generateTrackCUDOpForClient
  (final StringBuffer buf,
  final String initialIndentation,
  final boolean toggleCreatedSniffRecord,
  final String CUDType)
  {

    // Same statement shape as the server variant, but on the client sniffer and surrounded by
    // blank lines.
    buf.append("\n" + initialIndentation +
               "// create a client-side ejb-sniff record" +
               "\n");
    buf.append(initialIndentation + "final " + MEMENTO + " memento = " +
               "new " + Utilities.generateMementoClassname(_entityDD) + "(this);" +
               "\n");
    buf.append(initialIndentation + CLIENT_EJBSNIFFER + "\n");
    buf.append(initialIndentation + "  " + TRACK_CUDOP + "\n");
    buf.append(initialIndentation + "    " +
               CUD_ENUM + "." + CUDType + ");" +
               "\n");
    // Setting the flag stops the generated stateChange from recording again for this instance.
    if (toggleCreatedSniffRecord) {
      buf.append(initialIndentation + CREATED_SNIFF_RECORD + " = true; // and don't do it again!" + "\n");
    }
    buf.append("\n");
  }// generateTrackCUDOpForClient

  protected
  boolean
  isEJB20()
  {
    // Only the exact EJB_2_0 constant counts; any other version gets code without concrete
    // accessors or the dirty flag.
    if (EJBVersion.EJB_2_0 == _ejbVersion) {
      return true;
    } else {
      return false;
    }
  }// isEJB20

  /** The pk ivars with their values, for a generated message. */
  protected
  String
  getPKIvars()
  {
    // For PK ivars a and b the result is: a = " + a + ", b = " + b. This text is meant to sit
    // between an opening quote and further concatenation in generated source.
    final StringBuffer buf = new StringBuffer();
    final int nKeyFields = _pkFieldsAsIvars.length;
    int numberOfKeyFieldsEmitted = 0;
    final Iterator pkFieldsAsIvarsIterator = ArrayUtils.getIterator(_pkFieldsAsIvars);
    while (pkFieldsAsIvarsIterator.hasNext()) {
      final String name = (String) pkFieldsAsIvarsIterator.next();
      buf.append(name + " = \" + " + name + " ");
      // A separator follows every name except the last, so a single PK field yields only: name = "
      // + name.
      if (numberOfKeyFieldsEmitted++ < nKeyFields - 1) {
        buf.append("+ \", ");
      }// if
    }
    return buf.toString();
  }// getPKIvars

  /** Comma-delimited db columns of all cmp fields. */
  protected
  String
  getColumns()
  {
    // Example: fields id and name mapped to ID and NAME give "ID, NAME"; an empty field list gives
    // an empty string.
    final Iterator ivars = ArrayUtils.getIterator(_cmpFields);
    final StringBuffer buf = new StringBuffer();
    String ivar;
    String dbColName;
    while (ivars.hasNext()) {
      ivar = (String) ivars.next();
      dbColName = _bmpDeploymentInfo.getDBColumnName(ivar);
      buf.append(dbColName);
      if (ivars.hasNext()) {
        buf.append(", ");
      }
    }
    return buf.toString();
  }// getColumns

  protected
  void
  generateCreateSQL(final StringBuffer buf)
  {
    buf.append("  private final static String createSQL = " + "\n");
    buf.append("    " + "\"insert into " + _tableName + "\"+" + "\n");
    buf.append("    " + "\" (" + getColumns() + ") \"+" + "\n");
    buf.append("    " + "\" values(");
    // One placeholder per CMP field, so three fields give "values(?, ?, ?)".
    final int nIvars = _cmpFields.length;
    for (int i = 0; i < nIvars; i++) {
      buf.append("?");
      if (i != nIvars - 1) {
        buf.append(", ");
      }
    }
    buf.append(")\";\n\n");
  }// generateCreateSQL

  /** All non-PK fields. */
  protected
  void
  generateLoadSQL(final StringBuffer buf)
  {
    buf.append("  private final static String loadSQL = " + "\n");
    buf.append("    " + "\"select\"+" + "\n"
               + "    " + "\" ");
    // nNonPK decides where the commas go: a comma follows each non-PK column except the nNonPK-th,
    // so NAME and AGE give " NAME, AGE".
    final int nNonPK = _bmpDeploymentInfo.numberNonPKFields();
    final Iterator ivars = ArrayUtils.getIterator(_cmpFields);
    String ivar;
    String dbColName;
    boolean isPK;
    int i = 0;
    while (ivars.hasNext()) {
      ivar = (String) ivars.next();
      isPK = _bmpDeploymentInfo.isPK(ivar);
      if (isPK) {
        continue;
      }
      i++;
      dbColName = _bmpDeploymentInfo.getDBColumnName(ivar);
      buf.append(dbColName);
      if (i < nNonPK) {
        buf.append(", ");
      }
    }
    buf.append("\""
               + "+");
    buf.append("\n"
               + "    \" from " + _tableName + "\"+");
    generateWhereKeyClause(buf);
    // DB2e gets the plain SELECT; other databases get " for update" appended, which locks the
    // selected row for the transaction.
    if (_dbType == DBType.DB2e) {
      buf.append(";\n\n");
    } else {
      buf.append("+" + "\n"
                 + "    " + FOR_UPDATE
                 + ";"
                 + "\n\n");
    }
  }// generateLoadSQL

  /** Selects * by primary key. */
  protected
  void
  generateSelectSQL(final StringBuffer buf)
  {
    buf.append("  private final static String selectSQL = "
               + "\n");
    // Example: table T with PK column ID gives "select * from T"+" where"+" ID = ?", that is,
    // select * from T where ID = ?, followed by " for update" except on DB2e.
    buf.append("    \"select * from " + _tableName + "\"+");
    generateWhereKeyClause(buf);
    if (_dbType == DBType.DB2e) {
      buf.append(";\n\n");
    } else {
      buf.append("+\n    " + FOR_UPDATE + ";\n\n");
    }
  }// generateSelectSQL

  protected
  void
  generateStoreSQL(final StringBuffer buf)
  {
    buf.append("  private final static String storeSQL = \n");
    buf.append("    \"update " + _tableName + " set\"+");
    final int nNonPK = _bmpDeploymentInfo.numberNonPKFields();
    final Iterator cmpFields = ArrayUtils.getIterator(_cmpFields);
    String cmpField;
    boolean isPK;
    String dbColName;
    int i = 0;
    while (cmpFields.hasNext()) {
      cmpField = (String) cmpFields.next();
      isPK = _bmpDeploymentInfo.isPK(cmpField);
      if (isPK) {
        continue;
      }
      i++;
      dbColName = _bmpDeploymentInfo.getDBColumnName(cmpField);
      // Each column is its own string literal ending in "+", so the where clause can follow
      // directly; every column but the last has its comma inside the literal.
      buf.append("\n    \" " + dbColName + " = ?");
      if (i < nNonPK) {
        buf.append(",");
      }
      buf.append("\"+");
    }// while
    generateWhereKeyClause(buf);
    buf.append(";\n\n");
  }// generateStoreSQL

  protected
  void
  generateRemoveSQL(final StringBuffer buf)
  {
    buf.append("  private final static String removeSQL = \n");
    buf.append("    \"delete from " + _tableName + "\"+");
    generateWhereKeyClause(buf);
    buf.append(";\n\n");
  }// generateRemoveSQL

  /** All primary key columns are anded together. */
  protected
  void
  generateWhereKeyClause(final StringBuffer buf)
  {
    // Each PK column adds " COL = ?". All but the last end with " and" and a "+", while the last
    // closes its literal, so callers can append ";" or "+ for update". ID and REGION give where ID
    // = ? and REGION = ?.
    buf.append("\n    " + "\" where\"+");
    final int numberOfDBColumns = _pkFieldsAsDBColumns.length;
    final Iterator pkFieldsAsDBColumnsIterator = ArrayUtils.getIterator(_pkFieldsAsDBColumns);
    int numberOfDBColumnsEmitted = 0;
    while (pkFieldsAsDBColumnsIterator.hasNext()) {
      final String dbColumn = (String) pkFieldsAsDBColumnsIterator.next();
      buf.append("\n    \" " + dbColumn + " = ?");
      if (++numberOfDBColumnsEmitted < numberOfDBColumns) {
        buf.append(" and\"+");
      } else {
        buf.append("\"");
      }
    }
  }// generateWhereKeyClause

  /** Fill in the body of a CMR getter. */
  protected
  void
  fillinCMRGetter
  (final StringBuffer buf,
  final Method getter,
  final Relationship relationship,
  final String accessorType)
  {
    final String cmrField = relationship.getCMRField().getName();
    final boolean isCMRNotNary = isCMRNotNary(accessorType);
    String indent = null;
    // Collection-valued getters are indented one level deeper because their body sits inside the
    // emitted null check, which creates the collection only on the first call.
    if (isCMRNotNary) {
      indent = "    ";
    } else {// collection-valued
      indent = "      ";
    }
    if (!isCMRNotNary) {
      buf.append("    if (null == " + cmrField + ") {" + "\n");
    }
    // create collection:
    String naryCollectionVariableName = cmrField;
    boolean forCMRCollectionGetter = true;
    String naryCollectionType = NARY_COLLECTION;
    // A single-valued getter builds a local variable named collection on every call instead of
    // filling an ivar. It returns the only element through getUnaryRelationship, cast to the
    // accessor type.
    if (isCMRNotNary) {
      naryCollectionVariableName = COLLECTION;
      forCMRCollectionGetter = false;
    }
    // Set-valued fields use NarySet; Collection-valued and single-valued fields use
    // NaryCollection.
    if (accessorType.equals("java.util.Set")) {
      naryCollectionType = NARY_SET;
    }
    fillinGetNaryCollection
    (buf,
    indent,
    forCMRCollectionGetter,
    naryCollectionVariableName,
    naryCollectionType,
    relationship);
    if (isCMRNotNary) {
      buf.append
      ("\n"
       + "    // the " + relationship.getTargetEJB() + " instance is only element of collection" + "\n");
      buf.append(indent + "return((" + accessorType + ")" + "\n");
      buf.append(indent + "        " + COLLECTION + ".getUnaryRelationship());" + "\n");
    } else {// collection-valued
      buf.append("    }\n");
      buf.append
      ("\n" + "    return (" + cmrField + ");" + "\n");
    }// if
  }// fillinCMRGetter

  protected
  static
  boolean
  isCMRNotNary(final String accessorType)
  {
    // Returns true for any accessor type other than exactly java.util.Collection or java.util.Set,
    // for example a local interface name.
    if (accessorType.equals("java.util.Collection")) {
      return false;
    }
    if (accessorType.equals("java.util.Set")) {
      return false;
    }
    return true;
  }// isCMRNotNary

  protected
  void
  fillinGetNaryCollection
  (final StringBuffer buf,
  final String indent,
  final boolean forCMRCollectionGetter,
  final String naryCollectionVariableName,
  final String naryCollectionType,
  final Relationship relationship)
  {
    generateBuildNaryCollection
    (buf,
    indent,
    naryCollectionVariableName,
    naryCollectionType, relationship,
    false, forCMRCollectionGetter);
  }// fillinGetNaryCollection

  /** Fill in the body of a CMR setter. */
  protected
  void
  fillinCMRSetter
  (final StringBuffer buf,
  final Method getter,
  final Relationship relationship,
  final String accessorType)
  {
    relationship.getCMRField().getName();
    final boolean isCMRNotNary = isCMRNotNary(accessorType);
    String targetElementClass;
    // Single-valued case: the current target is fetched through the getter and removed from the
    // link collection, then p0 is added unless it is null, so assigning null only clears the
    // relationship.
    if (isCMRNotNary) {// unary
      fillinGetNaryCollection
      (buf, "    ", false, COLLECTION, NARY_COLLECTION, relationship);
      final EntityDD targetEntityDD = (EntityDD) _dd.getBeanDD(relationship.getTargetEJB());
      targetElementClass = targetEntityDD.getLocal();
      buf.append("\n"
                 + "    // the " + relationship.getTargetEJB() + " instance is only element of collection" + "\n");
      buf.append("    final " + targetElementClass + " instance = " + "\n");
      buf.append("      " + getter.getName() + "(); // force evaluation" + "\n\n");
      buf.append("    // first remove current instance from underlying collection (if any)\n");
      buf.append("    if (null != instance)\n");
      buf.append("      " + COLLECTION + ".remove(instance);\n\n");
      buf.append("    if (null != p0)\n");
      buf.append("      " + COLLECTION + ".add(p0);\n");
    } else {// collection-valued
      buf.append("    if (null == p0)\n");
      buf.append("      throw new IllegalArgumentException\n");
      buf.append("        (\"CMR Collection may not be assigned null\");\n\n");
      buf.append("    final Collection oldCollection = " + getter.getName() + "(); // force evaluation" + "\n");
      // The identity check matters: if p0 is the current collection, clear() would also empty p0
      // before addAll copied it.
      buf.append("    if (p0 != oldCollection) {\n");
      buf.append("      oldCollection.clear();\n");
      buf.append("      oldCollection.addAll(p0);\n");
      buf.append("    }\n");
    }
  }// fillinCMRSetter

  /** Emits code that builds an n-ary collection over a relationship's link table.
    *
    * <p>Used by CMR getters and setters, and in a cascade-delete context. */
  protected
  void
  generateBuildNaryCollection
  (final StringBuffer buf,
  final String indent,
  final String naryCollectionVariableName,
  final String naryCollectionType,
  final Relationship relationship,
  final boolean isCascadeDeleteContext,
  final boolean forCMRCollectionGetter)
  {
    String otherEJBInTheRelationship = null;
    String converseRelationshipName = null;
    boolean isTargetRole1;
    // Roles are seen from this bean: the other side is the target if this bean is the source, and
    // the source otherwise. isTargetRole1 says whether that other side plays role 1; if the source
    // plays role 1 and this bean is the source, it is false.
    if (_myEJBName.equals(relationship.getSourceEJB())) {
      otherEJBInTheRelationship = relationship.getTargetEJB();
      isTargetRole1 = !relationship.doesSourceEJBPlayRole1();
      // The converse name is the other side's CMR field: for the source side, the converse
      // relationship's field; for the target side, this relationship's own field. Unidirectional
      // relationships have none, so null is emitted.
      if (!relationship.isUniDirectional()) {
        converseRelationshipName = relationship.getConverseRelationship().getCMRField().getName();
      }
    } else {
      otherEJBInTheRelationship = relationship.getSourceEJB();
      isTargetRole1 = relationship.doesSourceEJBPlayRole1();
      if (!relationship.isUniDirectional()) {
        converseRelationshipName = relationship.getCMRField().getName();
      }
    }// if
    final EntityDD targetEntityDD = (EntityDD) _dd.getBeanDD(otherEJBInTheRelationship);
    final String targetElementClass = targetEntityDD.getLocal();
    final String targetElementEntityBeanClass = targetEntityDD.getEJBClassName();
    // In cascade-delete context the variables were declared once by generateRemoveRelationships,
    // so only assignments are emitted, and myEJBLocalObject is already in scope.
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final EJBLocalObject myEJBLocalObject =" + "\n"
                 + indent + "  " + GET_ENTITY_CONTEXT + ".getPVCEJBLocalObject();" + "\n");
    }// if
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final " + LINK_TABLE + " ");
    } else {
      buf.append(indent);
    }// if
    buf.append("linkTable = " + "\n");
    buf.append(indent + "  " + CMR_UTILS + ".getLinkTable" + "\n");
    buf.append(indent + "  " + "(" + "\"" + relationship.getExternalId() + "\"" + ");" + "\n");
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final Class ");
    } else {
      buf.append(indent);
    }// if
    buf.append("targetElementClass = " + targetElementClass + ".class;" + "\n");
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final String ");
    } else {
      buf.append(indent);
    }// if
    buf.append("converseRelationshipName = ");
    if (converseRelationshipName == null) {
      buf.append("null");
    } else {
      buf.append("\"" + converseRelationshipName + "\"");
    }// if
    buf.append(";\n");
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final boolean ");
    } else {
      buf.append(indent);
    }// if
    buf.append("isTargetRole1 = " + isTargetRole1 + ";" + "\n");
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final Class ");
    } else {
      buf.append(indent);
    }// if
    buf.append("targetElementEntityBeanClass =" + "\n");
    buf.append(indent + "  " + targetElementEntityBeanClass + ".class;" + "\n");
    if (!isCascadeDeleteContext) {
      buf.append(indent + "final boolean referentialIntegrityMustBeMaintained = ");
      final RelationshipType relationshipType = relationship.getType();
      // Referential integrity is requested for one-to-one and one-to-many relationships and not
      // for any other type.
      if (RelationshipType.OneToOne == relationshipType ||
          RelationshipType.OneToMany == relationshipType) {
        buf.append("true; // " + relationshipType + "\n");
      } else {
        buf.append("false; // " + relationshipType + "\n");
      }
    }
    // The collection is assigned to a pre-declared variable for cascade delete, to the CMR ivar
    // for a collection getter, or to a new final local otherwise.
    if (isCascadeDeleteContext) {
      buf.append(indent);
    }// if
    else if (forCMRCollectionGetter) {
      buf.append(indent);
    } else {// assigning to local variable
      buf.append(indent +
                 "final " + naryCollectionType + " ");
    }// if
    buf.append(naryCollectionVariableName + " = " + "\n");
    buf.append(indent + "  " + "new " + naryCollectionType + "\n");
    buf.append(indent + "  " + "(linkTable, myEJBLocalObject, targetElementClass," + "\n");
    buf.append(indent + "  " + "isTargetRole1, converseRelationshipName, " + "\n");
    buf.append(indent + "  ");
    // The cascade-delete form of the constructor call leaves out the referential-integrity
    // argument.
    if (!isCascadeDeleteContext) {
      buf.append("referentialIntegrityMustBeMaintained, ");
    }
    buf.append("targetElementEntityBeanClass);\n");
  }// generateBuildNaryCollection

  protected
  void
  generateRemoveRelationships
  (final StringBuffer buf,
  final Iterator participatingRelationships)
  {
    buf.append("\n");
    buf.append("    final EJBLocalObject myEJBLocalObject =\n      " +
               GET_ENTITY_CONTEXT + ".getPVCEJBLocalObject();\n");
    // Locals are declared once up front, so each relationship's emitted block, including
    // cascade-delete code, assigns them rather than redeclaring them.
    buf.append("    boolean isRole1InThisRelationship;\n");
    buf.append("    boolean isTargetRole1;\n");
    buf.append("    boolean referentialIntegrityMustBeMaintained;\n");
    buf.append("    Class targetElementClass = null;\n");
    buf.append("    Class targetElementEntityBeanClass = null;\n");
    buf.append("    String converseRelationshipName = null;\n");
    buf.append("    " + NARY_COLLECTION + " collection = null;\n");
    buf.append("    " + LINK_TABLE + " linkTable = null;\n\n");
    buf.append("    try\n");
    buf.append("      {\n");
    while (participatingRelationships.hasNext()) {
      final Relationship relationship = (Relationship) participatingRelationships.next();
      boolean doesMyRemovalTriggerCascadeDelete = false;
      // Cascade delete applies only when the side whose removal triggers it is this bean; a
      // source-triggered cascade on a relationship where this bean is the target does not qualify.
      if (relationship.doesRemovalOfSourceTriggerCascadeDelete()) {
        if (_myEJBName.equals(relationship.getSourceEJB())) {
          doesMyRemovalTriggerCascadeDelete = true;
        }
      }
      if (relationship.doesRemovalOfTargetTriggerCascadeDelete()) {
        if (_myEJBName.equals(relationship.getTargetEJB())) {
          doesMyRemovalTriggerCascadeDelete = true;
        }
      }
      if (doesMyRemovalTriggerCascadeDelete) {
        fillinCascadeDeleteCode(buf, relationship);
        continue;
      }// if

      // does this current bean play role 1 in this relationship?
      boolean isMyEJBRole1InThisRelationship = relationship.doesSourceEJBPlayRole1();
      if (!_myEJBName.equals(relationship.getSourceEJB())) {
        isMyEJBRole1InThisRelationship = !isMyEJBRole1InThisRelationship;
      }// if

      // remove this bean instance from the relationship
      buf.append("        // remove relationship from link table\n");
      buf.append("        isRole1InThisRelationship = " +
                 isMyEJBRole1InThisRelationship +
                 ";" +
                 "\n");
      buf.append("         linkTable = " + CMR_UTILS + "\n");
      buf.append("          .getLinkTable(\"" +
                 relationship.getExternalId() +
                 "\"" +
                 ");" + "\n");
      buf.append("        linkTable.removeEJB\n");
      buf.append("          (myEJBLocalObject, isRole1InThisRelationship);\n\n");
    }// while
    // catch goes here
    buf.append("      }\n");
    buf.append("    catch (SQLException e)\n");
    buf.append("      {\n");
    buf.append("        final EJBException exc = new EJBException\n");
    buf.append("          (\"SQLException occurred during relationships removal\"+\n");
    buf.append("            JDBCUtils.convertToString(e));\n");
    buf.append("        throw (exc);\n");
    buf.append("      }\n\n");
  }// generateRemoveRelationships

  /** Handles the special case when the remove of the current EJB triggers cascade deletes.
    *
    */
  protected
  void
  fillinCascadeDeleteCode
  (final StringBuffer buf,
  final Relationship relationship)
  {
    final String externalId = relationship.getExternalId();
    buf.append("        // cascade-delete for " + externalId + "\n");
    buf.append("        // build n-ary collection of affected references (if any)\n");
    // Fills the shared locals with the collection of affected references. cascadeDelete then gets
    // !isTargetRole1, which is this bean's own role flag, and the emitted comment records that it
    // also performs removeEJB.
    generateBuildNaryCollection(buf, "        ", COLLECTION, NARY_COLLECTION, relationship, true, false);
    buf.append
    (
    "        " +
    CMR_UTILS +
    ".cascadeDelete\n          (linkTable, collection, myEJBLocalObject, !isTargetRole1);\n");
    buf.append
    ("        // LinkTable.removeEJB() for " + externalId + "\n");
    buf.append("        // invoked during cascadeDelete\n\n");
  }// fillinCascadeDeleteCode

  protected
  void
  generateClientSniffIvars(final StringBuffer buf)
  {
    buf.append("\n" + "  // ejb-sniffing ivars for " + _discoMode + "\n");
    // Starts false, so the first state change in client mode records a change; the create, delete
    // and stateChange records set it to true.
    buf.append("  private boolean " + CREATED_SNIFF_RECORD + " = false;\n");
  }// generateClientSniffIvars

  protected
  void
  generateStateChanged(final StringBuffer buf)
  {
    buf.append("  /** Must be called *before* the abstract persistence schema is updated:" + "\n"
               + "   * otherwise the beforeImage will contain updated state.\n   */\n");
    buf.append("  protected void stateChange()\n");
    buf.append("  {\n");
    // In client mode an UPDATE memento is recorded only while the flag is still false, and
    // recording sets the flag, so only the first change's before-image is kept.
    if (_discoMode == DiscoMode.CLIENT) {
      buf.append("    if (!" + CREATED_SNIFF_RECORD + ") {// during undo, revert to 1rst state change\n");
      generateTrackCUDOpForClient(buf, "      ", true, "UPDATE");
      buf.append("    }\n\n");
    }
    // Under EJB 2.0 every call marks the instance dirty, so the next ejbStore issues jdbcStore.
    if (isEJB20()) {// optimization for jdbcStore calls
      buf.append("    " + IS_PERSISTENT_STATE_CHANGED + " = true;\n");
    }
    buf.append("  }\n\n");
  }// generateStateChanged

  /** Slaps clearly-marked ejb-sniff-related methods. */
  protected
  void
  generateGetHomeJndiName(final StringBuffer buf)
  {
    buf.append("  protected String getHomeJndiName() {\n");
    // The home from the context is cast to PVCBMPHOME to read the JNDI name that trackCUDOp
    // receives.
    buf.append("    final " + PVCBMPHOME + " myHome = \n");
    buf.append("      (" + PVCBMPHOME + ") " + GET_ENTITY_CONTEXT + ".getAHome();\n");
    buf.append("    return (myHome.getJNDIName());\n");
    buf.append("  }\n\n");
  }// generateGetHomeJndiName
}// class GenerateJDBC
