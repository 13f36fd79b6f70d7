/*
 * Drives a command-line pipeline that turns a container-managed EJB jar into deployed jars. The
 * constructor reads flag/value pairs from the arguments, checks the required flags, and fills in
 * defaults; `run()` then performs four steps in order. Those steps are: scan the source jar's
 * ejb-jar.xml for unsupported features, generate a BMP jar, deploy that jar into the deployed jar,
 * and, if requested, build a remote proxy jar. Each step's output file feeds the next. `main` runs
 * the driver on its own thread and turns the recorded error flag into the exit status. A static
 * temporary directory is shared by every instance and is fixed once it is set.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.codegen.HashtableNVPGetter;
import com.ibm.pvc.txncontainer.internal.tools.codegen.NVPGetter;
import com.ibm.pvc.txncontainer.internal.util.EJBDeploymentDescriptorScanner;
import com.ibm.pvc.txncontainer.internal.util.Environment;
import com.ibm.pvc.txncontainer.internal.util.IOUtils;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.UnsupportedEJBFeature;
import com.ibm.pvc.txncontainer.internal.util.ejs.DBType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Random;
import java.util.jar.JarFile;

public class IntegratedDriver implements Runnable {

  /**
   * Trace facility
   */
  
  private static Logger _logger = LogManagerFactory.getLogger(IntegratedDriver.class);
  private static final boolean _logFatal  = LogManagerFactory.shouldLogFatal(IntegratedDriver.class);
  private static final boolean _logError  = LogManagerFactory.shouldLogError(IntegratedDriver.class);
  private static final boolean _logWarning= LogManagerFactory.shouldLogWarning(IntegratedDriver.class);
  private static final boolean _logInfo   = LogManagerFactory.shouldLogInfo(IntegratedDriver.class);
  private static final boolean _logDebug  = LogManagerFactory.shouldLogDebug(IntegratedDriver.class);
  private static final boolean _logTrace  = LogManagerFactory.shouldLogTrace(IntegratedDriver.class);
  
  private static final String dbTypeFlag = "-dbType" ;

  private static final String deploymentXMLFileFlag = "-deploymentXMLFile" ;
  private static final String dtdDirFlag = "-dtdDir" ;

  private static final String findersRootDirFlag = "-findersRootDir" ;
  private static final String cmpJarFlag = "-cmpJar" ;
  private static final String classpathFlag = "-classpath" ;  
  private static final String bmpJarFlag = "-bmpJar" ;
  private static final String discoFlag = "-discoMode" ;
  private static final String osgiFlag = "-osgiMode" ;

  private static final String deploymentXMLSchemaFileFlag = "-deploymentXMLSchemaFile";

  private static final String deployedJarFlag = "-deployedJar" ;
  private static final String deployedRemoteJarFlag = "-deployedRemoteJar" ;
  private static final String tmpDirFlag = "-tmpDir" ;
  private static final String COMPILER_FLAG = "-compiler" ;
  /**
   * Alphabet of 62 letters and digits from which `generateRandomJarFilename` draws each character.
   */
  private static final String randomStringSource = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
  private static final char[] randomSource = randomStringSource.toCharArray();
  private static final Random random = new Random();
  private static final String SYS_TMP_DIR = "java.io.tmpdir";
  /**
   * JVM-wide temporary directory, always ending with a separator once set. It is set either
   * explicitly by `setTmpDir` or lazily by `getTmpDir`, and after that it may only be set again to
   * the same value.
   */
  private static String _tmpDir = null;

  private static Message message = Message.getInstance();
  
  /**
   * Constructor
   *
   * @param args a <code>String[]</code> value
   */
  public IntegratedDriver(String[] args) {
    // Every value below is looked up by its flag name in this table. A flag that is absent reads
    // as null.
    NVPGetter nvp = new HashtableNVPGetter(args);

    _deploymentXMLFile = nvp.getValue(deploymentXMLFileFlag) ;
    boolean isdeploymentXMLFile = _deploymentXMLFile != null ;
    if (!isdeploymentXMLFile)
      throwBadUsage(nvp, message.getString(MID.ERR_MISSING_XML));
    
    _cmpJarFile = nvp.getValue(cmpJarFlag) ;
    boolean iscmpJarFile = _cmpJarFile != null ;
    if (!iscmpJarFile)
      throwBadUsage(nvp, message.getString(MID.ERR_MISSING_JAR));

    // With no `-tmpDir` flag the JVM's `java.io.tmpdir` is used, so a default run places generated
    // jars in the system temp directory.
    String tmpDir = nvp.getValue(tmpDirFlag);
    boolean isTmpDir = tmpDir != null;
    if (!isTmpDir)
      tmpDir = System.getProperty(SYS_TMP_DIR);
    tmpDir = IOUtils.addSeparatorIfNecessary(tmpDir);
    // Set the tmp dir before it is possibly requested implicitly
    setTmpDir(tmpDir);

    // An omitted `-bmpJar` gets a generated name inside the temp directory set just above. This
    // intermediate jar is only an input to the deploy step.
    _bmpJarFile = nvp.getValue(bmpJarFlag) ;
    boolean isbmpJarFile = _bmpJarFile != null ;
    if (!isbmpJarFile)
      _bmpJarFile = generateRandomJarFilename();

    _deployedJarFile = nvp.getValue(deployedJarFlag) ;
    boolean isDeployedJarFile = _deployedJarFile != null ;

    _deployedRemoteJarFile = nvp.getValue(deployedRemoteJarFlag) ;
    boolean isDeployedRemoteJarFile = _deployedRemoteJarFile != null ;

    // `-deployedJar` is optional only when `-deployedRemoteJar` is given, in which case a random
    // name in the temp directory is used. With neither flag present, construction fails with a
    // usage error.
    if (isDeployedRemoteJarFile) {
      if (!isDeployedJarFile)
	_deployedJarFile = generateRandomJarFilename();
    } else {
      if (!isDeployedJarFile)
	throwBadUsage(nvp, message.getString(MID.ERR_MISSING_VALUE, deployedRemoteJarFlag));
    }

    _findersRootDir = nvp.getValue(findersRootDirFlag) ;
    boolean isFindersDir = _findersRootDir != null ;
    if (!isFindersDir)
      throwBadUsage(nvp, message.getString(MID.ERR_MISSING_VALUE, findersRootDirFlag));

    _classpath = nvp.getValue(classpathFlag) ;
    boolean isClasspath = _classpath != null ;
    if (!isClasspath)
      throwBadUsage(nvp, message.getString(MID.ERR_MISSING_CLASSPATH));

    _isOSGiMode = true;  // this is the default
    String osgiMode = nvp.getValue(osgiFlag);
    boolean isOSGiModeSpecified = osgiMode != null;
    if (isOSGiModeSpecified)
      _isOSGiMode = PVCUtils.getBoolean(osgiMode);

    _discoMode = DiscoMode.NONE;  // this is the default
    String discoModeString = nvp.getValue(discoFlag);
    boolean isDiscoModeSpecified = discoModeString != null;
    if (isDiscoModeSpecified)
      _discoMode = DiscoMode.fromString(discoModeString);

    // `-dbType` is required and is checked before conversion, so `DBType.fromString` never
    // receives null here.
    String dbTypeString = nvp.getValue(dbTypeFlag) ;
    boolean isDBType = dbTypeString != null ;
    if (!isDBType)
      throwBadUsage(nvp, message.getString(MID.ERR_MISSING_VALUE, dbTypeFlag));
    _dbType = DBType.fromString(dbTypeString);

    // The schema file and DTD directory are optional and stay null when their flags are absent.
    // They are passed unchanged to the generation step.
    _schemaFileLocation = nvp.getValue(deploymentXMLSchemaFileFlag);
    _dtdDir = nvp.getValue(dtdDirFlag);
	
    _compilerPath = nvp.getValue(COMPILER_FLAG);
    if (_compilerPath == null) {
      _compilerPath = "javac";
    }

    System.out.println(message.getString(MID.ID_RUNNING, new Object[] {IntegratedDriver.class.getName(), nvp}));
  }

  /**
   * Runs the driver
   */
  public void run() {
    // Any exception from the four steps, including the one built from unsupported features, lands
    // in the catch below. That catch records the failure for `main` instead of propagating it.
    try {
      // first: scan for non-supported EJB features
      JarFile jarFile = new JarFile(_cmpJarFile) ;
      InputStream is = null ;
      UnsupportedEJBFeature[] unsupportedFeatures;
      try {
        // Tries the standard descriptor location first. Any exception there, such as the entry
        // being absent, switches to the `ejbModule/` prefixed path. If both fail, the exception
        // reaches the outer catch.
        try {
            is = jarFile.getInputStream(jarFile.getEntry("META-INF/ejb-jar.xml")) ;
        } catch (Exception e) {
            is = jarFile.getInputStream(jarFile.getEntry("ejbModule/META-INF/ejb-jar.xml")) ;
        }
        unsupportedFeatures = EJBDeploymentDescriptorScanner.scanFile(is);
      } finally {
        // Closes the stream and the jar even when scanning throws. The stream may still be null if
        // both lookups failed.
        if (is != null) is.close();
        jarFile.close();
      }
      // All unsupported features are reported together, one generated message per line, rather
      // than stopping at the first one.
      if (unsupportedFeatures.length>0) {
        StringBuffer sb = new StringBuffer() ;
        for (int i=0;i<unsupportedFeatures.length;i++) {
          sb.append(unsupportedFeatures[i].getGeneratedErrorMessage()) ;
          sb.append("\n") ;
        }
        throw new Exception(sb.toString()) ;
      }

      // second: generate the BMP jar file
      com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Driver generateDriver = new com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Driver(_findersRootDir, _classpath, _deploymentXMLFile, _schemaFileLocation, _cmpJarFile, _bmpJarFile, _isOSGiMode, _discoMode, _dbType, _dtdDir, _compilerPath);
      generateDriver.doIt();
      System.out.println(message.getString(MID.ID_CREATED, _bmpJarFile));

      // third: deploy the BMP jar file and create the deployed jar file
      Driver deployDriver = new Driver(_bmpJarFile, _deployedJarFile, _bmpJarFile + File.pathSeparator + _classpath, _compilerPath, _discoMode);
      deployDriver.doIt();
      System.out.println(message.getString(MID.ID_CREATED, _deployedJarFile));

      // fourth: create the remote jar file
      if (_deployedRemoteJarFile != null) {
        // Same chaining as the deploy step: the proxies are built against the freshly deployed jar
        // plus the user classpath.
        CreateProxies createProxies = new CreateProxies(_deployedJarFile, _deployedJarFile + File.pathSeparator + _classpath, _deployedRemoteJarFile, _compilerPath);
        createProxies.jarIt();
        System.out.println(message.getString(MID.ID_CREATED, _deployedRemoteJarFile));
      }

      System.out.println(message.getString(MID.DONE));
    } catch (Exception e) {
      setErrors(true);
      e.printStackTrace();
    }
  }

  /**
   * Set by `throwBadUsage` before it throws and by `run` when any step fails. `main` reads it
   * after the worker thread finishes.
   */
  protected void setErrors(boolean hasErrors) { _hasErrors = hasErrors; }

  public boolean hasErrors() { return _hasErrors; }

  /**
   * The main command line entry point
   *
   * @param args a <code>String[]</code> value
   */
  public static void main(String[] args) {
    // Argument errors thrown by the constructor, and interruption of `join`, are printed and exit
    // with status 1. Failures inside `run` never escape the thread; they only show up through
    // `hasErrors`.
    IntegratedDriver integratedDriver = null;
    try {
      integratedDriver = new IntegratedDriver(args);
      Thread thread = new Thread(integratedDriver);
      thread.start();
      thread.join();
    } catch (Exception e) {
      System.out.println(e);
      System.exit(1);
    }
    System.exit( integratedDriver.hasErrors() ? 1 : 0 ) ;
  }

  /**
   * Returns the directory where the tool will create temporary files.
   *
   * @return java.lang.String   name of directory
   */

  public static String getTmpDir()
  {
      // Lazily falls back to `java.io.tmpdir`. Once this has run, a later `setTmpDir` with a
      // different directory throws, which is why the constructor sets the directory before
      // anything can request it.
      if (_tmpDir == null)
          _tmpDir = IOUtils.addSeparatorIfNecessary(System.getProperty(SYS_TMP_DIR));

      return _tmpDir;
  }   // getTmpDir


  //
  //   Sets the tmp dir; fails if a different tmp dir has already been set.

  protected static void setTmpDir(String tmpDir)
  {
      // Repeating the same value is allowed. Only a change to an already-set directory is
      // rejected.
      if (_tmpDir != null && !_tmpDir.equals(tmpDir))
          throw new IllegalStateException(message.getString(MID.ERR_TMPDIR, new Object[] {tmpDir, _tmpDir}));

      _tmpDir = tmpDir;
  }   // setTmpDir

  /**
   * Loads the class with `Class.forName` using the caller's initialize flag and class loader. Any
   * `Throwable`, including linkage errors, is wrapped in a `DeploymentException` tagged with the
   * EJB name and processing context, with the original as its cause.
   */
  public static Class loadClass(String ejbName, String processingContext, String className, boolean initializeClass, ClassLoader classLoader) throws DeploymentException {

      if (_logTrace) _logger.logEntry("loadClass");
      if (_logTrace) _logger.log(LogPriority.TRACE, "className=" + className);
      if (_logTrace) _logger.log(LogPriority.TRACE, "initializeClass=" + initializeClass);
      if (_logTrace) _logger.log(LogPriority.TRACE, "classLoader=" + classLoader);

      Class retVal;

      try {
          retVal = Class.forName(className, initializeClass, classLoader);
      } catch (Throwable e) {
	  String stackTrace = PVCUtils.dumpTrace(e);
	  String msg = "Class "+className+" could not be loaded";
	  // For a `ClassNotFoundException`, the environment dispatcher's nested cause is appended to
	  // the detail text. That text, with the stack trace, only goes to the trace log; the thrown
	  // exception carries just the class-load message.
	  if (e instanceof ClassNotFoundException) {
	    ClassNotFoundException cnfe = (ClassNotFoundException) e;
	    Throwable nestedException = Environment.getEnvDispatcher().getNestedException(cnfe);
	    if (nestedException != null) {
	      msg+= "[\t" + nestedException + "]";
	    }
	  }
	  msg += ": "+stackTrace;
          if (_logTrace) _logger.log(LogPriority.TRACE, msg);
          throw new DeploymentException(message.getString(MID.ERR_CLASS_LOAD, className), ejbName, processingContext, e);
      }

      if (_logTrace) _logger.logExit("loadClass");
      return retVal;
  }   // loadClass


  /**
   * Builds the temp directory plus 10 characters drawn uniformly from the 62-character alphabet
   * plus `.jar`, for example `/tmp/` + `Qx7bM2aLp0` + `.jar`.
   */
  protected static String generateRandomJarFilename() {
    String rootDir = getTmpDir();
    char[] buf = new char[10];
    for (int i=0;i<10;i++) {
      int rnd = random.nextInt(randomSource.length);
      buf[i] = randomSource[rnd];
    }
    String fileName = new String(buf);
    return rootDir + fileName + ".jar";
  }

  /**
   * Marks the driver as failed before throwing, so `hasErrors` reports true even if a caller
   * catches the exception. The message includes the parsed arguments and this class name.
   */
  protected void throwBadUsage(NVPGetter nvp, String msg) throws IllegalArgumentException {
    setErrors(true);
    throw new IllegalArgumentException(message.getString(MID.ERR_BAD_USAGE, new Object[] {msg, nvp, IntegratedDriver.class.getName()}));
  }

  private String _bmpJarFile = null;
  private String _classpath = null;
  private String _cmpJarFile = null;
  private String _compilerPath = null;
  private DBType _dbType = null;
  private String _deployedJarFile = null;
  private String _deployedRemoteJarFile = null;
  private String _deploymentXMLFile = null;
  private DiscoMode _discoMode = null;
  private String _dtdDir = null;
  private String _findersRootDir = null;
  private boolean _isOSGiMode;
  private String _schemaFileLocation = null;

  private boolean _hasErrors = false;

}
