package com.ibm.pvc.tools.txn.deploy.action;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.deploy.ExecCommand;
import com.ibm.pvc.tools.txn.deploy.IESDeployActionConstant;
import com.ibm.pvc.tools.txn.deploy.JarTask;
import com.ibm.pvc.tools.txn.util.FileUtil;
import com.ibm.pvc.tools.txn.util.Trace;
import com.ibm.wtp.emf.common.deploy.ICommand;
import com.ibm.wtp.emf.common.deploy.ICommandContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Deploy EJB Embedded Systems Implementation.
 */
public class ESDeployAction implements ICommand, IESEJBConstants, IESDeployActionConstant {

	// Logger messages
	private final static String MSG_ID_DEPLOY_COMPLETE = "CWPEC1202I";

	/** The root temp path */
	private IPath tempPath = new Path("temp");
	/** The ejb jar path */
	private IPath ejbJarPath = tempPath.append("ejb-jar.jar");
	/** The ejb bmp jar path */
	private IPath ejbBmpJarPath = tempPath.append("ejb-jar-bmp.jar");
	/** The ejb-jar.xml path */
	private IPath ejbJarXMLPath = new Path("ejbModule/META-INF/ejb-jar.xml");
	/** The ejb deploy xml path */
	private IPath ejbDeployXMLPath = new Path("ejbModule/META-INF/eejb_deploy.xml");
	/** The manifest path */
	private IPath manifestPath = new Path("META-INF/MANIFEST.MF");
	/** The plugin.xml path */
	private IPath pluginPath = new Path("plugin.xml");
	/** The deployed ejb jar self reference */
	private IPath deployedFilePath = new Path("deployed-ejb.jar");
	/** The build policy used */
	private IBuildPolicy policy = null;

