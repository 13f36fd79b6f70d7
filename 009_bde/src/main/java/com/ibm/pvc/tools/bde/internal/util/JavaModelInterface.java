package com.ibm.pvc.tools.bde.internal.util;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;

/**
 * Shared access to the Java model of a project. Type lookups take an include mask of
 * IJavaSearchScope (SOURCES, APPLICATION_LIBRARIES, SYSTEM_LIBRARIES, ...) that limits the answer to
 * that part of the project's class path.
 */
public class JavaModelInterface {

	private static final JavaModelInterface instance = new JavaModelInterface();

	public static JavaModelInterface getJavaModelInterface() {
		return instance;
	}

	/**
	 * The raw class path entries of the project of the given kind (IClasspathEntry.CPE_*); empty
	 * when the project is no Java project.
	 */
	public IClasspathEntry[] getClasspathEntries(IProject project, int kind) {
		List result = new ArrayList();
		try {
			IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == kind)
					result.add(entries[i]);
			}
		} catch (JavaModelException e) {
			BdePlugin.logError(e.getMessage(), e);
		}
		return (IClasspathEntry[]) result.toArray(new IClasspathEntry[result.size()]);
	}

	/** The type with this fully qualified name on the project's class path, or null. */
	public IType findTypeOnClasspath(String name, IProject project, int includeMask) {
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IType type = javaProject.findType(name);
			if (type != null && scope(javaProject, includeMask).encloses(type))
				return type;
		} catch (JavaModelException e) {
			BdePlugin.logError(e.getMessage(), e);
		}
		return null;
	}

	/** The classes on the project's class path that implement or extend the given type. */
	public IType[] getImplementorsOf(IType type, IProject project, int includeMask) {
		List result = new ArrayList();
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IJavaSearchScope scope = scope(javaProject, includeMask);
			IType[] subtypes = type.newTypeHierarchy(javaProject, null).getAllSubtypes(type);
			for (int i = 0; i < subtypes.length; i++) {
				if (!subtypes[i].isInterface() && scope.encloses(subtypes[i]))
					result.add(subtypes[i]);
			}
		} catch (JavaModelException e) {
			BdePlugin.logError(e.getMessage(), e);
		}
		return (IType[]) result.toArray(new IType[result.size()]);
	}

	/** Every interface that the given type implements, directly or through its supertypes. */
	public IType[] getInterfacesImplementedBy(IType type, IProject project, int includeMask) {
		List result = new ArrayList();
		try {
			IJavaSearchScope scope = scope(JavaCore.create(project), includeMask);
			ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
			IType[] interfaces = hierarchy.getAllSuperInterfaces(type);
			for (int i = 0; i < interfaces.length; i++) {
				if (scope.encloses(interfaces[i]))
					result.add(interfaces[i]);
			}
		} catch (JavaModelException e) {
			BdePlugin.logError(e.getMessage(), e);
		}
		return (IType[]) result.toArray(new IType[result.size()]);
	}

	/**
	 * The project-relative paths of the project's files, skipping every file or folder whose
	 * name is one of excludedNames.
	 */
	public Vector findFilesForProject(IProject project, String[] excludedNames) {
		Vector result = new Vector();
		try {
			collectFiles(project, Arrays.asList(excludedNames), result);
		} catch (CoreException e) {
			BdePlugin.logError(e.getMessage(), e);
		}
		return result;
	}

	private void collectFiles(IContainer container, List excluded, Vector result) throws CoreException {
		IResource[] members = container.members();
		for (int i = 0; i < members.length; i++) {
			if (excluded.contains(members[i].getName()))
				continue;
			if (members[i] instanceof IFile)
				result.add(members[i].getProjectRelativePath().toString());
			else if (members[i] instanceof IContainer)
				collectFiles((IContainer) members[i], excluded, result);
		}
	}

	private IJavaSearchScope scope(IJavaProject javaProject, int includeMask) {
		return SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject }, includeMask);
	}
}
