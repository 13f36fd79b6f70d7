// Stand-in for the J2EE tooling's EJB project creation (com.ibm.etools.ejb.operations.EJBProjectCreationOperation).
package com.ibm.etools.ejb.operations;

import com.ibm.etools.application.operations.J2EEModuleCreationDataModel;
import com.ibm.etools.application.operations.J2EEProjectCreationDataModel;
import com.ibm.etools.ejb.ejbproject.EJBNatureRuntime;
import com.ibm.wtp.common.operation.ProjectCreationOperation;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerCore;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Makes the project of an EJBProjectCreationDataModel an EJB project: creates or opens it, gives it the Java and EJB
 * natures and the module source folder ejbModule (output bin), writes an empty ejb-jar.xml of the chosen version
 * when default files are wanted and there is none, and sets the chosen runtime target.
 */
public class EJBProjectCreationOperation extends WTPOperation {

	public EJBProjectCreationOperation(EJBProjectCreationDataModel model) {
		super(model);
	}

	protected IProject getProject() {
		return ((J2EEProjectCreationDataModel) operationDataModel).getTargetProject();
	}

	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		EJBProjectCreationDataModel model = (EJBProjectCreationDataModel) operationDataModel;
		new ProjectCreationOperation(model.getProjectDataModel()).doRun(monitor);
		IProject project = getProject();
		IProjectDescription description = project.getDescription();
		List natures = new java.util.ArrayList(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(JavaCore.NATURE_ID))
			natures.add(JavaCore.NATURE_ID);
		if (!natures.contains(EJBNatureRuntime.NATURE_ID))
			natures.add(EJBNatureRuntime.NATURE_ID);
		description.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
		project.setDescription(description, monitor);

		IFolder module = project.getFolder(EJBNatureRuntime.MODULE_FOLDER);
		if (!module.exists())
			module.create(true, true, monitor);
		IJavaProject javaProject = JavaCore.create(project);
		IPath modulePath = module.getFullPath();
		IClasspathEntry[] entries = project.getFile(".classpath").exists() ? javaProject.getRawClasspath() : new IClasspathEntry[0]; //$NON-NLS-1$
		boolean hasModule = false;
		for (int i = 0; i < entries.length; i++)
			hasModule |= entries[i].getPath().equals(modulePath);
		if (!hasModule) {
			List list = new java.util.ArrayList();
			list.add(JavaCore.newSourceEntry(modulePath));
			list.addAll(Arrays.asList(entries));
			if (entries.length == 0)
				list.add(JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER)));
			javaProject.setRawClasspath((IClasspathEntry[]) list.toArray(new IClasspathEntry[list.size()]),
					entries.length == 0 ? project.getFullPath().append("bin") : javaProject.getOutputLocation(), monitor); //$NON-NLS-1$
		}
		if (model.getBooleanProperty(J2EEProjectCreationDataModel.CREATE_DEFAULT_FILES))
			createDeploymentDescriptor(monitor);
		IRuntime runtime = model.getServerTargetDataModel().getRuntimeTarget();
		if (runtime != null)
			ServerCore.getProjectProperties(project).setRuntimeTarget(runtime, monitor);
	}

	/** Writes ejbModule/META-INF/ejb-jar.xml for the chosen EJB version, with no beans, unless there is one. */
	protected void createDeploymentDescriptor(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
			InterruptedException {
		IProject project = getProject();
		IFolder metaInf = project.getFolder(EJBNatureRuntime.MODULE_FOLDER + "/META-INF"); //$NON-NLS-1$
		IFile descriptor = metaInf.getFile("ejb-jar.xml"); //$NON-NLS-1$
		if (descriptor.exists())
			return;
		if (!metaInf.exists())
			metaInf.create(true, true, monitor);
		int version = operationDataModel.getIntProperty(J2EEModuleCreationDataModel.J2EE_MODULE_VERSION);
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		if (version == 11)
			xml.append("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n<ejb-jar>\n"); //$NON-NLS-1$
		else if (version == 20)
			xml.append("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">\n<ejb-jar>\n"); //$NON-NLS-1$
		else
			xml.append("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\">\n"); //$NON-NLS-1$
		xml.append("\t<display-name>").append(project.getName()).append("</display-name>\n</ejb-jar>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			descriptor.create(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")), true, monitor); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new InvocationTargetException(e);
		}
	}
}
