/*
 * A wizard page that createControl builds from three parts: a check list of workspace projects,
 * filtered to open ones with the SMF nature; a check box for plug-in class generation; and a text
 * field with a browse button for the old workspace folder. Each change to a check mark recomputes
 * the list of checked projects. The page counts as complete only when that list is not empty.
 * Results are read through the three getters, which keep their values in fields so they still
 * answer once the controls are gone.
 */
package com.ibm.pvc.tools.bde.ui.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Lets the user check the open projects of the old ES tooling (SMF nature) to migrate, choose
 * whether a plug-in class is generated, and name the old workspace whose class path variables
 * the projects used.
 */
public class ESMigrateProjectSelectPage extends WizardPage {

	private static final String OLD_SMF_NATURE = "com.ibm.smf.tools.project.SMFNature"; //$NON-NLS-1$

	private IStructuredSelection selection;

	private CheckboxTableViewer projectViewer;
	private Button generateClassButton;
	private Text workspaceText;

	private List selectedProjects = new ArrayList();
	private boolean doGeneratePluginClass = true;
	/**
	 * Defaults to the current workspace's folder. getWorkspaceDirectoryPath replaces it with the
	 * text field's value while that field exists.
	 */
	private String workspaceDirectoryPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();

	public ESMigrateProjectSelectPage(IStructuredSelection selection) {
		super("MigrateSelectPage"); //$NON-NLS-1$
		this.selection = selection;
		setTitle(UIProjectMessages.getString("ESMigrateProjectSelectPage.migrateESProject")); //$NON-NLS-1$
		setDescription(UIProjectMessages.getString("ESMigrateProjectSelectPage.selectProjects")); //$NON-NLS-1$
		// The page starts incomplete. The validatePage call at the end of createControl completes
		// it if some projects were pre-checked.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// Uses three columns: the label, the list and the check box span all three, while the
		// workspace row holds a label, the text field and the browse button.
		comp.setLayout(new GridLayout(3, false));

		Label label = new Label(comp, SWT.NONE);
		label.setText(UIProjectMessages.getString("ESMigrateProjectSelectPage.availableProjects")); //$NON-NLS-1$
		label.setLayoutData(span(new GridData(), 3));

		projectViewer = CheckboxTableViewer.newCheckList(comp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		projectViewer.getTable().setLayoutData(span(new GridData(GridData.FILL_BOTH), 3));
		// The input is the array of all workspace projects. The filter below hides closed projects
		// and those without the old nature, and every element is cast to IProject.
		projectViewer.setContentProvider(new ArrayContentProvider());
		projectViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((IProject) element).getName();
			}
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
			}
		});
		projectViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return isMigratableProject((IProject) element);
			}
		});
		projectViewer.setInput(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		// Only check changes made by the user call validatePage. The setChecked calls below do not
		// notify this listener, so createControl calls validatePage itself at the end.
		projectViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				validatePage();
			}
		});

		generateClassButton = new Button(comp, SWT.CHECK);
		generateClassButton.setText(UIProjectMessages.getString("ESMigrateProjectSelectPage.generatePluginClass")); //$NON-NLS-1$
		generateClassButton.setSelection(doGeneratePluginClass);
		generateClassButton.setLayoutData(span(new GridData(), 3));
		generateClassButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The value is kept in a field so it survives after the button is disposed.
				doGeneratePluginClass = generateClassButton.getSelection();
			}
		});

		new Label(comp, SWT.NONE).setText(UIProjectMessages.getString("ESMigrateProjectSelectPage.oldWorkspace")); //$NON-NLS-1$
		workspaceText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		workspaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		workspaceText.setText(workspaceDirectoryPath);
		Button browse = new Button(comp, SWT.PUSH);
		browse.setText(UIProjectMessages.getString("ESMigrateProjectSelectPage.browse")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// The dialog opens at the folder currently typed. A null result means the user
				// cancelled, and the text stays unchanged.
				dialog.setFilterPath(workspaceText.getText());
				String path = dialog.open();
				if (path != null)
					workspaceText.setText(path);
			}
		});

		// Pre-checks the migratable projects of the workbench selection.
		if (selection != null) {
			Object[] elements = selection.toArray();
			for (int i = 0; i < elements.length; i++) {
				Object element = elements[i];
				// Selected elements that are not projects are adapted to IProject. getAdapter may
				// return null, which the instanceof check below rejects.
				if (element instanceof IAdaptable && !(element instanceof IProject))
					element = ((IAdaptable) element).getAdapter(IProject.class);
				// Only migratable projects are checked, matching what the filter lets the list
				// show.
				if (element instanceof IProject && isMigratableProject((IProject) element))
					projectViewer.setChecked(element, true);
			}
		}

		setControl(comp);
		validatePage();
	}

	private GridData span(GridData data, int columns) {
		data.horizontalSpan = columns;
		return data;
	}

	final boolean isMigratableProject(IProject project) {
		try {
			// hasNature throws a CoreException for a project that is closed or missing. isOpen
			// rules out the closed case first, and any CoreException that remains counts as not
			// migratable.
			return project.isOpen() && project.hasNature(OLD_SMF_NATURE);
		} catch (CoreException e) {
			return false;
		}
	}

	private void validatePage() {
		// Builds a new list on each call, so a list returned earlier by getSelectedProjects keeps
		// its old contents.
		selectedProjects = new ArrayList(Arrays.asList(projectViewer.getCheckedElements()));
		setPageComplete(!selectedProjects.isEmpty());
	}

	/** The checked projects (IProject). */
	public List getSelectedProjects() {
		// The list is returned without copying. It changes only when validatePage replaces the
		// whole list.
		return selectedProjects;
	}

	public boolean getDoGeneratePluginClass() {
		return doGeneratePluginClass;
	}

	/** The folder of the old workspace, as typed or chosen. */
	public String getWorkspaceDirectoryPath() {
		// Reads the text field while it exists and keeps the trimmed value, so the last typed path
		// is still returned after the page's controls are disposed.
		if (workspaceText != null && !workspaceText.isDisposed())
			workspaceDirectoryPath = workspaceText.getText().trim();
		return workspaceDirectoryPath;
	}
}
