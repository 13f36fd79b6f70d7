// Stand-in for the J2EE tooling's server UI: the Servers view.
package com.ibm.wtp.server.ui.view;

import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerState;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.util.ProjectModule;
import com.ibm.wtp.server.ui.editor.ServerEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the defined servers with their state and projects. On a server's context menu: Open (or double-click)
 * opens the server editor; Add and Remove Projects changes the server's modules (a refusal shows the server's
 * message); Start and Stop run it.
 */
public class ServersView extends ViewPart {

	public static final String ID = "com.ibm.wtp.server.ui.ServersView"; //$NON-NLS-1$

	private TableViewer viewer;
	private final Action open = new Action("Open") { //$NON-NLS-1$
		public void run() {
			try {
				ServerEditor.open(getSite().getPage(), selected());
			} catch (PartInitException e) {
				MessageDialog.openError(getSite().getShell(), getText(), e.getMessage());
			}
		}
	};
	private final Action modules = new Action("Add and Remove Projects...") { //$NON-NLS-1$
		public void run() {
			addAndRemoveProjects(selected());
		}
	};
	private final Action start = new Action("Start") { //$NON-NLS-1$
		public void run() {
			start(selected());
		}
	};
	private final Action stop = new Action("Stop") { //$NON-NLS-1$
		public void run() {
			selected().stop();
		}
	};
	private final Runnable listener = new Runnable() {
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						viewer.setInput(ServerCore.getResourceManager().getServers());
						update();
					}
				}
			});
		}
	};

	/** Starts the server in the background, in run mode. */
	public static void start(final IServer server) {
		new Job("Starting " + server.getName()) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					server.start(ILaunchManager.RUN_MODE, monitor);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
		}.schedule();
	}

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		String[] columns = { "Server", "State", "Projects" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(i == 2 ? 300 : 150);
		}
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new ServerLabelProvider());
		viewer.setInput(ServerCore.getResourceManager().getServers());
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				open.run();
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				update();
			}
		});
		MenuManager menu = new MenuManager();
		menu.add(open);
		menu.add(modules);
		menu.add(start);
		menu.add(stop);
		viewer.getTable().setMenu(menu.createContextMenu(viewer.getTable()));
		getSite().setSelectionProvider(viewer);
		ServerCore.getResourceManager().addListener(listener);
		update();
	}

	private IServer selected() {
		return (IServer) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** Enables the actions that fit the selected server's state. */
	private void update() {
		IServer server = selected();
		byte state = server == null ? IServerState.SERVER_UNKNOWN : server.getServerState();
		open.setEnabled(server != null);
		modules.setEnabled(server != null);
		start.setEnabled(server != null && (state == IServerState.SERVER_STOPPED || state == IServerState.SERVER_UNKNOWN));
		stop.setEnabled(state == IServerState.SERVER_STARTED || state == IServerState.SERVER_STARTED_DEBUG);
	}

	/** Lets the user check the open projects that run on the server; the server's working copy takes the change. */
	private void addAndRemoveProjects(IServer server) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List all = new ArrayList();
		for (int i = 0; i < projects.length; i++) {
			if (!projects[i].isOpen())
				continue;
			IModule module = ServerUtil.getModuleProject(projects[i]);
			all.add(module != null ? module : new ProjectModule(projects[i]) {
			});
		}
		List current = Arrays.asList(server.getModules());
		ListSelectionDialog dialog = new ListSelectionDialog(getSite().getShell(), all, new ArrayContentProvider(),
				new LabelProvider(), "Projects that run on " + server.getName() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		String title = "Add and Remove Projects"; //$NON-NLS-1$
		dialog.setTitle(title);
		dialog.setInitialElementSelections(current);
		if (dialog.open() != Window.OK)
			return;
		List chosen = Arrays.asList(dialog.getResult());
		List add = new ArrayList(chosen);
		add.removeAll(current);
		List remove = new ArrayList(current);
		remove.removeAll(chosen);
		IServerWorkingCopy copy = server.getWorkingCopy();
		try {
			copy.modifyModules((IModule[]) add.toArray(new IModule[add.size()]), (IModule[]) remove.toArray(new IModule[remove.size()]));
			copy.save(null);
		} catch (CoreException e) {
			MessageDialog.openError(getSite().getShell(), title, e.getStatus().getMessage());
		}
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		ServerCore.getResourceManager().removeListener(listener);
		super.dispose();
	}

	static class ServerLabelProvider extends LabelProvider implements ITableLabelProvider {
		private static final String[] STATES = { "Unknown", "Starting", "Started", "Debugging", "Unknown", "Stopping", "Stopped" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

		public String getColumnText(Object element, int column) {
			IServer server = (IServer) element;
			if (column == 0)
				return server.getName();
			if (column == 1)
				return STATES[server.getServerState()];
			String names = Arrays.asList(server.getModules()).toString();
			return names.substring(1, names.length() - 1);
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}
	}
}
