package com.ibm.pvc.tools.bde.project;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModel;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.internal.core.TargetPlatformHelper;
import org.eclipse.pde.internal.core.converter.PDEPluginConverter;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.core.util.PropertiesUtil;
import org.eclipse.pde.internal.ui.wizards.plugin.ClasspathComputer;
import org.eclipse.pde.internal.ui.wizards.tools.ConvertedProjectsPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Converts a project into a PDE plug-in within a single workspace modify operation.
 */
public class ConvertProjectToPluginOperation extends WorkspaceModifyOperation {

	private IProject project;
	private boolean isBuildPathUpdated;
	
	public ConvertProjectToPluginOperation(IProject project, boolean isBuildPathUpdated) {
		this.project = project;
		this.isBuildPathUpdated = isBuildPathUpdated;	
	}
	
	/**
	 * Order: PDE conversion, which writes build.properties where there is none, then a few more
	 * build.properties fields, the build path update only when requested, and the bundle structure
	 * last.
	 */
	protected void execute(IProgressMonitor monitor)throws CoreException, InvocationTargetException, InterruptedException {
		
		// WTP web and EJB projects get an empty build.properties first, which PDE's conversion then
		// leaves as it is; their contents are not changed here.
		boolean wtpProject = project.hasNature("com.ibm.wtp.web.WebNature") || project.hasNature("com.ibm.wtp.ejb.EJBNature"); //$NON-NLS-1$ //$NON-NLS-2$
		if (wtpProject)
			addBuildProperties(monitor);
		
		//Add the PDE project bits
		new ConvertedProjectsPage(new IProject[] {project}, new Vector()).convertProject(project, monitor);
		if (!wtpProject)
			//Add a few more fields to the build.properties file that PDE wrote (source folders, output, bin.includes)
			updateBuildPropertiesFile();
		if (isBuildPathUpdated){
			//Optionally let PDE update the build path as well: add the plug-in dependencies container
			IJavaProject javaProject = JavaCore.create(project);
			List entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
			if (!entries.contains(ClasspathComputer.createContainerEntry()))
				entries.add(ClasspathComputer.createContainerEntry());
			javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), monitor);
		}
		
		//Now add the bundle structure (METAINF folder, MANIFEST.MF, plugin.xml)
		addBundleStructure(monitor);	
	}
	
	private void addBuildProperties(IProgressMonitor monitor) throws CoreException{
		IFile buildProps = project.getFile("build.properties"); //$NON-NLS-1$
		if (!buildProps.exists()){
			// An empty file is created only when none exists; an existing file is left alone.
			buildProps.create(new ByteArrayInputStream(new byte[0]), false, monitor);
		}
	}
	
	private void addBundleStructure(IProgressMonitor monitor) throws CoreException{
		// Runs only when there is no manifest yet. It converts plugin.xml to OSGi format, then
		// reloads plugin.xml and strips it.
		if (!project.exists(new Path("META-INF/MANIFEST.MF"))){ //$NON-NLS-1$
			PDEPluginConverter.convertToOSGIFormat(project, TargetPlatformHelper.getTargetVersionString(), null, new SubProgressMonitor(monitor, 1));
			
			WorkspacePluginModel model = new WorkspacePluginModel(project.getFile("plugin.xml"), false); //$NON-NLS-1$
			trimPluginModel(model.getPluginBase());
			model.save();		
		}		
	}
	
	/**
	 * The model must be an IPlugin, not a fragment. Header values are cleared and every import and
	 * library is removed; extensions are left untouched.
	 */
	private void trimPluginModel(IPluginBase model) throws CoreException{
		model.setId(null);
		model.setVersion(null);
		model.setName(null);
		model.setProviderName(null);
		model.setSchemaVersion("3.0"); //$NON-NLS-1$
		((IPlugin)model).setClassName(null);
		
		IPluginImport[] deps = model.getImports();
		// Loops over arrays fetched before removal starts, so no entry is skipped.
		for (int i=0; i < deps.length; i++){
			model.remove(deps[i]);
		}
		IPluginLibrary[] libraries = model.getLibraries();
		for (int i=0; i < libraries.length; i++){
			model.remove(libraries[i]);
		}
	}
	
	/*
	 * Adds META-INF/ and plugin.xml to bin.includes in build.properties, keeping what it lists.
	 */
	private void updateBuildPropertiesFile() {
		// A CoreException is passed on as an unchecked exception so that the conversion fails.
		try {
			IBuildModel model = new WorkspaceBuildModel(project.getFile("build.properties")); //$NON-NLS-1$
			IBuild build = model.getBuild();
	
			IBuildEntry entry = build.getEntry(IBuildEntry.BIN_INCLUDES);
			if (entry == null) {
				entry = model.getFactory().createEntry(IBuildEntry.BIN_INCLUDES);
				build.add(entry);
			}
			if (!entry.contains("META-INF/")) //$NON-NLS-1$
				entry.addToken("META-INF/"); //$NON-NLS-1$
			if (!entry.contains("plugin.xml")) //$NON-NLS-1$
				entry.addToken("plugin.xml"); //$NON-NLS-1$
			writeBuild(build, project.getFile("build.properties")); //$NON-NLS-1$
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	private void writeBuild(IBuild build, IFile file) throws CoreException {
		// Rewrites the whole file from every build entry, using the platform default encoding.
		// Nothing is written if the file does not exist.
		StringBuffer buffer = new StringBuffer();
		IBuildEntry[] entries = build.getBuildEntries();
		for (int i = 0; i < entries.length; i++) {
			StringWriter writer = new StringWriter();
			PropertiesUtil.writeKeyValuePair("", entries[i].getName(), Collections.enumeration(Arrays.asList(entries[i].getTokens())), new PrintWriter(writer)); //$NON-NLS-1$
			buffer.append(writer.toString());
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer.toString()
				.getBytes());
		if (file.exists()) {
			file.setContents(stream, true, true, null);
		}
	}
	
}
