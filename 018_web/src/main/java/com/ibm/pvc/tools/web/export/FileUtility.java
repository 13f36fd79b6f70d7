package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Utility class for file operations.
 */
public class FileUtility {

    /**
     * Create a local temporary file name.
     *   @return  IPath  Temporary file path
     *   @see File#createTempFile (String, String, File)
     */
    public static IPath getTempFilePath (String prefix, String suffix, String dirName)
        throws IOException {
        // File.createTempFile needs a prefix of at least three characters, and a null suffix
        // becomes ".tmp". The file is created empty.
        File tempFile = File.createTempFile (prefix, suffix, getWorkDirectory(dirName));
        // The canonical form resolves "." and ".." segments and links.
        IPath path = new Path (tempFile.getCanonicalPath ());
        return path;
    }

    /**
     * Return the working directory.  If it does not
     * exist, it will be created.
     *   @param  dirName     Directory name
     *   @return File        Working directory
     */
    public static File getWorkDirectory(String dirName) {
    	File workDir;
        // The directory lives under this plugin's state location. mkdirs also creates any missing
        // parent folders.
        workDir = new File (WebPlugin.getDefault().getStateLocation().toFile(), dirName);
        if (! workDir.exists ()) workDir.mkdirs();
        return workDir;
    }

    /**
     * Copy file from srcFilePath to dstFilePath.
     *   @param  srcFilePath  Source file path
     *   @param  dstFilePath  Destination file path
     */
    public static void fileCopy (IPath srcFilePath, IPath dstFilePath)
        throws IOException {
        BufferedInputStream  in  = null;
        BufferedOutputStream out = null;
        try {
            in  = new BufferedInputStream  (new FileInputStream (srcFilePath.toFile()));
            // An existing destination file is overwritten.
            out = new BufferedOutputStream (new FileOutputStream(dstFilePath.toFile()));
            streamCopy (in, out);
        }
        finally {
            if (in  != null) in.close ();
            if (out != null) out.close ();
        }
    }

    /**
     * Copy input stream to output stream.
     *   @param  in   Input stream
     *   @param  out  Output stream
     */
    public static void streamCopy (InputStream in, OutputStream out)
        throws IOException {
        byte[] buffer = new byte [10240];
        // Only -1 ends the copy, and a zero-length read simply loops. Neither stream is closed
        // here.
        for (int len=0;;) {
            len = in.read (buffer);
            if (len == -1) break;
            out.write (buffer, 0, len);
        }
    }

    /**
     * Copy reader stream to writer stream.
     *   @param  in   Reader stream
     *   @param  out  Writer stream
     */
    public static void streamCopy (Reader in, Writer out)
        throws IOException {
        char[] buffer = new char [10240];
        for (int len=0;;) {
            len = in.read (buffer);
            if (len == -1) break;
            out.write (buffer, 0, len);
        }
    }

    /**
     * Delete file
     *   @param  filePath  File path
     */
    public static void fileDelete (IPath filePath) {
        // Returns without error when the file is missing or cannot be deleted.
        filePath.toFile().delete ();
    }

    /**
     * Convert the encoding of the specified file from oldCode to newCode.
     *   @param  file                IFile      File
     *   @param  oldCode             String     Old encoding
     *   @param  newCode             String     New encoding
     *   @param  monitor             IProgressMonitor  Progress monitor
     */
    public static void convertFileEncoding (IFile file, String oldCode, String newCode,
                                            IProgressMonitor monitor) throws Exception {
        BufferedReader bufferedReader  = null;
        BufferedWriter bufferedWriter  = null;
        // The converted content is collected in memory first, so the file is never read and
        // rewritten at the same time.
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(file.getContents (true), oldCode));
            bufferedWriter = new BufferedWriter(new OutputStreamWriter (baos, newCode));
            FileUtility.streamCopy (bufferedReader, bufferedWriter);
            // Flush before toByteArray, or bytes still held by the writer and its encoder are
            // missing.
            bufferedWriter.flush();
            // Forces past file system sync differences and keeps no local history.
            file.setContents (new ByteArrayInputStream (baos.toByteArray ()), true, false, monitor);
        }
        finally {
            // Failures while closing are ignored.
            try {
                if(bufferedReader != null) bufferedReader.close();
                if(bufferedWriter != null) bufferedWriter.close();
            }
            catch (IOException ioex) {
            }
        }
    }
}
