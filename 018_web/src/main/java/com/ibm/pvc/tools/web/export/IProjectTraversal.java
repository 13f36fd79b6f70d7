/*
 * Supplies the manifest for an archive and walks a project, passing each entry to an
 * IProjectVisitor.
 */
package com.ibm.pvc.tools.web.export;

import java.util.jar.Manifest;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for project traversal.
 */
public interface IProjectTraversal {
	
	public Manifest getManifest();
	public void accept(IProjectVisitor visitor) throws CoreException, WabException;
	

}
