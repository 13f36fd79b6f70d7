package com.ibm.pvc.txncontainer.internal.tools.codegen;

import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.IOUtils;
import com.ibm.pvc.txncontainer.internal.util.ReflectorUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Compiles .java files, either by running an external compiler program or
 * through the JDT batch compiler.
 */
public class Compiler {
    /**
     * constructor
     * @param javaFiles : a String[] of .java files to compile.  Must be
     * specified as full path names.
     * @param classPath : a String of the classpath that will be used for
     * compiling java files.
     * @param rootOutputDirectory : the root directory in which classes will
     * be output.  If <code>null</code>, the system temporary directory is used
     * @param compilerPath : the full path name of the compiler program.  Cannot
     * be <code>null</code>
     */
    public Compiler(String[] javaFiles, String classPath, String rootOutputDirectory, String compilerPath) {
        if (_logTrace) _logger.logEntry("Compiler");
        if (javaFiles == null) throw new IllegalArgumentException("null javaFiles");
        if (javaFiles.length == 0) throw new IllegalArgumentException("must supply at least 1 .java file");
        _javaFiles = javaFiles;
        if (_logDebug) _logger.log(this, LogPriority.DEBUG, "_javaFiles=" + ArrayUtils.flatten(_javaFiles, " "));
        if (rootOutputDirectory == null)
            _rootOutputDirectory = IOUtils.addSeparatorIfNecessary(System.getProperty("java.io.tmpdir"));
        else
            _rootOutputDirectory = IOUtils.addSeparatorIfNecessary(rootOutputDirectory);
        _classPath = classPath;
        if (compilerPath == null) throw new IllegalArgumentException("null compilerPath");
        _compilerPath = compilerPath;
        _classDebugInfo = false;
        _encoding = null;
        if (_logTrace) _logger.logExit("Compiler");
    }

    /**
     * set whether or not to generate line information for debugging classes
     * @param classDebugInfo : pass <code>true</code> if class debug info should
     * be generated, or <code>false</code> otherwise.  Default = <code>false</code>
     * @see javac:-g option
     */
    public void setClassDebugInfo(boolean classDebugInfo) { _classDebugInfo = classDebugInfo; }

    /**
     * set what character encoding to use.  The default is <code>null</code>
     * @param encoding : the character encoding to use, or <code>null</code>
     * to use the compiler's default
     * @see javac:-encoding option
     */
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    /**
     * run the compiler.  Call this when all of the compiler options have
     * been set
     * @throws IOException if a problem occurs running the compiler
     */
    public void compile() throws IOException {
        Vector args = new Vector();

        if (_classPath != null) {
            args.add("-classpath");
            args.add(IOUtils.addDoubleQuotesIfNecessary(_classPath)); }
        // This clears java.home for the whole JVM whenever it is set, and it is restored
        // when compile returns.
        String javaHome = System.getProperty("java.home");
        if (javaHome != null)
            System.setProperty("java.home", "");
        try {
        // All options are added before the source files, and both compile paths receive this same
        // list.
        args.add("-d");
        args.add(IOUtils.addDoubleQuotesIfNecessary(_rootOutputDirectory));
        args.add("-nowarn");
        if (_classDebugInfo)
            args.add("-g");
        if (_encoding != null) {
            args.add("-encoding");
            args.add(_encoding); }
        for (int file = 0; file < _javaFiles.length; file++) {
            String javaFile = _javaFiles[file];
            args.add(IOUtils.addDoubleQuotesIfNecessary(javaFile)); }

        // This exact value selects the in-process JDT compiler; any other value is run as an
        // executable path.
        if ("use-jdt-compiler".equals(_compilerPath))
            compileJDT(args);
        else
            compileEXE(args);
        } finally {
            if (javaHome != null)
                System.setProperty("java.home", javaHome); }
    } // end compile()