	/**
	 * Constructor for ESDeployAction.
	 */
	public ESDeployAction() {
	}
	/**
	 * @see com.ibm.wtp.emf.common.deploy.ICommand#init(Object[])
	 */
	public void init(Object[] args) {
	}
	/**
	 * @see com.ibm.wtp.emf.common.deploy.ICommand#execute(IResource, IResourceDelta, ICommandContext)
	 */
	public boolean execute(
		IResource selectedResource,
		IResourceDelta delta,
		ICommandContext context)
		throws CoreException {

		// Auto-refresh is switched off during deployment. When preferences are unavailable, prev
		// is false and the setting is never touched.
		final String PREF_REFRESH_ENABLED = "refresh.enabled"; 	//$NON-NLS-1$
		Preferences pluginPrefs = ResourcesPlugin.getPlugin().getPluginPreferences();
		boolean prev = (pluginPrefs != null) ? pluginPrefs.getBoolean(PREF_REFRESH_ENABLED) : false;
		
		// The setting is changed only when it was on, so the finally block restores exactly what
		// was changed and nothing else.
		try {
			// Turn off auto-refresh before deployment
			if (pluginPrefs != null && prev) {
				pluginPrefs.setValue(PREF_REFRESH_ENABLED, false);
				ResourcesPlugin.getPlugin().savePluginPreferences();
			}
			// Default policy when setBuildPolicy was not called, since doExecute reads
			// policy.isSourceIncluded() without a null check.
			if (policy == null) {
				policy = new BuildPolicy();
			}
			return doExecute(selectedResource, delta, context);
		} finally {
			// Restore auto-refresh after deployment
			if (pluginPrefs != null && prev) {
				// Runs even when doExecute throws, so auto-refresh is never left disabled by a
				// failed deployment.
				pluginPrefs.setValue(PREF_REFRESH_ENABLED, true);
				ResourcesPlugin.getPlugin().savePluginPreferences();
			}
		}

	}
	/**
	 * Performs the deployment once auto-refresh has been disabled.
	 * 
	 * @param selectedResource
	 * @param delta
	 * @param context
	 * @return true when the deployment has run
	 * @throws CoreException
	 */
	private boolean doExecute(
		IResource selectedResource,
		IResourceDelta delta,
		ICommandContext context)
		throws CoreException {

		Trace.trace("start doExecute ..."); //$NON-NLS-1$
			
		// Validation throws before anything is cleaned, so a project missing a required file keeps
		// its output folder intact.
		final IProject project = selectedResource.getProject();
		
		// validate contents of Manifest.MF and ejb-jar.xml
		validateProjectFiles(project);

		// define the status
		IStatus status = null;
		// define a constant for the progressMonitor
		IProgressMonitor monitor = null;
		// define the context for the build
		if (context == null)
			monitor = new NullProgressMonitor();
		else
			monitor = context.getProgressMonitor();
			
		// A context may supply a null monitor, and every later step calls the monitor unguarded.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		// Try clearing deployment status flag on project
		setDeployErrorMarker(project, false);

		//
		// Force clean project and then build project
		//
		try {
			// Clean the project first
			cleanProject(project, monitor);
			// A clean or build failure is only logged; deployment still goes on with whatever
			// output exists.
			monitor.worked(1);

			// Build the project
			buildProject(project, monitor);
			monitor.worked(1);
		}
		catch (Exception ex1) {
			TxnPlugin.logError(
				"Unable to build project on deploy: " + project.getName(),
				ex1);
		}

		// If a build file already exists, use it (do not override)
		IFile buildFile = project.getFile("ejb-build.xml");
		// A project-supplied ejb-build.xml replaces the whole built-in zip, deploy and manifest
		// sequence.
		if (buildFile.exists()) {
			String buildFilePath =
				buildFile.getLocation().toString();
			AntRunner runner = new AntRunner();
			runner.setBuildFileLocation(buildFilePath);
			// The Ant build writes the same deploy.log.txt that deployCompleted and the error
			// marker use.
			String args = "-logfile deploy.log.txt";
			if (policy.isSourceIncluded())
				args += " -DincludeSource=true";
			runner.setArguments(args);
			runner.addBuildLogger("org.apache.tools.ant.DefaultLogger");
			runner.setMessageOutputLevel(3);
			
			monitor.beginTask(Messages.getString("ESDeployAction.14"), 1); //$NON-NLS-1$
			boolean deployFailure = false;
			try {				
				runner.run(monitor);
			}
			catch(CoreException ce) {
				// An Ant failure is shown as a marker on deploy.log.txt, not thrown, and only if
				// that log already exists.
				setDeployErrorMarker(project, true);
				deployFailure = true;
			}
			
			 monitor.worked(1);

			// Refresh project contents
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			// If failure has not yet been set, check successful completion message in deploy log
			if (!deployFailure && !deployCompleted(project)) {
				// Reached when Ant returned normally but the log lacks MSG_ID_DEPLOY_COMPLETE.
				setDeployErrorMarker(project, true);
			} 
			
			// Returns true whether or not the Ant deployment succeeded; failure is reported only
			// through the marker.
			return true;
		}

		try {
			// finish the job
			try {
				IJavaProject javaProject = JavaCore.create(project);
				// Order matters. zipFirst writes temp/ejb-jar.jar, deployProject produces
				// deployed-ejb.jar, and the manifest update reads that jar after the refresh.
				monitor.beginTask(Messages.getString("ESDeployAction.0"), 10); //$NON-NLS-1$
				zipFirst(project, monitor);
				monitor.worked(1);
				deployProject(project, monitor);
				monitor.worked(5);
				refreshProject(project, monitor);
				monitor.worked(1);
				updateProjectManifestFromJar(project, monitor);
				monitor.worked(1);
				monitor.done();
			} catch (Exception ex2) {
				throw new CoreException(
					createErrorStatus(ex2.getMessage(), ex2));
			}
		} finally {
			// The temp folder holding ejb-jar.jar is removed on success and failure alike. The
			// refresh makes the workspace see the deletion.
			FileUtil.rm(project.getFolder(tempPath).getLocation().toFile());
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException ce) {
				throw ce;
			}
		}

