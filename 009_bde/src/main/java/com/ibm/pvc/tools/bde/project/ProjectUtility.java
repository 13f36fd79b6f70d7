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
import org.eclipse.core.resources.ResourcesPlugin;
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
 * Utility methods relating to projects
 */
public class ProjectUtility 
{
	private static final String PDE_NATURE = "org.eclipse.pde.PluginNature"; // $NON-NLS-1$ 
    
	public static List getDirtyEditors(List projects) {
			
		// holder for dirty editors whose file belongs to one of the given projects
    	List dirtyParts = new ArrayList(0);
		
    	IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
    	for (int w=0; w<windows.length; w++) {
    		IWorkbenchPage[] pages = windows[w].getPages();
    		for (int p=0; p<pages.length; p++) {
    			IEditorPart[] editor = pages[p].getDirtyEditors();
    			for (int e=0; e<editor.length; e++) {
    				IEditorPart edit = editor[e];
    				IEditorInput input = edit.getEditorInput();
    				if (input instanceof IFileEditorInput) {
    					IFileEditorInput finput = (IFileEditorInput) input;
    					IFile fresource = finput.getFile();
    					IProject fileProject = fresource.getProject();
    					if (projects.contains(fileProject)) {
    						if (edit.isDirty()) {
    							dirtyParts.add(edit);
    						}
    					}
    				}
    			}		
    		}
    	}
    	return dirtyParts;
    }
    
        
    /**
     * Get the compile classpath of the specified project in "absolute" form 
     * suitable to be passed on a javac call.
     * 
     * @param project handle of workspace project
     */
    public static String getJavaClasspathString(IProject project) {
    	IPath[] classpath = ProjectUtility.getJavaClasspath(JavaCore.create(project));
    	String classpathSeparator = System.getProperty("path.separator"); //$NON-NLS-1$
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < classpath.length; i++) {
            if (buffer.length() > 0) {
                buffer.append(classpathSeparator);
            }
            buffer.append(classpath[i]);
        }
        
    	return buffer.toString();
    }
    
    /**
     * Return a list of IPaths refering to the elements on the classpath of the specified project.
     * Each slash separated segment of each path is absolute whether or not it refers
     * to a resource in the workspace or the local file system.
     * 
     * @param javaProject
     * @return IPath[]
     */
    public static IPath[] getJavaClasspath(IJavaProject javaProject) {
        Set projects = new HashSet(); // Set [JavaProject]
        List libraries = new ArrayList(); // List [IPath]          
        
        resolveJavaClasspath(javaProject, projects, libraries, true);
        
         return (IPath[])libraries.toArray(new IPath[libraries.size()]);
    }
    
    private static void resolveJavaClasspath(IJavaProject javaProject, Set projects, List libraries, boolean includeNonExported) {
        
    	if (projects.contains(javaProject)) {
            return; // break recursion
        }
        
    	projects.add(javaProject);
    	
        IWorkspace workspace = javaProject.getProject().getWorkspace();
        IClasspathEntry[] entries = null;
        
        // Add output location
        try {
            IResource resource = workspace.getRoot().findMember(javaProject.getOutputLocation());
            if (resource != null) {            
                libraries.add(resource.getLocation());
                }
            entries = javaProject.getResolvedClasspath(true);
            } catch(JavaModelException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0037E") + javaProject.getElementName(), e); //$NON-NLS-1$        	 
            return;
        }
    
        // Loop over classpath entries for the java project
        for (int i = 0; i < entries.length; i++) {   
            IClasspathEntry entry = entries[i];
           if (includeNonExported || entry.isExported()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                    libraries.add(getFileSystemPath(entry.getPath()));
                } else if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                    IResource resource = workspace.getRoot().findMember(entry.getPath());
                    if (resource != null && resource.getType() == IResource.PROJECT) {
                        IProject projectRef = (IProject) resource;       
                        resolveJavaClasspath(JavaCore.create(projectRef), projects, libraries, false); // recurse on exported deps
                    }
                }
            }
        }
    
    }   
    
    private static IPath getFileSystemPath(IPath path) {
        IPath rval = null;
        String device = path.getDevice();
        if (device == null) {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
            if (resource != null) {
                rval = resource.getLocation();
                }
            }
        if (rval == null) {
            rval = path;
        }
        return rval;
    }    
    
	public static boolean isPluginProject(IProject project) {
		try {
			return project.hasNature(PDE_NATURE);   
		} catch (org.eclipse.core.runtime.CoreException e) {
			return false;
		}
	}
    		
     public static void removeNatureFromProject(IProject project, String natureId) throws CoreException {
        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        List newNatures = new ArrayList(Arrays.asList(natures));

        // remove the passed in nature
        newNatures.remove(natureId);

        // set the nature list of the description new nature list
        description.setNatureIds((String[]) newNatures.toArray(new String[newNatures.size()]));
        project.setDescription(description, null);
    }
	
	public static void addNatureToProject(IProject project, String natureId) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		List newNatures = new ArrayList(Arrays.asList(natures));

		// add the passed in nature to the description
		if (!newNatures.contains(natureId)) {
			newNatures.add(0, natureId);

			// set the nature list of the description new nature list
			description.setNatureIds((String[]) newNatures.toArray(new String[newNatures.size()]));
			project.setDescription(description, null);
			}
	}
    
	public static void addBuilderToProject(IProject project, String builderId) throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (int i = 0; i < commands.length; ++i) {
			if (commands[i].getBuilderName().equals(builderId)) {
				return;
	   }
		}
		// add builder to project
		ICommand[] newCommands = new ICommand[commands.length + 1];
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, null);
	}
	
	public static void removeBuilderFromProject(IProject project, String builderId) throws CoreException {
		IProjectDescription desc = project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		List newCommands = new ArrayList(Arrays.asList(commands));

		// remove the passed in builder
		ICommand command = null;
		for (Iterator iter = newCommands.iterator(); iter.hasNext(); ) {
			command = (ICommand)iter.next();
			if (command.getBuilderName().equals(builderId)) {
				break;
		}
	}
		if (command != null && command.getBuilderName().equals(builderId)) {
			newCommands.remove(command);

			// set the build spec of the description to the new command list
			desc.setBuildSpec((ICommand[]) newCommands.toArray(new ICommand[newCommands.size()]));
			project.setDescription(desc, null);
	}
}

}
