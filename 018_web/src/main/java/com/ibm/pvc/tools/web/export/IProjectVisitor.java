/*
 * Receives traversal entries, either as workspace resources or as raw bytes, each paired with its
 * destination path inside the archive.
 */
package com.ibm.pvc.tools.web.export;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Interface for visitor of project traversal
 */
public interface IProjectVisitor {
	
	public void visit(IResource resource, IPath uri) throws CoreException;
	public void visit(byte buffer[], IPath uri) throws CoreException;

}