		return true;
	}

	/**
	 * Update the project manifest from the manifest in the jar, this update occurs after the
	 * jar has been successfully deployed. The updated information is Export-Package, 
	 * Provide-Package, and Import-Package.
	 * 
	 * @param project the project selected
	 * @param monitor the progress monitor
	 */
	private void updateProjectManifestFromJar(
		IProject project,
		IProgressMonitor monitor) {

		monitor.subTask(Messages.getString("ESDeployAction.13")); //$NON-NLS-1$

		// check to see if the deployed jar file exists
		IFile jarFile = project.getFile(deployedFilePath);
		// Nothing is updated when the deployment produced no deployed-ejb.jar.
		if (!jarFile.exists())
			return;

		try {

			JarFile jar = new JarFile(jarFile.getLocation().toFile());
			Set importVector;
			Set exportVector;
			try {
				// get the manifest from the jar
				Manifest jm = jar.getManifest();
				BundleManifest jarManifest = new BundleManifest(jm);
				importVector = jarManifest.getImportPackages();
				exportVector = jarManifest.getListFieldValue("Export-Package");
			} finally {
				// The jar is closed before the project manifest is written.
				jar.close();
			}

			// create a manifest object for the project manifest 
			BundleManifest projectManifest = new BundleManifest(project);

			// set fields
			projectManifest.setImportPackages(importVector);
			projectManifest.setListFieldValue("Export-Package", exportVector);
			// The same export set is written to both Export-Package and Provide-Package.
			projectManifest.setListFieldValue("Provide-Package", exportVector);
			projectManifest.update();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refresh the project
	 * 
	 * @param project the project
	 * @param monitor the progress monitor
	 */
	private void refreshProject(IProject project, IProgressMonitor monitor) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validate the contents of Manifest.MF and the ejb-jar.xml
	 * 
	 * @param project the project
	 */
	private void validateProjectFiles(IProject project) throws CoreException {

		IFile file;
		// All three files must exist. The first missing one aborts deployment with its file name
		// in the message.
		IPath pathArray[] = new IPath[]{ manifestPath, ejbJarXMLPath, ejbDeployXMLPath }; 

		for (int i = 0; i < pathArray.length; i++) {
			file = project.getFile(pathArray[i]);
			if (!file.exists()) {
				IStatus status = createErrorStatus(Messages.getFormattedString("ESDeployAction.1", file.getName())); //$NON-NLS-1$
				throw new CoreException(status);
			}
		}
	}

	private IStatus createErrorStatus(Exception e) {
		return new Status(
			IStatus.ERROR,
			"com.ibm.pvc.tools.txn",
			0,
			Messages.getString("ESDeployAction.2"), //$NON-NLS-1$
			e);
	}

	/**
	 * msg is appended directly to the base message, with no separator added.
	 */
	private IStatus createErrorStatus(String msg, Exception e) {
		return new Status(
			IStatus.ERROR,
			"com.ibm.pvc.tools.txn",
			0,
			Messages.getString("ESDeployAction.2") + msg, //$NON-NLS-1$
			e);
	}

	private IStatus createErrorStatus(String msg) {
		return new Status(
			IStatus.ERROR,
			"com.ibm.pvc.tools.txn",
			0,
			Messages.getString("ESDeployAction.2") + msg, //$NON-NLS-1$
			null);
	}

	/**
	 * Removes the contents of the output folder and the temp folder.
	 * 
	 * @param project the project
	 * @param monitor the progress monitor
	 */
	private void cleanProject(IProject project, IProgressMonitor monitor)
		throws ESDeployException {

		monitor.subTask(Messages.getString("ESDeployAction.3")); //$NON-NLS-1$

		try {
			// determine the correct output folder containing generation files
			File outputFolder =
				project.getFolder(getOutputPath(project)).getLocation().toFile();
			// listFiles returns null when the output folder is missing or not a directory. The
			// early return then also skips removing the temp folder.
			File[] array = outputFolder.listFiles();
			if (array == null) {
				return;
			}
			// One tick per entry plus two for the temp removal and the refresh. For example, 3
			// entries give 5 ticks.
			SubProgressMonitor subMonitor =
				new SubProgressMonitor(monitor, array.length + 2);
			// remove the contents of the output folder
			for (int i = 0; i < array.length; i++) {
				FileUtil.rm(array[i]);
				subMonitor.worked(1);
			}
			// remove the temp directory
			FileUtil.rm(project.getFolder(tempPath).getLocation().toFile());
			subMonitor.worked(1);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			subMonitor.worked(1);
			subMonitor.done();
		} catch (Exception e) {
			throw new ESDeployException(
				Messages.getString("ESDeployAction.4"), //$NON-NLS-1$
				e);
		}
	}

	/**
	 * Build the project
	 * 
	 * @param project the project
	 * @param monitor the progress monitor
	 */
	private void buildProject(IProject project, IProgressMonitor monitor)
		throws ESDeployException {

		monitor.subTask(Messages.getString("ESDeployAction.5")); //$NON-NLS-1$
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 5);

		try {
			// A full build runs only the Java builder, so other builders on the project do not run
			// here.
			project.build(
				IncrementalProjectBuilder.FULL_BUILD,
				"org.eclipse.jdt.core.javabuilder",
				null,
				null);

			// Recreates the temp folder that cleanProject removed, so zipFirst can write
			// temp/ejb-jar.jar into it.
			project.getFolder(tempPath).getLocation().toFile().mkdir();
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException ex) {
			throw new ESDeployException("Build project exception", ex);
		}
	}

	/**
	 * Build the project Generation files to be deployed
	 * 
	 * @param project the project used to generate the code
	 * @param monitor the progress monitor
	 */
	protected void zipFirst(IProject project, IProgressMonitor monitor)
		throws ESDeployException {

		monitor.subTask(Messages.getString("ESDeployAction.6")); //$NON-NLS-1$
		
		IPath outputFolder = getOutputPath(project);
		
		// Copy Manifest.MF from source
		File srcManifestFile = project.getFile(manifestPath).getLocation().toFile();
		// The manifest is copied into the output folder so it ends up at META-INF/MANIFEST.MF
		// inside the jar.
		File destManifestFile = project.getFile(outputFolder.append(manifestPath)).getLocation().toFile();
		FileUtil.cp(srcManifestFile, destManifestFile);
		
		// Update the build path classes
		updateManifest(project, srcManifestFile, destManifestFile);
		
		// copy plugin.xml if it exists
		if (project.getFile(pluginPath).exists()) {
			// plugin.xml is optional and is copied only when present.
			FileUtil.cp(
				project.getFile(pluginPath).getLocation().toFile(),
				project.getFile(outputFolder.append(pluginPath)).getLocation().toFile());
		}

		// create a path for the build output folder
		String outputFolderPath =
			project.getFolder(outputFolder).getLocation().toString();
		
		String ejbJar = project.getFile(ejbJarPath).getLocation().toString();

		// Jar the output folder together with ejb-jar.xml and eejb_deploy.xml
		try {
			JarTask jarTask = new JarTask();

			// filter out 'Finder.class' and '.java' files
			jarTask.setFilter(new FileFilter() {
				/**
				 * Rejects "Finder.class" and ".java" files
				 * 
				 * @return true if accepted and false if not
				 */
				public boolean accept(File pathname) {
					// Only the name suffix is checked, so any class whose name ends in Finder is
					// also left out.
					if (pathname.getName().endsWith("Finder.class")) { //$NON-NLS-1$
						return false;
					}
					if (pathname.getName().endsWith(".java")) { //$NON-NLS-1$
						return false;
					}
					return true;
				}
			});

			// Output-folder entries go into the jar relative to the output folder itself.
			jarTask.setBaseDIR(outputFolderPath);
			
			final String ejbXML = "ejbModule/META-INF/ejb-jar.xml";
			// The descriptors keep their project-relative path as the jar entry name, under
			// ejbModule/META-INF.
			jarTask.addFile(project.getFile(ejbXML).getLocation().toFile(), ejbXML);
			
			final String eeejbDeployXML = "ejbModule/META-INF/eejb_deploy.xml";
			jarTask.addFile(project.getFile(eeejbDeployXML).getLocation().toFile(), eeejbDeployXML);	
			
			// Source and project metadata are included only when the policy asks for them.
			if (policy != null && policy.isSourceIncluded()) {
				jarTask.addSourceFiles(getSourceFiles(project));
				addSourceMetadataFiles(project, jarTask);
			}

			jarTask.setJarName(ejbJar);
			jarTask.execute();
		} catch (ESDeployException ex) {
			String err = Messages.getString("ESDeployAction.7"); //$NON-NLS-1$
			throw new ESDeployException(err, ex);
		}
	}
	/**
	 * Within srcManifestFile the Bundle-ClassPath loses "." and every entry that is not
	 * a file in the project, and gains "deployed-ejb.jar". Within destManifestFile
	 * (the output folder manifest) the Bundle-ClassPath is set to ".".
	 * @param project
	 * @param srcManifestFile
	 * @param destManifestFile
	 * @throws ESDeployException
	 */
	private void updateManifest(IProject project, File srcManifestFile, File destManifestFile) throws ESDeployException {
		// Use copied Manifest.MF from source. Strip out anything not in the root of the project
		InputStream srcManifestInput = null;
		OutputStream out = null;
		try {
			srcManifestInput = new FileInputStream(srcManifestFile);
			BundleManifest bundleManifest = new BundleManifest(srcManifestInput);
			Set paths = bundleManifest.getBundleClasspath();
			// "." is dropped first, then entries that are not files in the project. For example,
			// {".", "lib/a.jar", "gone.jar"}, with only lib/a.jar present, becomes {"lib/a.jar",
			// "deployed-ejb.jar"}.
			paths.remove(".");
			final String existJar = "deployed-ejb.jar";
			Set validPaths = new HashSet();
			for (Iterator it = paths.iterator(); it.hasNext(); ) {
				String path = (String)it.next();
				if (project.getFile(path).exists())
					validPaths.add(path);
			}
			// deployed-ejb.jar is always added, so the project manifest references the jar
			// produced by deployProject.
			validPaths.add(existJar);
			bundleManifest.setBundleClasspath(validPaths);
			// This overwrites the project's own MANIFEST.MF on disk, not a copy.
			out = new FileOutputStream(srcManifestFile);
			bundleManifest.write(out);
			srcManifestInput.close();
			out.close();
			
			// now the manifest in the output folder
			srcManifestInput = new FileInputStream(destManifestFile);
			bundleManifest = new BundleManifest(srcManifestInput);
			
			// replace the bundle classpath for the eventual deployment location of the project
			final String dot = ".";
			// The copy inside the deployed jar sees its classes at its own root, so "." is the
			// only entry.
			bundleManifest.setFieldValue("Bundle-ClassPath", dot);
			
			out = new FileOutputStream(destManifestFile);
			bundleManifest.write(out);
			srcManifestInput.close();
			out.close();
			
		}
		catch (FileNotFoundException fnf) {
			throw new ESDeployException(
				Messages.getFormattedString("ESDeployAction.8",destManifestFile.getAbsolutePath()),fnf);
		}
		catch (IOException iox) {
			throw new ESDeployException(
				Messages.getFormattedString("ESDeployAction.9",destManifestFile.getAbsolutePath()),iox);
		}
		catch (CoreException cex) {
			throw new ESDeployException(
				Messages.getFormattedString("ESDeployAction.10",destManifestFile.getAbsolutePath()),cex);
		}
		finally {
			try { if (srcManifestInput != null) srcManifestInput.close(); } catch (IOException e) { }
			try { if (out != null) out.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Deploy the project
	 * 
	 * @param project the project used to deploy the project
	 * @param monitor the progress monitor
	 */
	private void deployProject(IProject project, IProgressMonitor monitor)
		throws Exception {

		monitor.subTask(Messages.getString("ESDeployAction.11")); //$NON-NLS-1$

		// templated call arguments to the IntegratedDriver
		//name of deployed ejb jar
		ESEJBArgsBean callArgs = new ESEJBArgsBean(project, deployedFilePath);

		// Set delete.emitted.files to false		
		String integratedVM = "-Ddelete.emitted.files=false" + ' ';

		// Set eejb logging levels
		integratedVM += "-Deejb.logging.logwriters=com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error";
		// The driver's in-process compiler reads the JRE's extension and endorsed folders: a JRE from Java 9 on has none
		integratedVM += " -Djava.ext.dirs= -Djava.endorsed.dirs=";

		// the java executable to run
		String javaExe = getJavaExeFile();

		// add the java exe file and integrated vm
		String command = javaExe + " " + integratedVM + " -cp " + '"' + ESEJBArgsBean.getIntegratedDriverClasspathString() + '"' + " " + "com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver";

		// concatenate the result and the call args
		String[] driverArgs = callArgs.getResult();
		StringBuffer commandBuffer = new StringBuffer(command);
		
		for (int j = 0; j < driverArgs.length; j++) {
			// Each argument from the bean is preceded by one space.
			commandBuffer.append(' ' + driverArgs[j] );
		}
		command = commandBuffer.toString() ;
		
		Trace.trace ("Java Command For IntegratedDriver: "+ command);
			
		// collect the output of the run
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// run the integrated driver in a separate process
		ExecCommand exeCmd = new ExecCommand(command,result);
		// Blocks until the driver process exits, then yields its exit code.
		int nRunResult = exeCmd.waitFor();
		
		Trace.trace ("Run Result Code: "+ nRunResult);
			
		// store result in deploy log
		FileOutputStream logout = new FileOutputStream(project.getFile("deploy.log.txt").getLocation().toOSString());
		result.writeTo(logout);
		result.close();
		logout.close();
		IFile logFile = project.getFile("deploy.log.txt");
		// The refresh is needed so the workspace sees the new log; setDeployErrorMarker does
		// nothing while the log does not exist in the workspace.
		logFile.refreshLocal(IResource.DEPTH_ZERO, null);
		
		// Add error marker to deploy log if EJB deployment reported an error
		if (nRunResult != 0)
			setDeployErrorMarker(project, true);
	}

	/**
	 * Set or clear the deploy error marker on the deploy log
	 * 
	 * @param project
	 * @param isSet
	 */
	private void setDeployErrorMarker(IProject project, boolean isSet) {
		IFile deployLog = project.getFile("deploy.log.txt");
		// With no log yet, such as on a first deployment, there is nothing to mark or clear.
		if (!deployLog.exists())
			return;
		try {
			if (isSet) 	{
				IMarker deployError = deployLog.createMarker(
					"com.ibm.pvc.tools.txn.EmbeddedTxnProblemMarker");
				// The marker is placed at line 0 because it describes the run as a whole, not a
				// line of the log.
				deployError.setAttribute(IMarker.LINE_NUMBER,0);
				deployError.setAttribute(IMarker.MESSAGE,
					Messages.getString("ESDeployAction.2"));
				deployError.setAttribute(IMarker.SEVERITY,IMarker.SEVERITY_ERROR);
			}
			else
				deployLog.deleteMarkers("com.ibm.pvc.tools.txn.EmbeddedTxnProblemMarker", true, IResource.DEPTH_ZERO);
		} 
		catch (CoreException e) {
        	TxnPlugin.logError("Error accessing error markers on " + deployLog.getName(), e);
    	}	
	}

	/**
	 * Check the deploy log for the deployment complete message
	 * 
	 * @param project
	 * @return true if the deployed jar worked
	 */
	private boolean deployCompleted(IProject project) {
		boolean isOK = false;
		IFile deployLog = project.getFile("deploy.log.txt");
		// A missing log counts as a failed deployment.
		if (!deployLog.exists())
			return false;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copyStream(deployLog.getContents(), out);
			// The log is decoded as UTF-8 before searching for the completion message ID. A read
			// error is logged and yields false.
			String content = out.toString("UTF8");
			isOK = (content.indexOf(MSG_ID_DEPLOY_COMPLETE) != -1) ? true : false;
		} 
		catch (Exception e) {
        	TxnPlugin.logError("Error scanning " + deployLog.getName(), e);
    	}
		return isOK;
	}

	/**
	 * Return a String of the file name of the java exe file.
	 * 
	 * @return String of the java file name
	 */
	public static String getJavaExeFile() {
		String javaBin = null;
		// The driver runs on the workbench's default JRE, the one Java projects build against (its in-process
		// compiler needs a JRE it knows), else on the workbench's own. When neither is known, "java" is
		// resolved from the PATH.
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		String javaHome = vm != null ? vm.getInstallLocation().getAbsolutePath() : System.getProperty("java.home");
		String exeName = "/bin/java";
		if (javaHome == null) {
			javaBin = "java";
		} else {
			javaBin = javaHome + exeName;
		}
		return javaBin;
	}

	/**
	 * Returns the current output path for the project.
	 * 
	 * @param project
	 * @return IPath
	 */
	protected IPath getOutputPath(IProject project) {
		IJavaProject javaProject = JavaCore.create(project);
		//default path
		IPath path = new Path("");
		try {
			path = javaProject.getOutputLocation();

		} catch (JavaModelException jme) {
			//Report problem
			TxnPlugin.logError(
				Messages.getFormattedString("ESDeployAction.12", project.getName()),
			jme);
		}
		// trim the project segment off the output location
		return path.removeFirstSegments(1);
	}
	/**
	 * @return the build policy
	 */
	public IBuildPolicy getBuildPolicy() {
		return policy;
	}

	/**
	 * @param policy
	 */
	public void setBuildPolicy(IBuildPolicy policy) {
		// Must be called before execute to take effect; execute creates a default only when the
		// policy is null.
		this.policy = policy;
	}
	/**
	 * Returns all the source files contained in the input IProject.
	 * 
	 * @param project
	 * @return Map
	 */
	protected Map getSourceFiles(IProject project) {
		Map map = new HashMap();
		IJavaProject javaProject = JavaCore.create(project);
		try {
			IPackageFragmentRoot[] roots =
				javaProject.getPackageFragmentRoots();
			IPackageFragmentRoot root = null;
			IJavaElement[] elements;
			for (int i = 0; i < roots.length; i++){
				// Only source roots are scanned, so library and binary roots contribute nothing.
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					elements = roots[i].getChildren();
					for (int j = 0; j < elements.length; j++){
						addSourceFilesFromPackageFragment((IPackageFragment)elements[j], project, map);
					}
				}
				
			}

		} catch (JavaModelException ex) {
			//Report problem
			TxnPlugin.logError(
				Messages.getFormattedString("ESDeployAction.15", project.getName()),
			ex);
		}
		// Keys are project-relative paths and values are files on disk. An empty map results if
		// the roots cannot be read.
		return map;
	}

	/**
	 * Helper method to add the source files from the given package fragment
	 * to the input map.  
	 * 
	 * @param fragment
	 * @param iProject
	 * @param map
	 */
	protected void addSourceFilesFromPackageFragment(IPackageFragment fragment, IProject iProject, Map map){
		ICompilationUnit[] units = null;
		IJavaElement[] elements = null;
		Object[] elements2 = null;
		try{
			// first add the compilation units
			ICompilationUnit[] units2 = fragment.getCompilationUnits();
			for (int j = 0; j < units2.length; j++){
				String relativePath = units2[j].getUnderlyingResource().getProjectRelativePath().toString();
				// The same path key from two fragments overwrites the earlier entry.
				map.put(relativePath, iProject.getFile(relativePath).getLocation().toFile());
			}
			// now add other non-java resources
			elements2 = fragment.getNonJavaResources();
			for (int k = 0; k < elements2.length; k++) {
				Object obj = elements2[k];
				// Only files are added; folders among the non-Java resources are skipped.
				if (obj instanceof IFile) {
					IFile iFile = (IFile) obj;
					String relativePath = iFile.getProjectRelativePath().toString();
					map.put(relativePath, iProject.getFile(relativePath).getLocation().toFile());
				}
			}
		}
		catch(JavaModelException jme){
			//Report problem
			TxnPlugin.logError(
				Messages.getFormattedString("ESDeployAction.15", iProject.getName()),
			jme);
		}	
		
	}
	/**
	 * Helper method to add the metadata files of the EJB project to the jar
	 * if user selected to include source. 
	 * 
	 * @param project
	 * @param jarTask
	 */
	private void addSourceMetadataFiles(IProject project, JarTask jarTask){
		// add .project file
		final String dotProject = ".project";
		// Each metadata file is stored at the jar root under its project-relative name.
		jarTask.addFile(project.getFile(dotProject).getLocation().toFile(), dotProject);	
		
		// add .classpath file
		final String dotClasspath = ".classpath";
		jarTask.addFile(project.getFile(dotClasspath).getLocation().toFile(), dotClasspath);	
		
		// add build.properties file
		final String propFile = "build.properties";
		jarTask.addFile(project.getFile(propFile).getLocation().toFile(), propFile);
		
		// add other WTP files
		final String dotPath = ".applicationProfile";
		jarTask.addFile(project.getFile(dotPath).getLocation().toFile(), dotPath);	
		final String dotJ2EE = ".j2ee";
		jarTask.addFile(project.getFile(dotJ2EE).getLocation().toFile(), dotJ2EE);
		final String dotRuntime = ".runtime";
		jarTask.addFile(project.getFile(dotRuntime).getLocation().toFile(), dotRuntime);
	}
}
