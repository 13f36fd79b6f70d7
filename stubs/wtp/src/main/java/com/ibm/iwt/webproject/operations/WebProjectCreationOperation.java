// Stand-in for the J2EE tooling's web project creation operation (com.ibm.iwt.webproject.operations.WebProjectCreationOperation).
package com.ibm.iwt.webproject.operations;

import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.itp.wt.nature.WebNatureRuntime;
import com.ibm.wtp.common.operation.WTPOperation;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Makes a web project: a Java project with the web nature, sources in JavaSource, the web content folder with
 * WEB-INF/lib and WEB-INF/classes (the Java output), WEB-INF/web.xml of the module version when default files are
 * asked for, and the web settings (context root, content folder).
 */
public class WebProjectCreationOperation extends WTPOperation {

	public static final String SOURCE_FOLDER = "JavaSource"; //$NON-NLS-1$

	public WebProjectCreationOperation(WebProjectCreationDataModel model) {
		super(model);
	}

	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
			InterruptedException {
		WebProjectCreationDataModel model = (WebProjectCreationDataModel) operationDataModel;
		model.getProjectDataModel().getDefaultOperation().doRun(monitor);
		IProject project = model.getTargetProject();
		String content = model.getStringProperty(WebProjectCreationDataModel.WEB_CONTENT);

		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, WebNatureRuntime.NATURE_ID });
		project.setDescription(description, monitor);
		WebNatureRuntime.getRuntime(project).setSettings(model.getStringProperty(WebProjectCreationDataModel.CONTEXT_ROOT),
				content);

		IFolder source = project.getFolder(SOURCE_FOLDER);
		IFolder webInf = project.getFolder(content).getFolder("WEB-INF"); //$NON-NLS-1$
		create(source, monitor);
		create(webInf.getFolder("lib"), monitor); //$NON-NLS-1$
		create(webInf.getFolder("classes"), monitor); //$NON-NLS-1$
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(source.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, webInf.getFolder("classes").getFullPath(), monitor); //$NON-NLS-1$

		IFile webXml = webInf.getFile("web.xml"); //$NON-NLS-1$
		if (model.getBooleanProperty(WebProjectCreationDataModel.CREATE_DEFAULT_FILES) && !webXml.exists())
			webXml.create(new ByteArrayInputStream(webXml(project.getName(),
					model.getIntProperty(J2EEModuleCreationDataModel.J2EE_MODULE_VERSION))), true, monitor);
	}

	private static void create(IFolder folder, IProgressMonitor monitor) throws CoreException {
		if (folder.exists())
			return;
		if (folder.getParent() instanceof IFolder)
			create((IFolder) folder.getParent(), monitor);
		folder.create(true, true, monitor);
	}

	/** A web.xml of servlet version 2.4 (schema) or 2.2/2.3 (DTD). */
	static byte[] webXml(String name, int version) {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		if (version >= 24) {
			xml.append("<web-app id=\"WebApp_ID\" version=\"2.4\" xmlns=\"http://java.sun.com/xml/ns/j2ee\"" //$NON-NLS-1$
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee" //$NON-NLS-1$
					+ " http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\">\n"); //$NON-NLS-1$
		} else {
			String dtd = version == 22 ? "2.2" : "2.3"; //$NON-NLS-1$ //$NON-NLS-2$
			xml.append("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application " + dtd //$NON-NLS-1$
					+ "//EN\" \"http://java.sun.com/dtd/web-app_" + dtd.replace('.', '_') + ".dtd\">\n<web-app id=\"WebApp_ID\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xml.append("\t<display-name>").append(name).append("</display-name>\n\t<welcome-file-list>\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("\t\t<welcome-file>index.html</welcome-file>\n\t\t<welcome-file>index.jsp</welcome-file>\n") //$NON-NLS-1$
				.append("\t</welcome-file-list>\n</web-app>\n"); //$NON-NLS-1$
		try {
			return xml.toString().getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
