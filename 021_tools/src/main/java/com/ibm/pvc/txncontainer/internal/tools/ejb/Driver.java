package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Utilities;
import com.ibm.pvc.txncontainer.internal.tools.codegen.HashtableNVPGetter;
import com.ibm.pvc.txncontainer.internal.tools.codegen.JarStuff;
import com.ibm.pvc.txncontainer.internal.tools.codegen.NVPGetter;
import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.IOUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

public class Driver
//------------------------
{

	private static final String FLAG = "-";
	private static final String CLASSPATH_ARG		= "classpath";
	private static final String DEPLOYED_ROOT_DIR_ARG = "deployedRootDir";
	private static final String DISCO_MODE_ARG = 	"discoMode";
	private static final String EJB_JAR_ARG = "ejbJarFile";
	private static final String OUTPUT_JAR_ARG = "outputJar";
	private static final String VALIDATE_ARG = "validate";
	private static final String COMPILER_ARG = 	"compiler";
	private static final String EJB_JAR_XMLFILE = 
    "META-INF/ejb-jar.xml";
	
	private static final boolean _initializeClass = false;
    
	/**
	 *@param args java.lang.String[]
	 */
	public static void main(String[] args)
	//-------------------------------------
	throws Exception
	{
		// make sure that args are not null
		if(args == null )
		{
			// throwBadUsage always throws, so main stops here. Each later check works the same
			// way, and the code after a check only runs when that check passes.
			throwBadUsage(args, message.getString(MID.MISSING_ARGS));
		}

		// create a nvp getter
		NVPGetter nvp = new HashtableNVPGetter(args);

		// write a start message to stdout
		System.out.println(message.getString(MID.RUNNING, new Object[]{Driver.class.getName(), nvp}));

		// get required args
		
		String ejbJarFile = nvp.getValue(FLAG+EJB_JAR_ARG);
		// Flags are looked up with the leading dash, for example "-ejbJarFile". The required flags
		// are checked in the order ejbJarFile, outputJar, classpath, so only the first missing one
		// is reported.
		boolean isEjbJarFile = (ejbJarFile != null);
		if(!isEjbJarFile)
		{
			throwBadUsage(args, message.getString(MID.MISSING_ARG, EJB_JAR_ARG));
		}

		String outputJar = nvp.getValue(FLAG+OUTPUT_JAR_ARG);
		boolean isOutputJar = (outputJar != null);
		if(!isOutputJar)
		{
			throwBadUsage(args, message.getString(MID.MISSING_ARG, OUTPUT_JAR_ARG));
		}

		String classpath = nvp.getValue(FLAG+CLASSPATH_ARG);
		boolean isClasspath = (classpath != null);
		if(!isClasspath)
		{
			throwBadUsage(args, message.getString(MID.MISSING_ARG, CLASSPATH_ARG));
		}

		// get optional disco mode
		String discoModeString = nvp.getValue(FLAG+DISCO_MODE_ARG);
		// Optional. Without the flag the mode is NONE; a given value goes through
		// DiscoMode.fromString.
		DiscoMode discoMode = DiscoMode.NONE;
		if( discoModeString != null)
		{
			discoMode = DiscoMode.fromString(discoModeString);
		}

		// get optional compiler path
		String compilerPath = nvp.getValue(FLAG+COMPILER_ARG);		
		if( compilerPath == null )
		{
			// Without the flag the compiler is "javac". The value is only used later, when jarIt
			// runs.
			compilerPath = "javac";
		}

		// run the ejb driver
		Driver driver = 
			new Driver(ejbJarFile, 
									outputJar, 
									classpath, 
									compilerPath,
									discoMode
								);
			
		// The returned output jar path is not used here; the finished message is printed only if
		// doIt returns without throwing.
		driver.doIt();

		// write a finished message to stdout
		System.out.println(message.getString(MID.DONE));

	}


	/**
	 *@param ejbJarFile The ejb Jar file to deploy
	 *@param outputJar The resulting compiled Jar file
	 *@param classpath contains the classpath to resolve dependencies
	 *@param compilerPath The pathname of the java compiler.
	 *@param discoMode
	 */
	public Driver( String ejbJarFile, 
								 String outputJar, 
								 String classpath, 
								 String compilerPath,
								 DiscoMode discoMode)
	//-------------------------------------------
	{
		if (_logTrace) _logger.logEntry("Driver");

		_ejbJarFile = ejbJarFile;
		_outputJar = outputJar;
		_classpath = classpath;
		_compilerPath = compilerPath;
		_discoMode = discoMode;

		if (_logTrace) _logger.logExit("Driver");
	}



	/**
	 * The steps are ordered: class loader, descriptor, JarStuff with the input jar's entries,
	 * GenerateCode, per-bean generation, then one jarIt. Returns the output jar path exactly as
	 * passed to the constructor.
	 */
	public  String doIt()
	//-------------------
	throws Exception
	{
		if (_logTrace) _logger.logEntry("doIt");

		// *************************************************************************
		// * create a classloader to resolve the classes within the Jar file
		// *************************************************************************
		if (_logDebug) _logger.log(this, LogPriority.DEBUG, 
                               "creating ClassLoader from "+_ejbJarFile);
		ClassLoader classLoader = Utilities.loadClassLoader(_ejbJarFile, _classpath);

		// *************************************************************************
		// * parse the deployment descriptor for entities to process and create a 
		// * a set of DD classes containing the information.
		// *************************************************************************
		DeploymentDescriptor dd = constructFromJarFile(_ejbJarFile);

		// *************************************************************************
		// * create a JarStuff object to contain the compiled files
		// *************************************************************************
		if (_logDebug) _logger.log(this, LogPriority.DEBUG, 
                                "creating JarStuff instance: "+_outputJar);
		// Created only after the class loader and the descriptor are built, so a jar whose
		// descriptor cannot be read or parsed fails before JarStuff is constructed.
		JarStuff jarStuff = new JarStuff(_outputJar);

		// *************************************************************************
		// * get all of the files from the original jar file and store them in the new
		// * jar file.
		// *************************************************************************
		if (_logDebug) _logger.log(this, LogPriority.DEBUG, 
                                "loading jarStuff with contents of " + _ejbJarFile);
		// The input jar's entries are copied in before any generated file is added, so the output
		// jar holds the original contents plus the generated files.
		jarStuff.addJarFile(_ejbJarFile);

		// *************************************************************************
		// * Create an instance of GenerateCode to perform jarStuff manipulations
		// *************************************************************************
		if (_logDebug) _logger.log(this, LogPriority.DEBUG, 
                               "creating GenerateCode instance");
		// The deploy methods write through _generateCode, so it must be assigned here before
		// deployBeans runs. A deploy method called on a Driver whose doIt has not reached this
		// point fails with a NullPointerException.
		_generateCode = new GenerateCode(jarStuff, _classpath);

		// *************************************************************************
		// * Loop though all of the entities and deploy them.
		// *************************************************************************
		deployBeans(dd, classLoader);

		// *************************************************************************
		// * create the jar file and compile if necessary
		// *************************************************************************
		if (_logDebug) _logger.log(this, LogPriority.DEBUG, 
                               "adding compiled files to jar file: "+_outputJar);
    // Runs once, after every bean has added its generated sources, so the compile and the output
    // jar see all of them together with the entries copied from the input jar.
    _generateCode.jarIt(_compilerPath);

		if (_logTrace) _logger.logExit("doIt");

		return _outputJar;
	}


	/**
	 * The Deployment Descriptor is found in jar urls as META-INF/ejb-jar.xml.
	 * Here we will open the Deployment Descriptor found at the url and
	 * construct a DeploymentDescriptor from it.
	 */
	protected static DeploymentDescriptor constructFromJarFile(String ejbJarFile)
    throws Exception
	{
		// *************************************************************************
		// * create a url for the deployment Descriptor and use it 
    // * to construct a new DeploymentDescriptor object
		// *************************************************************************
		String urlToXMLFileStr = "jar:"+IOUtils.fileToURL(ejbJarFile)+"!/"+EJB_JAR_XMLFILE;

		if (_logDebug) _logger.log(Driver.class, LogPriority.DEBUG, "opening url [" + urlToXMLFileStr + "]");

		// Uses the jar URL form jar:<jar file URL>!/<entry>. If fileToURL returns
		// file:/tmp/beans.jar, the string is jar:file:/tmp/beans.jar!/META-INF/ejb-jar.xml.
		URL ejbJarFileXML =  new URL(urlToXMLFileStr);
		URLConnection urlConnection = ejbJarFileXML.openConnection();
		
		if (_logDebug) _logger.log(Driver.class, LogPriority.DEBUG, "reading "+EJB_JAR_XMLFILE);

		// A jar without META-INF/ejb-jar.xml fails here with an IOException, and nothing is
		// deployed.
		InputStream stream = urlConnection.getInputStream();
		
		if (_logDebug) _logger.log(Driver.class, LogPriority.DEBUG, "creating DeploymentDescriptor instance");

		String localDTDDirectory = null;
		DeploymentDescriptor dd = new DeploymentDescriptor(stream, false, localDTDDirectory);
		return dd;
	}


	/**
	 * Throw an exception describing the usage of the Driver
	 *
	 *@param args String[]
	 *@exception IllegalArgumentException IllegalArgumentException
	 */
	protected static void throwBadUsage(String[] args, String aMessage)
  throws IllegalArgumentException
	{
		// create the error message
		String flattenedArgs = 
        message.getString(MID.INPUT,ArrayUtils.flatten(args," "));
		String usage =
        message.getString(MID.USAGE,Driver.class.getName());

		// The message layout is aMessage, newline and tab, the usage text, newline and tab, "=> ",
		// then the flattened args. For aMessage "missing outputJar" the text starts "missing
		// outputJar\n\t". With a null aMessage the first part and its separator are left out. 500
		// is only the starting capacity.
		StringBuffer buffer = new StringBuffer(500);
		if(aMessage != null)
		{
			buffer.append(aMessage).append("\n\t");
		}

		// This part is always appended, whether or not aMessage was given.
		buffer.append(usage).append("\n\t=> ").append(flattenedArgs);

		// throw the exception
		throw new IllegalArgumentException(buffer.toString());
	}


	/**
	 * @param dd The DeploymentDescriptor that describes the bean
	 * @param classLoader The ClassLoader to resolve the classes within
	 *                    the bean.
	 * @exception Exception if any part of the deployment fails
	 */
	protected void deployBeans(DeploymentDescriptor dd, 
                             ClassLoader classLoader)
  throws Exception
	{
		// *************************************************************************
		// * get the temporary directory to place the generated files
		// *************************************************************************
		String deploymentRootDir = IntegratedDriver.getTmpDir();

    String ejbName = null;

		// *************************************************************************
		// * Loop though all of the entities and deploy them.
		// *************************************************************************
		for (Iterator keysIter = dd.getBeanDDMap().keySet().iterator();keysIter.hasNext();)
		{
      // *************************************************************************
      // * get the bean name
      // *************************************************************************
      ejbName = (String)keysIter.next();

      if (_logDebug) _logger.log(this, LogPriority.DEBUG, "Processing " + ejbName);
			// Printed to stdout for every bean, whatever its type, before it is dispatched.
			System.out.println(message.getString(MID.PROCESSING, ejbName));

      // *************************************************************************
      // * get the bean deployment descriptor
      // *************************************************************************
      BeanDD beanDD = dd.getBeanDD(ejbName);

      // *************************************************************************
      // * process the bean based upon its type
      // *************************************************************************
      BeanType beanType = beanDD.getBeanType();
      // Bean types are compared by identity. SSB and SFSB go to the session path, and CMP and BMP
      // go to the entity path. Any other type is skipped after its progress line, with no error.
      // The casts rely on the descriptor handing back a SessionDD or EntityDD to match the type;
      // otherwise a ClassCastException ends the run.
      if ((BeanType.SSB == beanType) || (BeanType.SFSB == beanType))     
      {
        // Every bean writes under the same deploymentRootDir, fetched once before the loop. An
        // exception from any bean leaves deployBeans at once, so later beans are not processed and
        // doIt never reaches jarIt.
        deploySessionBean((SessionDD)beanDD, deploymentRootDir, classLoader);
      } else if ((BeanType.CMP == beanType) || (BeanType.BMP == beanType))
      {
        deployEntityBean((EntityDD)beanDD, deploymentRootDir, classLoader);
      }
		
		} // for each ejb in deployment descriptor
	} // deployBeans

 
  /**
  * This method will generate and compile the EJB wrappers 
  *
  *@param sessionDD The DeploymentDescriptor that describes the bean
  *@param deploymentRootDir The root directory to place the generated code at
  *@param classLoader The ClassLoader to resolve all classes with
  *@exception Exception if any part of the process fails 
  */
  protected void deploySessionBean(SessionDD sessionDD,                                 
                                   String deploymentRootDir,
                                   ClassLoader classLoader)
   throws Exception
  { 
    // The local and remote checks are independent, not else-branches. A bean with both homes gets
    // both sets of files, and a bean with neither gets no files and no error.
    if( sessionDD.isLocalHome() )
    { 
      deployLocalSessionBean( sessionDD, 
                              deploymentRootDir, 
                              classLoader );      
    } // if there is a local home
    
    if (sessionDD.isRemoteHome())
    { 
      deployRemoteSessionBean( sessionDD, 
                               deploymentRootDir, 
                               classLoader );      
    } // if there is a remote home
  }


  /**
   * This method will generate and compile the local EJB wrappers 
   *
   *@param sessionDD The DeploymentDescriptor that describes the bean
   *@param deploymentRootDir The root directory to place the generated code at
   *@param classLoader The ClassLoader to resolve all classes with
   *@exception Exception if any part of the process fails 
   */
  protected void deployLocalSessionBean(SessionDD sessionDD,                                   
                                        String deploymentRootDir,
                                        ClassLoader classLoader)
	throws Exception
  { 
    String ejbName = sessionDD.getEJBName();

    // *************************************************************************
    // * can't currently support SFSB's
    // *************************************************************************
    if( BeanType.SFSB == sessionDD.getBeanType() )
    { 
      // Checked before any class is loaded. A stateful session bean passes the dispatch in
      // deployBeans but always stops the whole run here, as long as it has a local or remote home.
      throw new DeploymentException(message.getString(MID.ERR_STATEFUL_NOSUP),
                                    ejbName,
                                    message.getString(MID.CTX_VAL_SESSION),
                                    null);
    }

    // *************************************************************************
    // * validate the bean structure - setup
    // *************************************************************************
    Class local =    
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_LOCAL_BEAN),
                                   sessionDD.getLocal(), 
                                   false, // do not check exists
                                   classLoader);
    Class localHome =
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_LOCAL_HOME), 
                                   sessionDD.getLocalHome(), 
                                   false, // do not check exists
                                   classLoader);        
    // The bean class's Class object is not kept. Only the effect of loading it through
    // classLoader, including any exception, matters here.
    IntegratedDriver.loadClass(ejbName,
                               message.getString(MID.CTX_LOAD_BEAN), 
                               sessionDD.getEJBClassName(), 
                               false, // do not check exists
                               classLoader);
        
    // *************************************************************************
    // * validate the bean structure
    // *************************************************************************
    SSBValidator ssbValidator = new SSBValidator(sessionDD, classLoader);
    // Runs after the interfaces load and before any name lookup or generation, so a bean that
    // fails validation adds no files.
    ssbValidator.validate();

    // *************************************************************************
    // * read the name of the local pvc deployed package from the dd
    // *************************************************************************
    String deployedPackageName = sessionDD.getPVCDeployedPackage();
   
    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if( deployedPackageName == null )     
    {
      // All three name checks run before any code is generated, so a descriptor without the
      // package, home class or object class name adds no file for this view. The three share
      // message 1213 and differ only in the detail text.
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_PKG),
                                    null);
    }
  
    // *************************************************************************
    // * read the name of the local pvc deployed class from the dd
    // *************************************************************************
    String deployedLocalHomeClassName = sessionDD.getPVCDeployedLocalHome();

    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if( deployedLocalHomeClassName == null )
    {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_HOME),
                                    null);
    }

    // *************************************************************************
    // * read the name of the generated local object class from the dd
    // *************************************************************************
    String deployedLocalObjectClassName = 
        sessionDD.getPVCDeployedLocalObjectClassName();

    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if(deployedLocalObjectClassName == null)
    {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_BEAN),
                                    null);
    }

    // *************************************************************************
    // * generate the local bean interface code
    // *************************************************************************
    BaseSSBDeployer sessionBeanDeployer = 
          new LocalSSBDeployer(localHome,
                                  local,
                                  sessionDD,
                                  _discoMode);

    // *************************************************************************
    // * generate the LocalHome implementation and compile it
    // *************************************************************************
    String deployedHome = sessionBeanDeployer.deployHome();
    // The file name is the deployed class name plus ".java", placed using deploymentRootDir and
    // deployedPackageName. For example, a home class named FooHome gives FooHome.java.
    _generateCode.addFile(deploymentRootDir,
                          deployedPackageName,
                          deployedLocalHomeClassName+".java",
                          deployedHome);

    // *************************************************************************
    // * generate the SSB implementation and compile it
    // *************************************************************************
    String deployedLocalObject = sessionBeanDeployer.deploySSB();
    // The object class goes into the same package as the home written just above.
    _generateCode.addFile(deploymentRootDir,
                          deployedPackageName,
                          deployedLocalObjectClassName+".java",
                          deployedLocalObject);
  }


  /**
   * This method will generate and compile the EJB wrappers
   *
   *@param sessionDD The DeploymentDescriptor that describes the bean
   *@param deploymentRootDir The root directory to place the generated code at
   *@param classLoader The ClassLoader to resolve all classes with
   *@exception Exception if any part of the process fails
   */
  protected void deployRemoteSessionBean(SessionDD sessionDD, 
                                         String deploymentRootDir, 
                                         ClassLoader classLoader)
	throws Exception
  {
    String ejbName = sessionDD.getEJBName();

    // *************************************************************************
    // * can't currently support SFSB's
    // *************************************************************************
    if( BeanType.SFSB == sessionDD.getBeanType() )
    {
      // Same rejection as on the local path. A stateful bean with both homes fails on whichever
      // path runs first.
      throw new DeploymentException(message.getString(MID.ERR_STATEFUL_NOSUP),
                                    ejbName,
                                    message.getString(MID.CTX_VAL_SESSION),
                                    null);
    }

    // *************************************************************************
    // * validate the bean structure - setup
    // *************************************************************************
    Class remote =    
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_REMOTE_BEAN),
                                   sessionDD.getRemote(), 
                                   false, // do not check exists
                                   classLoader);
    Class home =
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_REMOTE_HOME), 
                                   sessionDD.getHome(), 
                                   false, // do not check exists
                                   classLoader);        
    IntegratedDriver.loadClass(ejbName,
                               message.getString(MID.CTX_LOAD_BEAN), 
                               sessionDD.getEJBClassName(), 
                               false, // do not check exists
                               classLoader);
        
    // *************************************************************************
    // * validate the bean structure
    // *************************************************************************
    SSBValidator ssbValidator = new SSBValidator(sessionDD, classLoader);
    ssbValidator.validate();

    // *************************************************************************
    // * read the name of the pvc deployed package from the dd
    // *************************************************************************
    String deployedPackageName = sessionDD.getPVCDeployedPackage();

    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if( deployedPackageName == null )     
    {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_PKG),
                                    null);
    }
    
    // *************************************************************************
    // * read the name of the remote pvc deployed home class from the dd
    // *************************************************************************
    String deployedHomeClassName = sessionDD.getPVCDeployedHome();
    
    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if( deployedHomeClassName == null )
    {
      // Uses the same detail keys as the local path: 1215 for the home name and 1216 for the
      // object name.
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_HOME),
                                    null);
    }

    // *************************************************************************
    // * read the name of the generated remote object class from the dd
    // *************************************************************************
    String deployedObjectClassName = 
        sessionDD.getPVCDeployedObjectClassName();

    // *************************************************************************
    // * test for possible null values
    // *************************************************************************
    if(deployedObjectClassName == null)
    {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY),
                                    ejbName,
                                    message.getString(MID.MISSING_BEAN),
                                    null);
    }

    // *************************************************************************
    // * generate the remote bean interface code
    // *************************************************************************
    BaseSSBDeployer sessionBeanDeployer = 
          new RemoteSSBDeployer(home,
                                remote,
                                sessionDD,
                                _discoMode);

    // *************************************************************************
    // * generate the RemoteHome implementation and compile it
    // *************************************************************************
    String deployedHome = sessionBeanDeployer.deployHome();
    _generateCode.addFile(deploymentRootDir,
                          deployedPackageName,
                          deployedHomeClassName+".java",
                          deployedHome);

    // *************************************************************************
    // * generate the SSB implementation and compile it
    // *************************************************************************
    String deployedRemoteObject = sessionBeanDeployer.deploySSB();
    _generateCode.addFile(deploymentRootDir,
                          deployedPackageName,
                          deployedObjectClassName+".java",
                          deployedRemoteObject);
  }

	
  /**
  * This method will generate and compile the EJB wrappers 
  *
  *@param entityDD The DeploymentDescriptor that describes the bean
  *@param deploymentRootDir The root directory to place the generated code at
  *@param classLoader The ClassLoader to resolve all classes with
  *@exception Exception if any part of the process fails 
  */
  protected void deployEntityBean( EntityDD entityDD,
                                   String deploymentRootDir, 
                                   ClassLoader classLoader)
	throws Exception
  {
    // The two checks are independent. An entity with both homes gets both sets of files, and one
    // with neither gets none and no error.
    if( entityDD.isLocalHome() )
      deployLocalEntityBean(entityDD, deploymentRootDir, classLoader);
    if( entityDD.isRemoteHome() )
      deployRemoteEntityBean(entityDD, deploymentRootDir, classLoader);
  }
  
	
  /**
  * This method will generate and compile the EJB wrappers for Remote Entity Bean 
  *
  *@param entityDD The DeploymentDescriptor that describes the bean
  *@param deploymentRootDir The root directory to place the generated code at
  *@param classLoader The ClassLoader to resolve all classes with
  *@exception Exception if any part of the process fails 
  */
  protected void deployRemoteEntityBean( EntityDD entityDD,
                                         String deploymentRootDir,
                                         ClassLoader classLoader )
	throws Exception
  {
    // Unlike the session paths, there is no validator and no null check on the deployed names
    // here. Because of string concatenation, a missing class name turns into the file name
    // "null.java".
    String ejbName = entityDD.getEJBName();
   
    if(_logDebug) _logger.log(this, LogPriority.DEBUG, entityDD.toString());

    // *************************************************************************
    // * Load the remote interface pessed in from the deployment descriptor
    // *************************************************************************
    Class remote =
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_REMOTE_BEAN),
                                   entityDD.getRemote(), 
                                   false, // do not check exists
                                   classLoader);  

    // *************************************************************************
    // * Load the remoteHome interface pessed in from the deployment descriptor
    // *************************************************************************
    Class home  =
        IntegratedDriver.loadClass(ejbName,
                                   message.getString(MID.CTX_LOAD_REMOTE_HOME), 
                                   entityDD.getHome(), 
                                   false, // do not check exists
                                   classLoader);        

    // *************************************************************************
    // * generate the remote bean deployer
    // *************************************************************************
    RemoteEntityDeployer entityBeanDeployer = 
          new RemoteEntityDeployer(home,
                                   remote,
                                   entityDD,
                                   _discoMode,
                                   classLoader);
    // *************************************************************************
    // * generate the RemoteHome implementation and compile it
    // *************************************************************************
    String deployedRemoteHome = entityBeanDeployer.deployRemoteHome();
    _generateCode.addFile(deploymentRootDir,
                          entityDD.getPVCDeployedPackage(),
                          entityDD.getPVCDeployedHome()+".java",
                          deployedRemoteHome);
    // *************************************************************************
    // * generate the remote object implementation and compile it
    // *************************************************************************
    String deployedRemoteObject = entityBeanDeployer.deployRemoteObject();
    _generateCode.addFile(deploymentRootDir,
                          entityDD.getPVCDeployedPackage(),
                          entityDD.getPVCDeployedObjectClassName()+".java",
                          deployedRemoteObject);
  }
                     
  
  /**
   * This method will generate and compile the EJB wrappers for entity bean 
   *
   *@param entityDD The DeploymentDescriptor that describes the bean
   *@param deploymentRootDir The root directory to place the generated code at
   *@param classLoader The ClassLoader to resolve all classes with
   *@exception Exception if any part of the process fails 
   */
  protected void deployLocalEntityBean(EntityDD entityDD, 
                                       String deploymentRootDir,
                                       ClassLoader classLoader )
	throws Exception
  {
    // Same as the remote entity path: no validation and no null checks on the package or class
    // names read below.
    String ejbName = entityDD.getEJBName();
   
    if (_logDebug) _logger.log(this, LogPriority.DEBUG, entityDD.toString());
     
    // *************************************************************************
    // * Load the local interface pessed in from the deployment descriptor
    // *************************************************************************
    Class local = IntegratedDriver.loadClass(ejbName,
                                             message.getString(MID.CTX_LOAD_LOCAL_OBJECT),
                                             entityDD.getLocal(), 
                                             false, // do not check exists
                                             classLoader);  

    // *************************************************************************
    // * Load the localHome interface pessed in from the deployment descriptor
    // *************************************************************************
    Class localHome  = IntegratedDriver.loadClass(ejbName,
                                                  message.getString(MID.CTX_LOAD_LOCAL_HOME),
                                                  entityDD.getLocalHome(), 
                                                  false, // do not check exists
                                                  classLoader);        
                     
    // *************************************************************************
    // * create the local bean deployer
    // *************************************************************************
    LocalEntityDeployer entityBeanDeployer = 
          new LocalEntityDeployer( localHome,
                                   local,
                                   entityDD,
                                   _discoMode );
    
    // *************************************************************************
    // * generate the LocalHome implementation and compile it
    // *************************************************************************
    String deployedLocalHome = entityBeanDeployer.deployLocalHome();
    _generateCode.addFile(deploymentRootDir,
                          entityDD.getPVCDeployedPackage(),
                          entityDD.getPVCDeployedLocalHome()+".java",
                          deployedLocalHome);
    // *************************************************************************
    // * generate the local object implementation and compile it
    // *************************************************************************
    String deployedLocalObject = entityBeanDeployer.deployLocalObject();
    _generateCode.addFile(deploymentRootDir,
                          entityDD.getPVCDeployedPackage(),
                          entityDD.getPVCDeployedLocalObjectClassName()+".java",
                          deployedLocalObject);
  }
  
	/**
	 * Set only by the constructor and never null-checked. main guarantees a non-null jar, output
	 * and classpath and defaults the compiler and mode, but direct construction can pass nulls
	 * through.
	 */
	private   String _ejbJarFile = null;
	private   String _outputJar = null;
	private   String _classpath = null;
	private   DiscoMode _discoMode = null;
	
	/**
	 * Stays null until doIt creates it. Every deploy method calls addFile on it, so those methods
	 * only work after doIt has set it up.
	 */
	private   GenerateCode _generateCode = null;

	private   String _compilerPath = null;

	/**
	 * main and the static helpers use this. Static initializers finish before main runs, so it is
	 * ready even though it is declared last.
	 */
	private static Message message =       
		Message.getInstance();

	private static Logger  _logger =       
		LogManagerFactory.getLogger(Driver.class);
	/**
	 * Both flags are read once when the class is initialized. A log level changed later does not
	 * switch debug or trace logging on or off for this class.
	 */
	private static final boolean _logDebug =
		LogManagerFactory.shouldLogDebug(Driver.class);
	private static final boolean _logTrace =
		LogManagerFactory.shouldLogTrace(Driver.class);
}
