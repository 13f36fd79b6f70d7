/*
 * Bundle-specific content page that adds, below the shared property group, an option to generate
 * an activator class with its class name and an option to contribute to the RCP. It narrows the
 * inherited field data to plugin field data and extends validation with a Java type-name check on
 * the activator class. When hidden, it writes the activator and RCP choices into that data after
 * the base values. The RCP checkbox also pushes its state into the shared settings object. The
 * activator controls are enabled only for non-simple bundles.
 */
package com.ibm.pvc.tools.bde.ui.project;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.PluginFieldData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ESBundleContentPage extends AbstractESContentPage implements IWizardPage {
	
	/**
	 * Same object the base class holds, kept here with the PluginFieldData type so the plugin-only
	 * setters can be called.
	 */
	private PluginFieldData fieldData;
	SharedPageSettings sharedSettings;
	Button activatorButton;
	Label activatorClassLabel;
	Text activatorClassText;
	Button rcpButton;
	
	public ESBundleContentPage(PluginFieldData fieldData, IProjectProvider projectProvider, SharedPageSettings sharedSettings) {
		
		super(fieldData, projectProvider);
		
		this.fieldData = fieldData;
		this.sharedSettings = sharedSettings;
		
		setTitle(UIProjectMessages.getString("ESBundleContentPage.esBundleContent")); //$NON-NLS-1$
		setDescription(UIProjectMessages.getString("ESBundleContentPage.enterBundleData")); //$NON-NLS-1$
		
	}
	
	public void createControl(Composite parent) {
		
		super.createControl(parent);
		
		// The base createControl has already set the composite holding the property group as the
		// page control, so the extra controls are appended beneath it.
		Composite comp = (Composite)getControl();
		
		Composite pluginGroup = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		pluginGroup.setLayout(layout);
		pluginGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		activatorButton = new Button(pluginGroup, SWT.CHECK);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		activatorButton.setLayoutData(data);
		activatorButton.setText(UIProjectMessages.getString("ESBundleContentPage.generateBundleActivator")); //$NON-NLS-1$
		activatorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggling the checkbox enables or disables the class name controls, which in turn
				// decides whether validatePage checks the class name.
				boolean enabled = activatorButton.getSelection();
				activatorClassLabel.setEnabled(enabled);
				activatorClassText.setEnabled(enabled);
				validatePage();
			}
		});
		
		activatorClassLabel = new Label(pluginGroup, SWT.NONE);
		data = new GridData();
		data.horizontalIndent = 25;
		activatorClassLabel.setLayoutData(data);
		activatorClassLabel.setText(UIProjectMessages.getString("ESBundleContentPage.className")); //$NON-NLS-1$
		
		activatorClassText = new Text(pluginGroup, SWT.SINGLE | SWT.BORDER);
		activatorClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Sharing the base listener means typing a class name also marks the properties as
		// user-edited.
		activatorClassText.addModifyListener(fieldModifyListener);
		
		rcpButton = new Button(pluginGroup, SWT.CHECK);
		data = new GridData();
		data.horizontalSpan = 2;
		rcpButton.setLayoutData(data);
		rcpButton.setText(UIProjectMessages.getString("ESBundleContentPage.contributeToRCP")); //$NON-NLS-1$
		rcpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each toggle copies the checkbox state into the shared settings passed in through
				// the constructor.
				sharedSettings.setRCP(rcpButton.getSelection());
			}
		});
		rcpButton.setSelection(true);
		
		setControl(comp);
	}
	
	private void setDefaultBundleValues() {
		
		String bundleID = getValidBundleID();
		// Example: the ID "demo" gives the class name "demo.DemoBundle", a class named after the
		// ID inside a package of the same name.
		activatorClassText.setText(bundleID + "." + bundleID.substring(0, 1).toUpperCase() + bundleID.substring(1) + "Bundle");
		
	}
	
	protected boolean validatePage() {
		
		// If a base check fails, its error message stays and the class name check is skipped.
		if(!super.validatePage())
			return false;
		
		String errorMessage = null;
		// The class name is checked only while its field is enabled; an ERROR blocks the page,
		// while a WARNING is shown as a message and leaves the page complete.
		if(activatorClassText.getEnabled() == true) {
			
			IStatus status = JavaConventions.validateJavaTypeName(activatorClassText.getText().trim());
			if(status.getSeverity() == IStatus.ERROR) {
				errorMessage = status.getMessage();
			} else if(status.getSeverity() == IStatus.WARNING) {
				setMessage(status.getMessage(), WizardPage.WARNING);
			}
			
		}
		
		setErrorMessage(errorMessage);
		setPageComplete(errorMessage == null);
		
		if(errorMessage == null)
			return true;
		else
			return false;
		
	}
	
	public void setVisible(boolean visible) {
        
        super.setVisible(visible);
        
    	if(visible == true) {
        
        	boolean pluginGroupVisible = !fieldData.isSimple();
        	// For non-simple data the activator is checked by default each time the page is shown;
        	// for simple data it is unchecked and disabled.
        	activatorButton.setSelection(pluginGroupVisible);
        	activatorButton.setEnabled(pluginGroupVisible);
        	activatorClassLabel.setEnabled(pluginGroupVisible);
        	activatorClassText.setEnabled(pluginGroupVisible);
        	
        	// The base setVisible has already filled in defaults and reset the flag when nothing
        	// was edited, so in that case this check passes too.
        	if(!userModifiedProperties) {
        		setDefaultBundleValues();
        		// Reset because setText on the class name fires the shared modify listener.
        		userModifiedProperties = false;
        	}
    		
    	} else {
    			
    			finish();
    			
    		}
        
    }
	
    public void finish() {
    	
    	super.finish();
        	
    	// A class is generated only when the checkbox is both enabled and checked, so simple data
    	// never generates one.
    	if(activatorButton.isEnabled() && activatorButton.getSelection()) {
        		
    		fieldData.setDoGenerateClass(true);
    		fieldData.setClassname(activatorClassText.getText().trim());
        
    	} else {
    			
    			fieldData.setDoGenerateClass(false);
    	}
    	
    	// Stored whether or not the checkbox is enabled.
    	fieldData.setUIPlugin(rcpButton.getSelection());
    	
    	
    }
    
    //Methods for text strings
    protected String getPropertiesLabelText() {
    	
    	return UIProjectMessages.getString("ESBundleContentPage.bundleProperties");
    	
    }
    
    protected String getIDLabelText() {
    	
    	return UIProjectMessages.getString("ESBundleContentPage.bundleId");
    	
    }
	
	protected String getVersionLabelText() {
		
		return UIProjectMessages.getString("ESBundleContentPage.bundleVersion");
		
	}
	
	protected String getNameLabelText() {
		
		return UIProjectMessages.getString("ESBundleContentPage.bundleName");
		
	}
	
	protected String getProviderLabelText() {
		
		return UIProjectMessages.getString("ESBundleContentPage.bundleProvider");
		
	}
	
	protected String getRuntimeLibLabelText() {
		
		return UIProjectMessages.getString("ESBundleContentPage.runtimeLibrary");
		
	}
	
}
