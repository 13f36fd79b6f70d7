/*
 * Ant task that builds each named project into a jar or JXE bundle and installs it into the
 * runtimes given by nested runtime elements. execute picks one of two loops by the isjar flag.
 * Each loop skips null project slots, requires the export location and pairs export names by
 * position. It then hands a configured create operation, the runtime IDs and the replace flag to
 * one InstallBundleOperation. The build policy is created on first use and shared by all projects.
 */
package com.ibm.pvc.tools.bde.ant;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.bde.runtime.CreateJxeBundleOperation;
import com.ibm.pvc.tools.bde.runtime.InstallBundleOperation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.internal.ui.PDEPlugin;

public class InstallBundle extends Task {

	protected IProject[] fIProjects = new IProject[0];
	protected List fRuntimeInfo = new ArrayList();
	/**
	 * Defaults to the jar path; once the attribute is given, only exactly "true" keeps it on.
	 */
	protected boolean isJarBundle = true;
	/**
	 * Passed to every install call; defaults to true when the attribute is absent.
	 */
	protected boolean isReplaced = true;
	protected String fJxeOptions;
	protected boolean fArchitecture = true;
	protected String fExportLocation;
	protected String[] fExportFileNames = new String[0];
	/**
	 * Null until a nested element is added or getBuildPolicy first runs.
	 */
	protected BuildPolicyInfo fBuildPolicy;
	
	public void execute() throws BuildException {
		if (isJarBundle)
			installJar();
		else
			installJxe();
	}

	public void addBuildPolicyInfo(BuildPolicyInfo buildPolicy) {
		fBuildPolicy = buildPolicy;
	}

	private IBuildPolicy getBuildPolicy() {
		// Creating the default on first use means every project in one run gets the same policy
		// object, with all flags reading false.
		if (fBuildPolicy == null)
			fBuildPolicy = new BuildPolicyInfo();
		return fBuildPolicy;
	}

	private void installJar() {
		InstallBundleOperation operation = new InstallBundleOperation();
		CreateJarBundleOperation jarOperation;
		for (int i = 0; i < fIProjects.length; ++i) {
			if (fIProjects[i] == null)
				continue;
			jarOperation = new CreateJarBundleOperation(fIProjects[i]);
			// The check sits inside the loop, so a run whose projects are all missing or closed
			// ends without this error.
			if (fExportLocation == null)
				throw new BuildException("The exportlocation attribute is required");
			jarOperation.setJarExportLocation(new Path(fExportLocation));
			if (fExportFileNames.length > i)
				jarOperation.setExportFileName(fExportFileNames[i]);
			else {
				BundleManifest manifest = new BundleManifest(fIProjects[i]);
				String bundleId = null;
				String bundleVersion = null;
				if (manifest != null) {
					bundleId = manifest.getFieldValue("Bundle-SymbolicName");
					bundleVersion = manifest.getFieldValue("Bundle-Version");
				}
				if (bundleId == null)
					bundleId = fIProjects[i].getName();
				// Same default as the jar export: symbolic name, underscore and version. For
				// example, org.demo with 2.1 gives org.demo_2.1.jar, and without a symbolic name
				// the project name is used.
				jarOperation.setExportFileName(bundleId + (bundleVersion == null ? "" : "_" + bundleVersion)
						+ ".jar");
			}
			jarOperation.setBuildPolicy(getBuildPolicy());
			try {
				// The runtime ID array is rebuilt for each project; an empty array is passed when
				// no runtime elements were added.
				operation.installJar(jarOperation, getRuntimes(), isReplaced);
			} catch (FileNotFoundException e) {
				// Any checked failure aborts the remaining installs with a BuildException that
				// carries only the message.
				throw new BuildException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new BuildException(e.getMessage());
			} catch (InterruptedException e) {
				throw new BuildException(e.getMessage());
			} catch (IOException e) {
				throw new BuildException(e.getMessage());
			} catch (CoreException e) {
				throw new BuildException(e.getMessage());
			}
		}
	}

	private void installJxe() {
		InstallBundleOperation operation = new InstallBundleOperation();
		CreateJxeBundleOperation jxeOperation;
		for (int i = 0; i < fIProjects.length; ++i) {
			if (fIProjects[i] == null)
				continue;
			jxeOperation = new CreateJxeBundleOperation(fIProjects[i]);
			if (fExportLocation == null)
				throw new BuildException("The exportlocation attribute is required");
			jxeOperation.setJxeExportLocation(new Path(fExportLocation));
			// No default name is computed for JXE bundles when the positional list runs short.
			if (fExportFileNames.length > i)
				jxeOperation.setExportFileName(fExportFileNames[i]);
			jxeOperation.setOptions(fJxeOptions);
			jxeOperation.setBuildPolicy(getBuildPolicy());
			jxeOperation.setArchitecture(fArchitecture);
			try {
				operation.installJxe(jxeOperation, getRuntimes(), isReplaced);
			} catch (FileNotFoundException e) {
				throw new BuildException(e.getMessage());
			} catch (InvocationTargetException e) {
				throw new BuildException(e.getMessage());
			} catch (InterruptedException e) {
				throw new BuildException(e.getMessage());
			} catch (IOException e) {
				throw new BuildException(e.getMessage());
			}
		}
	}

	public void setExportLocation(String location) {
		fExportLocation = location;
	}

	public void setExportFileNames(String names) {
		StringTokenizer st = new StringTokenizer(names, ",");
		ArrayList token = new ArrayList();
		while (st.hasMoreTokens()) {
			String fileName = st.nextToken().trim();
			token.add(fileName);
		}
		fExportFileNames = (String[]) token.toArray(new String[token.size()]);
	}

	public void addRuntimeInfo(RuntimeInfo runtime) {
		fRuntimeInfo.add(runtime);
	}

	private String[] getRuntimes() {
		// IDs keep the order in which runtime elements were added; an element without a runtimeID
		// attribute contributes null.
		RuntimeInfo[] runtimes = (RuntimeInfo[]) fRuntimeInfo
				.toArray(new RuntimeInfo[fRuntimeInfo.size()]);
		String temp[] = new String[runtimes.length];
		for (int i = 0; i < runtimes.length; ++i) {
			temp[i] = runtimes[i].getRuntimeID();
		}
		return temp;
	}

	public void setIsReplaced(String replace) {
		// Case-sensitive, unlike the policy flags: "True" or "yes" turns replacement off.
		if (replace.equals("true"))
			isReplaced = true;
		else
			isReplaced = false;
	}

	public void setIsjar(String option) {
		if (option.equals("true"))
			isJarBundle = true;
		else
			isJarBundle = false;
	}

	public void setJxeoptions(String options) {
		fJxeOptions = options;
	}

	public void setEndian(String type) {
		// Exactly "le" means little-endian; anything else selects the other byte order.
		if (type.equals("le"))
			fArchitecture = true;
		else
			fArchitecture = false;
	}

	/**
	 * Names of missing or closed projects keep a null slot, which the installs skip, so positional
	 * export names stay with their own projects. Empty entries between commas are skipped.
	 */
	public void setBundles(String bundles) {
		StringTokenizer st = new StringTokenizer(bundles, ",");
		ArrayList token = new ArrayList();
		while (st.hasMoreTokens()) {
			String projectName = st.nextToken().trim();
			IProject iproject = PDEPlugin.getWorkspace().getRoot().getProject(
					projectName);
			token.add(((iproject.exists()) && (iproject.isOpen())) ? iproject : null);
		}
		fIProjects = (IProject[]) token.toArray(new IProject[token.size()]);
	}

}
