/*
 * Writes an activator class from a qualified class name and the plug-in wizard's field data, under
 * the project's source folder, in the folders its package implies. generate splits the name,
 * creates missing folders one segment at a time, builds the source text, encodes it in the
 * project's default charset, and creates or overwrites the file. The constructor only stores its
 * arguments; all the work happens in generate.
 */
package com.ibm.pvc.tools.txn.util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;

/**
 * Writes the activator class of a new EJB bundle into its source folder. The class extends
 * com.ibm.pvc.txncontainer.GenericActivator, which registers the bundle's EJB homes, so an EJB bundle with its
 * own activator still publishes its beans.
 */
public class EJBPluginClassCodeGenerator {

	private IProject project;
	private String qualifiedClassName;
	private PluginFieldData data;

	public EJBPluginClassCodeGenerator(IProject project, String qualifiedClassName, PluginFieldData data) {
		this.project = project;
		this.qualifiedClassName = qualifiedClassName;
		this.data = data;
	}

	/**
	 * Writes <source folder>/<package path>/<class>.java, creating its folders; an existing file is replaced.
	 */
	public IFile generate(IProgressMonitor monitor) throws CoreException {
		// Splits at the last dot: for "a.b.Activator", dot is 3, packageName is "a.b" and
		// className is "Activator"; with no dot, dot is -1, the package is empty and substring(0)
		// keeps the whole name.
		int dot = qualifiedClassName.lastIndexOf('.');
		String packageName = dot == -1 ? "" : qualifiedClassName.substring(0, dot); //$NON-NLS-1$
		String className = qualifiedClassName.substring(dot + 1);

		// Starts at the project root; a null or blank source folder name puts the package folders
		// directly under the project.
		IContainer folder = project;
		String sourceFolder = data.getSourceFolderName();
		if (sourceFolder != null && sourceFolder.trim().length() > 0)
			folder = createFolder(folder, sourceFolder.trim());
		if (packageName.length() > 0) {
			// split takes a regular expression, so the dot is escaped; "a.b" gives segments a and
			// b, each created inside the one before.
			String[] segments = packageName.split("\\."); //$NON-NLS-1$
			for (int i = 0; i < segments.length; i++)
				folder = createFolder(folder, segments[i]);
		}

		StringBuffer source = new StringBuffer();
		// A class in the default package gets no package line.
		if (packageName.length() > 0)
			source.append("package ").append(packageName).append(";\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		source.append("import org.osgi.framework.BundleContext;\n\n"); //$NON-NLS-1$
		source.append("import com.ibm.pvc.txncontainer.GenericActivator;\n\n"); //$NON-NLS-1$
		source.append("/**\n * The activator of the EJB bundle ").append(data.getId()) //$NON-NLS-1$
			.append(": GenericActivator registers its EJB homes.\n */\n"); //$NON-NLS-1$
		source.append("public class ").append(className).append(" extends GenericActivator {\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The generated start and stop only call the superclass, which gives the user a place for
		// code while keeping GenericActivator's behaviour.
		source.append("\tpublic void start(BundleContext context) {\n\t\tsuper.start(context);\n\t}\n\n"); //$NON-NLS-1$
		source.append("\tpublic void stop(BundleContext context) {\n\t\tsuper.stop(context);\n\t}\n}\n"); //$NON-NLS-1$

		IFile file = folder.getFile(new org.eclipse.core.runtime.Path(className + ".java")); //$NON-NLS-1$
		ByteArrayInputStream stream;
		try {
			// Encoded with the project's charset, so the bytes match the charset the workspace
			// decodes the file with.
			stream = new ByteArrayInputStream(source.toString().getBytes(project.getDefaultCharset()));
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception is wrapped as a CoreException, so callers handle a
			// single exception type.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.pvc.tools.txn", 0, e.getMessage(), e)); //$NON-NLS-1$
		}
		// With force true, setContents overwrites even when the workspace copy is out of sync with
		// the disk; keepHistory false keeps no local history of the old file.
		if (file.exists())
			file.setContents(stream, true, false, monitor);
		else
			file.create(stream, true, monitor);
		return file;
	}

	private IContainer createFolder(IContainer parent, String name) throws CoreException {
		IFolder folder = parent.getFolder(new org.eclipse.core.runtime.Path(name));
		// Existing folders are reused; force and local are true, and the null monitor reports no
		// progress.
		if (!folder.exists())
			folder.create(true, true, null);
		return folder;
	}
}
