/*
 * Converts an existing project into a plug-in project as a single workspace-modifying operation.
 * execute runs the steps in a fixed order. First an empty build.properties is created if there is
 * none, then the project is converted, and then its build path is updated when requested. Last, if
 * META-INF/MANIFEST.MF is still absent, plugin.xml is converted to OSGi form, stripped of its
 * identity, imports and libraries, and saved.
 */
package com.ibm.pvc.tools.bde.project;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.internal.core.PDEPluginConverter;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.ui.wizards.tools.ConvertedProjectsPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConvertProjectToPluginOperation extends WorkspaceModifyOperation {
	
	private IProject project;
	private boolean isBuildPathUpdated;
	
	public ConvertProjectToPluginOperation(IProject project, boolean isBuildPathUpdated) {
		this.project = project;
		this.isBuildPathUpdated = isBuildPathUpdated;
	}

	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		addBuildProperties(monitor);
		ConvertedProjectsPage.convertProject(project, monitor);
		if (isBuildPathUpdated) {
			ConvertedProjectsPage.updateBuildPath(project, monitor);
		}
		addBundleStructure(monitor);
	}
	
	private void addBuildProperties(IProgressMonitor monitor) throws CoreException {
		final IFile buildProperties = project.getFile("build.properties");
		// An existing build.properties is left untouched; a missing one is created with no content
		// and with force set to false.
		if (!buildProperties.exists()) {
			final ByteArrayInputStream stream =	new ByteArrayInputStream(new byte[0]);
			buildProperties.create(stream, false, monitor);
		}
	}
	
	private void addBundleStructure(IProgressMonitor monitor) throws CoreException {
		// This step is skipped when a manifest already exists, so such a project keeps its
		// plugin.xml unchanged.
		if (!project.exists(new Path("META-INF/MANIFEST.MF"))) {
			PDEPluginConverter.convertToOSGIFormat(project, "plugin.xml", new SubProgressMonitor(monitor, 1));
			WorkspacePluginModel model = new WorkspacePluginModel(project.getFile("plugin.xml"));
			trimPluginModel(model.getPluginBase());
			model.save();
		}
	}
	
	/**
	 * base must be an IPlugin, or the cast throws ClassCastException. The import and library
	 * arrays are fetched before removal starts, so each element is removed once while the loop
	 * walks the earlier snapshot.
	 */
	private void trimPluginModel(IPluginBase base) throws CoreException {
		base.setId(null);
		base.setVersion(null);
		base.setName(null);
		base.setProviderName(null);
		base.setSchemaVersion("3.0");
		((IPlugin)base).setClassName(null);
		IPluginImport[] imports = base.getImports();
		for (int i = 0; i < imports.length; i++)
			base.remove(imports[i]);
		IPluginLibrary[] libraries = base.getLibraries();
		for (int i = 0; i < libraries.length; i++)
			base.remove(libraries[i]);
	}	
	
}
