/*
 * Gathers Java source files, either existing ones or ones written from strings, and compiles them
 * into class files that are added to a jar. Each added file records three parallel entries: the
 * source File, the canonical path its compiled class should have under the temporary directory,
 * and the jar entry name for that class. jarIt compiles all sources in one call, adds the class
 * files under their entry names and closes the jar whether or not compiling succeeds, so files
 * must be added first and jarIt called once. The logger and logging flags are fixed at class load.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.codegen.Compiler;
import com.ibm.pvc.txncontainer.internal.tools.codegen.JarStuff;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains utilities to generate code and compile generated code into a jar file.
 */
public class GenerateCode {

    /**
     * System property that must be set before construction; its boolean value decides whether
     * files written by addFile are scheduled for deletion on JVM exit.
     */
    private static final String DELETE_EMITTED_FILES = "delete.emitted.files";
    /**
     * Passed to pathFromPackage for jar entry paths, which use / whatever the platform separator.
     */
    private static final boolean USE_FORWARD_SLASH_SEPARATOR = true;

    /**
     * _files, _classFileNames and _jarEntryNames grow together, one entry per added source, so
     * index i in each refers to the same file; jarIt checks that their sizes match.
     */
    private Collection _classFileNames = null;
    private String _classpath = null;
    private Collection _files = null;
    private boolean _isDeleteEmittedFiles = false;
    private Collection _jarEntryNames = null;
    private JarStuff _jarStuff = null;
    private File _tmpDir = null;
    
    private Message message = Message.getInstance();    

    /**
     * Cache of this class's Class object, filled by the first static block and reused by the later
     * lookups.
     */
    static Class generateCodeClassCache;

    private static Logger _logger;
    static {
        Class generateCodeClass = generateCodeClassCache;
        if (generateCodeClass == null) {
            try {
                generateCodeClass = Class.forName("com.ibm.pvc.txncontainer.internal.tools.ejb.GenerateCode");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            generateCodeClassCache = generateCodeClass;
        }
        _logger = LogManagerFactory.getLogger(generateCodeClass);
    }
    /**
     * Read once at class load, so later log level changes do not turn entry, exit or debug logging
     * on or off for this class.
     */
    private static final boolean _logDebug, _logTrace;
    static {
        Class generateCodeClassForDebug = generateCodeClassCache;
        if (generateCodeClassForDebug == null) {
            try {
                generateCodeClassForDebug = Class.forName("com.ibm.pvc.txncontainer.internal.tools.ejb.GenerateCode");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            generateCodeClassCache = generateCodeClassForDebug;
        }
        _logDebug = LogManagerFactory.shouldLogDebug(generateCodeClassForDebug);
        Class generateCodeClassForTrace = generateCodeClassCache;
        if (generateCodeClassForTrace == null) {
            try {
                generateCodeClassForTrace = Class.forName("com.ibm.pvc.txncontainer.internal.tools.ejb.GenerateCode");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            generateCodeClassCache = generateCodeClassForTrace;
        }
        _logTrace = LogManagerFactory.shouldLogTrace(generateCodeClassForTrace);
    }

    /**
     * Fails with IllegalStateException when the delete.emitted.files property is unset, before the
     * lists are created. The temporary directory is read from IntegratedDriver here, so class file
     * paths use the value current at construction.
     */
    public GenerateCode(JarStuff jarStuff, String classpath) {
        if (_logTrace) {
            _logger.logEntry("GenerateCode");
        }
        _jarStuff = jarStuff;
        _classpath = classpath;
        if (_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "classpath=" + classpath);
        }
        String deleteEmittedFiles = System.getProperty(DELETE_EMITTED_FILES);
        if (deleteEmittedFiles == null) {
            throw new IllegalStateException(message.getString(MID.ERR_NO_VALUE, DELETE_EMITTED_FILES));
        }
        _isDeleteEmittedFiles = PVCUtils.getBoolean(deleteEmittedFiles);
        _tmpDir = new File(IntegratedDriver.getTmpDir());
        _files = new ArrayList();
        _classFileNames = new ArrayList();
        _jarEntryNames = new ArrayList();
        if (_logTrace) {
            _logger.logExit("GenerateCode");
        }
    }

    /**
     * Adds an existing source file located in 'sourceDir' to the Container jar.
     */
    public void addExistingFile(String sourceDir, String packageName, String javaFile) throws IOException {
        if (_logTrace) {
            _logger.logEntry("addExistingFile");
        }
        // Nothing is written or scheduled for deletion; the file is only recorded. Its name must
        // end with a five-character extension such as .java, since addFileToLists strips five
        // characters.
        File file = new File(new File(sourceDir), javaFile);
        _files.add(file);

        addFileToLists(file, packageName);
        if (_logTrace) {
            _logger.logExit("addExistingFile");
        }
    }

    /**
     * Adds a file to the Container jar, using rootDir as the parent directory and package name as a subdirectory.
     */
    public void addFile(String rootDir, String packageName, String javaClassName, String contents) throws IOException {
        if (_logTrace) {
            _logger.logEntry("addFile");
        }
        // javaClassName is used directly as the file name, so it must include the .java suffix for
        // the class name derived in addFileToLists to come out right.
        File file = emitCode(rootDir, packageName, javaClassName, contents, _isDeleteEmittedFiles);
        _files.add(file);

        addFileToLists(file, packageName);
        if (_logTrace) {
            _logger.logExit("addFile");
        }
    }

    /**
     * Compiles the collected files and adds the resulting class files to the jar, then closes the jar.
     *
     * @param compilerPath
     * @throws IOException
     */
    public void jarIt(String compilerPath) throws IOException {
        // The size checks below catch lists that fell out of step; they run before the try, so a
        // mismatch throws without closing the jar.
        File[] fileSet = (File[]) _files.toArray(new File[0]);
        if (fileSet.length != _classFileNames.size()) {
            throw new IllegalStateException("fileSet length (" + fileSet.length + ") != _classFileNames size (" + _classFileNames.size() + ")");
        }
        if (fileSet.length != _jarEntryNames.size()) {
            throw new IllegalStateException("fileSet length (" + fileSet.length + ") != _jarEntryNames size (" + _jarEntryNames.size() + ")");
        }
        try {
        // With no files, compiling and adding are skipped, but the finally block still closes the
        // jar.
        if (fileSet.length > 0) {
            try {
                Compiler compiler = new Compiler(fileNamesFromFiles(fileSet), this._classpath, _tmpDir.getCanonicalPath(), compilerPath);
                compiler.compile();
            } catch (IOException e) {
                // The compiler's IOException is replaced by one carrying the localized ERR_COMPILE
                // text, with the original exception as its message argument.
                throw new IOException(message.getString(MID.ERR_COMPILE, new Object[]{ e }));
            }
            // Class file paths and entry names go in the same order, so the i-th class file is
            // stored under the i-th entry name.
            _jarStuff.addFiles((String[]) _classFileNames.toArray(new String[0]), (String[]) _jarEntryNames.toArray(new String[0]));
        }

        } finally {
            // Also reached if compiling throws.
            _jarStuff.close();
        }
    }

    /**
     * Derives the compiled class's location and jar entry from the source name and package. For
     * Foo.java in a package whose paths are P (native) and Q (slash-separated), the class file is
     * tmpDir/P/Foo.class and the entry is Q/Foo.class.
     */
    protected void addFileToLists(File file, String packageName) throws IOException {
        if (_logTrace) {
            _logger.logEntry("addFileToLists");
        }
        if (_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "file=" + file.getCanonicalPath());
            _logger.log(this, LogPriority.DEBUG, "packageName=" + packageName);
        }
        String jarEntryPath = Reflector.pathFromPackage(packageName, null, USE_FORWARD_SLASH_SEPARATOR);
        String classFilePath = Reflector.pathFromPackage(packageName, null); // native filesystem is used
        String javaFile = file.getName();
        // Drops the last five characters, the .java extension, so Foo.java becomes Foo.class; a
        // name shorter than five characters makes substring throw StringIndexOutOfBoundsException.
        String className = javaFile.substring(0, javaFile.length() - 5) + ".class";
        File classFile = new File(_tmpDir, classFilePath + File.separator + className);
        String jarEntryName = jarEntryPath + "/" + className;
        if (_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "adding class file " + classFile.getCanonicalPath());
        }
        // Recorded before compiling, so the class file need not exist yet; getCanonicalPath works
        // on paths that do not exist.
        _classFileNames.add(classFile.getCanonicalPath());
        if (_logDebug) {
            _logger.log(this, LogPriority.DEBUG, "adding jar entry " + jarEntryName);
        }
        _jarEntryNames.add(jarEntryName);
        if (_logTrace) {
            _logger.logExit("addFileToLists");
        }
    }

