/*
 * Ant task that builds one JXE bundle per named workspace project. It follows the jar export, but
 * also passes JXE options and a byte-order flag to each CreateJxeBundleOperation. Project and name
 * lists are split on commas into parallel arrays, and null project slots are skipped. Generation
 * runs in list order until a checked failure turns into a BuildException.
 */
package com.ibm.pvc.tools.bde.ant;

import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJxeBundleOperation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IProject;
import org.eclipse.pde.internal.ui.PDEPlugin;

public class ExportJxeBundle extends Task {
	
	protected IProject[] fIProjects = new IProject[0];
	protected List fFileDirectory = new ArrayList();
	protected List fBundleStorageServer= new ArrayList();
	/**
	 * Passed to every operation as is; stays null when the jxeoptions attribute is absent.
	 */
	protected String fJxeOptions;
	/**
	 * True means little-endian; set by setEndian.
	 */
	protected boolean fArchitecture = true;
	protected BuildPolicyInfo fBuildPolicy = new BuildPolicyInfo();
	protected String[] fExportFileNames = new String[0];
	
	public void execute() throws BuildException {  
		
		for (int i = 0; i < fIProjects.length; ++i) {
			if (fIProjects[i] == null)
				continue;
			CreateJxeBundleOperation operation = new CreateJxeBundleOperation(fIProjects[i]); 
			operation.setOptions(fJxeOptions);
			operation.setBuildPolicy(getBuildPolicy());
			operation.setArchitecture(fArchitecture);
			if (!fFileDirectory.isEmpty())
				operation.setJxeExportLocation(((FileDirectory)fFileDirectory.get(0)).getPath());
			// Unlike the jar export, no default name is built here; without a positional name,
			// none is set on the operation.
			if (fExportFileNames.length > i)
				operation.setExportFileName(fExportFileNames[i]);  
			try {
				operation.generateJxeBundleData();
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
	
	public void setExportFileNames(String names) {
		// Tokens are trimmed, and empty entries vanish, which shifts every later name one project
		// earlier.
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
		// Later nested directories are ignored, so only the first one's path reaches the
		// operations.
		if (fFileDirectory.isEmpty())
			fFileDirectory.add(fileDir);
	}
	
	public void addBundlestorageserver(BundleStorageServer bss) {
		fBundleStorageServer.add(bss);
	}
	
	public void setJxeoptions(String options) {
		fJxeOptions = options;
	}
	
	public void setEndian(String type) {
		// Only the exact string "le" selects little-endian; any other value, such as "LE" or "be",
		// selects the other order.
		if (type.equals("le"))
			fArchitecture = true;
		else
			fArchitecture = false;
	}
	
	/**
	 * Projects that are missing or closed are skipped; each keeps a null slot, so positional
	 * export names stay with their own projects.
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
