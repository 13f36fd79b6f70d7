/*
 * Base wizard page that collects a bundle's ID, version, name, provider and runtime library in a
 * two-column group of labelled text fields, with the label strings supplied by subclasses. Every
 * field shares one modify listener that marks the properties as user-edited and then revalidates.
 * When the page becomes visible it fills in defaults derived from the project name unless the user
 * has already typed something. When it is hidden it copies the trimmed values into the shared
 * field data. createControl must run before setVisible, validatePage or finish, since all three
 * read the text fields it creates.
 */
package com.ibm.pvc.tools.bde.ui.project;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.plugin.AbstractFieldData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractESContentPage extends WizardPage {
	protected Group propertiesGroup;
	protected Text idText, versionText, nameText, providerText, libText;
	protected Label libLabel;
	protected AbstractFieldData fieldData;
	protected IProjectProvider projectProvider;
	// Keeps track of whether the user has changed any of the default properties
	protected boolean userModifiedProperties = false;
	
	/**
	 * Fires on any edit, including programmatic setText calls, and reaches validatePage through
	 * dynamic dispatch, so a subclass override also runs.
	 */
	protected ModifyListener fieldModifyListener = new ModifyListener() {
		
        public void modifyText(ModifyEvent e) {
        	userModifiedProperties = true;
            validatePage();
        }
    	
    };
    
	public AbstractESContentPage(AbstractFieldData fieldData, IProjectProvider projectProvider) {
		super("contentPage");
		
		this.fieldData = fieldData;
		this.projectProvider = projectProvider;
	}
	
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		propertiesGroup = new Group(composite, SWT.NONE);
		layout = new GridLayout(2, false);
		propertiesGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		propertiesGroup.setLayoutData(data);
		propertiesGroup.setText(getPropertiesLabelText());

		idText = createPropertyField(getIDLabelText());
		versionText = createPropertyField(getVersionLabelText());
		nameText = createPropertyField(getNameLabelText());
		providerText = createPropertyField(getProviderLabelText());
		// The library label is created here rather than inside createPropertyField so that
		// setVisible can enable or disable it together with libText.
		libLabel = new Label(propertiesGroup, SWT.NONE);
		libText = createPropertyField(getRuntimeLibLabelText(), libLabel);
						
		setControl(composite);
		
	}
	
	private Text createPropertyField(String label) {
		
		return createPropertyField(label, new Label(propertiesGroup, SWT.NONE));
		
	}
	
	/**
	 * Adds the label and its field as one row of the group's two-column grid; the label must
	 * already be a child of propertiesGroup so it lands in the first column.
	 */
	private Text createPropertyField(String label, Label labelControl) {
		
		labelControl.setText(label);
		
		Text field = new Text(propertiesGroup, SWT.SINGLE | SWT.BORDER);
		field.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		field.addModifyListener(fieldModifyListener);
		
		return field;
		
	}
	
	protected void setDefaultPropertyValues() {
		
		// Example: project "my app" gives the ID "my_app", the name "My_app Bundle" and the
		// library "my_app.jar". Assumes the ID has at least one character, because substring(0, 1)
		// needs one.
		String bundleID = getValidBundleID();
		idText.setText(bundleID);
		nameText.setText(bundleID.substring(0, 1).toUpperCase() + bundleID.substring(1) + " Bundle");
		libText.setText(bundleID + ".jar");
		versionText.setText("1.0.0");
		
	}
	
	protected String getValidBundleID() {
		
		String bundleID = projectProvider.getProjectName();
		
		// Any character other than a word character or a dot becomes an underscore, so "demo-1 x"
		// becomes "demo_1_x".
		bundleID = bundleID.replaceAll("[^\\w\\._]", "_");
		
		return bundleID;
		
	}
	
	protected boolean validatePage() {
		
		String errorMessage = null;
		// Clears any earlier warning before the checks, so a subclass can set a fresh one
		// afterwards.
		setMessage(null);
		// Only the first failing check is reported, in the order ID, ID format, version, version
		// format, name, library; the provider is never checked and may stay empty.
		if(idText.getText().trim().length() == 0) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.idNotSet");
			
		} else if(!idText.getText().trim().matches("[\\w\\._]*")) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.invalidId");
			
		} else if(versionText.getText().trim().length() == 0) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.versionNotSet");
			
		} else if(!validVersion(versionText.getText().trim())) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.badVersionFormat");
			
		} else if(nameText.getText().trim().length() == 0) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.nameNotSet");
			
		} else if(libText.getText().trim().length() == 0) {
			
			errorMessage = UIProjectMessages.getString("AbstractESContentPage.libraryNotSet");
			
		}
		
		setErrorMessage(errorMessage);
		setPageComplete(errorMessage == null);
		
		if(errorMessage == null)
			return true;
		else
			return false;
		
	}
	
	protected boolean validVersion(String version) {
		
		// Relies on the PluginVersionIdentifier constructor throwing for a malformed string;
		// "1.0.0" passes, and any exception counts as invalid.
		try {
			new PluginVersionIdentifier(version);
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public void setVisible(boolean visible) {
        
        super.setVisible(visible);
        
        if(visible == true) {
        	
        	// Library fields are editable only for non-simple data, which is also the only case
        	// where finish stores the library name.
        	boolean libInfoVisible = !fieldData.isSimple();
        	libLabel.setEnabled(libInfoVisible);
        	libText.setEnabled(libInfoVisible);
        	
        	if(!userModifiedProperties) {
        		setDefaultPropertyValues();
        		// Reset because the setText calls above fire the modify listener, which would
        		// otherwise mark the defaults as user edits and stop later refreshes.
        		userModifiedProperties = false;
        	}
        	
        } else {
        	
        	// Hiding the page, as happens when the wizard moves to another page, is what copies
        	// the values into fieldData.
        	finish();
        	
        }
        
    }
	
	public void finish() {
		
		fieldData.setId(idText.getText().trim());
		fieldData.setVersion(versionText.getText().trim());
		fieldData.setName(nameText.getText().trim());
		fieldData.setProvider(providerText.getText().trim());
		fieldData.setLegacy(false);
		
		if(!fieldData.isSimple()) {
			
			String libName = libText.getText().trim();
			// Only a name ending in ".jar" or "/", or exactly ".", is kept; anything else, such as
			// "lib", is stored as "/".
			if(!libName.endsWith(".jar") && !libName.endsWith("/") && !libName.equals(".")) {
				
				libName = "/";
				
			}
			fieldData.setLibraryName(libName);
				
		}
		
	}
	
	//Methods for text strings
	abstract protected String getPropertiesLabelText();
	
	abstract protected String getIDLabelText();
	
	abstract protected String getVersionLabelText();
	
	abstract protected String getNameLabelText();
	
	abstract protected String getProviderLabelText();

	abstract protected String getRuntimeLibLabelText();
	
}
