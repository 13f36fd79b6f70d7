package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that allows the user to set the version for the plug-in
 * version section of a plug-in project's MANIFEST.MF file
 */

public class SetVersionDialog extends Dialog {
	
	private String version;
	private Text versionText;

	/**
	 * Constructor SetVersionDialog.
	 * 
	 * @param version
	 *            - plug-in version
	 * @param shell
	 *            - parent shell
	 */
	public SetVersionDialog(Shell shell, String version) {
		super(shell);
		// Null becomes the empty string so createDialogArea can pass the value straight to
		// Text.setText.
		this.version = version != null ? version : ""; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#createDialogArea(Composite)
	 */

	protected Control createDialogArea(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label description = new Label(composite, SWT.NONE);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		description.setText(BdeEclipsePlugin.getResourceString("SetVersionDialog.Description")); //$NON-NLS-1$
		versionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		versionText.setLayoutData(gdata);
		versionText.setText(version);
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns the constructor or setVersion value until OK is pressed, then the text field
	 * contents; cancelling keeps the earlier value.
	 */
	public String getVersion() {
		return version;
	}

	/** 
	 * Sets the version for display in the dialog
	 * @param version - version to be displayed
	 */	

	public void setVersion(String version) {
		// Unlike the constructor, null is stored as given; it only reaches the text field if
		// called before the dialog area is created.
		this.version = version;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */

	protected void okPressed() {
		// extract the new version from the controls
		version = versionText.getText();

		// The text is read before super.okPressed closes the dialog and disposes the Text widget.
		super.okPressed();
	}
}
