/*
 * Describes a project's web content folder in two ways. getContent builds a text listing of its
 * resources, cached until close. accept reports each resource to an IProjectVisitor with its path
 * relative to the folder. Both walks descend the whole folder tree.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebProjectUtility;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*
 *  Creates a list of content found in webContent folder, one resource path per line.
 */
public class WebContentFolder implements IResourceVisitor {

    /**
     * The folder name followed by the platform's file separator.
     */
    private final IPath RESOURCE_LIST_URI;

    private IProject project;
    private IContainer webContentFolder;
    private StringBuffer content;
	private IProjectVisitor webContentVisitor;

    public WebContentFolder(IProject project) {
        this.project = project;
        this.webContentFolder = WebProjectUtility.getWebContentFolder(project);
        RESOURCE_LIST_URI = new  Path(new StringBuffer(this.webContentFolder.getName()).append(File.separator).toString());
    }
    
    public IPath getUri() {
        return RESOURCE_LIST_URI;
    }
    
    public byte[] getContent() throws CoreException {
        if (content == null) {
            content = new StringBuffer();
            webContentFolder.accept( this );
        }
        // Encoded with the platform default charset.
        byte[] bytes =  content.toString().getBytes();
        return bytes;
    }
    
    public void accept( IProjectVisitor webContentVisitor ) throws CoreException {
    	this.webContentVisitor = webContentVisitor;
    	this.visitWebFolderContentFolder();
    }
    
	private void visitWebFolderContentFolder() throws CoreException {
		this.webContentFolder.accept(new IResourceVisitor() {
		    public boolean visit(IResource resource) throws CoreException {
				// The web content folder itself gets an empty path here, and META-INF/MANIFEST.MF
				// below it is the one resource left out.
				IPath uriPath = getWebAppResourceUri(resource);
				if (!uriPath.equals(WabProject.MANIFEST_FILE_PATH)) {
					WebContentFolder.this.webContentVisitor.visit(resource, uriPath);
				}
		        return true;
		    }
		});
	}
    
    public static IPath getWebAppResourceUri(IResource resource) {
    	return resource.getProjectRelativePath().removeFirstSegments(1);
    }
    
	public static IPath getResourceUri(IResource resource) {
		return resource.getProjectRelativePath().removeFirstSegments(1);
	}
    

    
    /**
     * Each resource that is not WAB-specific adds one line with its project-relative path, so the
     * folder name stays in it. "WebContent/index.html" gives "/WebContent/index.html", and a
     * folder gets a trailing slash, such as "/WebContent/css/". Every line ends in CRLF.
     */
    public boolean visit( IResource resource ) throws CoreException {
        if( !WabProject.isWabSpecificResource(resource)) {
            String uri = WabProject.getWebAppResourceUri( resource ).toString();
            if(uri.length() > 0) {
                if(resource.getType() == IResource.FOLDER) {
                    uri += "/";
                }
                content.append(new StringBuffer("/").append(uri).append("\r\n").toString());
            }
        }
        return true;
    }
    
    public void close(){
        content = null;
    }
}
