package com.ibm.pvc.tools.bde.ui.platform;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.ApplicationProfileValidator;
import com.ibm.pvc.tools.bde.platform.ApplicationService;
import com.ibm.pvc.tools.bde.platform.BundleReference;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.project.IESProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a set of widgets and the logic to make an Application
 * Profile selection.
 */
public class ApplicationProfileSelectionComponent {

    /* Widgets */
    protected Combo platformProfileCombo;
    protected Text profileDescriptionText;
    protected Text jclText;
    protected CheckboxTableViewer applicationServicesTableViewer;
    protected Text applicationServicesDescriptionText;
    protected Text bundlesText;
    
    
    /* Control data */
    protected List platformProfiles;
    /**
     * True after any user change in the combo or the check boxes. Reset to false by init and
     * setSelectedApplicationProfile.
     */
    protected boolean modified;
    protected Composite parent;
    /**
     * Rebuilt from the combo and the checked services after each change. getApplicationProfile
     * returns it and getEditorStatus reads it, so it must be set before either is called.
     */
    protected ApplicationProfile selection;
    protected Vector profileChangeListeners;
    /**
     * When non-null, profileChanged checks the project's or this profile's services instead of
     * only the required ones.
     */
    protected ApplicationProfile baseApplicationProfile = null;
    protected /* readOnly */ String[] requiredServices;
    /**
     * Null when the selected platform profile provides every name in requiredServices, otherwise a
     * formatted message. It is recomputed whenever profileChanged runs.
     */
    protected String requiredServicesError  = null;
    
    protected IESProject esproject;
    protected  boolean isRuntime = false;
    
    
    /**
     * Creates an Application Profile Selection Composite.
     * 
     * @param parent The parent widget.
     * @param requiredServicesNames The service names that are required by the
     *            element that this ApplicationProfileSelectionComponent is being
     *            used to select an ApplicationProfile for. A <code>null</code>
     *            value is treated as an empty array.
     * @param project The IESProject that the services are acquired from.
     * @param isRuntime A boolean value to indicate whether the required runtime
     *            services of the profile are required as well.
     */
    public ApplicationProfileSelectionComponent(Composite parent,
            /* readOnly */String[] requiredServicesNames, IESProject project, boolean isRuntime) {
        // The widget-less constructor must run first so requiredServices and the listener list
        // exist. createControls must come before createListeners, because the listeners attach to
        // the combo and table viewer that it builds.
        this(requiredServicesNames, project, isRuntime);
        this.parent = parent;
        createControls();
        createListeners();
    }

    /**
     * Constructor that does not create any widgets.
     * 
     * @param requiredServicesNames The service names that are required by the
     *            element that this ApplicationProfileSelectionComponent is being
     *            used to select an ApplicationProfile for. A <code>null</code>
     *            value is treated as an empty array.
     */
    protected ApplicationProfileSelectionComponent(
            /* readOnly */String[] requiredServicesNames, IESProject _esproject, boolean isruntime) {
        
        isRuntime = isruntime;
    
        // Instantiate the profile changed event listeners list
        profileChangeListeners = new Vector();

        // nulls are converted into empty arrays.
        if (requiredServicesNames != null)
            this.requiredServices = requiredServicesNames;
        else requiredServices = new String[]{};
        
        esproject = _esproject;

      
    }

    public void defaultInit() {
        // The registry array is copied into an ArrayList because setSelectedApplicationProfile may
        // append to the list.
        init(new ArrayList(Arrays.asList(PlatformProfileRegistry.getInstance()
                .getPlatformProfiles())));
    }

