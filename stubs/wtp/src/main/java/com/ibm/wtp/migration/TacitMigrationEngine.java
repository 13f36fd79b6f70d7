// Stand-in for the J2EE tooling's project migration (com.ibm.wtp.migration.TacitMigrationEngine).
package com.ibm.wtp.migration;

import com.ibm.itp.wt.nature.WebNatureRuntime;
import com.ibm.wtp.common.operation.WTPOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Brings projects of an older tooling level to the current one: a web project without web settings gets them
 * written from what the older level implied (context root = project name, content folder WebContent).
 */
public class TacitMigrationEngine {

	public static WTPOperation newMigrationOperation(final IProject[] projects) {
		return new WTPOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				for (int i = 0; i < projects.length; i++) {
					WebNatureRuntime web = projects[i].isOpen() ? WebNatureRuntime.getRuntime(projects[i]) : null;
					if (web != null && !web.hasSettings())
						web.setSettings(web.getContextRoot(), web.getRootPublishableFolder().getName());
				}
			}
		};
	}
}
