/*
 * Compiles a project's JSPs into classes and packs them into a jar at the project root.
 * createTranslationLib first runs translateWebContent. That step builds a tool classpath from the
 * translator plugin's libraries and a tools.jar found in an installed bundle, adds the project's
 * Java classpath, hands the web content folder's filesystem location to JspTranslator, and then
 * refreshes that folder. The archive step then walks the translation folder through the inner
 * FolderTraversal and writes the jar with ProjectArchiveBuilder. The debug flag starts false and
 * only affects a translation that runs after setDebug is called.
 */
package com.ibm.pvc.tools.web.jsp;

import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUtility;
import com.ibm.pvc.tools.web.export.IProjectTraversal;
import com.ibm.pvc.tools.web.export.IProjectVisitor;
import com.ibm.pvc.tools.web.export.ProjectArchiveBuilder;
import com.ibm.pvc.tools.web.export.WabException;
import com.ibm.pvc.tools.web.translator.TranslatorPlugin;
import com.ibm.pvc.tools.web.wabtool.CommandOptions;
import com.ibm.pvc.tools.web.wabtool.JspTranslator;

import java.io.IOException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Translates the JSPs under the web content folder. It then packages the classes under
 * WEB-INF/classes/cynovik into translated-jsps.jar at the project root.
 */
public class JspTranslate {
	
	/**
	 * Resolved against the project root; JspBuilder checks that this same file exists to decide
	 * whether the library has to be regenerated.
	 */
	public static final String TRANSLATION_LIB_NAME = "translated-jsps.jar";
	public static final String TRANSLATION_LOG_NAME = "translated-jsps.log";
	public static final String LOGGER_NAME = "com.ibm.pvc.tools.web.translator";
	/**
	 * Relative to the web content folder, not to the project, so it only resolves once that folder
	 * is known.
	 */
	private static final IPath TRANSLATION_FOLDER_PATH = new Path("WEB-INF/classes/cynovik");
	
	private IProject project;
	/**
	 * Copied into CommandOptions on each translateWebContent call, so a change takes effect on the
	 * next translation.
	 */
	private boolean debug = false;
	private Logger logger;
	private IFile logFile;

	
	public JspTranslate(IProject project) {
		this.project = project;
		logFile = project.getFile(TRANSLATION_LOG_NAME);
	}
	
