/*
 * Builds the content page for a new ES fragment. On top of the inherited property fields it adds a
 * group for the parent bundle's id, version and match rule, plus a check box for contributing to
 * RCP. Validation runs the parent-bundle checks after the inherited ones and sets the page's error
 * message and completion. Values move between the widgets and the FragmentFieldData both ways:
 * showing the page fills the parent fields from the data, and hiding it (or calling finish) writes
 * the trimmed fields and the match index back. The RCP check box writes straight into the shared
 * settings object.
 */
package com.ibm.pvc.tools.bde.ui.project;

import org.eclipse.jface.window.Window;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.pde.internal.ui.wizards.PluginSelectionDialog;
import org.eclipse.pde.internal.ui.wizards.plugin.FragmentFieldData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page for the content of ES fragments.
 */

public class ESFragmentContentPage extends AbstractESContentPage {

    /**
     * The same object is passed to the superclass, and finish copies the parent bundle fields into
     * it.
     */
    private FragmentFieldData fieldData;
    SharedPageSettings sharedSettings;
    Button rcpButton;
    Button pluginBrowseButton;
    Text parentIdText;
    Text parentVersionText;
    private Combo matchRuleCombo;

    public ESFragmentContentPage(FragmentFieldData data, IProjectProvider provider,
            SharedPageSettings sharedSettings) {
        super(data, provider);
        fieldData = data;
        this.sharedSettings = sharedSettings;
        setTitle(UIProjectMessages.getString("ESFragmentContentPage.esFragmentContent")); //$NON-NLS-1$
        setDescription(UIProjectMessages.getString("ESFragmentContentPage.enterFragmentData")); //$NON-NLS-1$
    }
    
