/*
 * Form page that gathers a bundle's package, service, secondary-bundle and native-code settings
 * into six sections. It lays them out in a two-column, equal-width grid under a localized title.
 * Each section is registered with the managed form so that the form can reach it as a part.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.plugin.ImportPackageSection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class BundleResourcesPage extends PDEFormPage {

	/**
	 * Page identifier passed to PDEFormPage. The tab label comes from the plugin's resource
	 * strings.
	 */
	public static final String PAGE_ID = "bundle resources"; //$NON-NLS-1$
	
	public BundleResourcesPage(FormEditor editor) {
		super(editor, PAGE_ID, BdeEclipsePlugin.getResourceString("BundleResourcesPage.TabName")); //$NON-NLS-1$
	}

	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

        managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();

	    form.setText(BdeEclipsePlugin.getResourceString("BundleResourcesPage.Title"));  //$NON-NLS-1$
	    
	    Composite parent = managedForm.getForm().getBody();

		// With two columns the sections fill row by row: import and export packages, then import
		// and export services, then secondary bundles and native code.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 20;
		layout.marginWidth = 10;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		ImportPackageSection importPackageSection = new ImportPackageSection(this, form.getBody());
		// FILL_BOTH lets each section stretch to fill its grid cell.
		importPackageSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Registering the section as a part lets the managed form include it when it refreshes or
		// commits its parts.
		managedForm.addPart(importPackageSection);
		
		// The remaining sections are built in the same three steps: create the section on the form
		// body, set its grid data, and add it as a part.
		ExportPackageSection exportPackageSection = new ExportPackageSection(this, form.getBody());
		exportPackageSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		managedForm.addPart(exportPackageSection);
		
		ImportServiceSection importServiceSection = new ImportServiceSection(this, form.getBody());
		importServiceSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		managedForm.addPart(importServiceSection);

		ExportServiceSection exportServiceSection = new ExportServiceSection(this, form.getBody());
		exportServiceSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		managedForm.addPart(exportServiceSection);

		SecondaryBundlesSection secondaryBundlesSection = new SecondaryBundlesSection(this, form.getBody());
		secondaryBundlesSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		managedForm.addPart(secondaryBundlesSection);

		NativeCodeSection nativeCodeSection = new NativeCodeSection(this, form.getBody());
		nativeCodeSection.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
		managedForm.addPart(nativeCodeSection);
	}
}