	/**
	 * Returns the translator's own result, or false without translating when the project has no
	 * web content folder; a failed refresh is logged but does not change the result.
	 */
	public boolean translateWebContent() {
		CommandOptions options = new CommandOptions();
		options.setOptionType(CommandOptions.COMPILE);
		options.setDebug(debug);
		
		// Set up tools classpath, which is used by the jspt tool and the javac compiler
		StringBuffer toolsClasspath = new StringBuffer();
		// Entries go in this order: the jspc library classpath, the jspc library directory, then
		// the tools.jar path, joined with the platform path separator; if getJavacLibPath returns
		// "", the string ends with a separator.
		toolsClasspath.append(TranslatorPlugin.getJspcLibsClasspath());
		toolsClasspath.append(System.getProperty("path.separator"));
		toolsClasspath.append(TranslatorPlugin.getJspcLibsDirectory());
		toolsClasspath.append(System.getProperty("path.separator"));
		toolsClasspath.append(getJavacLibPath());
		
		options.setToolClasspath(toolsClasspath.toString());
		
		// Set up the compilation classpath, which is used by the javac compiler
		String classpath = ProjectUtility.getJavaClasspathString(project);
		options.setClasspath(classpath);
		
		
		// The cast assumes the web content container is a folder, not the project itself.
		IFolder webContentFolder = (IFolder) WebProjectUtility.getWebContentFolder(project);
		if (webContentFolder == null) {
			String message = new StringBuffer("Error: cannot find web content folder for project: ").append(project.getName()).toString();
			WebPlugin.logError(message, null);
			return false;
		}		
		
		// The translator is given a filesystem location string rather than a workspace path.
		String inputDirectory = webContentFolder.getLocation().toString();
		JspTranslator jspT = new JspTranslator();
		boolean result = jspT.translateWarExternally(inputDirectory, options);
		
		try {
			// Refreshes the whole tree so the workspace picks up the classes written on disk
			// during translation.
			webContentFolder.refreshLocal(IFile.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			String message = new StringBuffer("Unable to refresh web content folder: ").append(webContentFolder.getFullPath().toString()).toString();
			WebPlugin.logError(message, e);
		}
		
		return result;
	}
	
	/*
	 * Returns the folder holding the translated JSP classes, or null if the
	 * project has no web content folder.
	 */
	public IFolder getTranslationFolder(){
		IFolder transFolder = null;
		
		IContainer webContentFolder = WebProjectUtility.getWebContentFolder(project);
		if (webContentFolder != null)
			transFolder = webContentFolder.getFolder(TRANSLATION_FOLDER_PATH);
		
		return transFolder;
	}
	
	/**
	 * The archive is built even when translation returned false, from whatever the translation
	 * folder then holds; the result is false if either step fails.
	 */
	public boolean createTranslationLib() {
		boolean result = translateWebContent();
		
		IFile transLib = project.getFile(TRANSLATION_LIB_NAME);
		
		// getTranslationFolder may return null, in which case the traversal visits nothing.
		FolderTraversal traversal = new FolderTraversal(getTranslationFolder());
		
		ProjectArchiveBuilder libBuilder = new ProjectArchiveBuilder(transLib.getLocation(), traversal);
		
		try {
			libBuilder.build(project);
			// Only the jar itself is refreshed (depth zero), so the workspace sees the new file.
			transLib.refreshLocal(IFile.DEPTH_ZERO, null);
		} catch (Exception e) {
			String message = new StringBuffer("Unable to create ").append(TRANSLATION_LIB_NAME).append(" for project ").append(project.getName()).toString();
			WebPlugin.logError(message, e);
			result = false;
		}
		
		return result;
	}
	
	public void setDebug(boolean debugSetting){
		debug = debugSetting;
	}
	
	public boolean isDebug(){
		return debug;
	}

	/**
	 * Resolves the bundle root to a local URL and appends java/lib/tools.jar, so a root path of
	 * /p/ gives /p/java/lib/tools.jar; returns "" when the bundle is missing or the URL cannot be
	 * resolved.
	 */
	public String getJavacLibPath() {
		String toolsJarPath = "";
		
		/*
		 * Need to find the tools.jar library needed by javac.			
		 */
		Bundle v6Bundle = Platform.getBundle("com.ibm.websphere.v6");		
		if (v6Bundle == null){
			WebPlugin.logError("Unable to locate bundle com.ibm.websphere.v6.  Cannot access javac library for JSP compilation", null);
			return toolsJarPath;
		} else {
			URL bundleURL = v6Bundle.getEntry("/"); 
			try {
				URL rootURL = Platform.resolve(bundleURL);
				StringBuffer path = new StringBuffer(rootURL.getPath());
				path.append("java/lib/tools.jar");
				toolsJarPath = path.toString();
			} catch (IOException e) {
				WebPlugin.logError("Unable to resolve URL for com.ibm.websphere.v6. Cannot access javac library for JSP compilation", e);
				return toolsJarPath;
			}
		}
		return toolsJarPath;
	}
	
	/**
	 * Creates the logger lazily on first use, with a FileHandler writing to the project's log
	 * file; the named logger is shared across the JVM, and this method returns null if the handler
	 * cannot be created.
	 */
	private Logger getLogger() {
		if (logger == null) {			
			FileHandler fh = null;
			IFile logFile = project.getFile(TRANSLATION_LOG_NAME);
			try {
				fh = new FileHandler(logFile.getLocation().toString());
				logger = Logger.getLogger(LOGGER_NAME);
				logger.addHandler(fh);
				} catch (IOException e) {
					String message = new StringBuffer("Error creating JSP translation log handler for project ").append(project.getName()).toString();
					WebPlugin.logError(message, e);
				}
		}
		return logger;		
	}
	
	/**
	 * Adapts one workspace folder to IProjectTraversal by passing every resource under it to the
	 * archive's project visitor.
	 */
	class FolderTraversal implements IProjectTraversal {
		
		IFolder folder;
		
		FolderTraversal(IFolder folder) {		
			this.folder = folder;			
		}
		
		/**
		 * A null or missing folder yields an empty traversal rather than an error.
		 */
		public void accept(IProjectVisitor visitor) throws CoreException, WabException {
			
			if (folder == null || !folder.exists())
				return;
			
			// Kept in a field so the anonymous resource visitor below can reach it.
			projectVisitor = visitor;
			
			IResourceVisitor resourceVisitor = new IResourceVisitor(){
				public boolean visit(IResource resource) throws CoreException {										
					// Drops three leading segments. For example,
					// WebContent/WEB-INF/classes/cynovik/a.class becomes cynovik/a.class. This
					// holds only when the web content folder is one segment below the project.
					projectVisitor.visit(resource, resource.getProjectRelativePath().removeFirstSegments(3));
					// Returning true makes the walk descend into each subfolder.
					return true;
				}				
			};

			// The walk covers the folder itself and then all of its descendants.
			folder.accept(resourceVisitor); 
		}

		IProjectVisitor projectVisitor;

		/**
		 * The manifest carries only Manifest-Version 1.0.
		 */
		public Manifest getManifest() {
		    Manifest mf = new Manifest();
		    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		    return mf;
		}
	}

}
