/*
 * Generates proxy source for each named Remote type and can then compile the results with an
 * external javac. main builds an instance whose constructor parses options into the fields and
 * creates a class loader from the classpath. run then calls beginGeneration, generateProxy for
 * each input class name, endGeneration and compileGeneratedClasses, in that order. Each
 * generateProxy call loads the class, picks an output directory and has generateCode write one
 * file through a CodeGenerator created by reflection. _vecGeneratedFiles is created by
 * beginGeneration, filled by generateCode and read by the compile step, so generateCode must not
 * run before beginGeneration.
 */
package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.OrbMID;
import com.ibm.pvc.txncontainer.internal.tools.OrbMessage;
import com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Utilities;
import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorException;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ReflectionHelper;
import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.ejs.OrbUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.Remote;
import java.util.Enumeration;
import java.util.Vector;

/**
 * GenerateStaticProxy
 * Generate interface proxy source code and optionally compile it.
 *
 */
public class GenerateStaticProxy {

	/**
	 * Built in the constructor from _classpath and used to load every input class by name.
	 */
	private ClassLoader _classLoader = null; 
	private String _classpath = null;
	private String _strOutputDir = null;
	/**
	 * Inserted verbatim after "javac" in the compile command; an empty value just leaves an extra
	 * space.
	 */
	private String _strJavacOptions = "";

	/**
	 * Stays null until beginGeneration runs; holds the File of each successfully written source in
	 * generation order.
	 */
	private Vector _vecGeneratedFiles = null;
	/**
	 * Class names taken from the non-option arguments, in command-line order.
	 */
	private Vector _vecInputClasses = new Vector();

	/** Name of class which generates proxy src code */
	private String _genClassName = "com.ibm.pvc.txncontainer.internal.tools.orb.StaticProxyGenerator";
	/** false if implementation classes are accepted as well as interfaces. */
	private boolean _useInterfaceClass = true;

	/** If true, compilation is skipped. */
	private boolean _donotCompile = false;

	/**
	 * Option names without their leading dash; parseArgs and ProxyGenerator both prefix "-" to
	 * build the actual flags.
	 */
	public final static String DO_NOT_COMPILE = "donotCompile";
	public final static String CLASSPATH_FLAG = "classpath";

	private static final OrbMessage message = OrbMessage.getInstance();

	// Logger fields
	private static Logger _logger = LogManagerFactory.getLogger(GenerateStaticProxy.class);
	
	static private final boolean _logFatal = LogManagerFactory.shouldLogFatal(GenerateStaticProxy.class);
	static private final boolean _logError = LogManagerFactory.shouldLogError(GenerateStaticProxy.class);
	static private final boolean _logWarning = LogManagerFactory.shouldLogWarning(GenerateStaticProxy.class);
	static private final boolean _logInfo = LogManagerFactory.shouldLogInfo(GenerateStaticProxy.class);
	static private final boolean _logDebug = LogManagerFactory.shouldLogDebug(GenerateStaticProxy.class);
	static private final boolean _logTrace = LogManagerFactory.shouldLogTrace(GenerateStaticProxy.class);


	// Start of main section
	// The main program for the Proxy generation procedure
	public static void main(String[] astrArgs) {
		try {
			GenerateStaticProxy app = new GenerateStaticProxy(astrArgs);
			int cError = app.run();
			if (cError > 0) {
				// A nonzero count means some proxy failed; each failed class and a failed
				// compilation add one to the count.
				System.err.println(message.getString(OrbMID.ERRORS_ENCOUNTERED, String.valueOf(cError)));
				System.exit(1);
			}
		} catch (Exception exp) {
			// Exceptions from argument parsing and the IllegalArgumentException thrown by
			// generateProxy for an unloadable or non-Remote class end up here, since run does not
			// catch them.
			System.err.println(exp.getMessage());
			System.exit(1);
		}
	}

	public GenerateStaticProxy(String[] astrArgs) throws Exception {
		parseArgs(astrArgs);

		// A missing -classpath option only produces a warning; the null value is still passed to
		// Utilities.loadClassLoader.
		if (_classpath == null) {
			System.err.println("Warning from " + getClass().getName() + ": " + "_classpath parameter is null");
			if (_logDebug) {
				_logger.log(this, LogPriority.DEBUG, "_classpath parameter is null");
			}
		}
		if (_logTrace) {
			_logger.log(this, LogPriority.TRACE, "_classpath=" + _classpath);
		}

		_classLoader = Utilities.loadClassLoader(_classpath);
	}

