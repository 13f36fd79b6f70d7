/*
 * Wizard page that wraps an ApplicationProfileComposite so the user can choose a platform profile,
 * seeded with every profile from the registry and with the services the project needs. The
 * composite reports edits through a profile change listener, and the page turns the editor status
 * into its error message and completion state. The get and set calls for the selected profile pass
 * straight to the composite, so they need createControl to have run.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.project.IESProject;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileComposite;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileSelectionComponent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ApplicationProfileSelectionPage extends WizardPage {

	ApplicationProfileComposite applicationProfileComposite;
	protected String[] requiredServices;
	protected IESProject esproject;

	public ApplicationProfileSelectionPage(String[] requiredServices){
		this(requiredServices, null);
	}

	public ApplicationProfileSelectionPage(String[] requiredServices, IESProject esproject){
		// Other pages look this page up through the wizard by this name, so the string must stay
		// in step with those lookups.
		super("profileSelectionPage"); //$NON-NLS-1$
		setTitle(UIProjectMessages.getString("ApplicationProfileSelectionPage.platformProfile")); //$NON-NLS-1$
		setDescription(UIProjectMessages.getString("ApplicationProfileSelectionPage.selectPlatformProfile")); //$NON-NLS-1$
		this.requiredServices = requiredServices;
		this.esproject = esproject;
	}

	/**
	 * This constructor and the next leave esproject null and do not set the default title and
	 * description.
	 */
	public ApplicationProfileSelectionPage(String pageName, String title, ImageDescriptor titleImage, String[] requiredServices) {
		super(pageName, title, titleImage);
		this.requiredServices = requiredServices;
	}

	public ApplicationProfileSelectionPage(String pageName, String[] requiredServices) {
		super(pageName);
		this.requiredServices = requiredServices;
	}


	public void createControl(Composite parent) {
		applicationProfileComposite = new ApplicationProfileComposite(parent, SWT.NONE, requiredServices, esproject);

		setControl(applicationProfileComposite);

		// Registered before init, so a change event raised while the profiles load would also
		// update the page state.
		applicationProfileComposite.addProfileChangeListener(new ProfileChangeListener(){
			public void processChange(ProfileChangeEvent event){
				ApplicationProfileSelectionComponent comp = (ApplicationProfileSelectionComponent) event.getSource();
				handleProfileChange(comp);
			}
		});

		// The registry's array is copied into a mutable list before it is handed to the composite.
		applicationProfileComposite.init(new ArrayList<Object>(Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles())));
	}

	protected void handleProfileChange(ApplicationProfileSelectionComponent comp){
		IStatus status = comp.getEditorStatus();
		// Only ERROR severity blocks the page; warnings and infos leave it complete with no error
		// shown.
		if(status.getSeverity() == IStatus.ERROR){
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}else{
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public void setSelectedApplicationProfile(ApplicationProfile applicationProfile){
		applicationProfileComposite.setSelectedApplicationProfile(applicationProfile);
	}

	public ApplicationProfile getApplicationProfile(){
		return applicationProfileComposite.getApplicationProfile();
	}

	/**
	 * Only updates the field, which createControl reads when it builds the composite.
	 */
	public void setRequiredServices(String[] requiredServices) {
		this.requiredServices = requiredServices;
	}

}