    /**
     * do EXEcution of the compiler.  Called by compile() if they are doing compilation
     * with the path to a binary compiler
     * @param args : the argument list
     */
    protected void compileEXE(Vector args) throws IOException {
        // The compiler path becomes the first element, so exec treats it as the program to run.
        args.add(0, IOUtils.addDoubleQuotesIfNecessary(_compilerPath));
        ByteArrayOutputStream tmpErr = new ByteArrayOutputStream(OUTPUT_BUFFER_SIZE);
        ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(OUTPUT_BUFFER_SIZE);
        String[] argsArray = (String[])args.toArray(new String[0]);
        int exitValue = -1;
        try {
            Process p = Runtime.getRuntime().exec(argsArray);
            BufferedInputStream compilerErr = new BufferedInputStream(p.getErrorStream());
            BufferedInputStream compilerOut = new BufferedInputStream(p.getInputStream());
            // Both pipes are drained on their own threads so the child never blocks on a full pipe
            // while waitFor is waiting.
            StreamPumper errPumper = new StreamPumper(compilerErr, tmpErr);
            StreamPumper outPumper = new StreamPumper(compilerOut, tmpOut);
            errPumper.start(); outPumper.start();
            try {
            p.waitFor();
            exitValue = p.exitValue();
            // Joining after the exit ensures all remaining output is in tmpErr and tmpOut before
            // they are read.
            errPumper.join(); outPumper.join();
            } finally {
            p.destroy();
            compilerErr.close(); compilerOut.close(); } }
        catch (InterruptedException e) {
            String errorString = tmpErr.toString();
            throwCompilationException(exitValue, errorString, argsArray, e); }
        boolean isOkay = (exitValue == 0);
        // Any stderr text counts as failure even when the exit code is 0.
        if (tmpErr.size() > 0) isOkay = false;
        if (isOkay == false) {
            tmpErr.flush(); tmpOut.flush();
            String errorString = tmpErr.toString();
            String outputString = tmpOut.toString();
            // The message holds stdout first, then stderr.
            throwCompilationException(exitValue, outputString + errorString, argsArray, null); }
        return;
    } // end compileEXE()

    /**
     * Helper Thread Class that pumps bytes from an InputStream to an OutputStream,
     * necessary because the Compiler process might fill up the err or out buffer
     * needed for reading output from the compiler, so we have to drain those
     * buffers in separate threads
     */
    static class StreamPumper extends Thread {
        /**
         * constructor.
         * @param is : buffered InputStream from which to pump data
         * @param out : OutputStream to which to pump data
         */
        public StreamPumper(BufferedInputStream is, OutputStream out) {
            super();
            stream = is;
            this.out = out;
        }

        /**
         * pump the data once and leave
         * @throws IOException if a problem occurs reading/writing the data
         */
        public void pumpStream() throws IOException {
            byte[] buf = new byte[BUFFER_SIZE];
            if (endOfStream == false) {
                // read blocks until data arrives; a zero-length read writes nothing and the loop
                // simply tries again.
                int bytesRead = stream.read(buf, 0, BUFFER_SIZE);
                if (bytesRead > 0) out.write(buf, 0, bytesRead);
                else if (bytesRead == -1) endOfStream = true; }
            return;
        }

        /**
         * run.  pump the stream until we've hit endOfStream
         */
        public void run() {
            try {
                while (endOfStream == false) {
                    // One read of at most 512 bytes per 5 ms sleep caps throughput near 100 KB/s,
                    // ignoring read time.
                    pumpStream(); sleep(SLEEP_TIME); } } 
            catch (InterruptedException e) { }
            catch (IOException e) { }
        }

        private static final int SLEEP_TIME = 5;
        private static final int BUFFER_SIZE = 512;
        private BufferedInputStream stream = null;
        private boolean endOfStream = false, stopSignal = false;
        private OutputStream out = null;
    } // end helper class StreamPumper

