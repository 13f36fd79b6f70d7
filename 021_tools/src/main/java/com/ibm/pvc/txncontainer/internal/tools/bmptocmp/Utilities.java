package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.DOMUtils;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.CannotProceedException;
import com.ibm.pvc.txncontainer.internal.util.IOUtils;
import com.ibm.pvc.txncontainer.internal.util.JDBCUtils;
import com.ibm.pvc.txncontainer.internal.util.JavaJDBCType;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for the bmp-to-cmp tool. They read ejbivar mappings, build class loaders, load
 * ejb-jar.xml and emit JDBC code fragments as Java source strings.
 */
public class Utilities {
  private static final String EJB_JAR_XMLFILE = "META-INF/ejb-jar.xml";
  
  /**
   * Builds a tuple from one ejbivar element. The column comes from its dbColumnName attribute and
   * the field from the field-name text of its cmp-field child. Callers fill in the Java type and
   * PK flag.
   */
  protected static Driver.EJBIvarTuple extractEjbIvar(Node ejbIvar) {
    
    NamedNodeMap ejbIvarAttrs = ejbIvar.getAttributes();
    Node dbColumnNameNode = ejbIvarAttrs.getNamedItem("dbColumnName");
    // The dbColumnName attribute is required. Without it getNamedItem returns null and this line
    // throws NullPointerException.
    String dbColumnName = dbColumnNameNode.getNodeValue();
	
    // Only the first cmp-field child is used.
    Node cmpField = Utilities.getNode(ejbIvar.getChildNodes(), "cmp-field");
    if (null == cmpField) {
      throw new IllegalArgumentException(message.getString(MID.ERR_NO_CHILD_NODE, "cmp-field"));
    }
    // field-name must have exactly one child, a text or CDATA node.
    String fieldName = Utilities.getTextValue(cmpField, "field-name");
    Driver.EJBIvarTuple tuple = new Driver.EJBIvarTuple(fieldName, dbColumnName);
	
    return tuple;
  }
  
  protected static Map extractAndValidateCustomIvarInfo(EJBVersion ejbVersion,Class beanClass, 
                                     PKWrapper pkWrapper, Node entity, EntityDD entityDD) throws DeploymentException {
    // Only EJB_1_1 takes the field-based path; every other version is handled as 2.x.
    if (EJBVersion.EJB_1_1 == ejbVersion)
      return extractAndValidateCustomIvarInfo11(beanClass,pkWrapper,entity,entityDD);
    else
      return extractAndValidateCustomIvarInfo20(beanClass,pkWrapper,entity,entityDD);
  }
  
  /**
   * Reads the ejbivar entries of an ejb 2.x entity, checks each against the
   * cmp fields of the deployment descriptor and the bean's accessor methods,
   * and returns a Map keyed by the cmp field name with the EJBIvarTuple as value.
   * 
   * @param beanClass bean class holding the accessor methods
   * @param pkWrapper primary key information
   * @param entity node holding the ejbivar entries
   * @param entityDD EntityDD to validate the fields
   */
  protected static Map extractAndValidateCustomIvarInfo20(Class beanClass, 
                                                 PKWrapper pkWrapper, Node entity, EntityDD entityDD) throws DeploymentException {
    Map customIvarInfo = new HashMap();
    Set cmpFields = entityDD.getCMPFieldNames();
    
    Iterator ejbIvars = DOMUtils.getNodeSubset(entity.getChildNodes(), "ejbivar").iterator();
    while (ejbIvars.hasNext()) {
      Node ejbIvar = (Node) ejbIvars.next();
      Driver.EJBIvarTuple tuple = extractEjbIvar(ejbIvar);
      String fieldName = tuple.getFieldName();
      
      // Every ejbivar must name a declared cmp field. An unknown name is reported before any
      // accessor check or duplicate check.
      boolean isCMPField = cmpFields.contains(fieldName);      
      if (!isCMPField) {
        throw new DeploymentException("No such cmp field " + fieldName + "declared in deployment descriptor of " + entityDD.getEJBName());
      } else {
        // since it is valid field name, verify that the bean implements the corresponding accessors.
        String fieldType = DeployUtils.verifyAccessorMethods(beanClass, fieldName);
        // In 2.x the type is whatever verifyAccessorMethods reports for the bean's accessors.
        tuple.setJavaType(fieldType);
        boolean isPK = pkWrapper.isPKField(fieldName);
        tuple.setIsPK(isPK);
      }
      // one cmp field specified only once
      if (!customIvarInfo.containsKey(fieldName)) {
        customIvarInfo.put(fieldName, tuple);
      } else {
        // A second ejbivar for the same cmp field is rejected. The first one has already been
        // stored in the map.
        throw new DeploymentException(message.getString(MID.ERR_DUPLICATE_TUPLE, fieldName));
      }
    }
      
    return customIvarInfo;
  }
  
  
  
