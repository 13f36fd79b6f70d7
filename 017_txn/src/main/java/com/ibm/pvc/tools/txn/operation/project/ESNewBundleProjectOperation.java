/*
 * Turns the model's target project into an EJB bundle project, reading every setting from the
 * target project and the plug-in field data that the model holds under one property key. execute
 * runs a fixed sequence: it adds natures, the source folder and the builder, then sets the Java
 * classpath and optionally generates the activator class. After that it writes plugin.xml and
 * converts it to META-INF/MANIFEST.MF, creates build.properties, and finally opens the manifest in
 * an editor on the UI thread. Apart from fGenerator, the steps share only the model and the
 * project on disk.
 */
package com.ibm.pvc.tools.txn.operation.project;

import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.model.project.ESEJBBundleDataModel;
import com.ibm.pvc.tools.txn.util.EJBPluginClassCodeGenerator;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.wtp.common.operation.WTPOperation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModelFactory;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.core.plugin.IPluginReference;
import org.eclipse.pde.internal.core.ClasspathHelper;
import org.eclipse.pde.internal.core.TargetPlatformHelper;
import org.eclipse.pde.internal.core.converter.PDEPluginConverter;
import org.eclipse.pde.internal.core.util.CoreUtility;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.wizards.plugin.ClasspathComputer;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.pde.internal.ui.wizards.templates.PluginReference;
import org.eclipse.pde.ui.IFieldData;
import org.eclipse.pde.ui.IPluginFieldData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Sets up the EJB bundle project: natures, classpath, plug-in class,
 * manifest and build.properties, then opens the manifest in the editor.
 */
