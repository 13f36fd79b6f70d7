/*
 * Shows a name field and a read-only profile combo, and writes what the user picks into a runtime
 * working copy. setProfileList fills the combo in list order, so a combo index is also an index
 * into platformProfiles. setRuntime binds the composite to a working copy, fills the fields and
 * revalidates. Each edit writes straight into the working copy, and validate turns the runtime's
 * status into the wizard's message.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileReader;
import com.ibm.pvc.tools.web.server.core.ExtensionServicesRuntimeWorkingCopy;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.ui.wizard.IWizardHandle;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI component for naming a runtime and selecting its platform profile.
 */
public class PlatformProfileComposite extends Composite {
	protected IRuntimeWorkingCopy runtimeWC;
	/**
	 * The working copy's delegate, cast in setRuntime; it is set and cleared together with
	 * runtimeWC.
	 */
	protected ExtensionServicesRuntimeWorkingCopy runtime;
	
	protected Text nameText;
	protected Combo platformProfileCombo;
	
	protected List platformProfiles;
    
	protected boolean modified = false;
	protected IWizardHandle wizard;

    public PlatformProfileComposite(Composite parent, IWizardHandle wizard, List platformProfiles) {
		super(parent, parent.getStyle());
		
		this.wizard = wizard;
		
		FillLayout layout = new FillLayout();
		setLayout(layout);
		
		createControls();
		setProfileList(platformProfiles);
	}

	protected void createControls() {
		GridLayout layout = new GridLayout();
		// Each label takes one column and its field spans the other two, so every row holds one
		// label and one field.
		layout.numColumns = 3;
		setLayout(layout);

        Label nameLabel = new Label(this, 16672);
        nameLabel.setText(UIServerMessages.getString("PlatformProfileComposite.name")); //$NON-NLS-1$

        nameText = new Text(this, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        nameText.setLayoutData(data);
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // This listener also fires for the setText calls in init, so it writes the name
                // and revalidates on every change, including when a runtime is loaded.
                runtimeWC.setName(nameText.getText());
                validate();
                
                PlatformProfileReader.getPlatformProfiles().listIterator();
            }
        });

        Label platformProfileLabel = new Label(this, 16672);
        platformProfileLabel.setText(UIServerMessages.getString("PlatformProfileComposite.platformProfile")); //$NON-NLS-1$
		
		platformProfileCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		platformProfileCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
				platformProfileCombo.setToolTipText(platformProfileCombo.getText());
				if (runtime != null) {
					// Index -1 means nothing is selected, and then the profile is left as it was.
					if (platformProfileCombo.getSelectionIndex() != -1) {
						// The index maps straight into platformProfiles because setProfileList
						// added the items in list order: with profiles [A, B], choosing the second
						// item gives index 1 and sets B.
						runtime.setProfile((PlatformProfile) platformProfiles.get(platformProfileCombo.getSelectionIndex()));
					}
				}
			}			
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		platformProfileCombo.setLayoutData(data);
	}

	/**
	 * A null working copy clears both fields; init then returns early, and validate shows the
	 * no-runtime message.
	 */
	protected void setRuntime(IRuntimeWorkingCopy wc) {
		if (wc == null) {
			runtimeWC = null;
			runtime = null;
			// TODO clear all of the fields to empty
		} else {
			runtimeWC = wc;
			runtime = (ExtensionServicesRuntimeWorkingCopy) wc.getWorkingCopyDelegate();
		}
		
		init();
		validate();
	}
	

	/**
	 * Initialize the values in the dialog.
	 */
	protected void init() {
		// If the controls are not built yet or no runtime is bound, nothing is filled in.
		if (nameText == null || runtimeWC == null)
			return;

		if (runtimeWC.getName() != null)
			nameText.setText(runtimeWC.getName());
		else
			nameText.setText(""); //$NON-NLS-1$
		
		// If the runtime's profile is not in the list, indexOf gives -1, and SWT's Combo.select
		// ignores an index out of range, so the combo keeps its current item.
		platformProfileCombo.select(platformProfiles.indexOf(runtime.getProfile()));
	}
    

    /**
     * Set the list of available platform profiles to show in the dialog.
     */
    public void setProfileList(List platformProfiles) {
        // The list is kept, not copied, so later changes to it would change what the combo's
        // indices point to.
        this.platformProfiles = platformProfiles;
        
        platformProfileCombo.removeAll();
        if (platformProfiles != null) {        
            Iterator iterator = platformProfiles.iterator();
            while( iterator.hasNext()){
                PlatformProfile profile = (PlatformProfile) iterator.next();
                platformProfileCombo.add(profile.getDisplayNameAndVersion());
            }
        }
        
        // This selects the first profile by default; with an empty list, SWT ignores the index
        // that is out of range.
        platformProfileCombo.select(0);
    }


	protected void validate() {
		// The early return keeps runtime.validate from running when no runtime is bound.
		if (runtimeWC == null) {
			wizard.setMessage("", IMessageProvider.ERROR);
			return;
		}
		
		IStatus status = runtime.validate();
		if (status != null && !status.isOK())
			wizard.setMessage(status.getMessage(), IMessageProvider.ERROR);
		else
			wizard.setMessage(null, IMessageProvider.NONE);
		
		// update lets the wizard refresh after the message changes.
		wizard.update();
	}
}