  /**
   * 1.1 variant: cmp fields are public fields of the bean class, so the Java type comes from
   * reflection. Every failure here is IllegalArgumentException rather than DeploymentException.
   */
  protected static Map extractAndValidateCustomIvarInfo11(Class beanClass, 
                                                 PKWrapper pkWrapper, Node entity, EntityDD entityDD) {
                Map customIvarInfo = new HashMap();
								Set cmpFields = entityDD.getCMPFieldNames();

                Iterator ejbIvars = DOMUtils.getNodeSubset(entity.getChildNodes(),"ejbivar").iterator();
								while(ejbIvars.hasNext()) {
                  Node ejbIvar = (Node)ejbIvars.next();
                  Driver.EJBIvarTuple tuple = extractEjbIvar(ejbIvar);
                  String fieldName = tuple.getFieldName();
									boolean isCMPField = cmpFields.contains(fieldName);
									if(!isCMPField) {
										throw new IllegalArgumentException("No such cmp field " + fieldName + "declared in deployment descriptor of " + entityDD.getEJBName());
									}
                  try {
                  		// getField finds only public fields, including inherited ones. A
                  		// non-public cmp field ends up in the catch below.
                  		Field field = beanClass.getField(fieldName);
                    	Class fieldClass = field.getType();
                    	// getName gives "int" for a primitive and "java.lang.Integer" for a
                    	// wrapper. These are the forms compared with "char" and
                    	// "java.lang.Character" in the generators below.
                    	String fieldType = fieldClass.getName();
                    	tuple.setJavaType(fieldType);
      		          boolean isPK = pkWrapper.isPKField(fieldName);
              		  tuple.setIsPK(isPK);
                  } catch (NoSuchFieldException e) {
                  		throw new IllegalArgumentException(message.getString(MID.ERR_NO_FIELD, new Object[] {fieldName, beanClass.getName()}));
                  }
                  // one cmp field specified only once
                  if (!customIvarInfo.containsKey(fieldName)) {
                    customIvarInfo.put(fieldName, tuple);
                  } else {
                    throw new IllegalArgumentException(message.getString(MID.ERR_DUPLICATE_TUPLE, fieldName));
                  }
          }
          return customIvarInfo;
  }
  
  /**
   * Get a URLClassLoader with the classpath and ejb-jar URLs.
   * 
   * @param ejbJarFile Filename of the ejb-jar file to load into the classLoader
   * @param classpath Classpath.
   * @return Newly created classLoader.
   * @throws CannotProceedException if could not create classLoader.
   */ 
  public static ClassLoader loadClassLoader(String ejbJarFile, String classpath) {
    if (_logTrace) {
      _logger.logEntry("loadClassLoader");
    }
    if (_logInfo) {
      _logger.log(LogPriority.INFO, "ejbJarFile=" + ejbJarFile);
      _logger.log(LogPriority.INFO, "classpath=" + classpath);
    }

    ClassLoader classLoader;
    try {
      // figure out what directories to load into our classloader
      URL[] classpathJars = IOUtils.classpathToURLs(classpath);
      URL[] ejbJars = IOUtils.classpathToURLs(ejbJarFile);
      // Classpath entries come first and the ejb-jar last. URLClassLoader searches its URLs in
      // that order after delegating to its parent, so a class found in both is taken from the
      // classpath.
      URL[] classLoaderJars = (URL[]) ArrayUtils.appendArrays(classpathJars, ejbJars, new URL[] {});
      
      if (_logInfo) {
        _logger.log(LogPriority.INFO, ArrayUtils.flatten(classLoaderJars, "\n\t"));
      }
      
      // construct the URL classloader
      classLoader = new URLClassLoader(classLoaderJars);
    } catch (Exception e) {
      // Any failure is reported with ejbJarFile and classpath joined by the platform path
      // separator, e.g. "app.jar:lib/x.jar" on Unix.
      throw new CannotProceedException(
          message.getString(MID.ERR_CMPDRV_NO_DD, 
                            new Object[] {EJB_JAR_XMLFILE, 
                                          ejbJarFile + File.pathSeparator + classpath}),
          e,
          CannotProceedException.Full_Detail);
    }

    if (_logTrace) {
      _logger.logExit("loadClassLoader");
    }
    
    return classLoader;
  }

