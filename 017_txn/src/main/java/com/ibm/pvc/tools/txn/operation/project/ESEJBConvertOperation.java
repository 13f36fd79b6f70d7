/*
 * Converts an existing workspace project in place into a bundle-based EJB project that builds a
 * deployed-ejb.jar library from ejbModule. execute runs a fixed sequence of steps, and each one
 * edits the same project field. First it sets the Java output folder and library entry, then adds
 * the project builder, then rewrites the bundle manifest and build.properties, and finally matches
 * the server runtime to the profile. The operation therefore needs the IProject constructor. The
 * steps share no other state; getLibraryName keeps its result in libName.
 */
package com.ibm.pvc.tools.txn.operation.project;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.txn.ant.actions.CreateDeploymentFile;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.web.project.ProjectUpdate;
import com.ibm.pvc.tools.web.server.core.ServerUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModelFactory;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * 
 * Convert an WCT EJB project to an ES based EJB Project.
 * 
 */
public class ESEJBConvertOperation extends WorkspaceModifyOperation {

	/**
	 * the project to convert
	 */

	IProject project=null;
	/**
	 * Cache for getLibraryName; it stays null until the first call derives a name from the
	 * project.
	 */
	private String libName = null;

	/**
	 * Constructor for ESEJBConvertOperation.
	 */
	public ESEJBConvertOperation() {
		// Leaves project null, and every step of execute dereferences it, so this form needs
		// project set before running.
		super();
	}
	public ESEJBConvertOperation(IProject aProject) {
		super();
		project=aProject;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
		// Four units, one for each worked(1) below; updateClasspath reports no progress, so it
		// falls outside the count.
		monitor.beginTask(Messages.getString("ESEJBConvertOperation.0"), 4);
		
		updateClasspath();

		updateProjectFile(monitor);		
		monitor.worked(1);
		
		updateManifest(monitor);
		monitor.worked(1);
		
		updateBuildPropertiesFile(monitor);
		monitor.worked(1);
		
		updateServerTarget(monitor);
		monitor.worked(1);
		
		monitor.done();
	}
	/**
	 * Derives the name from the last dot-separated segment of the project name and caches it after
	 * the first call.
	 */
	private String getLibraryName() {
		if(libName==null) {
			String name=project.getName();
			
			// The test is indexOf > 0, so a leading dot does not count: "com.acme.orders" gives
			// "orders.jar", "orders" gives "orders.jar", and ".x" gives ".x.jar".
			if(name.indexOf('.')>0){
				libName=name.substring(name.lastIndexOf('.')+1)+".jar";
			} else {
				libName=name+".jar";
			}
		}
		
		return libName;
	}
	private void updateBuildPropertiesFile(IProgressMonitor monitor) throws CoreException {
		monitor.subTask(
			PDEUIMessages.NewProjectCreationOperation_buildPropertiesFile); //$NON-NLS-1$

		// The entries below go into a build model for this file, and the file is then overwritten
		// with the model's serialized form.
		IFile file=project.getFile("build.properties");
		WorkspaceBuildModel model = new WorkspaceBuildModel(file);
		IBuild build = model.getBuild();
		IBuildModelFactory factory = model.getFactory();
		IBuildEntry entry;
		// bin.includes lists what goes into the built bundle: plugin.xml, the META-INF folder and
		// the deployed-ejb.jar library.
		entry = factory.createEntry("bin.includes"); //$NON-NLS-1$
		entry.addToken("plugin.xml"); //$NON-NLS-1$
		entry.addToken("META-INF/"); //$NON-NLS-1$
		entry.addToken("deployed-ejb.jar");
		build.add(entry);

		// This source/output pair ties the library deployed-ejb.jar to the sources in ejbModule/
		// and the classes in bin/; addTrailingSeparator yields "ejbModule/" and "bin/".
		IBuildEntry srcEntry = factory.createEntry("source.deployed-ejb.jar");
		IBuildEntry outEntry = factory.createEntry("output.deployed-ejb.jar");
		srcEntry.addToken(new Path("ejbModule").addTrailingSeparator().toString()); //$NON-NLS-1$
		outEntry.addToken(new Path("bin").addTrailingSeparator().toString()); //$NON-NLS-1$
		build.add(srcEntry);
		build.add(outEntry);

		try {
			File wfile = file.getRawLocation().toFile();
			// Only opening the FileWriter can raise the IOException caught below, because
			// PrintWriter records write errors instead of throwing them.
			FileWriter writer = new FileWriter(wfile);
			PrintWriter pwrite = new PrintWriter(writer);
			build.write("", pwrite); //$NON-NLS-1$
			pwrite.flush();
			pwrite.close();
		} catch (IOException e) {
			// Wraps the I/O failure in an ERROR status under the resources plugin id and keeps the
			// message and cause.
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, IStatus.ERROR, e.getMessage(), e));
		}
		// The file was written directly on disk, outside the workspace API, so a refresh is needed
		// for the workspace to see the new content.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);		
	}
	/**
	 * Update classpath properties for the project:
	 *   - set the output folder to "bin"
	 *   - add deployed-ejb.jar to the build path
	 */
	private void updateClasspath(){
		IJavaProject javaProject=JavaCore.create(project);
		String oldOption="bin";
				
		IPath targetPath=null;
		// oldOption is the constant "bin", so targetPath is always the project's full path plus
		// bin, for example /Orders/bin.
		if (oldOption != null && oldOption.length() > 0) {
			targetPath=project.getFullPath().append(oldOption);
		}
		try {
			// A JavaModelException here is ignored, and the library entry below is still added.
			javaProject.setOutputLocation(targetPath, null);
		} catch (JavaModelException jme) {
		}

		ProjectUpdate.addJavaBuildPathLib(project, "deployed-ejb.jar");

	}
	/**
	 * Update manifest file with dependencies to new ES based RT
	 * @param monitor
	 * @throws CoreException
	 */
	private void updateManifest(IProgressMonitor monitor) throws CoreException {
		// Without a bundle manifest the method returns early, leaving the activator, bundle
		// classpath and required bundles untouched.
		if(!project.getFile("META-INF/MANIFEST.MF").exists()) {
			// non-PDE project add nothing
			return;
		}
		BundleManifest manifest = new BundleManifest(project);
		manifest.setBundleActivator("com.ibm.pvc.txncontainer.GenericActivator");
		Set bundleClasspath=manifest.getBundleClasspath();
		// The contains check keeps deployed-ejb.jar from being listed twice, and the classpath is
		// written back only when it changes.
		if(!bundleClasspath.contains("deployed-ejb.jar")){
			bundleClasspath.add("deployed-ejb.jar");
			manifest.setBundleClasspath(bundleClasspath);
		}

		
		manifest.setRequireBundles(getDependencies());

		// Writes all the settings above at once, so it must come after them.
		manifest.update();
	}
	/**
	 * Bundle ids that getDependencies copies into the Require-Bundle set.
	 */
	private String[] initReferences=new String[] {
		"org.eclipse.core.runtime",
		"com.ibm.pvc.ejb",
		"com.ibm.pvc.txncontainer",
		"com.ibm.pvc.txncontainer.common",
	};
	/**
	 * @return the bundles the converted project requires
	 */
	private Set getDependencies() {
		// A HashSet keeps no order, so the written bundle order need not match initReferences.
		HashSet dependencies=new HashSet();
		for(int i=0;i<initReferences.length;i++) {
			dependencies.add(initReferences[i]);
		}
		
		return dependencies;
	}
	private void createDepploymentFile(IProgressMonitor monitor) throws CoreException {
		monitor.subTask(Messages.getString("ESEJBConvertOperation.1")); //$NON-NLS-1$
		CreateDeploymentFile creator=new CreateDeploymentFile();
		IFile file=project.getFile("ejbModule/META-INF/eejb_deploy.xml");
		// An existing eejb_deploy.xml is never regenerated; a refresh happens only after a new
		// file is generated.
		if(file.exists()) {
			return;
		}
		creator.generateDeploymentFile(project,file);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);		
	}

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void updateProjectFile(IProgressMonitor monitor) throws CoreException {
		ProjectUtility.addBuilderToProject(project,"com.ibm.pvc.tools.txn.WCTEJBProjectBuilder");
	}

	/**
	 * @param monitor
	 * @throws CoreException
	 */
	private void updateServerTarget(IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException {
			monitor.subTask(Messages.getString("ESEJBConvertOperation.2")); //$NON-NLS-1$
			ServerUtils.setProjectRuntimeToMatchProfile(project);				
	}
}
