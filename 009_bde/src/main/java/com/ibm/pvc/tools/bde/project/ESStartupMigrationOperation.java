/*
 * Migrates a list of legacy workspace projects into plug-in projects and then runs
 * ESConvertProjectOperation on each one. execute first records each project's required project
 * names and folder names in two maps. It then looks for bundle folders, which are library folders
 * that hold META-INF/MANIFEST.MF. A project with more than one is copied once per bundle folder,
 * each copy is trimmed to its own folder, and the copies are migrated. Any other project is
 * migrated in place. Afterwards the copies get references to the split copies of their parent's
 * dependencies, the parents are deleted, and project references that no longer resolve are
 * dropped, in that order.
 */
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

import java.io.ByteArrayInputStream;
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

/**
 * Operation that runs the migration to a project.
 */
public class ESStartupMigrationOperation extends WorkspaceModifyOperation
{
	//----------------------------------------------------------------------------------------------------
	// Private Variables
	//----------------------------------------------------------------------------------------------------

	// Pde Nature from existing projects
	private static final String PDE_NATURE = "org.eclipse.pde.PluginNature";

	// Natures to remove from projects
	private static final String OLD_SMF_NATURE = "com.ibm.smf.tools.project.SMFNature";
	private static final String OLD_JAVA_NATURE = "com.ibm.etools.ctc.javaprojectnature";

	// Names of bundles to add dependencies to
	private static final String CORE_RUNTIME_BUNDLE = "org.eclipse.core.runtime";

	/**
	 * Joins a parent project name and a bundle folder name into a child project name, so "App"
	 * with folder "core" gives "App_core". updateProjectDependencies rebuilds names the same way,
	 * so both places must stay in step.
	 */
	private static final String PROJECT_NAME_SRC_FOLDER_DELIMITER = "_";

	// Name of the application profile file
	private static final String APPLICATION_PROFILE_FILENAME = ".applicationProfile";

	/**
	 * The old application profile is copied to this name and the original is deleted.
	 * getUsedApplicationServicesFromLegacyProject later reads the services from this copy.
	 */
	private static final String BACKUP_APPL_PROFILE_FILE_NAME = ".oldApplicationProfile";

	// Name of the plugin.xml file
	private static final String PLUGIN_XML_FILE_NAME = "plugin.xml";

	// Name of the fragment.xml file
	private static final String FRAGMENT_XML_FILE_NAME = "fragment.xml";

	// Name of the build.properties file
	private static final String BUILD_PROPERTIES_FILE_NAME = "build.properties";

	// Name of the buildpath file
	private static final String CLASSPATH_FILE_NAME = ".classpath";

	// Name of the .esProject filename
	private static final String PROJECT_SETTINGS_FILENAME = ".esProject";

	// Directory containing manifest file
	private static final String MANIFEST_DIRECTORY_NAME = "META-INF";

	// Name of the MANIFEST.MF file
	private static final String MANIFEST_FILE_NAME = "MANIFEST.MF";
    
    // Name of the backed-up MANIFEST.MF file
	private static final String MANIFEST_FILE_BACKUP_NAME = "MANIFEST.MF.BAK";

	// Path to the MANIFEST.MF file
	private static final String MANIFEST_FILE_PATH = MANIFEST_DIRECTORY_NAME + "/" + MANIFEST_FILE_NAME;

	// Schema version for plugin.xml file
	private static final String SCHEMA_VERSION = "3.0";

	// Initial version of new bundles
	private static final String PLUGIN_DEFAULT_VERSION = "1.0.0";

	// Default package for the plugin class
	private static final String PLUGIN_CLASS_PACKAGE_NAME = "plugin";

	// Default plugin class suffix
	private static final String PLUGIN_CLASS_SUFFIX_NAME = "Plugin";

	// suffix for library name
	private static final String LIBRARY_SUFFIX = ".jar";

	// default provider name
	private static final String DEFAULT_PROVIDER_NAME = "Example Vendor";

	// directory for extension service content
	private static final String EXTENSION_SERVICE_SOURCE_FOLDER = "ExtensionServicesContent";

	// prefix of old classpath variable entries
	private static final String OLD_VARIABLE_CLASSPATH_ENTRY_PREFIX = "org.eclipse.jdt.core.classpathVariable.";

	// default application profile for legacy embedded projects
	private static final String DEFAULT_APPL_PROFILE_STRING =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<ApplicationProfile>"
			+ "<PlatformProfileReference>http://www.ibm.com/pvc/eswe/WCTEO/full</PlatformProfileReference>"
			+ "<UsesApplicationService ID=\"com.ibm.pvc.org.osgi.coreinterfaces\"/>"
			+ "</ApplicationProfile>";

	// manifest headers keeping the original imports
	private static final String MANIFEST_ENTRY_IMPORT_SERVICE = "Original-Import-Service";
	/**
	 * deleteUnwantedManifestEntries copies the Import-Service and Import-Package values under
	 * these header names before it clears the originals.
	 */
	private static final String MANIFEST_ENTRY_IMPORT_PACKAGE = "Original-Import-Package";

	//----------------------------------------------------------------------------------------------------
	// Protected Variables
	//----------------------------------------------------------------------------------------------------

	// The list of projects to migrate.
	protected List projects;

	// Project dependencies map.
	protected Map projectDependenciesMap = null;

	// Project source folders map.
	protected Map projectSourceFoldersMap = null;

	//----------------------------------------------------------------------------------------------------
	// Java Classes - Instances
	//----------------------------------------------------------------------------------------------------

	/**
	 * Construct a operation instance.
	 */
	public ESStartupMigrationOperation(List projects) {
		super();
		// The list is stored by reference. execute casts every element to IProject, so it must
		// hold only projects.
		this.projects = projects;
	}

