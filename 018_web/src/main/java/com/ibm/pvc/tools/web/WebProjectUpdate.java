package com.ibm.pvc.tools.web;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.web.project.ProjectUpdate;
import com.ibm.pvc.tools.web.server.core.ServerUtils;
import com.ibm.pvc.tools.web.wabtool.WabWebXml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * This class is used to update a project that has been either exported as a WAB, or
 * use in a workspace in WAB mode.  This class is responsible for doing the following:
 * 
 * 	1.  Setup a BundleManifest for use as metadata in the new WAB.
 *  2.  Adding the JSP Builder project builder (extracts JSP's and compiles as needed).
 *  3.  Adding default dependencies into the manifest (package osgi-framework, etc.)
 *  4.  Updating the bundle classpath and import packages.
 *  5.  Update the .classpath with additional classpath entries for JSP compilation (translated-jsps.jar)
 * 
 */
public class WebProjectUpdate {

	// Update constants.
	public static final int EXPORT_UPDATE = 0;
	/**
	 * updateWabProperties checks only for WORKSPACE_UPDATE. Any other value is handled like
	 * EXPORT_UPDATE.
	 */
	public static final int WORKSPACE_UPDATE = 1;

	// OSGi constants.
	public static final String ACTIVATOR_PACKAGE = "org.osgi.service.webapplication";
	public static final String ACTIVATOR_CLASSNAME = ACTIVATOR_PACKAGE + ".WebApplicationActivator";
	
	public static final String MANIFEST_FILENAME = "META-INF/MANIFEST.MF";
	public static final String WAB_PROPERTIES_FILE = "WEB-INF/wab.properties";
	/**
	 * Both constants begin and end with "/" and are appended straight to the content folder name,
	 * giving entries such as "WebContent/WEB-INF/classes/". synchBundleClasspath and
	 * handleManifestEntries match entries against exactly this form.
	 */
	public static final String WEB_INF_CLASSES = "/WEB-INF/classes/";
	public static final String WEB_INF_LIB = "/WEB-INF/lib/";
	public static final String WAB_PROPERTIES_ROOT_FILE = "wab.properties";
	
	public static final String ECIPSE_AUTOSTART_FIELD = "Eclipse-AutoStart";
	
	// Required wab.properties file attributes.
	private static final String WEBAPP_CONTEXT = "webapp.context";
	private static final String WEBAPP_API_VERSION = "webapp.api.version";
	private static final String WEBAPP_TLDS_EXTRACTED = "webapp.tlds.extracted";
	private static final String WEBAPP_CONTENT_LOCATION = "webapp.content.location";

	// WAB API version supported by runtime.
	private static final String API_VERSION = "1.0.0";
	
	// The manifest object for this bundle.
	public BundleManifest manifest = null;

	// The project we're updating.
	private IProject iproject = null;
	
	// All the lib jars this project is referencing.
	private Collection libjars = null;
	
	// This is the created web content folder.
	private IContainer webContentFolder = null;
		
	// Whether or not the project is a client services project.
	private boolean isClientServicesProject;
	
	// This is the list of import packages required for a WAB project.  These will be added to whatever
	// the user is already importing and included in the manifest.mf.
	private static String[] wabImportPackageNames = { 
		"org.osgi.framework",
		ACTIVATOR_PACKAGE,
		"com.ibm.ws.jsp.runtime",
		"javax.servlet",
		"javax.servlet.http",
		"javax.servlet.resources",
		"javax.servlet.jsp",
		"javax.servlet.jsp.el",
		"javax.servlet.jsp.resources",
		"javax.servlet.jsp.tagext",
		"org.apache.jasper",
		"org.apache.jasper.runtime"
	};
	/**
	 * Filled from wabImportPackageNames in the static block below.
	 */
	private static Set wabImportPackages = new HashSet(wabImportPackageNames.length);
	
	// Static attributes used by the JSP builder.
	private static HashMap jspBuilderArgs = new HashMap();
	static {
		// Initialize packages to hashset for faster comparisons.
		for (int i = 0; i < wabImportPackageNames.length; i++)
			wabImportPackages.add(wabImportPackageNames[i]);
		
		// Put in our static entry to force client classpath checks.
		jspBuilderArgs.put("ClientServicesBuild", new Boolean(true));
	}
	
	// Client services libraries which have been deprecated
	// These should be removed from exported manifests.
	private static String[] deprecatedLibs = {
		"jsf-api.jar", //$NON-NLS-1$
		"jsf-impl.jar" //$NON-NLS-1$
	};
		
	/**
	 * Constructor.
	 */
	public WebProjectUpdate(IProject iprj) {

		// Set project.
		iproject = iprj;

		// Get the web content folder.
		webContentFolder = WebProjectUtility.getWebContentFolder(iproject);
		
		// Set manifest.
		manifest = new BundleManifest(iproject);
		
		// Check to see if its a client services project eclipse project or not.
		isClientServicesProject = ESModel.isESProject(iproject);
		
	}
	
	/**
	 * This method will perform a non-client services project update.
	 */
	public void updateNonClientServicesProject() throws CoreException {
		
		// Basic updates for the manifest.
		createBasicBundleManifest();

		// Update manifest dependencies.
		updateManifestWebDependencies();
		
		// Run post create updates for adder, etc.
		postCreateUpdate();
		
	}
	
	/**
	 * Adds the builders and updates the manifest and build path of the project.
	 */
	public void postCreateUpdate() throws CoreException {
		
		// Add JSP builder.
		addBuilders();
		
		// Update bundle activator.
		updateBundleActivator();

		// Update bundle classpath & import packages.
		updateBundleClasspath();
		// Only ACTIVATOR_PACKAGE is ensured here. The full WAB package list is added by
		// updateManifestWebDependencies.
		updateImportPackages();

		// Remove the eclipse-autostart attribute.
		manifest.setFieldValue(ECIPSE_AUTOSTART_FIELD, null);
		
		// Save manifest to cause changes.
		saveManifest();

		// Update the eclipse .classpath.
		updateJavaBuildPath();


		// Synch services jar.
		if (isClientServicesProject) {
			ServerUtils.setProjectRuntimeToMatchProfile(iproject);
		}
		
		
		// After the project is created handle any deprecated entries which there may be.  This is only
		// applicable for client service projects.  This should only delete or change if deprecated libs
		// are found.
		if (isClientServicesProject)
			handleDeprecatedEntries(iproject);
		
		
	}
		
	/**
	 * This method will run the JSP builder and otherwise prepare for launching.  This should be called just before launching 
	 * on the project.
	 * 
	 * @param updateType
	 */
	public IStatus preUsageUpdate(int updateType, boolean debug, IProgressMonitor monitor) {
		
		// The status used to return errors.
		MultiStatus status = new MultiStatus("com.ibm.pvc.tools.web", IStatus.OK, "", null); 
				
		// Update all the TLD files.
		extractTLDfiles();
		
		// Update the properties. This will also copy wab.properties to project root
		// for a workspace update.
		updateWabProperties(updateType, true);	
		
		// Synch bundle classpath.
		synchBundleClasspath();

		// Run the actual JSP builder.
		try {
			// jspBuilderArgs is a static map shared by every instance, so this Debug value
			// replaces whatever the previous call stored.
			jspBuilderArgs.put("Debug", new Boolean(debug));
			// Full build of the JSP builder first, then the manifest builder when this is a client
			// services project. A CoreException from either is added to the returned status rather
			// than aborting, so the web.xml step below still runs.
			iproject.build(IncrementalProjectBuilder.FULL_BUILD, "com.ibm.pvc.tools.web.JspBuilder", jspBuilderArgs, monitor);
			
			if (isClientServicesProject) {
				iproject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, "com.ibm.pvc.tools.bde.eclipse.BundleManifestBuilder", null, monitor);
			}
		} catch (CoreException e) {
			status.add(e.getStatus());
		}

		
		// Turn off the JSF JSP update check in the web.xml.
		try {
			IFile webxml = WebProjectUtility.getWebDescriptorFile(iproject);
			WabWebXml wabwebxml = new WabWebXml(webxml.getLocation().toFile());
			wabwebxml.open();
			wabwebxml.setJsfJspUpdateCheck(false);
			wabwebxml.save();
			
			// The web.xml is written through java.io.File, outside the workspace, so it is
			// refreshed here to bring the workspace back in sync with disk.
			webxml.refreshLocal(IResource.DEPTH_ZERO, monitor);
		} catch (Exception e) {
			// Adding an ERROR child raises the MultiStatus severity to ERROR. The caller still
			// gets a status back instead of an exception.
			status.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", IStatus.OK, "Error updating web.xml", e));
		}	
		
		
		// Return results.
		return status;
	}
	
	/**
	 * Add the bundle project builders.  For a WAB project, we need to
	 * add the JSP build builder added the to the project.  The JSP builder
	 * will perform the JSP compilation and also the classpath check needed
	 * when dealing with client services projects.
	 */
	public void addBuilders() {
		
		try {
			IProjectDescription description =
				iproject.getDescription();
			
			// Keep track of whether or not the JSP builder already
			// exists and where the first bundle manifest builder is.
			boolean builderExists = false;
			// -1 means no bundle manifest builder was seen before the scan ended.
			int builderIndex = -1;
			
			ICommand[] bundleBuilders = description.getBuildSpec();
			for (int i = 0; i < bundleBuilders.length; i++) {
				// The loop stops at an existing JSP builder, and the method then returns without
				// changing the build spec, so repeated calls never add it twice.
				if (bundleBuilders[i].getBuilderName().equals("com.ibm.pvc.tools.web.JspBuilder")) {
					builderExists = true;
					break;
				}
				
				if (builderIndex == -1 && bundleBuilders[i].getBuilderName().equals("com.ibm.pvc.tools.bde.eclipse.BundleManifestBuilder"))
					builderIndex = i;
				
			}
			
			// Don't need to do anything.
			if (builderExists) return;
			
			// Keep track of the order.  If there is already a bundle manifest
			// builder, then place the web builder right before it, at the end otherwise.
			int order = (builderIndex == -1)? bundleBuilders.length : builderIndex;

			// Add the builder to the description.
			ICommand[] newBuilders =
				new ICommand[bundleBuilders.length + 1];
			ICommand oBuilder = description.newCommand();
			oBuilder.setBuilderName("com.ibm.pvc.tools.web.JspBuilder");
			
			// Inserts the JSP builder at "order", so it runs before the first bundle manifest
			// builder. For example, [A, BundleManifestBuilder, B] with builderIndex 1 becomes [A,
			// JspBuilder, BundleManifestBuilder, B]. With no manifest builder, order equals the
			// length and the builder is appended.
			if (order > 0)
				System.arraycopy(
					bundleBuilders,
					0,
					newBuilders,
					0,
					order);
			
			newBuilders[order] = oBuilder;
			
			if ((bundleBuilders.length - order) > 0)
				System.arraycopy(
					bundleBuilders, order,
					newBuilders, order + 1,
					bundleBuilders.length - order);
					
			description.setBuildSpec(newBuilders);
			// The new build spec takes effect only once the description is set back on the
			// project.
			iproject.setDescription(description, null);
		} catch (Exception e) {
			// Failures are logged only, and the build spec stays as it was.
			WebPlugin.logError("Unable to add JSP builder to project " + iproject.getName(), e);
		}	
	}
	
	/**
	 * Find all the jars in the WEB-INF/lib and return them
	 * as a list of jar paths which can be added to the BundleClasspath
	 * or RequiredBundles.
	 */
	public Collection getWebLibs() {
		
		// List of jars.
		this.libjars = new ArrayList();
		// libjars is replaced on every call and is shared with getWebLibJars, which refills it
		// with File objects instead of path strings.
		try {
			
			// Get the web-inf/lib folder.
			IFolder fdr =
				webContentFolder.getFolder(new Path("WEB-INF/lib"));
			
			// Make sure the folder exists.
			if (fdr.exists()) {
				// The visitor also walks subfolders. Each entry is built from the file name alone,
				// for example "WebContent" + "/WEB-INF/lib/" + "a.jar" gives
				// "WebContent/WEB-INF/lib/a.jar".
				fdr.accept(new IResourceVisitor() {
					public boolean visit(IResource resource) throws CoreException {
						if (resource instanceof IFile) {
							if ("jar".equals(resource.getFileExtension()) || 
								"zip".equals(resource.getFileExtension()))
								libjars.add(webContentFolder.getName() + WEB_INF_LIB + resource.getName());
						}
			
						return true;
					}
				});
			}

		} catch (CoreException e) {
			WebPlugin.logError("Error rebuilding dependencies.", e);
		}

		return libjars;
	}

	/**
	 * Return the bundle manifest associated with the project.
	 */
	public BundleManifest getBundleManifest() {
		return manifest;
	}
	
	/**
	 * Update the manifest, setting the bundle activator.
	 */
	public void updateBundleActivator() {
		
		// If we don't have an activator, set one.
		if (manifest.getBundleActivator() == null) {
			// The activator is set only when none exists, so a bundle's own activator is never
			// replaced.
			manifest.setBundleActivator(ACTIVATOR_CLASSNAME);
			
			// Save changes.
			saveManifest();
		}
		
	}

	/**
	 * Add the web classes folder, the translated JSPs jar and the web libs to the bundle classpath.
	 */
	public void updateBundleClasspath() {
				
		// Update the bundle classpath/import packages.
		Set bundleClasspath = manifest.getBundleClasspath();
		
		// Get all the jars in the web-inf/lib.
		Collection webLibs = getWebLibs();
		
		// We add the WebContentFolder/WEB-INF/classes and the webLibs to the classpath.
		bundleClasspath.add(webContentFolder.getName() + WEB_INF_CLASSES);

		// Add translated jsps lib to bundleClasspath		
		bundleClasspath.add("translated-jsps.jar");

		if (webLibs != null && !webLibs.isEmpty()) 
			bundleClasspath.addAll(webLibs);

		// Updating the bundle's classpath.
		manifest.setBundleClasspath(bundleClasspath);		

		// Saves the manifest to disk.
		saveManifest();

	}

	/**
	 * This should be called before a command is run.  This will make sure the bundle classpath
	 * is in sync.
	 */
	public void synchBundleClasspath() {
		
		// Setup variables for validation.
		Set bundleClasspath = manifest.getBundleClasspath();
		
		// Remove the root /WebContent/WEB-INF/classes if its not bundle classpath.  
		// We may have proxied this ourselves.  If not there is other entries from a 
		// customers manifest that would have this in it.
		if (!bundleClasspath.contains(webContentFolder.getName() + WEB_INF_CLASSES)) {
			
			// Need to find bundle classpath and remove it.  It may be set to something oter than
			// /webContent.  Thus need to find it and remove it too.
			String webRootFolder = null;
			// Takes the prefix of the first entry that ends in WEB_INF_CLASSES as the web root.
			// For example, "Web/WEB-INF/classes/" gives "Web".
			Iterator iBCIter = bundleClasspath.iterator();
			while (webRootFolder == null && iBCIter.hasNext()) {
				String curBC = (String) iBCIter.next();
				if (curBC.endsWith(WEB_INF_CLASSES)) {
					webRootFolder = curBC.substring(0, curBC.length() - WEB_INF_CLASSES.length());
				}
			}
			
			// Remove any entries that start with the root web folder.
			if (webRootFolder != null) {
				// Every entry starting with that prefix is removed. The prefix is a plain string
				// match, not a path-segment match.
				iBCIter = bundleClasspath.iterator();
				while (iBCIter.hasNext()) {
					String bce = (String) iBCIter.next();
					
					// Remove matches.
					if (bce.startsWith(webRootFolder))
						iBCIter.remove();
				}
			}

		}
		
		// Remove any bundle classpath entries in the web-inf folder.  This should be
		// populated by the build command anyway.  This will cause findless cross-build
		// problems of classpath updates.
		String webinfroot = webContentFolder.getName() + WEB_INF_LIB;
		// Drops all WEB-INF/lib entries. updateBundleClasspath below then re-adds only the jars
		// present now, so deleted jars fall out of the classpath.
		Iterator iBCIter = bundleClasspath.iterator();
		while (iBCIter.hasNext()) {
			String bcentry = (String) iBCIter.next();
			if (bcentry.startsWith(webinfroot)) iBCIter.remove();
		}
		
		// Set the manifest.
		manifest.setBundleClasspath(bundleClasspath);
		
		// Call the method to actually update.
		updateBundleClasspath();
		
	}

	/**
	 * This should be called before a command is run.  This will make sure the bundle import packages
	 * is in sync.
	 */
	public void updateImportPackages() {
		
		// Grab imports packages. Only want to update if we have to.
		Set importPackages = manifest.getImportPackages();
		// The manifest is saved only when a package was actually added.
		boolean update = false;
		
		// Add in the required packages.
		if (!importPackages.contains(ACTIVATOR_PACKAGE)) {
			importPackages.add(ACTIVATOR_PACKAGE);
			update = true;
		}
		
		// Update manifest if we need to.
		if (update) {
			manifest.setImportPackages(importPackages);
			saveManifest();
		}
		
	}

	/**
	 * Save the bundle manifest to disk.
	 */
	private void saveManifest() {
		try {
			// Write failures are logged, not rethrown, so callers carry on with a manifest that
			// may not be on disk.
			manifest.update();
		} catch (CoreException e) {
			WebPlugin.logError("Unable to update manifest for project " + iproject.getName(), e);
		}
	}
	

	/**
	 * Update the eclipse .classpath to add translated-jsps.jar, etc.
	 */
	public void updateJavaBuildPath() {
			
		// return if its not a client services project
		if (!isClientServicesProject) return;		
		
		// Add jsps maintaining classpath format.
		ProjectUpdate.addJavaBuildPathLib(iproject, "translated-jsps.jar");
		
	}
		
	/**
	 * This method will create an empty
	 * translated-jsps.jar file in the project.
	 */
	public void createEmptyJSPTranslationLib() {
		
		// Create the empty translated jsps lib.
		ProjectUpdate.createEmptyLib(iproject, "translated-jsps.jar");
		
	}

	/**
	 * Reads and Updates the WEB-INF/wab.properties file. This updates two things:
	 * 
	 * 1. Make sure there is a context root in the file
	 * 2. Set webapp.content.location
	 * 
	 * This will return the wab.properties, or empty properties if the web content folder
	 * is not set.
	 * 
	 * @return Properties
	 */
	public Properties updateWabProperties(int updateType, boolean store) {
		
		// Load the properties file.
		Properties props = new Properties();
		
		// Make sure we have a content folder to work with.
		if (webContentFolder == null) {
			// Without a content folder nothing is read or written, and empty properties are
			// returned.
			WebPlugin.logError("Error: cannot find web content folder for project: " + iproject.getName(), null);
			return props;
		}
		
		// Open the file.
		IFile wabpropFile = webContentFolder.getFile(new Path(WebProjectUpdate.WAB_PROPERTIES_FILE));
		
		// If it already exists, load.
		if (wabpropFile.exists()) {
			InputStream in = null;
			try {
				in = wabpropFile.getContents();
				props.load(in);
			} catch (Exception e) {
				WebPlugin.logError("Unable to load wab.properties for project" + iproject.getName(), e);
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {}
			}
		}
		
		// This is the current version of the API.
		props.setProperty(WEBAPP_API_VERSION, API_VERSION);
		
		// Get the context root for this project and update.
		String contextRoot = WebProjectUtility.getContextRoot(iproject);
		// Forces a leading slash: "myapp" becomes "/myapp", and "/myapp" is kept as is.
		if (!contextRoot.startsWith("/")) contextRoot = "/" + contextRoot;
		props.setProperty(WEBAPP_CONTEXT, contextRoot);
		
		// If this is a workspace web application, set the content location to a separate folder.  Otherwise
		// the content location should just be .
		if (updateType == WORKSPACE_UPDATE) {
			// Workspace mode points the content location at the folder name (for example
			// "WebContent"). Any other update type removes the key.
			props.setProperty(WEBAPP_CONTENT_LOCATION, webContentFolder.getName());
		} else {
			props.remove(WEBAPP_CONTENT_LOCATION);
		}
		
		// webapp.tlds.extracted gets set here but tlds are extracted during preusage update
		if (props.getProperty(WEBAPP_TLDS_EXTRACTED) == null){
			// Set only when absent, so an existing value, including "false", is kept.
			props.setProperty(WEBAPP_TLDS_EXTRACTED, (new Boolean(true)).toString());
		}
		
		// Save the file to disk.
		if (store) {
			// Properties are serialized to memory first because IFile.create and setContents take
			// an InputStream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
			
				// Store the properties in the stream.
				props.store(bos, null);
				bos.close();
					
				// Open a input stream to save.
				ByteArrayInputStream is = new ByteArrayInputStream(bos.toByteArray());
					
				// Create or stream the file.
				if (wabpropFile.exists())	{
					// force=true writes even when the file is out of sync with disk, and
					// keepHistory=true keeps local history.
					wabpropFile.setContents(is, true, true, null);	
				} else {
					wabpropFile.create(is, true, null);	
				}	
					
				// If we're in workspace update, we also want to write the same file to the
				// project file.
				if (updateType == WORKSPACE_UPDATE) {
					// The root copy is deleted first because IResource.copy fails when the
					// destination already exists.
					IFile pFile = iproject.getFile(WebProjectUpdate.WAB_PROPERTIES_ROOT_FILE);
					if (pFile.exists())
						pFile.delete(true, null);
								
					// Copy the file.
					wabpropFile.copy(pFile.getFullPath(), true, null);
				}
			} catch (Exception e) {
				WebPlugin.logError("Unable to store wab.properties for project" + iproject.getName(), e);
			}
		}
		
		return props;
	}


	/**
	 * Create a basic project manifest.
	 */
	public void createBasicBundleManifest() throws CoreException {
		
		// The manifest is created only when missing. The field defaults below are applied either
		// way, and each one only when its field is absent.
		if (!manifest.exists()) {
					
			// Create a meta-inf folder if it needs to.
			IFolder mif = iproject.getFolder("META-INF");
			if (!mif.exists()) mif.create(true, true, null);
			
			// Create a basic file for now.
			IFile mfile = iproject.getFile(MANIFEST_FILENAME);
			// Starts as an empty file. Its content comes from the Manifest set below and the
			// fields filled in afterwards.
			if (!mfile.exists()) mfile.create(new ByteArrayInputStream(new byte []{} ), true, null);
			
			// Set the manifest manually.
			BundleManifest.setManifest(new Manifest(), iproject);
		
			// Reload the manifest.
			manifest = new BundleManifest(iproject);
			
		}
		
		// Set Manifest Version
		if (manifest.getFieldValue((Attributes.Name.MANIFEST_VERSION).toString()) == null)
			manifest.setFieldValue((Attributes.Name.MANIFEST_VERSION).toString(), "1.0");
		
		// Update the basic version.
		if (manifest.getFieldValue("Bundle-Version") == null)
			manifest.setFieldValue("Bundle-Version", "1.0.0");
		
		// Make sure there is a name.
		if (manifest.getFieldValue("Bundle-Name") == null)
			manifest.setFieldValue("Bundle-Name", iproject.getName());
		
		// Make sure there is a symbolic name.
		if (manifest.getFieldValue("Bundle-SymbolicName") == null)
			manifest.setFieldValue("Bundle-SymbolicName", iproject.getName());

		// Save our changes.
		saveManifest();
		
	}
	
	/**
	 * Adds the jsp bundle dependencies to the manifest.
	 */
	public void updateManifestWebDependencies() {
		
		// Grab imports packages. Only want to update if we have to.
		Set importPackages = manifest.getImportPackages();
				
		// Add in the required packages.
		if (importPackages.addAll(wabImportPackages)) {
			// Set.addAll returns true only when something was added, so the manifest is not saved
			// when every WAB package is already imported.
			manifest.setImportPackages(importPackages);
			saveManifest();
		}
	}
	
	/**
	 * This method will handled deprecated entries
	 */
	private void handleDeprecatedEntries(IProject project) {
		
		List deplibs = Arrays.asList(deprecatedLibs);
		
		// Delete the libs from the project
		boolean libsDeleted = false;
		IFile libs[] = WebProjectUtility.getLibFiles(project);
		for (int i = 0; i < libs.length; i++){
			if (deplibs.contains(libs[i].getName())){
				libsDeleted = true;
				try {
					// Delete errors are ignored, and libsDeleted is already true, so the manifest
					// is still cleaned even if a file stayed on disk.
					libs[i].delete(false, new NullProgressMonitor());
				} catch (CoreException e) {}
			}
		}
		
		
		// If any have been deleted clean up the manifest
		if (libsDeleted){
			handleManifestEntries(project);
		}
		
	}
	
	/**
	 * This method will handle the manifest entries for deprecated entries
	 */
	private void handleManifestEntries(IProject project) {
		
		// Get bundle classpath
		Set bundleClasspath = manifest.getBundleClasspath();
		
		// Builds entries in the same "<folder>/WEB-INF/lib/<jar>" form that getWebLibs produces,
		// so contains() can match them.
		String webinfolder = webContentFolder.getName()+"/WEB-INF/lib/";
		
		StringBuffer buff = new StringBuffer(webinfolder);
		
		Iterator it = Arrays.asList(deprecatedLibs).iterator();
		// Loop through and delete the entries from the bundle classpath if deleted
		while (it.hasNext()){
			buff = new StringBuffer(webinfolder);
			buff.append((String)it.next());
			if (bundleClasspath.contains(buff.toString())){
				bundleClasspath.remove(buff.toString());
			}
		}

		// Set the bundle classpath in the manifest
		manifest.setBundleClasspath(bundleClasspath);
		
		saveManifest();
	}

	/**
	 * Extracts any TLD files into WEB-INF while ensuring that no TLDs have the same name.
	 * First, it removes any stale TLD files which have been extracted during past launches.
	 * Next, it finds the jars in the WEB-INF/lib folder and extracts any TLDs found under
	 * META-INF.
	 */
	private void extractTLDfiles() {

		// Remove all old temp TLD files from last extraction
		deleteStaleTLDFiles();

		// Get the jars in WEB-INF/lib
		File webLibJars[] = getWebLibJars();
		
		// Extract tlds from each jar label temp file appropriately.
		for (int i = 0; i < webLibJars.length; i++){
			JarFile jar;
			try {
				// A jar that cannot be opened is skipped without logging.
				jar = new JarFile(webLibJars[i]);
			} catch (IOException e) {
				continue;
			}
			Enumeration entries = jar.entries();
			
			// keep track of # of TLDs extracted for temp naming convention
			int tldCount = 0;
			
			while (entries.hasMoreElements()){
				JarEntry element = (JarEntry) entries.nextElement();
	
				// get entry name
				String name = element.getName();
				
				// Make sure the entry is stored in the META-INF folder of the jar and a TLD
				if (!(name.startsWith("META-INF/") && name.endsWith(".tld"))) 
					continue;
				
				// create input stream to extract content
				InputStream is = null;
				// Each TLD goes to WEB-INF/taglib<i>-<n>.tld, where i is the jar's index in
				// webLibJars and n counts TLDs in that jar. For example, the second jar's first
				// TLD becomes taglib1-0.tld. The indexes keep names unique within one extraction.
				try {
					is = jar.getInputStream(element);

					// Temporary naming convention
					IFile ifil = webContentFolder.getFile(new Path("WEB-INF"+"/taglib" + i + "-" + tldCount + ".tld"));

					// Create the file (overwrite existing one)
					if (ifil.exists()){
						ifil.setContents(is, true, true, null);
					} else {
						ifil.create(is, true, null);
					}
				} catch (IOException e) {
					WebPlugin.logError("Unable to extract TLD file from " + jar, e);
				} catch (CoreException e) {
					WebPlugin.logError("Unable to extract TLD file from " + jar, e);
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {}
				}
				// The count advances even when extraction failed, so a failed entry leaves a gap
				// in the numbering.
				tldCount++;
			}
			try {
				jar.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Return the array of jars which should exist in WEB-INF/lib.
	 * @return File[] - array of web libs
	 */
	public File[] getWebLibJars() {
		 // Overwrites libjars with File objects, replacing any path strings left by getWebLibs.
		 this.libjars = new ArrayList();
		try {
			// Get the web-inf/lib folder.
			IFolder fdr =
				webContentFolder.getFolder(new Path("WEB-INF/lib"));
			
			// Make sure the folder exists.
			if (fdr.exists()) {
				fdr.accept(new IResourceVisitor() {
					public boolean visit(IResource resource) throws CoreException {
						if (resource instanceof IFile) {
							if ("jar".equals(resource.getFileExtension()) || 
								"zip".equals(resource.getFileExtension()))
								libjars.add(new File(resource.getLocation().toOSString()));
						}
			
						return true;
					}
				});
			}

		} catch (CoreException e) {
			WebPlugin.logError("Error rebuilding dependencies.", e);
		}
		
		return (File[])libjars.toArray(new File[libjars.size()]);
	}
	
	/**
	 * Old TLD files are extracted to WEB-INF with names of the following convention:
	 * taglib#jar-#tld.tld where the first number is the number of the jar
	 * (in WEB-INF/lib) and the last number is the numbering for the TLD. For example,
	 * if the jar extracted is webProject/WebContent/WEB-INF/lib/temp.jar and the jar contains 
	 * two TLDs inside of META-INF, then two TLDs would be extracted with the names
	 * taglib0-0.tld and taglib0-1.tld, respectively.
	 * This method removes these old TLDs; any that are still needed are extracted again
	 * during the next call to extractTLDfiles.
	 */
	private void deleteStaleTLDFiles(){
		IFolder ifold = webContentFolder.getFolder(new Path("WEB-INF"));
		if (ifold.exists()){
			try {
				IResource ires[] = ifold.members();
				for (int i = 0; i < ires.length; i++){
					String name = ires[i].getName();
					// Removes every WEB-INF member whose name starts with "taglib" and ends in
					// ".tld", not only files written by extractTLDfiles.
					if (name.startsWith("taglib") && name.endsWith(".tld")){
						ires[i].delete(false, new NullProgressMonitor());
					}
				}
			} catch (CoreException e) {
				// On the first error the remaining stale files are left in place.
				return;
			}
		}
	}
}
