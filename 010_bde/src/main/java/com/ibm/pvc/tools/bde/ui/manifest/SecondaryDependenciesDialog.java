/*
 * Shows two trees of plugin names, each holding the packages the caller supplied, and lets the
 * user move whole plugins or single packages between an import list on the left and a
 * required-plugin list on the right. The constructor sorts each package and plugin pair into
 * importListMap or requiredListMap, using bit flags that checkPlugin derives from the plugin's
 * exported packages. The content providers read those maps directly, so every move first rewrites
 * a map entry and then refreshes, adds or removes the matching tree node. okPressed appends the
 * left-hand packages to the bundle's Import-Package header and adds each right-hand plugin as an
 * import of the model.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.eclipse.pde.internal.core.bundle.BundlePluginModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModel;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.elements.DefaultContentProvider;
import org.eclipse.pde.internal.core.text.plugin.PluginImportNode;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.pde.internal.ui.util.SharedLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class SecondaryDependenciesDialog extends Dialog {
	private TreeViewer importListViewer;
	private TreeViewer requiredListViewer;

	/**
	 * Plugin name to an Object[] of PackagePlugin; backs the right tree, and each key becomes a
	 * plugin import on OK.
	 */
	HashMap requiredListMap;
	/**
	 * Plugin name to an Object[] of PackagePlugin; backs the left tree, and each package is
	 * appended to Import-Package on OK.
	 */
	HashMap importListMap;
	IPluginModelBase model;

	/**
	 * Bit flags combined in a PackagePlugin limit; IMPORT_REQUIRE is both bits at once, 1 | 2 = 3.
	 */
	private static int IMPORT_PACKAGE = 1;
	private static int REQUIRE_BUNDLE = 2;
	private static int IMPORT_REQUIRE = 3;


/**
 * packageList maps a package name to a plugin id. The maps are filled before any viewer exists,
 * which is why the add methods check the viewers for null.
 */
public SecondaryDependenciesDialog(Shell parentShell, HashMap packageList, IPluginModelBase model) {
	super(parentShell);

	this.initializeData(packageList);

	this.model = model;
	
}


protected void initializeData(HashMap packageList) {
	requiredListMap = new HashMap();
	importListMap = new HashMap();

	PluginModelManager pmm = PDECore.getDefault().getModelManager();

	Iterator itr = packageList.entrySet().iterator();

	while(itr.hasNext()) {
		try {
			Map.Entry me = (Map.Entry)itr.next();

			String pval = (String)me.getValue();
			String pkey = (String)me.getKey();

			// interp is -1 when no model has that id; since -1 has every bit set, such an entry
			// passes both canImport and canRequire.
			int interp = checkPlugin(pmm, pval, pkey);

			PackagePlugin pp = new PackagePlugin(pkey, pval, interp);

			// Only a value of exactly REQUIRE_BUNDLE goes right; every other value is offered to
			// the left list, where addPackageToPackage drops entries without the import bit, such
			// as 0.
			if(interp == REQUIRE_BUNDLE) {
				addPackageToPlugin(pp);
			} else {
				addPackageToPackage(pp);
			}
		} catch(Exception e) {
			// An exception skips only the current entry, and the loop goes on with the rest.
			if(importListMap == null) {
				importListMap = new HashMap();
			}

			if(requiredListMap == null) {
				requiredListMap = new HashMap();
			}
		}
	}
}

/**
 * Returns -1 if the model manager knows no plugin with that id, otherwise an OR of flags from
 * matching the package name against the bundle's exported packages. Both loops read the same
 * export list, so a match sets both bits (3) and no match leaves 0.
 */
