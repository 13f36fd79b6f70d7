package com.ibm.pvc.tools.bde.internal.util;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Provides a convenience API for operating on Bundle-Manifest headers specifically
 * including custom headers added by BDE.
 * 
 * An instance of this object is related to either a project resource of a supplied 
 * Manifest object.
 * 
 * This object is not aware of dirty state, it will always assume that any changes
 * need to be saved.
 * 
 * Manifests are not guaranteed to be valid.  IT is up to the client of this class 
 * to ensure validity when updating a manifest.
 * 
 */
public class BundleManifest {

    /** The OSGi filename for plugin manifests */
    public static final String MANIFEST_FILENAME = "META-INF/MANIFEST.MF";
 
    /** The project who's "META-INF/MANIFEST.MF" is represented by this object. */
    private IProject project;
 
    /** The contents of the file */
    private Manifest manifest;
    
    
    /**
     * Creates an object representing a "META-INF\MANIFEST.MF" in a project.
     * 
     * @param project The project associated with this manifest - may not have an
     * existing manifest.
     */
    public BundleManifest(IProject project) {
        // The field stays null when the project has no manifest file or it cannot be read.
        // exists() then returns false and update() refuses to write.
        this.project = project;
        this.manifest = getManifest(project);
    
    }

 
    /**
     * Creates an object representing a Manifest supplied directly
     * 
     * @param inputstream - may not be null or valid
     */
    public BundleManifest(InputStream inputstream) {
        // A null stream leaves no manifest, so every setter below silently does nothing and the
        // getters return empty values.
        if (inputstream != null) {
            try {
                this.manifest = new Manifest(inputstream);            
            }
            catch (IOException e) {
                // A read failure is logged, not thrown, and the object ends up without a manifest.
                // No project is set here, so this object is meant for reading and write(), not
                // update().
                BdePlugin.logError("Exception reading manifest from input stream ",e);    
            }
        }
    }
    
 
    /**
     * Creates an object representing a Manifest object supplied directly.
     * 
     * @param manifest the Manifest the object represents.
     */
    public BundleManifest(Manifest manifest) {
        this.manifest = manifest;
    }


    /**
     * Gets the manifest for this project
     * 
     * @param project - may not have an existing manifest
     * @return an object representing the contents of the manifest file (the initial value of
     * this object.)
     */
    public static Manifest getManifest(IProject project) {
        Manifest result = null;
        // The path is relative to the project root. searchManifest looks under source folders
        // instead.
        IFile file = project.getFile(BundleManifest.MANIFEST_FILENAME);
        if (file.exists()) {
            try{
                // Any exception, including a CoreException from getContents, is logged and turns
                // into a null result rather than reaching the caller.
                InputStream contents = file.getContents();
                try {
                    result = new Manifest(contents);
                }
                finally {
                    contents.close();
                }
            }
            catch (Exception e) {
                BdePlugin.logError("Exception reading manifest from project " + project.getName(), e);
            }
        }
        return(result);
    }


