/*
 * Ant task that builds one jar bundle for each named workspace project. The projects and
 * export-name attributes are split on commas into parallel arrays. execute walks the project array
 * and skips null slots. For each project it configures a CreateJarBundleOperation with the shared
 * build policy, the first nested output directory and a file name, then generates the jar. Any
 * checked failure stops the run as a BuildException.
 */
package com.ibm.pvc.tools.bde.ant;

import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;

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
import org.eclipse.pde.internal.ui.PDEPlugin;

public class ExportJarBundle extends Task {
	
	protected IProject[] fIProjects = new IProject[0];
	protected List fFileDirectory = new ArrayList();
	protected List fBundleStorageServer= new ArrayList();
	/**
	 * Default policy with every flag false, replaced when a nested buildpolicyinfo element is
	 * given.
	 */
	protected BuildPolicyInfo fBuildPolicy = new BuildPolicyInfo();
	protected String[] fExportFileNames = new String[0];
	
	public void execute() throws BuildException {  
		
		for (int i = 0; i < fIProjects.length; ++i) {
			if (fIProjects[i] == null)
				continue;
			CreateJarBundleOperation operation = new CreateJarBundleOperation(fIProjects[i]); 
			operation.setBuildPolicy(getBuildPolicy());
			if (!fFileDirectory.isEmpty())
				operation.setJarExportLocation(((FileDirectory)fFileDirectory.get(0)).getPath());
			// Names pair with projects by position. setProjects keeps a null slot for each missing
			// or closed project, so later names stay with their own projects.
			if (fExportFileNames.length > i)
				operation.setExportFileName(fExportFileNames[i]);
			else {     
				// The default name joins the manifest's symbolic name and version with an
				// underscore: com.acme.app and 1.0.0 give com.acme.app_1.0.0.jar. With no version
				// it is com.acme.app.jar, and with no symbolic name the project name takes its
				// place.
				BundleManifest manifest = new BundleManifest(fIProjects[i]);
				String bundleId = null;
				String bundleVersion = null;
				if (manifest != null) {
					bundleId = manifest.getFieldValue("Bundle-SymbolicName");
					bundleVersion = manifest.getFieldValue("Bundle-Version");
				}
				if (bundleId == null)
					bundleId = fIProjects[i].getName();
				operation.setExportFileName(bundleId + (bundleVersion == null ? "" : "_" + bundleVersion) + ".jar");
			}
			try {
				operation.generateJarBundleData();
			} catch (FileNotFoundException e) {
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
	
	public void setExportFileNames(String names) {
		// Empty entries between commas are dropped, so "a.jar,,b.jar" gives two names and b.jar
		// pairs with the second project.
		StringTokenizer st = new StringTokenizer(names, ",");
		ArrayList token = new ArrayList();
		while (st.hasMoreTokens()) {
			String fileName = st.nextToken().trim();
			token.add(fileName);
		}  
		fExportFileNames = (String[])token.toArray(new String[token.size()]);
	}
	
	public void addBuildPolicyInfo(BuildPolicyInfo buildPolicy) {
		fBuildPolicy = buildPolicy;
	}
	
	private IBuildPolicy getBuildPolicy() {
		return fBuildPolicy;
	}
	
	public void addFileDirectory(FileDirectory fileDir) {
		// Only the first nested directory is kept; later ones are ignored.
		if (fFileDirectory.isEmpty())
			fFileDirectory.add(fileDir);
	}
	
	public void addBundlestorageserver(BundleStorageServer bss) {
		fBundleStorageServer.add(bss);
	}
	
	/**
	 * Names of projects that do not exist or are closed are skipped without notice.
	 */
	public void setProjects(String projects) {
		StringTokenizer st= new StringTokenizer(projects, ",");
		ArrayList token = new ArrayList();
		while (st.hasMoreTokens()) {
			String projectName = st.nextToken().trim();
			IProject iproject = PDEPlugin.getWorkspace().getRoot().getProject(projectName);
			token.add(((iproject.exists()) && (iproject.isOpen())) ? iproject : null);
		}
		fIProjects = (IProject[])token.toArray(new IProject[token.size()]);
	}
}
