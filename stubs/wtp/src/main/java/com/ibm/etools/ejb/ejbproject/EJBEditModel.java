// Stand-in for the J2EE tooling's EJB edit model (com.ibm.etools.ejb.ejbproject.EJBEditModel).
package com.ibm.etools.ejb.ejbproject;

import com.ibm.etools.ejb.EJBJar;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

/** Read access to a project's ejb-jar.xml, parsed on first use. */
public class EJBEditModel {

	private final IFile descriptor;
	private EJBJar ejbJar;

	EJBEditModel(IFile descriptor) {
		this.descriptor = descriptor;
	}

	/** The descriptor's model, or null when the project has no readable ejb-jar.xml. */
	public EJBJar getEJBJar() {
		if (ejbJar == null && descriptor.exists()) {
			try {
				InputStream in = descriptor.getContents(true);
				try {
					ejbJar = EJBJar.read(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// not readable: no model
			}
		}
		return ejbJar;
	}

	public void releaseAccess(Object accessor) {
		ejbJar = null;
	}
}
