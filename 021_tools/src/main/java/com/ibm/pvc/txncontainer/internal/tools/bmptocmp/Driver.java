/*
 * Converts the container-managed entity beans of an EJB jar into bean-managed ones backed by
 * generated JDBC code. main reads the command-line options and builds a Driver. Its constructor
 * loads a class loader over the classpath and the jar's ejb-jar.xml model, then parses the custom
 * deployment descriptor and runs process, which maps each EJB name to a DeploymentInfo and writes
 * deployed names back into the shared DeploymentDescriptor. doIt runs next and relies on that map,
 * on _dd and on _cmrDeploymentInfo. It starts a JarStuff from the input jar and generates JDBC,
 * memento, finder and link-table sources for each CMP bean, rewriting that bean's descriptor entry
 * to point at the generated class. It then writes the regenerated ejb-jar.xml and
 * ejb-jar.properties into the jar and finishes it with the configured compiler.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.codegen.HashtableNVPGetter;
import com.ibm.pvc.txncontainer.internal.tools.codegen.JarStuff;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ManifestManager;
import com.ibm.pvc.txncontainer.internal.tools.codegen.NVPGetter;
import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.DOMUtils;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EJBVersion;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationships;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.tools.ejb.DeploymentException;
import com.ibm.pvc.txncontainer.internal.tools.ejb.GenerateCode;
import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DBType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Command-line driver that reads a custom deployment descriptor, generates
 *  JDBC code for the CMP entity beans of an EJB jar and writes the result
 *  into a new jar.
 */
public class Driver {

    /**
     * Tag names in the custom deployment descriptor. ENTITY, SSB and BMP_ENTITY are the three bean
     * elements that process walks. The others are child elements of a bean, or attributes of its
     * jdbc-bean element or of a cmr link-table element.
     */
    protected static final String ABSTRACT_FINDER_HELPER    ="abstract-finder-helper"       ;
    protected static final String BMP_ENTITY               ="bmp-entity"               ;
    protected static final String DATASOURCE_NAME           ="datasource-name"          ;
    protected static final String DEPLOYED_BEAN_NAME        ="deployed-bean-name"       ;
    protected static final String DEPLOYED_CLASS            ="deployed-class"           ;
    protected static final String DEPLOYED_HOME_NAME        ="deployed-home-name"       ;
    protected static final String DEPLOYED_LOCAL_OBJECT_NAME  ="deployed-local-object-name" ;
    protected static final String DEPLOYED_LOCAL_HOME_NAME  ="deployed-local-home-name"  ;
    protected static final String DEPLOYMENT_PACKAGE        ="deployment-package"       ;
    protected static final String DEPLOYMENT_ROOT           ="deployment-root"          ;
    protected static final String ENTITY                   ="entity"                   ;
    protected static final String JNDI_LOCAL_NAME           ="jndi-local-name"          ;
    protected static final String JNDI_NAME                 ="jndi-name"                ;
    protected static final String SSB                       ="ssb"                      ;
    protected static final String FINDER_HELPER             ="finder-helper"            ;

    /**
     * Jar entry paths of the standard descriptor and of the properties file. doIt adds regenerated
     * files under both names, and createJarStuff lists the descriptor among the entries not to
     * copy from the input jar.
     */
    private static final String EJB_JAR_XMLFILE = "META-INF/ejb-jar.xml";
    private static final String EJB_JAR_PROPSFILE = "META-INF/ejb-jar.properties";

    /**
     * JDBC_CLASS holds the tag jdbc-bean, not a class name. The deployed-class text inside that
     * element becomes the generated JDBC class name, and RELATIONSHIP_ID and TABLE_NAME are
     * attribute names read by process and processCMP.
     */
    protected static final String JAVATYPE_NAME ="javatype";
    protected static final String JDBC_CLASS                ="jdbc-bean"                ;
    protected static final String RELATIONSHIP_ID           ="relationship-id"          ;
    protected static final String TABLE_NAME                ="table-name"               ;

    private static final boolean _initializeClass = false;
    
    /**
     * Reads the options as name-value pairs. -i, -ejbJarFile, -outputJarFile, -findersRootDir and
     * -classpath are required, and each one missing aborts through throwBadUsage with an
     * IllegalArgumentException. -osgiMode, -discoMode, -dbType, -schemaFile, -dtdDir and -compiler
     * are optional; when absent they become false, NONE, NONE, null, null and javac in that order.
     */
    public static void main(String args[]) throws Exception {
        // Every check below treats a null value from getValue as an absent option, so the first
        // missing required option is the only one reported.
        NVPGetter nvp = new HashtableNVPGetter(args);

        String inputFile = nvp.getValue("-i");
        boolean isInputFile = inputFile != null;
        if(!isInputFile) {
            // throwBadUsage always throws, so execution continues past each of these checks only
            // when the option was supplied.
            throwBadUsage(nvp, message.getString(MID.ERR_CMPDRV_MISS_IVARXML));
        }
        
        String ejbJarFile= nvp.getValue("-ejbJarFile");
        boolean isEjbJarFile = ejbJarFile != null;
        if(!isEjbJarFile) {
            throwBadUsage(nvp, message.getString(MID.ERR_CMPDRV_MISS_EJBJAR));
        }
        String outputJarFile= nvp.getValue("-outputJarFile");
        boolean isOutputJarFile = outputJarFile != null;
        if(!isOutputJarFile) {
            throwBadUsage(nvp, message.getString(MID.ERR_CMPDRV_MISS_OUTJAR));
        }
        
        // Required even though it is read only when a CMP bean declares an abstract-finder-helper
        // attribute, where it locates the existing abstract finder source to copy into the jar.
        String findersRootDir= nvp.getValue("-findersRootDir");
        boolean isFindersRootDir = findersRootDir != null;
        if(!isFindersRootDir) {
            throwBadUsage(nvp,
                          message.getString(MID.ERR_CMPDRV_NO_VALUE, "-findersRootDir"));
        }
        
        String classpath = nvp.getValue("-classpath");
        boolean isClasspath = classpath != null;
        if(!isClasspath) {
            throwBadUsage(nvp, message.getString(MID.ERR_CMPDRV_MISS_CLASSPATH));
        }
        
        String osgiMode = nvp.getValue("-osgiMode");
        boolean isOSGiMode = false;
        if(osgiMode != null) {
            // PVCUtils.getBoolean turns the option text into the flag. With OSGi mode off,
            // createJarStuff builds a fresh plain manifest instead of merging into the input jar's
            // own.
            isOSGiMode = PVCUtils.getBoolean(osgiMode);
        }
        
        DiscoMode discoMode = null;
        String discoModeString = nvp.getValue("-discoMode");
        if(discoModeString != null) {
            // fromString maps the text onto a DiscoMode. With NONE, emitBMPCode never generates a
            // memento class, whatever the EJB version.
            discoMode = DiscoMode.fromString(discoModeString);
        }
        else {
            discoMode = DiscoMode.NONE;
        }
        
        DBType dbType = null;
        String dbTypeString = nvp.getValue("-dbType");
        if(dbTypeString != null) {
            // When no database type is given, DBType.NONE makes doIt reject every CMP bean through
            // assertDBTypeCompatibility, so only stateless session and BMP beans can pass.
            dbType = DBType.fromString(dbTypeString);
        }
        else {
            dbType = DBType.NONE;
        }
        
        // Optional; may be null
        String schemaFileLocation = nvp.getValue("-schemaFile");
        
        String dtdDir = nvp.getValue("-dtdDir");
        
        String compilerPath = nvp.getValue("-compiler");
        if(compilerPath == null) {
            // If we weren't told what to use, let's use the one from the
            //  path
            compilerPath = "javac";
        }
        
        // Construction already parses both descriptors and fills the deployment map. Bad input
        // therefore fails here, before the running message is printed and before any jar is
        // started.
        Driver driver = new Driver(findersRootDir,
                                   classpath,
                                   inputFile,
                                   schemaFileLocation,
                                   ejbJarFile,
                                   outputJarFile,
                                   isOSGiMode,
                                   discoMode,
                                   dbType,
                                   dtdDir,
                                   compilerPath);
        
        // Prints the driver class name and the option set, then doIt does all generation and
        // writes the output jar.
        System.out.println(message.getString(MID.CMPDRV_RUNNING,
                                             new Object[]{driverClass().getName(),
                                                          nvp}));
        driver.doIt();
    }
    
