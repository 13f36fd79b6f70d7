// Stand-in for the J2EE tooling's server UI: the New Server wizard.
package com.ibm.wtp.server.ui.wizard;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.IServerType;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.internal.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Defines a server and the runtime it runs on. The first page picks the server type and names the server; then
 * come the pages of the wizardFragments extensions of the type's runtime type, then of the server type (attribute
 * typeIds). Finish saves the runtime, then the server on it.
 */
public class NewServerWizard extends Wizard implements INewWizard {

	private final TaskModel taskModel = new TaskModel();
	private final IServerType[] types = ServerCore.getServerTypes();
	private TypePage typePage;
	private final List fragmentPages = new ArrayList();
	private IServerType type;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("New Server"); //$NON-NLS-1$
		setForcePreviousAndNextButtons(true);
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	public void addPages() {
		typePage = new TypePage();
		addPage(typePage);
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.ibm.wtp.server.ui.wizardFragments"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			try {
				WizardFragment fragment = (WizardFragment) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				fragment.setTaskModel(taskModel);
				FragmentPage page = new FragmentPage(fragment, Arrays.asList(elements[i].getAttribute("typeIds").split("\\s*,\\s*"))); //$NON-NLS-1$ //$NON-NLS-2$
				fragmentPages.add(page);
				addPage(page);
			} catch (CoreException e) {
				Platform.getLog(Platform.getBundle("com.ibm.wtp.j2ee")).log(e.getStatus()); //$NON-NLS-1$
			}
		}
	}

	/** Makes new working copies of the chosen server type and its runtime type, once the type is chosen. */
	void selectType(IServerType selected, String name) {
		if (selected != type) {
			type = selected;
			// This stub always makes a new runtime of the server type's runtime type, unlike the
			// real New Server wizard, which also lets the user pick a runtime that is already
			// defined.
			IRuntimeWorkingCopy runtime = type.getRuntimeType().createRuntime(null);
			taskModel.putObject(TaskModel.TASK_RUNTIME, runtime);
			taskModel.putObject(TaskModel.TASK_SERVER, type.createServer(null, runtime));
		}
		((IServerWorkingCopy) taskModel.getObject(TaskModel.TASK_SERVER)).setName(name);
	}

	/** The fragment pages of the chosen types: the runtime type's first, then the server type's. */
	private List pages() {
		List pages = new ArrayList();
		if (type == null)
			return pages;
		String[] ids = { type.getRuntimeType().getId(), type.getId() };
		for (int i = 0; i < ids.length; i++)
			for (int j = 0; j < fragmentPages.size(); j++) {
				FragmentPage page = (FragmentPage) fragmentPages.get(j);
				if (page.typeIds.contains(ids[i]) && page.fragment.hasComposite())
					pages.add(page);
			}
		return pages;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		List pages = pages();
		int index = page == typePage ? -1 : pages.indexOf(page);
		return index + 1 < pages.size() ? (IWizardPage) pages.get(index + 1) : null;
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		List pages = pages();
		int index = pages.indexOf(page);
		return index > 0 ? (IWizardPage) pages.get(index - 1) : (index == 0 ? typePage : null);
	}

	public boolean canFinish() {
		if (type == null || !typePage.isPageComplete())
			return false;
		List pages = pages();
		for (int i = 0; i < pages.size(); i++)
			if (!((FragmentPage) pages.get(i)).fragment.isComplete())
				return false;
		return true;
	}

	public boolean performFinish() {
		IWizardPage current = getContainer().getCurrentPage();
		if (current instanceof FragmentPage)
			((FragmentPage) current).fragment.exit();
		try {
			IRuntime runtime = ((IRuntimeWorkingCopy) taskModel.getObject(TaskModel.TASK_RUNTIME)).save(new NullProgressMonitor());
			Server server = (Server) taskModel.getObject(TaskModel.TASK_SERVER);
			server.setRuntime(runtime);
			server.save(new NullProgressMonitor());
			return true;
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), null, null, e.getStatus());
			return false;
		}
	}

	class TypePage extends WizardPage {
		Combo typeCombo;
		Text nameText;

		TypePage() {
			super("serverType"); //$NON-NLS-1$
			setTitle("Define a New Server"); //$NON-NLS-1$
			setDescription("Choose the type of server and name it."); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Server type:"); //$NON-NLS-1$
			typeCombo = new Combo(composite, SWT.READ_ONLY);
			for (int i = 0; i < types.length; i++)
				typeCombo.add(types[i].getName());
			new Label(composite, SWT.NONE).setText("Server name:"); //$NON-NLS-1$
			nameText = new Text(composite, SWT.BORDER);
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			org.eclipse.swt.widgets.Listener changed = new org.eclipse.swt.widgets.Listener() {
				public void handleEvent(org.eclipse.swt.widgets.Event event) {
					if (event.widget == typeCombo && typeCombo.getSelectionIndex() >= 0)
						nameText.setText(types[typeCombo.getSelectionIndex()].getName());
					update();
				}
			};
			typeCombo.addListener(SWT.Selection, changed);
			nameText.addListener(SWT.Modify, changed);
			if (types.length > 0) {
				typeCombo.select(0);
				nameText.setText(types[0].getName());
			}
			setControl(composite);
			update();
		}

		void update() {
			boolean complete = typeCombo.getSelectionIndex() >= 0 && nameText.getText().trim().length() > 0;
			if (complete)
				selectType(types[typeCombo.getSelectionIndex()], nameText.getText().trim());
			setPageComplete(complete);
		}
	}

	static class FragmentPage extends WizardPage implements IWizardHandle {
		final WizardFragment fragment;
		final List typeIds;

		FragmentPage(WizardFragment fragment, List typeIds) {
			super("fragment" + typeIds); //$NON-NLS-1$
			this.fragment = fragment;
			this.typeIds = typeIds;
		}

		public void createControl(Composite parent) {
			Composite composite = fragment.createComposite(parent, this);
			setControl(composite != null ? composite : new Composite(parent, SWT.NONE));
		}

		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible)
				fragment.enter();
			else
				fragment.exit();
			update();
		}

		public void setImageDescriptor(ImageDescriptor image) {
			super.setImageDescriptor(image);
		}

		public void setMessage(String message, int type) {
			super.setMessage(message == null || message.length() == 0 ? null : message, type);
		}

		public void update() {
			setPageComplete(fragment.isComplete());
			if (getContainer() != null && getContainer().getCurrentPage() != null)
				getContainer().updateButtons();
		}
	}
}
