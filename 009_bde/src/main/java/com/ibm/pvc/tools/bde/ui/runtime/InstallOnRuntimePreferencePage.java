/*
 * Preference page that edits how installed bundle files are named, plus two support flags, all
 * kept in the BdePlugin preference store. init attaches the store, createContents builds the
 * widgets and fills them from the store, and performOk writes them back; performDefaults reloads
 * defaults into the widgets without saving. Each name format field has a read-only example field:
 * every edit reruns updateFileFormatExample and then doValidation, which disables OK when an
 * example is not a legal workspace file name. The add-variables buttons open a selection dialog
 * and insert the chosen {name} placeholders into the matching format field.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Every widget field is assigned in createContents, and the other methods read these fields, so
 * they only work once the page's controls exist.
 */
public class InstallOnRuntimePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Editable format fields; each is paired with the read-only example field below it, which
     * shows the format's result with sample values.
     */
    private Text fJarFormatText;
    private Text fJarFormatExample;
    private Text fJxeFormatText;
    private Text fJxeFormatExample;
    /**
     * Shown disabled, yet its state is still read from and written to the store like the other
     * controls.
     */
    private Button fJxeSupportButton;
    private Button fAdvPDEButton;
    
    /*
     * @see PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        // A one-column grid, so the two groups and the checkbox stack vertically.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        
        // The groups are built before restoreValues runs, because it sets text and selection on
        // every widget field and would hit null fields if called earlier.
        createFileFormatGroup(composite);
        createJxeOptionGroup(composite);
        fAdvPDEButton = new Button(composite, SWT.CHECK);
        fAdvPDEButton.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.advPDE.label"));
        //Restore the values saved
        restoreValues();

        return composite;
    }

    /**
     * Instantiates the "File Format" group and its contents.
     *
     * @param parent the parent composite
     */
    private void createFileFormatGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        // Three columns per row: a caption label, a field, then a button or an empty filler label.
        GridLayout layout = new GridLayout(3, false);
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.FileFormat.title")); //$NON-NLS-1$
        
        Label label = new Label(group, SWT.NONE);
        label.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.FileFormat.description")); //$NON-NLS-1$
        GridData gd = new GridData();
        // The description spans all three columns, so it takes a whole row and the next caption
        // starts in column one.
        gd.horizontalSpan = 3;
        label.setLayoutData(gd);
        
        Label titleLabel = new Label(group, SWT.NONE);
        titleLabel.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JarFormat.label")); //$NON-NLS-1$

        fJarFormatText = new Text(group, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The field requests about 60 average character widths but still stretches to fill the
        // row.
        data.widthHint = convertWidthInCharsToPixels(60);
        fJarFormatText.setLayoutData(data);
        Button b = new Button(group, SWT.PUSH);
        b.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.AddVariables.label")); //$NON-NLS-1$
        // Offers the jar variable set (bundleName, bundleSymbolicName, version) for insertion into
        // the jar format field.
        b.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                addVariables(fJarFormatText, getFileBindingDescriptions(true));
            }
        });
        
        label = new Label(group, SWT.NONE);
        label.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JarExample.label")); //$NON-NLS-1$
        
        fJarFormatExample = new Text(group, SWT.BORDER);
        // Read-only; its text is written only by updateFileFormatExample.
        fJarFormatExample.setEditable(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = convertWidthInCharsToPixels(60);
        fJarFormatExample.setLayoutData(data);
        
        // Fills the third cell of the example row so the next caption lands in the first column.
        label = new Label(group, SWT.NONE);
        label.setText(""); //$NON-NLS-1$
        
        label = new Label(group, SWT.NONE);
        label.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JxeFormat.label")); //$NON-NLS-1$
        
        fJxeFormatText = new Text(group, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = convertWidthInCharsToPixels(60);
        fJxeFormatText.setLayoutData(data);
        b = new Button(group, SWT.PUSH);
        b.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.AddVariables.label")); //$NON-NLS-1$
        // The jxe set adds endian to the three jar variables.
        b.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                addVariables(fJxeFormatText, getFileBindingDescriptions(false));
            }
        });
        
        label = new Label(group, SWT.NONE);
        label.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JxeExample.label")); //$NON-NLS-1$
        
        fJxeFormatExample = new Text(group, SWT.BORDER);
        fJxeFormatExample.setEditable(false);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = convertWidthInCharsToPixels(60);
        fJxeFormatExample.setLayoutData(data);
        
        label = new Label(group, SWT.NONE);
        label.setText(""); //$NON-NLS-1$
        
        // Added after every field exists and before restoreValues, so the restored text fires
        // these listeners and the page opens with examples and validity computed. Restore sets the
        // jar field first, so that first validation still sees the jxe fields empty; setting the
        // jxe field reruns it.
        fJarFormatText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateFileFormatExample(fJarFormatText, fJarFormatExample);
                doValidation();
            }
        });
        
        fJxeFormatText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateFileFormatExample(fJxeFormatText, fJxeFormatExample);
                doValidation();
            }
        });
    }

    /**
     * Instantiates the "Jxe Options" group and its contents.
     *
     * @param parent the parent composite
     */
    private void createJxeOptionGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JxeOption.label")); //$NON-NLS-1$
        
        // The group and its checkbox are both disabled, so the jxe support choice is visible but
        // cannot be changed on this page.
        group.setEnabled(false);
        fJxeSupportButton = new Button(group, SWT.CHECK);
        fJxeSupportButton.setText(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.JxeSupport.label")); //$NON-NLS-1$
        fJxeSupportButton.setEnabled(false);
    }

    /*
     * @see IWorkbenchPreferencePage#init(IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Must run before createContents, since restoreValues, saveValues and performDefaults all
        // read getPreferenceStore.
        setPreferenceStore(BdePlugin.getDefault().getPreferenceStore());
    }

    /**
     * Restores the values from the plug-in preference store.
     */
    private void restoreValues() {
        IPreferenceStore store = getPreferenceStore();
        
        // These four keys are shared with saveValues and performDefaults; renaming one means
        // changing all three places.
        fJarFormatText.setText(store.getString("jar_name_format")); //$NON-NLS-1$
        fJxeFormatText.setText(store.getString("jxe_name_format")); //$NON-NLS-1$
        fJxeSupportButton.setSelection(store.getBoolean("jxe_support")); //$NON-NLS-1$
        fAdvPDEButton.setSelection(store.getBoolean("advance_PDE_support")); //$NON-NLS-1$
    }

    /**
     * Persists preference values in the plug-in preference store.
     */
    private void saveValues() {
        IPreferenceStore store = getPreferenceStore();
        // Format text is trimmed before storing, so surrounding spaces never reach the store.
        store.setValue("jar_name_format", fJarFormatText.getText().trim()); //$NON-NLS-1$
        store.setValue("jxe_name_format", fJxeFormatText.getText().trim()); //$NON-NLS-1$
        store.setValue("jxe_support", fJxeSupportButton.getSelection()); //$NON-NLS-1$
        store.setValue("advance_PDE_support", fAdvPDEButton.getSelection()); //$NON-NLS-1$
    }

    /*
     * @see PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // Only the widgets are reset; nothing is written until performOk. The advanced PDE box is
        // always ticked here, not read from the store's default.
        super.performDefaults();
        IPreferenceStore store = getPreferenceStore();
        
        fJarFormatText.setText(store.getDefaultString("jar_name_format")); //$NON-NLS-1$
        fJxeFormatText.setText(store.getDefaultString("jxe_name_format")); //$NON-NLS-1$
        fJxeSupportButton.setSelection(store.getDefaultBoolean("jxe_support")); //$NON-NLS-1$
        fAdvPDEButton.setSelection(true);
    }

    /*
     * @see IPreferencePage#performOk()
     */
    public boolean performOk() {
        // Widget values are written to the store before the superclass handling runs.
        saveValues();
        
        return super.performOk();
    }

    /**
     * Updates the given file format example text control with an example
     * containing the substituted values.
     */
    void updateFileFormatExample(Text format, Text example) {
        // Fixed sample values used only for the example preview. No endian entry is supplied.
        Map map = new HashMap();
        map.put("bundleName", "MyBundle"); //$NON-NLS-1$ //$NON-NLS-2$
        map.put("bundleSymbolicName", "MyBundle"); //$NON-NLS-1$ //$NON-NLS-2$
        map.put("version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$

        // Whatever bind returns for the raw format text and this map becomes the example that
        // validateFileFormats checks.
        example.setText(BundleExportNameGenerator.bind(format.getText(), map));
    }

    void doValidation() {
        // Clears any earlier message first, so one does not linger after the input becomes valid;
        // validateFileFormats sets a new error when needed.
        setMessage(null);
        setErrorMessage(null);
        
        setValid(validateFileFormats());
    }

    boolean validateFileFormats() {
        // Checks the example, meaning the substituted name, not the raw format with its braces.
        String example = fJarFormatExample.getText().trim();
        IStatus status = null;
        // A non-blank format passes only if its example is a valid name; an example containing '/'
        // fails, because it is not a single name segment, and the status message is shown.
        if (fJarFormatText.getText().trim().length() != 0) {
            status = validateFilename(example);
            if (status.matches(IStatus.ERROR)) {
                setErrorMessage(UIRuntimeMessages.getFormattedString("InstallOnRuntimePreferencePage.error.InvalidJarFormat", status.getMessage())); //$NON-NLS-1$
                return false;
            }
        } else {
            // A blank format fails only when its example is also empty. The jar field is checked
            // first, so at most one error shows and the jxe field is not checked while the jar one
            // fails.
            if (example.length() == 0) {
                setErrorMessage(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.error.InvalidJarFormatNoStatus")); //$NON-NLS-1$
                return false;
            }
        }
        
        example = fJxeFormatExample.getText().trim();
        if (fJxeFormatText.getText().trim().length() != 0) {
            status = validateFilename(example);
            if (status.matches(IStatus.ERROR)) {
                setErrorMessage(UIRuntimeMessages.getFormattedString("InstallOnRuntimePreferencePage.error.InvalidJxeFormat", status.getMessage())); //$NON-NLS-1$
                return false;
            }
        } else {
            if (example.length() == 0) {
                setErrorMessage(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.error.InvalidJxeFormatNoStatus")); //$NON-NLS-1$
                return false;
            }
        }
        
        return true;
    }

    /**
     * Validates the given filename string and returns a status indicating any problems.
     *
     * @param filename the filename to validate
     * @return a status indicating whether or not the given filename is valid
     */
    IStatus validateFilename(String filename) {
        // Checks the string as one file name segment against the workspace's naming rules; no
        // resource is created or looked up.
        return ResourcesPlugin.getWorkspace().validateName(filename, IResource.FILE);
    }

    /**
     * Opens a dialog box where the user can select variables to insert in the
     * given text control.
     */
    void addVariables(Text text, Map variables) {
        // Sorted by name ignoring case; two names that differ only in case would collapse into the
        // first one added.
        Set sortedVariables = new TreeSet(PAIR_COMPARATOR);
        LabelProvider labelProvider = new LabelProvider() {
            public String getText(Object element) {
                // Each row reads "name - description".
                return new StringBuffer(String.valueOf(((StringPair) element).fName)).append(" - ").append(((StringPair) element).fDescription).toString(); //$NON-NLS-1$
            }
        };
        // Ignores the dialog's input and always returns the sorted pairs built below.
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                return sortedVariables.toArray(new StringPair[sortedVariables.size()]);
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        };
        // Copies each map entry into a pair so the dialog can show both name and description.
        Iterator iter = variables.keySet().iterator();
        while (iter.hasNext()) {
            StringPair pair = new StringPair();
            pair.fName = (String) iter.next();
            pair.fDescription = (String) variables.get(pair.fName);
            sortedVariables.add(pair);
        }
        
        // The page itself is passed as the input object; the content provider above does not use
        // it.
        ListSelectionDialog dialog = new ListSelectionDialog(getShell(), this, contentProvider, labelProvider, UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.AddVariablesDialog.message")); //$NON-NLS-1$
        dialog.setTitle(UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.AddVariablesDialog.title")); //$NON-NLS-1$
        // A cancelled dialog leaves the text field unchanged.
        if (dialog.open() != ListSelectionDialog.OK) {
            return;
        }

        Object[] variableNames = dialog.getResult();
        for (int i = 0; i < variableNames.length; ++i) {
            // Each pick is inserted at the caret, replacing any selection, wrapped in braces;
            // picking bundleName and version inserts "{bundleName}{version}", in the order the
            // dialog returns them.
            text.insert(new StringBuffer("{").append(((StringPair) variableNames[i]).fName).append("}").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns a map of all the file format variable descriptions.
     */
    Map getFileBindingDescriptions(boolean forJar) {
        // The jar map has three keys and the jxe map four; values are localized descriptions shown
        // in the dialog.
        Map map = new HashMap();
        map.put("bundleName", UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.BundleName.description")); //$NON-NLS-1$ //$NON-NLS-2$
        map.put("bundleSymbolicName", UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.BundleSymbolicName.description")); //$NON-NLS-1$ //$NON-NLS-2$
        map.put("version", UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.Version.description")); //$NON-NLS-1$ //$NON-NLS-2$
        if (!forJar) {
            map.put("endian", UIRuntimeMessages.getString("InstallOnRuntimePreferencePage.Endian.description")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return map;
    }

    /*
     * A case-insensitive comparator for StringPair objects.
     */
    class PairComparator implements Comparator {
        final Comparator STRING_COMPARATOR = String.CASE_INSENSITIVE_ORDER;

        public int compare(Object a, Object b) {
            StringPair pairA = (StringPair) a;
            StringPair pairB = (StringPair) b;
            return STRING_COMPARATOR.compare(pairA.fName, pairB.fName);
        }
    }

    /**
     * Shared instance used by addVariables to sort the variables for the dialog.
     */
    public final Comparator PAIR_COMPARATOR = new PairComparator();


    /*
     * A simple class holding a string pair.
     */
    class StringPair {
        String fName;
        String fDescription;
    }

}
