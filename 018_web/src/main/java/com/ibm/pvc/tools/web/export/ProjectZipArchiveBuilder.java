package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jdt.ui.jarpackager.JarWriter;

/**
 * A class representing the operation that will populate the contents
 * of a project archive with the traversal of a given traversal.
 */
public class ProjectZipArchiveBuilder implements IProjectVisitor {
    
    private IPath destination;
    private IPath zipPath;	
    private IProjectTraversal traversal;
    private JarPackageData pkgZip;
    private ZipProjectWriter zipWriter;
    private IProjectVisitor projectVisitor;
    private IPath zipFilePath;
    private IProject project;
    
    /**
     * zipFilePath is the folder that receives websrc.zip. It must equal the project working
     * location, because addSourceZipToJar reads the file back from there.
     */
    ProjectZipArchiveBuilder(IPath zipFilePath, IProject project){
    	this.zipFilePath = zipFilePath;
    	// The anonymous resource visitor sends every resource through this object's visit methods.
    	this.projectVisitor = this;
    	this.project = project;
    }
  
    /**
     * Build the archive (jar or zip).
     *   @param  jarWriter        JarProjectWriter Writer of the jar that receives the source zip.
     */
    public void build (ProjectArchiveBuilder.JarProjectWriter jarWriter)
        throws CoreException, WabException {
        
        // The zip must be closed before its bytes are read into the jar, which is why the steps
        // run in this order.
        openZipArchive ();
        
        try {
            // Copy content before source is built into the new source 
            buildSourceZipFile();      
        } finally {
            // Close the zip generator to finish the file generation
            closeZipArchive ();
        }
        
        // Now add the completed zip file to the base jar file
        addSourceZipToJar(jarWriter);
        
        closeZipArchive();
        
    }
  
    /**
     * Set up zip generator.
     */
    private void openZipArchive () throws CoreException {
                                
        pkgZip = new JarPackageData () { public boolean isValid () { return true; }};
        // The file name is fixed, so an earlier zip in the same folder is overwritten.
        IPath zipFile = zipFilePath.append("websrc.zip");     
        pkgZip.setJarLocation (zipFile);
        pkgZip.setOverwrite (true);        
        
        zipWriter = new ZipProjectWriter (this, pkgZip); 
        
        
    }
    
    
    private void buildSourceZipFile() throws CoreException{
    	
    	//Integrating with other sub source folders, e.g. resource...
    	IFolder folders[] = WebProjectUtility.getSourceFolders(project);
    	
    	// Each source folder is walked recursively, and returning true descends into child
    	// folders.
    	for (int i = 0; i < folders.length; i++){
    		folders[i].accept(new IResourceVisitor(){
    			public boolean visit(IResource resource) throws CoreException {           
                    try {
                        // Entry names drop the first project-relative segment, so the contents of
                        // each source folder sit at the zip root.
                        projectVisitor.visit(resource, getZipAppResourceUri(resource));                                    
                        return true;
                                          
                    }
                    
                    catch (Exception ioex) {
            			// Any failure, including runtime ones, becomes a CoreException, which ends
            			// the walk.
            			IStatus status = new Status(IStatus.ERROR, WebPlugin.getUniqueIdentifiers(),
            					IStatus.OK, ioex.getMessage(), ioex);
            			throw new CoreException(status);
            		}
            		
                    
                }});
    	}
    	
    	
    	
    }
    
    private void addSourceZipToJar(ProjectArchiveBuilder.JarProjectWriter jarWriter) throws CoreException{
    	
    	ResourcesPlugin.getWorkspace().getRoot();	
    	IPath projectWorkingDir = WebProjectUtility.getProjectWorkingLocation(project);
    	// This is the same file openZipArchive wrote when zipFilePath is the working location.
    	IPath zipPath = projectWorkingDir.append("websrc.zip");
    	
    	
    	try {       
            // Stored at the jar root under the name "websrc.zip".
            jarWriter.write(archiveToByteArray(zipPath), new Path("websrc.zip"));
          
        } 
    	catch (Exception ioex) {
    		// A failure here is reported as a CoreException, which ends the build.
    		IStatus status = new Status(IStatus.ERROR, WebPlugin.getUniqueIdentifiers(),
    				IStatus.OK, ioex.getMessage(), ioex);
    		throw new CoreException(status);
		
		}	
    	
    	
    }
    
        
   
    /**
     * Visit project resource
     *   @param  resource     IResource  Sorce project resource
     *   @param  archivePath  IPath      Path of destination jar entry
     */
    public void visit (IResource resource, IPath archivePath) throws CoreException {
        // Folders are skipped, and files are written without an existence check.
        if (resource.getType() == IResource.FILE) {            
                zipWriter.write ((IFile)resource, archivePath);
        }
    }
    
    /**
     * Visit byte stream
     *   @param  data         byte[]     byte array contents to be written to a jar entry
     *   @param  archivePath  IPath      Path of destination jar entry
     */
    public void visit (byte[] data, IPath archivePath) throws CoreException {    	
    	
    	try {
            zipWriter.write (data, archivePath);
        } 
    	catch (IOException ioex) {
			IStatus status = new Status(IStatus.ERROR, WebPlugin.getUniqueIdentifiers(),
					IStatus.OK, ioex.getMessage(), ioex);
			throw new CoreException(status);
		}
    }
    
   
    /**
     * Reads the whole zip into memory. IO failures become a WabException with no solution text.
     */
    private byte[] archiveToByteArray(IPath zipPath) throws WabException {
   	 BufferedInputStream is = null;
    	ByteArrayOutputStream baos = null;
    	try {
    		is = new BufferedInputStream (new FileInputStream (zipPath.toFile()));
    		baos = new ByteArrayOutputStream ();
    		FileUtility.streamCopy (is, baos);    		
    		
    	} catch(IOException ioex) {
			throw new WabException(WabMessages.getString("WabLibModules.zipCreateError"), null, ioex);
		}
    	finally {
    		try {
    				if (is != null) is.close();
    				if (baos != null) baos.close();
    			}
    			catch (IOException ioex) {
    			ioex.printStackTrace();
    			}
    		
    	}
    	return baos.toByteArray();
    }
    
  
    /**
     * Compute the path for the file in the zip file, for resources within the
     * source: the project relative path without its first segment.
     */
    public static IPath getZipAppResourceUri(IResource resource) {
    	// For example, "src/com/x/A.java" becomes "com/x/A.java".
    	return resource.getProjectRelativePath().removeFirstSegments(1);
    }
        
    /**
     * Close zip generator.
     */
    private void closeZipArchive ()  throws CoreException {
        zipWriter.close();
        
    }
    
    ///////////////////////////////////////////
    // ZipProjectWriter class
    ///////////////////////////////////////////

    /**
     * Class ZipProjectWriter is an extension to JarWriter for
     * the support of byte array as data source.
     */
    private static class ZipProjectWriter extends JarWriter {
    	final ProjectZipArchiveBuilder builder;    	
        ZipProjectWriter (ProjectZipArchiveBuilder builder, JarPackageData jarPackageData) throws CoreException {
            super(jarPackageData, null);
            this.builder = builder;
            
        }
        /**
         * Write the byte array to a jar entry.
         *   @param  data     byte[] Byte array contents to be written to a jar entry
         *   @param  dstPath  String Path of the jar entry (destination)
         */
        public void write (byte[] data, IPath dstPath) throws IOException {
            // As in the jar writer, entries written from bytes get a last-modified time of 0.
            super.write (dstPath, data, 0);
        }
        
        
    }
    
}


/* -------------------- End of File -------------------- */
