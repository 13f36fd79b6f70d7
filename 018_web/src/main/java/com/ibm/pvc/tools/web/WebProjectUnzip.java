/*
 * Rebuilds a project's source tree from the archive kept in its working location. importSrcFiles
 * walks the archive's entries in order and passes each to importEntry. importEntry builds missing
 * parent folders through createFolder and writes file data through createFile. The open ZipFile is
 * held in a field so importEntry can read entry streams while the walk is running. The overwrite
 * flag decides whether resources that collide with entries are replaced or skipped, so set it
 * before calling importSrcFiles.
 */
package com.ibm.pvc.tools.web;

import com.ibm.pvc.tools.web.export.WabMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jdt.ui.jarpackager.JarWriter;

/**
 * Unzips the project's 'websrc.zip' from its working location into the
 * given source folder.
 */
public class WebProjectUnzip {

	/**
	 * Defaults to true, so colliding resources are replaced unless a caller turns this off.
	 */
	private boolean userConfirmOverwrite = true;
	private ZipFile zipFile;
	private IProject project;
	private IPath srcFolderPath;
	private JarPackageData pkgZip;
	private JarWriter zipWriter;
	private IProgressMonitor monitor;

	public WebProjectUnzip(IProject project, IPath srcFolderPath,
			IProgressMonitor monitor) {
		this.project = project;
		this.srcFolderPath = srcFolderPath;
		this.monitor = monitor;
	}

	public void importSrcFiles() throws CoreException, IOException,
			InterruptedException {
		try {
			IPath path = WebProjectUtility.getProjectWorkingLocation(project)
					.append("websrc.zip");
			File file = new File(path.toOSString());
			
			// A missing archive is not an error; the method just ends the monitor and changes
			// nothing.
			if (file.exists()) {
				zipFile = new ZipFile(file.getAbsolutePath());
				
				monitor.beginTask(WabMessages
						.getString("WabImportOperation.importResource"), //$NON-NLS-1$
						zipFile.size());

				for ( final Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					if(entry.getName().equals("META-INF/MANIFEST.MF"))
						continue; // skip manifest
					// Entry names are appended to the source folder path, so entry
					// "WEB-INF/web.xml" under folder "WebContent" becomes
					// "WebContent/WEB-INF/web.xml" within the project.
					IPath dstPath = this.srcFolderPath.append(new Path(
							entry.getName()));
					monitor.subTask(dstPath.toString());
					importEntry(entry, dstPath);
				}
			}
		} catch (CoreException ce) {
			throw ce;
		} catch (IOException ioe) {
			throw ioe;
		} catch (InterruptedException ie) {
			throw ie;
		} finally {
			// Runs even when an entry fails, ending the monitor and closing the archive. Clearing
			// the field means a later call starts fresh.
			monitor.done();
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					// nothing more to do with a read-only archive
				}
				zipFile = null;
			}
		}
	}

	private void importEntry(ZipEntry entry, IPath dstPath)
			throws CoreException, IOException, InterruptedException {
		if (entry.isDirectory())
			createFolder(dstPath);
		else {
			IResource resource = this.project.findMember(dstPath);

			// With overwriting off, any existing resource at the destination makes the entry be
			// skipped. With it on, a folder in the way is deleted and an existing file is
			// rewritten by createFile.
			if (resource != null)
				if (this.isUserConfirmOverwrite())
					if (resource.getType() == IResource.FOLDER)
						resource.delete(true, this.monitor);
					else
						; // File, its contents are replaced by createFile
				else
					return;

			// Parent folders must exist first; if one is blocked by a file that may not be
			// overwritten, the entry is skipped.
			if (createFolder(dstPath.removeLastSegments(1)))
				createFile(dstPath, zipFile.getInputStream(entry));
		}

		return;
	}

	private boolean createFolder(IPath dstPath) throws CoreException,
			InterruptedException {
		IResource resource = this.project.findMember(dstPath);

		if (resource != null && resource.getType() == IResource.FOLDER)
			return true;

		// For "a/b/c", length runs 2, 1, 0, giving "a", "a/b", then "a/b/c". Missing folders are
		// thus created top-down, so each parent exists before its child.
		for (int length = dstPath.segmentCount() - 1; length >= 0; length--) {
			IPath removeSegmentPath = dstPath.removeLastSegments(length);
			resource = this.project.findMember(removeSegmentPath);

			if (resource == null)
				this.project.getFolder(removeSegmentPath).create(true, true,
						this.monitor);
			else if (resource.getType() == IResource.FILE) {
				// A file sitting where a folder is needed is replaced only when overwriting is
				// allowed; otherwise the caller is told the folder could not be made.
				if (this.isUserConfirmOverwrite())
					resource.delete(true, this.monitor);
				else
					return false;

				this.project.getFolder(removeSegmentPath).create(true, true,
						this.monitor);
			}
		}

		return true;
	}

	private void createFile(IPath dstPath, InputStream inputStream)
			throws CoreException {
		IFile iFile = this.project.getFile(dstPath);

		// Existing files get new contents with force and kept history; new files are created with
		// force.
		if (iFile.exists())
			iFile.setContents(inputStream, true, true, null);
		else
			iFile.create(inputStream, true, null);

		return;
	}

	/**
	 * @return Returns the userConfirmOverwrite.
	 */
	public boolean isUserConfirmOverwrite() {
		return userConfirmOverwrite;
	}

	/**
	 * @param userConfirmOverwrite
	 *            The userConfirmOverwrite to set.
	 */
	public void setUserConfirmOverwrite(
			boolean userConfirmOverwrite) {
		this.userConfirmOverwrite = userConfirmOverwrite;
	}

}
