/*
 * Imports a WAB jar into an existing workspace project. The constructor opens the jar and resolves
 * the project's web content folder and first source folder. doImport then walks each jar entry
 * once and maps its name to a project path. It creates folders and files under the project, or
 * hands the source archive entry to WebProjectUnzip. Entries named like project metadata files
 * land at the project root, and everything else goes under the web content folder. Existing
 * resources are replaced only if setOverwrite(true) was called first, and doImport closes the jar,
 * so an instance serves one import.
 */
package com.ibm.pvc.tools.web.export;

import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUnzip;
import com.ibm.pvc.tools.web.WebProjectUtility;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;

public class WabImportOperation {

	private IProject project;

	private JarFile wabJar;
	private ZipFile zipFile;
	private JarFile zipSrcFile;
	private boolean overwrite = false;

	private IProgressMonitor monitor;
	private Shell parent;
	private String bundleClasspath = null;
	private IPath WebContentPath;
	private IPath JavaSourceFolder;
	private IPath ContentPath;
	/**
	 * Matched against the whole entry name, so only entries at the jar root count;
	 * "sub/plugin.xml" goes under the web content folder like any other entry.
	 */
	private static String[] projectResourceNames = { WabProject.PLUGIN_PROPERTIES, WabProject.PLUGIN_XML,
			WabProject.CLASSPATH, WabProject.PROJECT, WabProject.BUILD_PROPERTIES, WabProject.APPLICATION_PROFILE,
			"translated-jsps.jar" }; //$NON-NLS-1$
	private static Set projectSpecificResources = new HashSet(projectResourceNames.length);
	static {
		for (int i = 0; i < projectResourceNames.length; i++)
			projectSpecificResources.add(projectResourceNames[i]);
	}

	/**
	 * Fails with a WabException if the project does not exist or the jar cannot be opened. If any
	 * of the folder lookups below throws, the finally block closes the jar before the exception
	 * leaves.
	 */
	public WabImportOperation(IProject project, String jarPath) throws WabException {
		this.project = project;
		if (!this.project.exists())
			throw new WabException(WabMessages.getFormattedString("WabImportOperation.projectDoesntExist", this.project.getName())); //$NON-NLS-1$

		try {
			wabJar = new JarFile(jarPath);
		} catch (IOException e) {
			throw new WabException(WabMessages.getFormattedString("WabImportOperation.fileReadErr", jarPath), null, e); //$NON-NLS-1$
		}
		boolean initialized = false;
		try {
			WebContentPath = new Path(WebProjectUtility.getWebContentFolder(this.project).getName());
			JavaSourceFolder = WebProjectUtility.getSourceFolders(this.project)[0].getProjectRelativePath();
			ContentPath = this.project.getLocation();
			initialized = true;
		} finally {
			if (!initialized)
				closeJar();
		}
	}

	private void closeJar() {
		try {
			wabJar.close();
		} catch (IOException e) {
			// nothing more can be done here
		}
	}

	public void setOverwrite(boolean v) {
		overwrite = v;
	}

	public void doImport(Shell parent, IProgressMonitor monitor) throws WabException, InterruptedException {
		this.parent = parent;
		this.monitor = monitor;
		Enumeration enu = wabJar.entries();
		// Total work equals the entry count, and every entry ticks one unit whether it is
		// imported, skipped or routed to the source import.
		monitor.beginTask(WabMessages.getString("WabImportOperation.importResource"), wabJar.size()); //$NON-NLS-1$
		try {
			while (enu.hasMoreElements()) {
				monitor.worked(1);
				JarEntry entry = (JarEntry) enu.nextElement();
				String name = entry.getName();
				IPath targetPath = mapResourceToProject(name);

				// The source archive is matched by exact name before targetPath is checked, so it
				// is never copied as content; entries mapped to null are skipped silently.
				if (name.equals(WabProject.SOURCE_ZIP_FILE)) {
					importSrcFiles(entry, monitor);
				} else if (targetPath != null) {
					try {
						monitor.subTask(targetPath.toString());
						importEntry(entry, targetPath);
					} catch (InterruptedException e) {
						throw e;
					} catch (Exception e) {
						throw new WabException(WabMessages.getFormattedString("WabImportOperation.importErr", targetPath.toString()), null, e); //$NON-NLS-1$
					}
				}
			}
		} finally {
			// Runs on success, failure or cancellation, so the jar is closed after a single call.
			monitor.done();
			closeJar();
		}
	}

	/**
	 * With a web content folder named WebContent, ".classpath" maps to ".classpath", "css/a.css"
	 * to "WebContent/css/a.css", and "../x" or "/x" to null.
	 */
	private IPath mapResourceToProject(String name) { //All names come as Web content, we determine if needs mapping or not
		IPath entryPath = new Path(name);
		if (!isContainedPath(entryPath))
			return null;
		if (isProjectResource(name))
			return entryPath;
		else
			return WebContentPath.append(entryPath);
	}

