/*
 * Imports a bundle from a temporary folder into the workspace and turns it into a bundle-based EJB
 * project. execute runs the steps in order. importBundle sets the project field, and each later
 * step works on that project. createEJBProject sets hasModuleFolder when the imported project
 * already has an ejbModule folder; the anonymous creation operation then restores that folder
 * instead of generating a new descriptor. The later steps sync the Java build path with the
 * manifest and add the src- folders. Finally they add the plug-in nature, run the conversion and
 * add the builder and server runtime.
 */
package com.ibm.pvc.tools.txn.operation.project;

import com.ibm.etools.ejb.operations.EJBProjectCreationOperation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectCreationDataModel;
import com.ibm.pvc.tools.txn.model.project.ESEJBProjectImportDataModel;
import com.ibm.pvc.tools.txn.util.FileUtil;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.web.server.core.ServerUtils;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PDEState;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.core.util.CoreUtility;
import org.eclipse.pde.internal.ui.wizards.imports.PluginImportOperation;
import org.eclipse.pde.internal.ui.wizards.plugin.ClasspathComputer;

/**
 * 
 * ESBundle project import operation
 * 
 */
public class ESEJBProjectImportOperation extends WTPOperation implements IESEJBConstants{

	private ESEJBProjectImportDataModel esImportModel=null;
	IProject project = null;
	boolean hasModuleFolder = false;
	
	public ESEJBProjectImportOperation(WTPOperationDataModel model) {
		// The model is not passed to the superclass; it is kept only in esImportModel, and the
		// cast needs an ESEJBProjectImportDataModel.
		super();
		esImportModel=(ESEJBProjectImportDataModel)model;
	}

	protected void execute(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
		
		// Any exception from the steps, including cancellation, is printed and passed on to the
		// caller, so execute does not return normally when a step stops part way.
		try {
			monitor.beginTask(Messages.getString("ESEJBProjectImportOperation.0"), 5);
			importBundle(monitor);
			monitor.worked(1);
			
			if (project != null) {
				// Setting the property to null removes the external-project marker from the newly
				// imported project.
				project.setPersistentProperty(
					PDECore.EXTERNAL_PROJECT_PROPERTY,
					null);
			}
			monitor.worked(1);
			createEJBProject(monitor);
			monitor.worked(1);
			updateProjectBuildPath(monitor);
			monitor.worked(1);
			convertToWCTProject(monitor);
			monitor.worked(1);
			monitor.done();
		} catch (CoreException e) {
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Any other exception, such as one from importBundle, which declares Exception, is
			// wrapped so that execute keeps its declared exceptions.
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}
	}

	private void importBundle(IProgressMonitor monitor) throws Exception {
		// Create plugin import operation
		PluginImportOperation.IImportQuery replaceQuery = new PluginImportOperation.IImportQuery() {

			// This one query object answers both prompts given to the import operation below, so
			// an existing project is always overwritten.
			public int doQuery(String message) {
				// always replace an existing project
				return YES;
			}
		};

		// Path of the unpacked bundle folder; new File throws NullPointerException if the property
		// is null, and execute then wraps that exception.
		String location = esImportModel.getStringProperty("ESEJBProjectImportDataModel.TMP_PLUGIN_FOLDER");
		ExternalPluginModel model = new ExternalPluginModel();
		File tmpFile = new File(location);
		// A state with no target URLs is built only to parse this single bundle folder, which gets
		// the state's next free id.
		PDEState state = new PDEState(new URL[0], false, new NullProgressMonitor());
		model.load(state.addBundle(tmpFile, state.getNextId()), state);
		IPluginModelBase[] models = new IPluginModelBase[] { model };
		int style = PluginImportOperation.IMPORT_WITH_SOURCE;

		PluginImportOperation op = new PluginImportOperation(models, style, replaceQuery, replaceQuery);
		
		IProgressMonitor w1 = new SubProgressMonitor(monitor, 2);
		op.run(w1);
		w1.worked(1);
		
		// The workspace project takes the plugin id as its name; for example, id com.acme.orders
		// gives project com.acme.orders.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(
						model.getPluginBase().getId());

		File srcManifest = new File(tmpFile, "META-INF/MANIFEST.MF");
		File targetManifest = project.getFile("META-INF/MANIFEST.MF").getLocation().toFile();
		// After the import, the project's manifest is overwritten with the one from the temporary
		// folder.
		FileUtil.cp(srcManifest,targetManifest);	

