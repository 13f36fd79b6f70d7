/*
 * Shows two checkbox tables, one of unused Require-Bundle entries and one of unused Import-Package
 * names, and applies the removals the user leaves checked. The dialog keeps the two arrays it was
 * given, and the nested content providers hand those arrays straight to the viewers. When OK is
 * pressed, each checked bundle import is removed from the plug-in model. The Import-Package
 * manifest header is then rebuilt without the checked packages.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.elements.DefaultTableProvider;
import org.eclipse.pde.internal.ui.parts.WizardCheckboxTablePart;
import org.eclipse.pde.internal.ui.util.SharedLabelProvider;
import org.eclipse.pde.internal.ui.wizards.ListUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Constants;

/**
 * Dialog which asks user to confirm unused bundle and import package removals
 */

public class UnusedImportPackageDialog extends Dialog {

	private IPluginModelBase model;
	private IPluginImport[] unusedRequireBundles;
	private String[] unusedImportPackages;

	private WizardCheckboxTablePart checkboxTablePart;
	private CheckboxTableViewer choiceViewer;
	private WizardCheckboxTablePart importPackageTablePart;
	private CheckboxTableViewer importPackageViewer;

	/**
	 * Returns the dialog's bundle array whatever input the viewer is given, so the viewer's input
	 * only serves to trigger loading.
	 */
	static class ContentProvider extends DefaultTableProvider {

		final UnusedImportPackageDialog dialog;
		ContentProvider(UnusedImportPackageDialog dialog) {
			this.dialog = dialog;
		}
		public Object[] getElements(Object inputElement) {
			return dialog.unusedRequireBundles;
		}

	}

	static class ImportPackageContentProvider extends DefaultTableProvider {

		final UnusedImportPackageDialog dialog;
		ImportPackageContentProvider(UnusedImportPackageDialog dialog) {
			this.dialog = dialog;
		}
		public Object[] getElements(Object inputElement) {
			return dialog.unusedImportPackages;
		}

	}

	/**
	 * Only the image is overridden: string elements, which are package names, get the Java package
	 * icon.
	 */
	static class ImportPackageLabelProvider extends SharedLabelProvider {

		final UnusedImportPackageDialog dialog;

