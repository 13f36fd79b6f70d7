package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.internal.util.JavaModelInterface;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.ApplicationService;
import com.ibm.pvc.tools.bde.platform.PlatformException;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.ui.project.ESMigrateProjectSelectPage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModelFactory;
import org.eclipse.pde.core.plugin.IMatchRules;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginReference;
import org.eclipse.pde.internal.ui.wizards.plugin.ClasspathComputer;
import org.eclipse.pde.internal.core.util.CoreUtility;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.pde.internal.ui.wizards.templates.PluginReference;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

public class ESMigrateOperation extends WorkspaceModifyOperation {
    
    private static final String PDE_NATURE = "org.eclipse.pde.PluginNature";
    private static final String OLD_SMF_NATURE = "com.ibm.smf.tools.project.SMFNature";
    private static final String OLD_JAVA_NATURE = "com.ibm.etools.ctc.javaprojectnature";
    private static final String CORE_RUNTIME_BUNDLE = "org.eclipse.core.runtime";
    
    private static final String APPLICATION_PROFILE_FILENAME = ".applicationProfile";
    private static final String BACKUP_APPL_PROFILE_FILE_NAME = ".oldApplicationProfile";
    
    private static final String PLUGIN_XML_FILE_NAME = "plugin.xml";
    private static final String FRAGMENT_XML_FILE_NAME = "fragment.xml";
    private static final String BUILD_PROPERTIES_FILE_NAME = "build.properties";
    private static final String CLASSPATH_FILE_NAME = ".classpath";
    private static final String PROJECT_SETTINGS_FILENAME = ".esProject";
    private static final String MANIFEST_DIRECTORY_NAME = "META-INF";
    private static final String MANIFEST_FILE_NAME = "MANIFEST.MF";
    private static final String MANIFEST_FILE_BACKUP_NAME = "MANIFEST.MF.BAK";
    private static final String MANIFEST_FILE_PATH = "META-INF/MANIFEST.MF";
    private static final String SCHEMA_VERSION = "3.0";
    private static final String PLUGIN_DEFAULT_VERSION = "1.0.0";
    private static final String PLUGIN_CLASS_PACKAGE_NAME = "plugin";
    private static final String PLUGIN_CLASS_SUFFIX_NAME = "Plugin";
    private static final String LIBRARY_SUFFIX = ".jar";
    private static final String DEFAULT_PROVIDER_NAME = "IBM";
    private static final String EXTENSION_SERVICE_SOURCE_FOLDER = "ExtensionServicesContent";
    
    private static final String OLD_VARIABLE_CLASSPATH_ENTRY_PREFIX = "org.eclipse.jdt.core.classpathVariable.";
    private static final String OLD_VARIABLE_CLASSPATH_PERSISTENCE_FILEPATH = "\\.metadata\\.plugins\\org.eclipse.jdt.core\\pref_store.ini";
    private static final String DEFAULT_APPL_PROFILE_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ApplicationProfile><PlatformProfileReference>http://www.ibm.com/pvc/eswe/WCTEO/full</PlatformProfileReference><UsesApplicationService ID=\"com.ibm.pvc.org.osgi.coreinterfaces\"/></ApplicationProfile>";
    private static final String PROJECT_NAME_SRC_FOLDER_DELIMITER = "_";
    
    private static final String MANIFEST_ENTRY_IMPORT_SERVICE = "Original-Import-Service";
    private static final String MANIFEST_ENTRY_IMPORT_PACKAGE = "Original-Import-Package";
    
    protected List projects;
    protected ESMigrateProjectSelectPage projectSelectPage;    
    protected Map oldClasspathVariableEntries = null;
    protected Map projectDependenciesMap = null;
    protected Map projectSourceFoldersMap = null;
    
    public ESMigrateOperation(List selectedProjects, ESMigrateProjectSelectPage page) {
        projects = selectedProjects;
        projectSelectPage = page;
    }
    
