/*
 * Builds an output jar from a deployed EJB jar plus proxy sources generated for its beans. The
 * constructor reads the deployment descriptor from the input jar and seeds a JarStuff with that
 * jar. For each bean descriptor it runs ProxyGenerator on the home and object classes and
 * registers the resulting .java files with one shared GenerateCode. jarIt must then be called: it
 * passes the compiler path to GenerateCode and returns the output jar path. main feeds four
 * positional arguments into this sequence and prints the result.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.codegen.JarStuff;
import com.ibm.pvc.txncontainer.internal.tools.dd.ComponentBeanDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.orb.ProxyGenerator;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.OrbUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.IOException;
import java.util.Iterator;

public class CreateProxies
{
   public static void main(String[] args) throws Exception
   {
      System.out.println(message.getString(MID.RUNNING, new Object[] {CreateProxies.class.getName(), ArrayUtils.flatten(args," ")}));

      // Arguments are positional: input jar, classpath, output jar, compiler path; with fewer than
      // four the array access throws ArrayIndexOutOfBoundsException.
      String deployedEJBJarFile 	                = args[0];
      String classpath 					= args[1];
      String outputJar 					= args[2];
      String compilerPath 				= args[3];
      CreateProxies it = new CreateProxies(deployedEJBJarFile,classpath,outputJar,compilerPath);

      String newJarFile = it.jarIt();
      System.out.println(message.getString(MID.CREATED, newJarFile));
   }

   public CreateProxies( String deployedEJBJarFile
			,String classpath
			,String outputJar
			,String compilerPath
		       ) throws Exception
   {
      if (_logTrace) {
	 _logger.logEntry("CreateProxies");
      }
      if (_logDebug) {
	 _logger.log(this,LogPriority.DEBUG,"deployedEJBJarFile=" + deployedEJBJarFile);
	 _logger.log(this,LogPriority.DEBUG,"classpath=" + classpath);
	 _logger.log(this,LogPriority.DEBUG,"outputJar=" + outputJar);
	 _logger.log(this,LogPriority.DEBUG,"compilerPath=" + compilerPath);
      }
      _classpath = classpath;
      
      // DeploymentDescriptor
      DeploymentDescriptor dd = Driver.constructFromJarFile(deployedEJBJarFile);

      // output jar
      _outputJar = outputJar;

      // compilerPath
      _compilerPath = compilerPath;
      
      // construct JarStuff object and add existing file
      JarStuff jarStuff = new JarStuff(_outputJar);
      // The deployed jar is registered with the output before any proxy sources are added.
      jarStuff.addJarFile(deployedEJBJarFile); // add existing file
      // GenerateCode holds the jar contents and classpath; the proxy methods add to it and jarIt
      // builds from it, so it must exist before the bean loop runs.
      _generateCode = new GenerateCode(jarStuff,_classpath);

      // generate proxy classes for each bean
      String rootDir = IntegratedDriver.getTmpDir();
      // Every bean in the descriptor map is visited; the single-descriptor overload filters out
      // beans that have no deployed classes.
      Iterator beanIter = dd.getBeanDDMap().values().iterator();
      while (beanIter.hasNext()) {
	 ComponentBeanDD beanDD = (ComponentBeanDD) beanIter.next();
	 generateAndAddProxyClass(rootDir,beanDD);
      }
      if (_logTrace) {
	 _logger.logExit("CreateProxies");
      }
   }

   public String jarIt() throws IOException
   {
      // Compilation uses the compiler path stored by the constructor; the returned value is the
      // output path given at construction, not something read back from GenerateCode.
      _generateCode.jarIt(_compilerPath);
      return _outputJar;
   }

   //
   // Protected Methods
   //

   protected void generateAndAddProxyClass(String rootDir, ComponentBeanDD beanDD) throws Exception
   {
      String deployedHome = beanDD.getPVCDeployedHome();
      String deployedObject = beanDD.getPVCDeployedObjectClassName();
      // A bean is skipped only when both names are null; if only one is null, processing continues
      // and builds a path such as "pkg/null.class" for the missing one.
      if (deployedHome == null && deployedObject == null) {
	 return;
      }
      String deployedPackage = beanDD.getPVCDeployedPackage();
      generateAndAddProxyClass(rootDir,deployedPackage,deployedHome,deployedObject);
   }

   protected void generateAndAddProxyClass(String rootDir, String deployedPackage,
					   String deployedHome, String deployedObject) throws Exception
   {
      // Builds class-file style paths (package + "/" + name + ".class"), which
      // Reflector.packageVersionOfName turns into the package form passed to ProxyGenerator.
      String homeClass = deployedPackage+"/"+deployedHome+".class";
      String beanClass = deployedPackage+"/"+deployedObject+".class";
      String packageVersionOfHomeClass = Reflector.packageVersionOfName(homeClass);
      String packageVersionOfBeanClass = Reflector.packageVersionOfName(beanClass);
      // generate proxies
      ProxyGenerator.main(new String[] {packageVersionOfHomeClass,rootDir,_classpath,"donotCompile"});
      ProxyGenerator.main(new String[] {packageVersionOfBeanClass,rootDir,_classpath,"donotCompile"});

      // add generated java files to jarfile
      String generatedPackage = OrbUtils.getProxyPackage(packageVersionOfHomeClass);
      String sourceDir = rootDir+Reflector.pathFromPackage(generatedPackage,null);
      // home
      String unqualifiedProxyHomeClassName
	 = Reflector.stripPackage(OrbUtils.getProxyClassName(packageVersionOfHomeClass));
      _generateCode.addExistingFile(sourceDir,generatedPackage,unqualifiedProxyHomeClassName+".java");
      // bean
      String unqualifiedProxyBeanClassName
	 = Reflector.stripPackage(OrbUtils.getProxyClassName(packageVersionOfBeanClass));
      _generateCode.addExistingFile(sourceDir,generatedPackage,unqualifiedProxyBeanClassName+".java");
   }

   /**
    * Set once in the constructor and shared by GenerateCode and every ProxyGenerator call.
    */
   private final String _classpath;
   private GenerateCode _generateCode = null;
   private String _outputJar = null;
   private String _compilerPath = null;
   private static Message message = Message.getInstance();

   private static Logger _logger = LogManagerFactory.getLogger(CreateProxies.class);
   /**
    * Both flags are read once at class load, so logging level changes after that are not seen
    * here.
    */
   private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(CreateProxies.class);
   private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(CreateProxies.class);
}