		w1.worked(1);
		w1.done();		
	}	

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void createEJBProject(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {

		final IFolder ejbModuleFolder = project.getFolder("ejbModule");
		if (ejbModuleFolder.exists()) {
			// Moves the imported ejbModule aside before EJB creation makes its own folder;
			// hasModuleFolder tells the override below to swap it back.
			ejbModuleFolder.move(new Path("ejbModule_bak"), true, monitor);
			hasModuleFolder = true;
		}
		String projectName = project.getName();
		ESEJBProjectCreationDataModel esCreationModel =
			esImportModel.getESCreationModel();
		// The creation model gets the imported project's name, so EJB creation works on that
		// project rather than a new one.
		esCreationModel.setProperty(
			"ProjectCreationDataModel.PROJECT_NAME",
			projectName);

		EJBProjectCreationOperation dataModelOp =
			new EJBProjectCreationOperation(esCreationModel) {
			protected void createDeploymentDescriptor(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
				// If there was a ejbModule folder in imported projcet, we need
				// to swap it back after create new project ejbModule folder.
				if(hasModuleFolder) {
					// 1. remove new created ejbModule folder
					ejbModuleFolder.delete(true, false, monitor);
					// 2. rename ejbModule_bak back to ejbModule
					IFolder bakFolder = project.getFolder("ejbModule_bak");
					// force is true and keepHistory is false, so the backup takes the name
					// ejbModule even if workspace and disk differ.
					bakFolder.move(new Path("ejbModule"), true, false, monitor);
				} else {
					super.createDeploymentDescriptor(monitor);
				}
			}
		};
		IProgressMonitor w1 = new SubProgressMonitor(monitor, 1);
		dataModelOp.doRun(w1);
		w1.worked(1);
		w1.done();
	}

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void updateProjectBuildPath(IProgressMonitor monitor)
		throws CoreException {
		
		IProgressMonitor w1 = new SubProgressMonitor(monitor, 2);
		
		// sync classpath with manifest
		WorkspacePluginModel wModelManager = new WorkspacePluginModel(project.getFile("plugin.xml"), false);

		wModelManager.load();
		try {
			
			// A failure here is printed and passed on; the src- folders are then not added.
			ClasspathComputer.setClasspath(project, wModelManager);
			w1.worked(1);
		} catch (CoreException e) {
			e.printStackTrace();
			throw e;
		}

		// adding all src- folders into classpath,
		File projectFolder = project.getLocation().toFile();
		// Only directories named with a src- prefix are kept, for example src-gen but not src.
		File[] srcFolders = projectFolder.listFiles(new FileFilter() { 
			public boolean accept(File srcFile) { 
				if (srcFile.isDirectory() && srcFile.getName().startsWith("src-"))
					return true;
				else
					return false;
		    } });

		IJavaProject javaProject = JavaCore.create(project);
		// The new source entries go after the existing raw classpath, which keeps that classpath's
		// order.
		IClasspathEntry[] oldClasspath = javaProject.getRawClasspath();
		List classpathList = new ArrayList();
		for (int i = 0; i < oldClasspath.length; i++) {
			classpathList.add(oldClasspath[i]);
		}
			
		for (int i = 0; i < srcFolders.length; i++) {
			String folderName = srcFolders[i].getName();
			classpathList.add(
				JavaCore.newSourceEntry(project.getFullPath().append(folderName)));
		}			
			
		IPath binFolderPath = project.getFullPath().append("bin");
		IClasspathEntry[] newClasspath = new IClasspathEntry[classpathList.size()];
		int i = 0;
		Iterator it = classpathList.iterator();
		while (it.hasNext()) {
			newClasspath[i++] = (IClasspathEntry) it.next();
		}
			
		// The same call sets the output folder to bin under the project.
		javaProject.setRawClasspath(newClasspath, binFolderPath, null);
		w1.worked(1);
		w1.done();
	}

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void convertToWCTProject(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException, CoreException {

		IProgressMonitor w1 = new SubProgressMonitor(monitor, 2);
		
		try {
			
			// The nature is added only when missing; a failure is printed and the conversion still
			// runs.
			if (!project.hasNature("org.eclipse.pde.PluginNature")) {
				CoreUtility.addNatureToProject(project, "org.eclipse.pde.PluginNature", null);
				w1.worked(1);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// The profile and settings are read with the same keys that the creation operation uses.
		ApplicationProfile profile=(ApplicationProfile)esImportModel.getProperty("ESEJBBundleDataModel_APPLICATION_PROFILE");
		ProjectSettings settings=(ProjectSettings)esImportModel.getProperty("ESEJBBundleDataModel_PROJECT_SETTING");

		ESConvertProjectOperation op = new ESConvertProjectOperation(project,profile,settings);
		op.run(w1);
		w1.worked(1);
		w1.done();

		// Same builder id that ESEJBConvertOperation adds, so imported and converted projects
		// build the same way.
		ProjectUtility.addBuilderToProject(project,"com.ibm.pvc.tools.txn.WCTEJBProjectBuilder");

		ServerUtils.setProjectRuntimeToMatchProfile(project);
	}
}
