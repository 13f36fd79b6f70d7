/*
 * Shows two tabs on an ES project's properties. One chooses the application profile from the
 * registered platform profiles; the other holds the package dependency options. Edits in the
 * profile composite run handleProfileChange, which turns the composite's status into the page
 * message and validity. On OK the chosen profile and the new settings are written back to the
 * project through ESModel. If the profile changed, the project's dependencies are also updated and
 * any Java build path page in the same dialog is rebuilt. Trace messages are logged only when the
 * debug option is on.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.IESProject;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileComposite;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.preferences.BuildPathsPropertyPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * ESProjectPropertyPage displays the Application Profile property page for an
 * ES project.
 * 
 */
public class ESProjectPropertyPage extends PropertyPage implements
        IWorkbenchPropertyPage {
    
    private static final String TRACING_STRING = "com.ibm.pvc.tools.bde/propertypage"; //$NON-NLS-1$
    /**
     * Read once when the class loads. A missing option gives Boolean.valueOf(null), which is
     * false.
     */
    private static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING)).booleanValue();

    private ApplicationProfileComposite applicationProfileComposite;
    private ProjectSettingsBlock projectSettingsBlock;

    /**
     * Creates a new instance of ESProjectPropertyPage.
     *  
     */
    public ESProjectPropertyPage() {
        super();
        // Hides Restore Defaults and Apply, so changes are saved only through performOk.
        super.noDefaultAndApplyButton();
    }

    protected Control createContents(Composite parent) {
        final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
        TabItem tItem = new TabItem(tabFolder, SWT.NONE);
        tItem.setControl(createApplicationProfileTab(tabFolder));
        tItem.setText(UIProjectMessages.getString("ApplicationProfilePropertyPage.Application_Profile_1")); //$NON-NLS-1$
        tItem = new TabItem(tabFolder, SWT.NONE);
        tItem.setControl(createOptionsTab(tabFolder));
        tItem.setText(UIProjectMessages.getString("ApplicationProfilePropertyPage.Options_2")); //$NON-NLS-1$
        return tabFolder;

    }
    
    private Control createApplicationProfileTab(Composite parent) {
        final IESProject esProject = ESModel.getESProject(getProject());
        applicationProfileComposite = new ApplicationProfileComposite(parent, SWT.NONE, esProject.getRequiredServices(), esProject);
        // Profile changes and check-box changes both revalidate the page in the same way.
        applicationProfileComposite
                .addProfileChangeListener(new ProfileChangeListener() {
                    /* @see ProfileChangeListener#processChange(ProfileChangeEvent) */
                    public void processChange(ProfileChangeEvent event) {
                        handleProfileChange();
                    }
                });
        applicationProfileComposite
                .addSelectionChangeListener(new ICheckStateListener() {
                    /*
                     * @see ICheckStateListener#checkStateChanged(CheckStateChangedEvent)
                     */
                    public void checkStateChanged(CheckStateChangedEvent event) {
                        handleProfileChange();
                    }
                });

        // Arrays.asList gives a fixed-size view, so wrapping it in an ArrayList hands the
        // composite a resizable copy.
        applicationProfileComposite.init(new ArrayList(Arrays
                .asList(PlatformProfileRegistry.getInstance()
                        .getPlatformProfiles())));
        ApplicationProfile applicationProfile = null;
        try {
            applicationProfile = ESModel.getESProject(getProject())
                    .getApplicationProfile();
        } catch (CoreException e) {
            // If the stored profile cannot be read, the error is logged and no stored profile is
            // preselected.
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0067E"), e); //$NON-NLS-1$
        }
        if (applicationProfile != null) {
            if (TRACING) BdePlugin.logOK(BdeLogMessages.getString("CWPBD5007I") + applicationProfile, null); //$NON-NLS-1$
            applicationProfileComposite
                    .setSelectedApplicationProfile(applicationProfile);
        }

        return applicationProfileComposite;
    }

    private Control createOptionsTab(Composite parent) {
        // Project Settings section
        IProject proj = getProject();
        ProjectSettings projectSettings = null;

        try {
            projectSettings = ESModel.getESProject(proj).getProjectSettings();

        } catch (CoreException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0068E") + proj, e); //$NON-NLS-1$
        }

        // Each option falls back to its ProjectSettings default when the settings could not be
        // read, so the tab still opens.
        boolean searchPackageDependencies = (projectSettings == null) ? ProjectSettings
                .defaultSearchPackageDependencies()
                : projectSettings.isSearchPackageDependencies();
        boolean managePackageDependencies = (projectSettings == null) ? ProjectSettings
                .defaultManagePackageDependencies()
                : projectSettings.isManagePackageDependencies();
        int packageDependencyPreference = (projectSettings == null) ? ProjectSettings
                .defaultPackageDependencyPreference()
                : projectSettings.getPackageDependencyPreference();

        projectSettingsBlock = new ProjectSettingsBlock(
                searchPackageDependencies, managePackageDependencies,
                packageDependencyPreference);
        
        return projectSettingsBlock.createControl(parent);
    }
    
    /**
     * An ERROR status shows its message and marks the page invalid, which blocks OK. A WARNING
     * shows its message as a warning and keeps the page valid. Any other severity restores the
     * title as the message and clears the error.
     */
    protected void handleProfileChange() {
        IStatus status = applicationProfileComposite.getEditorStatus();

        // Update the error message, if necessary
        if (status.getSeverity() == IStatus.ERROR) {
            setErrorMessage(status.getMessage());
            setValid(false);
        } else if (status.getSeverity() == IStatus.WARNING) {
            setMessage(status.getMessage(), IMessageProvider.WARNING);
            setErrorMessage(null);
            setValid(true);
        } else {
            setMessage(getTitle());
            setErrorMessage(null);
            setValid(true);
        }
        
    }

    /**
     * Assumes the page is registered on projects; any other element would fail this cast.
     */
    IProject getProject() {
        return (IProject) getElement();
    }

    /*
     * @see IPreferencePage#performOk()
     */
    public boolean performOk() {
        IProject project = getProject();
        IESProject esProject = ESModel.getESProject(project);
        ApplicationProfile applicationProfile = applicationProfileComposite.getApplicationProfile();
        // The profile is stored on every OK, whether or not it changed.
        esProject.setApplicationProfile(applicationProfile);
        
        if (applicationProfileComposite.isModified()) {
            // Dependencies are recomputed only when the composite reports a change.
            esProject.updateDependencies(applicationProfile);
            // Attempt to force re-initialization of the classpath container.
            try {
	            PreferenceDialog d = (PreferenceDialog) getContainer();
	            // Walks every node of the dialog's preference tree in pre-order and skips nodes
	            // whose page has not been created. Each build path property page it finds is
	            // rebuilt on the composite's parent, so its classpath is read again.
	            Iterator j = d.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).iterator();
	            
				// Look for the classpath property page for the project.
	            while (j.hasNext()) {
	                IPreferenceNode node = (IPreferenceNode) j.next();
					IWorkbenchPropertyPage wp = 
						(IWorkbenchPropertyPage)node.getPage();
					if (wp == null) {
						continue;
					}
					
					if (wp instanceof BuildPathsPropertyPage) {
						if (TRACING) BdePlugin.logOK(BdeLogMessages.getString("CWPBD5008I") + wp, null); //$NON-NLS-1$
	                    // Re-initialize the Java classpath.
	                    wp.createControl(applicationProfileComposite.getParent());
					}
				}
            } catch (ClassCastException e) {
                // Thrown when the container is not a PreferenceDialog or a node's page is not a
                // workbench property page. The rest of the walk is then skipped, any pages already
                // rebuilt stay rebuilt, and a warning is logged only under tracing.
                if (TRACING) BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2509W"), e); //$NON-NLS-1$
            }
        }

        // Built from the Options tab's current values and saved on every OK.
        ProjectSettings newProjectSettings = new ProjectSettings(projectSettingsBlock
                .isSearchPackageDependencies(), projectSettingsBlock
                .isManagePackageDependencies(), projectSettingsBlock
                .getPackageDependencyPreference());
        ESModel.getESProject(project).setProjectSettings(newProjectSettings);

        return super.performOk();
    }

}
