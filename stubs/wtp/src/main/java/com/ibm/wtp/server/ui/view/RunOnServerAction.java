// Stand-in for the J2EE tooling's server UI: Run on Server on a web project or a page of it.
package com.ibm.wtp.server.ui.view;

import com.ibm.itp.wt.nature.WebNatureRuntime;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerState;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.j2ee.WebResource;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Runs a web project (its root) or a file under its web content on a server: the user picks the server when there
 * are several; the project is added to the server if it is not on it; the server's launchable adapters are asked
 * for the file (ServerCore.getLaunchable); then the server starts, or restarts when it runs.
 */
public class RunOnServerAction implements IObjectActionDelegate {

	private static final String TITLE = "Run on Server"; //$NON-NLS-1$

	private IWorkbenchPart part;
	private IResource resource;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		resource = element instanceof IAdaptable ? (IResource) ((IAdaptable) element).getAdapter(IResource.class) : null;
	}

	public void run(IAction action) {
		Shell shell = part.getSite().getShell();
		IProject project = resource.getProject();
		IModule module = ServerUtil.getModuleProject(project);
		if (module == null) {
			MessageDialog.openError(shell, TITLE, project.getName() + " is not a web project."); //$NON-NLS-1$
			return;
		}
		IPath root = WebNatureRuntime.getRuntime(project).getRootPublishableFolder().getFullPath();
		IPath path = Path.EMPTY;
		if (resource != project) {
			if (!root.isPrefixOf(resource.getFullPath())) {
				MessageDialog.openError(shell, TITLE, resource.getName() + " is not in the web content folder " + root + "."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			path = resource.getFullPath().removeFirstSegments(root.segmentCount()).makeAbsolute();
		}
		IServer server = chooseServer(shell);
		if (server == null)
			return;
		try {
			if (!Arrays.asList(server.getModules()).contains(module)) {
				IServerWorkingCopy copy = server.getWorkingCopy();
				copy.modifyModules(new IModule[] { module }, null);
				copy.save(null);
			}
			if (ServerCore.getLaunchable(server, new WebResource(module, path)) == null) {
				MessageDialog.openError(shell, TITLE, server.getName() + " cannot run " + resource.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		} catch (CoreException e) {
			MessageDialog.openError(shell, TITLE, e.getStatus().getMessage());
			return;
		}
		byte state = server.getServerState();
		if (state == IServerState.SERVER_STARTED || state == IServerState.SERVER_STARTED_DEBUG)
			server.restart(ILaunchManager.RUN_MODE);
		else
			ServersView.start(server);
	}

	/** The only server, or the one the user picks; null when there is none or the user cancels. */
	private static IServer chooseServer(Shell shell) {
		IServer[] servers = ServerCore.getResourceManager().getServers();
		if (servers.length == 0) {
			MessageDialog.openError(shell, TITLE, "No server is defined: define one with File > New > Other... > Server > Server."); //$NON-NLS-1$
			return null;
		}
		if (servers.length == 1)
			return servers[0];
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			public String getText(Object element) {
				return ((IServer) element).getName();
			}
		});
		dialog.setTitle(TITLE);
		dialog.setMessage("Choose the server to run on:"); //$NON-NLS-1$
		dialog.setElements(servers);
		return dialog.open() == Window.OK ? (IServer) dialog.getFirstResult() : null;
	}
}
