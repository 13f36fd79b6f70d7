/*
 * Provides a reusable SWT block for three dependency settings: whether to search package
 * dependencies, whether to manage them, and whether to prefer Require-Bundle or Import-Package.
 * Until createControl runs, the getters return the constructor's initial values; after that they
 * read the widgets. The enable states cascade: the manage checkbox is enabled only when search is
 * checked, and the two radios only when both are checked. userModifiedProperties records whether
 * the user has clicked a radio, so a caller can keep overriding the preference programmatically
 * until then.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.project.ProjectSettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ProjectSettingsBlock {

    private Button searchDependenciesButton;
    private Button manageDependenciesButton;
    private Button preferRequireBundleButton;
    private Button preferImportPackageButton;

    /**
     * These initial values set the widgets' starting state and also serve as the getters' results
     * before createControl runs.
     */
    private final boolean initialManagePackageDependencies;
    private final int initialPackageDependencyPreference;
    private final boolean initialSearchPackageDependencies;

    private Composite container;

    /**
     * Becomes true at the end of createControl, after which the getters read the widgets.
     */
    private boolean isInitialized = false;
    /**
     * Only the radio buttons' listener sets this; the checkboxes never change it.
     */
    protected boolean userModifiedProperties = false;
    
	/**
	 * Any click on either radio marks the preference as user-chosen.
	 */
	protected SelectionListener preferenceListener = new SelectionListener() {

		public void widgetSelected(SelectionEvent e) {
			userModifiedProperties = true;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			userModifiedProperties = true;
		}
	};
	
	/**
	 * Create project settings block with default values.
	 */
	public ProjectSettingsBlock() {
		// Delegates with the ProjectSettings defaults, in the order search, manage, preference.
		this(ProjectSettings.defaultSearchPackageDependencies(),
				ProjectSettings.defaultManagePackageDependencies(),
				ProjectSettings.defaultPackageDependencyPreference());
	}
	
	public ProjectSettingsBlock(boolean initialSearchPackageDependencies, boolean initialManagePackageDependencies, int initialPackageDependencyPreference) {
		this.initialSearchPackageDependencies = initialSearchPackageDependencies;
		this.initialManagePackageDependencies = initialManagePackageDependencies;
		this.initialPackageDependencyPreference = initialPackageDependencyPreference;
	}

	public Control createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        container.setLayout(layout);
        // An empty label adds a spacer row above the checkboxes.
        new Label(container, SWT.NULL);

        searchDependenciesButton = new Button(container, SWT.CHECK);
        searchDependenciesButton.setText(UIProjectMessages.getString("ProjectSettingsBlock.searchPackageDependencies")); //$NON-NLS-1$

        manageDependenciesButton = new Button(container, SWT.CHECK);
        manageDependenciesButton.setText(UIProjectMessages.getString("ProjectSettingsBlock.managePackageDependencies")); //$NON-NLS-1$
		GridData data = new GridData();
		// The 15-pixel indent nests the manage checkbox under search, and the radios use 30 to
		// nest under manage.
		data.horizontalIndent = 15;
		manageDependenciesButton.setLayoutData(data);

        Composite group2 = new Composite(container, SWT.NONE);
        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 1;
        layout2.marginHeight = 0;
        layout2.marginWidth = 0;
        group2.setLayout(layout2);
        // preference 0 prefers Require-Bundle, 1 prefers Import-Package
        preferRequireBundleButton = new Button(group2, SWT.RADIO);
        preferRequireBundleButton.setText(UIProjectMessages.getString("ProjectSettingsBlock.preferRequireBundle")); //$NON-NLS-1$
        // Each radio starts selected only if the initial preference equals its constant, so any
        // other value leaves both unselected.
        preferRequireBundleButton.setSelection(initialPackageDependencyPreference == ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE);
		GridData data2 = new GridData();
		data2.horizontalIndent = 30;
		preferRequireBundleButton.setLayoutData(data2);
		preferRequireBundleButton.addSelectionListener(preferenceListener);

        preferImportPackageButton = new Button(group2, SWT.RADIO);
        preferImportPackageButton.setText(UIProjectMessages.getString("ProjectSettingsBlock.preferImportPackage")); //$NON-NLS-1$
        preferImportPackageButton.setSelection(initialPackageDependencyPreference == ProjectSettings.PKG_IMPORT_PACKAGE_PREFERENCE);
		GridData data3 = new GridData();
		data3.horizontalIndent = 30;
		preferImportPackageButton.setLayoutData(data3);
		preferImportPackageButton.addSelectionListener(preferenceListener);

        searchDependenciesButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button)e.getSource();
                boolean enabled = button.getSelection();
                updateManagedButtons(enabled);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                throw new RuntimeException();
            }
        });

        manageDependenciesButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button)e.getSource();
                boolean enabled = button.getSelection();
				updatePreferenceButtons(enabled);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                throw new RuntimeException();
            }
        });

        // The initial selections are applied after the listeners are attached. Setting a selection
        // from code does not fire SWT selection events, so updateManagedButtons is called
        // explicitly to apply the initial enable states.
        searchDependenciesButton.setSelection(initialSearchPackageDependencies);
        manageDependenciesButton.setSelection(initialManagePackageDependencies);

        // For example, with search false, the manage checkbox and both radios start disabled, even
        // if manage is checked.
        updateManagedButtons(initialSearchPackageDependencies);

        isInitialized = true;
        return container;
    }

    public boolean isManagePackageDependencies() {
        // Before createControl this returns the constructor value, and afterwards the checkbox
        // state.
        return isInitialized ? manageDependenciesButton.getSelection() : initialManagePackageDependencies;
    }

    public boolean isSearchPackageDependencies() {
        return isInitialized ? searchDependenciesButton.getSelection() : initialSearchPackageDependencies;
    }

    /**
     * If neither radio is selected, the initial preference is returned unchanged.
     */
    public int getPackageDependencyPreference() {
        int dependencyPreference = initialPackageDependencyPreference;
        if (isInitialized) {
        	if (this.preferRequireBundleButton.getSelection()) {
        		dependencyPreference = ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE;
        	} else if (this.preferImportPackageButton.getSelection()) {
        		dependencyPreference = ProjectSettings.PKG_IMPORT_PACKAGE_PREFERENCE;
        	}
        }
		return dependencyPreference;
    }
    
    /**
     * Selects the radio button for the given package dependency preference
     * without marking the properties as modified by the user.
     * 
     * @param packageDependencyPreference 0 to prefer Require-Bundle, 1 to prefer Import-Package
     */
    public void setPackageDependencyPreference(int packageDependencyPreference) {
    	// The flag is saved and restored, so this programmatic selection never counts as a user
    	// change.
    	boolean userModified = this.userModifiedProperties;
    	boolean preferRequireBundle = packageDependencyPreference == ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE;
    	boolean preferImportPackage = packageDependencyPreference == ProjectSettings.PKG_IMPORT_PACKAGE_PREFERENCE;
        // A value matching neither constant clears both radios, and getPackageDependencyPreference
        // then falls back to the initial preference.
        this.preferRequireBundleButton.setSelection(preferRequireBundle);
        this.preferImportPackageButton.setSelection(preferImportPackage);
        this.userModifiedProperties = userModified;
    }
    
	public void setLayoutData(Object data) {
		// container is null until createControl, so this must be called after it.
		container.setLayoutData(data);
	}
    
	public boolean isUserModifiedProperties() {
		return this.userModifiedProperties;
	}
    /**
     * Search on and manage off leaves the radios disabled, while search off disables them whatever
     * manage's state.
     */
    protected void updateManagedButtons(boolean enabled) {
        manageDependenciesButton.setEnabled(enabled);
		if (enabled) {
            updatePreferenceButtons(manageDependenciesButton.getSelection());
        } else {
            updatePreferenceButtons(false);
		}
	}

	protected void updatePreferenceButtons(boolean enabled) {
		// Only the enabled state changes; the radios keep their selection while disabled.
		preferRequireBundleButton.setEnabled(enabled);
        preferImportPackageButton.setEnabled(enabled);
	}
	
}
