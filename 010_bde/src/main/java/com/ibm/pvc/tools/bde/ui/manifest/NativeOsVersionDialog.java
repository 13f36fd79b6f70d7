/*
 * Edits an osversion value, either as one version or as a range with inclusive or exclusive ends.
 * initDialogValues parses the starting string into the radio buttons, text fields and checkboxes.
 * setupOKButton enables OK only when the active fields are non-blank, and okPressed assembles the
 * widgets back into nativeOsVersion, which callers then read with getNativeOsVersion. Callers
 * should go through create(), because the OK button only exists after the base create has run.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NativeOsVersionDialog extends Dialog {
	
	/**
	 * Holds the starting value and is replaced with the assembled string on OK; null or blank
	 * means no version.
	 */
	String nativeOsVersion = null;
	
	Button singleVersion;
	Button versionRange;
	Text osVersionText;
	
	Text verRangeFromText;
	Text verRangeToText;
	Button includeFloor;
	Button includeCeiling;

	protected NativeOsVersionDialog(Shell parentShell, String nativeOsVersion) {
		super(parentShell);
		this.nativeOsVersion = nativeOsVersion;
	}
	
	  /**
	   * Lays the widgets out on a three-column grid: a description row, the single-version radio
	   * with its text, the range radio, then minimum and maximum rows, each with a text field and
	   * an "include" checkbox.
	   */
	  protected Control createDialogArea(Composite parent)
	  {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		// Add description label
		createLabel(composite, 
			BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.Description"),
			3);
		
		// Add 'Version:' label, text and section radio widgets
		singleVersion = new Button(composite, SWT.RADIO);
		singleVersion.setText(
			BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.VersionLabel"));
		singleVersion.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				setVersionControls(true);
				setupOKButton();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		
		osVersionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		osVersionText.setLayoutData(data);
		osVersionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setupOKButton();
			}});
		
		// Add empty label
		createLabel(composite, "", 1);

		// Add 'Version Range:' label and section radio widgets
		versionRange = new Button(composite, SWT.RADIO);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = false;
		data.horizontalSpan = 3;
		versionRange.setLayoutData(data);
		versionRange.setText(
			BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.VersionRangeLabel"));
		versionRange.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				setVersionControls(false);
				setupOKButton();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		
		// Add 'Minimum' label, text and section checkbox
		createLabel(composite, BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.Minumum"), 1);

		verRangeFromText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		verRangeFromText.setLayoutData(data);
		verRangeFromText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setupOKButton();
			}});

		// When checked, the minimum is written with "[" (inclusive); when unchecked, with "("
		// (exclusive).
		includeFloor = new Button(composite, SWT.CHECK);
		includeFloor.setText(
			BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.Include"));
		// Add 'Maximum' label, text and section checkbox
		createLabel(composite, BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.Maximum"), 1);
		verRangeToText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		verRangeToText.setLayoutData(data);
		verRangeToText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setupOKButton();
			}});
		// When checked, the maximum is written with "]" (inclusive); when unchecked, with ")"
		// (exclusive).
		includeCeiling = new Button(composite, SWT.CHECK);
		includeCeiling.setText(
			BdeEclipsePlugin.getResourceString("NativeOsVersionDialog.Include"));
		
		Dialog.applyDialogFont(composite);
		
		// Initialize the dialog with the current value
		initDialogValues();
		
		return composite;
	  }
	  
	/**
	 * Does nothing while the button bar does not exist yet, as during createDialogArea; create()
	 * calls it again afterwards. When neither radio is selected, as with an empty starting value,
	 * the range branch applies, so OK stays disabled until both range fields are filled.
	 */
	protected void setupOKButton() {
		Button okButton = getButton(Dialog.OK);
		if (okButton != null) {
			if (singleVersion.getSelection()) {
				// Dialog is showing single version data
				if (osVersionText.getText() == null || osVersionText.getText().trim().equals("")) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			} else {
				// Dialog is showing version range data
				if (verRangeFromText.getText() == null || verRangeFromText.getText().trim().equals("") ||			
					verRangeToText.getText() == null || verRangeToText.getText().trim().equals("")) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		}
	}
		
	/**
	 * Initialize the dialog's widget with the current native os version string.
	 * 
	 */
	private void initDialogValues() {
		
		// If there is no version, just return
		if (nativeOsVersion == null || nativeOsVersion.trim().equals("")) {
			return;
		}
		
		// A value counts as a range only if it starts with "[" or "(", ends with "]" or ")", and
		// contains a comma; anything else, such as 1.0, is shown as a single version.
		if ( (nativeOsVersion.startsWith("[") || nativeOsVersion.startsWith("(")) &&
			 (nativeOsVersion.endsWith("]") || nativeOsVersion.endsWith(")")) && 
			 (nativeOsVersion.indexOf(",") != -1)) {
			
			// Version range
			singleVersion.setSelection(false);
			versionRange.setSelection(true);
			
			includeFloor.setSelection(nativeOsVersion.startsWith("["));
			includeCeiling.setSelection(nativeOsVersion.endsWith("]"));
			
			// For [1.0,2.0), this splits at the first comma: the minimum is "1.0" with "include"
			// checked, and the maximum is "2.0" with "include" unchecked.
			int index = nativeOsVersion.indexOf(",");
			verRangeFromText.setText(nativeOsVersion.substring(1, index));
			verRangeToText.setText(nativeOsVersion.substring(index + 1, nativeOsVersion.length() - 1));
			
			setVersionControls(false);
		
		} else {
			
			// Single version
			singleVersion.setSelection(true);
			versionRange.setSelection(false);
			osVersionText.setText(nativeOsVersion);
			
			setVersionControls(true);
		}
	}

	/**
	 * Create a text label.
	 * 
	 * @param parent
	 * @param label
	 */
	private void createLabel(Composite parent, String label, int horizontalSpan) {
		Label uiLabel = new Label(parent, SWT.NULL);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = horizontalSpan;
		data.grabExcessHorizontalSpace = false;
		uiLabel.setLayoutData(data);
		uiLabel.setText(label);
	}

	/**
	 * Enables the single-version text or the range widgets, never both.
	 */
	private void setVersionControls(boolean enableSingleVer) {
		osVersionText.setEnabled(enableSingleVer);
		verRangeFromText.setEnabled(!enableSingleVer);
		verRangeToText.setEnabled(!enableSingleVer);
		
		includeFloor.setEnabled(!enableSingleVer);
		includeCeiling.setEnabled(!enableSingleVer);		
	}
	
	/**
	 * The range form is built from the checkboxes and the raw text: a checked minimum, an
	 * unchecked maximum, 1.0 and 2.0 give [1.0,2.0). The text fields are used as typed, without
	 * trimming.
	 */
	protected void okPressed() {
		if (singleVersion.getSelection()) {
			nativeOsVersion = osVersionText.getText();
		} else {
			nativeOsVersion = (includeFloor.getSelection()) ? "[" : "(";
			nativeOsVersion += verRangeFromText.getText() + "," + verRangeToText.getText();
			nativeOsVersion += (includeCeiling.getSelection()) ? "]" : ")" ;
		}
		super.okPressed();
	}
	
	/**
	 * The base create builds the buttons, so the OK state can only be set after it returns.
	 */
	public void create() {
		super.create();
		setupOKButton();
	}
	
	public String getNativeOsVersion() {
		return this.nativeOsVersion;
	}

	public void setNativeOsVersion(String nativeOsVer) {
		this.nativeOsVersion = nativeOsVer;
	}
}
