// Stand-in for the J2EE tooling's server UI: the server editor.
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.ui.internal.command.ServerCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Edits a server's working copy: an overview page with the sections of the editorPageSections extensions, then a
 * page for each editorPages extension, each where its factory agrees. Save saves the working copy.
 */
public class ServerEditor extends MultiPageEditorPart implements ICommandManager {

	public static final String ID = "com.ibm.wtp.server.ui.editor"; //$NON-NLS-1$

	private ServerEditorInput serverInput;
	private final List sections = new ArrayList();
	private boolean dirty;

	public static IEditorPart open(IWorkbenchPage page, IServer server) throws PartInitException {
		return page.openEditor(new ServerEditorInput(server), ID);
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof ServerEditorInput))
			throw new PartInitException("not a server: " + input); //$NON-NLS-1$
		super.init(site, input);
		serverInput = (ServerEditorInput) input;
		serverInput.setCommandManager(this);
		setPartName(input.getName());
	}

	private static IConfigurationElement[] elements(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.wtp.server.ui." + point); //$NON-NLS-1$
	}

	protected void createPages() {
		IServer server = serverInput.getServer();
		Composite overview = new Composite(getContainer(), SWT.NONE);
		overview.setLayout(new GridLayout());
		IConfigurationElement[] elements = elements("editorPageSections"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			try {
				IServerEditorPageSectionFactoryDelegate factory = (IServerEditorPageSectionFactoryDelegate) elements[i]
						.createExecutableExtension("class"); //$NON-NLS-1$
				if (factory.shouldCreateSection(server, null)) {
					IServerEditorSection section = factory.createSection();
					section.init(getEditorSite(), serverInput);
					section.createSection(overview);
					sections.add(section);
				}
			} catch (CoreException e) {
				Platform.getLog(Platform.getBundle("com.ibm.wtp.j2ee")).log(e.getStatus()); //$NON-NLS-1$
			}
		}
		setPageText(addPage(overview), "Overview"); //$NON-NLS-1$
		elements = elements("editorPages"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			try {
				IServerEditorPartFactoryDelegate factory = (IServerEditorPartFactoryDelegate) elements[i]
						.createExecutableExtension("class"); //$NON-NLS-1$
				if (factory.shouldCreatePage(server, null))
					setPageText(addPage(factory.createPage(), serverInput), elements[i].getAttribute("name")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(Platform.getBundle("com.ibm.wtp.j2ee")).log(e.getStatus()); //$NON-NLS-1$
			}
		}
	}

	public void executeCommand(ServerCommand command) {
		// In this stub a command only runs and, if it made its change, marks the editor dirty; it
		// is never kept, so ServerCommand.canUndo and undo are never called, unlike the real
		// server editor, which records the commands it runs for undo and redo.
		if (command.execute()) {
			dirty = true;
			firePropertyChange(PROP_DIRTY);
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			serverInput.getServer().save(monitor);
			dirty = false;
			firePropertyChange(PROP_DIRTY);
		} catch (CoreException e) {
			Platform.getLog(Platform.getBundle("com.ibm.wtp.j2ee")).log(e.getStatus()); //$NON-NLS-1$
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		for (Iterator it = sections.iterator(); it.hasNext();)
			((IServerEditorSection) it.next()).dispose();
		super.dispose();
	}
}