  /** 
   * @see #loadClassLoader(String, String)
   */ 
  public static ClassLoader loadClassLoader(String classpath) {
    if (_logTrace) {
      _logger.logEntry("loadClassLoader");
    }
    if (_logInfo) {
      _logger.log(LogPriority.INFO, "classpath=" + classpath);
    }
    
    ClassLoader classLoader;
    try {
      URL[] classpathJars = IOUtils.classpathToURLs(classpath);
      
      if (_logInfo) {
        _logger.log(LogPriority.INFO, ArrayUtils.flatten(classpathJars, "\n\t"));
      }
      
      // Only the classpath URLs are used here; no ejb-jar is appended.
      classLoader = new URLClassLoader(classpathJars);
    } catch (Exception e) {
      throw new CannotProceedException(
          message.getString(MID.ERR_CMPDRV_NO_DD, 
                            new Object[] {EJB_JAR_XMLFILE, 
                                          classpath}),
          e,
          CannotProceedException.Full_Detail);
    }

    if (_logTrace) {
      _logger.logExit("loadClassLoader");
    }
    return classLoader;
  }

  public static DeploymentDescriptor loadDeploymentDescriptor(String ejbJarFile, String dtdDir) {
    ZipFile jarFile = null;
    try {
      // get ejb-jar.xml file stream entry from ejb jar file
      jarFile = new ZipFile(ejbJarFile);
      ZipEntry ejbJarFileXML = jarFile.getEntry(EJB_JAR_XMLFILE);
      // A jar without META-INF/ejb-jar.xml throws here, but the catch below wraps it, so callers
      // only ever see CannotProceedException.
      if (null == ejbJarFileXML) {
        throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NO_DD, 
                                                            new Object[] {EJB_JAR_XMLFILE, ejbJarFile}));
      }
  
      // create a deployment descriptor
      InputStream stream = jarFile.getInputStream(ejbJarFileXML);
      DeploymentDescriptor dd = new DeploymentDescriptor(stream, true/*v.s. verification*/, dtdDir);
      // The descriptor must be fully parsed inside the constructor before this close. Closing the
      // ZipFile also closes the entry stream it handed out.
      jarFile.close();
      