	public int run() {
		int cError = 0;

		// Generate
		beginGeneration();

		for(Enumeration e = _vecInputClasses.elements(); e.hasMoreElements() ;) {
			String strIface = (String)e.nextElement();
			if (!generateProxy(strIface)) {
				cError++;
			}
		}

		endGeneration();

		// Compile
		if (cError == 0 && !_donotCompile) {
			if (!compileGeneratedClasses(_vecGeneratedFiles)) {
				cError++;
			}
		}

		return cError;
	}

	// Generate the proxy class of specified interface class.
	// strIface: interface class name
	public boolean generateProxy(String strIface) {
		System.out.println(message.getString(OrbMID.GEN_PROXY, strIface));

		Class iface = null;
		try {
			iface = IntegratedDriver.loadClass(null, "proxy generation", strIface, false, _classLoader);
		} catch (Exception e) {
			// Load failures are thrown, not counted, so one bad class name stops the whole run
			// instead of skipping to the next class.
			throw new IllegalArgumentException(message.getString(OrbMID.ERR_PG_REM_CLASS, new Object[] { e }));
		}

		// Currently, it does not support non RMI interface.
		if(!Remote.class.isAssignableFrom(iface)) 
			throw new IllegalArgumentException(message.getString(OrbMID.ERR_PG_REM_NOINST, new Object[] { Remote.class.getName(), strIface }));

		// User checks implemenation class or interface class.
		if (!iface.isInterface() && _useInterfaceClass) {
			System.err.println(message.getString(OrbMID.NOT_IFACE_ERROR, strIface));
			return false;
		}

		try {
			String strPackage = OrbUtils.getProxyPackage(iface.getName());
			File pthOutput = null;
			// Without -d the file goes into the current directory with no package subdirectories;
			// with -d it goes under the path derived from the proxy package, created if absent.
			if (_strOutputDir == null) {
				pthOutput = new File(".");
			} else {
				String strOutputPath = ReflectionHelper.pathFromPackage(strPackage, null);
				pthOutput = new File(_strOutputDir, strOutputPath);
				System.out.println(message.getString(OrbMID.CREATING_DIR, pthOutput.getCanonicalPath()));

				if (!pthOutput.isDirectory()) {
					if (!pthOutput.mkdirs()) {
						System.err.println(message.getString(OrbMID.DIR_CREATE_ERROR, strOutputPath));
						return false;
					}
				}
			}

			// An IOException or MethodReflectorException from generateCode is caught below and
			// counted as a failure for this class only.
			return generateCode(iface, _genClassName, pthOutput);
		} catch (Exception exp) {
			System.err.println(exp);
			return false;
		}
	}

	// Generate code and write to file.
	protected boolean generateCode(Class iface, String strGeneratorClass, File outputPath) throws IOException, MethodReflectorException {
		CodeGenerator cg = null;
		try {
			// The generator class needs a public no-argument constructor; the ClassCastException
			// catch must come before the general Exception catch or the code would not compile.
			Class cGenerator = ReflectorUtils.forName(strGeneratorClass);
			cg = (CodeGenerator)cGenerator.newInstance();
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Generator class must implement CodeGenerator: " + strGeneratorClass);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not instantiate generator class: " + strGeneratorClass);
		}

		File outFile = new File(outputPath, cg.getGeneratedFileName(iface));
		System.out.println(message.getString(OrbMID.GENERATING, outFile.getName()));

		// The stream is closed in the finally block even if generate throws; the error flag
		// checked afterwards remains set after close, so write failures still surface.
		PrintStream out = new PrintStream(new FileOutputStream(outFile.toString()));
		boolean f;
		try {
			f = cg.generate(iface, out);
		} finally {
			out.close();
		}

		if (!f || out.checkError()) {
			System.err.println(message.getString(OrbMID.GENERATION_FAILURE, outFile.getName()));
			return false;
		}