private int checkPlugin(PluginModelManager pmm, String plugin, String pname) {
	int interp = 0;

	IPluginModelBase bundle = pmm.findModel(plugin);
	if(bundle == null) {
		return -1;
	}

	BundleDescription bd = bundle.getBundleDescription();

	ExportPackageDescription[] ps = bd.getExportPackages();

	for(int i = 0; i < ps.length; i++) {
		if(ps[i].getName().equals(pname)) {
 			interp |= IMPORT_PACKAGE;
 		}
	}

	ExportPackageDescription[] pps = bd.getExportPackages();

	if(pps.length > 0) {
		for(int i = 0; i < pps.length; i++) {
			String test = pps[i].getName();
			if(test.equals(pname)) {
				interp |= REQUIRE_BUNDLE;
			}
		}
	} else {
		return interp;
	}

	return interp;
}

	/**
	 * Lays out three columns: the import tree, the move buttons, then the required tree, with the
	 * OK/Cancel bar on its own row spanning all three. The trees use FILL_BOTH so they take the
	 * spare space.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		Composite importlist = createImportList(composite);

		GridData gd = new GridData(GridData.FILL_BOTH);

		importlist.setLayoutData(gd);

		createButtonArea(composite);

		Composite requiredList = createRequiredList(composite);

		GridData gd1 = new GridData(GridData.FILL_BOTH);

		requiredList.setLayoutData(gd1);

		createOKCancel(composite);

		return composite;
	}

	private Composite createImportList(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		panel.setLayout(gl);
		panel.setLayoutData(new GridData());

		Label label = new Label(panel, SWT.NULL);

		label.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.importTable"));

		Tree tree = new Tree(panel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);

		gd.widthHint = 225;
		gd.heightHint = 200;

		tree.setLayoutData(gd);

		// The input is only a root marker string; the top-level nodes come from importListMap keys
		// through PackageContentProvider.
		importListViewer = new TreeViewer(tree);
		importListViewer.setContentProvider(new PackageContentProvider(this));
		importListViewer.setLabelProvider(new PluginLabelProvider(this));
		importListViewer.setInput(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.importListview.root"));

		return panel;
	}

	private Composite createRequiredList(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		panel.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		panel.setLayoutData(gd);

		Label ll = new Label(panel, SWT.NULL);
		ll.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.requiredTable"));

		Tree tree = new Tree(panel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_BOTH);

		gd2.widthHint = 225;
		gd2.heightHint = 200;

		tree.setLayoutData(gd2);

		// PluginContentProvider2 only returns roots when asked for the exact object set as input
		// on the next line, compared by identity.
		requiredListViewer = new TreeViewer(tree);
		requiredListViewer.setContentProvider(new PluginContentProvider2(this));
		requiredListViewer.setLabelProvider(new PluginLabelProvider(this));
		requiredListViewer.setInput(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.requiredListViewer.root"));

		return panel;
	}

	/**
	 * Stacks four push buttons in one column; their listeners call handleMoveRight,
	 * handleMoveAllRight, handleMoveLeft and handleMoveAllLeft in that order, and
	 * setButtonDimensionHint sizes each button.
	 */
	private Composite createButtonArea (Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		panel.setLayoutData(gd);

		Composite buttonPanel = new Composite(panel, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 30;
		buttonPanel.setLayout(gl);
		GridData gd3 = new GridData(GridData.FILL_BOTH);
		buttonPanel.setLayoutData(gd3);

		// empty label keeps the buttons below the list titles
		Label filler = new Label(buttonPanel, SWT.NULL);

		Button addAllRightButton = new Button(buttonPanel, SWT.PUSH);
		addAllRightButton.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.addRight"));

		GridData addAllGD = new GridData(GridData.FILL_HORIZONTAL);
		addAllRightButton.setLayoutData(addAllGD);

		addAllRightButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleMoveRight();
				}
			}
		);

		SWTUtil.setButtonDimensionHint(addAllRightButton);

		Button addSelectRightButton = new Button(buttonPanel, SWT.PUSH);
		addSelectRightButton.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.addAllRight"));

		GridData addSelectGD = new GridData(GridData.FILL_HORIZONTAL);
		addSelectRightButton.setLayoutData(addSelectGD);

		addSelectRightButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleMoveAllRight();
				}
			}
		);

		SWTUtil.setButtonDimensionHint(addSelectRightButton);

		Button delRightButton = new Button(buttonPanel, SWT.PUSH);
		delRightButton.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.addLeft"));

		GridData delRightGD = new GridData(GridData.FILL_HORIZONTAL);
		delRightButton.setLayoutData(delRightGD);

		delRightButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleMoveLeft();
				}
			}
		);

		SWTUtil.setButtonDimensionHint(delRightButton);

		Button delSelectRightButton = new Button(buttonPanel, SWT.PUSH);
		delSelectRightButton.setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.addAllLeft"));

		GridData delSelectGD = new GridData(GridData.FILL_HORIZONTAL);
		delSelectRightButton.setLayoutData(delSelectGD);

		delSelectRightButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleMoveAllLeft();
				}
			}
		);

		SWTUtil.setButtonDimensionHint(delSelectRightButton);

		return buttonPanel;
	}

	/**
	 * Because createContents is overridden, the base class no longer adds its button bar, so it is
	 * built here inside the content area and stored in the inherited buttonBar field.
	 */
	private Composite createOKCancel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 3;
		panel.setLayout(layout);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		panel.setLayoutData(data);

		// apply the dialog font to each panel, so targets have a default font set.
		applyDialogFont(panel);

		// Dialog units must be set before createButtonBar, because the button sizing converts
		// dialog units to pixels with the font metrics set here.
		initializeDialogUnits(panel);

		buttonBar = createButtonBar(panel);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		buttonBar.setLayoutData(gd);

		return panel;
	}

	/**
	 * Returns a new array holding oldArray followed by valuesToAdd; for example [a, b] and [c]
	 * give [a, b, c]. The inputs are left unchanged, so callers must put the result back into the
	 * map.
	 */
	private Object[] newArray(Object[] oldArray, Object[] valuesToAdd) {
		int oldSize = oldArray.length;
		Object[] newArray = new Object[oldSize + valuesToAdd.length];
		for (int i= 0; i < oldSize + valuesToAdd.length; i++) {
			newArray[i]= (i < oldSize) ? oldArray[i] : valuesToAdd[i - oldSize];
		}
		return newArray;
	}

	/**
	 * Ignores packages without the import bit. For a known plugin the package is appended and that
	 * node refreshed; for a new plugin a new top-level node is added under the viewer's input.
	 */
	private void addPackageToPackage(PackagePlugin pack) {
		if(!pack.canImport()) {
			return;
		}

		if(importListMap.containsKey(pack.getPlugin())) {
			Object[] theList = (Object[])importListMap.get(pack.getPlugin());
			theList = this.newArray(theList, new Object[] { pack });
			importListMap.put(pack.getPlugin(), theList);
			if(importListViewer != null)
				importListViewer.refresh(pack.getPlugin());
		} else {
			importListMap.put(pack.getPlugin(), new Object[] { pack });
			if(importListViewer != null)
				importListViewer.add(importListViewer.getInput(), pack.getPlugin());
		}
	}

	/**
	 * Mirror of addPackageToPackage for the right list, gated on the require bit.
	 */
	private void addPackageToPlugin(PackagePlugin pack) {
		if(!pack.canRequire()) {
			return;
		}

		if(requiredListMap.containsKey(pack.getPlugin())) {
			Object[] theList = (Object[])requiredListMap.get(pack.getPlugin());
			theList = this.newArray(theList, new Object[] { pack });
			requiredListMap.put(pack.getPlugin(), theList);
			if(requiredListViewer != null)
				requiredListViewer.refresh(pack.getPlugin());
		} else {
			requiredListMap.put(pack.getPlugin(), new Object[] { pack });
			if(requiredListViewer != null)
				requiredListViewer.add(requiredListViewer.getInput(), pack.getPlugin());
		}
	}

	/**
	 * Sends each package of one left-hand plugin that has the require bit to the right list and
	 * keeps the rest under the plugin. If none remain, the map entry and the tree node are
	 * removed. name must be a key of importListMap.
	 */
	private void movePluginFromPackages(String name) {

		Object[] newList = null;

		Object[] theList = (Object[])importListMap.get(name);

		for(int i = 0; i < theList.length; i++) {
			PackagePlugin pack = (PackagePlugin)theList[i];

			if(pack.canRequire()) {
				addPackageToPlugin(pack);
			} else {
				Object[] tempArray = new Object[] { pack };

				if(newList == null) {
					newList = tempArray;
				} else {
					newList = this.newArray(newList, tempArray);
				}
			}
		}

		if(newList == null) {
			importListMap.remove(name);
			importListViewer.remove(name);
		} else {
			importListMap.put(name, newList);
			importListViewer.refresh(name);
		}
	}

	/**
	 * Mirror of movePluginFromPackages: packages with the import bit go left, the rest stay under
	 * the plugin on the right.
	 */
	private void movePluginFromPlugins(String name) {
		Object[] newList = null;

		Object[] theList = (Object[])requiredListMap.get(name);

		for(int i = 0; i < theList.length; i++) {
			PackagePlugin pack = (PackagePlugin)theList[i];

			if(pack.canImport()) {
				addPackageToPackage(pack);
			} else {
				Object[] tempArray = new Object[] { pack };

				if(newList == null) {
					newList = tempArray;
				} else {
					newList = this.newArray(newList, tempArray);
				}
			}
		}

		if(newList == null) {
			requiredListMap.remove(name);
			requiredListViewer.remove(name);
		} else {
			requiredListMap.put(name, newList);
			requiredListViewer.refresh(name);
		}
	}

	/**
	 * Moves one package from the right list to the left while the plugin keeps its other packages.
	 * newList is sized for exactly one removed entry, and packages are matched by String
	 * reference.
	 */
	private void movePackageFromPlugins(PackagePlugin pack) {

		if(!pack.canImport()) {
			return;
		}

		Object[] theList = (Object[])requiredListMap.get(pack.getPlugin());

		if(theList == null) {
			return;
		}

		Object[] newList = new Object[theList.length - 1];

		int tracker = 0;

		for(int i = 0; i < theList.length; i++) {
			PackagePlugin lpack = (PackagePlugin)theList[i];

			if(lpack.getPackage() != pack.getPackage()) {
				newList[tracker] = lpack;
				tracker++;
			}
		}

		// The package is added on the left before the right entry is rewritten; a plugin left with
		// no packages is dropped from the map and the tree.
		addPackageToPackage(pack);

		if(newList.length > 0) {
			requiredListMap.put(pack.getPlugin(), newList);
			requiredListViewer.refresh(pack.getPlugin());
		} else {
			requiredListMap.remove(pack.getPlugin());
			requiredListViewer.remove(pack.getPlugin());
		}
	}

	/**
	 * A selected package stands for its whole plugin, so the set collapses several picks under one
	 * plugin into a single move; selected plugin nodes are added as they are.
	 */
	final void handleMoveRight() {
		IStructuredSelection selection = (IStructuredSelection)importListViewer.getSelection();
		if (selection.size() > 0) {
			HashSet matchSet = new HashSet();

			Object[] elementsToAdd = selection.toArray();
			for (int i = 0; i < elementsToAdd.length; i++) {
				if(elementsToAdd[i] instanceof PackagePlugin) {
					PackagePlugin pp = (PackagePlugin)elementsToAdd[i];

					if(!matchSet.contains(pp.getPlugin())) {
						matchSet.add(pp.getPlugin());
					}
				} else {
					matchSet.add(elementsToAdd[i]);
				}
			}

			Iterator iter = matchSet.iterator();
			while (iter.hasNext()) {
				movePluginFromPackages((String)iter.next());
			}
		}
	}

	/**
	 * Copies the keys to an array first, because movePluginFromPackages removes map entries during
	 * the loop.
	 */
	final void handleMoveAllRight() {
		Set keyset = importListMap.keySet();

		Object[] elementsToAdd = keyset.toArray(new Object[keyset.size()]);
		for (int i = 0; i < elementsToAdd.length; i++) {
			movePluginFromPackages((String)elementsToAdd[i]);
		}
	}

	/**
	 * Unlike the move to the right, a selected package moves alone, while a selected plugin node
	 * moves all of its importable packages.
	 */
	final void handleMoveLeft() {
		IStructuredSelection selection = (IStructuredSelection)requiredListViewer.getSelection();
		if (selection.size() > 0) {
			Object[] elementsToAdd = selection.toArray();
			for (int i = 0; i < elementsToAdd.length; i++) {
				if(elementsToAdd[i] instanceof PackagePlugin) {
					movePackageFromPlugins((PackagePlugin)elementsToAdd[i]);
				} else {
					movePluginFromPlugins((String)elementsToAdd[i]);
				}
			}
		}
	}

	final void handleMoveAllLeft() {
		Set keyset = requiredListMap.keySet();

		Object[] elementsToAdd = keyset.toArray(new Object[keyset.size()]);
		for (int i = 0; i < elementsToAdd.length; i++) {
			movePluginFromPlugins((String)elementsToAdd[i]);
		}
	}

	/**
	 * Import-Package is rewritten only when the model is a BundlePluginModel; plugin imports are
	 * added for any model.
	 */
	protected void okPressed() {
		// Update Import-Package
		Set packageSet = importListMap.entrySet();


		if (model instanceof BundlePluginModel) {

			// Modify Secondary Packages if BUNDLE
			IBundle bundleModel = ((IBundlePluginModel)model).getBundleModel().getBundle();

			String importString = bundleModel.getHeader("Import-Package");

			if(importString == null) {
				importString = "";
			}

			Iterator itr = packageSet.iterator();

			while(itr.hasNext()) {
				Map.Entry p = (Map.Entry)itr.next();
				Object[] value = (Object[])p.getValue();

				for(int i = 0; i < value.length; i++) {
					PackagePlugin pp = (PackagePlugin)value[i];
					// Each package is added with a leading comma: with an empty header and
					// packages a and b this gives ",a,b", trimmed below to "a,b", while a header
					// "x" gives "x,a,b".
					importString = importString + "," + pp.getPackage();
				}
			}

			if(importString.length() > 0) {
				if(importString.charAt(0) == ',') {
					importString = importString.substring(1);
				}
			}
			bundleModel.setHeader("Import-Package", importString);
		}

		// Update Required Plugins
		Set pluginSet = requiredListMap.keySet();

		Iterator itr = pluginSet.iterator();

		while(itr.hasNext()) {
			String plugin = (String)itr.next();

			// If adding one plugin import fails, an error dialog opens and the loop goes on with
			// the next plugin.
			PluginImportNode importNode = new PluginImportNode();

			try {
				importNode.setModel(model);
				importNode.setId(plugin);
				model.getPluginBase().add(importNode);
			} catch (CoreException e) {
				ErrorDialog.openError(getShell(), null, null, e.getStatus());
			}

		}

		// The dialog closes with OK even when some imports failed.
		setReturnCode(OK);
		close();
	}