    /**
     * Stores the settings, loads a class loader over the classpath and the deployment descriptor
     * of the EJB jar, then parses the custom descriptor and runs process on it. Empty input,
     * ejb-jar or output paths are rejected with IllegalArgumentException; findersRootDir and
     * classpath are stored without such a check. Any failure during parsing or processing is
     * rewrapped as IllegalArgumentException naming the input file, with line and column added when
     * the parser reported them.
     */
    public Driver(String findersRootDir,
                  String classpath,
                  String inputFile,
                  String schemaFileLocation,
                  String ejbJarFile,
                  String outputJarFile,
                  boolean isOSGiMode,
                  DiscoMode discoMode,
                  DBType dbType,
                  String dtdDir,
                  String compilerPath) {
        
        // Entry and exit tracing bracket the constructor. The exit line is not logged when parsing
        // fails, because the exception leaves the method first.
        if(_logTrace) {
            _logger.logEntry("Driver");
        }
        
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "findersRootDir=" + findersRootDir);
        }
        _findersRootDir = findersRootDir;
        
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "classpath=" + classpath);
        }
        _classpath = classpath;
        
        // Rejects empty strings as well as null, so callers that bypass main still meet the same
        // rule for the three required paths.
        if(StringUtils.isEmpty(inputFile) ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_EMPTY_IVAR));
        }
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "inputFile=" + inputFile);
            _logger.log(this, LogPriority.DEBUG, "schemaFileLocation=" + schemaFileLocation);
        }
        _inputFile = inputFile;
        
        if(StringUtils.isEmpty(ejbJarFile) ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_EMPTY_EJBJAR));
        }
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "ejbJarFile=" + ejbJarFile);
        }
        _ejbJarFile = ejbJarFile;
        
        if(StringUtils.isEmpty(outputJarFile) ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_EMPTY_OUTJAR));
        }
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "outputJarFile=" + outputJarFile);
        }
        _outputJarFile = outputJarFile;
        
        // Built before process runs, because processCMP and processBMP load bean and primary key
        // classes through this loader, and the validators in doIt use it too.
        _classLoader = Utilities.loadClassLoader(_classpath);
        
        // _dd is the in-memory model of ejb-jar.xml. process and doIt mutate its bean entries, and
        // generateDeploymentDescriptor and emitProps serialise it later, so this one instance
        // carries every change into the output jar.
        _dd = Utilities.loadDeploymentDescriptor(ejbJarFile, dtdDir);
        // The EJB version decides whether validators run, whether mementos are generated and
        // whether cmr data in the custom descriptor is allowed.
        _ejbVersion = _dd.getEJBVersion();

        _isOSGiMode = isOSGiMode;
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "isOSGiMode=" + _isOSGiMode);
        }
        
        _discoMode = discoMode;
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "discoMode=" + _discoMode);
        }
        
        _dbType = dbType;
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "dbType=" + dbType);
        }
        
        _compilerPath = compilerPath;
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "compilerPath=" + compilerPath);
            _logger.log(this, LogPriority.DEBUG, "dtdDir=" + dtdDir);
            _logger.log(this, LogPriority.DEBUG, "creating special parser");
        }
        // Parser for the custom deployment descriptor
        DocumentBuilder parser = Utilities.createParser(schemaFileLocation);
        // Both the parse and process sit inside this try. An IllegalArgumentException thrown by
        // process, for example for an EJB missing from ejb-jar.xml, is also caught and reported as
        // a failure on the input file, together with its trace.
        try {
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "parsing " + _inputFile);
            }
            File fileToParse = new File(_inputFile);
            Document document = parser.parse(fileToParse);

            // process returns the map keyed by EJB name and, as a side effect, sets
            // _cmrDeploymentInfo and fills the deployed names into the bean entries of _dd.
            _deploymentInfos = process(document, _dd);
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, " ... done");
            }
        } catch (Exception e) {
            // If it's a SAXParseException, pull out info we want to give
            //  back to the user
            if (e instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException)e;
                Integer lineNumber = new Integer(spe.getLineNumber());
                Integer columnNumber = new Integer(spe.getColumnNumber());
                String info = message.getString(MID.ERR_LINE_COL,
                                                new Object[]{lineNumber,
                                                             columnNumber});
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_PARSE_LINE_COL,
                                                                     new Object[]{_inputFile,
                                                                                  info,
                                                                                  PVCUtils.dumpTrace(e)}));
            } else {
                // Otherwise, just give the user the exception trace
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_PARSE,
                                                                    new Object[]{_inputFile,
                                                                                 PVCUtils.dumpTrace(e)}));
            }
        }
        
        if(_logTrace) {
            _logger.logExit("Driver");
        }
    }
    
    /**
     * Generates the code for all beans and writes the output jar.
     */
    public void doIt() throws Exception {
        // createJarStuff builds the manifest and copies the input jar's entries into a new
        // JarStuff. The generated sources and the two regenerated META-INF files are then added to
        // that same JarStuff.
        JarStuff jarStuff = createJarStuff();

        // These are set on _dd before emitDD and emitProps are called on it further down.
        _dd.setCustomDD(true);
        _dd.setJarFileSource(_ejbJarFile);
        
        GenerateCode generateCode = new GenerateCode(jarStuff, _classpath);
        
        // Holds link table class names already generated. It is shared across all beans, so a
        // relationship reached again from another bean is written only once.
        Set processedRelationships = new HashSet();

        // All generated sources of this run go under one temporary directory supplied by
        // IntegratedDriver.
        String rootDir = IntegratedDriver.getTmpDir();
        
        // The values come from a HashMap, so beans are visited in no fixed order. The shared
        // processedRelationships set keeps link-table output from depending on that order.
        Iterator iter = _deploymentInfos.values().iterator();
        while ( iter.hasNext() ) {
           DeploymentInfo deploymentInfo = (DeploymentInfo) iter.next();
           BeanDD beanDD = deploymentInfo.getBeanDD();
           // The bean type comes from ejb-jar.xml, not from which custom element listed the bean,
           // so an entity element naming a BMP bean lands in the BMP branch.
           BeanType beanType = beanDD.getBeanType();
    
           // Without a database type only SSBs and BMPs can be handled
           assertDBTypeCompatibility(_dbType, beanType);
           
           if(BeanType.SSB == beanType) {
               // SSBs don't have data source specifications, so we
               //  ignore them here
               continue;
           } else if(BeanType.BMP == beanType) {
               // For EJB 2.0, validate the bean class
               if(EJBVersion.EJB_2_0 == _ejbVersion) {
                   // BMPValidator checks the existing bean class through the class loader. Nothing
                   // is generated for BMP beans, so their descriptor entry stays as process left
                   // it.
                   BMPValidator bmpValidator = new BMPValidator((EntityDD)beanDD,
                                                                _classLoader);
                   bmpValidator.validate();
               }
    
               // We don't do anything with this!
               continue;
               
           } else if(BeanType.CMP == beanType) {
        	   // For EJB 2.0 the CMP bean class is validated before any code is generated for it,
        	   // so a failing bean stops the run before its sources are added.
        	   if(EJBVersion.EJB_2_0 == _ejbVersion) {
                   CMPValidator cmpValidator = new CMPValidator((EntityDD)beanDD,
                                                                _classLoader);
                   cmpValidator.validate();
               }

               // The cast holds because CMP beans can only come from entity elements, and
               // processCMP returns a BMPDeploymentInfo for every one of those.
               emitBMPCode(generateCode, (BMPDeploymentInfo)deploymentInfo, processedRelationships, rootDir);
               
               // Now mutate deploymentInfo so it reflects the way the
               //  world should be!
               
               // deploymentInfo is pointing directly to a BeanDD
               //  (and EntityDD) instance that lives inside 
               //  _dd, so mutating it causes it to change
               String jdbcClassName = ((BMPDeploymentInfo)deploymentInfo).getJDBCInfo().getJDBCClass();
               // cmpToBMP rewrites the entry to name the generated class. For deployment package
               // p.deploy and deployed-class AccountJDBC, the name passed is p.deploy.AccountJDBC.
               beanDD.cmpToBMP(deploymentInfo.getDeploymentPackage() + "." + jdbcClassName);
           } else {
               // A bean type other than SSB, BMP or CMP stops the whole run, with the deployment
               // info in the message.
               throw new Exception(message.getString(MID.ERR_CMPDRV_WEIRD,
                                                     deploymentInfo.toString()));
           }
        }  // end of looping through beans

        // Generated only after the loop, so the descriptor reflects every cmpToBMP conversion made
        // above. It is then written as UTF-8 to a temporary file, which is added to the jar as
        // META-INF/ejb-jar.xml.
        String dd = generateDeploymentDescriptor();

        // Take the String version of the dd and write it to a file,
        //  encoded as UTF-8
        File ejbJarFile = writeToNewUTF8File("foo",
                                    "txt",
                                    dd);

        // Now let's put this file into the jar!
        jarStuff.addFile(ejbJarFile.getCanonicalPath(),
                         EJB_JAR_XMLFILE);

        // Now, make sure and write out all the deployment information
        //  into ejb-jar.properties
        Properties ejbProperties = new Properties();
        
        // The cmr properties are passed only when the custom descriptor had a cmr element;
        // otherwise emitProps gets null for them.
        Properties updatedProperties = null;
        if(_cmrDeploymentInfo == null) {
            updatedProperties = _dd.emitProps(ejbProperties,
                                              null);
        } else {
            updatedProperties = _dd.emitProps(ejbProperties,
                                              _cmrDeploymentInfo.emitProps());
        }

        // Write the properties to the file
        File propertiesFile = writePropertiesToFile(updatedProperties);
        
        // The properties go in under META-INF/ejb-jar.properties. jarIt comes last and takes the
        // compiler path, so every generated and copied file must be added to the JarStuff before
        // this call.
        jarStuff.addFile(propertiesFile.getCanonicalPath(),
                         EJB_JAR_PROPSFILE);
        // And we're done!
        generateCode.jarIt(_compilerPath);
    }

    /**
     * Emit deployment descriptor for all the BMPs
     *
     * @exception IOException
     */
    public String generateDeploymentDescriptor() throws IOException {
        if (_logTrace) {
            _logger.logEntry("generateDeploymentDescriptor");
        }

        StringBuffer buf = new StringBuffer();

        // The cmr section is passed only when process found a cmr element, so a jar without
        // relationships gets null here. The buffer receives the whole descriptor text.
        if(_cmrDeploymentInfo == null) {
            _dd.emitDD(buf, null);
        } else {
            _dd.emitDD(buf, _cmrDeploymentInfo.emitDD());
        }

        if (_logTrace) {
            _logger.logExit("generateDeploymentDescriptor");
        }

        return buf.toString();
    }
    
    /**
     * Emits BMP source code for a CMP bean and adds it to generateCode,
     * together with mementos, JDBC finders and link tables where needed.
     *
     * @param generateCode collects the generated sources.
     * @param deploymentInfo deployment information.
     * @param processedRelationships link table classes already generated.
     * @param rootDir directory for the generated sources.
     *
     * @exception IOException
     * @exception DeploymentException
     */
    void emitBMPCode(GenerateCode generateCode, BMPDeploymentInfo deploymentInfo, Set processedRelationships, String rootDir)
        throws IOException, DeploymentException {
        // Generating JDBC code needs a database type
        if(_dbType==DBType.NONE) {
            // Repeats the database-type rule of assertDBTypeCompatibility for CMP beans, so this
            // method also refuses to run when it is called on its own without a database type.
            throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NODB,
                                                                _dbType.toString()));
        }

        // The JDBC bean, the memento and the finder helper all go into the bean's deployment
        // package; link tables use the cmr deployment package instead.
        String cmpDeploymentPackage = deploymentInfo.getDeploymentPackage();
        
        // Create generate jdbc bean
        GenerateJDBC generateJDBC = new GenerateJDBC(deploymentInfo,
                                                     _ejbVersion,
                                                     _dbType,
                                                     _discoMode,
                                                     _classLoader);
        // GenerateJDBC returns the complete source text. It is filed under the deployed-class name
        // from jdbc-bean with .java appended, for example AccountJDBC.java.
        String jdbcBean = generateJDBC.doIt();
        
        String jdbcClass = deploymentInfo.getJDBCInfo().getJDBCClass() + ".java";
        generateCode.addFile(rootDir, cmpDeploymentPackage, jdbcClass, jdbcBean);
        
        // Now create the memento, if we're doing disco mode with EJB 2.0
        if(_discoMode != DiscoMode.NONE &&
           EJBVersion.EJB_2_0 == _ejbVersion) {
            // Mementos are generated only for EJB 2.0 jars with a disco mode other than NONE. The
            // file name comes from Utilities.generateMementoClassname for the entity.
            GenerateMemento generateMemento = new GenerateMemento(_ejbVersion,
                                                                  deploymentInfo);
            String memento = generateMemento.doIt();
            String mementoClass = Utilities.generateMementoClassname((EntityDD)deploymentInfo.getBeanDD()) + ".java";
            generateCode.addFile(rootDir, cmpDeploymentPackage, mementoClass, memento);
        }
        
        // Find out if we're doing JDBC finders
        boolean isJDBCFinder = deploymentInfo.getJDBCInfo().getAbstractFinderHelper() != null;

        // For abstract-finder-helper p.finders.AbstractFinder, the package p.finders is turned
        // into a path under _findersRootDir, and the existing AbstractFinder.java there is added
        // unchanged. The concrete finder helper is then generated into the bean's deployment
        // package under its finder-helper name.
        if(isJDBCFinder) {
            // We need to add the abstract finder class to the jar
            String fullAbstractFinderClass = deploymentInfo.getJDBCInfo().getAbstractFinderHelper(); 
            String abstractFinderFileClass = Reflector.stripPackage(fullAbstractFinderClass);
            String findersPackage = Reflector.getPackage(fullAbstractFinderClass);
            
            String pathToFinders = Reflector.pathFromPackage(findersPackage, _findersRootDir);
            
            generateCode.addExistingFile(pathToFinders, findersPackage, abstractFinderFileClass + ".java");
            
            GenerateJDBCFinder generateJDBCFinder = new GenerateJDBCFinder(deploymentInfo);
            String jdbcFinder = generateJDBCFinder.doIt();
            String jdbcFinderClass = deploymentInfo.getJDBCInfo().getFinderHelper() + ".java";

            // Now write out jdbcFinder
            generateCode.addFile(rootDir, cmpDeploymentPackage, jdbcFinderClass, jdbcFinder);
        }
        
        // Add LinkTables if we've got CMRs
        if(_cmrDeploymentInfo != null) {
            // The relationships of ejb-jar.xml are merged with the link-table tuples that process
            // read, before any link table is generated for this bean.
            Relationships relationships = _dd.getRelationships();
            _cmrDeploymentInfo.mergeCustomCMRInformation(relationships);

            String cmrDeploymentPackage = _cmrDeploymentInfo.getDeploymentPackage();
            String sourceEJB = deploymentInfo.getBeanDD().getEJBName();
            deploymentInfo.getBeanDD().getDD();
            // Only the relationships returned for this bean's EJB name are visited; the other
            // beans' relationships are reached from their own calls.
            Iterator relationshipsIter = relationships.getRelationships(sourceEJB).iterator();
            while(relationshipsIter.hasNext()) {
                Relationship relationship = (Relationship)relationshipsIter.next();
            
                // The link table class name, derived from the relationship, is the key for
                // skipping. A relationship seen again from another bean yields the same name and
                // is not regenerated.
                String linkTableClass = Relationship.generateLinkTableClassname(relationship);
                // Only write it out if it's not yet written out!
                if(processedRelationships.contains(linkTableClass)) {
                    continue;
                }
                // GenerateLinkTable receives the whole deployment map and the cmr information, not
                // just this bean's data.
                GenerateLinkTable generateLinkTable = new GenerateLinkTable(relationship, _deploymentInfos, _cmrDeploymentInfo);
                String linkTable = generateLinkTable.doIt();

                String linkTableClassFileName = linkTableClass + ".java";
                generateCode.addFile(rootDir, cmrDeploymentPackage, linkTableClassFileName, linkTable);
            
                // Add it to the set of processed relationships so
                //  we don't write it out again!
                processedRelationships.add(linkTableClass);
            }
        }
    }

    /**
     * This parses the custom deployment descriptor and yanks out a Map
     *  of DeploymentInfos.
     */
    protected Map process(Document document, DeploymentDescriptor dd) throws DeploymentException {
        if(_logTrace) {
            _logger.logEntry("process");
        }
        
        // Starts with every EJB name from ejb-jar.xml. Each bean listed in the custom descriptor
        // is removed as it is handled, and any name still left at the end aborts processing, so
        // every EJB must be listed.
        Set ejbsInDD = new HashSet();
        Iterator ddIter = dd.getBeanDDMap().keySet().iterator();
        while(ddIter.hasNext()) {
            String ejbName = (String) ddIter.next();
            ejbsInDD.add(ejbName);
        }
        
        Map deploymentInfos = new HashMap();
        // Walk the entity, ssb and bmp-entity elements of the custom
        //  deployment descriptor
        
        NodeList entities = document.getElementsByTagName(ENTITY);
        NodeList statelessSessionBeans = document.getElementsByTagName(SSB);
        NodeList bmps = document.getElementsByTagName(BMP_ENTITY);
        
        if( (entities == null && statelessSessionBeans == null) ||
            (bmps == null) ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NO_BEANS,
                                                                 new Object[]{ENTITY,
                                                                              SSB,
                                                                              BMP_ENTITY}));
        }
        
        // We will be handling the three differently, and putting them into the
        //  same map.
        int n = entities.getLength();
        // An element type absent from the document gives a NodeList of length zero, and its loop
        // then does nothing. getElementsByTagName searches the whole document, so matching
        // elements at any depth count.
        for (int i=0; i < n; i++) {
            Node entity = entities.item(i);
            // Name and package are required
            String ejbName = Utilities.getTextValue(entity, "ejb-name");
            System.out.println(message.getString(MID.PROCESSING, new Object[]{ejbName})); // processing ejb
            if(_logDebug){
                _logger.log(this, LogPriority.DEBUG,"ejbName=" + ejbName);
            }

            if(ejbName == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NO_NODE,
                                                                    "ejb-name"));
            }

            // Now, we better have a matching entry in _dd, otherwise we have
            //  a problem!
            EntityDD beanDD = (EntityDD)dd.getBeanDD(ejbName);
            if(beanDD == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_NO_ENTITY,
                                                                     new Object[]{"ejb-name",
                                                                                  ejbName}));
            }
            
            // Since we're encountering this in the "entity" block, this
            //  should be a CMP or BMP bean.  Make sure we only handle
            //  those here!
            BeanType beanType = beanDD.getBeanType();
            // An entity element may describe either a CMP or a BMP bean. Both go through
            // processCMP into a BMPDeploymentInfo, so a BMP bean listed here still needs a
            // jdbc-bean element, and doIt later decides from the bean type whether code is
            // generated.
            if((BeanType.CMP != beanType) && (BeanType.BMP != beanType)) {
                throw new IllegalArgumentException("ejb named " + ejbName + " neither a " + BeanType.CMP +
                                                   " nor a " + BeanType.BMP);
            }
                                                              
            // Get to the real work!
            BMPDeploymentInfo deploymentInfo = processCMP(entity, beanDD);
            // All three loops share one map, so the same EJB name in any two elements, of the same
            // or different kinds, is rejected. The check runs after processCMP, so a repeated
            // entity is fully read before it is refused.
            if(deploymentInfos.containsKey(ejbName)) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_PROCESSED,
                                                                     ejbName));
            }
            // deploymentInfo is pointing directly to a BeanDD
            //  (and EntityDD) instance that lives inside 
            //  _dd, so mutating it causes it to change
            deploymentInfos.put(ejbName, deploymentInfo);
            // Mark that in _dd, too!
            beanDD.setPvcDeployedPackage(deploymentInfo.getDeploymentPackage());
            // The deployed names are copied into the EntityDD so the later descriptor and
            // properties output carry them. Only beans from this loop get a datasource JNDI name,
            // taken from the jdbc-bean attribute.
            beanDD.setPVCDeployedDatasourceJNDIName(deploymentInfo.getJDBCInfo().getDatasourceName());
            beanDD.setPVCDeployedObjectClassName(deploymentInfo.getDeployedObjectName());
            beanDD.setPVCDeployedHomeJNDIName(deploymentInfo.getDeployedHomeJNDIName());
            beanDD.setPVCDeployedHome(deploymentInfo.getDeployedHomeName());
            beanDD.setPVCDeployedLocalObjectClassName(deploymentInfo.getDeployedLocalObjectName());
            beanDD.setPVCDeployedLocalHome(deploymentInfo.getDeployedLocalHomeName());
            beanDD.setPVCDeployedLocalHomeJNDIName(deploymentInfo.getDeployedLocalHomeJNDIName());
            
            // All is well.  Remove it from the set, so only unlisted EJBs remain
            ejbsInDD.remove(ejbName);
        }
        
        // Beans listed under ssb must be stateless session beans. processSSB only reads names and
        // loads no classes.
        int m = statelessSessionBeans.getLength();
        for (int i=0; i < m; i++) {
            Node ssb = statelessSessionBeans.item(i);
            // Name is required
            String ejbName = Utilities.getTextValue(ssb, "ejb-name");
            System.out.println(message.getString(MID.PROCESSING, new Object[]{ejbName})); // processing ejb
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "ejbName=" + ejbName);
            }
            
            if(ejbName == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NO_NODE,
                                                                    "ejb-name"));
            }

            // Now, we better have a matching entry in _dd, otherwise we have
            //  a problem!
            SessionDD beanDD = (SessionDD)dd.getBeanDD(ejbName);
            if(beanDD == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_NO_SESSION,
                                                                      new Object[]{"ejb-name",
                                                                                   ejbName}));
            }
            
            // Since we're encountering this in the "ssb" block, this
            //  should be a SSB.  Make sure we only handle
            //  those here!
            if(BeanType.SSB != beanDD.getBeanType()) {
                throw new IllegalArgumentException("ejb named " + ejbName + " not a " + BeanType.SSB +
                                                    " [" + beanDD.getBeanType() + "]");
            }
                                                              
            // Get to the real work!
            DeploymentInfo deploymentInfo = processSSB(ssb, beanDD);
            if(deploymentInfos.containsKey(ejbName)) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_PROCESSED,
                                                                     ejbName));
            }
            // deploymentInfo is pointing directly to a BeanDD
            //  (and SessionDD) instance that lives inside 
            //  _dd, so mutating it causes it to change
            deploymentInfos.put(ejbName, deploymentInfo);
            // Mark that in _dd, too!
            beanDD.setPvcDeployedPackage(deploymentInfo.getDeploymentPackage());
            // We don't do datasource jndi's here, since that's something for entities
            beanDD.setPVCDeployedObjectClassName(deploymentInfo.getDeployedObjectName());
            beanDD.setPVCDeployedHomeJNDIName(deploymentInfo.getDeployedHomeJNDIName());
            beanDD.setPVCDeployedHome(deploymentInfo.getDeployedHomeName());
            beanDD.setPVCDeployedLocalObjectClassName(deploymentInfo.getDeployedLocalObjectName());
            beanDD.setPVCDeployedLocalHome(deploymentInfo.getDeployedLocalHomeName());
            beanDD.setPVCDeployedLocalHomeJNDIName(deploymentInfo.getDeployedLocalHomeJNDIName());
            
            // All is well.  Remove it from the set, so only unlisted EJBs remain
            ejbsInDD.remove(ejbName);
        }
        
        // bmp-entity elements accept only BMP beans. Unlike entity elements they carry no
        // jdbc-bean data, so processBMP yields a plain DeploymentInfo.
        int k = bmps.getLength();
        for (int i=0; i < k; i++) {
            Node bmp = bmps.item(i);
            // Name and package are required
            String ejbName = Utilities.getTextValue(bmp, "ejb-name");
            System.out.println(message.getString(MID.PROCESSING, new Object[]{ejbName})); // processing ejb
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "ejbName=" + ejbName);
            }
            
            if(ejbName == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_NO_NODE,
                                                                    "ejb-name"));
            }

            // Now, we better have a matching entry in _dd, otherwise we have
            //  a problem!
            EntityDD beanDD = (EntityDD)dd.getBeanDD(ejbName);
            if(beanDD == null) {
                throw new IllegalArgumentException(message.getString(MID.ERR_NO_ENTITY,
                                                                     new Object[]{"ejb-name",
                                                                                  ejbName}));
            }
            
            // Since we're encountering this in the "bmp-entity" block, this
            //  should be a BMP bean.  Make sure we only handle
            //  those here!
            BeanType beanType = beanDD.getBeanType();
            if(BeanType.BMP != beanType) {
                throw new IllegalArgumentException("ejb named " + ejbName + " not a " + BeanType.BMP +
                                                   " [" + beanType + "]");
            }
            
            // Get to the real work!
            DeploymentInfo deploymentInfo = processBMP(bmp, beanDD);
            if(deploymentInfos.containsKey(ejbName)) {
                throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_PROCESSED,
                                                                     ejbName));
            }
            // deploymentInfo is pointing directly to a BeanDD
            //  (and EntityDD) instance that lives inside 
            //  _dd, so mutating it causes it to change
            deploymentInfos.put(ejbName, deploymentInfo);
            // Mark that in _dd, too!
            beanDD.setPvcDeployedPackage(deploymentInfo.getDeploymentPackage());
            // No datasource stuff for BMPs!
            beanDD.setPVCDeployedObjectClassName(deploymentInfo.getDeployedObjectName());
            beanDD.setPVCDeployedHomeJNDIName(deploymentInfo.getDeployedHomeJNDIName());
            beanDD.setPVCDeployedHome(deploymentInfo.getDeployedHomeName());
            beanDD.setPVCDeployedLocalObjectClassName(deploymentInfo.getDeployedLocalObjectName());
            beanDD.setPVCDeployedLocalHome(deploymentInfo.getDeployedLocalHomeName());
            beanDD.setPVCDeployedLocalHomeJNDIName(deploymentInfo.getDeployedLocalHomeJNDIName());
            
            // All is well.  Remove it from the set, so only unlisted EJBs remain
            ejbsInDD.remove(ejbName);
        }
        
        // Reports all leftover names at once. With beans A and B missing, the message ends in the
        // form ": A B", in the iteration order of the HashSet.
        if(ejbsInDD.size() > 0) {
            // Not every EJB was listed in the custom deployment descriptor
            Iterator unprocessedEJBs = ejbsInDD.iterator();
            StringBuffer msg = new StringBuffer();
            msg.append("the following EJBs were in ejb-jar.xml but not in the custom deployment descriptor:");
            while(unprocessedEJBs.hasNext()) {
                String ejbName = (String)unprocessedEJBs.next();
                msg.append(' ');
                msg.append(ejbName);
            }
            throw new IllegalArgumentException("Missing custom deployment-descriptor information: " + msg.toString());
        }
        
        // Now we process any possible CMR data in the file
        NodeList cmrs = document.getElementsByTagName("cmr");
        // Only the first cmr element is read; any further cmr elements are ignored.
        Node cmr = cmrs.item(0);
        if(cmr!=null) {
            // This deployment-package is the one package of every generated link table, and in
            // OSGi mode it is also added to Export-Package.
            String deploymentPackage = Utilities.getTextValue(cmr, DEPLOYMENT_PACKAGE);
            _cmrDeploymentInfo = new CMRDeploymentInfo(deploymentPackage);
            // Now put the link tables in our custom information 
            Collection linkTables = DOMUtils.getNodeSubset(cmr.getChildNodes(), "link-table");
            Iterator iter = linkTables.iterator();
            while(iter.hasNext()) {
                Node linkTable = (Node) iter.next();

                NamedNodeMap attrs = linkTable.getAttributes();
                // Each link-table element supplies its relationship id, datasource and table name
                // as attributes, which are stored as one tuple per element.
                String relationshipId = attrs.getNamedItem(RELATIONSHIP_ID).getNodeValue();
                String datasourceName = attrs.getNamedItem(DATASOURCE_NAME).getNodeValue();
                String tableName = attrs.getNamedItem(TABLE_NAME).getNodeValue();
                _cmrDeploymentInfo.insertTuple(new CMRDeploymentInfo.LinkTableTuple(relationshipId, datasourceName, tableName));
            }
        } else {
            // Set explicitly on every call. Without a cmr element it ends up null, and doIt,
            // generateDeploymentDescriptor, emitBMPCode and addDeploymentPackagesToExportList each
            // test for that.
            _cmrDeploymentInfo = null;
        }
        
        // Must validate that if EJB_2_0 != _ejbVersion, _cmrDeploymentInfo == null
        if(EJBVersion.EJB_2_0 !=_ejbVersion &&
           (_cmrDeploymentInfo != null)) {
            // Relationship data is accepted only for EJB 2.0 jars. The check comes after the cmr
            // element has been read, so any other version with a cmr element fails here.
            throw new IllegalArgumentException("Custom deployment descriptor cannot include cmr information unless ejb version is " + EJBVersion.EJB_2_0);
        }
        

        if(_logTrace) {
            _logger.logExit("process");
        }
        
        return deploymentInfos;
    }
    
    /**
     * Reads the deployment information of a stateless session bean.
     */
    protected DeploymentInfo processSSB(Node ssb, SessionDD sessionDD) {
        if(_logTrace) {
            _logger.logEntry("processSSB");
        }

        // Every deployed name starts null and is read only for the views the descriptor declares:
        // remote names when isRemoteHome, local names when isLocalHome. A local-only bean
        // therefore keeps null remote names even if the element lists them.
        String deployedObjectName = null;
        String deployedHomeName = null;
        String deployedHomeJNDIName = null;
        String deployedLocalObjectName = null;
        String deployedLocalHomeName = null;
        String deployedLocalHomeJNDIName = null;
        
        // Get the deployment package, required
        String deploymentPackage = Utilities.getTextValue(ssb, DEPLOYMENT_PACKAGE);
        if(_logDebug) {
            _logger.log(this,
                        LogPriority.DEBUG,
                        "set deployment package to " + deploymentPackage);
        }
        
        if(sessionDD.isRemoteHome()) {
            // Deployed bean name, if specified
            deployedObjectName = Utilities.getTextValue(ssb, DEPLOYED_BEAN_NAME);
            
            // deployed home name
            deployedHomeName = Utilities.getTextValue(ssb, DEPLOYED_HOME_NAME);
            
            // And jndi name, deployed
            deployedHomeJNDIName = Utilities.getTextValue(ssb, JNDI_NAME);
        }
        
        if(sessionDD.isLocalHome()) {
            // Deployed local object name, if specified
            deployedLocalObjectName = Utilities.getTextValue(ssb, DEPLOYED_LOCAL_OBJECT_NAME);
            
            // deployed local home name
            deployedLocalHomeName = Utilities.getTextValue(ssb, DEPLOYED_LOCAL_HOME_NAME);
            
            // And local jndi name, deployed
            deployedLocalHomeJNDIName = Utilities.getTextValue(ssb, JNDI_LOCAL_NAME);
        }
        
        // Bundles the SessionDD with the package and the six names. process then copies these
        // names back into the SessionDD.
        DeploymentInfo deploymentInfo =
                       new DeploymentInfo(sessionDD,
                                          deploymentPackage,
                                          deployedObjectName,
                                          deployedHomeName,
                                          deployedHomeJNDIName,
                                          deployedLocalObjectName,
                                          deployedLocalHomeName,
                                          deployedLocalHomeJNDIName);

        if(_logTrace) {
            _logger.logExit("processSSB");
        }

        return deploymentInfo;
    }
    
    /**
     * Reads the deployment and JDBC information of an entity bean.
     */
    protected BMPDeploymentInfo processCMP(Node entity, EntityDD entityDD) throws DeploymentException {
        if(_logTrace) {
            _logger.logEntry("processCMP");
        }

        String deployedObjectName = null;
        String deployedHomeName = null;
        String deployedHomeJNDIName = null;
        String deployedLocalObjectName = null;
        String deployedLocalHomeName = null;
        String deployedLocalHomeJNDIName = null;

        // Get the deployment package, required
        String deploymentPackage = Utilities.getTextValue(entity, DEPLOYMENT_PACKAGE);
        if(_logDebug){
            _logger.log(this, LogPriority.DEBUG, "set deployment package to " + deploymentPackage);
        }
        
        if(entityDD.isRemoteHome()) {
            // Deployed bean name, if specified
            deployedObjectName = Utilities.getTextValue(entity, DEPLOYED_BEAN_NAME);
            
            // deployed home name
            deployedHomeName = Utilities.getTextValue(entity, DEPLOYED_HOME_NAME);
            
            // And jndi name, deployed
            deployedHomeJNDIName = Utilities.getTextValue(entity, JNDI_NAME);
        }
        
        if(entityDD.isLocalHome()) {
            // Deployed local object name, if specified
            deployedLocalObjectName = Utilities.getTextValue(entity, DEPLOYED_LOCAL_OBJECT_NAME);
            
            // deployed home name
            deployedLocalHomeName = Utilities.getTextValue(entity, DEPLOYED_LOCAL_HOME_NAME);
            
            // And jndi name, deployed
            deployedLocalHomeJNDIName = Utilities.getTextValue(entity, JNDI_LOCAL_NAME);
        }
    
        // Load the bean and primary key classes
        String ejbName = entityDD.getEJBName();
        // The bean and primary key classes are loaded from the supplied classpath. PKWrapper
        // combines them with the descriptor, and is passed both to the ivar extraction below and
        // into the BMPDeploymentInfo.
        Class beanClass = IntegratedDriver.loadClass(ejbName,
                                                     "loading bean class",
                                                     entityDD.getEJBClassName(),
                                                     false,
                                                     _classLoader);
        
        Class keyClass = IntegratedDriver.loadClass(ejbName,
                                                    "loading pk class",
                                                    entityDD.getPrimaryKeyClassName(),
                                                    false,
                                                    _classLoader);
        PKWrapper pkWrapper = new PKWrapper(keyClass,
                                            beanClass,
                                            entityDD);

        // The jdbc-bean element is required!
        Node jdbcNode = Utilities.getNode(entity.getChildNodes(), JDBC_CLASS);
        
        // jdbc-bean is required for every entity element, including BMP beans listed there, even
        // though doIt generates nothing for those.
        if(jdbcNode == null) {
            throw new IllegalArgumentException(message.getString(MID.ERR_NO_NODE,
                                              JDBC_CLASS));
        }

        // deployed-class is text inside jdbc-bean, while the datasource, table and finder helper
        // names are attributes of jdbc-bean itself.
        String jdbcClass = Utilities.getTextValue(jdbcNode, DEPLOYED_CLASS);

        // Now, the data source
        NamedNodeMap jdbcAttrs = jdbcNode.getAttributes();
        
        Node datasourceNameNode = jdbcAttrs.getNamedItem(DATASOURCE_NAME);
        
        // datasource-name and table-name are mandatory. A missing one is reported with both the
        // attribute name and the element name.
        if( datasourceNameNode == null ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_NO_ATTR_VALUE,
                                               new Object[]{DATASOURCE_NAME,
                                                            JDBC_CLASS}));
        }
        String datasourceName = datasourceNameNode.getNodeValue();
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "datasourceName=" + datasourceName);
        }
        
        // And the table name!
        Node tableNameNode = jdbcAttrs.getNamedItem(TABLE_NAME);
        if( tableNameNode == null ) {
            throw new IllegalArgumentException(message.getString(MID.ERR_NO_ATTR_VALUE,
                                               new Object[]{TABLE_NAME,
                                                            JDBC_CLASS}));
        }
        String tableName = tableNameNode.getNodeValue();
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "tableName=" + tableName);
        }
        
        // Finder Helpers are optional, yank them out
        String jdbcFinderHelper = null;
        // finder-helper and abstract-finder-helper stay null when absent. emitBMPCode generates
        // JDBC finders only when abstract-finder-helper is set, and then uses finder-helper as the
        // generated class name.
        Node fhNode  = jdbcAttrs.getNamedItem(FINDER_HELPER);
        if(fhNode != null) {
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "fhNode: name=" + fhNode.getNodeName() +
                        ", value=" + fhNode.getNodeValue());
            }
            jdbcFinderHelper = fhNode.getNodeValue();
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "jdbcFinderHelper=" + jdbcFinderHelper);
            }
        } else {
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "no finder-helper attribute for node");
            }
        }
    
        // Abstract Finder Helpers are optional, yank them out
        String jdbcAbstractFinderHelper = null;
        Node afhNode = jdbcAttrs.getNamedItem(ABSTRACT_FINDER_HELPER);
        if(afhNode != null) {
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "afhNode: name=" + afhNode.getNodeName() +
                                                                     ", value=" + afhNode.getNodeValue());
            }
            jdbcAbstractFinderHelper = afhNode.getNodeValue();
            if(_logDebug) {
                _logger.log(this,
                            LogPriority.DEBUG,
                            "jdbcAbstractFinderHelper=" + jdbcAbstractFinderHelper);
            }
        } else {
            if(_logDebug) {
                _logger.log(this, LogPriority.DEBUG, "no abstract-finder-helper attribute for node");
            }
        }
        
        // Arguments are passed in the order datasource, table, abstract finder helper, finder
        // helper, then the deployed JDBC class name.
        JDBCInfo jdbcInfo = new JDBCInfo(datasourceName, 
                                         tableName,
                                         jdbcAbstractFinderHelper,
                                         jdbcFinderHelper,
                                         jdbcClass);
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "created jdbcInfo: " + jdbcInfo);
        }

        // Extracts the ivar information of the entity element and validates it against the bean
        // class, primary key and EJB version. The resulting map travels in the BMPDeploymentInfo
        // to the code generators.
        Map ejbIvarInfo = Utilities.extractAndValidateCustomIvarInfo(_ejbVersion,
                                                                     beanClass,
                                                                     pkWrapper,
                                                                     entity,
                                                                     entityDD);

        BMPDeploymentInfo deploymentInfo =
                          new BMPDeploymentInfo(entityDD,
                                                deploymentPackage,
                                                deployedObjectName,
                                                deployedHomeName,
                                                deployedHomeJNDIName,
                                                deployedLocalObjectName,
                                                deployedLocalHomeName,
                                                deployedLocalHomeJNDIName,
                                                jdbcInfo,
                                                ejbIvarInfo,
                                                pkWrapper);

        if(_logTrace) {
            _logger.logExit("processCMP");
        }

        return deploymentInfo;
    }

    /**
     * Reads the same deployed names as processSSB, applying the same remote and local rules. The
     * bean and primary key classes are loaded and then discarded, and no JDBC data is read.
     */
    protected DeploymentInfo processBMP(Node bmp, EntityDD entityDD) throws DeploymentException {
        if(_logTrace) {
            _logger.logEntry("processBMP");
        }

        String deployedObjectName = null;
        String deployedHomeName = null;
        String deployedHomeJNDIName = null;
        String deployedLocalObjectName = null;
        String deployedLocalHomeName = null;
        String deployedLocalHomeJNDIName = null;

        // Get the deployment package, required
        String deploymentPackage = Utilities.getTextValue(bmp, DEPLOYMENT_PACKAGE);
        if(_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "set deployment package to " + deploymentPackage);
        }
        
        if(entityDD.isRemoteHome()) {
            // Deployed bean name, if specified
            deployedObjectName = Utilities.getTextValue(bmp, DEPLOYED_BEAN_NAME);
            
            // deployed home name
            deployedHomeName = Utilities.getTextValue(bmp, DEPLOYED_HOME_NAME);
            
            // And jndi name, deployed
            deployedHomeJNDIName = Utilities.getTextValue(bmp, JNDI_NAME);
        }
        
        if(entityDD.isLocalHome()) {
            // Deployed local object name, if specified
            deployedLocalObjectName = Utilities.getTextValue(bmp, DEPLOYED_LOCAL_OBJECT_NAME);
            
            // deployed home name
            deployedLocalHomeName = Utilities.getTextValue(bmp, DEPLOYED_LOCAL_HOME_NAME);
            
            // And jndi name, deployed
            deployedLocalHomeJNDIName = Utilities.getTextValue(bmp, JNDI_LOCAL_NAME);

        }
        
        // Make sure the bean and primary key classes can be loaded
        String ejbName = entityDD.getEJBName();
        IntegratedDriver.loadClass(ejbName,
                                   "loading bean class",
                                   entityDD.getEJBClassName(),
                                   false,
                                   _classLoader);
        
        IntegratedDriver.loadClass(ejbName,
                                   "loading pk class",
                                   entityDD.getPrimaryKeyClassName(),
                                   false,
                                   _classLoader);

        DeploymentInfo deploymentInfo =
                       new DeploymentInfo(entityDD,
                                          deploymentPackage,
                                          deployedObjectName,
                                          deployedHomeName,
                                          deployedHomeJNDIName,
                                          deployedLocalObjectName,
                                          deployedLocalHomeName,
                                          deployedLocalHomeJNDIName);

                                 
        if(_logTrace) {
            _logger.logExit("processBMP");
        }

        return deploymentInfo;
    }

    /**
     * Wraps the specific complaint, the parsed options and the driver class name into one usage
     * message. It always throws, never returns.
     */
    protected static void throwBadUsage(NVPGetter nvp, String msg)
      throws IllegalArgumentException {
        throw new IllegalArgumentException(message.getString(MID.ERR_CMPDRV_BAD_USAGE,
                                                            new Object[]{msg,
                                                                         nvp,
                                                                         driverClass().getName()}));
    }
    
    /**
     * Passes when a database type is set, or when the bean is an SSB or BMP. For example, NONE
     * with BMP passes, NONE with CMP throws, and any type other than NONE passes for CMP.
     */
    protected void assertDBTypeCompatibility(DBType dbType, BeanType beanType)
      throws IllegalArgumentException {
        boolean isValid = false;
        
        if(DBType.NONE != dbType) {
            isValid = true;
        } else if(BeanType.SSB == beanType) {
            isValid = true;
        } else if(BeanType.BMP == beanType) {
            isValid = true;
        } else {
            isValid = false;
        }
        
        if(!isValid) {
            throw new IllegalArgumentException(message.getString(MID.ERR_INVAL_DBTYPE, _dbType.toString()));
        }
    }
    
    /**
     * Creates a temporary file, writes the contents as UTF-8 and returns it; null contents give an
     * empty file. createTempFile uses the suffix as given, so prefix foo and suffix txt give a
     * name like foo12345txt with no dot.
     */
    public static File writeToNewUTF8File(String prefix, String suffix, String contents)
      throws java.io.IOException {
        File file = File.createTempFile(prefix, suffix);
        
        // Don't let this thing outlive the JVM
        file.deleteOnExit();
        
        OutputStream os = new FileOutputStream(file);
        PrintWriter output = new PrintWriter(new OutputStreamWriter(os, "UTF8"));
        
        BufferedWriter out = new BufferedWriter(output);
        if(contents != null) {
            out.write(contents);
        }
        
        // Closing the outermost writer flushes the buffered text through the PrintWriter and
        // encoder and closes the file stream; without it the file could stay empty or partly
        // written.
        out.close();
        
        return file;
    }
    
    /**
     * Same as writeToNewUTF8File, except that FileWriter encodes with the platform default
     * charset.
     */
    public static File writeToNewFile(String prefix, String suffix, String contents)
      throws java.io.IOException {
        File file = File.createTempFile(prefix, suffix);
        
        // Don't let this thing outlive the JVM
        file.deleteOnExit();
        
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        if(contents != null) {
            out.write(contents);
        }
        
        out.close();
        
        return file;
    }
    
    /**
     * Properties.store writes the comment as a header line, then a timestamp line and the escaped
     * key=value pairs in ISO 8859-1. The file is deleted when the JVM exits, so it must be added
     * to the jar before then.
     */
    public File writePropertiesToFile(Properties updatedProperties) throws IOException {
        File propertiesFile = File.createTempFile("foo", "txt");
        propertiesFile.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(propertiesFile);
        updatedProperties.store(fos, "<---- EJB Deployment Descriptor Info ---->");
        fos.close();
        return propertiesFile;
    }

    /**
     * Builds the manifest, creates the output JarStuff with it, then copies the input jar into it.
     * The manifest and ejb-jar.xml entry names are passed as the set not to copy, since doIt adds
     * a regenerated ejb-jar.xml.
     */
    protected JarStuff createJarStuff() throws Exception {
        Manifest manifest = null;
        
        if(!_isOSGiMode) {
            // Outside OSGi mode the manifest is built from text. The empty line ends the main
            // section, and Manifest parses it from its UTF-8 bytes.
            StringBuffer buf = new StringBuffer();
            buf.append("Manifest-Version: 1.0\n");
            buf.append("pvc-Created-By: pvc R&D\n");
            buf.append("Contains: BMP version of CMP V1.1 EJBs\n");
            buf.append("Source: " + _ejbJarFile + "\n");
            buf.append("\n");
            String manifestStr = buf.toString();
            InputStream is = new ByteArrayInputStream(manifestStr.getBytes("UTF-8"));
            
            manifest = new Manifest(is);
        } else {
            // Ok, we are in OSGI mode.  So let's add what we've got
            //  in this jar already!
            JarFile inputJarFile = new JarFile(_ejbJarFile);
            try {
            
            ManifestManager manifestManager =
                    new ManifestManager(inputJarFile, true);
            
            // The platform and container packages that the generated classes need are merged into
            // the existing Import-Package values.
            List ourImportPackageAttrValues = new Vector();
            ourImportPackageAttrValues.add("javax.ejb; specification-version=2.0");
            ourImportPackageAttrValues.add("javax.sql");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.util");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.common");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.entity");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.txn");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.orb");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.ssb");
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer.internal.util.ejs");
            // the package of the Bundle-Activator set below, and of DataSourceHome
            ourImportPackageAttrValues.add("com.ibm.pvc.txncontainer");
            manifestManager.mergeAttributeValues("Import-Package",
                    ourImportPackageAttrValues);

            // Add created-by attribute
            manifestManager.replaceAttribute("Created-By",
                    "pvc Tooling");
            
            // Make stated deployment packages explicitly exported
            List ourExportPackageAttrValues = new Vector();
            // Every bean deployment package, plus the link table package when cmr data exists, is
            // merged into Export-Package.
            addDeploymentPackagesToExportList(ourExportPackageAttrValues);
            manifestManager.mergeAttributeValues("Export-Package",
                    ourExportPackageAttrValues);
            
            // Use the generic bundle activator
            manifestManager.addAttribute("Bundle-Activator",
                                         "com.ibm.pvc.txncontainer.GenericActivator");
            
            // If we have Provide-Package and Bundle-SymbolicName, make sure we
            //  add a "Require-Bundle: com.ibm.pvc.txncontainer
            boolean isBundleSymbolicNameAdded = manifestManager.hasAttribute("Bundle-SymbolicName");
            // Both attributes come from the input manifest, since nothing above adds them.
            // Require-Bundle is merged in only when both are present.
            boolean isProvidePackageAdded = manifestManager.hasAttribute("Provide-Package");
            
            if(isBundleSymbolicNameAdded &&
               isProvidePackageAdded) {
                List ourRequiredBundleAttrValues = new Vector();
                ourRequiredBundleAttrValues.add("com.ibm.pvc.txncontainer; reprovide=true");
                manifestManager.mergeAttributeValues("Require-Bundle", ourRequiredBundleAttrValues);
            }
            
            // The merged manifest is taken out before the finally block closes the input jar.
            manifest = manifestManager.getManifest();
            
            } finally {
            // Please!  Don't forget to close this!
            inputJarFile.close(); }
        }
        
        JarStuff jarStuff =
          new JarStuff(_outputJarFile,
                       manifest);
        
        // Entry names handed to addJarFile as the ones not to copy from the input jar.
        // ejb-jar.properties is not in this set.
        Collection doNotCopySet = new HashSet();
        doNotCopySet.add(JarFile.MANIFEST_NAME);
        doNotCopySet.add(EJB_JAR_XMLFILE);

        jarStuff.addJarFile(_ejbJarFile, doNotCopySet);
        
        return jarStuff;
    }
    
    /**
     * Adds each distinct deployment package once. For example, beans in p.a, p.a and p.b add p.a
     * and p.b, and the cmr package follows when cmr data exists.
     */
    protected void addDeploymentPackagesToExportList(List exportList) {
        // Fill up with deployment packages we've got in our deploymentInfos
        Iterator iter = _deploymentInfos.values().iterator();
        
        while(iter.hasNext()) {
            DeploymentInfo deploymentInfo = (DeploymentInfo)iter.next();
            String deploymentPackage = deploymentInfo.getDeploymentPackage();

            if(!exportList.contains(deploymentPackage)) {
                exportList.add(deploymentPackage);
            }
        }
        
        // Make sure we add the package of the generated LinkTables
        //  to it, as well.
        if(_cmrDeploymentInfo != null) {
            exportList.add(_cmrDeploymentInfo.getDeploymentPackage());
        }
    }
    
    /**
     * Pairs a bean field with its database column, plus a Java type and a primary-key flag that
     * are set afterwards. Equality and hash use the field name only, so two tuples for the same
     * field with different columns are treated as the same key in a set or map.
     */
    static class EJBIvarTuple {
        EJBIvarTuple(String fieldName, String dbColumnName) {
            _fieldName = fieldName;
            _dbColumnName = dbColumnName;
        }
        
        String getDBColumnName() { return _dbColumnName; }
        String getFieldName() { return _fieldName; }
        String getJavaType() { return _javaType; }
        void setJavaType(String javaType) { _javaType = javaType; }
        void setIsPK(boolean isPK) { _isPK = isPK; }
        boolean isPK() { return _isPK; }
        
        public int hashCode() {
            return _fieldName.hashCode();
        }
        
        /**
         * Equal when it is the same object, or an object of exactly the same runtime class with an
         * equal field name; instances of subclasses never match.
         */
        public boolean equals(Object otherObj) {
            boolean equal = false;
            
            if(this == otherObj) {
                equal = true;
            } else if (otherObj == null) {
                equal = false;
            } else if(otherObj.getClass() == getClass()) {
                EJBIvarTuple otherTuple = (EJBIvarTuple)otherObj;
                if(!_fieldName.equals(otherTuple._fieldName)) { 
                    equal = false;
                } else {
                    equal = true;
                }
            }
            
            return equal;
        }
        
        private String _dbColumnName = null;
        private String _fieldName = null;
        private String _javaType = null;
        private boolean _isPK = false;
    }

    /**
     * Built from _classpath in the constructor and used for loading bean and primary key classes
     * and for validation.
     */
    private ClassLoader _classLoader = null;
    private String _classpath = null;

    private CMRDeploymentInfo _cmrDeploymentInfo = null;

    private DBType _dbType = null;

    private DeploymentDescriptor _dd = null;
    
    private String _ejbJarFile = null;

    private EJBVersion _ejbVersion = null;
    
    private String _findersRootDir = null;
    
    private String _inputFile = null;
    
    private DiscoMode        _discoMode;

    private boolean          _isOSGiMode;
    
    private boolean          _isProperties;

    /**
     * Maps EJB name to DeploymentInfo, with BMPDeploymentInfo for beans from entity elements. It
     * is filled once by process in the constructor and read by doIt and
     * addDeploymentPackagesToExportList.
     */
    private Map              _deploymentInfos = null;
    
    private String           _outputJarFile = null;
    
    private String _compilerPath = null;

    private static Message message = Message.getInstance();
    
    /**
     * These static initialisers call driverClass(). driverClass has no initialiser of its own, so
     * the value cached here is not reset when static initialisation reaches its declaration.
     */
    private static Logger _logger = LogManagerFactory.getLogger(driverClass());
    /**
     * The debug and trace flags are fixed once per class load. The guards on them throughout the
     * class skip building log strings when logging is off.
     */
    private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(driverClass());
    private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(driverClass());

    /**
     * Lazily looked-up Class object of this class.
     */
    static Class driverClass;
    /**
     * Looks up the Class object on first call and caches it. A failed lookup is turned into
     * NoClassDefFoundError carrying the original message.
     */
    static Class driverClass() {
        if(driverClass==null) {
            try {
                driverClass = Class.forName("com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Driver");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return driverClass;
    }
}
