// Stand-in for the J2EE tooling's web project nature (nature com.ibm.wtp.web.WebNature).
package com.ibm.itp.wt.nature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The web nature of a project. Its settings (context root, web content folder) are kept in the project's
 * .websettings file; without one, the context root is the project name and the content folder WebContent.
 */
public class WebNatureRuntime implements IProjectNature {

	public static final String NATURE_ID = "com.ibm.wtp.web.WebNature"; //$NON-NLS-1$
	public static final String SETTINGS_FILE = ".websettings"; //$NON-NLS-1$
	private static final String CONTEXT_ROOT = "context-root"; //$NON-NLS-1$
	private static final String WEB_CONTENT = "webcontent"; //$NON-NLS-1$

	private IProject project;

	/** The project's web nature, or null when the project is closed or not a web project. */
	public static WebNatureRuntime getRuntime(IProject project) {
		try {
			return (WebNatureRuntime) project.getNature(NATURE_ID);
		} catch (CoreException e) {
			return null;
		}
	}

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public boolean hasSettings() {
		return project.getFile(SETTINGS_FILE).exists();
	}

	private Properties getSettings() {
		Properties settings = new Properties();
		IFile file = project.getFile(SETTINGS_FILE);
		if (file.exists()) {
			try {
				InputStream in = file.getContents(true);
				try {
					settings.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// unreadable settings: the defaults apply
			}
		}
		return settings;
	}

	public void setSettings(String contextRoot, String webContentName) throws CoreException {
		Properties settings = getSettings();
		settings.setProperty(CONTEXT_ROOT, contextRoot);
		settings.setProperty(WEB_CONTENT, webContentName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			settings.store(bytes, null);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.wtp.j2ee", 0, e.toString(), e)); //$NON-NLS-1$
		}
		IFile file = project.getFile(SETTINGS_FILE);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(bytes.toByteArray()), true, false, null);
		else
			file.create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
	}

	public String getContextRoot() {
		return getSettings().getProperty(CONTEXT_ROOT, project.getName());
	}

	/** The folder whose contents are published: the web content folder. */
	public IContainer getRootPublishableFolder() {
		return project.getFolder(getSettings().getProperty(WEB_CONTENT, "WebContent")); //$NON-NLS-1$
	}
}