    /**
     * Canonical paths of the sources in array order, for the compiler.
     */
    protected String[] fileNamesFromFiles(File[] files) throws IOException {
        int numberOfFiles = files.length;
        String[] retVal = new String[numberOfFiles];
        for (int i = 0; i < numberOfFiles; i++) {
            retVal[i] = files[i].getCanonicalPath();
        }
        return retVal;
    }

    /**
     * Writes contents followed by a line separator to rootDir/packagePath/fileName, creating
     * directories as needed, and returns the written File.
     */
    protected static File emitCode(String rootDir, String packageName, String fileName, String contents, boolean isDeleteEmittedFiles) throws IOException {

        String packagePath = Reflector.pathFromPackage(packageName, null);

        File generatedDir = new File(rootDir, packagePath);
        // If the directory cannot be created, the FileWriter below fails with an IOException.
        generatedDir.mkdirs();

        File generatedFile = new File(generatedDir, fileName);
        // deleteOnExit deletes in reverse order of registration, so the file goes before its
        // directory, which can only be removed once empty.
        if (isDeleteEmittedFiles) {
            generatedDir.deleteOnExit();
            generatedFile.deleteOnExit();
        }

        // Replaces any existing file of that name.
        FileWriter writer = new FileWriter(generatedFile);

        PrintWriter javaFileWriter = new PrintWriter(writer, true); // auto flush

        javaFileWriter.println(contents);

        javaFileWriter.flush();
        javaFileWriter.close();
        // PrintWriter swallows IOExceptions, so checking its error flag after close is how a
        // failed write surfaces here.
        if (javaFileWriter.checkError()) {
            throw new IOException("error writing " + generatedFile.getPath());
        }
        if (_logDebug) {
            // The method is static, so it logs against the cached Class object instead of an
            // instance.
            _logger.log(generateCodeClassCache, LogPriority.DEBUG, "produced " + generatedFile.getName());
        }

        return generatedFile;
    }

}