	/**
	 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		// Must run before any project is copied or deleted. It records, by project name, the
		// required projects and folder names of every parent, and updateProjectDependencies reads
		// those maps after the parents' classpaths have been rebuilt.
		populateProjectDependencies(projects);
		List parentProjectInfoList = new ArrayList();

		// The task is sized at one unit per migrated project, counting each child project separately.
		monitor.beginTask(ProjectMessages.getString("ESStartupMigrateOperation.migrateESProject"), computeTotalWork()); //$NON-NLS-1$

		Iterator iter = projects.iterator();
		while (iter.hasNext()) {

			// A project with several bundle folders is split into one child project per bundle folder.
			IProject parentProject = (IProject) iter.next();
			// Returns null when the project has zero or one bundle folder. With exactly one,
			// META-INF has already been moved to the project root, so the project is migrated in
			// place.
			IProject[] childProjects = processParentProject(parentProject, monitor);

			if (childProjects != null && childProjects.length > 0) {
				migrate(childProjects, monitor);
				// Records the parent together with its copies, so the three passes below can run
				// once every project has been migrated.
				parentProjectInfoList.add(new ProjectInfoBean(parentProject, childProjects));
			} else {
				migrate(parentProject, monitor);
			}
		}

		// References are added first, the parents are removed next, and then references that point
		// at removed projects are dropped. Only the split copies go through the last pass;
		// projects migrated in place keep their classpaths.
		updateProjectDependencies(parentProjectInfoList, monitor);
		deleteParentProjects(parentProjectInfoList, monitor);
		cleanProjectDependencies(parentProjectInfoList, monitor);
		monitor.done();
	}

	/**
	 * Method deleteParentProjects.
	 * @param parentProjectInfoList
	 */
	private void deleteParentProjects(List parentProjectInfoList, IProgressMonitor monitor) throws CoreException {
		for (Iterator iterator = parentProjectInfoList.iterator(); iterator.hasNext();) {
			ProjectInfoBean projectInfo = (ProjectInfoBean) iterator.next();
			IProject parentProject = projectInfo.getParentProject();
			// Removes each split parent from the workspace with FORCE. Its copies already hold its
			// content.
			parentProject.delete(IResource.FORCE, monitor);
		}
	}

	private void cleanProjectDependencies(List parentProjectInfoList, IProgressMonitor monitor) throws JavaModelException {
		List allChildProjects = new ArrayList();
		for (Iterator iterator = parentProjectInfoList.iterator(); iterator.hasNext();) {
			ProjectInfoBean info = (ProjectInfoBean) iterator.next();
			// Gathers the copies of every split parent into one flat list for reference cleanup.
			allChildProjects.addAll(Arrays.asList(info.getChildProjects()));
		}

		deleteMissingProjectReferences(allChildProjects, monitor);
	}

	private void deleteMissingProjectReferences(List projects, IProgressMonitor monitor) throws JavaModelException {
		for (Iterator iterator = projects.iterator(); iterator.hasNext();) {
			IProject project = (IProject) iterator.next();
			deleteMissingProjectReferences(project, monitor);

		}
	}

	/**
	 * Removes project-kind raw classpath entries that name a project no longer in the workspace
	 * and leaves all other entry kinds alone. The classpath is written back even when nothing was
	 * removed.
	 */
	private void deleteMissingProjectReferences(IProject project, IProgressMonitor monitor) throws JavaModelException {
		IJavaProject javaProject = JavaCore.create(project);

		List listEntries = toList(javaProject.getRawClasspath());

		for (Iterator iterator = listEntries.iterator(); iterator.hasNext();) {
			IClasspathEntry entry = (IClasspathEntry) iterator.next();
			if (entry.getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				// A project entry path has the form "/Name", so segment 0 is the referenced
				// project's name.
				if (!checkProjectExists(entry.getPath().segments()[0])) {
					iterator.remove();
				}
			}
		}
		javaProject.setRawClasspath(toArray(listEntries), monitor);
	}

	/**
	 * Method updateProjectDependencies.
	 * @param parentProject
	 * @param childProjects
	 * @param monitor
	 */
	private void updateProjectDependencies(IProject parentProject, IProject[] childProjects, IProgressMonitor monitor)
		throws JavaModelException {
		// Each copy of the same parent gets the same set of dependency references, all derived
		// from the parent's recorded requirements.
		for (int i = 0; i < childProjects.length; i++) {
			IProject childProject = childProjects[i];

			updateProjectDependencies(parentProject, childProject, monitor);
		}

	}

	/**
	 * Chooses by bundle folder count. More than one splits the project into copies. Exactly one
	 * moves that folder's META-INF to the root in place. None leaves the project untouched, and
	 * null is returned in every case except the split.
	 */
	protected IProject[] processParentProject(IProject parentProject, IProgressMonitor monitor) throws CoreException {
		List bundleFolders = getBundleFolders(parentProject);
		IProject[] childProjects = null;

		if (bundleFolders.size() > 1) //create a batch of projects based on folder names(marked with META-INF folder)
		{
			childProjects = createChildProjects(parentProject, bundleFolders, monitor);
		} 
		else if (bundleFolders.size() == 1) {
			copyManifestDirectoryToRoot(parentProject, (String) bundleFolders.get(0), monitor);
		}

		return childProjects;
	}

	protected IProject[] createChildProjects(IProject parentProject, List bundleFolders, IProgressMonitor monitor)
		throws CoreException {
		IProject[] childProjects = null;

		// This class calls it only with more than one folder; an empty list returns null.
		if (bundleFolders.size() > 0) {
			childProjects = new IProject[bundleFolders.size()];
			int index = 0;
			List projectList = new ArrayList();
			Iterator iter = bundleFolders.iterator();

			while (iter.hasNext()) {
				String bundleFolder = (String) iter.next();
				String newProjectName =
					new StringBuffer(parentProject.getName()).append(PROJECT_NAME_SRC_FOLDER_DELIMITER).append(bundleFolder).toString();
				newProjectName = newProjectName.replace(' ', '_');

				// Copies the whole parent, every bundle folder included, into a new project at the
				// workspace root. A failed copy throws CoreException out of execute.
				parentProject.copy(
					new Path(new StringBuffer("/").append(newProjectName).toString()),
					IResource.FORCE,
					monitor);
				IProject newProject = parentProject.getWorkspace().getRoot().getProject(newProjectName);
				// A slot is filled, and index advanced, only when the copy exists under the
				// expected name.
				if (newProject.exists()) {
					if (!newProject.isOpen()) {
						newProject.open(monitor);
					}
					// The copy needs the Java nature so the JavaCore classpath calls that follow
					// act on it.
					if (!newProject.hasNature(JavaCore.NATURE_ID)) {
						CoreUtility.addNatureToProject(newProject, JavaCore.NATURE_ID, monitor);
					}
					// Order matters. The other bundle folders are deleted while the copied
					// classpath still lists them, because isBundleFolder identifies them from it.
					// The classpath is then reduced to one source entry, and only after that is
					// META-INF moved to the root.
					deleteOtherBundleFolders(newProject, bundleFolder, monitor);
					updateBundleFolderClasspathEntries(newProject, bundleFolder, monitor);

					copyManifestDirectoryToRoot(newProject, bundleFolder, monitor);

					childProjects[index] = newProject;
					index++;
				}
			}

			return childProjects;
		} else
			return childProjects;
	}