/**
 * Pairs a package with its plugin id; limit holds the checkPlugin flags and decides which list may
 * hold the pair.
 */
protected class PackagePlugin {
	private String packageName;
	private	String plugin;
	private int limit;

	public PackagePlugin(String pack, String plug, int limit) {
		packageName = pack;
		plugin = plug;
		this.limit = limit;
	}

	public String getPackage() {
		return packageName;
	}

	public String getPlugin() {
		return plugin;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * True when the IMPORT_PACKAGE bit is set: 3 & 1 = 1 and -1 & 1 = 1 give true, and 0 gives
	 * false.
	 */
	public boolean canImport() {
		if((limit & IMPORT_PACKAGE) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the REQUIRE_BUNDLE bit is set; for example 3 & 2 = 2 gives true.
	 */
	public boolean canRequire() {
		if((limit & REQUIRE_BUNDLE) > 0) {
			return true;
		} else {
			return false;
		}
	}
}

/**
 * Feeds the left tree: the roots are importListMap keys and the children are the PackagePlugin
 * array stored under each key. Packages are leaves, and every other element reports children.
 */
static class PackageContentProvider extends DefaultContentProvider implements ITreeContentProvider {
		SecondaryDependenciesDialog dialog;

		PackageContentProvider(SecondaryDependenciesDialog mainDialog) {
			this.dialog = mainDialog;
		}

		public Object[] getElements(Object element) {
			if (dialog.importListMap == null)
				return new Object[0];
			return dialog.importListMap.keySet().toArray();
		}

		public Object[] getChildren(Object element) {
			if (element instanceof String)
				return (Object[])dialog.importListMap.get(element);
			return null;
		}

		public Object getParent(Object element) {
			if (element instanceof PackagePlugin) {
				return ((PackagePlugin)element).getPlugin();
			} else {
				return dialog.importListViewer.getInput();
			}
		}

		public boolean hasChildren(Object element) {
			if (element instanceof PackagePlugin) {
				return false;
			} else {
				return true;
			}
		}
}

/**
 * Used by both trees: plugin names show as text with a plugin icon, and packages show their
 * package name with a package icon.
 */
static class PluginLabelProvider extends SharedLabelProvider {
	SecondaryDependenciesDialog dialog;

	PluginLabelProvider(SecondaryDependenciesDialog mainDialog) {
		this.dialog = mainDialog;
	}

	public String getText(Object element) {
		if (element instanceof PackagePlugin) {
			return ((PackagePlugin)element).getPackage();
		} else {
			return element.toString();
		}
	}

	public Image getImage(Object obj) {
		if (obj instanceof String) {
			return get(PDEPluginImages.DESC_PLUGIN_OBJ);
		}
		if (obj instanceof PackagePlugin) {
			return JavaPluginImages.get(JavaPluginImages.IMG_OBJS_PACKAGE);
		}
		return null;
	}
}

/**
 * Returns no elements for any input.
 */
static class PluginContentProvider extends DefaultContentProvider implements IStructuredContentProvider {
	SecondaryDependenciesDialog dialog;

	PluginContentProvider(SecondaryDependenciesDialog mainDialog) {
		this.dialog = mainDialog;
	}

	public Object[] getElements(Object element) {
		return new Object[0];
	}
}


/**
 * Right-tree counterpart of PackageContentProvider, reading requiredListMap; it gives roots only
 * for the viewer's own input object.
 */
static class PluginContentProvider2 extends DefaultContentProvider implements ITreeContentProvider {
		SecondaryDependenciesDialog dialog;

		PluginContentProvider2(SecondaryDependenciesDialog mainDialog) {
			this.dialog = mainDialog;
		}

		public Object[] getElements(Object element) {
			if(element == dialog.requiredListViewer.getInput()) {
				if(dialog.requiredListMap == null) {
					return new Object[0];
				} else {
					return dialog.requiredListMap.keySet().toArray();
				}
			}

			return new Object[0];
		}

		public Object[] getChildren(Object element) {
			if (element instanceof String)
				return (Object[])dialog.requiredListMap.get(element);
			return null;
		}

		public Object getParent(Object element) {
			if (element instanceof PackagePlugin) {
				return ((PackagePlugin)element).getPlugin();
			} else {
				return dialog.requiredListViewer.getInput();
			}
		}

		public boolean hasChildren(Object element) {
			if (element instanceof PackagePlugin) {
				return false;
		} else {
				return true;
			}
		}
}

/**
 * Orders elements by package name and expects both to be PackagePlugin.
 */
public static class PackageSorter extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {

		return ((PackagePlugin)e1).getPackage().compareTo(((PackagePlugin)e2).getPackage());
	}
}

/**
 * Plugin names sort alphabetically and packages by their plugin id; in a mixed pair the package
 * sorts first.
 */
public static class PluginSorter extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {

		if(e1 instanceof String && e2 instanceof String) {
			return ((String)e1).compareTo((String)e2);
		} else if (e1 instanceof PackagePlugin && e2 instanceof PackagePlugin){
			return ((PackagePlugin)e1).getPlugin().compareTo(((PackagePlugin)e2).getPlugin());
		} else if (e1 instanceof PackagePlugin){
			return -1;
		} else {
			return 1;
		}
	}
}


}