		ImportPackageLabelProvider(UnusedImportPackageDialog dialog) {
			this.dialog = dialog;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object obj) {
			if (obj instanceof String) {
				return JavaPluginImages.get(JavaPluginImages.IMG_OBJS_PACKAGE);
			}
			return null;
		}
	}
	/**
	 * Neither array may be null, because createDialogArea reads the length of each one. An empty
	 * array disables its table.
	 */
	public UnusedImportPackageDialog(Shell shell, IPluginModelBase model, 
		IPluginImport[] unusedRequireBundles, String[] unusedImportPackages) {
		super(shell);
		this.model = model;
		this.unusedRequireBundles = unusedRequireBundles;
		this.unusedImportPackages = unusedImportPackages;
		this.checkboxTablePart = new WizardCheckboxTablePart(BdeEclipsePlugin.getResourceString("UnusedRequireBundle.remove"));
		this.importPackageTablePart = new WizardCheckboxTablePart(BdeEclipsePlugin.getResourceString("UnusedImportPackage.remove"));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(
			parent,
			IDialogConstants.OK_ID,
			IDialogConstants.OK_LABEL,
			true);
		createButton(
			parent,
			IDialogConstants.CANCEL_ID,
			IDialogConstants.CANCEL_LABEL,
			false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 9;
		layout.marginWidth = 9;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Checkbox table viewer for require-bundle entries
		checkboxTablePart.createControl(container);
		choiceViewer = checkboxTablePart.getTableViewer();
		choiceViewer.setContentProvider(new ContentProvider(this));
		choiceViewer.setLabelProvider(PDEPlugin.getDefault().getLabelProvider());
		choiceViewer.setComparator(ListUtil.PLUGIN_COMPARATOR);

		// The cast relies on createControl having given the table control a GridData.
		GridData twidget = (GridData) checkboxTablePart.getControl().getLayoutData();
		twidget.widthHint = 250;
		twidget.heightHint = 150;
		twidget.grabExcessHorizontalSpace = true;
		twidget.grabExcessVerticalSpace = true;

		// Place a label between the bundle and package checkbox tables
		Label label = new Label(container, SWT.NONE);
		GridData twidget2 = new GridData();
		twidget2.heightHint = 15;
		label.setLayoutData(twidget2);

		// Checkbox table viewer for import-package entries
		importPackageTablePart.createControl(container);
		importPackageViewer = importPackageTablePart.getTableViewer();
		importPackageViewer.setContentProvider(new ImportPackageContentProvider(this));
		importPackageViewer.setLabelProvider(new ImportPackageLabelProvider(this));
		
		GridData twidget3 = (GridData) importPackageTablePart.getControl().getLayoutData();
		twidget3.widthHint = 250;
		twidget3.heightHint = 150;
		twidget3.grabExcessHorizontalSpace = true;
		twidget3.grabExcessVerticalSpace = true;

		// Setting the input makes the viewer ask ContentProvider for its rows, and ContentProvider
		// ignores the input object.
		choiceViewer.setInput(PDEPlugin.getDefault());

		// When there are entries, every row starts checked, so by default everything listed is
		// removed.
		if (unusedRequireBundles.length == 0)
			checkboxTablePart.setEnabled(false);
		else 
			checkboxTablePart.setSelection(unusedRequireBundles);

		// The resource string is only a non-null input, since ImportPackageContentProvider ignores
		// it.
		importPackageViewer.setInput(BdeEclipsePlugin.getResourceString("UnusedImportPackageDialog.importPackageViewer.root"));
		if (unusedImportPackages.length == 0)
			importPackageTablePart.setEnabled(false);
		else 
			importPackageTablePart.setSelection(unusedImportPackages);

		return container;
	}


	protected void okPressed() {
		try {
			// Process the checkbox tables (for require-bundle and import-packages)
			Object[] requireBundles = choiceViewer.getCheckedElements();
			for (int i = 0; i < requireBundles.length; i++) {
				model.getPluginBase().remove((IPluginImport) requireBundles[i]);
			}

			// for individual import-packages the checkbox table viewer gives an array
			// of strings that are one of the packages checked for removal.
			Object[] selectedImportPackages = importPackageViewer.getCheckedElements();
			// The manifest header is read and rewritten only when at least one package is checked.
			// The model must then be an IBundlePluginModelBase with an Import-Package header.
			if (selectedImportPackages.length > 0) {
				IBundleModel bmodel = ((IBundlePluginModelBase) model).getBundleModel();
				IBundle bundle = bmodel.getBundle();
				String ipHeader = bundle.getHeader(Constants.IMPORT_PACKAGE);
				// Splits only on commas followed by an even number of quotes, meaning commas
				// outside quoted values. For example, a;version="[1,2)",b gives a;version="[1,2)"
				// and b, because the comma inside the range still has one quote after it.
				String[] ipEntries = ipHeader.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"); //$NON-NLS-1$
				
				// Go thru list of import-packages and build a new Import-Package header
				// without the selected ones
				String newIPHeader = ""; //$NON-NLS-1$
				for (int i = 0; i < ipEntries.length; i++) {
					boolean removeEntry = false;
					// Attributes after the first ';' are cut off so that only the package name is
					// compared with the checked strings. For example, a;version="1.0" becomes a.
					String ipEntry = ipEntries[i].trim();
					
					for (int j = 0; j < selectedImportPackages.length; j++) {
						int isemi = -1;

						if ((isemi = ipEntry.indexOf(';')) > 0)
							ipEntry = ipEntry.substring(0, isemi).trim();

						if (ipEntry.equals(selectedImportPackages[j]))
							removeEntry = true;
					}

					// Kept entries are appended untrimmed, with their attributes, and each is
					// followed by a comma that is stripped once the loop ends.
					if (removeEntry == false) {
						newIPHeader = new StringBuffer(newIPHeader).append(ipEntries[i]).append(",").toString(); //$NON-NLS-1$
					}
				}

				// strip off last ","
				if (newIPHeader.length() > 0)
					newIPHeader = newIPHeader.substring(0, newIPHeader.length() - 1);

				// If every entry was checked, the header is set to an empty string.
				bundle.setHeader(Constants.IMPORT_PACKAGE, newIPHeader);
			}

			// The dialog closes only when all removals succeed. If a CoreException is thrown, it
			// is logged and the dialog stays open, with any bundle removals already made left in
			// place.
			super.okPressed();
		}
		catch (CoreException e) {
			PDEPlugin.logException(e);
		}
	}
}
