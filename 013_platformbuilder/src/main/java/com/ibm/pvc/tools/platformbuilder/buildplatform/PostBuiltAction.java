/*
 * Packages a finished platform build once a watched job ends. done calls execute, which on the UI
 * thread runs a non-cancelable progress dialog; the dialog's work archives the tempEO directory
 * into output in the chosen format and then deletes tempEO's parent directory. When automatic
 * refresh is off, it then refreshes the workspace project named projectName, plus any other
 * project that holds the output path. It reports completion with or without problems, depending on
 * PlatformExceptionHandler's counter. format, output, tempEO and projectName must be set before
 * the job finishes, through the three-argument constructor and setProjectName.
 */
package com.ibm.pvc.tools.platformbuilder.buildplatform;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.ant.taskdefs.Tar.TarCompressionMethod;
import org.apache.tools.ant.taskdefs.Tar.TarFileSet;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.ZipFileSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

public class PostBuiltAction extends Action implements IJobChangeListener {
	String output;

	String format;

	String tempEO;
	
	String projectName;

	/**
	 * The Ant project handed to every Tar, Zip and Delete task so they can run outside an Ant
	 * build; the archive runnable refers to this field, not to the IProject local declared later
	 * in execute.
	 */
	Project project = new Project();

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public PostBuiltAction() {
		super();
	}

	public PostBuiltAction(String text) {
		super(text);
	}

	public PostBuiltAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	/**
	 * The argument order is format, output, tempEO, which differs from the order the fields are
	 * declared.
	 */
	public PostBuiltAction(String format, String output, String tempEO) {
		super();
		this.output = output;
		this.format = format;
		this.tempEO = tempEO;
	}

