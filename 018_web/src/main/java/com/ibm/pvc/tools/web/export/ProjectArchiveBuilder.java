package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUtility;

import java.io.IOException;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.ui.jarpackager.IManifestProvider;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jdt.ui.jarpackager.JarWriter;

/**
 * A class representing the operation that will populate the contents
 * of a project archive with the traversal of a given traversal.
 */
public class ProjectArchiveBuilder implements IProjectVisitor {
    
	/**
	 * Must be set before build for websrc.zip to be added.
	 */
	private boolean sourceTraversal = false;
    
    private IPath destination;
    private IPath zipPath;	
    private IProjectTraversal traversal;
    private JarPackageData pkgData;
    public JarProjectWriter jarWriter;

    private Manifest manifest;
    
    /**
     * Constructor for ProjectArchiveBuilder,
     * @param destination  IPath  The path of jar or war file that will be created.
     * @param traversal    ProjectTraversal Represents the object that traverses the project.  It provides the UIR uri visited and the data stream.
     */
    public ProjectArchiveBuilder (IPath destination, IProjectTraversal traversal) {
        this.destination = destination;
        this.traversal = traversal;
 
    }
    
    /**
     * Build the archive (jar or war).
     *   @param  project          IProject The project being exported.
     */
    public void build (IProject project)
        throws CoreException, WabException {
    	
        // Read before openJarArchive, which hands the manifest to the package data.
        manifest = traversal.getManifest();   
        
        openJarArchive ();        
        
        try {
        // If need to include source, set up jar package data for the source zip file
        if (sourceTraversal) {          
        	// The source zip entry is written into the jar before the traversal's own entries.
        	IPath projectWorkingDir = WebProjectUtility.getProjectWorkingLocation(project);
    		ProjectZipArchiveBuilder zipBuilder = new ProjectZipArchiveBuilder(projectWorkingDir, project);
    		zipBuilder.build(jarWriter);
          
        }
        
        // Each entry comes back through the visit methods below.
        traversal.accept (this);
        } finally {
            closeJarArchive ();
        }

    }

    /**
     * Set up Jar generator.
     */
    private void openJarArchive () throws CoreException {
                                
        // Validation is overridden to always pass.
        pkgData = new JarPackageData () { public boolean isValid () { return true; }};
        pkgData.setJarLocation (destination);
       
        if(manifest != null) {
        	pkgData.setManifestProvider (new ManifestProvider(manifest));
        }
        
        // An existing archive at destination is replaced.
        pkgData.setOverwrite (true);        
        
        jarWriter = new JarProjectWriter (this, pkgData);
       
        
    }

    /**
     * Close Jar generator.
     */
    private void closeJarArchive ()  throws CoreException {
        jarWriter.close();       
    }

    /**
     * Visit project resource
     *   @param  resource     IResource  Sorce project resource
     *   @param  archivePath  IPath      Path of destination jar entry
     */
    public void visit (IResource resource, IPath archivePath) throws CoreException {
      
        // Folders and resources that no longer exist are skipped, so only existing files become
        // entries.
        if (resource.getType() == IResource.FILE) {
                if(resource.exists()) jarWriter.write ((IFile)resource, archivePath);
        }
    }
    
    /**
     * Visit byte stream
     *   @param  data         byte[]     byte array contents to be written to a jar entry
     *   @param  archivePath  IPath      Path of destination jar entry
     */
    public void visit (byte[] data, IPath archivePath) throws CoreException {    	
    	
    	try {
            jarWriter.write (data, archivePath);
        } 
    	catch (IOException ioex) {
			// IO failures are wrapped so that callers deal only with CoreException.
			IStatus status = new Status(IStatus.ERROR, WebPlugin.getUniqueIdentifiers(),
					IStatus.OK, ioex.getMessage(), ioex);
			throw new CoreException(status);
		}
    }
    
    public void setSourceTraversal(boolean sourceTraversal){
    	this.sourceTraversal = sourceTraversal;
    }
    
    ///////////////////////////////////////////
    // JarProjectWriter class
    ///////////////////////////////////////////

    /**
     * Class JarProjectWriter is an extension to JarWriter for
     * the support of byte array as data source.
     */
    public static class JarProjectWriter extends JarWriter {
    	final ProjectArchiveBuilder builder;    	
        /**
         * Writes to the location set in the package data. No parent shell is given.
         */
        JarProjectWriter (ProjectArchiveBuilder builder, JarPackageData jarPackageData) throws CoreException {
            super(jarPackageData, null);
            this.builder = builder;
            
        }
        /**
         * Write the byte array to a jar entry.
         *   @param  data     byte[] Byte array contents to be written to a jar entry
         *   @param  dstPath  String Path of the jar entry (destination)
         */
        public void write (byte[] data, IPath dstPath) throws IOException {
            // Entries written from bytes get a last-modified time of 0.
            super.write (dstPath, data, 0);
        }
                    
    }   
    /**
     * Returns the traversal's manifest unchanged for both normal and default creation.
     * mainClassName is ignored.
     */
    private class ManifestProvider implements IManifestProvider {
    	private Manifest manifest;
    	
    	public ManifestProvider(Manifest manifest){
    		this.manifest = manifest;
    	}
    	public Manifest create(JarPackageData jarPackage) throws CoreException {
    		return manifest;
    		
    	}
    	public Manifest createDefault(String mainClassName) {
    		return manifest;
    	}
    	
    }
    
   
}


/* -------------------- End of File -------------------- */
