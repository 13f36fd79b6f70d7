/*
 * Command-line entry that turns three or four positional arguments (remote class, output
 * directory, classpath and an optional fourth) into an option list and hands it to
 * GenerateStaticProxy.main. It always adds -classreq, so concrete classes are accepted, and always
 * names StaticProxyGenerator as the generator. A four-argument call adds -donotCompile as well, so
 * only source is written.
 */
package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.OrbMID;
import com.ibm.pvc.txncontainer.internal.tools.OrbMessage;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

public class ProxyGenerator {

	private static Logger _logger = LogManagerFactory.getLogger(ProxyGenerator.class);

	static private final boolean _logFatal = LogManagerFactory.shouldLogFatal(ProxyGenerator.class);
	static private final boolean _logError = LogManagerFactory.shouldLogError(ProxyGenerator.class);
	static private final boolean _logWarning = LogManagerFactory.shouldLogWarning(ProxyGenerator.class);
	static private final boolean _logInfo = LogManagerFactory.shouldLogInfo(ProxyGenerator.class);
	static private final boolean _logDebug = LogManagerFactory.shouldLogDebug(ProxyGenerator.class);
	static private final boolean _logTrace = LogManagerFactory.shouldLogTrace(ProxyGenerator.class);


	/**
	 * Passed through -gen so GenerateStaticProxy loads and instantiates this class as its
	 * CodeGenerator.
	 */
	private static final String STATIC_PROXY_GENERATOR_CLASS_NAME = 
	/**
	 * proxy generator class name.
	 */
										"com.ibm.pvc.txncontainer.internal.tools.orb.StaticProxyGenerator";


  public static void main (String args[]) throws Exception {
  	String remoteClass;
  	String outputDirectory;
  	String classpath;
  	String compiler;

  	int numberOfArgs = ArrayUtils.verifyValidLength(args, "args");
    // Fewer than three arguments gives a usage error; five or more are accepted, and only the
    // first three are read in that case.
    if (numberOfArgs < 3) {
			throw new IllegalArgumentException
				(message.getString(OrbMID.PG_USAGE, ProxyGenerator.class.getName()));
    }
	remoteClass = args[0];
	outputDirectory = args[1];
	classpath = args[2];

	if (_logDebug) {
		_logger.log(LogPriority.DEBUG, "no. of args = " + numberOfArgs);
		_logger.log(LogPriority.DEBUG, "remote class = " + remoteClass);
		_logger.log(LogPriority.DEBUG, "outputDirectory = " + outputDirectory);
		_logger.log(LogPriority.DEBUG, "classpath = " + classpath);
	}

	String[] myArgs = null;

	// Exactly four arguments select the list that includes -donotCompile; any other accepted count
	// falls to the else branch, whose list omits it and so compiles after generating.
	if (numberOfArgs == 4) {
		compiler = args[3];
		myArgs = new String[]
		{
			"-verbose",
			"-classreq",
			"-" + GenerateStaticProxy.DO_NOT_COMPILE,
			"-d", outputDirectory,
			"-" + GenerateStaticProxy.CLASSPATH_FLAG, classpath,
			"-gen", ProxyGenerator.STATIC_PROXY_GENERATOR_CLASS_NAME,
			remoteClass
		};

	if (_logDebug) {
        for (int i = 0; i < myArgs.length; i++) {
        	_logger.log(LogPriority.DEBUG, "myArgs param " + i + " = " + myArgs[i]);
        }
	}

	} else {
		myArgs = new String[]
		{
			"-verbose",
			"-classreq",
			"-d", outputDirectory,
			"-" + GenerateStaticProxy.CLASSPATH_FLAG, classpath,
			"-gen", ProxyGenerator.STATIC_PROXY_GENERATOR_CLASS_NAME,
			remoteClass
		};

	if (_logDebug) {
        for (int i = 0; i < myArgs.length; i++) {
        	_logger.log(LogPriority.DEBUG, "myArgs param " + i + " = " + myArgs[i]);
        }
	}
	}

	// Failures are reported by GenerateStaticProxy.main, which exits the JVM with status 1 instead
	// of returning or throwing.
	GenerateStaticProxy.main(myArgs);
  }

  /**
   * As a static field it is set during class initialization, before main runs, even though it is
   * declared after main.
   */
  private static final OrbMessage message = OrbMessage.getInstance();
}