	/**
	 * Method copyManifestDirectoryToRoot.
	 * @param newProject
	 * @param bundleFolder
	 */
	private void copyManifestDirectoryToRoot(IProject newProject, String bundleFolder, IProgressMonitor monitor) {
		// Move the bundle folder's META-INF folder to the project root
		try {
			// The project must be open before its folders can be read or moved.
			if (!newProject.isOpen()) {
				newProject.open(monitor);
			}
			IFolder target = newProject.getFolder(MANIFEST_DIRECTORY_NAME);
			IPath targetFullPath = target.getFullPath();

			// Resolves to "<bundleFolder>/META-INF" inside the project.
			IFolder source = newProject.getFolder(new Path(bundleFolder).append("/").append(MANIFEST_DIRECTORY_NAME));

			// A bundle folder without its own META-INF gets a minimal root manifest instead. Any
			// exception here is caught and ignored, so migration goes on.
			if (source.exists()) {
				source.move(targetFullPath, true /*force*/, monitor);
			} 
			else {
				createDefaultManifestFile(newProject, monitor);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method createDefaultManifestFile.
	 * @param project
	 * @param monitor
	 */
	private void createDefaultManifestFile(IProject project, IProgressMonitor monitor) throws CoreException {
		IFolder manifestFolder = project.getFolder(MANIFEST_DIRECTORY_NAME);
		// CoreUtility.createFolder makes the root META-INF folder so the manifest file can be
		// created in it.
		CoreUtility.createFolder(manifestFolder);

		IFile mf = project.getFile(MANIFEST_FILE_PATH);

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The manifest holds only the version header, ending with "\n".
		pw.print("Manifest-Version: 1.0\n");

		pw.flush();
		try {
			sw.close();
			// The text is encoded with the project's default charset.
			ByteArrayInputStream stream = new ByteArrayInputStream(sw.toString().getBytes(project.getDefaultCharset()));
			// Created without force. A failure, for example a file that already exists, is caught
			// and ignored.
			mf.create(stream, false, monitor);
			stream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Method updateProjectDependencies.
	 * @param parentProjectInfoList
	 * @param monitor
	 */
	private void updateProjectDependencies(List parentProjectInfoList, IProgressMonitor monitor) throws JavaModelException {
		for (Iterator iterator = parentProjectInfoList.iterator(); iterator.hasNext();) {
			ProjectInfoBean projectInfo = (ProjectInfoBean) iterator.next();

			IProject parentProject = projectInfo.getParentProject();
			IProject[] childProjects = projectInfo.getChildProjects();

			// Runs for each split parent recorded during migration.
			updateProjectDependencies(parentProject, childProjects, monitor);
		}

	}

	/**
	 * Method updateProjectDependencies.
	 * @param parentProject
	 * @param childProject
	 * @param monitor
	 */
	private void updateProjectDependencies(IProject parentProject, IProject childProject, IProgressMonitor monitor)
		throws JavaModelException {
		// Looks up the names of the projects that the parent required before migration. These are
		// original names, not the split names.
		Iterator iter = Arrays.asList((String[]) projectDependenciesMap.get(parentProject.getName())).iterator();
		List listEntriesToAdd = new ArrayList();

		IJavaProject parentJavaProject = JavaCore.create(parentProject);

		IJavaProject childJavaProject = JavaCore.create(childProject);
		IClasspathEntry[] rawClasspathEntries = childJavaProject.getRawClasspath();

		while (iter.hasNext()) {
			String dependency = (String) iter.next();
			// The recorded folder names of that dependency. The value is null when the dependency
			// was not among the migrated projects, and the loop below is then skipped.
			List listDependencyProjectSourceFolders = (List) projectSourceFoldersMap.get(dependency);

			for (int k = 0; listDependencyProjectSourceFolders != null && k < listDependencyProjectSourceFolders.size(); k++) {
				// Builds a candidate split name the same way createChildProjects does. For
				// dependency "Lib" with folders ["src", "core"], the candidates are "Lib_src" and
				// "Lib_core".
				String subProjectName =
					new StringBuffer(dependency).append(PROJECT_NAME_SRC_FOLDER_DELIMITER).append(
						(String) listDependencyProjectSourceFolders.get(k)).toString().replace(' ', '_');

				// Only candidates that exist as projects become references. In the example, only
				// "/Lib_core" is added if "Lib_src" was never created.
				if (checkProjectExists(subProjectName)) {
					listEntriesToAdd.add(
						JavaCore.newProjectEntry(
							new Path(new StringBuffer("/").append(subProjectName).toString()),
							false));
				}
			}
		}

		// The new references go ahead of the child's existing entries, so they come first in
		// classpath order.
		listEntriesToAdd.addAll(toList(rawClasspathEntries));
		childJavaProject.setRawClasspath(toArray(listEntriesToAdd), monitor);
	}

	/**
	 * Method checkProjectExists.
	 * @param projectName
	 */
	private boolean checkProjectExists(String projectName) {
		boolean exists = false;
		try {
			IProject subProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// Any exception while resolving the name makes the method report that the project does
			// not exist.
			exists = subProject.exists();
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Method updateBundleFolderClasspathEntries.
	 * @param newProject
	 * @param bundleFolder
	 * @param monitor
	 */
	private void updateBundleFolderClasspathEntries(IProject newProject, String bundleFolder, IProgressMonitor monitor)
		throws CoreException {
		IJavaProject javaProject = JavaCore.create(newProject);
		IClasspathEntry[] classPath = javaProject.getRawClasspath();
		List classPathList = new ArrayList(Arrays.asList(classPath));
		// The kept bundle folder's full path, for example /App_core/core. It is matched against
		// library entries and then re-added as a source entry.
		IPath sourcePath = newProject.getFullPath().append(bundleFolder);

		Iterator iter = classPathList.iterator();
		while (iter.hasNext()) {
			IClasspathEntry entry = (IClasspathEntry) iter.next();
			// The bundle folders' library entries go too: the kept one becomes the source entry,
			// the others were deleted.
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE
				|| (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY
					&& (entry.getPath().equals(sourcePath)
						|| (newProject.getFullPath().isPrefixOf(entry.getPath())
							&& !newProject.getWorkspace().getRoot().exists(entry.getPath()))))) {
				// Every source entry is dropped, so the bundle folder becomes the copy's only
				// source folder.
				iter.remove();
			}
		}

		// The output location is not changed.
		classPathList.add(JavaCore.newSourceEntry(sourcePath));

		javaProject.setRawClasspath(toArray(classPathList), monitor);
	}

	private void deleteOtherBundleFolders(IProject newProject, String bundleFolder, IProgressMonitor monitor)
		throws CoreException {
		// Only top-level members of the copy are checked.
		IResource[] resourceList = (newProject).members();
		int resourceListLength = resourceList.length;
		for (int i = 0; i < resourceListLength; i++) {
			IResource resource = resourceList[i];

			// Folders that are not bundle folders stay, as does the kept bundle folder. Every
			// other bundle folder is deleted with force.
			if (resource.getType() == IResource.FOLDER && isBundleFolder(newProject, resource)) {
				if (!resource.getName().equals(bundleFolder)) {
					resource.delete(true, /*force*/
					monitor);
				}
			}
		}
	}

	/**
	 * Method getBundleFolders.
	 * @param parentProject
	 * @return List
	 */
	private List getBundleFolders(IProject parentProject) {
		// A bundle folder is a library classpath entry that resolves to a workspace container
		// holding META-INF/MANIFEST.MF. Only the resource's simple name is collected, not its
		// path.
		List bundleFolders = new ArrayList();
		JavaModelInterface javaInterface = JavaModelInterface.getJavaModelInterface();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IClasspathEntry[] classpathEntries = javaInterface.getClasspathEntries(parentProject, IClasspathEntry.CPE_LIBRARY);

		for (int i = 0; i < classpathEntries.length; i++) {
			// findMember returns null for library paths outside the workspace, such as external
			// jars, so those fail the instanceof test.
			IResource resource = root.findMember(classpathEntries[i].getPath());
			if (resource instanceof IContainer) {
				IFolder metaInfFolder = ((IContainer) resource).getFolder(new Path(MANIFEST_DIRECTORY_NAME));
				if (metaInfFolder != null && metaInfFolder.exists()) {
					IFile mf = metaInfFolder.getFile(MANIFEST_FILE_NAME);
					if (mf != null && mf.exists()) {
						bundleFolders.add(resource.getName());
					}
				}
			}
		}
		return bundleFolders;
	}

	/**
	 * Method isBundleFolder.
	 * @param parentProject
	 * @param resource
	 * @return boolean
	 */
	private boolean isBundleFolder(IProject parentProject, IResource resource) {
		// Applies the same bundle-folder test as getBundleFolders, but reads the classpath again
		// for each call.
		boolean isBundle = false;
		List bundleFolders = new ArrayList();
		JavaModelInterface javaInterface = JavaModelInterface.getJavaModelInterface();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IClasspathEntry[] classpathEntries = javaInterface.getClasspathEntries(parentProject, IClasspathEntry.CPE_LIBRARY);

		for (int i = 0; i < classpathEntries.length; i++) {
			IResource localResource = root.findMember(classpathEntries[i].getPath());
			if (localResource instanceof IContainer) {
				IFolder metaInfFolder = ((IContainer) localResource).getFolder(new Path(MANIFEST_DIRECTORY_NAME));
				if (metaInfFolder != null && metaInfFolder.exists()) {
					IFile mf = metaInfFolder.getFile(MANIFEST_FILE_NAME);
					if (mf != null && mf.exists()) {
						// Found it.
						if (localResource
							.getProjectRelativePath()
							.toString()
							.equals(resource.getProjectRelativePath().toString())) {
							return true;
						}
					}
				}
			}
		}

		return isBundle;
	}

	/**
	 * Method getSourceFolders.
	 * @param parentProject
	 * @return List
	 */
	private List getSourceFolders(IProject parentProject) {
		// Collects the names of library entries that resolve to workspace containers other than
		// the project itself. There is no META-INF check, so any class folder counts.
		List sourceFolders = new ArrayList();
		JavaModelInterface javaInterface = JavaModelInterface.getJavaModelInterface();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IClasspathEntry[] classpathEntries = javaInterface.getClasspathEntries(parentProject, IClasspathEntry.CPE_LIBRARY);

		for (int i = 0; i < classpathEntries.length; i++) {
			IResource resource = root.findMember(classpathEntries[i].getPath());

			// The project root is skipped, because it is not a folder that a split project could
			// be named after.
			if (resource instanceof IContainer
				&& !resource.getFullPath().toString().equals(parentProject.getFullPath().toString())) {
				sourceFolders.add(resource.getName());
			}
		}
		return sourceFolders;
	}

	protected void migrate(IProject[] projects, IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException, PlatformException {
		// Migrates each copy in array order, and each call advances the monitor by one unit.
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];

			migrate(project, monitor);
		}
	}

	protected void migrate(IProject project, IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException, PlatformException {
		// The plug-in settings are read while the original source folders and output location are
		// still on the classpath, before setClasspath rebuilds it.
		PluginFieldData pluginData = getPluginFieldData(project, monitor);

		// Complete the plugin migration.
		removeLegacyESNature(project);
		// Backs up the application profile first, because convertToESProject builds the new
		// profile from the backup file.
		backUpOldApplicationProfileFile(project, monitor);
		// Backs up the manifest before deleteUnwantedManifestEntries clears its import headers.
		backUpOldManifestFile(project, monitor);
		deleteUnwantedManifestEntries(project, monitor);

		monitor.subTask(ProjectMessages.getString("ESStartupMigrateOperation.settingClasspath")); //$NON-NLS-1$

		setClasspath(project, monitor);

		// Only projects that are not yet plug-in projects get the PDE nature, plugin.xml,
		// build.properties and the Require-Bundle update.
		if (!ProjectUtility.isPluginProject(project)) {
			monitor.subTask(ProjectMessages.getString("ESStartupMigrateOperation.convertToPluginProject")); //$NON-NLS-1$
			convertProjectToPlugin(project, pluginData, monitor);
		}

		monitor.subTask(ProjectMessages.getString("ESStartupMigrateOperation.convertToESProject")); //$NON-NLS-1$
		convertToESProject(project, monitor);

		// Now that the project has been converted, migrate the project.
		IESProject saProject = ESModel.getESProject(project);
		if (saProject != null) {
			try {
				// Any CoreException from the project's own migration step is ignored.
				saProject.migrateProject();
			} catch (CoreException ce) {
			}
		}

		// One unit per migrated project, matching computeTotalWork.
		monitor.worked(1);
	}

	/**
	 * Rebuilds the classpath from the variable entries, the source folders, the plug-in container and the JRE.
	 */
	protected void setClasspath(IProject project, IProgressMonitor monitor) throws CoreException {
		// The new classpath is, in order, the old variable entries, the source folders, the
		// plug-in container and the JRE. Library, project and other container entries are dropped,
		// and split copies get project references back later from updateProjectDependencies.
		IJavaProject javaproject = JavaCore.create(project);

		List rawCPE = getClasspathVariableEntries(project);
		List listSourceFolders = getSourceFolderNames(project, monitor);
		for (int i = 0; i < listSourceFolders.size(); i++) {
			IPath sourceFullPath = null;

			// "." stands for the project root used as source folder
			if (".".equals(listSourceFolders.get(i))) {
				sourceFullPath = project.getFullPath();
			} else {
				sourceFullPath = project.getFullPath().append((String) listSourceFolders.get(i));
			}

			// Each folder name is resolved against the project, so only its last segment is kept.
			// A source folder /P/src/main becomes /P/main.
			rawCPE.add(JavaCore.newSourceEntry(sourceFullPath));
		}
		// The ClasspathComputer container entry, placed after the source entries.
		rawCPE.add(ClasspathComputer.createContainerEntry());
		rawCPE.add(ClasspathComputer.createJREEntry(null));

		javaproject.setRawClasspath(toArray(rawCPE), monitor);
	}

	/**
	 * Method getClasspathVariableEntries.
	 * @param project
	 * @return List
	 */
	private List getClasspathVariableEntries(IProject project) throws JavaModelException {
		// Keeps only CPE_VARIABLE entries, in classpath order. The list is a mutable ArrayList,
		// and setClasspath appends to it.
		List variableEntries = new ArrayList();
		IJavaProject javaproject = JavaCore.create(project);

		List rawCPE = Arrays.asList(javaproject.getRawClasspath());
		Iterator rawCPEIterator = rawCPE.iterator();
		while (rawCPEIterator.hasNext()) {
			IClasspathEntry classpathEntry = (IClasspathEntry) rawCPEIterator.next();
			if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
				variableEntries.add(classpathEntry);
			}
		}

		return variableEntries;
	}

	protected List getSourceFolderNames(IProject project, IProgressMonitor monitor) {
		List list = new ArrayList();
		try {
			IJavaProject javaProject = JavaCore.create(project);
			List rawCPE = Arrays.asList(javaProject.getRawClasspath());
			Iterator rawCPEIterator = rawCPE.iterator();
			while (rawCPEIterator.hasNext()) {
				IClasspathEntry classpathEntry = (IClasspathEntry) rawCPEIterator.next();
				// Source entries become their last path segment. A source entry equal to the
				// project path becomes "." and ends the scan, so entries after it are not
				// collected.
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					if (classpathEntry.getPath().equals(javaProject.getPath())) {
						list.add(".");
						break;
					} else {
						list.add(classpathEntry.getPath().lastSegment().toString());
					}
				}
			}
		} catch (JavaModelException e) {
			// The only call that can throw is getRawClasspath, which runs before anything is
			// added, so an empty list is returned.
			return list;
		}
		return list;
	}

	private String getSourceFolderForPlugin(IProject project, IProgressMonitor monitor) {
		String projectName = project.getName();
		List listSourceFolders = this.getSourceFolderNames(project, monitor);
		// The first source folder is used. A project-root source folder is returned as an empty
		// string, which build.properties writes as ".".
		String folderToReturn = listSourceFolders.isEmpty() ? "" : (String) listSourceFolders.get(0);
		if (".".equals(folderToReturn)) {
			folderToReturn = "";
		}

		return folderToReturn;
	}

	/**
	 * Method getPluginFieldData.
	 * @param project
	 * @return PluginFieldData
	 */
	private PluginFieldData getPluginFieldData(IProject project, IProgressMonitor monitor) {
		// The project is never simple here, so createBuildPropertiesFile always writes source and
		// output entries. Project "My App" gets library "My_App.jar" and class
		// "plugin.My_AppPlugin".
		PluginFieldData fieldData = new PluginFieldData();
		fieldData.setOutputFolderName(getOutputFolderName(project));
		fieldData.setSourceFolderName(getSourceFolderForPlugin(project, monitor));
		fieldData.setDoGenerateClass(true);
		fieldData.setHasBundleStructure(true);
		fieldData.setLegacy(false);
		fieldData.setUIPlugin(false);
		fieldData.setSimple(false);
		fieldData.setLibraryName(new StringBuffer(project.getName().replace(' ', '_')).append(LIBRARY_SUFFIX).toString());
		fieldData.setClassname(getPluginClassName(project));
		fieldData.setProvider(DEFAULT_PROVIDER_NAME);

		return fieldData;
	}

	protected void removeLegacyESNature(IProject project) throws CoreException {
		// Removes both old natures, whichever of them the project has.
		ProjectUtility.removeNatureFromProject(project, OLD_SMF_NATURE);
		ProjectUtility.removeNatureFromProject(project, OLD_JAVA_NATURE);
	}

	/**
	 * Convert a Java project to a Plug-in project.
	 * 
	 * @param project the project
	 * @param pluginData the plugin data
	 * @param monitor the progress monitor
	 */

	protected void convertProjectToPlugin(IProject project, PluginFieldData pluginData, IProgressMonitor monitor)
		throws CoreException {
		// The PDE nature is added before the plug-in files are written.
		CoreUtility.addNatureToProject(project, PDE_NATURE, monitor);

		IPath pluginXMLPath;

		pluginXMLPath = project.getFullPath().append(PLUGIN_XML_FILE_NAME);
		IFile pluginXMLFile = project.getWorkspace().getRoot().getFile(pluginXMLPath);
		// An existing plugin.xml is kept as it is and only gets the editor association.
		if (pluginXMLFile.exists()) {
			//set plugin editor as default editor for plugin.xml file
			IDE.setDefaultEditor(pluginXMLFile, "org.eclipse.pde.ui.manifestEditor");
		} else {
			pluginXMLPath = project.getFullPath().append(FRAGMENT_XML_FILE_NAME);
			IFile fragmentXMLFile = project.getWorkspace().getRoot().getFile(pluginXMLPath);

			// When fragment.xml exists, no plugin.xml is created, but the editor association is
			// still set on the plugin.xml path.
			if (!fragmentXMLFile.exists()) {
				createPluginXMLFile(project, pluginXMLFile, monitor);
			}

			//set plugin editor as default editor for plugin.xml file
			IDE.setDefaultEditor(pluginXMLFile, "org.eclipse.pde.ui.manifestEditor");
		}

		// Creates build.properties only if none exists.
		createBuildPropertiesFile(project, pluginData);

		IPath buildPropertiesPath = project.getFullPath().append(BUILD_PROPERTIES_FILE_NAME);
		IFile buildPropertiesFile = project.getWorkspace().getRoot().getFile(buildPropertiesPath);
		if (buildPropertiesFile.exists()) {
			//set build editor as default editor for build.properties file
			IDE.setDefaultEditor(buildPropertiesFile, "org.eclipse.pde.ui.buildEditor");
		}
		// Adds the core runtime bundle to Require-Bundle in an existing MANIFEST.MF.
		updateManifestEntries(project, monitor);
	}

	protected void convertToESProject(IProject project, IProgressMonitor monitor)
		throws CoreException, InvocationTargetException, InterruptedException, PlatformException {
		// Get the default application profile to add to the new ESProject.
		ApplicationProfile applProfile = getDefaultApplicationProfile(project);
		// Runs the conversion right away on the same monitor. The profile combines the first
		// registered platform profile with the services named in the backed-up profile.
		new ESConvertProjectOperation(project, applProfile, new ProjectSettings(true, true, 1)).run(
			monitor);
	}

	/**
	 * Creates the build properties file.
	 * 
	 * @param project the project containing the file to be created
	 */

	protected void createBuildPropertiesFile(IProject project, PluginFieldData pluginData) throws CoreException {
		IFile buildFile = project.getFile(BUILD_PROPERTIES_FILE_NAME);

		// An existing build.properties is left unchanged.
		if (!buildFile.exists()) {
			WorkspaceBuildModel buildModel = new WorkspaceBuildModel(buildFile);

			IBuildModelFactory modelFactory = buildModel.getFactory();

			// bin.includes lists plugin.xml, .applicationProfile, .classpath, .esProject,
			// META-INF/ and, for non-simple projects, the library jar.
			IBuildEntry buildEntry = modelFactory.createEntry(IBuildEntry.BIN_INCLUDES);
			buildEntry.addToken(PLUGIN_XML_FILE_NAME);
			//Add application profile
			buildEntry.addToken(APPLICATION_PROFILE_FILENAME);
			//Add buildpath file
			buildEntry.addToken(CLASSPATH_FILE_NAME);
			//Add .esProject file
			buildEntry.addToken(PROJECT_SETTINGS_FILENAME);
			//Add manifest
			buildEntry.addToken(MANIFEST_DIRECTORY_NAME + "/");

			if (!pluginData.isSimple()) {
				buildEntry.addToken(pluginData.getLibraryName());
				IBuildEntry sourceEntry = modelFactory.createEntry(IBuildEntry.JAR_PREFIX + pluginData.getLibraryName());

				String srcPath = pluginData.getSourceFolderName();
				// In PDE the prefix is "source.". Library "My_App.jar" with source folder "src"
				// gives "source.My_App.jar = src/". An empty name, meaning the project root, gives
				// ".".
				if (srcPath.length() > 0)
					sourceEntry.addToken((new Path(srcPath)).addTrailingSeparator().toString());
				else
					sourceEntry.addToken(".");

				buildModel.getBuild().add(sourceEntry);

				IBuildEntry outputEntry = modelFactory.createEntry(IBuildEntry.OUTPUT_PREFIX + pluginData.getLibraryName());
				// Output folder "bin" gives "output.My_App.jar = bin/".
				String outputPath = pluginData.getOutputFolderName().trim();

				if (outputPath.length() > 0)
					outputEntry.addToken((new Path(outputPath)).addTrailingSeparator().toString());
				else
					outputEntry.addToken(".");

				buildModel.getBuild().add(outputEntry);
			}

			buildModel.getBuild().add(buildEntry);

			// Writes the assembled entries to the build.properties file.
			buildModel.save();
		}
	}

	/**
	 * Creates the plugin xml file.
	 * 
	 * @param project the project in which the plugin xml file will be created
	 * @param pluginXMLFile the plugin file to create
	 */
	protected void createPluginXMLFile(IProject project, IFile pluginXMLFile, IProgressMonitor monitor)
		throws CoreException {
		WorkspacePluginModel pluginModel = new WorkspacePluginModel(pluginXMLFile, false);
		IPluginBase pluginBase = pluginModel.getPluginBase();

		// start empty new plugin model
		pluginBase.setSchemaVersion(SCHEMA_VERSION);

		IPlugin pluginTag = pluginModel.getPlugin();

		// The plug-in id is the project name, taken as it is, spaces included.
		pluginBase.setId(pluginXMLFile.getProject().getName());
		// createInitialName reduces an id like "com.acme.tool" to "Tool".
		pluginBase.setName(createInitialName(pluginTag.getId()));
		pluginBase.setVersion(PLUGIN_DEFAULT_VERSION);
		pluginBase.setProviderName(DEFAULT_PROVIDER_NAME);

		// Adds one import, the core runtime bundle, with a null version and match value 0.
		IPluginReference[] refs = getDependencies();

		for (int i = 0; i < refs.length; i++) {
			IPluginReference ref = refs[i];

			IPluginImport ipi = pluginModel.getPluginFactory().createImport();

			ipi.setId(ref.getId());
			ipi.setVersion(ref.getVersion());
			ipi.setMatch(ref.getMatch());
			pluginBase.add(ipi);
		}

		// Write the entries to the model
		pluginModel.save();
	}

	protected void updateManifestEntries(IProject project, IProgressMonitor monitor) throws CoreException {
		// failures while updating the manifest are ignored so that the migration can continue
		try {
			//Get the manifest header object
			BundleManifest manifestHeader = new BundleManifest(project);

			// Without a manifest, the method logs error CWPBD0034E and changes nothing.
			if (manifestHeader.exists()) {
				Set currentBundles = manifestHeader.getRequireBundles();

				StringBuffer bundles = new StringBuffer();

				String bundleName;
				
				// Adds org.eclipse.core.runtime only when it is missing. Otherwise an empty string
				// is passed to addRequireBundle.
				if (!(currentBundles.contains(CORE_RUNTIME_BUNDLE))) {
					bundleName = CORE_RUNTIME_BUNDLE;

					bundles.append(bundleName);
				}

				manifestHeader.addRequireBundle(bundles.toString());

				// Writes the updated headers. Any exception in this method is ignored.
				manifestHeader.update();
			} else {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), null);
			}
		} catch (Exception e) {
		}
	}

	private String getOutputFolderName(IProject project) {
		IJavaProject javaProject = JavaCore.create(project);
		String outputFolderName = null;
		try {
			// An output location equal to the project path gives ".", and any other gives its last
			// segment, so /P/bin becomes "bin". A JavaModelException leaves the result null.
			if (javaProject.getOutputLocation().toString().equals(javaProject.getPath().toString()))
				outputFolderName = ".";
			else
				outputFolderName = javaProject.getOutputLocation().lastSegment().toString();
		} catch (JavaModelException e) {
			return outputFolderName;
		}
		return outputFolderName;
	}

	/**
	 * Returns an initial name for the name attribute of a new plugin.
	 */
	private String createInitialName(String id) {
		// An id without a dot is returned unchanged. Otherwise the text after the last dot is used
		// with its first letter upper-cased.
		int index = id.lastIndexOf('.');
		if (index == -1)
			return id;
		StringBuffer buffer = new StringBuffer(id.substring(index + 1));
		buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
		return buffer.toString();
	}

	/**
	 * Builds and returns an array of bundles this bundle depends on
	 * 
	 * @return array of bundle dependencies
	 */
	private IPluginReference[] getDependencies() {
		ArrayList pluginRef = new ArrayList();

		// The only dependency is the core runtime bundle.
		pluginRef.add(new PluginReference(CORE_RUNTIME_BUNDLE, null, 0));

		return (IPluginReference[]) pluginRef.toArray(new IPluginReference[pluginRef.size()]);
	}

	private int computeTotalWork() {
		int totalWork = 0;
		for (Iterator iter = projects.iterator(); iter.hasNext();) {
			int bundleCount = getBundleFolders((IProject) iter.next()).size();
			// Each split project counts once per bundle folder and every other project counts
			// once. Folder counts 3, 1 and 0 give 3 + 1 + 1 = 5, one unit for each migrate call.
			totalWork += bundleCount > 1 ? bundleCount : 1;
		}

		return totalWork;
	}

	protected ApplicationProfile getDefaultApplicationProfile(IProject project) throws PlatformException, CoreException {
		// Get the default platform profile.
		PlatformProfile platformProfile = getDefaultPlatformProfile();

		// Get the default used application services.
		List usedApplicationServices = getUsedApplicationServicesFromLegacyProject(project);

		// Pairs the default platform profile with the legacy project's services.
		ApplicationProfile svcDeclarations = new ApplicationProfile(platformProfile, usedApplicationServices);
		return svcDeclarations;
	}

	private void backUpOldApplicationProfileFile(IProject project, IProgressMonitor monitor) throws CoreException {
		IPath pathProject = project.getFullPath().append(APPLICATION_PROFILE_FILENAME);
		IFile applicationProfilefile = project.getWorkspace().getRoot().getFile(pathProject);

		if (applicationProfilefile.exists()) {
			// The relative path is resolved against the file's parent, so the backup lands beside
			// it in the project root. Without force, an existing backup makes the copy throw.
			applicationProfilefile.copy(new Path(BACKUP_APPL_PROFILE_FILE_NAME), false, /*force*/
			monitor);

			// Removes the original, so only the backup holds the legacy profile.
			applicationProfilefile.delete(true, /*force*/
			monitor);
		}
	}

	/**
	 * Returns the first registered platform profile.
	 */
	protected PlatformProfile getDefaultPlatformProfile() {
		PlatformProfileRegistry reg = PlatformProfileRegistry.getInstance();
		PlatformProfile[] platformProfiles = reg.getPlatformProfiles();
		List platformProfileList = Arrays.asList(platformProfiles);
		// Returns the first registered profile. With none registered, get(0) throws
		// IndexOutOfBoundsException.
		return (PlatformProfile) platformProfileList.get(0);
	}

	/**
	 * Returns the application services used by the legacy project.
	 * 
	 * @param project the bundle
	 * @return the list of used ApplicationService objects
	 */
	private List getUsedApplicationServicesFromLegacyProject(IProject project) throws PlatformException, CoreException {
		List usedApplicationServices = new ArrayList();
		ApplicationProfile applProfile;

		IPath applicationProfilePath = project.getFullPath().append(BACKUP_APPL_PROFILE_FILE_NAME);
		IFile applicationProfileFile = project.getWorkspace().getRoot().getFile(applicationProfilePath);

		// A backed-up profile is parsed when present. Otherwise the built-in default profile
		// string is used.
		if (applicationProfileFile.exists()) {
			applProfile = new ApplicationProfile(applicationProfileFile);
		} else {
			ByteArrayInputStream is = new ByteArrayInputStream(DEFAULT_APPL_PROFILE_STRING.getBytes());

			applProfile = new ApplicationProfile(is);
		}

		List currentUsedApplServices = applProfile.getUsesApplicationServices();

		Iterator iter = currentUsedApplServices.iterator();

		Set usedApplicationServiceIDs = new HashSet();

		while (iter.hasNext()) {
			ApplicationService current = (ApplicationService) iter.next();

			// The set removes duplicate service ids.
			usedApplicationServiceIDs.add(current.getID());
		}

		PlatformProfileRegistry reg = PlatformProfileRegistry.getInstance();

		PlatformProfile[] profiles = reg.getPlatformProfiles();

		// Get the current platform profile.
		List profilesList = Arrays.asList(profiles);
		// Uses the same first profile as getDefaultPlatformProfile.
		PlatformProfile currentProfile = (PlatformProfile) profilesList.get(0);

		List applicationServicesList = currentProfile.getApplicationServices();

		Iterator iter2 = applicationServicesList.iterator();

		// Iterate through the application service list for the current platform
		// profile.  If the id that is found in the application profile exists
		// in the list then add the application service to the usedApplicationServices
		// list.

		while (iter2.hasNext()) {
			ApplicationService newSvc = (ApplicationService) iter2.next();
			String currentApplicationServiceID = newSvc.getID();

			// The result follows the platform profile's order. Ids that the platform profile does
			// not offer are dropped.
			if (usedApplicationServiceIDs.contains(currentApplicationServiceID)) {
				usedApplicationServices.add(newSvc);
			}
		}
		return usedApplicationServices;
	}

	private String getPluginClassName(IProject project) {
		// Project "My App" gives "plugin.My_AppPlugin".
		return new StringBuffer(PLUGIN_CLASS_PACKAGE_NAME).append(".").append(
			project.getName().replace(' ', '_')).append(PLUGIN_CLASS_SUFFIX_NAME).toString();
	}

	private IClasspathEntry[] toArray(List list) {
		IClasspathEntry[] array = new IClasspathEntry[list.size()];
		Iterator iter = list.iterator();
		int i = 0;
		// Copies the entries by index in list order, so the array keeps the classpath order.
		for (i = 0; i < list.size(); i++) {
			IClasspathEntry entity = (IClasspathEntry) list.get(i);
			array[i] = entity;
		}
		return array;
	}

	private void populateProjectDependencies(List projects) throws JavaModelException {
		// Both maps are rebuilt on each call, keyed by project name.
		this.projectSourceFoldersMap = new HashMap();
		this.projectDependenciesMap = new HashMap();

		for (Iterator iterator = projects.iterator(); iterator.hasNext();) {
			IProject project = (IProject) iterator.next();

			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] classpath = javaProject.getRawClasspath();
			// Records the names of projects this project references, which are later matched
			// against split project names.
			String[] requiredProjects = javaProject.getRequiredProjectNames();

			projectDependenciesMap.put(javaProject.getElementName(), requiredProjects);

			List rawCPE = Arrays.asList(classpath);
			Iterator rawCPEIterator = rawCPE.iterator();
			List listTempSrFolders = new ArrayList();
			while (rawCPEIterator.hasNext()) {
				IClasspathEntry classpathEntry = (IClasspathEntry) rawCPEIterator.next();
				if (classpathEntry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					// A project-root source entry is stored as "." and the scan goes on, unlike
					// getSourceFolderNames, which stops there.
					if (classpathEntry.getPath().equals(javaProject.getPath())) {
						listTempSrFolders.add(".");
						continue;
					} else {
						listTempSrFolders.add(classpathEntry.getPath().lastSegment().toString());
					}
				}
			}
			// Appends library folder names, which is how split projects such as "Lib_core" become
			// reachable from updateProjectDependencies.
			listTempSrFolders.addAll(getSourceFolders(project));
			projectSourceFoldersMap.put(javaProject.getElementName(), listTempSrFolders);
		}
	}

	private List toList(IClasspathEntry[] entriesToAdd) {
		List listEntriesToAdd = new ArrayList();

		// Copies into a new mutable ArrayList, so callers can add or remove entries.
		for (int k = 0; k < entriesToAdd.length; k++) {
			listEntriesToAdd.add(entriesToAdd[k]);
		}
		return listEntriesToAdd;
	}

	/**
	 * 
	 * Back up Manifest File in each bundle.
	 */
	private void backUpOldManifestFile(IProject project, IProgressMonitor monitor) throws CoreException {
		try {
			IFile manifestFile = project.getFile(MANIFEST_FILE_PATH);

			if (manifestFile.exists()) {
				// The relative path puts the backup beside the original at
				// META-INF/MANIFEST.MF.BAK. An existing backup makes the copy fail, and that
				// failure is ignored.
				manifestFile.copy(new Path(MANIFEST_FILE_BACKUP_NAME), false, /*force*/
				monitor);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * Keeps the "Import-Package" and "Import-Service" values in "Original-Import-Package" and
	 * "Original-Import-Service" and clears "Import-Package" and "Import-Service".
	 */
	private void deleteUnwantedManifestEntries(IProject project, IProgressMonitor monitor) throws CoreException {

		// Get the manifest header object
		BundleManifest manifestHeader = new BundleManifest(project);

		// Both sets are read before either header is cleared, so the Original- headers get the
		// pre-migration values.
		Set importPackages = manifestHeader.getImportPackages();
		Set importServices = manifestHeader.getImportServices();

		manifestHeader.setListFieldValue(MANIFEST_ENTRY_IMPORT_SERVICE, importServices);
		manifestHeader.setListFieldValue(MANIFEST_ENTRY_IMPORT_PACKAGE, importPackages);

		// The import headers are set to empty strings rather than removed.
		manifestHeader.setFieldValue("Import-Package", "");
		manifestHeader.setFieldValue("Import-Service", "");

		// Writes the changed headers back to the manifest.
		manifestHeader.update();
	}
}