	public void run() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		// Packaging starts whenever the job reports done, whatever the job's result.
		execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
	}
	
	public void printToConsole(String msgCode, String msg) {
		System.out.println(PlatformbuilderPlugin.getLogCode()
				+ msgCode + ':'
				+ msg);
	}

	public void execute() {
		
		// Run on the UI thread
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			// asyncExec returns at once, and everything below runs later on the display thread.
			public void run() {

				try {

					// Create a runnable object for the progress monitor to run
					IRunnableWithProgress op = new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.StartListener.MessageCode"),
									ESWEBuilderMessages.getString("ConsoleMsg.StartListener"));

							// The total work of 3000 is reported in three steps of 1000: before
							// archiving, after archiving and after deleting.
							monitor.beginTask(ESWEBuilderMessages
									.getString("BuildPlatform.PackagePlatform"),3000);
							monitor.worked(1000);
							// The three format checks are independent, so a format matching none
							// of them produces no archive, yet the temporary tree is still
							// deleted.
							if (format.equals("PlatformOptions.tar.gz")) {
								Tar tar = new Tar();
								tar.setProject(project);
								TarCompressionMethod tarcomp = new TarCompressionMethod();
								tarcomp.setValue("gzip");
								tar.setCompression(tarcomp);
								tar.setTarfile(new File(output + '/'
										+ "platform.tar.gz"));
								TarFileSet fileSet = tar.createTarFileSet();
								fileSet.setDir(new File(tempEO));
								fileSet.setMode("755");
								fileSet.setDirMode("755");
								// Entries are stored under "./" with mode 755 for files and
								// directories, and the archive is written to
								// output/platform.tar.gz.
								fileSet.setPrefix(".");
								fileSet.setIncludes("**/*");
								tar.execute();
								printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.TarGZSuccess.MessageCode"),
										ESWEBuilderMessages.getString("ConsoleMsg.TarGZSuccess"));
							}
							if (format.equals("PlatformOptions.tar")) {
								Tar tar = new Tar();
								tar.setProject(project);
								tar.setTarfile(new File(output + '/'
										+ "platform.tar"));
								TarFileSet fileSet = tar.createTarFileSet();
								fileSet.setDir(new File(tempEO));
								fileSet.setMode("755");
								fileSet.setDirMode("755");
								fileSet.setPrefix(".");
								fileSet.setIncludes("**/*");
								tar.execute();
								printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.TarSuccess.MessageCode"),
										ESWEBuilderMessages.getString("ConsoleMsg.TarSuccess"));
							}

							// Zip uses a standalone ZipFileSet added to the task rather than one
							// the task creates, with the same 755 modes but no path prefix.
							if (format.equals("PlatformOptions.zip")) {
								Zip zip = new Zip();
								zip.setZipfile(new File(output + '/'
										+ "platform.zip"));
								ZipFileSet fileSet = new ZipFileSet();
								fileSet.setDir(new File(tempEO));
								fileSet.setFileMode("755");
								fileSet.setDirMode("755");
								fileSet.setIncludes("**/*");
								zip.addZipfileset(fileSet);
								zip.setProject(project);
								zip.execute();
								printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.ZipSuccess.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.ZipSuccess"));
							}
							
							monitor.worked(1000);
							// short pause so the progress stays visible
							PlatformCustomizer.pause(2000);
							
							Delete delete = new Delete();
							IPath path = new Path(tempEO);
							// Deletes the parent of tempEO, not just tempEO: for tempEO
							// /work/tmp/eo, the directory /work/tmp and everything under it is
							// removed.
							path = path.removeLastSegments(1);
							delete.setDir(new File(path.toOSString()));
							delete.setProject(project);
							delete.execute();
							printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.DeleteSuccess.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.DeleteSuccess"));										
							
							monitor.worked(1000);
							PlatformCustomizer.pause(1000);

						}
					};

					IWorkspaceRoot root = ResourcesPlugin.getWorkspace()
							.getRoot();
					// From here on, this local IProject hides the Ant Project field inside this
					// method.
					IProject project= root.getProject(projectName);
					IProject otherProject = null;
					IProject[] projects = root.getProjects();

					Path outputPath = new Path(output);
					// When the output path lies outside projectName's location, the first
					// workspace project whose location contains it is kept so that it can be
					// refreshed too.
					if(!project.getLocation().isPrefixOf(outputPath)) {
						for (int i = 0; i < projects.length; i++) {
							if(projects[i].getLocation().isPrefixOf(outputPath)) {
								otherProject = projects[i];
								break;
							}
						}
					}

					// fork=true runs the archive work off the UI thread and cancelable=false hides
					// the cancel button; exceptions thrown by the work arrive wrapped in
					// InvocationTargetException.
					new ProgressMonitorDialog(null).run(true, false, op);

					// Refreshes by hand only when the workspace's automatic refresh preference is
					// off, so the new archive shows up in the workspace.
					if (!ResourcesPlugin.getPlugin().getPluginPreferences()
							.getBoolean("refresh.enabled")) {
						project.refreshLocal(IResource.DEPTH_INFINITE, null);
						if (otherProject != null) {
							otherProject.refreshLocal(IResource.DEPTH_INFINITE, null);
						}
					}
						
					// The counter is raised only by the two-argument reportError, so only those
					// warnings select the with-problems message.
					if (PlatformExceptionHandler.isErrorReported()) {
						MessageDialog.openInformation(null, ESWEBuilderMessages
							.getString("Wizard.BuiltComplete"), ESWEBuilderMessages
							.getString("BuildException.ProcessComplete.WithProblems"));	
					} else {
						MessageDialog.openInformation(null, ESWEBuilderMessages
								.getString("Wizard.BuiltComplete"), ESWEBuilderMessages
								.getString("Wizard.BuiltCompleteText"));
					}
				} catch (InvocationTargetException e) {
					PlatformExceptionHandler.reportError(e);
				} catch (InterruptedException e) {
					PlatformExceptionHandler.reportError(e);
				} catch (CoreException e) {
					PlatformExceptionHandler.reportError(e);
				} finally {
					// Final clean up on temp directory
					File directory = new File(tempEO);
					// Runs even when packaging failed; File.delete removes the directory only if
					// it is empty.
					if(directory.exists() && directory.isDirectory()) {
						directory.delete();
					}
				}
			}
		});
	}
}
