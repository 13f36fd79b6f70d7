/*
 * Runs at workbench early startup and migrates open workspace projects that still carry the old
 * SMF project nature. It gathers those projects and, if there are any, runs one
 * ESStartupMigrationOperation over the whole list. The operation runs in a progress dialog on the
 * display thread. Failures are logged under message CWPBD0006E.
 */
package com.ibm.pvc.tools.bde;

import com.ibm.pvc.tools.bde.project.ESStartupMigrationOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;

public class ESProjectMigrationStartup implements IStartup
{
	private static final String OLD_SMF_PROJECT_NATURE = "com.ibm.smf.tools.project.SMFNature";

	private List/* <IProject> */projectToBeMigrated = null;

	public void earlyStartup()
	{
		try
		{
			List projects = Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
			List projectsToMigrate = getListOfProjectsToMigrate(projects);

			if (projectsToMigrate.size() > 0)
			{
				final ESStartupMigrationOperation runnableWithProgress = new ESStartupMigrationOperation(projectsToMigrate);
				final Display display = Display.getDefault();

				// syncExec runs the dialog on the display thread and blocks this call until the
				// migration returns.
				display.syncExec(new Runnable()
				{
					public void run()
					{
						Shell shell = display.getActiveShell();
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
						try
						{
							// With fork false the operation runs in the display thread, and with
							// cancelable false the user cannot stop it midway.
							dialog.run(false, false, runnableWithProgress);
						}
						catch (InvocationTargetException e1)
						{
							// Unwraps the invocation wrapper so the log shows the operation's own
							// failure.
							BdePlugin.logError(BdeLogMessages.getString("CWPBD0006E"), e1.getTargetException());
						}
						catch (InterruptedException e1)
						{
							// do nothing
						}
					}
				});
			}
		}
		catch (CoreException e)
		{
			// A CoreException from any project during the scan ends it, so no project is migrated
			// on that run. The logged cause may be null.
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0006E"), e.getCause());
		}
	}

	private List getListOfProjectsToMigrate(List projects) throws CoreException
	{
		List result = new ArrayList();

		for (Iterator iter = projects.iterator(); iter.hasNext();)
		{
			IProject project = (IProject) iter.next();
			if (needsMigration(project))
			{
				result.add(project);
			}
		}
		return result;
	}

	private boolean needsMigration(IProject project) throws CoreException
	{
		// hasNature throws CoreException for a closed or missing project, so only open projects
		// are checked.
		if (project.isOpen() && project.hasNature(OLD_SMF_PROJECT_NATURE))
		{
			return true;
		}
		return false;
	}
}