    /**
     * Initializes the list of PlatformProfiles to choose from for this control.
     * This method also modifies the default selection to be the first profile
     * in the resulting list.
     * 
     * @param platformProfiles
     *            The Platform Profiles from which to choose.
     */
    public void init(List platformProfiles) {

        // Kept by reference. Combo item i must match platformProfiles.get(i), which holds because
        // both are built from this list in the same order.
        this.platformProfiles = platformProfiles;
        platformProfileCombo.removeAll();
        if (platformProfiles != null) {
            for (Iterator i = platformProfiles.iterator(); i.hasNext();) {
                PlatformProfile profile = (PlatformProfile) i.next();
                platformProfileCombo.add(profile.getDisplayNameAndVersion());
            }
        }
        // On an empty combo, select(0) leaves the selection index at -1. getSelectedProfile then
        // returns null and profileChanged blanks the fields.
        platformProfileCombo.select(0);
        // The checks must be updated before selection is rebuilt from them. The change counts as
        // unmodified because it is not a user edit.
        profileChanged();
        setModified(false);
        selection = createApplicationProfile();
        fireProfileChangeEvent();
    }

    protected void createListeners() {

        // Create the Platform Profile change listener
        platformProfileCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                profileChanged();
                if(isRuntime) {
                    // In runtime mode, required runtime and application services are forced back
                    // to checked whenever the platform profile changes, even if profileChanged
                    // checked a different set.
                    for(Iterator iter = getSelectedProfile().getRequiredRuntimeServices().iterator(); iter.hasNext();) {
                        ApplicationService req = (ApplicationService)iter.next();
                        if(!applicationServicesTableViewer.getChecked(req)) {
                            applicationServicesTableViewer.setChecked(req, true);
                        }
                    }
                    for(Iterator i = getSelectedProfile().getRequiredApplicationServices().iterator(); i.hasNext();) {
                        ApplicationService req = (ApplicationService)i.next();
                        if(!applicationServicesTableViewer.getChecked(req)) {
                            applicationServicesTableViewer.setChecked(req, true);
                        }                        
                    }
                    grayRequiredAndCheckedServices();
                }
                ApplicationProfile priorSelection = selection;
                
                selection = createApplicationProfile();
                setModified(true);
                
                String priorError = requiredServicesError;
                
                // Notify the listeners of the change.
                fireProfileChangeEvent();

            }
          
        });
       

        // Set up listener on the application services table viewer.
        this.applicationServicesTableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(
                            final SelectionChangedEvent /* readOnly */event) {
                        // If the selection isn't empty then update the
                        // description.
                        if (!event.getSelection().isEmpty()) {
                            // Only the first element of a multi-selection is described.
                            ApplicationService service = (ApplicationService) ((IStructuredSelection) event
                                    .getSelection()).getFirstElement();
                            applicationServicesDescriptionText.setText(service
                                    .getDescription());
                            StringBuffer bundles = new StringBuffer();

                            for (Iterator it = service.getBundles().iterator(); it
                                    .hasNext();) {
                                String name = ((BundleReference) it.next())
                                        .getSymbolicName();
                                // Bundles without a symbolic name are skipped. Each name goes on
                                // its own line.
                                if (name != null) {
                                    bundles.append(name);
                                    bundles.append("\n"); //$NON-NLS-1$
                                }
                            }
                            bundlesText.setText(bundles.toString());
                        }
                        // Otherwise blank the description text.
                        else {
                            applicationServicesDescriptionText.setText(""); //$NON-NLS-1$
                            bundlesText.setText(""); //$NON-NLS-1$
                        }
                    }
                });

        // Set up listener on the services check box table viewer.
        this.applicationServicesTableViewer
                .addCheckStateListener(new ICheckStateListener() {
                    public void checkStateChanged(
                            final CheckStateChangedEvent event) {
                        // Set up a listener to make sure the user doesn't
                        // un-check one of the required services.
                        if (getSelectedProfileRequiredServices() != null
                                && getSelectedProfileRequiredServices()
                                        .contains(event.getElement())) {
                            // A required service of the selected profile cannot be unchecked: its
                            // check is restored at once.
                            applicationServicesTableViewer.setChecked(event
                                    .getElement(), true);
                        }
                        
                        // Rebuilt after any restore, so selection never loses a required service
                        // through an uncheck.
                        selection = createApplicationProfile();
                        setModified(true);
                        grayRequiredAndCheckedServices();
  
                    }

                });
    }
    
    /**
     * Returns the requiredServices names missing from the selected profile, each followed by a
     * space. For example, {"a","b"} with only "a" present gives "b ". Returns null, not an empty
     * string, when none are missing. A profile must be selected.
     */
    protected String findMissingRequiredServices() {
        StringBuffer buf = new StringBuffer();
        
        for(int i=0; i<requiredServices.length; i++) {
            if (ApplicationService.findApplicationService(requiredServices[i], getSelectedProfile().getApplicationServices()) == null)
                buf.append(requiredServices[i]).append(" ");  //$NON-NLS-1$
        }
        
        if (buf.length() > 0)
            return buf.toString();
    
        return null;
    }
    
    /**
     * Required application services, plus required runtime services in runtime mode, plus any
     * named requiredServices the profile provides. A named service already in the list is not
     * added again.
     */
    protected List getSelectedProfileRequiredServices() {
        
        List result = new ArrayList(getSelectedProfile()
                .getRequiredApplicationServices());
        if(isRuntime)
            result.addAll(getSelectedProfile().getRequiredRuntimeServices());
        
        // The services named as required are added separately, if the
        // selected profile provides them.
        for(int i=0; i<requiredServices.length; i++) {
            ApplicationService requiredService = ApplicationService.findApplicationService(requiredServices[i], getSelectedProfile().getApplicationServices());
            
            if (requiredService != null && !result.contains(requiredService))
                result.add(requiredService);
        }
        
        return result;

    }

     
    /**
     * Updates the widgets to show the currently selected Platform Profile.
     */
    protected void profileChanged() {

        // Null when the combo has no selection.
        PlatformProfile profile = getSelectedProfile();
        if (null != profile) {
            profileDescriptionText.setText(profile.getDescription());
            jclText.setText(profile.getJCL().getName());
            // setInput replaces the table contents, so the checked state is set after it.
            applicationServicesTableViewer.setInput(profile
                    .getApplicationServices());
            
            requiredServicesError = findMissingRequiredServices();
            if (requiredServicesError != null) {
                requiredServicesError = UIPlatformMessages.getFormattedString(
                        "ApplicationProfileSelectionComponent.The_following_required_services_are_not_included_in_this_profile___1",
                        requiredServicesError); //$NON-NLS-1$
            }
            
            // Step 1: Determine the application services that are required.
            List reqAppServices = getSelectedProfileRequiredServices();

            // Step 2: Determine the application services to check.

            List selectedAppServices = new ArrayList();

            // Without a base profile, only the required services start checked. With one, the
            // project's services for this profile are checked, or else the base profile's used
            // services.
            if (baseApplicationProfile != null) {
                
                // Use the services of the project if there is one.
                if (esproject != null) {
                    List requiredApplicationServiceNames = esproject
                            .getApplicationServices(getSelectedProfile());                
                    selectedAppServices.addAll(requiredApplicationServiceNames);
                }
                else
                {
                    
                    // use the services from the base Application Profile otherwise 
                    if(baseApplicationProfile.getUsesApplicationServices() != null)
                        selectedAppServices.addAll(baseApplicationProfile.getUsesApplicationServices());
                }
            } else {
                selectedAppServices.addAll(reqAppServices);
            }
            applicationServicesTableViewer.setCheckedElements(selectedAppServices.toArray());
            grayRequiredAndCheckedServices();
        } else {
            profileDescriptionText.setText(""); //$NON-NLS-1$
            jclText.setText(""); //$NON-NLS-1$
            applicationServicesTableViewer.setInput(null);
            requiredServicesError = null;
        }
        // Selects the first row and raises a selection event so the description and bundle texts
        // follow that row.
        applicationServicesTableViewer.getTable().setSelection(0);
        applicationServicesTableViewer.getTable().notifyListeners(SWT.Selection, new Event());

    }

    /**
     * Grays the required services that are currently checked; an unchecked required service stays
     * ungrayed. For example, required {A,B} and checked {A,C} give missing {B}, and {A,B} minus
     * {B} grays {A}.
     */
    protected void grayRequiredAndCheckedServices() {

        List requiredServices = new ArrayList();
        requiredServices.addAll(getSelectedProfileRequiredServices());
        requiredServices.removeAll(getCheckedApplicationServices());

        List checkedAppServices = new ArrayList();
        checkedAppServices.addAll(getSelectedProfileRequiredServices());
        checkedAppServices.removeAll(requiredServices);
        
        applicationServicesTableViewer.setGrayedElements(checkedAppServices.toArray());
    }

    /**
     * Required services that are not checked. A non-empty result makes getEditorStatus return a
     * warning.
     */
    protected List getMissingRequiredServices() {
        List requiredServices = new ArrayList();
        requiredServices.addAll(getSelectedProfileRequiredServices());
        requiredServices.removeAll(getCheckedApplicationServices());
        return requiredServices;
    }

    /**
     * Creates the widgets
     */
    protected void createControls() {
        // Three columns. The spans below fill each row to three.
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        getComposite().setLayout(layout);

        /* Platform */
        Label platformProfileLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        platformProfileLabel
                .setText(UIPlatformMessages
                        .getString("ApplicationProfileSelectionComponent.Platform_Profile__9")); //$NON-NLS-1$

        platformProfileCombo = createCombo(SWT.DROP_DOWN | SWT.READ_ONLY);
        platformProfileCombo.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent /* readOnly */event) {
                platformProfileCombo.setToolTipText(platformProfileCombo
                        .getText());
            }
        });
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        platformProfileCombo.setLayoutData(data);

        /* Profile Description */
        Label profileDescriptionLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        profileDescriptionLabel
                .setText(UIPlatformMessages
                        .getString("ApplicationProfileSelectionComponent.Description__10")); //$NON-NLS-1$

        data = new GridData();
        data.horizontalSpan = 3;
        profileDescriptionLabel.setLayoutData(data);

        profileDescriptionText = createText(SWT.BORDER | SWT.V_SCROLL
                | SWT.WRAP | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        // widthHint 0 stops long text from widening the grid, while FILL_HORIZONTAL still
        // stretches the field.
        data.widthHint = 0;
        int lineHeight = profileDescriptionText.getLineHeight();
        // The description area is three text lines high.
        data.heightHint = lineHeight * 3;
        profileDescriptionText.setLayoutData(data);

        /* Separator */
        Label labelSeparator = createLabel(SWT.CENTER | SWT.HORIZONTAL | SWT.SEPARATOR);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        labelSeparator.setLayoutData(data);

        /* JCL */
        Label jclLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        jclLabel.setText(UIPlatformMessages
                .getString("ApplicationProfileSelectionComponent.JCL__11")); //$NON-NLS-1$
        jclLabel.setLayoutData(new GridData());

        jclText = createText(SWT.READ_ONLY);
        jclText.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent event) {
                jclText.setToolTipText(jclText.getText());
            }
        });
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.widthHint = 0;
        jclText.setLayoutData(data);

        /* Separator */
        labelSeparator = createLabel(SWT.CENTER | SWT.HORIZONTAL | SWT.SEPARATOR);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 3;
        labelSeparator.setLayoutData(data);

        /* Application Services */
        Label applicationServicesLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        applicationServicesLabel
                .setText(UIPlatformMessages
                        .getString("ApplicationProfileSelectionComponent.Application_Services_12")); //$NON-NLS-1$
        data = new GridData();
        data.horizontalSpan = 2;
        data.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        applicationServicesLabel.setLayoutData(data);

        /* Application Service Description */
        Label applicationServicesDescriptionLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        applicationServicesDescriptionLabel
                .setText(UIPlatformMessages
                        .getString("ApplicationProfileSelectionComponent.Description__13")); //$NON-NLS-1$
        data = new GridData();
        data.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        applicationServicesDescriptionLabel.setLayoutData(data);

        /* Application Services Table (contains services list) */
        Table table = createTable(SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        applicationServicesTableViewer = new CheckboxTableViewer(table);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        // The table spans three rows, beside the service description text, the bundles label and
        // the bundles list.
        data.verticalSpan = 3;
        // The table is sized at eight text lines.
        data.heightHint = lineHeight * 8;
        table.setLayoutData(data);
        applicationServicesTableViewer
                .setContentProvider(new IStructuredContentProvider() {
                    public Object[] getElements(final Object /* readOnly */input) {
                        // The input is the profile's List of services. A null input gives an empty
                        // table.
                        Object[] elements = null;
                        if (null != input) {
                            elements = ((List) input).toArray();
                        } else {
                            elements = new Object[0];
                        }
                        return elements;
                    }

                    public void dispose() {
                        // Do nothing.
                    }

                    public void inputChanged(
                            final Viewer /* readOnly */viewer,
                            final Object /* readOnly */oldInput,
                            final Object newInput) {
                        // Do nothing.
                    }
                });
        applicationServicesTableViewer.setLabelProvider(new LabelProvider() {
            public String getText(final Object /* readOnly */element) {
                String name = null;
                if (element != null) {
                    name = ((ApplicationService) element).getName();
                }
                // A null element or null name is shown as an empty label.
                return (null == name) ? "" : name; //$NON-NLS-1$
            }
        });

        /* Services Description */
        applicationServicesDescriptionText = createText(SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 0;
        // Zero hints let these texts take only the space that the table's rows leave.
        data.heightHint = 0;
        applicationServicesDescriptionText.setLayoutData(data);

        /* Services Bundle */
        Label applicationServicesBundleLabel = createLabel(SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        applicationServicesBundleLabel.setText(UIPlatformMessages
                .getString("ApplicationProfileSelectionComponent.Bundles__15")); //$NON-NLS-1$
        data = new GridData();
        data.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        applicationServicesBundleLabel.setLayoutData(data);

        /* Services Bundle List */
        bundlesText = createText(SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 0;
        data.heightHint = 0;
        bundlesText.setLayoutData(data);
    }

    // Helper methods
    protected Label createLabel(int style) {
        return new Label(getComposite(), style);
    }

    protected Text createText(final int style) {
        return new Text(getComposite(), style);
    }

    protected Combo createCombo(final int style) {
        return new Combo(getComposite(), style);
    }

    protected Table createTable(final int style) {
        return new Table(getComposite(), style);
    }

    protected Composite getComposite() {
        return parent;
    }

    protected PlatformProfile getSelectedProfile() {
        PlatformProfile retval = null;
        // The combo index maps directly into platformProfiles.
        if (platformProfileCombo.getSelectionIndex() != -1) {
            retval = (PlatformProfile) platformProfiles.get(platformProfileCombo.getSelectionIndex());
        }
        return retval;
    }

    /**
     * Sets the Application Profile that to display and select.
     * The given <code>ApplicationProfile</code> is validated first.
     * 
     * @param profile The Application Profile to display and select.
     */
    public void setSelectedApplicationProfile(ApplicationProfile profile) {
    	ApplicationProfileValidator validator = new ApplicationProfileValidator(profile);
        validator.validate();
        
        // An unknown platform profile is appended and the combo rebuilt through init. That fires a
        // change event for the first entry before the real selection below is made.
        if (!platformProfiles.contains(profile.getPlatformProfile())) {
            platformProfiles.add(profile.getPlatformProfile());
            init(platformProfiles);
        }
        
        platformProfileCombo.select(platformProfiles.indexOf(profile.getPlatformProfile()));
        // Must be set before profileChanged so that the project's or this profile's services are
        // checked instead of only the required ones.
        baseApplicationProfile = profile;
        profileChanged();
        setModified(false);
        selection = createApplicationProfile();

        // If the component was initialized with invalid data, then we need
        // to set dirty manually.
        if (!getEditorStatus().isOK())
            setModified(true);

        fireProfileChangeEvent();
    }

    protected List getCheckedApplicationServices() {
        // Arrays.asList gives a fixed-size list, so callers copy it before removing from it.
        return Arrays.asList(applicationServicesTableViewer.getCheckedElements());
    }

    final ApplicationProfile createApplicationProfile() {
        return new ApplicationProfile(getSelectedProfile(),
                getCheckedApplicationServices());
    }

    public boolean isModified() {
        return modified;
    }

    protected void setModified(boolean b) {
        this.modified = b;
    }

    public ApplicationProfile getApplicationProfile() {
        return selection;
    }

    public void addProfileChangeListener(ProfileChangeListener listener) {
        profileChangeListeners.add(listener);
    }

    public void addSelectionChangeListener(ICheckStateListener listener) {
        applicationServicesTableViewer.addCheckStateListener(listener);
    }

    /**
     * This methods will fire the profile change event. Any component that wants
     * to add a profile change listener needs to have a reference to one of
     * these objects.
     */
    protected void fireProfileChangeEvent() {
        // A new event is created for each listener.
        for (int i = 0; i < profileChangeListeners.size(); i++) {
            ProfileChangeListener l = (ProfileChangeListener) profileChangeListeners
                    .elementAt(i);
            l.processChange(new ProfileChangeEvent(this));
        }
    }

    /**
     * Gets the current status of this Application Profile Selection, as it will
     * be displayed in an editor.
     */
    public IStatus getEditorStatus() {
        // selection must already be set by init or setSelectedApplicationProfile. Precedence:
        // profile errors first, then in runtime mode an unavailable software service or a running
        // registration job, then missing required services, then profile warnings, then unchecked
        // required services. Only when none apply is OK returned.
        IStatus appProfileStatus = selection.getErrorStatus();

        // If there are errors with the application profile, then they take
        // precedence.
        if (appProfileStatus.getSeverity() == IStatus.ERROR) {
            return appProfileStatus;
        
        }else       
        if(isRuntime) {
            // Runtime mode reports an error while the software service is null.
            if(DMSClientManager.getSoftwareService() ==  null) {
                  return new Status(
                          IStatus.ERROR,
                          BdePlugin.getPluginId(),
                          0,
                          UIPlatformMessages.getString("ApplicationProfileSelectionComponent.DMSStartingError"), null); //$NON-NLS-1$
                          
            }             
            
            // now we need to check if there is a job in progress.
            if(DMSClientManager.regJobRunningOrSched()) {
              return new Status(
                    IStatus.ERROR,
                    BdePlugin.getPluginId(),
                    0,
                    UIPlatformMessages.getString("ApplicationProfileSelectionComponent.RegistrationRunningError"), null); //$NON-NLS-1$
            }
        }

        // The Platform Profile must contain all required Application Services.
        if (requiredServicesError != null)
            return new Status(IStatus.ERROR, BdePlugin.getPluginId(), 0,
                    requiredServicesError, null);

        // If there are warnings with the application profile, then they take
        // precedence.
        if (appProfileStatus
                .getSeverity() == IStatus.WARNING)
            return appProfileStatus;

        // Not all mandatory application services required by the bundle have
        // been selected - issue warning status
        if (getMissingRequiredServices().size() > 0)
            return new Status(IStatus.WARNING, BdePlugin.getPluginId(), 0,
                    ApplicationProfile.MISSING_REQUIRED_SERVICES_WARNING, null);
 
        // OK carries an empty message.
        return new Status(IStatus.OK, BdePlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
    }

  
  
}
