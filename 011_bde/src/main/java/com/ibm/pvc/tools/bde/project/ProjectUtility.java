/*
 * Static helpers for workspace projects. They find unsaved editors on files of given projects,
 * compute a Java classpath that follows project references, and edit a project's natures and
 * builders through its description. Each nature or builder change reads the description, edits a
 * copy of the id or command list, and writes the description back with setDescription; the change
 * takes effect only through that final call.
 */
package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class ProjectUtility is a collection of project related methods.
 */
public class ProjectUtility {

	private static final String PDE_NATURE = "org.eclipse.pde.PluginNature";

	/**
	 * Walks every window, page and dirty editor. An editor is returned only when its input is a
	 * workspace file in one of the given projects, so editors on other kinds of input are skipped.
	 */
	public static List getDirtyEditors(List projects) {
		List dirtyEditors = new ArrayList(0);
		IWorkbenchWindow window[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < window.length; i++) {
			IWorkbenchPage page[] = window[i].getPages();
			for (int j = 0; j < page.length; j++) {
				IEditorPart editors[] = page[j].getDirtyEditors();
				for (int k = 0; k < editors.length; k++) {
					IEditorPart editor = editors[k];
					IEditorInput input = editor.getEditorInput();
					if (input instanceof IFileEditorInput) {
						IFile file = ((IFileEditorInput) input).getFile();
						if (projects.contains(file.getProject()) && editor.isDirty())
							dirtyEditors.add(editor);
					}
				}
			}
		}
		return dirtyEditors;
	}

	/**
	 * Joins the entries with the platform path separator, for example ':' on Unix, with no leading
	 * or trailing separator. An empty classpath gives an empty string.
	 */
	public static String getJavaClasspathString(IProject proj) {
		IJavaProject javaProject = JavaCore.create(proj);
		IPath[] jars = getJavaClasspath(javaProject);
		String separator = System.getProperty("path.separator");

		StringBuffer cpBuffer = new StringBuffer();
		for (int i = 0; i < jars.length; i++) {
			if (cpBuffer.length() > 0)
				cpBuffer.append(separator);
			cpBuffer.append(jars[i]);
		}
		return cpBuffer.toString();
	}

	/**
	 * The visited set is shared across the whole recursion, so each project is examined once and a
	 * cycle of project references cannot recurse forever.
	 */
	public static IPath[] getJavaClasspath(IJavaProject proj) {
		Set visitedProjects = new HashSet();
		List jars = new ArrayList();
		resolveJavaClasspath(proj, visitedProjects, jars, true);
		return (IPath[]) jars.toArray(new IPath[jars.size()]);
	}

	/**
	 * Adds the output folder's file-system location first, then library paths, then the contents
	 * of referenced projects through recursion. Below the root project, only exported entries are
	 * followed. Entries that are neither libraries nor projects, such as source folders, add
	 * nothing.
	 */
	private static void resolveJavaClasspath(IJavaProject proj, Set visitedProjects, List jars, boolean isRoot) {
		// Check if this project has already been examined.
		if (visitedProjects.contains(proj))
			return;
		visitedProjects.add(proj);

		// Examine the classpath entries.
		IClasspathEntry classpath[] = null;
		IResource resource = null;
		IWorkspace workspace = proj.getProject().getWorkspace();
		try {
			// Add the default output folder, and check to
			// see if the dependent project is exporting projects too.
			resource = workspace.getRoot().findMember(proj.getOutputLocation());
			// An output folder that is not yet present in the workspace is skipped rather than
			// added as null.
			if (resource != null)
				jars.add(resource.getLocation());

			classpath = proj.getResolvedClasspath(true);
		}
		catch (JavaModelException e) {
			// If the output location cannot be read, this project adds nothing. If only the
			// resolved classpath fails, the output folder has already been added and stays in the
			// list.
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0037E") + proj.getElementName(), e);
			return;
		}

		for (int i = 0; i < classpath.length; i++) {
			IClasspathEntry entry = classpath[i];
			// if this classpath entry is not exported and we are not looking at
			// the root
			// classpath, then don't process it.
			if (isRoot || entry.isExported()) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					jars.add(entry.getPath());
				}
				else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
					resource = workspace.getRoot().findMember(entry.getPath());
					// A referenced project that is missing from the workspace is ignored.
					if (resource != null && resource.getType() == IResource.PROJECT) {
						IJavaProject p = JavaCore.create((IProject) resource);
						resolveJavaClasspath(p, visitedProjects, jars, false);
					}
				}
			}
		}
	}

	public static boolean isPluginProject(IProject proj) {
		try {
			return proj.hasNature(PDE_NATURE);
		}
		catch (CoreException e) {
			// hasNature(String) only throws a CoreException if the project is
			// not open.
			return false;
		}
	}
	
	
	/**
	 * Only the first occurrence of natureID is removed. The description is written back even when
	 * the id was not present.
	 */
	public static void removeNatureFromProject(IProject proj,String natureID) throws CoreException { 
		IProjectDescription description = proj.getDescription();
		String[] natures = description.getNatureIds();
		List updatedNatures = new ArrayList(Arrays.asList(natures));
		updatedNatures.remove(natureID);
		description.setNatureIds((String[]) updatedNatures.toArray(new String[updatedNatures.size()]));
		proj.setDescription(description, null);
	}

	public static void addNatureToProject(IProject proj, String natureId) throws CoreException {
		IProjectDescription description = proj.getDescription();
		String[] natures = description.getNatureIds();
		List updatedNatures = new ArrayList(Arrays.asList(natures));
		// A new nature is inserted at index 0, ahead of the existing natures. An id that is
		// already present leaves the description unwritten.
		if (!updatedNatures.contains(natureId)) {
			updatedNatures.add(0, natureId);
			description.setNatureIds((String[]) updatedNatures.toArray(new String[updatedNatures.size()]));
			proj.setDescription(description, null);
		}
	}
	
	public static void addBuilderToProject(IProject proj, String builderId) throws CoreException {
		IProjectDescription description = proj.getDescription();
		ICommand[] commands = description.getBuildSpec();
		boolean found = false;
		// Builder names are compared exactly. A match means the builder is already present, and
		// nothing is written.
		for (int i = 0; i < commands.length; ++i) {
			if (commands[i].getBuilderName().equals(builderId)) {
				found = true;
				break;
			}
		}
		if (!found) { 
			//add builder to project
			ICommand command = description.newCommand();
			command.setBuilderName(builderId);
			ICommand[] newCommands = new ICommand[commands.length + 1];
	
			// Add it after other builders.
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			newCommands[newCommands.length - 1] = command;
			description.setBuildSpec(newCommands);
			proj.setDescription(description, null);
		}
	}
	
	public static void removeBuilderFromProject(IProject proj, String builderId) throws CoreException {
		IProjectDescription description = proj.getDescription();
		ICommand[] commands = description.getBuildSpec();
		List updatedCommands = new ArrayList(Arrays.asList(commands));
		
		// After the loop, c holds the matching command, or the last command when none matches, so
		// its name is checked again before removal. An empty build spec leaves c null, and nothing
		// is written.
		ICommand c = null;
		for (Iterator i=updatedCommands.iterator(); i.hasNext();) {
			c = (ICommand)i.next();
			if (c.getBuilderName().equals(builderId)) {
				break;
			}
		}
		if (c!=null && c.getBuilderName().equals(builderId)) {
			updatedCommands.remove(c);
			description.setBuildSpec((ICommand[]) updatedCommands.toArray(new ICommand[updatedCommands.size()]));
			proj.setDescription(description, null);
		}
	}

}