      return dd;
      
    } catch (Exception e) {
      if (null != jarFile) {
        try {
          jarFile.close();
        } catch (Exception closeException) {
          // ignore, the original failure is reported below
        }
      }
      throw new CannotProceedException(
          message.getString(MID.ERR_CMPDRV_NO_DD, 
                            new Object[] {EJB_JAR_XMLFILE, ejbJarFile}),
          e,
          CannotProceedException.Full_Detail);
    }
  }
  
  /** 
   * Get a Java code expression that reads the column of the given ivar from
   * the result set named resultSetName, e.g.
   * <pre>
   *   resultSet.getString("FIRST_NAME")
   *   java.lang.Integer.valueOf(resultSet.getInt("INT_VALUE"))
   * </pre>
   *
   * @return result Java code expression to get result from the JDBC resultSet.
   */
  public static String generateJDBCGetter(BMPDeploymentInfo bmpDeploymentInfo,
                                    String ivar, 
                                    String resultSetName,
                                    String dbColumnPrefix) {
    String resultGetter = null;

    // use the type and dbColumn to generate the jdbc result method call
    String javaType = bmpDeploymentInfo.getJavaType(ivar);
    // The Java type selects one of four expression shapes below; any other JDBC type category is
    // rejected.
    JavaJDBCType javaJDBCType = JDBCUtils.getJavaJDBCType(javaType);
    String dbColName  = bmpDeploymentInfo.getDBColumnName(ivar);
    
    // The prefix is prepended as is, e.g. "A_" plus "NAME" gives "A_NAME".
    if (null != dbColumnPrefix) {
      dbColName = dbColumnPrefix + dbColName;
    }
    
    if (JavaJDBCType.DIRECT == javaJDBCType) {
      // int firstWord = resultSet.getInt("FIRST_WORD");
      resultGetter = resultSetName + "." 
        + JDBCUtils.JDBCGetter(javaType)
        + "(" + '"' + dbColName + '"' + ")";
    } else if (JavaJDBCType.WRAPPER == javaJDBCType) {
      // Integer firstWord = (resultSet.getObject("FIRST_WORD") == null ? null
      //   : java.lang.Integer.valueOf(resultSet.getInt("FIRST_WORD")));
      resultGetter = "(" + resultSetName + ".getObject(" + '"' + dbColName + '"' + ") == null ? null : "
        + javaType + ".valueOf"
        + "(" + resultSetName + "."
        + JDBCUtils.JDBCGetter(javaType)
        + "(" + '"' + dbColName + '"' + ")"
        + "))";
    } else if (JavaJDBCType.CHAR2STRING == javaJDBCType) {
      // Character firstLetter = JDBCUtils.StringToCharacter(resultSet.getString("FIRST_LETTER"));
      resultGetter = "JDBCUtils.StringToCharacter(" + resultSetName + "." 
                                                    + JDBCUtils.JDBCGetter(javaType)
                                                    + "(" + '"' + dbColName + '"' + ")"
                                                    + ")";
      // Only char and java.lang.Character may fall in CHAR2STRING. For char, the Character that
      // StringToCharacter returns is unboxed with charValue().
      if (javaType.equals("char")) {
        // unwrap the wrapped up char
        resultGetter +=".charValue()";
      }                                          
      else if (javaType.equals("java.lang.Character")) {
        // this is ok, do nothing
      }
      else{
      String errorMsg = "Unknown javaJDBCType/javaType Combo: " + javaJDBCType + "/" 
                                                                + javaType;                                         
      throw new RuntimeException(errorMsg);
      }
    }                                        
    else if (JavaJDBCType.UNKNOWN == javaJDBCType) {				
      // deserialize the object from a blob column and cast it to its java type
      resultGetter = "(" + javaType + ") " + "\n"
        + "        " + "JDBCUtils.blobToObject(" + resultSetName + ", " + '"' + dbColName + '"' + ")";
    }				
    else {				
      // No expression is generated for a category outside the four handled above.
      String errorMsg = "Unknown javaJDBCType: " + javaJDBCType;  
      throw new IllegalArgumentException(errorMsg);
    }
    return resultGetter;
  }
  
  /** Create an XML parser.
   */
  protected static DocumentBuilder createParser(String schemaFileLocation) throws IllegalStateException {
    DocumentBuilder result = null;
    DocumentBuilderFactory factory = null;
    try {
      factory = DocumentBuilderFactory.newInstance();
      // Validation stays on together with the rethrowing error handler below, so an invalid
      // descriptor fails instead of parsing silently.
      factory.setValidating(true);
      factory.setNamespaceAware(true);

    } catch (Throwable t) {
      t.printStackTrace(System.err);
      throw new RuntimeException(message.getString(MID.ERR_CMPDRV_PARSER, new Object[] {t}));
    }
    // Do not resolve external general entities in parsed documents
    try {
      // Turned off so external general entities in a parsed descriptor are not expanded. A factory
      // that rejects the feature is left unchanged.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    } catch (Exception e) {
      // parser does not support the feature
    }

    // Disable deferred DOM node expansion
    checkAndSetAttribute(factory,
                         "http://apache.org/xml/features/dom/defer-node-expansion",
                         Boolean.FALSE);


    // Turn on Xerces schema validation features
    checkAndSetAttribute(factory,
                         "http://apache.org/xml/features/validation/schema",
                         Boolean.TRUE);
      
    checkAndSetAttribute(factory,
                         "http://apache.org/xml/features/validation/schema-full-checking",
                         Boolean.TRUE);
      
    checkAndSetAttribute(factory,
                         "http://apache.org/xml/features/validation/warn-on-undeclared-elemdef",
                         Boolean.TRUE);
      
    if (schemaFileLocation != null) {
      // Set only when a location is given. That schema then applies to documents with no target
      // namespace.
      checkAndSetAttribute(factory,
                           "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                           schemaFileLocation);
    }
    // create parser object
    try {
      result = factory.newDocumentBuilder();
      // rethrow validation errors
      result.setErrorHandler(new DefaultHandler() {
          // Only error() is overridden. DefaultHandler already throws on fatal errors and ignores
          // warnings, so recoverable validation errors now abort parsing as well.
          public void error(SAXParseException e) throws SAXParseException {
            throw e;
          }
        });
      
    } catch (Throwable t) {
    	if (_logInfo) {
    		_logger.log(LogPriority.INFO, "class=" + factory.getClass().getName());
        _logger.log(LogPriority.INFO, "vendor = " + System.getProperty("java.vendor"));
        _logger.log(LogPriority.INFO, "version = " + System.getProperty("java.fullversion"));    
        _logger.log(LogPriority.INFO, "exception", t);
    	}
    }

    // Null when newDocumentBuilder failed, because that failure is only logged above.
    return result;
  }

  /**
   * Every throwable is swallowed, so a factory that does not know a Xerces-specific attribute
   * keeps working without that setting.
   */
  private static void checkAndSetAttribute(DocumentBuilderFactory factory, String attribute, Object value) {
    try {
      factory.setAttribute(attribute, value);
    } catch (Throwable t) {
    	if (_logInfo) {
    		_logger.log(LogPriority.INFO, "class=" + factory.getClass().getName());
    		_logger.log(LogPriority.INFO, "vendor = " + System.getProperty("java.vendor"));
    		_logger.log(LogPriority.INFO, "version = " + System.getProperty("java.fullversion"));    
    		_logger.log(LogPriority.INFO, "exception", t);
    	}
    }
  }

  /** Method: getTextValue
   *
   * @param node - text value inside a child node of this node
   * @param childName - name of child node
   * @return node value for text value of child node
   */
  protected static String getTextValue(Node node, String childName) {
    if (null == node) {
      throw new IllegalArgumentException(message.getString(MID.ERR_EMPTY_NODE));
    }
    
    // The named child must exist and hold exactly one text or CDATA node. A missing child throws
    // here, unlike in getOptionalTextValue.
    Node childNode = getChildNode(node.getChildNodes(), childName);
    if (null == childNode) {
      throw new IllegalArgumentException(message.getString(MID.ERR_EMPTY_CHILD, childName));
    }
    return getNodeValue(childNode);
  }  
  
  /** Method: getOptionalTextValue
   *
   * @param node - text value inside a child node of this node
   * @param childName - name of child node
   * @return node value for text value of child node
   */
  protected static String getOptionalTextValue(Node node, String childName) {
    if (null == node) {
      throw new IllegalArgumentException(message.getString(MID.ERR_EMPTY_NODE));
    }

    // A missing child gives null. A child that is present but has zero or several child nodes
    // still throws inside getChildNode.
    Node childNode = getChildNode(node.getChildNodes(), childName);
    if (null == childNode) {
      return null; // ok: no such text value exists
    }
    return getNodeValue(childNode);
  }

  /** Method: getChildNode
   *
   * @param nodeList - search this nodeList for the one node with name nodeName
   * @return the single child of the node with the given name
   */
  protected static Node getChildNode(NodeList nodeList, String nodeName) {
    // Returns the single child of the first matching element, not the element itself. For example,
    // <field-name>amount</field-name> yields the text node "amount". Surrounding whitespace or
    // comments count as extra children and make it throw.
    Node child = null;
    int n = nodeList.getLength();
    for (int i = 0; i < n; ++i) {
      Node node = nodeList.item(i);
      String name = node.getNodeName();
      if (nodeName.equals(name)) {
        NodeList nl = node.getChildNodes();
        if (1 != nl.getLength()) {
          throw new IllegalArgumentException(message.getString(MID.ERR_MULTI_CHILD, 
                                                              new Object[] {name, 
                                                                            String.valueOf(nl.getLength())}));
        }
        // Only the first element with the name is examined; later ones with the same name are
        // ignored.
        child = nl.item(0); // ok
        break;
      }
    }
    return child;
  }  

 /** Method: getNode
  *
  * @param nodeList - search this nodeList for the one node with name nodeName
  * @return child node with the given name
  */
  protected static Node getNode(NodeList nodeList, String nodeName) {
    // Returns the first matching node itself, or null when there is none.
    Node child = null;
    int n = nodeList.getLength();
    for (int i = 0; i < n; ++i) {
     Node node = nodeList.item(i);
     String name = node.getNodeName();
     if (nodeName.equals(name)) {
        child = node;
        break;
      }
    }
    return child;
  }     
  /** Method: getNodeList
   *
   * @param nodeList - search this nodeList for the one node with name nodeName
   * @return child node list with the given name
   */
  protected static NodeList getNodeList(NodeList nodeList, String nodeName) {
    // Null means no node had the name, which is distinct from an empty child list.
    NodeList child = null;
    int n = nodeList.getLength();
    for (int i = 0; i < n; ++i) {
      Node node = nodeList.item(i);
      String name = node.getNodeName();
      if (nodeName.equals(name)) {
        child = node.getChildNodes(); // could be length 0
        break;
      }
    }
    return child;
  }      
  

  /** Method: getNodeValue
   *
   * Given a text or cdata node, retrieve its value
   * 
   * @param node Node to retrieve value from
   * @return String value stored inside the node.
   */
  protected static String getNodeValue(Node node) {
    short nodeType = node.getNodeType();
    
    // Only text and CDATA nodes are accepted; an element or comment node throws.
    if (nodeType != Node.TEXT_NODE && nodeType != Node.CDATA_SECTION_NODE) {
      throw new IllegalArgumentException(message.getString(MID.ERR_ILLEGAL_NODE_TYPE));
    }

    return node.getNodeValue();
  }

  /** Method: getFirstLevelTextValue
   *
   * Get the first level text value for the tag tagName within document. If there
   * is not exactly one such tagName, an exception is thrown. If a text child
   * node of the tagName cannot be found, an exception is thrown.
   */
  protected String getFirstLevelTextValue(Document document, String tagName) {
    // getElementsByTagName matches at any depth in the document, so the tag must occur exactly
    // once anywhere.
    NodeList nodeList = document.getElementsByTagName(tagName);
    if (null == nodeList) {
      throw new IllegalStateException(message.getString(MID.ERR_NO_NODELIST, tagName));
    }
    int m = nodeList.getLength();
    if (1 != m) {
      throw new IllegalStateException(message.getString(MID.ERR_MULTI_CHILD,
                                                        new Object[] {tagName, 
                                                                      String.valueOf(m)}));
    }

    Element element = (Element) nodeList.item(0);
    // The element's first child must be a Text node. Any other node type fails the cast, and an
    // empty element leaves text null.
    Text text = (Text) element.getFirstChild();
    return text.getNodeValue();
  }
  
  /** For the entity bean EntityDD, get the name of the generated
   * memento class.
   *
   * @return e.g. "Loan" -> "LoanMemento"
   */
  public static String generateMementoClassname(EntityDD entityDD) {
    return entityDD.getEJBName() + "Memento";
  }
    
  /** Append code that builds the primary key from the JDBC ResultSet resultSet.
   * Sample output: <br/>
   * <br/>
   * final BankAccountKey key = <br/>
   *   new BankAccountKey(); <br/>
   * key.accountNumber = resultSet.getInt("ACCOUNT_NUMBER");<br/>
   */
  public static void generatePKFromResultSet(StringBuffer buf,
                                       String initialIndentation,
                                       BMPDeploymentInfo deploymentInfo,
                                       String dbColumnPrefix) {
    EntityDD entityDD = (EntityDD)deploymentInfo.getBeanDD();
    // Two shapes are generated. With a primkey-field, the getter expression is the whole key.
    // Otherwise a compound key class is built with its no-arg constructor and its public fields
    // are assigned one by one.
    boolean isPrimKeyFieldName = entityDD.getPrimaryKeyFieldName() != null;
    String keyClass = entityDD.getPrimaryKeyClassName();    
    
    if (!isPrimKeyFieldName) {
      buf.append(initialIndentation + "final " + keyClass + " key = " + "\n");
      buf.append(initialIndentation + "  " + "new " + keyClass + "();" + "\n");
      buf.append(initialIndentation + "// set primary key's public ivars by accessing corresponding" + "\n");
      buf.append(initialIndentation + "// column in database"  + "\n");
    
      // set primary key ivars
      Iterator pkFieldsIter = deploymentInfo.getPKWrapper().getPKFieldSet().iterator();
      while (pkFieldsIter.hasNext()) {
        String name = (String)pkFieldsIter.next();
        String resultGetter = 
              generateJDBCGetter(deploymentInfo, name, "resultSet", dbColumnPrefix);
        
        buf.append(
        initialIndentation + "key." + name + " = " + resultGetter + ";" + "\n");
      }
    } else {
    	String primKeyFieldName = entityDD.getPrimaryKeyFieldName();
    	String resultGetter = 
              generateJDBCGetter(deploymentInfo, primKeyFieldName, "resultSet", dbColumnPrefix);
    	
    	buf.append(initialIndentation + "final " + keyClass + " key = " + "\n");
    	buf.append(initialIndentation + "  " + resultGetter + ";" + "\n");
    	
    }
  }
  
  /** Generate code to set the instance variables in the preparedStatement from
   * their Java counterparts.
   * <pre>
   * example 1, string parameter
   *   buf.append("pstmt.setString("+parameterIndex+", "+ivar+");");
   * example 2, java.sql.Date with dbColumn2Iname mapping between raw dbColum name and ivarName
   *   buf.append("pstmt.setDate("+parameterIndex+", "+ivar+");");
   * </pre>
   * @param variableName - Name of the variable. The name is taken verbatim.
   */
  protected static void generatePstmtSetterCode(StringBuffer buf, 
                      String initialIndentation,
                      int parameterIndex,
                      String variableName,
                      String javaType) {
    // Each call emits exactly one line that binds one parameter at parameterIndex.
    JavaJDBCType javaJDBCType = JDBCUtils.getJavaJDBCType(javaType);
    
    if (JavaJDBCType.DIRECT == javaJDBCType) {
      // pstmt.setInt(1, blah);		
      buf.append(initialIndentation + "pstmt.")
        .append(JDBCUtils.JDBCSetter(javaType))
        .append("(")
        .append(parameterIndex)
        .append(", ")
        .append (variableName)
        .append(");")
        .append("\n");
    }				
    else if (JavaJDBCType.WRAPPER == javaJDBCType) {
      // need to get the jdbcSetter from the primitive that was wrapped.
      // ex: Integer is wrapped, get "int" from the Integer.
      String primitive = Reflector.getPrimitiveForWrapper(javaType);
      // The wrapper is unboxed by its primitive name. For example, Integer maps to primitive
      // "int", so variable "count" becomes "count.intValue()" with the setter chosen for "int".
      // A null wrapper is bound as SQL NULL of the JDBC type that primitive maps to.
      String nullType = primitive.equals("boolean") ? "BIT" : primitive.equals("byte") ? "TINYINT"
        : primitive.equals("short") ? "SMALLINT" : primitive.equals("int") ? "INTEGER"
        : primitive.equals("long") ? "BIGINT" : primitive.equals("float") ? "REAL" : "DOUBLE";
      buf.append(initialIndentation)
        .append("if (").append(variableName).append(" != null) ")
        .append("pstmt.")
        .append(JDBCUtils.JDBCSetter(primitive))
        .append("(")
        .append(parameterIndex).append(", ")
        .append(variableName).append(".").append(primitive).append("Value()")
        .append(");")
        .append(" else pstmt.setNull(").append(parameterIndex)
        .append(", java.sql.Types.").append(nullType).append(");")
        .append(" // unwrap the wrapper class!")
        .append("\n");		
    }				
    else if (JavaJDBCType.CHAR2STRING == javaJDBCType) {
      if (javaType.equals("char")) {
        // For example, index 3 and variable "c" give: pstmt.setString(3, Character.toString(c));
        buf.append(initialIndentation)
          .append("pstmt.setString(").append(parameterIndex)
          .append(", Character.toString(")
          .append(variableName)
          .append("))")
          .append("; // convert char to string before setting")
          .append("\n");
      }
      else if (javaType.equals("java.lang.Character")) {
        // we call JDBCUtils.JDBCSetter(javaType) to determine the setter,
        // with the Character argument converted to String
        // specifically: [pstmt.setString(41,((Alpha != null) ? Alpha.toString() : null));]
        // Note: JDBCUtils.JDBCSetter(javaType) should return setString here
        buf.append(initialIndentation)
          .append("pstmt.")
          .append(JDBCUtils.JDBCSetter(javaType))
          .append("(")
          .append(parameterIndex)
          .append(",((")
          .append(variableName)
          .append(" != null) ? ")
          .append(variableName)
          .append(".toString() : null))")
          .append("; // convert char to string if not null")
          .append("\n");
      }
      else {
      	throw new RuntimeException("Unknown javaJDBCType/javaType Combo: " + javaJDBCType + "/" + javaType); 
      }
    }					
    else if (JavaJDBCType.UNKNOWN == javaJDBCType) {
	
      // pstmt.setX(parameterIndex, new com.ibm.pvc.txncontainer.internal.util.BlobWrapper(javaObject));
      buf.append(initialIndentation).append("pstmt.")
        .append(JDBCUtils.JDBCSetter(javaType))
        .append("(")
        .append(parameterIndex)
        .append(", new com.ibm.pvc.txncontainer.internal.util.BlobWrapper(")
        .append(variableName)
        .append(")); // serialize into a blob")
        .append("\n");
    }
    else {
      throw new RuntimeException("Unknown javaJDBCType: " + javaJDBCType);
    }
  }

  /** Generate code binding the primary key fields to consecutive prepared
   * statement parameters, starting at initialParameterIndex.
   */
  protected static void generateBindPstmtFromPK(StringBuffer buf,
                String initialIndentation,
                BMPDeploymentInfo deploymentInfo,
                String[] pkFieldsAsIvars, 
                String keyVariableName,
                boolean isSetFromKey,
                int initialParameterIndex) {
    // PK is (in general) more than one field.
    int parameterIndex = initialParameterIndex;
    // Parameters are numbered consecutively in array order. For example, a start index of 2 with
    // fields {a, b} binds a to 2 and b to 3. The array order must therefore match the placeholder
    // order in the SQL.
    Iterator pkFieldsAsIvarsIterator = 
      ArrayUtils.getIterator(pkFieldsAsIvars);
    
    EntityDD entityDD = (EntityDD)deploymentInfo.getBeanDD();
    boolean isPrimKeyFieldName = entityDD.getPrimaryKeyFieldName() != null;
    while (pkFieldsAsIvarsIterator.hasNext()) {
      String fieldName = (String)pkFieldsAsIvarsIterator.next();
      
      // The type is looked up by field name even when the value is read from the key.
      String javaType = deploymentInfo.getJavaType(fieldName);
      
      if (isSetFromKey) {
        // get data from the 'final' key value
      	if (isPrimKeyFieldName) {
      		// With a primkey-field the key variable is the value itself, so it is bound directly.
      		// Each array entry in this branch binds that same variable.
      		generatePstmtSetterCode(buf, initialIndentation, parameterIndex, 
  	               keyVariableName, javaType);
      	} else {
      		generatePstmtSetterCode(buf, initialIndentation, parameterIndex, 
                                keyVariableName + "." + fieldName, javaType);
      	}
      }
      else {
        // get data from the ivar of the bean with the field's name
        generatePstmtSetterCode(buf, initialIndentation, parameterIndex, 
                                fieldName, javaType);
      }

      // Advanced once per field, whichever branch produced the setter.
      parameterIndex++;
    }
  }  
  private static Message message = Message.getInstance();
  private static Logger _logger;
  /**
   * The log flags are final and read once when the class loads, so changing a log level later does
   * not affect this class.
   */
  private static final boolean _logInfo;
  private static final boolean _logDebug;
  private static final boolean _logTrace;
  static {
	  _logger = LogManagerFactory.getLogger(Utilities.class);
	  _logInfo = LogManagerFactory.shouldLogInfo(Utilities.class);
	  _logDebug = LogManagerFactory.shouldLogDebug(Utilities.class);
	  _logTrace = LogManagerFactory.shouldLogTrace(Utilities.class);
  }
}