    public void createControl(Composite parent) {
        super.createControl(parent);
        Composite container = (Composite) getControl();

        // A two-column group, with labels in the first column and inputs in the second.
        Group g = new Group(container, SWT.NONE);
        g.setText(UIProjectMessages.getString("ESFragmentContentPage.parentBundle")); //$NON-NLS-1$

        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        g.setLayout(gl);
        g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // parent id/version controls
        Label label = new Label(g, SWT.NONE);
        label.setText(UIProjectMessages.getString("ESFragmentContentPage.bundleId")); //$NON-NLS-1$

        // A nested two-column composite, so the id text and its Browse button share the group's
        // second column.
        Composite idComp = new Composite(g, SWT.NONE);
        gl = new GridLayout();
        gl.numColumns = 2;
        idComp.setLayout(gl);
        idComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        parentIdText = new Text(idComp, SWT.SINGLE | SWT.BORDER);
        parentIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every edit runs the page's inherited modify listener, and the version field below is
        // wired the same way.
        parentIdText.addModifyListener(fieldModifyListener);
        pluginBrowseButton = new Button(idComp, SWT.PUSH);
        pluginBrowseButton.setText(UIProjectMessages.getString("ESFragmentContentPage.browse")); //$NON-NLS-1$
        pluginBrowseButton.setLayoutData(new GridData());

        pluginBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A single-selection plug-in picker. On OK it fills both the id and the version
                // fields, which also fires their modify listeners.
                PluginSelectionDialog dialog = new PluginSelectionDialog(
                        pluginBrowseButton.getShell(), false, false);
                dialog.create();

                if (dialog.open() == Window.OK) {
                    IPluginModel model = (IPluginModel) dialog.getFirstResult();
                    IPlugin plugin = model.getPlugin();
                    parentIdText.setText(plugin.getId());
                    parentVersionText.setText(plugin.getVersion());
                }
            }
        });

        label = new Label(g, SWT.NONE);
        label.setText(UIProjectMessages.getString("ESFragmentContentPage.bundleVersion")); //$NON-NLS-1$

        parentVersionText = new Text(g, SWT.SINGLE | SWT.BORDER);
        parentVersionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        parentVersionText.addModifyListener(fieldModifyListener);

        label = new Label(g, SWT.NONE);
        label.setText(UIProjectMessages.getString("ESFragmentContentPage.matchRule")); //$NON-NLS-1$
        matchRuleCombo = new Combo(g, SWT.BORDER | SWT.READ_ONLY);
        matchRuleCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The blank first entry stands for no chosen rule. finish stores the selection index, so 0
        // is the blank entry and 1 to 4 follow the listed order.
        matchRuleCombo.setItems(new String[] {
        		"", //$NON-NLS-1$
        		UIProjectMessages.getString("ESFragmentContentPage.equivalent"), //$NON-NLS-1$
        		UIProjectMessages.getString("ESFragmentContentPage.compatible"), //$NON-NLS-1$
        		UIProjectMessages.getString("ESFragmentContentPage.perfect"), //$NON-NLS-1$
        		UIProjectMessages.getString("ESFragmentContentPage.greaterOrEqual") //$NON-NLS-1$
        }); //$NON-NLS-1$
        // On a read-only combo this selects the matching blank entry, so the default index is 0.
        matchRuleCombo.setText(""); //$NON-NLS-1$

        // RCP section
        Composite rcpComp = new Composite(container, SWT.NULL);
        rcpComp.setLayout(new GridLayout());
        rcpComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        rcpButton = new Button(rcpComp, SWT.CHECK);
        GridData gd = new GridData();
        rcpButton.setLayoutData(gd);
        rcpButton.setText(UIProjectMessages.getString("ESFragmentContentPage.contributeToRCP")); //$NON-NLS-1$
        rcpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only user clicks reach this listener. The programmatic setSelection(true) below
                // does not fire it, so sharedSettings keeps its own RCP value until the box is
                // toggled.
                sharedSettings.setRCP(rcpButton.getSelection());
            }

        });
        rcpButton.setSelection(true);

        setControl(container);
    }

    /**
     * Runs the inherited checks first and stops if they fail. The parent checks then run in order,
     * and the first failure wins: an empty id, an id the PDE model manager cannot find, an empty
     * version, and last a version that validVersion rejects. For example, id "foo" with no entry
     * in the model reports bundle not found and never looks at the version. The page is marked
     * complete, and true is returned, only when no message was set.
     */
    protected boolean validatePage() {
        if (!super.validatePage()) {
            return false;
        }
        String errorMessage = null;

        String parentId = parentIdText.getText().trim();
        String parentVersion = parentVersionText.getText().trim();

        if (parentId.length() == 0) {
            errorMessage = UIProjectMessages.getString("ESFragmentContentPage.bundleIdNotSet"); //$NON-NLS-1$
        } else if (PDECore.getDefault().getModelManager().findEntry(parentId) == null) {
            errorMessage = UIProjectMessages.getString("ESFragmentContentPage.bundleNotFound"); //$NON-NLS-1$
        } else if (parentVersion.length() == 0){
            errorMessage = UIProjectMessages.getString("ESFragmentContentPage.bundleVersionNotSet"); //$NON-NLS-1$
        }
        else if (!validVersion(parentVersion)) {
        	errorMessage = UIProjectMessages.getString("ESFragmentContentPage.badVersionFormat"); //$NON-NLS-1$
		}
        
        // A null message clears any earlier error.
        setErrorMessage(errorMessage);
        setPageComplete(errorMessage == null);

        return errorMessage == null;
    }
    
    /**
     * Hiding the page commits its fields through finish. Showing it reloads the parent id and
     * version from fieldData only when both are non-null; otherwise the typed values are left as
     * they are.
     */
    public void setVisible(boolean flag) {
        super.setVisible(flag);
        if (!flag) {
            finish();
        }
        else if (fieldData.getPluginId() != null && fieldData.getPluginVersion() != null) {
            parentIdText.setText(fieldData.getPluginId());
            parentVersionText.setText(fieldData.getPluginVersion());
        }
    }

    public void finish() {
        super.finish();
        fieldData.setPluginId(parentIdText.getText().trim());
        fieldData.setPluginVersion(parentVersionText.getText().trim());
        // Stores the combo's index, not its label text.
        fieldData.setMatch(matchRuleCombo.getSelectionIndex());
    }

    /**
     * These getters supply fragment-specific texts for the labels the superclass builds.
     */
    protected String getPropertiesLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentProperties"); //$NON-NLS-1$
    }

    protected String getIDLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentId"); //$NON-NLS-1$
    }

    protected String getVersionLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentVersion"); //$NON-NLS-1$
    }

    protected String getNameLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentName"); //$NON-NLS-1$
    }

    protected String getProviderLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentProvider"); //$NON-NLS-1$
    }

    protected String getRuntimeLibLabelText() {
        return UIProjectMessages.getString("ESFragmentContentPage.fragmentLibrary"); //$NON-NLS-1$
    }

    /**
     * Sets default values for all property fields based on the project id.
     */
    protected void setDefaultPropertyValues() {

        // Example: the id com.example.app gives the name "Com.example.app Fragment", the library
        // com.example.app.jar and version 1.0.0. The id must not be empty, because substring(0, 1)
        // throws on an empty string.
        String defaultId = getValidBundleID();
        idText.setText(defaultId);

        String defaultName = new StringBuffer(defaultId.substring( 0, 1)
                .toUpperCase()).append(defaultId.substring(1)).toString();

        nameText.setText(new StringBuffer(defaultName).append(" Fragment").toString()); //$NON-NLS-1$
        libText.setText(new StringBuffer(defaultId).append(".jar").toString()); //$NON-NLS-1$
        versionText.setText("1.0.0"); //$NON-NLS-1$

    }

}