	/**
	 * Rejects absolute paths, paths with a device such as a drive letter, and paths with a ".."
	 * segment; only relative paths without these pass.
	 */
	private static boolean isContainedPath(IPath path) {
		if (path.isAbsolute() || path.getDevice() != null)
			return false;
		String[] segments = path.segments();
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i])) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	private boolean isProjectResource(String name) {
		return (projectSpecificResources.contains(name));
	}

	/**
	 * Copies the source archive entry to the project's working location, then lets WebProjectUnzip
	 * extract it into the first source folder. Failures are logged rather than thrown, so doImport
	 * goes on with the other entries.
	 */
	public void importSrcFiles(JarEntry entry, IProgressMonitor monitor) {
		try {

			IPath fileName = WebProjectUtility.getProjectWorkingLocation(project).append(WabProject.SOURCE_ZIP_FILE);
			copyZippedStream(wabJar.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(fileName.toOSString())));

			WebProjectUnzip unzip = new WebProjectUnzip(project, JavaSourceFolder, monitor);
			unzip.importSrcFiles();

		} catch (CoreException e) {
			WebPlugin.logError("Error importing source files",e);
		} catch (IOException e) {
			WebPlugin.logError("Error importing source files",e);
		} catch (InterruptedException e) {
			WebPlugin.logError("Error importing source files",e);
		}
	}

	/**
	 * An existing resource is kept unless overwrite is on. An existing folder is deleted so a file
	 * can take its place, while an existing file is rewritten in createFile. If the parent folders
	 * cannot be made, the entry is skipped without error.
	 */
	private void importEntry(JarEntry entry, IPath path) throws CoreException, IOException, InterruptedException {
		if (entry.isDirectory()) {
			createFolder(path);
		} else {
			IResource member = project.findMember(path);
			if (member != null) {
				if (!userConfirmOverwrite(path))
					return;
				if (member.getType() == IResource.FOLDER)
					member.delete(true, monitor);
			}
			// For a top-level file such as "plugin.xml" the parent path is empty, so createFolder
			// runs no loop iterations and returns true.
			if (createFolder(path.removeLastSegments(1))) {

				if (path.segment(0).equals("WEB-INF")) {
					createFile(WebContentPath.append(path), wabJar.getInputStream(entry));
				} else {
					createFile(path, wabJar.getInputStream(entry));
				}
			}
		}
	}

	private boolean userConfirmOverwrite(IPath destination) throws InterruptedException {
		if (overwrite)
			return true;
		return false;
	}

	/**
	 * Builds missing folders from the outermost segment inward: for "WebContent/a/b" it checks
	 * "WebContent", then "WebContent/a", then the full path. Existing folders are skipped. A file
	 * in the way is deleted only when overwrite is on; otherwise the method returns false and
	 * creates nothing further.
	 */
	private boolean createFolder(IPath path) throws CoreException, InterruptedException {
		IResource member = project.findMember(path);
		if (member != null && member.getType() == IResource.FOLDER)
			return true;

		for (int i = path.segmentCount() - 1; i >= 0; i--) {
			IPath subpath = path.removeLastSegments(i);
			IResource subMember = project.findMember(subpath);
			if (subMember != null) {
				if (subMember.getType() == IResource.FOLDER)
					continue;
				if (!userConfirmOverwrite(path)) {
					return false;
				}
				subMember.delete(true, monitor);
			}
			if (subpath.segment(0).equals("WEB-INF")) {

				IFolder folder = project.getFolder(WebContentPath.append(subpath));
				if (!(folder.exists())) {

					folder.create(true, true, monitor);
					WebContentPath.append(subpath);
				}
			} else {

				IFolder folder = project.getFolder(subpath);
				folder.create(true, true, monitor);
			}
		}
		return true;
	}

	/**
	 * The force flag lets writes proceed when the workspace is out of sync with disk, and replaced
	 * contents are kept in local history.
	 */
	private void createFile(IPath path, InputStream contents) throws CoreException {
		IFile target = project.getFile(path);
		if (target.exists()) {
			target.setContents(contents, true, true, null);
		} else
			target.create(contents, true, null);
	}

	/**
	 * Copies in 1 KB chunks until read reports end of stream. It then closes the input and, even
	 * if that close throws, the output.
	 */
	public static final void copyZippedStream(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[1024];
		int read;
		try {
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	private void cancelOperation() throws InterruptedException {
		throw new InterruptedException();
	}

	public String getBundleClasspath() {
		return bundleClasspath;
	}

	public void setBundleClasspath(String bundleClasspath) {
		this.bundleClasspath = bundleClasspath;
	}

	public IPath getWebContentPath() {
		return WebContentPath;
	}

	public void setWebContentPath(IPath webContentPath) {
		WebContentPath = webContentPath;
	}

}