		// Only files that generated cleanly are recorded, so the compile step sees exactly the
		// successful sources.
		_vecGeneratedFiles.addElement(outFile);
		return true;
	}

	protected void beginGeneration() {
		_vecGeneratedFiles = new Vector();
	}

	// Nothing to do in super class.
	protected void endGeneration() {	}

	// Compile all of the java source files and return success(true) or not(false).
	protected boolean compileGeneratedClasses(Vector vecJavaSrc) {
		String strCmdLine;
		if (_strOutputDir != null) {
			// output directory is both the javac target and part of the classpath
			String strClasspath = _strOutputDir + File.pathSeparator + (System.getProperty("java.class.path")).replace(' ', '_');
			strCmdLine = "javac " + _strJavacOptions + " " +
			             "-d " + _strOutputDir + " " +
			             "-classpath " + strClasspath;
		} else {
			String strClasspath = "." + File.pathSeparator + (System.getProperty("java.class.path")).replace(' ', '_');
			strCmdLine = "javac " + _strJavacOptions + " " + "-classpath " + strClasspath;
		}

		StringBuffer strFiles = new StringBuffer();
		for (Enumeration e = vecJavaSrc.elements(); e.hasMoreElements(); ) {
			File file = (File)e.nextElement();
			// Any recorded file that has since disappeared aborts compilation before javac is
			// started.
			if (!file.exists()) {
				System.err.println(message.getString(OrbMID.LOCATE_FAILURE, file.getName()));
				return false;
			}

			strFiles.append(" " + file);
		}

		strCmdLine += " " + strFiles;

		System.out.println(message.getString(OrbMID.COMPILING));

		Process pJavac = null;
		try {

			pJavac = Runtime.getRuntime().exec(strCmdLine);

			// error reading
			BufferedReader br = new BufferedReader(new InputStreamReader(pJavac.getErrorStream()));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				System.out.println("\t" + strLine);
			}
			br.close();

			pJavac.waitFor();
			if (pJavac.exitValue() != 0) {
				System.err.println(message.getString(OrbMID.COMPILATION_FAILED, String.valueOf(pJavac.exitValue())));
				return false;
			}

			return true;
		} catch (Exception exp) {
			// Kills javac if reading its output or waiting on it fails, so the child process is
			// not left running.
			if (pJavac != null) {
				pJavac.destroy();
			}
			System.err.println(exp);
			return false;
		}
	}

	// arg parsing
	protected void parseArgs(String[] astrArgs) throws Exception {
		int iReqArg = 0;
		// Options that take a value consume the next argument and fail with a usage message if
		// none is left. For example, "-d out Foo" sets _strOutputDir to "out" and adds "Foo" as
		// the only input class.
		for (int iArg = 0; iArg < astrArgs.length; iArg++) {
			if (astrArgs[iArg].startsWith("-")) {
				if (astrArgs[iArg].equals("-" + CLASSPATH_FLAG)) {
					if (++iArg == astrArgs.length) 
						throw new Exception(message.getString(OrbMID.USAGE, message.getString(OrbMID.MISSING_ARGUMENT)));

					_classpath = astrArgs[iArg];
				}
				else if (astrArgs[iArg].equals("-d")) {
					if (++iArg == astrArgs.length) 
						throw new Exception(message.getString(OrbMID.USAGE, message.getString(OrbMID.MISSING_ARGUMENT)));

					_strOutputDir = astrArgs[iArg];
				}
				else if (astrArgs[iArg].equals("-verbose")) {
					// Accepted so callers may pass it, but it changes nothing.
					;// nothing
				}
				else if (astrArgs[iArg].equals("-classreq")) {
					_useInterfaceClass = false;
				}
				else if (astrArgs[iArg].equals("-" + DO_NOT_COMPILE)) {
					_donotCompile = true;
				}
				else if (astrArgs[iArg].equals("-gen")) {
					if (++iArg == astrArgs.length) 
						throw new Exception(message.getString(OrbMID.USAGE, message.getString(OrbMID.MISSING_ARGUMENT)));

					_genClassName = astrArgs[iArg];
				}
				else {
					// Any other argument starting with "-" is rejected, so class names can never
					// begin with a dash.
					throw new Exception(message.getString(OrbMID.USAGE, message.getString(OrbMID.BAD_OPTION, astrArgs[iArg])));
				}
			} else {
				iReqArg++;
				_vecInputClasses.addElement(astrArgs[iArg]);
			}
		}

		// At least one class name is required; options alone give a usage error.
		if (iReqArg < 1) {
			throw new Exception(message.getString(OrbMID.USAGE, message.getString(OrbMID.MISSING_REQ_OPTIONS)));
		}
	}

}
