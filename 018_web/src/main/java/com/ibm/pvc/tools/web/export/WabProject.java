/*
 * Walks a web project for export and reports resources to an IProjectVisitor together with the
 * path each should have. accept opens the helper objects if they are not open yet. It lets
 * WebContentFolder report the web content tree, then scans the whole project for resources whose
 * simple name is in the WAB-specific set. It closes the helpers only if it opened them. The
 * WabManifest helper is created lazily and shared by getManifest and open/close.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebProjectUtility;

import java.util.HashSet;
import java.util.Set;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WabProject implements IProjectTraversal {

	public static final String PLUGIN_XML = "plugin.xml";
	public static final String PLUGIN_PROPERTIES = "plugin.properties";
	public static final String CLASSPATH = ".classpath";
	public static final String PROJECT = ".project";
	public static final String BUILD_PROPERTIES = "build.properties";
	public static final String APPLICATION_PROFILE = ".applicationProfile";
	public static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";
	public static final String SOURCE_ZIP_FILE = "websrc.zip";
	public static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";
	public static final String BUNDLE_CLASSPATH = "Bundle-ClassPath";
	public static final IPath PLUGIN_XML_PATH = new Path(PLUGIN_XML);
	public static final IPath CLASSPATH_PATH = new Path(CLASSPATH);
	public static final IPath PROJECT_PATH = new Path(PROJECT);
	public static final IPath BUILD_PROPERTIES_PATH = new Path(BUILD_PROPERTIES);
	public static final IPath APPLICATION_PROFILE_PATH = new Path(APPLICATION_PROFILE);

	public static final IPath WEB_CONTENT_FOLDER_PATH = new Path("WebContent/");
	public static final IPath MANIFEST_FILE_PATH = new Path(MANIFEST_FILE);
	public static final IPath SOURCE_ZIP_FILE_PATH = new Path(SOURCE_ZIP_FILE);

	private IProject project;
	private IProjectVisitor projectVisitor;
	private IContainer webContentFolder;
	private boolean opened = false;
	private WebContentFolder webContentList;
	private WabManifest wabManifest;
	private IFolder[] sourceFolders;

	/**
	 * Names are matched against the simple resource name at any depth.
	 */
	private static String[] wabSpecificResourceNames = { PLUGIN_PROPERTIES, PLUGIN_XML, CLASSPATH, PROJECT, BUILD_PROPERTIES, APPLICATION_PROFILE, "translated-jsps.jar" }; //$NON-NLS-1$
	/**
	 * Filled once from the array at class load, so later edits to the array do not reach it.
	 */
	private static Set wabSpecificResources = new HashSet(wabSpecificResourceNames.length);

	static {
		for (int i = 0; i < wabSpecificResourceNames.length; i++)
			wabSpecificResources.add(wabSpecificResourceNames[i]);
	}

	public WabProject(IProject project) {
		this.project = project;

		webContentFolder = WebProjectUtility.getWebContentFolder(project);
		sourceFolders =  WebProjectUtility.getSourceFolders(project);
	}

	/**
	 * Keeping openedHere means a caller who opened the project beforehand finds it still open
	 * afterwards, and the finally block closes it even when a visitor throws.
	 */
	public void accept(IProjectVisitor projectVisitor) throws CoreException, WabException {
		boolean openedHere = !isOpen();
		if (openedHere) {
			open();
		}
		try {
			this.projectVisitor = projectVisitor;
			this.visitWabSpecificContent();
			this.visitProjectRoot();
		} finally {
			if (openedHere) {
				close();
			}
		}
	}

	/**
	 * Reuses the WabManifest made by open if there is one, so its cached manifest is dropped
	 * whenever close runs.
	 */
	public Manifest getManifest() {
		if (this.wabManifest == null) {
			this.wabManifest = new WabManifest(this.project);
		}
		return this.wabManifest.getManifest();
	}

	private void visitWabSpecificContent() throws CoreException, WabException {
		webContentList.accept(projectVisitor);
	}

	/**
	 * Descends into every resource of the project, since visit always returns true, but forwards
	 * only WAB-specific ones with their full project-relative path. A WAB-specific file inside the
	 * web content folder is thus reported twice: by the web content walk as "plugin.xml" and here
	 * as "WebContent/plugin.xml".
	 */
	private void visitProjectRoot() throws CoreException {
		project.accept(new IResourceVisitor() {

			public boolean visit(IResource resource) throws CoreException {
				IPath uriPath = getWebAppResourceUri(resource);
				if (WabProject.isWabSpecificResource(resource)) {
					WabProject.this.projectVisitor.visit(resource, uriPath);
				}
				return true;
			}
		});
	}

	public static IPath getWebAppResourceUri(IResource resource) {
		return resource.getProjectRelativePath();
	}
	
	/**
	 * Drops the first segment, so "WebContent/css/a.css" becomes "css/a.css"; getWabResourceUri
	 * and getWebSourceUri do the same.
	 */
	public static IPath getZipAppResourceUri(IResource resource) {   
		return resource.getProjectRelativePath().removeFirstSegments(1);
	}
	
	public static IPath getWabResourceUri(IResource resource) {
		return resource.getProjectRelativePath().removeFirstSegments(1);
	}

	public static IPath getWebSourceUri(IResource resource) {
		return resource.getProjectRelativePath().removeFirstSegments(1);
	}

	public static boolean isWabSpecificResource(IResource resource) {
		return wabSpecificResources.contains(resource.getName());
	}

	public static String[] getWabSpecificResourceNames() {
		return wabSpecificResourceNames;
	}

	public void open() {
		openWabSpecificResources();
		opened = true;
	}

	/**
	 * Acts only after open, so calling it twice or without open does nothing.
	 */
	public void close() {
		if (opened) {
			closeWabSpecificResources();
			opened = false;
		}
	}
	
	public boolean isOpen() {
		return opened;
	}

	/**
	 * Each helper is created once; later opens reuse it, and close only clears its cached content.
	 */
	private void openWabSpecificResources() {
		if (wabManifest == null) {
			wabManifest = new WabManifest(project);
		}

		if (webContentList == null) {
			webContentList = new WebContentFolder(project);
		}
	}

	private void closeWabSpecificResources() {
		wabManifest.close();
		webContentList.close();
	}

	public IFolder[] getSourceFolders() {
		return sourceFolders;
	}

	public void setSourceFolders(IFolder[] sourceFolders) {
		this.sourceFolders = sourceFolders;
	}

}
