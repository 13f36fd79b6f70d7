/*
 * Reuses the standard Eclipse new-project name and location page, and once that page has built its
 * controls, attaches a context-help id formed from the plugin's documentation prefix followed by
 * "Page_ProjectName".
 */
package com.ibm.pvc.tools.platformbuilder.wizard;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class PlatformBuilderProjectCreationPage extends WizardNewProjectCreationPage {
    /**
     * Constructor for PlatformBuilderProjectCreationPage.
     * @param pageName
     */
    public PlatformBuilderProjectCreationPage(String pageName) {
        super(pageName);
    }

    /** 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The control exists only after super.createControl has run, so help is attached
        // afterwards; the null check skips help registration when no control was produced.
        Composite composite = (Composite) this.getControl();
        if (composite != null) {
          WorkbenchHelp.setHelp(composite, new StringBuffer(String.valueOf(PlatformbuilderPlugin.DOC_PREFIX)).append("Page_ProjectName").toString());
        }
    }
}
