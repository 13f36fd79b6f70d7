package com.ibm.pvc.txncontainer.internal.tools.codegen;

import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Utility functions to help create, add to, and close .jar files
 */
public class JarStuff {
    /**
     * construct a .jar file.  No <code>Manifest</code> file will be created.
     *
     * @param jarFile        full-name of the .jar file to construct
     *
     * @throws IOException if a problem occurs creating the .jar file
     * @see #JarStuff(String, Manifest) constructor with a <code>Manifest</code>
     */
    public JarStuff(String jarFile) throws IOException {
        // Opening the stream creates the file or truncates an existing one.
        FileOutputStream fout = new FileOutputStream(jarFile);
        _jarOStream = new JarOutputStream(fout);
        // Names are tracked per instance so duplicates are rejected before they reach the jar
        // stream.
        _jarEntryNames = new HashSet();
    }

    /**
     * construct a .jar file
     *
     * @param jarFile        full-name of the .jar file to construct
     * @param manifest       the .jar <code>Manifest</code> object.  Can be
     *                       <code>null</code>
     *
     * @throws IOException if a problem occurs creating the .jar file
     * @see #JarStuff(String) construct without a <code>Manifest</code>
     */
    public JarStuff(String jarFile, Manifest manifest) throws IOException {
        FileOutputStream fout = new FileOutputStream(jarFile);
        _jarOStream = new JarOutputStream(fout, manifest);
        _jarEntryNames = new HashSet();
    }

    /**
     * add a file to the .jar.  Use the same jarEntryName as the actual name of the file.
     * records the name of the jarEntry in the event that it is successfully added.
     * 
     * @param file the full name of the file to add
     *
     * @throws IOException if a problem occurs reading from the local file system and
     *         writing to the jar
     * @see #addFile(String, String)
     */
    public void addFile(String file) throws IOException {
        addFile(file, file);
    }

    /**
     * add a file to the .jar.  
     * records the name of the jarEntry in the event that it is successfully added.
     *
     * @param file the full name of the file to add
     * @param jarEntryName the name of the jar entry in the .jar
     *
     * @throws IOException if a problem occurs reading from the local file system and
     *         writing to the jar
     */
    public void addFile(String file, String jarEntryName) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        addFile(fin, jarEntryName);
    }

    /**
     * add a set of files to the .jar.  Use the same jarEntryNames as the actual names
     * of the files
     * records the names of the jarEntries in the event that they are successfully added.
     * 
     * @param files the full name of the file to add
     *
     * @throws IOException if a problem occurs reading from the local file system and
     *         writing to the jar
     * @throws IllegalArgumentException if <code>files</code> is <code>null</code>
     *         or of invalid length
     * @see #addFiles(String[], String[])
     */
    public void addFiles(String[] files) throws IOException {
        int numberOfFiles = ArrayUtils.verifyValidLength(files, "files");
        for (int i = 0; i < numberOfFiles; i++) {
            addFile(files[i]); }
    }

    /**
     * add files to the .jar.  
     * records the names of the jarEntries in the event that they are successfully added.
     *
     * @param files an array of the full-names of the files to add
     * @param jarEntryNames an array of names of the jar entries in the .jar
     *                      The array must be the same length as <code>files</code>
     *
     * @throws IOException if a problem occurs reading from the local file system and
     *         writing to the jar
     * @throws IllegalArgumentException if <code>files</code> or <code>jarEntryNames</code>
     *         is <code>null</code> or not of equal length
     */
    public void addFiles(String[] files, String[] jarEntryNames) throws IOException {
        // Files and entry names are paired by index.
        int length = ArrayUtils.verifySameLength(files, "files", jarEntryNames, "jarEntryNames");
        for (int i = 0; i < length; i++) {
            addFile(files[i], jarEntryNames[i]); }
    }

    /**
     * close the .jar
     *
     * @throws IOException if a problem occurs finishing or closing the .jar
     */
    public void close() throws IOException {
        // finish writes the central directory before close. An IOException is printed and
        // rethrown, so the caller learns the jar is incomplete.
        try { _jarOStream.finish(); _jarOStream.close(); } catch (IOException e) { System.err.println(e); throw e; }
    }

    /**
     * add the contents of a stream to the .jar as an entry; the stream is closed afterwards
     *
     * @throws DuplicateEntryException if an entry with this name was already added
     */
    public void addFile(InputStream inputStream, String jarEntryName) throws IOException, DuplicateEntryException {
        // The check runs before putNextEntry, so a duplicate leaves the jar usable; inputStream
        // is closed in every case.
        try {
        if (_jarEntryNames.contains(jarEntryName) == true)
            throw new DuplicateEntryException("duplicate entry", jarEntryName);
        ZipEntry zipEntry = new ZipEntry(jarEntryName);
        _jarOStream.putNextEntry(zipEntry);
        copy(inputStream, _jarOStream);
        _jarOStream.closeEntry();
        } finally { inputStream.close(); }
        // Recorded only after a complete write; if copy throws, the name stays unrecorded.
        _jarEntryNames.add(jarEntryName);
    }

    /**
     * add to this .jar the contents of another jar file
     * 
     * @param jarFile the fully-qualified name of the jar file
     * @param doNotCopySet a <code>Set</code> of entry names, as Strings.  Entries
     *                     in the other jar with these names will not be copied
     *
     * @throws IOException if an error occurs reading in or writing out the jar file
     */
    public void addJarFile(String jarFile, Collection doNotCopySet) throws IOException {
        JarFile jfile = new JarFile(jarFile);
        try {
        Enumeration enumeration = jfile.entries();
        while (enumeration.hasMoreElements()) {
            JarEntry je = (JarEntry)enumeration.nextElement();
            String jarEntryName = je.getName();
            // Matches exact entry names such as "META-INF/MANIFEST.MF". A manifest given to the
            // constructor is written by JarOutputStream without being recorded here, so copying
            // one from another jar fails in the jar stream rather than with
            // DuplicateEntryException.
            if (doNotCopySet.contains(jarEntryName)) continue;
            InputStream istream = jfile.getInputStream(je);
            // A duplicate stops the copy partway, and entries already copied remain in this jar.
            addFile(istream, jarEntryName); }
        } finally { jfile.close(); }
    }

    /**
     * add to this .jar the contents of another jar file
     *
     * @param jarFile the fully-qualified name of the jar file
     *
     * @throws IOException if an error occurs reading in or writing out the jar file
     */
    public void addJarFile(String jarFile) throws IOException {
        // Nothing is skipped, so any name already added raises DuplicateEntryException.
        addJarFile(jarFile, Collections.EMPTY_SET);
    }

    /**
     * copy from an InputStream to an OutputStream
     * @param in the InputStream
     * @param out the OutputStream
     *
     * @throws IOException if a problem occurs reading from or writing to the streams
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is flushed or closed here; that is left to the caller.
        byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            int bytesRead = in.read(buffer);
            if (-1 == bytesRead) break;
            out.write(buffer, 0, bytesRead); }
    }
    private static final int BUFFER_SIZE = 512;
    private Collection _jarEntryNames = null;
    private JarOutputStream _jarOStream = null;
}