    /**
     * Writes the given manifest to the project's manifest file, creating the file
     * if it does not exist.
     */
    public static void setManifest(Manifest value, IProject project) 
        throws CoreException {

        // The manifest is serialised to memory first, so an IOException becomes a CoreException
        // before the workspace file is touched. The existing file is then left unchanged.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            value.write(outputStream);
        }
        catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, e.getMessage(), e));
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        IFile file = project.getFile(BundleManifest.MANIFEST_FILENAME);
        if (file.exists()) {
            // force=true writes even if the file is out of sync with the file system, and
            // keepHistory=true keeps a local history copy.
            file.setContents(inputStream, true, true, null);
        }
        else {
            // force=true creates the file even if an out-of-sync file is already on disk.
            file.create(inputStream, true, null);
        }
    }
    
    
    /**
     * Return the manifest as a Manifest object.
     * 
     * @return the manifest as a Manifest object.
     */
    public Manifest getManifest() {
        return(this.manifest);
    }

       
    /**
     * Determines if this object represents a valid existing manifest.
     * 
     * @return true if this object represents a valid elxisting manifest, 
     * otherwise false.
     */
    public boolean exists() {
        // This only checks that a manifest was loaded. The headers are not validated.
        boolean result = false;
        if (manifest != null) {
            result = true; 
        }
        return(result);
    }

    
    /**
     * Updates the project's manifest from the current contents of this manifest object.
     * 
     * @throws CoreException
     */
    public void update() throws CoreException {
        // This guard stops a write of a null manifest when nothing was loaded or read.
        if (!exists()) {
            throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, 
                "Project manifest is invalid or does not exist", null));
        }
        setManifest(this.manifest, this.project);
    }
    
    
    /**
     * Writes this manifest to an output stream
     * 
     * @param os the stream to be written to.
     * @throws CoreException any IOException is wrapped in an "Error" status
     */
    public void write(OutputStream os) throws CoreException{
        try {
            // Precondition: exists() is true.
            this.manifest.write(os);
        }
        catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0, e.getMessage(), e));
        }
    }
  
    
    /**
     * Sets the contents of this (Manifest) object to match the contents of a file.
     * Any error while reading is logged and leaves this object without a manifest.
     * 
     * @param file the file
     */
    public void setManifestFile(IFile file) {
        // The manifest is cleared first, so a null file or a failed read leaves no stale manifest
        // from an earlier call.
        manifest = null;
        if (file != null) {
            try {
                InputStream contents = file.getContents();
                try {
                    manifest = new Manifest(contents);
                }
                finally {
                    contents.close();
                }
            }
            catch (Exception e) {
                BdePlugin.logError("Exception setting manifest contents from file "
                    + file.getName(), e);
            }
        }
   }
  
    
    /**
     * Convenience method to get the OSGi "Import-Service" header.
     * 
     * @return a set of Strings representing the values of this header.  This method
     * cannot return null.
     */
    public Set getImportServices() {
        return (getListFieldValue("Import-Service"));
    }

    
    /**
     * Convenience method to set the OSGi "Import-Service" header.
     * 
     * @param the set of Strings representing the values of this header.
     */
    public void setImportServices(Set value) {
        setListFieldValue("Import-Service", value);
    }

   
    /**
     * Convenience method to get the OSGi "Import-Package" header.
     * 
     * @return a set of Strings representing the values of this header.  This method
     * cannot return null.
     */
    public Set getImportPackages() {
        return(getListFieldValue("Import-Package"));
    }


    /**
     * Convenience method set the OSGi "Import-Package" header.
     * 
     * @value the set of Srtings representing the values of this header.
     */
    public void setImportPackages(Set value) {
        setListFieldValue("Import-Package", value);
    }

    
    /**
     * Convenience method to add an item to the OSGi "Import-Package" header.
     * If this value already exists in the import package set it is not added again.
     * 
     * @param value - the value to be added.
     */
    public void addImportPackage(String value) {
        addListFieldValue("Import-Package", value);
    }


    /**
     * Convenience method to get the OSGi "require bundle" header.
     * 
     * @return a set of Strings representing the values of this header.  This method
     * cannot return null.
     */
    public Set getRequireBundles() {
        return(getListFieldValue("Require-Bundle"));
    }


    /**
     * Convenience method to set the OSGi "Require-Bundle" header. 
     * 
     * @param value the value of this header.that will replace any existing values.
     */
    public void setRequireBundles(Set value) {
        setListFieldValue("Require-Bundle", value);
    }

    
    /**
     * Convenience method to add a package to the OSGi "Require-Bundle" header.
     * 
     * @param value - the value to be added.
     */
    public void addRequireBundle(String value) {
        addListFieldValue("Require-Bundle", value);
    }

    
    /**
     * Convenience method to get the OSGi "DynamicImport-Package" header.
     * 
     * @return a set of Strings representing the values of this header.  This method
     * cannot return null.
     */
    public Set getDynamicImportPackages() {
        return(getListFieldValue("DynamicImport-Package"));
    }

    
    /**
     * Convenience method to set the OSGi "DynamicImport-Package" header. 
     * 
     * @param value the value of this header. that will replace any existing values.
     */
    public void setDynamicImportPackages(Set value) {
        setListFieldValue("DynamicImport-Package", value);
    }

    
    /**
     * Convenience method to get the OSGi "Bundle-ClassPath" header.
     * 
     * @return a set of Strings representing the values of this header.  This method
     * cannot return null.
     */
    public Set getBundleClasspath() {
        return(getListFieldValue("Bundle-ClassPath"));
    }

    
    /**
     * Convenience method set the "Bundle-ClassPath" header.
     * 
     * @value the set of Srtings representing the values of this header.
     */
    public void setBundleClasspath(Set value) {
        setListFieldValue("Bundle-ClassPath", value);
    }
    
    
    
    /**
     * Convenience method to get the OSGi "Bundle-Activator" header.
     * 
     * @return the header value, an empty String if there is no manifest, or null
     * if the header is missing.
     */
    public String getBundleActivator() {
        return(getFieldValue("Bundle-Activator"));
    }

    
    /**
     * Convenience method set the OSGi "Bundle-Activator" header.
     * 
     */
    public void setBundleActivator(String value) {
        setFieldValue("Bundle-Activator", value);
    }

    
    /**
     * Gets the value of a header in the manifest.
     * 
     * @param name - the name of the header
     * @return the value of the header. An empty String is returned if there is
     * no manifest; a missing header returns null.
     */
    public String getFieldValue(String name) {
        // Callers must handle two different "no value" results: "" when there is no manifest, and
        // null when the header is absent. Header lookup ignores case, because Attributes.Name
        // compares case-insensitively.
        String result = "";
        if (manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            result = attributes.getValue(name);
        }
        return(result);
    }


    /**
     * Sets the value of a header in a manifest
     * 
     * @param name - the name of the header
     * @param value - the value of the header
     */
    public void setFieldValue(String name, String value) {
        // With no manifest the change is dropped silently and nothing is created.
        if (manifest == null) {
            return;
        }
            
        Attributes attributes = manifest.getMainAttributes();
        // A null or empty value removes the header rather than writing an empty one.
        if (value != null && value.length() > 0) {
            attributes.putValue(name, value);
        }
        else {
            // The header name must be valid for Attributes.Name, otherwise an
            // IllegalArgumentException is thrown. The same applies to putValue above.
            attributes.remove(new Attributes.Name(name));
        }
        return;
    }
    

   
    /**
     * Gets the value of a comma-delimited header in the manifest as a Set.
     * 
     * @param name - the name of the header
     * @return Thevalue of the header as a Set of Strings, this method can not return null. A 
     * missing header returns an empty set of Strings.
     */
    public Set getListFieldValue(String name) {
        // A new set is built on every call, so callers may change the result freely. Changes reach
        // the manifest only through setListFieldValue.
        Set result = new HashSet();
        if (manifest == null) {
            return(result);
        }

        Attributes attributes = manifest.getMainAttributes();
        String value = attributes.getValue(name);
        result = commaListToSet(value);
        return(result);
    }

    
    /**
     * Sets the value of a comma-delimited header in a manifest from a Set
     * 
     * @param name - the name of the header
     * @param values - the values of the header as a set of Strings
     */
    public void setListFieldValue(String name, Set values) {
        if (manifest == null) {
            return;
        }
        
        Attributes attributes = manifest.getMainAttributes();
        // An empty set removes the header instead of writing an empty value. values must not be
        // null.
        if (values.size() > 0) {
            // The element order follows the set's iteration order, so rewriting a header can
            // reorder its entries. For a HashSet the order is unspecified.
            String value = setToCommaList(values);
            attributes.putValue(name, value);
        }
        else {
            attributes.remove(new Attributes.Name(name));            
        }
    }

    
    /**
     * Appends a value o a comma-delimited header in a manifest from a Set
     * 
     * @param name - the name of the header
     * @param value - the value of the header to be appended
     */
    public void addListFieldValue(String name, String value) {
        // This is a read-modify-write through a fresh set, so adding an existing value leaves the
        // header unchanged apart from possible reordering. With no manifest it does nothing.
        Set set = getListFieldValue(name);
        set.add(value);
        setListFieldValue(name, set);
    }
    

    /**
     * Removes a value o a comma-delimited header in a manifest from a Set
     * 
     * @param name - the name of the header
     * @param value - the value of the header to be removed
     */
    public void removeListFieldValue(String name, String value) {
        // Removing a value that is not present, or the last value, also rewrites or removes the
        // header.
        Set set = getListFieldValue(name);
        set.remove(value);
        setListFieldValue(name, set);
    }

    
    /**
     * Parse a string representing a comma-delimnited list into a set.
     * 
     * @param s the string to be parsed
     * @return the elements of the list (trimmed)
     */
    private Set commaListToSet(String s) {
        Set result = new HashSet();
        
        // Break the String down to get at the individual comma lists
        if (s != null && s.length() > 0) {
            // Empty tokens between adjacent commas are skipped, and commas inside double quotes
            // do not split. Example: "a, b ,,c" gives {a, b, c}, and duplicates collapse into one entry.
            String[] tokens = s.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"); //$NON-NLS-1$
            for (int j = 0; j < tokens.length; j++) {
                // A token made only of spaces trims to "" and is kept as an empty entry.
                if (tokens[j].length() > 0) {
                    result.add(tokens[j].trim());
                }
            }
        }
        return(result);
    }

    
    /**
     * Creates a comma separated list from a Set.
     * 
     * @param set - the set to convert to a comma list
     * @return The set as a comma-delimited list
     */
    private String setToCommaList(Set set) {
        StringBuffer result = new StringBuffer();
        for (Iterator i = set.iterator(); i.hasNext();) {
            // Every element must be a String, otherwise a ClassCastException is thrown.
            result.append((String)i.next());
            if (i.hasNext()) {
                // Example: {a, b} gives "a, b". The space is harmless because commaListToSet trims
                // each token.
                result.append(", ");
            }
        }
        return(result.toString());
    }
    
    
    /**
     * Searches for the java source directory that contains the project's manifest
     * @param project the project to search
     * @return the manifest file in the last source folder checked, or null if the
     * project has no source folders other than the project root
     */
    public static IFile searchManifest(IProject project){
    	IFile result= null;
        for (Iterator i = getSourceFolders(project).iterator(); i.hasNext();) {
            String srcFolder = (String) i.next();
            // "." marks the project root as a source folder. It is skipped, so a manifest at the
            // root is never returned here.
            if (".".equals(srcFolder))
                continue;

            IPath path = new Path(srcFolder);
            path = path.addTrailingSeparator();
            // The result is overwritten for each folder. If no candidate exists, the handle for
            // the last folder checked is returned, so callers must check exists().
            result = project.getFile(path.append(MANIFEST_FILENAME));
            if (result.exists())
                break;
        }

        return result;
    }

    
    /**
     * Gets the source folders of a plugin project.
     * Cannot return null.
     * @param p
     * @return The list of source folders of the project.
     */
    private static List getSourceFolders(IProject p) {
        List sourceFolders = new ArrayList();
        // A JavaModelException, for example from a project without a Java nature, is swallowed and
        // produces an empty list.
        try {
            IJavaProject javaProject = JavaCore.create(p);
            // This uses the raw classpath, so only source entries written directly in it are seen.
            IClasspathEntry[] sources = javaProject.getRawClasspath();

            IClasspathEntry entry;
            List l = Arrays.asList(sources);
            for (Iterator i = l.iterator(); i.hasNext();) {
                entry = (IClasspathEntry) i.next();
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
                    if (entry.getPath().equals(javaProject.getPath()))
                        sourceFolders.add(".");
                    else {
                        IPath srcFolder = entry.getPath();
                        // The project segment is removed, and searchManifest resolves the rest
                        // relative to the project root.
                        sourceFolders.add(srcFolder.removeFirstSegments(1).toString());
                    }
            }
        }
        catch (JavaModelException e) {
        }
        return sourceFolders;
    }
}
