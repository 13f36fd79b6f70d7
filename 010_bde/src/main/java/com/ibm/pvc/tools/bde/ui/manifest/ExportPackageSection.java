/*
 * Shows a bundle manifest's Export-Package header as a table of package entries and lets the user
 * add packages, remove them and set a specification version on one. The table is re-parsed from
 * the header whenever the viewer asks for elements, and each edit rebuilds the whole header string
 * and writes it back through the bundle model, so the header is the only shared state. The section
 * listens to the bundle model to refresh the table, and to the editor's input context manager so
 * the add button and that listener follow the "bundle-context" as it appears or disappears.
 * Buttons are indexed 0 add, 1 remove, 2 set version, in the order given to the superclass
 * constructor.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.IModel;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.IModelChangedListener;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.TableSection;
import org.eclipse.pde.internal.ui.editor.context.IInputContextListener;
import org.eclipse.pde.internal.ui.editor.context.InputContext;
import org.eclipse.pde.internal.ui.editor.context.InputContextManager;
import org.eclipse.pde.internal.ui.editor.plugin.PackageSelectionDialog;
import org.eclipse.pde.internal.ui.elements.DefaultContentProvider;
import org.eclipse.pde.internal.ui.parts.EditableTablePart;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.BundleException;

public class ExportPackageSection extends TableSection
		implements
			IModelChangedListener,
			IInputContextListener {
	/**
	 * Two-column grid composite that the table part is created in.
	 */
	private Composite fExportPackageContainer;
	/**
	 * Assigned in createNameTable; update and the button handlers need it, so they only work after
	 * createClient has run.
	 */
	private TableViewer fExportPackageViewer;

	// used for the table label provider
	static class TableLabelProvider extends LabelProvider
			implements
				ITableLabelProvider {
		// CONSTRUCTOR
		final ExportPackageSection exportPackageSection;
		TableLabelProvider(ExportPackageSection section) {
			this.exportPackageSection = section;
		}

		// CREATE COLUMN TEXT
		public String getColumnText(Object obj, int index) {
			// The column index is ignored, so every column shows the element's toString.
			return obj.toString();
		}

		// CREATE COLUMN IMAGE
		public Image getColumnImage(Object obj, int index) {
			// Every row gets the same shared JDT package icon, whatever the element or column.
			return JavaUI.getSharedImages()
					.getImage("org.eclipse.jdt.ui.package_obj.gif");
		}
	}

	// used for the table content provider
	static class TableContentProvider extends DefaultContentProvider
			implements
				IStructuredContentProvider {
		final ExportPackageSection exportPackageSection;

		TableContentProvider(ExportPackageSection section) {
			this.exportPackageSection = section;
		}

		public Object[] getElements(Object obj) {
			// Rows come only from an IModel input; update passes the page model in bundle mode and
			// an empty array otherwise, so a non-bundle page shows an empty table.
			return (obj instanceof IModel ? exportPackageSection.getExportedPackages() : new Object[0]);
		}
	}

	/**
	 * The three button labels become indices 0, 1 and 2, which buttonSelected, initialize and
	 * selectionChanged rely on.
	 */
	public ExportPackageSection(PDEFormPage pdeformpage, Composite composite) {
		super(
				pdeformpage,
				composite,
				Section.DESCRIPTION,
				new String[]{
						BdeEclipsePlugin
								.getResourceString("ExportPackageSection.Add"),
						BdeEclipsePlugin
								.getResourceString("ExportPackageSection.Remove"),
						BdeEclipsePlugin
								.getResourceString("ExportPackageSection.SetVersion")});

		// configure the section
		this.getSection()
				.setText(
						BdeEclipsePlugin
								.getResourceString("ExportPackageSection.Title")); //$NON-NLS-1$
		this.getSection()
				.setDescription(
						BdeEclipsePlugin
								.getResourceString("ExportPackageSection.Description")); //$NON-NLS-1$
	}

	/**
	 * Order matters: createNameTable must assign fExportPackageViewer before update sets its
	 * input, and initialize then sets button states on the table part it created.
	 */
	public void createClient(Section section, FormToolkit toolkit) {
		// set the layout of the section and client page
		Composite client = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout();
		client.setLayout(glayout);
		GridData gd;
		// Only this inner layout gets two columns and 2-pixel margins; the outer client keeps a
		// default single-column layout.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 2;
		gridLayout.numColumns = 2;
		fExportPackageContainer = toolkit.createComposite(client);
		gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL);
		fExportPackageContainer.setLayoutData(gd);
		fExportPackageContainer.setLayout(gridLayout);

		// create the name table
		createNameTable(fExportPackageContainer, toolkit);
		
		// update viewer input and initialize the tablepart which will initialize the buttons
		update();
		initialize();

		// set the client
		section.setClient(client);
	}

	private void update() {
		// Switching input makes the viewer ask TableContentProvider again, so the table re-reads
		// the header.
		if( isBundleMode() ) {
			fExportPackageViewer.setInput(getPage().getModel());
		} else {
			fExportPackageViewer.setInput(new Object[]{});
		}
	}

	private void createNameTable(Composite composite, FormToolkit toolkit) {
		EditableTablePart tablePart = getTablePart();
		// The table is editable only when the page model is.
		tablePart.setEditable(getPage().getModel().isEditable());

		// SWT.MULTI allows several rows to be selected at once, which the remove action then
		// handles together.
		createViewerPartControl(composite, SWT.MULTI, 2, toolkit);
		fExportPackageViewer = getTablePart().getTableViewer();
		fExportPackageViewer.setContentProvider(new TableContentProvider(this));
		fExportPackageViewer.setLabelProvider(new TableLabelProvider(this));
		// A plain ViewerSorter orders rows by their label text.
		fExportPackageViewer.setSorter(new ViewerSorter());
		
		toolkit.paintBordersFor(composite);
	}

	/**
	 * Add is enabled only in bundle mode, where the bundle model listener is also registered;
	 * remove and set version start disabled until selectionChanged sees a selection.
	 */
	public void initialize() {
		// listen to input context changes
		InputContextManager inputContextManager = getPage().getPDEEditor()
				.getContextManager();
		if (inputContextManager != null) {
			inputContextManager.addInputContextListener(this);
		}

		if (isBundleMode()) {
			getBundleModel().addModelChangedListener(this);
			getTablePart().setButtonEnabled(0, true);
		} else {
			getTablePart().setButtonEnabled(0, false);
		}
		getTablePart().setButtonEnabled(1, false);
		getTablePart().setButtonEnabled(2, false);
	}

	protected void selectionChanged(IStructuredSelection selection) {
		Object[] objs = selection.toArray();
		// Remove needs any selection and set version exactly one row, e.g. three selected rows
		// enable remove but not set version.
		getTablePart().setButtonEnabled(1, objs.length > 0);
		getTablePart().setButtonEnabled(2, objs.length == 1);
	}

	public void modelChanged(IModelChangedEvent event) {
		// A WORLD_CHANGED event only marks the section stale for a later refresh; any other change
		// refreshes at once.
		if (event.getChangeType() == IModelChangedEvent.WORLD_CHANGED) {
			markStale();
			return;
		}
		refresh();
	}

	public void refresh() {
		// Resets the viewer input before the superclass refresh runs.
		update();
		super.refresh();
	}

	protected void buttonSelected(int index) {
		if (index == 0) {
			handleAdd();

		} else if (index == 1) {
			handleDelete();

		} else if (index == 2) {
			handleSetVersion();
		}
	}

	private void handleSetVersion() {
		IStructuredSelection ssel = (IStructuredSelection) fExportPackageViewer
				.getSelection();
		// Button 2 is enabled only for a single selection, so the first element is the only one;
		// it is cast to PackageObject.
		PackageObject pkg = (PackageObject) ssel.getFirstElement();
		String version = pkg.getVersion();

		// Open a dialog to enter a version an exported package
		SetVersionDialog dialog = new SetVersionDialog(getPage().getSite()
				.getShell(), version);

		// create builds the dialog shell, which must exist before its title is set.
		dialog.create();
		dialog.getShell().setText(
				BdeEclipsePlugin
						.getResourceString("ExportPackageSection.SetVersionTitle")); //$NON-NLS-1$
		SWTUtil.setDialogSize(dialog, 250, 175);

		if (dialog.open() == Window.OK) {
			String newVersion = dialog.getVersion();
			// An empty entry becomes null, so the entry is written without a version attribute.
			if (newVersion.length() == 0)
				newVersion = null; // invalid/unused attribute
			// Validate the new version - if it has changed persist it
			if ((version != null && !version.equals(newVersion))
					|| ((version == null) & (newVersion != null))) {

				// The entry is rewritten only when the version differs, e.g. "1.0" to "1.1" or
				// null to "2.0"; removing it by name and re-adding it places it at the end of the
				// header.
				removeExportedPackages(new Object[]{pkg});

				pkg.setVersion(newVersion);
				addExportedPackages(new Object[]{pkg});
			}
		}

	}

	/**
	 * Removes every selected row by name; the global delete action also lands here.
	 */
	private void handleDelete() {
		IStructuredSelection ssel = (IStructuredSelection) fExportPackageViewer
				.getSelection();
		removeExportedPackages(ssel.toArray());
	}

	private void handleAdd() {
		// get project and package objects for this model
		IProject project = ((IPluginModelBase) getPage().getModel())
				.getUnderlyingResource().getProject();
		try {
			// Projects without the Java nature return quietly with nothing added.
			if (!project
					.hasNature(JavaCore.NATURE_ID)) {
				return;
			}

			// add already exported packages
			PackageObject[] exports = getExportedPackages();
			Vector excluded = new Vector();
			if (exports!=null)
			for (int i = 0; i < exports.length; i++) {
				excluded.add(exports[i].getName());
			}
			// add default packages
			addDefaultPackages(project, excluded);

			// open the select dialog
			ILabelProvider labelProvider = new JavaElementLabelProvider();
			// Whatever the dialog returns is appended; setExportedPackages writes IPackageFragment
			// entries by element name with no version.
			PackageSelectionDialog dialog = new PackageSelectionDialog(
					fExportPackageViewer.getTable().getShell(), labelProvider,
					JavaCore.create(project), excluded, false);

			// add all packages selected
			if (dialog.open() == Window.OK) {
				addExportedPackages(dialog.getResult());
			}
			// Disposed once the dialog has closed.
			labelProvider.dispose();

		} catch (CoreException e) {
			// A CoreException, such as from hasNature, is logged and nothing is added.
			BdeEclipsePlugin.logError(BdeEclipseLogMessages
					.getString("CWPBD1012E"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Scans source roots and archives inside the workspace; for each fragment that has children,
	 * only the default package's element name is added to the exclusion list.
	 */
	private void addDefaultPackages(IProject project, Vector excluded) {
		IJavaProject javaProject = JavaCore.create(project);
		try {
			IPackageFragmentRoot[] roots = javaProject
					.getPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE
						|| (roots[i].isArchive() && !roots[i].isExternal())) {
					IJavaElement[] children = roots[i].getChildren();
					for (int j = 0; j < children.length; j++) {
						// Children of a package fragment root are cast to IPackageFragment.
						IPackageFragment fragment = (IPackageFragment) children[j];
						// Only add package fragments with children
						if (fragment.hasChildren()) {
							if (fragment.isDefaultPackage()) {
								excluded.add(fragment.getElementName());
							}
						}
					}
				}
			}
		} catch (JavaModelException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages
					.getString("CWPBD1013E"), e); //$NON-NLS-1$
		}
	}

	protected void fillContextMenu(IMenuManager manager) {
		// The context menu is filled by the editor's contributor.
		getPage().getPDEEditor().getContributor().contextMenuAboutToShow(
				manager);
	}

	/**
	 * Detaches this section from the page model, the bundle model and the input context manager,
	 * each null-checked, before the superclass disposes.
	 */
	public void dispose() {
		IPluginModelBase model = (IPluginModelBase) getPage().getModel();
		if (model != null) {
			model.removeModelChangedListener(this);
		}
		IBundleModel bundleModel = getBundleModel();
		if (bundleModel != null) {
			bundleModel.removeModelChangedListener(this);
		}

		InputContextManager inputContextManager = getPage().getPDEEditor()
				.getContextManager();
		if (inputContextManager != null) {
			inputContextManager.removeInputContextListener(this);
		}
		super.dispose();
	}

	/**
	 * Returns an empty array for no bundle model, no bundle, a blank header or an unparsable one
	 * (logged). Example: a.b;specification-version="1.0", c.d gives ("a.b", "1.0") and ("c.d",
	 * null).
	 */
	private PackageObject[] getExportedPackages() {
		IBundleModel bundleModel = getBundleModel();
		if (bundleModel == null)
			return new PackageObject[0];

		IBundle bundle = bundleModel.getBundle();
		if (bundle == null)
			return new PackageObject[0];

		String header = bundle.getHeader("Export-Package");
		if ((header == null) || (header.trim().equals("")))
			return new PackageObject[0];

		try {
			ManifestElement[] elements = ManifestElement.parseHeader(
					"Export-Package", header);
			// One entry per manifest element; other attributes and directives are not kept, so a
			// later setExportedPackages writes the header without them.
			PackageObject[] result = new PackageObject[elements.length];
			for (int i = 0; i < elements.length; i++) {
				result[i] = new PackageObject(elements[i].getValue(),
						elements[i]
								.getAttribute("specification-version"));
			}
			return result;
		} catch (BundleException be) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages
					.getString("CWPBD1012E"), be); //$NON-NLS-1$
			return new PackageObject[0];
		}
	}

	/**
	 * Appends after current entries without checking for duplicates, e.g. 2 current and 1 new give
	 * an array of 3 in that order.
	 */
	private void addExportedPackages(Object[] pkgs) {
		PackageObject[] currents = getExportedPackages();
		Object[] full;
		if (currents.length == 0) {
			// With no current entries the given array is used as is; the copies below then move
			// zero elements and copy pkgs onto itself.
			full = pkgs;
		} else {
			full = new Object[currents.length + pkgs.length];
		}

		System.arraycopy(currents, 0, full, 0, currents.length);
		System.arraycopy(pkgs, 0, full, currents.length, pkgs.length);
		
		setExportedPackages(full);
	}
	
	/**
	 * Looks up the "bundle-context" input context; null when the editor has no context manager or
	 * no such context.
	 */
	IBundleModel getBundleModel() {
			InputContextManager contentManager = getPage().getPDEEditor()
					.getContextManager();
			if (contentManager == null)
				return null;
			InputContext context = contentManager.findContext("bundle-context");
			if (context != null) {
				return (IBundleModel) context.getModel();
			}
		return null;

	}

	/**
	 * Builds the header from names and optional quoted, trimmed versions: ("a.b", "1.0") and
	 * ("c.d", null) give a.b;specification-version="1.0", then a comma, the platform line
	 * separator and a space before c.d.
	 */
	private void setExportedPackages(Object[] pkgs) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pkgs.length; i++) {
			String name = null;
			String version = null;
			if (pkgs[i] instanceof IPackageFragment) {
				name = ((IPackageFragment) pkgs[i]).getElementName();
			} else if (pkgs[i] instanceof PackageObject) {
				name = ((PackageObject) pkgs[i]).getName();
				version = ((PackageObject) pkgs[i]).getVersion();
			}
			buffer.append(name);
			if (version != null && version.trim().length() > 0) {
				buffer.append(";specification-version"
						+ "=\"" + version.trim() + "\"");
			}
			// The separator goes between entries only, never after the last.
			if (i < pkgs.length - 1)
				buffer
						.append(","
								+ System.getProperty("line.separator")
								+ " ");
		}

		IBundle bundle = getBundleModel().getBundle();
		if (bundle == null)
			return;
		// The whole header is replaced, so the given array must hold every entry to keep.
		bundle.setHeader("Export-Package", buffer.toString());
	}

	/**
	 * Keeps the current entries whose name matches none of the given ones; versions are ignored in
	 * the match, and each given element is cast to PackageObject.
	 */
	private void removeExportedPackages(Object[] pkgs) {
		PackageObject[] currents = getExportedPackages();

		ArrayList left = new ArrayList();
		for (int i = 0; i < currents.length; i++) {
			PackageObject current = currents[i];
			String name = current.getName();
			boolean found = false;
			for (int j = 0; j < pkgs.length; j++) {
				if (name.equals(((PackageObject) pkgs[j]).getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				left.add(current);
			}
		}

		setExportedPackages(left.toArray());
	}

	// return true if the page model is a bundle plugin model
	private boolean isBundleMode() {
		// Bundle mode depends only on the page model's type, not on the input contexts.
		return getPage().getModel() instanceof IBundlePluginModelBase;
	}

	public void contextAdded(InputContext context) {
		// Only the bundle context matters; other contexts are ignored.
		if (context.getId().equals("bundle-context")) {
			bundleModeChanged((IBundleModel) context.getModel(), true);
		}
	}

	public void contextRemoved(InputContext context) {
		if (context.getId().equals("bundle-context")) {
			bundleModeChanged((IBundleModel) context.getModel(), false);
		}
	}

	/**
	 * Add and the model listener follow the bundle context; remove and set version are disabled
	 * because the new input leaves nothing selected.
	 */
	private void bundleModeChanged(IBundleModel model, boolean added) {
		if (added) {
			getTablePart().setButtonEnabled(0, true);
			model.addModelChangedListener(this);
		} else {
			model.removeModelChangedListener(this);
			getTablePart().setButtonEnabled(0, false);
		}
		getTablePart().setButtonEnabled(1, false);
		getTablePart().setButtonEnabled(2, false);
		
		// update the viewer
		update();
	}

	/**
	 * Monitored files do not affect this section.
	 */
	public void monitoredFileAdded(IFile file) {
		// do nothing
	}

	public boolean monitoredFileRemoved(IFile file) {
		// False keeps the editor open when a monitored file goes away.
		return false; // return false indicating that the editor should not be
		// closed
	}

	public boolean doGlobalAction(String actionId) {
		// Only the workbench delete action is handled, by removing the selected rows; true reports
		// it as handled.
		if (actionId.equals(ActionFactory.DELETE.getId())) {
			handleDelete();
			return true;
		}
		return false;
	}
}