public class ESNewBundleProjectOperation extends WTPOperation implements
		IESEJBConstants {

	/**
	 * Supplies the target project and the field data; it is set once by the constructor and read
	 * by every step.
	 */
	private ESEJBBundleDataModel esModle;
	/**
	 * Holds the activator generator only after generateTopLevelPluginClass has run, and stays null
	 * when no class is requested.
	 */
	EJBPluginClassCodeGenerator fGenerator = null;

	/**
	 * Constructor for ESNewBundleProjectOperation.
	 */
	public ESNewBundleProjectOperation(ESEJBBundleDataModel esModle) {
		this.esModle = esModle;
	}

	/**
	 * @see WTPOperation#execute(IProgressMonitor)
	 */
	protected void execute(IProgressMonitor monitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		// Five units of work are declared, matching the five worked(1) calls below.
		monitor.beginTask(PDEUIMessages.NewProjectCreationOperation_creating,
				5); //$NON-NLS-1$
		// Natures and the source folder are set up first, because the classpath step then
		// configures this project as a Java project.
		IProject project = updateProject(monitor);
		monitor.worked(1);
		monitor
				.subTask(PDEUIMessages.NewProjectCreationOperation_setClasspath); //$NON-NLS-1$
		updateClasspath(monitor);
		monitor.worked(1);
		// The field data is fetched again here rather than shared. The instanceof test also covers
		// a null property, in which case no class is generated.
		IFieldData data = (IFieldData) esModle
				.getProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA");
		if (data instanceof IPluginFieldData
				&& ((IPluginFieldData) data).doGenerateClass()) {
			generateTopLevelPluginClass(monitor);
		}
		monitor
				.subTask(PDEUIMessages.NewProjectCreationOperation_manifestFile); //$NON-NLS-1$
		generateManifest(project, monitor);
		monitor.worked(1);

		// create the build.propertes file
		createBuildPropertiesFile(monitor);
		monitor.worked(1);
		// The editor is opened last, so MANIFEST.MF already carries the singleton header written
		// by generateManifest.
		openFileWithNewEditor(monitor);
		monitor.worked(1);
		monitor.done();
	}

	// Writes out the plug-in activator class
	private void generateTopLevelPluginClass(IProgressMonitor monitor)
			throws CoreException {

		IProject targetProject = esModle.getTargetProject();
		PluginFieldData data = (PluginFieldData) esModle
				.getProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA");
		// The generator writes the class named in the field data into the target project and is
		// kept in fGenerator.
		fGenerator = new EJBPluginClassCodeGenerator(targetProject, data
				.getClassname(), data);
		fGenerator.generate(monitor);

	}

	// Creates the build.propertes file if it does not exist yet
	private void createBuildPropertiesFile(IProgressMonitor monitor)
			throws CoreException {
		monitor
				.subTask(PDEUIMessages.NewProjectCreationOperation_buildPropertiesFile);
		IProject targetProject = esModle.getTargetProject();

		// An existing build.properties is left untouched, so running the operation again does not
		// overwrite its contents.
		IFile file = targetProject.getFile("build.properties");
		if (!file.exists()) {
			
			WorkspaceBuildModel model = new WorkspaceBuildModel(file);
			IBuild build = model.getBuild();
			IBuildModelFactory factory = model.getFactory();

			// bin.includes packs plugin.xml, the META-INF/ folder and the deployed-ejb.jar library
			// into the built bundle.
			IBuildEntry entry = factory.createEntry(IBuildEntry.BIN_INCLUDES);
			entry.addToken("plugin.xml");
			entry.addToken("META-INF/");
			entry.addToken("deployed-ejb.jar");
			build.add(entry);

			// These entries pair the deployed-ejb.jar library with its sources in ejbModule/ and
			// its class files in bin/. addTrailingSeparator turns "ejbModule" into "ejbModule/".
			IBuildEntry sourceEntry = factory
					.createEntry(IBuildEntry.JAR_PREFIX
							+ "deployed-ejb.jar");
			IBuildEntry outputEntry = factory
					.createEntry(IBuildEntry.OUTPUT_PREFIX
							+ "deployed-ejb.jar");
			sourceEntry
					.addToken(new Path("ejbModule")
							.addTrailingSeparator().toString());
			outputEntry
					.addToken(new Path("bin")
							.addTrailingSeparator().toString());
			build.add(sourceEntry);
			build.add(outputEntry);

			PrintWriter pw = null;
			try {
				// The model is written straight to the file's location on disk through java.io,
				// not through the workspace resource API, so the workspace does not yet know the
				// file.
				File f = file.getRawLocation().toFile();
				FileWriter writer = new FileWriter(f);
				pw = new PrintWriter(writer);
				build.write("", pw); //$NON-NLS-1$
				pw.flush();
			} catch (IOException e) {
				// An I/O failure is rethrown as a CoreException with ERROR severity under the PDE
				// plug-in id, keeping the original exception as its cause.
				throw new CoreException(new Status(IStatus.ERROR, PDEPlugin
						.getPluginId(), IStatus.OK, e.getMessage(), e));
			} finally {
				if (pw != null)
					pw.close();
			}
			// The refresh makes the workspace pick up the file written outside it; without it the
			// new build.properties would be out of sync.
			targetProject.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
	}

	/**
	 * Prepares the project itself: it always adds the plug-in nature, adds the Java nature and the
	 * source folder only for non-simple data, and adds the EJB project builder in every case. It
	 * returns the same target project the model holds.
	 */
	private IProject updateProject(IProgressMonitor monitor)
			throws CoreException {
		monitor
				.subTask(PDEUIMessages.NewProjectCreationOperation_project); //$NON-NLS-1$
		IProject targetProject = esModle.getTargetProject();
		PluginFieldData data = (PluginFieldData) esModle
				.getProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA");
		if (!targetProject.hasNature("org.eclipse.pde.PluginNature"))
			CoreUtility.addNatureToProject(targetProject, "org.eclipse.pde.PluginNature",
					null);
		// A simple plug-in carries no Java code, so it gets neither the Java nature nor a source
		// folder.
		if (!data.isSimple() && !targetProject.hasNature(JavaCore.NATURE_ID))
			CoreUtility.addNatureToProject(targetProject, JavaCore.NATURE_ID,
					null);
		// A blank or whitespace-only name creates no folder. getSourceFolderName must not return
		// null here when the data is not simple.
		if (!data.isSimple() && data.getSourceFolderName().trim().length() > 0) {
			IFolder sourceFolder = targetProject.getFolder(data
					.getSourceFolderName());
			if (!sourceFolder.exists())
				CoreUtility.createFolder(sourceFolder);
		}
		
		// Add WCT EJB Project Builder
		ProjectUtility.addBuilderToProject(targetProject, "com.ibm.pvc.tools.txn.WCTEJBProjectBuilder");		

		return targetProject;
	}

	/**
	 * Builds plugin.xml in memory, saves it and converts it to an OSGi MANIFEST.MF, then marks the
	 * bundle as a singleton. It then strips the header values, imports and libraries back out of
	 * plugin.xml, so they end up in the manifest.
	 */
	private void generateManifest(IProject project, IProgressMonitor monitor)
			throws CoreException {
		PluginFieldData data = (PluginFieldData) esModle
				.getProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA");
		WorkspacePluginModel model = new WorkspacePluginModel(project
				.getFile("plugin.xml"), false); //$NON-NLS-1$
		IPluginBase pluginBase = model.getPluginBase();
		pluginBase.setSchemaVersion("3.0"); //$NON-NLS-1$
		pluginBase.setId(data.getId());
		pluginBase.setVersion(data.getVersion());
		pluginBase.setName(data.getName());
		pluginBase.setProviderName(data.getProvider());
		// Without a generated class the bundle still gets an activator, the fixed GenericActivator
		// class.
		if (((IPluginFieldData) data).doGenerateClass())
			((IPlugin) pluginBase)
					.setClassName(((IPluginFieldData) data).getClassname());
		else
			((IPlugin) pluginBase)
					.setClassName("com.ibm.pvc.txncontainer.GenericActivator");
		// Only non-simple bundles declare a library, which is named by the field data and
		// exported.
		if (!data.isSimple()) {
			IPluginLibrary library = model.getPluginFactory().createLibrary();
			library.setName(data.getLibraryName());
			library.setExported(true);
			pluginBase.add(library);
		}
		// Each reference becomes an import with its id, version and match rule copied over;
		// getReferences supplies four, none with a version.
		IPluginReference[] references = getReferences();
		for (int i = 0; i < references.length; i++) {
			IPluginReference ref = references[i];
			IPluginImport iimport = model.getPluginFactory().createImport();
			iimport.setId(ref.getId());
			iimport.setVersion(ref.getVersion());
			iimport.setMatch(ref.getMatch());
			pluginBase.add(iimport);
		}
		// This save must come before the conversion, because the converter works from plugin.xml
		// in the project.
		model.save();
		PDEPluginConverter.convertToOSGIFormat(project, TargetPlatformHelper.getTargetVersionString(),
				ClasspathHelper.getDevDictionary(model), new SubProgressMonitor(monitor, 1));
		// plugin.xml has no extensions yet, so the converter wrote no singleton directive; the builder then
		// declares the JNDI bindings there, which the runtime's extension registry reads only from a singleton
		BundleManifest manifest = new BundleManifest(project);
		// For an id of my.ejb.bundle, the header named by BUNDLE_ID becomes
		// my.ejb.bundle;singleton:=true, replacing the value the converter wrote.
		manifest.setFieldValue(BUNDLE_ID, data.getId() + ";singleton:=true");
		manifest.update();
		// Clearing these fields removes from plugin.xml the header values that now live in
		// MANIFEST.MF.
		pluginBase.setId(null);
		pluginBase.setVersion(null);
		pluginBase.setName(null);
		pluginBase.setProviderName(null);
		((IPlugin) pluginBase).setClassName(null);

		// Remove imports
		IPluginImport[] iimports = pluginBase.getImports();
		// Imports and libraries are copied into arrays before removal, so removing entries does
		// not disturb the loop.
		for (int i = 0; i < iimports.length; i++) {
			pluginBase.remove(iimports[i]);
		}

		// Remove library
		IPluginLibrary[] libraries = pluginBase.getLibraries();
		for (int i = 0; i < libraries.length; i++) {
			pluginBase.remove(libraries[i]);
		}
		// The second save writes the stripped plugin.xml, which still carries the schema version
		// set above.
		model.save();
	}

	/**
	 * Lists the bundles every generated manifest imports: org.eclipse.core.runtime plus three
	 * com.ibm.pvc bundles, each with no version and match rule NONE.
	 */
	private IPluginReference[] getReferences() {
		ArrayList refs = new ArrayList();
		refs.add(new PluginReference("org.eclipse.core.runtime", null,
				IPluginReference.NONE)); //$NON-NLS-1$ //$NON-NLS-2$
		refs.add(new PluginReference(
				"com.ibm.pvc.txncontainer.common", null, IPluginReference.NONE)); //$NON-NLS-1$ //$NON-NLS-2$
		refs
				.add(new PluginReference("com.ibm.pvc.txncontainer", //$NON-NLS-1$
						null, IPluginReference.NONE));
		refs.add(new PluginReference("com.ibm.pvc.ejb", null, //$NON-NLS-1$
				IPluginReference.NONE));

		return (IPluginReference[]) refs.toArray(new IPluginReference[refs
				.size()]);
	}

	/**
	 * Replaces the project's raw classpath in this order: ejbModule as a source folder, the
	 * optional source folder, the plug-in dependencies container, then the JRE. For source folder
	 * "src" in project P, the entries are /P/ejbModule, /P/src, the container and the JRE.
	 */
	private void updateClasspath(IProgressMonitor monitor)
			throws JavaModelException, CoreException {
		IProject targetProject = esModle.getTargetProject();
		PluginFieldData data = (PluginFieldData) esModle
				.getProperty("ESEJBBundleDataModel_PLUGIN_FIELD_DATA");
		IJavaProject javaProject = JavaCore.create(targetProject);
		String outputFolderName = data.getOutputFolderName();
		IPath outputPath = null;
		if (outputFolderName != null && outputFolderName.length() > 0)
			outputPath = targetProject.getFullPath().append(outputFolderName);
		javaProject.setOutputLocation(outputPath, null);
		ArrayList cp = new ArrayList();
		cp.add(JavaCore.newSourceEntry(targetProject.getFullPath().append(
				"ejbModule")));
		String sourceFolderName = data.getSourceFolderName();
		if (sourceFolderName != null && sourceFolderName.length() > 0)
			cp.add(JavaCore.newSourceEntry(targetProject.getFullPath().append(
					sourceFolderName)));
		cp.add(ClasspathComputer.createContainerEntry());
		cp.add(ClasspathComputer.createJREEntry(null));
		// The list is copied into an array because setRawClasspath takes an array.
		IClasspathEntry[] entries = new IClasspathEntry[cp.size()];
		int i = 0;
		for (Iterator iter = cp.iterator(); iter.hasNext();)
			entries[i++] = (IClasspathEntry) iter.next();
		javaProject.setRawClasspath(entries, null);
	}

	/**
	 * Shows the new MANIFEST.MF by selecting it in the active part and opening it in the bundle
	 * manifest editor. Without an active page it does nothing.
	 */
	private void openFileWithNewEditor(IProgressMonitor monitor) {
		final IFile file = esModle.getTargetProject().getFile(
				"META-INF/MANIFEST.MF");

		final IWorkbenchWindow window = PDEPlugin.getActiveWorkbenchWindow();
		final IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;

		// The active part is captured now, before the asynchronous runnable runs, so the reveal
		// targets the part that was active when the operation finished.
		final IWorkbenchPart focusPart = page.getActivePart();

		Display display = window.getShell().getDisplay();
		// asyncExec queues the work on the display's UI thread and returns at once, so this method
		// need not be called on that thread.
		display.asyncExec(new Runnable() {
			public void run() {

				// reveal the file in the active part
				if (focusPart instanceof ISetSelectionTarget) {
					// Only parts implementing ISetSelectionTarget can reveal a selection; for
					// other parts the editor is just opened.
					ISelection selection = new StructuredSelection(file);
					((ISetSelectionTarget) focusPart).selectReveal(selection);
				}

				try {
					page.openEditor(new FileEditorInput(file),
							"com.ibm.pvc.tools.bde.ui.manifest.BundleEditor");

				} catch (PartInitException e) {
				}
			}
		});
	}
}