    /**
     * do JDTCompilation of the compiler.  Called by compile() if they are doing compilation
     * with the JDT batch compiler (org.eclipse.jdt.internal.compiler.batch.Main)
     * @param args : the argument list
     */
    protected void compileJDT(Vector args) throws IOException {
        // It goes first so the batch compiler returns a result instead of exiting the JVM.
        args.add(0, "-noExit"); // don't call System.exit()!

        // The arguments are joined with spaces into one string, which the compiler splits again.
        // This leaves one trailing space.
        StringBuffer argsBuf = new StringBuffer();
        int numArgs = args.size();
        for (int i = 0 ; i < numArgs; i++) {
            argsBuf.append(args.get(i));
            argsBuf.append(" "); }
        String argString = argsBuf.toString();

        Method compileMethod;
        try {
            // Loaded reflectively so the JDT classes are needed only when this path is chosen.
            Class jdtCompilerClass = ReflectorUtils.forName("org.eclipse.jdt.internal.compiler.batch.Main");
            compileMethod = jdtCompilerClass.getMethod(JDT_COMPILER_METHOD_NAME, new Class[] { String.class });
        } catch (Exception e) {
            throw new IOException("Error finding JDT compiler/method: " + e);
        }

        // System.err is replaced process-wide, so output from other threads during the compile
        // also lands in baoStream.
        PrintStream normalSystemErr = System.err;

        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        PrintStream compilerStderr = new PrintStream(baoStream, true);

        // Set the compiler's stderr to our place to collect output
        try {
            System.setErr(compilerStderr);

            // The JDT compiler only uses statics
            Object instance = null;
            // The method is static, so the receiver is null; its Boolean result tells whether
            // compilation succeeded.
            Boolean retVal = (Boolean) compileMethod.invoke(instance, new Object[] { argString });
            boolean compiledOK = retVal.booleanValue();

            if (!compiledOK) {              
                compilerStderr.flush();
                String errorString = baoStream.toString();
                throw new IOException("compilation failed: " + errorString);
            }
        } catch (InvocationTargetException e) {
            // compile() itself threw an exception
            compilerStderr.flush();
            String errorString = baoStream.toString();
            Throwable t = e.getTargetException();
            throw new IOException("JDT compile() method failed: " + t  + "; args = " + argString + ", stderr = " + errorString);
        } catch (Exception e) {
            compilerStderr.flush();
            String errorString = baoStream.toString();
            throw new IOException("Error invoking JDT compile(): " + e + "; args = " + argString + ", stderr = " + errorString);
        } finally {
            // Restores the original stderr on every path, including the thrown ones.
            System.setErr(normalSystemErr);
        }   

        // Anything written to stderr is treated as a compilation error
        compilerStderr.flush();
        // Anything on stderr fails the compile even if compile() returned true; -nowarn keeps
        // warnings out of it.
        String errorString = baoStream.toString();
        if (errorString.length() != 0)
            throw new IOException("Compilation error: " + errorString + "; args = " + argString);
    } // end compileJDT()

    /**
     * fill exception's message with text and send it back up
     * @param status : the exit status
     * @param errorString : the error string that we got back from the compilation attempt
     * @param args : the argument list
     * @param e : a causing Exception, or <code>null</code> if there wasn't one
     */
    protected void throwCompilationException(int status, String errorString, String[] args, Exception e) throws IOException {
        // Always throws; it never returns normally.
        StringBuffer msg = new StringBuffer();
        msg.append("Problem compiling [");
        msg.append(ArrayUtils.flatten(args, " "));
        msg.append("] status: ");
        msg.append(status);
        msg.append("\n\t");
        msg.append(errorString);
        if (e != null) {
            msg.append("\n");
            msg.append("Exception was: ");
            msg.append(e.toString()); }
        throw new IOException(msg.toString());
    } // end throwCompilationException()

    /********* BEGIN SOURCE STUFF SPECIFIC TO CLASS *********/
    private static final String JDT_COMPILER_METHOD_NAME = "compile";
    /**
     * Initial capacity only; the output buffers grow as needed.
     */
    private static final int OUTPUT_BUFFER_SIZE = 1024;

    private boolean _classDebugInfo = false;
    private String _classPath = null;
    private String _compilerPath = null;
    private String _encoding = null;
    private String[] _javaFiles = null;
    private String _rootOutputDirectory = null;
    private static Logger _logger = LogManagerFactory.getLogger(Compiler.class);
    private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(Compiler.class);
    private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(Compiler.class);
    /********* END SOURCE STUFF SPECIFIC TO CLASS *********/
}