    /**
     * This method migrates the list of projects selected in the
     * {@link ESMigrateProjectSelectPage}.
     */
    protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
        // The old workspace variables are loaded before any migrate call, because
        // updateClasspathVariableEntries reads this map without a null check.
        oldClasspathVariableEntries = readClasspathVariablesFromOldWorkspace();
        /* populate the projectDependencies map to know the dependencies of all the projects. */
        populateDependenciesMap(projects);
        // The dependency and source folder maps were captured above from the untouched classpaths.
        // The splitting and migrate calls below rewrite those classpaths and delete parents, so
        // the capture has to come first.
        List projectList = new ArrayList();
        IProject[] listOfProjectsToMigrate = null;
        // The total work is one unit per migrated project, counting each child project separately,
        // and each migrate call reports one unit.
        monitor.beginTask(ProjectMessages.getString("ESMigrateOperation.migrateESProject"), computeTotalWork());
        /* iterate through each of the ES project and perform project migration operation
         * on the parent and child projects (if present).
         */
        for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
            IProject currentEsProject = (IProject) projectIter.next();
            /* if the current ES project is a container project with multiple bundles structured
             * 1 bundle per source folder it will be split into number of projects equivalent to the
             * number of bundle structured source folders present.
             */    
            IProject[] childProjects = processParentProject(currentEsProject, monitor);
            // A null or empty result means the project had at most one bundle folder and is
            // migrated in place. Otherwise only the children are migrated, and the parent is kept
            // for the steps after the loop.
            if(childProjects != null && childProjects.length > 0) {
                listOfProjectsToMigrate = childProjects;
                this.migrate(listOfProjectsToMigrate, monitor);
                ProjectInfoBean infoBean = new ProjectInfoBean(currentEsProject, childProjects);
                projectList.add(infoBean);
            } else {
                this.migrate(currentEsProject, monitor);
            }
              
        }
        // These three steps run only after every project has been processed.
        // updateProjectDependencies links to children of other split parents, which must already
        // exist. Parents are deleted only after that. Cleaning then drops the project entries that
        // still point at the deleted parents.
        updateProjectDependencies(projectList, monitor);
        deleteParentProjects(projectList, monitor);
        cleanProjectDependencies(projectList, monitor);
        
        monitor.done();
    } 
    
    private void deleteParentProjects(List projectList, IProgressMonitor monitor) throws CoreException {
        for (Iterator iter = projectList.iterator(); iter.hasNext();) {
            ProjectInfoBean infoBean = (ProjectInfoBean) iter.next();
            IProject p = infoBean.getParentProject();
            // The children hold copies of the parent's content, and dependencies were redirected
            // to them before this runs.
            p.delete(IResource.FORCE, monitor);
        }
    }
    
    private void cleanProjectDependencies(List projectList, IProgressMonitor monitor) throws JavaModelException {
        List childProjects = new ArrayList();
        for (Iterator projIter = projectList.iterator(); projIter.hasNext();) {
            ProjectInfoBean infoBean = (ProjectInfoBean) projIter.next();
            IProject[] children = infoBean.getChildProjects();
            childProjects.addAll(Arrays.asList(children));
        }
        deleteMissingProjectReferences(childProjects, monitor);
    }
    
    private void deleteMissingProjectReferences(List childProjects, IProgressMonitor monitor) throws JavaModelException {
        for (Iterator projIter = childProjects.iterator(); projIter.hasNext();) {
            IProject child = (IProject) projIter.next();
            deleteMissingProjectReferences(child, monitor);
        }
    }
    
    private void deleteMissingProjectReferences(IProject project, IProgressMonitor monitor) throws JavaModelException {
        IJavaProject javaProject = JavaCore.create(project);
        List classpathEntries = toList(javaProject.getRawClasspath());
        for (Iterator cpIter = classpathEntries.iterator(); cpIter.hasNext();) {
            IClasspathEntry cpEntry = (IClasspathEntry) cpIter.next();
            if(cpEntry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
                // The first segment of a project entry path is the project name, so "/A" gives
                // "A".
                String projName = cpEntry.getPath().segments()[0];
                // Entries for projects missing from the workspace, such as deleted parents, are
                // dropped. All other entries keep their order.
                if(!checkProjectExists(projName)) {
                    cpIter.remove();
                }
            }
        }
        IClasspathEntry[] rawClassPathEntries = toArray(classpathEntries);
        javaProject.setRawClasspath(rawClassPathEntries, monitor);
    }
    
    private void updateProjectDependencies(IProject parentProject, IProject[] childProjects, IProgressMonitor monitor) throws JavaModelException {
        for (int i = 0; i < childProjects.length; i++) {
            updateProjectDependencies(parentProject, childProjects[i], monitor);
        }
    }

    /**
     * Checks if the current {@link IProject} has multiple bundle structured source folders.
     * If it does we create number of projects equal to the number of bundle structured source folders.
     * The source for each of these extra projects will be a single source folder.
     * If the project has only one bundle structured source folder, its META-INF directory
     * is moved to the project root.
     * @param project <code>IProject</code> The current ES project that is being migrated
     * @param monitor 
     * @return <code>IProject[]</code> the child projects for the current project.
     * @throws CoreException 
     */
    protected IProject[] processParentProject(IProject project, IProgressMonitor monitor) throws CoreException {
        
        List bundleSourceFolders = getBundleFolders(project); 
        IProject[] childProjects = null;
        // Two or more bundle folders split the project. Exactly one has its META-INF moved to the
        // root in place. None leaves the project as it is. The result is null unless a split
        // happened.
        if(bundleSourceFolders.size() > 1) {
          childProjects = createChildProjects(project, bundleSourceFolders, monitor);  
        } else if(bundleSourceFolders.size() == 1) {
            copyManifestDirectoryToRoot(project, (String) bundleSourceFolders.get(0), monitor);
        } 
        
        return childProjects;
        
    }
    
    /**
     * creates child projects for the parentProject if the parent hosts multiple bundle structured
     * source folders.
     * Each child project is a copy of the parent named after the parent and the bundle source folder,
     * keeping only its own bundle source folder, whose META-INF directory is moved to the project root.
     * 
     * @param parentProject
     * @param bundleSourceFolders
     * @param monitor
     * @return
     * @throws CoreException
     */
    protected IProject[] createChildProjects(IProject parentProject, List bundleSourceFolders, IProgressMonitor monitor) throws CoreException {
        IProject[] childProjects = null;
        if(bundleSourceFolders.size() > 1) {
            childProjects = new IProject[bundleSourceFolders.size()];
            int counter = 0;
            List projectList = new ArrayList();
            for (Iterator iter = bundleSourceFolders.iterator(); iter.hasNext();) {
                String name = (String) iter.next();
                // A child is named from the parent name, the delimiter and the folder name, so
                // parent "App" with folder "core" gives "App_core". updateProjectDependencies
                // builds the same names to find the children.
                String childProjectName = new StringBuffer(parentProject.getName()).append(PROJECT_NAME_SRC_FOLDER_DELIMITER).append(name).toString();
                childProjectName = childProjectName.replace(' ', PROJECT_NAME_SRC_FOLDER_DELIMITER.charAt(0));
                
                IPath childProjectPath = new Path(new StringBuffer("/").append(childProjectName).toString());
                //create a child by copy
                parentProject.copy(childProjectPath, IResource.FORCE, monitor);
                
                //get the copied project and make sure it has the Java nature.
                IWorkspaceRoot workspaceRoot = parentProject.getWorkspace().getRoot();
                IProject childProject = workspaceRoot.getProject(childProjectName);
                // Only copies that exist fill a slot. The counter keeps the filled slots at the
                // front, and any unfilled trailing slots stay null.
                if(childProject.exists()) {
                    if(!childProject.isOpen()) {
                        childProject.open(monitor);
                    }
                    if(!childProject.hasNature(JavaCore.NATURE_ID)) {
                        CoreUtility.addNatureToProject(childProject, JavaCore.NATURE_ID, monitor);
                    }
                    // This must run before updateBundleFolderClasspathEntries. isBundleFolder
                    // recognises bundle folders through the source entries, and once those are
                    // replaced the other bundle folders would no longer be found and would stay in
                    // the child.
                    this.deleteOtherBundleFolders(childProject, name, monitor);
                    this.updateBundleFolderClasspathEntries(childProject, name, monitor);
                    this.copyManifestDirectoryToRoot(childProject, name, monitor);
                    childProjects[counter] = childProject;
                    counter = counter + 1;
                }
            }
        }
        return childProjects;
    }
    
    /**
     * Moves the source folder META-INF directory structure to the root of the project.
     * This is done because in the new bundle structure we don't have source folder per META-INF.
     * @param childProject
     * @param bundleFolderName
     * @param monitor
     */
    private void copyManifestDirectoryToRoot(IProject childProject, String bundleFolderName, IProgressMonitor monitor) {
        try {
        	// The child may be closed after the copy, and folder operations need it open.
        	if(!childProject.isOpen())
        		childProject.open(monitor);
            IFolder root = childProject.getFolder(MANIFEST_DIRECTORY_NAME);
            IPath rootPath = root.getFullPath();
            // For example, folder "core" gives "core/META-INF", which is moved to "META-INF" at
            // the project root.
            IFolder bundleFolder = childProject.getFolder(new Path(bundleFolderName).append("/").append(MANIFEST_DIRECTORY_NAME));
            if(bundleFolder.exists())
                bundleFolder.move(rootPath, IResource.FORCE, monitor);
            else {
                //if no bundle folder is found we generate a default manifest file for this project as one was not found.
                createDefaultManifestFile(childProject, monitor);
            }
        } catch (Exception e) {
            // Any failure, including a move onto an existing root META-INF, is ignored so the
            // remaining projects can still be migrated.
            ;
        }
    }
    
    private void createDefaultManifestFile(IProject childProject, IProgressMonitor monitor) throws CoreException {
        CoreUtility.createFolder(childProject.getFolder(MANIFEST_DIRECTORY_NAME));
        IFile manifestFile = childProject.getFile(MANIFEST_FILE_PATH);
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        // The generated manifest holds only the version header.
        writer.print("Manifest-Version: 1.0\n");
        writer.flush();
        try {
            stringWriter.close();
            // The bytes use the project's default charset.
            ByteArrayInputStream properties = new ByteArrayInputStream(stringWriter.toString().getBytes(childProject.getDefaultCharset()));
            // Creation fails if the file already exists; that failure is ignored below.
            manifestFile.create(properties,false, monitor);
            properties.close();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * update the projects that are dependant on the parent project.
     * @param projectList
     * @param monitor
     * @throws JavaModelException 
     */
    private void updateProjectDependencies(List projectList, IProgressMonitor monitor) throws JavaModelException {
        for (Iterator projIter = projectList.iterator(); projIter.hasNext();) {
            ProjectInfoBean infoBean = (ProjectInfoBean) projIter.next();
            updateProjectDependencies(infoBean.getParentProject(), infoBean.getChildProjects(), monitor);
        }
    }
    
    /**
     * For each project that the parent project depended on we include the references to its child projects
     * in the classpath of the given child project.
     * @param parentProject
     * @param childProject
     * @throws JavaModelException 
     */
    private void updateProjectDependencies(IProject parentProject, IProject childProject, IProgressMonitor monitor) throws JavaModelException {
        String parentName = parentProject.getName();
        // The map holds the names of the projects the parent required, captured before any split.
        // Every parent comes from the selected list, so the lookup always finds an entry.
        List dependentsOnParent = Arrays.asList((String[]) this.projectDependenciesMap.get(parentName)); 
        List projectList = new ArrayList();
        IJavaProject parentJavaProject = JavaCore.create(parentProject);
        IJavaProject childJavaProject = JavaCore.create(childProject);
        IClasspathEntry[] childRawClasspathEntries = childJavaProject.getRawClasspath();
        Iterator iter = dependentsOnParent.iterator();
        String dependantName;
        //Iteration #1 - add the project entries based on the  bundle source folder.
        while (iter.hasNext()) {
            
            dependantName = (String) iter.next();
            List bundleSourceFolders = (List) projectSourceFoldersMap.get(dependantName);
            // Each source folder of a required project is tried as a child name, and only names
            // that exist as projects get an entry. Unsplit projects and non-bundle folders
            // therefore add nothing. For example, a required "Lib" split into folders "a" and "b"
            // gives "/Lib_a" and "/Lib_b".
            for (int i = 0 ; bundleSourceFolders != null && i < bundleSourceFolders.size(); i++) {
                String bundleSourceFolder = (String) bundleSourceFolders.get(i);
                String dependantChildName = new StringBuffer(dependantName).append(PROJECT_NAME_SRC_FOLDER_DELIMITER).append(bundleSourceFolder).toString().replace(' ', PROJECT_NAME_SRC_FOLDER_DELIMITER.charAt(0));
                if(checkProjectExists(dependantChildName)) {
                    // The new project entries are not exported.
                    IClasspathEntry classpathEntry = JavaCore.newProjectEntry(new Path(new StringBuffer("/").append(dependantChildName).toString()), false);
                    projectList.add(classpathEntry);    
                }
            }
        }
        //Iteration #2 - add the old class path entries.
        projectList.addAll(toList(childRawClasspathEntries));
        // The new project entries come before the child's existing entries, so the split children
        // are resolved ahead of any reference to the old parent. Those old references are removed
        // later by cleanProjectDependencies.
        childJavaProject.setRawClasspath(toArray(projectList),monitor);
    }
    
    private boolean checkProjectExists(String dependantName) {
        // Any failure while looking up the workspace counts as the project not existing.
        boolean exists = false;
        try {
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = ws.getRoot();
            exists = root.getProject(dependantName).exists();
        } catch (Exception e) {
            
        }
        return exists;
    }

    /**
     * updates the class path entries for each of the child project with the new source folder, removing
     * other source entries from META-INF's residing in other source folders.
     * @param childProject
     * @param bundleFolderName
     * @throws CoreException
     */
    private void updateBundleFolderClasspathEntries(IProject childProject, String bundleFolderName, IProgressMonitor monitor) throws CoreException {
        IJavaProject childJavaProject = JavaCore.create(childProject);
        IClasspathEntry[] entries = childJavaProject.getRawClasspath();
        List rawFilteredEntries = new ArrayList(Arrays.asList(entries));
        
        IClasspathEntry sourceEntry = JavaCore.newSourceEntry(new Path(new StringBuffer("/").append(childProject.getName()).append("/").append(bundleFolderName).toString()));
        /* remove the previous source folder entries */
        for (Iterator iter = rawFilteredEntries.iterator(); iter.hasNext();) {
            IClasspathEntry entry = (IClasspathEntry) iter.next();
            // Every source entry is removed, including the root, so the entry added next is the
            // only source entry left. The bundle folders' library entries go too: the kept one
            // becomes that source entry, the others were deleted.
            if(entry.getEntryKind() == IClasspathEntry.CPE_SOURCE || (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY
                    && (entry.getPath().equals(sourceEntry.getPath()) || (childProject.getFullPath().isPrefixOf(entry.getPath())
                    && !childProject.getWorkspace().getRoot().exists(entry.getPath()))))) {
                iter.remove();
            }
        }
        
        //add the current source folder
        rawFilteredEntries.add(sourceEntry);
        IClasspathEntry[] rawModifiedEntries = toArray(rawFilteredEntries);
        childJavaProject.setRawClasspath(rawModifiedEntries, monitor);
    }

    /**
     * deletes the other bundle folders other than the one being migrated as this
     * ones have got migrated as a separate project creation so we don't need 
     * to maintain multiple bundle source structured folders in the same project.
     * @param childProject
     * @param bundleFolderName
     * @throws CoreException
     */
    private void deleteOtherBundleFolders(IProject childProject, String bundleFolderName, IProgressMonitor monitor) throws CoreException {
        IResource[] projectResources = childProject.members();
        for (int i = 0; i < projectResources.length; i++) {
            IResource resource = projectResources[i];
            if(resource.getType() == IResource.FOLDER) {
                // Only folders at the project root are checked, and the folder being kept is
                // matched by name.
                if(this.isBundleFolder(childProject, resource) && !resource.getName().equals(bundleFolderName)) {
                    resource.delete(IResource.FORCE, monitor);
                }
            }
        }
    }
    
    /**
     * This takes a project which is a bundle structured (multiple) containing 
     * project and returns a list of bundle structured folders belonging to the project.
     * @param project
     * @return
     */
    private List getBundleFolders(IProject project) {
        List result = new ArrayList();
        JavaModelInterface jMI = JavaModelInterface.getJavaModelInterface();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // A bundle folder is a classpath entry from getClasspathEntries(project, 1) that resolves
        // to a container holding META-INF/MANIFEST.MF. Only simple names are returned.
        IClasspathEntry[] cpEntries = jMI.getClasspathEntries(project, 1);
        for (int i = 0; i < cpEntries.length; i++) {
            IResource resource = root.findMember(cpEntries[i].getPath());
            if(resource instanceof IContainer) {
                IFolder metaInf = ((IContainer)resource).getFolder(new Path("META-INF"));
                if(metaInf != null && metaInf.exists()) {
                    IFile manifest = metaInf.getFile("MANIFEST.MF");
                    if(manifest != null && manifest.exists()) {
                        result.add(resource.getName());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * This uses the same test as getBundleFolders, matched on the project-relative path. The
     * classpath is read again on every call.
     */
    private boolean isBundleFolder(IProject project, IResource resource) {
        List result = new ArrayList();
        JavaModelInterface jMI = JavaModelInterface.getJavaModelInterface();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IClasspathEntry[] cpEntries = jMI.getClasspathEntries(project, 1);
        for (int i = 0; i < cpEntries.length; i++) {
            IResource res = root.findMember(cpEntries[i].getPath());
            if(res instanceof IContainer) {
                IFolder metaInf = ((IContainer)res).getFolder(new Path("META-INF"));
                if(metaInf != null && metaInf.exists()) {
                    IFile manifest = metaInf.getFile("MANIFEST.MF");
                    if(manifest != null && manifest.exists()) {
                        String r1 = res.getProjectRelativePath().toString();
                        String r2 = resource.getProjectRelativePath().toString();
                        if(r1.equals(r2))
                            return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * This takes a project as input and retrieves all the source folders that
     * are present for this project.
     * @param project
     * @return
     */
    private List getSourceFolders(IProject project) {
        List result = new ArrayList();
        JavaModelInterface jMI = JavaModelInterface.getJavaModelInterface();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IClasspathEntry[] cpEntries = jMI.getClasspathEntries(project, 1);
        for (int i = 0; i < cpEntries.length; i++) {
            IResource resource = root.findMember(cpEntries[i].getPath());
            if(resource instanceof IContainer && !resource.getFullPath().toString().equals(project.getFullPath().toString())) {
                result.add(resource.getName());
            }
        }
        return result;
    }

    protected void migrate(IProject[] esProjects,IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException, PlatformException {
        for (int i = 0; i < esProjects.length; i++) {
            IProject project = esProjects[i];
            migrate(project, monitor);
        }
    }
    
    protected void migrate(IProject project, IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException, PlatformException {  
        // The field data is read before setClasspath and the later steps change the project.
        // getSourceFolderForPlugin needs at least one source entry.
        PluginFieldData model = getPluginFieldData(project, monitor);

        removeLegacyESNature(project);
        // The profile backup has to exist before convertToESProject, whose application profile is
        // built from the backup.
        backUpOldApplicationProfileFile(project, monitor);
        // The manifest is backed up before deleteUnwantedManifestEntries edits it, so the backup
        // keeps the original headers.
        backUpOldManifestFile(project, monitor);
        deleteUnwantedManifestEntries(project, monitor);
        monitor.subTask(ProjectMessages.getString("ESMigrateOperation.settingClasspath"));
        // setClasspath keeps the variable entries, so the next step can fill in variables this
        // workspace does not know.
        setClasspath(project, monitor);
        
        /* set classpath variables missing from the workspace to the values
         * they had in the old workspace.
         */
        monitor.subTask(ProjectMessages.getString("ESMigrateOperation.updatingClasspathVariables"));
        updateClasspathVariableEntries(project, monitor);
        
        //convert the project to a PDE project.
        if(!ProjectUtility.isPluginProject(project)) {
            monitor.subTask(ProjectMessages.getString("ESMigrateOperation.convertToPluginProject"));
            convertProjectToPlugin(project, model, monitor);
        }
        //add ES nature
        monitor.subTask(ProjectMessages.getString("ESMigrateOperation.convertToESProject"));
        convertToESProject(project, monitor);
        
        //migrate project settings to the new ES model
        IESProject esProject = ESModel.getESProject(project);
        // Failures of the per-project settings migration are ignored so the rest of the run goes
        // on.
        if(esProject != null) {
            try {
                esProject.migrateProject();
            } catch (CoreException ex) {
            }
        }
        
        monitor.worked(1);   
    }
    
    /**
     * The new classpath holds the variable entries, then the source folders in their old order,
     * then the PDE container and the JRE. Library, project and other container entries are not
     * carried over.
     */
    protected void setClasspath(IProject esProject, IProgressMonitor monitor) throws CoreException {
        IJavaProject javaProject = JavaCore.create(esProject);
        List classpathEntries = getClasspathVariableEntries(esProject);
        List sourceFolders = getSourceFolderNames(esProject, monitor);
        for (int i = 0; i < sourceFolders.size(); i++) {
            IPath sourcePath = null;
            // "." stands for the project root used as a source folder.
            if(".".equals(sourceFolders.get(i))) {
                sourcePath = esProject.getFullPath();
            } else {
                sourcePath = esProject.getFullPath().append((String)sourceFolders.get(i));
            }
            classpathEntries.add(JavaCore.newSourceEntry(sourcePath));
        }
        classpathEntries.add(ClasspathComputer.createContainerEntry());
        classpathEntries.add(ClasspathComputer.createJREEntry(null));
        IClasspathEntry[] cpArray = toArray(classpathEntries);
        javaProject.setRawClasspath(cpArray, monitor);
    }
    
    private List getClasspathVariableEntries(IProject project) throws JavaModelException {
        List cpVarEntries = new ArrayList();
        IJavaProject javaProject = JavaCore.create(project);
        IClasspathEntry[] existingCpEntries = javaProject.getRawClasspath();
        List existingEntryList = Arrays.asList(existingCpEntries);
        for (Iterator i = existingEntryList.iterator(); i.hasNext();) {
            IClasspathEntry entry = (IClasspathEntry) i.next();
            if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
                cpVarEntries.add(entry);
            } else {
                /* only the class path variable entries are kept;
                 * ALL OTHER CLASS PATH ENTRIES WILL BE REMOVED/IGNORED
                 */
            }   
        }
        return cpVarEntries;
    }
    
    /**
     * Gets the names of the source folders in the project, or "." alone if the
     * project root is a source folder.
     * @param project
     * @return
     */
    protected List getSourceFolderNames(IProject project, IProgressMonitor monitor) {
        List folderNames = new ArrayList();
        try {
            IJavaProject javaProject = JavaCore.create(project);
            IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
            List classpathEntryList = Arrays.asList(classpathEntries);
            for (Iterator i = classpathEntryList.iterator(); i.hasNext();) {
                IClasspathEntry entry = (IClasspathEntry) i.next();
                if(entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    // The root source entry ends collection, so source entries after it are not
                    // listed. Other folders contribute only their last segment, so "/P/src/main"
                    // gives "main".
                    if (entry.getPath().equals(javaProject.getPath())) {
                        folderNames.add(".");
                        break;
                    } else {
                        folderNames.add(entry.getPath().lastSegment().toString());
                    }
                }
                /* only source folder entries are collected;
                 * ALL OTHER CLASS PATH ENTRIES WILL BE REMOVED/IGNORED
                 */
            }
        } catch (JavaModelException e) {

        }
        return folderNames;
    }
 
    
    private String getSourceFolderForPlugin(IProject project, IProgressMonitor monitor) {
        String projectName = project.getName();
        String sourceFolderName = null;
        List sourceFolderNames = getSourceFolderNames(project, monitor);
        // A project without a source entry, or with the root as its source folder, gets an empty
        // string, which build.properties writes as ".".
        sourceFolderName = sourceFolderNames.isEmpty() ? "" : (String) sourceFolderNames.get(0);
        if (".".equals(sourceFolderName))
            sourceFolderName = "";
        return sourceFolderName;
    }
  
    private PluginFieldData getPluginFieldData(IProject project, IProgressMonitor monitor) {
        PluginFieldData model = new PluginFieldData();
        model.setOutputFolderName(getOutputFolderName(project));
        model.setSourceFolderName(getSourceFolderForPlugin(project, monitor));
        model.setDoGenerateClass(projectSelectPage.getDoGeneratePluginClass());
        // Because isSimple is false, createBuildPropertiesFile always writes source and output
        // entries for the library.
        model.setHasBundleStructure(true);
        model.setLegacy(false);
        model.setUIPlugin(false);
        model.setSimple(false);
        // Spaces become underscores, so "My App" gives "My_App.jar".
        model.setLibraryName(project.getName().replace(' ', '_') + LIBRARY_SUFFIX);
        model.setClassname(getPluginClassName(project));
        model.setProvider(DEFAULT_PROVIDER_NAME);
        return model;
    }
    
    protected void removeLegacyESNature(IProject project) throws CoreException {
    	ProjectUtility.removeNatureFromProject(project, OLD_SMF_NATURE);
    	ProjectUtility.removeNatureFromProject(project, OLD_JAVA_NATURE);
    }
    
    protected void convertProjectToPlugin(IProject project, PluginFieldData model, IProgressMonitor monitor) throws CoreException {
    		CoreUtility.addNatureToProject(project, PDE_NATURE, monitor);
    		IPath filePath = project.getFullPath().append(PLUGIN_XML_FILE_NAME);
    		IFile curFile = project.getWorkspace().getRoot().getFile(filePath);
    		
    		if(curFile.exists()) {
    		    IDE.setDefaultEditor(curFile, "org.eclipse.pde.ui.manifestEditor");
    		} else {
    	    	IPath fragmentPath = project.getFullPath().append(FRAGMENT_XML_FILE_NAME);
        		// plugin.xml is generated only when neither plugin.xml nor fragment.xml exists.
        		if(!project.getWorkspace().getRoot().getFile(fragmentPath).exists()) {
        		    
        		    createPluginXMLFile(project, curFile, monitor);
        		}
        		IDE.setDefaultEditor(curFile, "org.eclipse.pde.ui.manifestEditor");
    		}
    		
    	    /* ADD [bin.includes] entries */
    		createBuildPropertiesFile(project, model);
    		
        
            IPath buildFilePath = project.getFullPath().append(BUILD_PROPERTIES_FILE_NAME);
            IFile buildProperties = project.getWorkspace().getRoot().getFile(buildFilePath);
            
            if(buildProperties.exists()) {
                IDE.setDefaultEditor(buildProperties, "org.eclipse.pde.ui.buildEditor");
            }        
          
            updateManifestEntries(project, monitor);
            
    }
    
    protected void convertToESProject(IProject project, IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException, PlatformException {
		ESConvertProjectOperation op = new ESConvertProjectOperation(project, getDefaultApplicationProfile(project), new ProjectSettings(true, true, 1));
		op.run(monitor);
    }
    
    protected void createBuildPropertiesFile(IProject project, PluginFieldData data) throws CoreException {
        IFile pathFile = project.getFile(BUILD_PROPERTIES_FILE_NAME);
        
        // An existing build.properties is left as it is.
        if(!pathFile.exists()) {
    	    WorkspaceBuildModel buildModel = new WorkspaceBuildModel(pathFile);
    	    IBuildModelFactory factory = buildModel.getFactory();
    	    IBuildEntry binEntry = factory.createEntry(IBuildEntry.BIN_INCLUDES);
    	    binEntry.addToken(PLUGIN_XML_FILE_NAME);
    	    /* ADD THE APPLICATION PROFILE FILE TO THE BUILD PROPERTIES FILE */
    	    binEntry.addToken(APPLICATION_PROFILE_FILENAME);
    	    binEntry.addToken(CLASSPATH_FILE_NAME);
    	    binEntry.addToken(PROJECT_SETTINGS_FILENAME);
    	    binEntry.addToken(MANIFEST_DIRECTORY_NAME+'/');
    	    
    	    if (!data.isSimple()) {
	    	    binEntry.addToken(data.getLibraryName());
	    	    // For example, library "App.jar" with source "src" and output "bin" gives
	    	    // "source.App.jar = src/" and "output.App.jar = bin/".
	    	    IBuildEntry sourceEntry = factory.createEntry(IBuildEntry.JAR_PREFIX + data.getLibraryName());
	    	    String srcFolder = data.getSourceFolderName();
	    	    if( srcFolder.length() > 0) 
	    	        sourceEntry.addToken(new Path(srcFolder).addTrailingSeparator().toString());
	    	    else
	    	        sourceEntry.addToken(".");//$NON-NLS-1$
		    	buildModel.getBuild().add(sourceEntry);
		    	
		    	IBuildEntry outputEntry = factory.createEntry(IBuildEntry.OUTPUT_PREFIX + data.getLibraryName());
	    	    // An empty folder name maps to ".".
	    	    String outFolder = data.getOutputFolderName().trim();
	    	    if( outFolder.length() > 0) 
	    	        outputEntry.addToken(new Path(outFolder).addTrailingSeparator().toString());
	    	    else
	    	        outputEntry.addToken(".");//$NON-NLS-1$
		    	buildModel.getBuild().add(outputEntry);
    	    }
    	    buildModel.getBuild().add(binEntry);
    	    buildModel.save();
        }
    }

    protected void createPluginXMLFile(IProject project, IFile file, IProgressMonitor monitor) throws CoreException {
        WorkspacePluginModel model = new WorkspacePluginModel(file, false);
        IPluginBase pluginBase = model.getPluginBase();
        pluginBase.setSchemaVersion(SCHEMA_VERSION);
        
        IPlugin plugin = model.getPlugin();
        pluginBase.setId(file.getProject().getName());
        // The name is the last dot-separated segment of the id, capitalised.
        pluginBase.setName(createInitialName(plugin.getId()));
        pluginBase.setVersion(PLUGIN_DEFAULT_VERSION);
        pluginBase.setProviderName(DEFAULT_PROVIDER_NAME);
        // The class name matches the one getPluginClassName gives the field data.
        if (projectSelectPage.getDoGeneratePluginClass()) {
        	((IPlugin) pluginBase).setClassName(getPluginClassName(project));
        }
        IPluginReference[] dependencies = getDependencies();
        for (int i = 0; i < dependencies.length; i++) {
        	IPluginReference dependency = dependencies[i];
			IPluginImport iimport = model.getPluginFactory().createImport();
			iimport.setId(dependency.getId());
			iimport.setVersion(dependency.getVersion());
			iimport.setMatch(dependency.getMatch());
			pluginBase.add(iimport);
        }
        model.save();
    }
    
    /**
     * Iterates through the classpath variables of the project to see if all the classpath variable
     * entries are present in the workspace or not. In the case the variable is missing from the 
     * workspace it looks up the list of class path variable entries that were present for the 
     * old workspace (from where this migration is being done).
     * If finds a match it sets this value to the workspace so the source entry that was referring 
     * to this classpath variable (that was not set) can be resolved by JDT.
     * @param project
     * @throws JavaModelException
     */
    protected void updateClasspathVariableEntries(IProject project, IProgressMonitor monitor) throws JavaModelException  {
        IJavaProject javaProject = JavaCore.create(project);
        IClasspathEntry[] existingCpEntries = javaProject.getRawClasspath();
        List existingEntryList = Arrays.asList(existingCpEntries);
        for (Iterator i = existingEntryList.iterator(); i.hasNext();) {
            IClasspathEntry entry = (IClasspathEntry) i.next();
            if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
                String variableName = "";
                String variableValue = "";
                String[] cpPathSegments = entry.getPath().segments();
                // Only the first path segment names the variable, so "VAR/lib/x.jar" uses "VAR".
                if(cpPathSegments != null && cpPathSegments.length > 0) {
                    variableName = cpPathSegments[0];
                    IPath varValue = JavaCore.getClasspathVariable(variableName);
                    // Variables already set in this workspace are never overwritten. Unknown
                    // variables with no old value stay unset.
                    if(varValue == null) {
                        if(oldClasspathVariableEntries.containsKey(variableName)) {
                            variableValue = (String) oldClasspathVariableEntries.get(variableName);
                            JavaCore.setClasspathVariable(variableName, new Path(variableValue), monitor);
                        }
                    }
                }  
            } 
        }
    }
    
    protected void updateManifestEntries(IProject project, IProgressMonitor monitor) throws CoreException {
		try {
			BundleManifest manifest = new BundleManifest(project);
			if(manifest.exists()) {
			    Set requiredBundles = manifest.getRequireBundles();
			    StringBuffer requiredBundleValue = new StringBuffer();
		        // The core runtime bundle is required unless the manifest already lists it.
		        if(! requiredBundles.contains(CORE_RUNTIME_BUNDLE)) {
		            requiredBundleValue = requiredBundleValue.append(CORE_RUNTIME_BUNDLE);
		        }
			    manifest.addRequireBundle(requiredBundleValue.toString());
				manifest.update();
			} else {
		        // Without a manifest, only an error is logged.
		        BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), null);
		    }
		} catch (Exception e) {
		    //errors here are ignored so the rest of the migration can go on
		}
    }
    
    private String getOutputFolderName(IProject project) {
        IJavaProject javaProject = JavaCore.create(project);
        String outputFolder = null;
        try {
            // The result is "." when the output location is the project itself, and otherwise only
            // the last segment, so "/P/bin" gives "bin". On a Java model failure the result is
            // null.
            if (javaProject.getOutputLocation().toString().equals(javaProject.getPath().toString())) {
                outputFolder = ".";
            } else {
                outputFolder = javaProject.getOutputLocation().lastSegment().toString();
            }
        } catch (JavaModelException e) {

        }
        return outputFolder;
    }
    
    private String createInitialName(String id) {
		// For example, "org.sample.tools" gives "Tools", and an id without a dot is returned
		// unchanged. An id ending in a dot throws, since the text after that dot is empty.
		int loc = id.lastIndexOf('.');
		if (loc == -1)
			return id;
		StringBuffer result = new StringBuffer(id.substring(loc + 1));
		result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
		return result.toString();
	}

    private IPluginReference[] getDependencies() {
        ArrayList list = new ArrayList();
        // No version and no match rule are set for the core runtime import.
        list.add(new PluginReference(CORE_RUNTIME_BUNDLE, null, IMatchRules.NONE));
        return (IPluginReference[]) list.toArray(new IPluginReference[list.size()]);
    }

    private int computeTotalWork() {
        int work = 0;
        for (Iterator iter = projects.iterator(); iter.hasNext();) {
            int bundleCount = getBundleFolders((IProject) iter.next()).size();
            work += bundleCount > 1 ? bundleCount : 1;
        }
        return work;
    }
    
    /**
     * Creates the ES application profile from the application services used by the legacy project.
     * @return <code>ApplicationProfile</code>
     * @throws PlatformException 
     * @throws CoreException 
     */
    protected ApplicationProfile getDefaultApplicationProfile(IProject project) throws PlatformException, CoreException {
        return new ApplicationProfile(getDefaultPlatformProfile(), getUsedApplicationServicesFromLegacyProject(project));
    }
    
    private void backUpOldApplicationProfileFile(IProject project, IProgressMonitor monitor) throws CoreException {
        IFile profileFile = project.getFile(APPLICATION_PROFILE_FILENAME);
        if(profileFile.exists()) {
            // A relative path is taken relative to the file's parent, so the backup lands beside
            // it in the project root. The copy fails with a CoreException if a backup already
            // exists.
            profileFile.copy(new Path(BACKUP_APPL_PROFILE_FILE_NAME), false, monitor);
            // The original is removed; the services it listed are read back later from the backup.
            profileFile.delete(true,monitor);
        }
    }
    
    protected PlatformProfile getDefaultPlatformProfile() {
        List platformProfiles = Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles());
        // The first registered platform profile is the default. An empty registry throws
        // IndexOutOfBoundsException.
        return (PlatformProfile) platformProfiles.get(0);
    }
    
    /**
     * Retrieves the "uses application services" that were present in the previous ES Project.
     * To do this we need to find out if there was an application profile file in the previous
     * ES Project and find out which application services it was using.
     * @param project
     * @return
     * @throws PlatformException 
     * @throws CoreException 
     */
    private List getUsedApplicationServicesFromLegacyProject(IProject project) throws PlatformException, CoreException {
        List usesApplicationServices = new ArrayList();
        ApplicationProfile applProfile = null;
        IFile profileFile = project.getFile(BACKUP_APPL_PROFILE_FILE_NAME);
        // Without a backup, the built-in default profile text is parsed instead.
        if(profileFile.exists()) {
            applProfile = new ApplicationProfile(profileFile);
        } else {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(DEFAULT_APPL_PROFILE_STRING.getBytes());
            applProfile = new ApplicationProfile(inputStream); 
        }
        Iterator iter = applProfile.getUsesApplicationServices().iterator();
        Set applIDs = new HashSet();
        while(iter.hasNext()) {
            ApplicationService next = (ApplicationService) iter.next();
            applIDs.add(next.getID());
        }
        List applProfileServices = Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles());
        // Only services the first platform profile offers are kept, in that profile's order. IDs
        // it lacks are dropped, and duplicate IDs count once.
        List servicesList = ((PlatformProfile) applProfileServices.get(0)).getApplicationServices();
        Iterator servicesIter = servicesList.iterator();
        while(servicesIter.hasNext()) {
            ApplicationService service = (ApplicationService) servicesIter.next();
            if(applIDs.contains(service.getID()))
                usesApplicationServices.add(service);
        }
        return usesApplicationServices;
    }

    private String getPluginClassName(IProject project) {
        StringBuffer pluginClassBuffer = new StringBuffer();
        // For example, project "My App" gives "plugin.My_AppPlugin".
        pluginClassBuffer.append(PLUGIN_CLASS_PACKAGE_NAME).append(".").append(project.getName().replace(' ', '_')).append(PLUGIN_CLASS_SUFFIX_NAME);
        return pluginClassBuffer.toString();
    }
    
    /**
     * Reads the old classpath persistence store from the old workspace to retrieve the
     * class path variables for the legacy project.
     * @return
     */
    private Map readClasspathVariablesFromOldWorkspace() {
        Map classpathVariables = new HashMap();
        // The store path is appended as it stands, so the workspace path is expected without a
        // trailing separator.
        StringBuffer bufferedFileInput = new StringBuffer(projectSelectPage.getWorkspaceDirectoryPath()).append(OLD_VARIABLE_CLASSPATH_PERSISTENCE_FILEPATH);
        BufferedReader reader = null;
        FileReader fileReader = null;
        File persistenceStore = null;
        try {
            persistenceStore = new File(bufferedFileInput.toString());
            fileReader = new FileReader(persistenceStore);
            reader = new BufferedReader(fileReader);
            String line = null;
            String key = null;
            String value = null;
            while((line = reader.readLine()) != null) {
                // Any line that fails to parse, such as one without "=", is skipped.
                try {
                    // The key is the text between the prefix and the first "="; the value is
                    // everything after that "=".
                    int start = line.indexOf(OLD_VARIABLE_CLASSPATH_ENTRY_PREFIX) + OLD_VARIABLE_CLASSPATH_ENTRY_PREFIX.length(); 
                    key = line.substring(start, line.indexOf("="));
                    value = line.substring(line.indexOf("=") + 1);
                    StringBuffer sBuffer = new StringBuffer(value);
                    // The character at index 1 of the value is removed before storing. An empty
                    // value makes this throw, and the line is skipped.
                    sBuffer.replace(1, 2, "");
                    if(key != null && value != null)
                        classpathVariables.put(key, sBuffer.toString());
                } catch (Exception e) {
                    
                }
                
            }
        } catch (FileNotFoundException e) {
            // A missing store gives an empty map, so no variables are restored.
            ; //file name is invalid for some reason so just return the default
        } catch (IOException e) {
            ;//just return without the file
        } finally {
            if (reader != null) {
                try {
                    // Closing the BufferedReader also closes the FileReader it wraps.
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return classpathVariables;
    }
    
    private IClasspathEntry[] toArray(List cpEntries) {
        IClasspathEntry[] cpEntriesArray = new IClasspathEntry[cpEntries.size()];
        for (int j = 0; j < cpEntries.size(); j++) {
            cpEntriesArray[j] = (IClasspathEntry) cpEntries.get(j);
        }
        return cpEntriesArray;
    }
    
    /**
     * Method populateDependenciesMap.  
     * Records, for each project, the names of the projects it requires and the
     * names of its source folders.
     * @param projectList
     */
    private void populateDependenciesMap(List projectList) throws JavaModelException {
        // Both maps are keyed by project name, which is also the Java element name.
        projectSourceFoldersMap = new HashMap();
        projectDependenciesMap = new HashMap();
        for (Iterator iter = projectList.iterator(); iter.hasNext();) {
            IProject project = (IProject) iter.next();
            IJavaProject javaProject = JavaCore.create(project);
            IClasspathEntry[] entries = javaProject.getRawClasspath();
            // These are the names of the projects this project requires on its raw classpath.
            String[] dependentProjectNames = javaProject.getRequiredProjectNames();
            projectDependenciesMap.put(javaProject.getElementName(), dependentProjectNames);
            Iterator entryIterator = Arrays.asList(entries).iterator();
            List bundleSourceFolderNames = new ArrayList();
            while (entryIterator.hasNext()) {
                IClasspathEntry entry = (IClasspathEntry) entryIterator.next();
                if(entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    // The root source folder is recorded as ".". Unlike getSourceFolderNames,
                    // collection goes on after it.
                    if (entry.getPath().equals(javaProject.getPath())) {
                        bundleSourceFolderNames.add(".");
                        continue;
                    } else {
                        bundleSourceFolderNames.add(entry.getPath().lastSegment().toString());
                    }
                }
            }
            projectSourceFoldersMap.put(javaProject.getElementName(), bundleSourceFolderNames);
        }
    }
    
    private List toList(IClasspathEntry[] cPE) {
        List cpeList = new ArrayList();
        for (int i = 0; i < cPE.length; i++) {
            cpeList.add(cPE[i]);
        }
        return cpeList;
    }
    
    private void backUpOldManifestFile(IProject project, IProgressMonitor monitor) throws CoreException {
        try {
            IFile manifestFile = project.getFile(MANIFEST_FILE_PATH);
            if(manifestFile.exists()) {
                // The relative path puts the backup beside the manifest, inside META-INF. An
                // existing backup makes the copy fail; that failure and any other is ignored.
                manifestFile.copy(new Path(MANIFEST_FILE_BACKUP_NAME), false, monitor);
            }
        } catch (Exception e) {
            
        }
    }

    private void deleteUnwantedManifestEntries(IProject project, IProgressMonitor monitor) throws CoreException {
		/* The original 'Import-Service' and 'Import-Package' values are kept under
		 * 'Original-Import-Service' and 'Original-Import-Package', and the fields themselves are cleared.
         */
	    BundleManifest manifest = new BundleManifest(project);
        Set importPackages = manifest.getImportPackages();
        manifest.setListFieldValue(MANIFEST_ENTRY_IMPORT_SERVICE, manifest.getImportServices());
        manifest.setListFieldValue(MANIFEST_ENTRY_IMPORT_PACKAGE, importPackages);
        manifest.setFieldValue("Import-Package", "");
        manifest.setFieldValue("Import-Service", "");
        manifest.update();
    }
}
