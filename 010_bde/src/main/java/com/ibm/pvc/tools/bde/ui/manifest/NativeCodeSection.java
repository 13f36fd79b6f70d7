/*
 * Shows the manifest's Bundle-NativeCode clauses as a two-column table (processor, OS name) and
 * lets the user add, edit and remove clauses. The content provider parses the header into the
 * shared nativeCodes vector the first time the viewer asks for elements, and it parses again after
 * each refresh, because refresh sets the vector back to null. Add, edit and delete change the
 * vector and the viewer, then writeNativeCodes rebuilds the whole header string from the vector
 * and stores it on the bundle. Input-context and model events switch the buttons on or off, and
 * they decide when the table is rebuilt.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.IModelChangedListener;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.bundle.BundlePluginBase;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.TableSection;
import org.eclipse.pde.internal.ui.editor.context.IInputContextListener;
import org.eclipse.pde.internal.ui.editor.context.InputContext;
import org.eclipse.pde.internal.ui.editor.context.InputContextManager;
import org.eclipse.pde.internal.ui.elements.DefaultTableProvider;
import org.eclipse.pde.internal.ui.parts.TablePart;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class NativeCodeSection extends TableSection implements
        IInputContextListener, IModelChangedListener {

    private TableViewer nativeCodeTable;

    /**
     * Parsed clauses in header order, shared with NativeCodeContentProvider; null means "not
     * parsed yet", and the next getElements call fills it from the header.
     */
    private Vector nativeCodes;

    public NativeCodeSection(PDEFormPage page, Composite parent) {
        // The button order fixes the indices used everywhere else: 0 is Add, 1 is Remove, 2 is
        // Edit.
        super(page, parent, (Section.DESCRIPTION), new String[] {
                BdeEclipsePlugin.getResourceString("NativeCodeSection.Add"), BdeEclipsePlugin.getResourceString("NativeCodeSection.Remove"), BdeEclipsePlugin.getResourceString("NativeCodeSection.Edit") });

        // set the section title
        getSection().setText(BdeEclipsePlugin.getResourceString("NativeCodeSection.Title"));
        getSection().setDescription(BdeEclipsePlugin.getResourceString("NativeCodeSection.Description"));

        getTablePart().setEditable(false);
    }

    protected void createClient(Section section, FormToolkit toolkit) {

        Composite container = createClientContainer(section, 2, toolkit);
        // span 2 columns
        createViewerPartControl(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, 2, toolkit);
        // Display table 
        nativeCodeTable = ((TablePart) getTablePart()).getTableViewer();

        Table table = nativeCodeTable.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        
        // set the width of the 'processor' and 'osname' columns
        TableColumn processorColumn;
        TableLayout tableLayout =  new TableLayout();
        table.setLayout(tableLayout);
        
        processorColumn = new TableColumn(table, SWT.NONE);
        processorColumn.setText(BdeEclipsePlugin.getResourceString("NativeCodeSection.ProcessorColumn"));
        // Both columns have equal weight and a 200-pixel minimum; only the processor column can be
        // resized by the user.
        tableLayout.addColumnData(new ColumnWeightData(1, 200, true));
        
        TableColumn osNameColumn = new TableColumn(table, SWT.NONE);
        osNameColumn.setText(BdeEclipsePlugin.getResourceString("NativeCodeSection.OSNameCloumn"));
        tableLayout.addColumnData(new ColumnWeightData(1, 200, false));
        
        // The providers must be in place before initialize calls setInput, because setInput makes
        // the viewer call getElements, which parses the header.
        nativeCodeTable.setContentProvider(new NativeCodeContentProvider(this));
        nativeCodeTable.setLabelProvider(new NativeCodeLabelProvider(this));
        nativeCodeTable.setSorter(new ViewerSorter());
        
        toolkit.paintBordersFor(container);
        
        section.setClient(container);
        
        initialize();
    }

    protected void selectionChanged(IStructuredSelection selection) {
        Object[] selectedItems = selection.toArray();
        // Remove works on any non-empty selection, but Edit opens a dialog for one clause, so it
        // is enabled only when exactly one row is selected.
        getTablePart().setButtonEnabled(1, selectedItems.length > 0);
        getTablePart().setButtonEnabled(2, selectedItems.length == 1);
    }

    protected void buttonSelected(int index) {
        if (index == 0) { 
	        handleAdd();
        } else if (index == 1) {
            handleDelete();
        } else if (index == 2) {
            handleEdit();
        }
    }

    /**
     * Opens the clause dialog filled from the selected clause; on OK the original is removed from
     * the vector and the header is written, then the updated clause is appended and the header is
     * written again, so the edited clause moves to the end of the header.
     */
    private void handleEdit() {
        // Only one element is active at a time, so just grab the first one in the selection
        NativeCodeObject origNativeCodeObj = (NativeCodeObject) ((IStructuredSelection) nativeCodeTable.getSelection()).getFirstElement();

        IPluginModelBase base = (IPluginModelBase) getPage().getModel();
        IProject project = base.getUnderlyingResource().getProject();
        NativeCodeClauseDialog dialog = new NativeCodeClauseDialog(getPage().getSite().getShell(), origNativeCodeObj, project);
        dialog.create();
        dialog.getShell().setText(BdeEclipsePlugin.getResourceString("NativeCodeSection.ClauseDialogTitle"));
        SWTUtil.setDialogSize(dialog, 400, 350);
        
        if (dialog.open() == Dialog.OK) {
        	// Update the changes on the native code clause.
        	NativeCodeObject updatedNativeCodeObj = dialog.getNativeCodeObject();
        	
        	// Remove the original object
        	removeNativeCodes(new Object[] { origNativeCodeObj });
        	
        	// Add the updated object
            addNativeCode(updatedNativeCodeObj);
        }
    }
    
    private void handleDelete() {
        // Removes the selected rows from the viewer first, then from the vector, and rewrites the
        // header.
        Object[] selectedNativeCodes = ((IStructuredSelection) nativeCodeTable.getSelection()).toArray();

        // Remove the native code objects from the table.
        nativeCodeTable.remove(selectedNativeCodes);
        
        // Remove the native code objects from the bundle
        removeNativeCodes(selectedNativeCodes);
    }
    
    /**
     * Removes the native code objects in the list from the native code vector
     * and writes the changes.
     * 
     * @param nativeCodesToRemove The list of native code objects to remove
     */
    private void removeNativeCodes(Object[] nativeCodesToRemove) {
       // Remove the native code objects from the bundle
        for (int i = 0; i < nativeCodesToRemove.length; i++) {
            NativeCodeObject selectedNativeCodeObject = (NativeCodeObject) nativeCodesToRemove[i];
			// Matches by equals and removes only the first match for each selected object; the
			// break also stops the loop before the shifted indices after remove could be misread.
			for (int j = 0; j < nativeCodes.size(); j++) {
				NativeCodeObject vectorObj = (NativeCodeObject) nativeCodes.get(j);
				if (vectorObj.equals(selectedNativeCodeObject)) {
					nativeCodes.remove(j);
					break;
				}
			}
        }
        
        // The header is rewritten once, after all removals.
        writeNativeCodes();
    }

    private void handleAdd() {


        IPluginModelBase base = (IPluginModelBase) getPage().getModel();
        IProject project = base.getUnderlyingResource().getProject();
        // A null clause makes the dialog start empty, for a new clause.
        NativeCodeClauseDialog dialog = new NativeCodeClauseDialog(getPage().getSite().getShell(), null, project);
        dialog.create();
        dialog.getShell().setText(BdeEclipsePlugin.getResourceString("NativeCodeSection.ClauseDialogTitle"));
        SWTUtil.setDialogSize(dialog, 400, 350);
        if (dialog.open() == Dialog.OK) {
        	NativeCodeObject newNativeCodeObject = dialog.getNativeCodeObject();
        	
        	// Clauses that the dialog returns as null are ignored.
        	if (newNativeCodeObject != null) {
                addNativeCode(newNativeCodeObject);
        	}
        }
    }

    /**
     * Appends to the end of both the vector and the viewer, so the clause goes last in the header;
     * the vector must already have been built by getElements.
     */
    public void addNativeCode(NativeCodeObject codeObject) {
        // Add new library to table
        nativeCodes.add(codeObject);
        nativeCodeTable.add(codeObject);

        // Add new library to bundle
        writeNativeCodes();
    }

    /**
     * Returns null when the model is not bundle based; writeNativeCodes and the content provider
     * then do nothing.
     */
    private BundlePluginBase getPluginBase() {
        IPluginModelBase model = (IPluginModelBase) getPage().getModel();
        if (model.getPluginBase() instanceof BundlePluginBase) {
            return (BundlePluginBase) model.getPluginBase();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the whole header from the vector. For example, a clause with files lib/a.so and
     * lib/b.so, processor x86, osname Linux and osversion 2.6 becomes
     * lib/a.so;lib/b.so;processor=x86;osname=Linux;osversion="2.6". A repeated attribute is
     * written once per value; osversion and selection-filter are quoted, and language is skipped
     * when null. A null vector writes an empty header.
     */
    private void writeNativeCodes() {
        BundlePluginBase pluginBase = getPluginBase();
        if (pluginBase == null) {
            return;
        }
        IBundle bundle = pluginBase.getBundle();
        if (bundle != null) {
            StringBuffer sb = new StringBuffer();
            if (nativeCodes != null) {
                for (int i = 0; i < nativeCodes.size(); i++) {
				NativeCodeObject nativeCodeObj = (NativeCodeObject) nativeCodes.get(i);
				String[] fileNames = nativeCodeObj.getFileNames();
				for (int j = 0; j < fileNames.length; j++) {
                        sb.append(fileNames[j]);
                        if (j != fileNames.length - 1) {
                            sb.append(";");
                        }
				}
				String[] processorStrs = nativeCodeObj.getProcessor();
				for (int j = 0; j < processorStrs.length; j++) {
                        sb.append(";processor=");
                        sb.append(processorStrs[j]);
				}
				String[] osNameStrs = nativeCodeObj.getOsName();
				for (int j = 0; j < osNameStrs.length; j++) {
                        sb.append(";osname=");
                        sb.append(osNameStrs[j]);
                    }
				String osVersion = nativeCodeObj.getOsVersion();
				if (osVersion != null )
				{
					sb.append(";osversion=\"");
					sb.append(osVersion);
					sb.append("\"");
				}
				String selectionFilter = nativeCodeObj.getSelectionFilter();
				if ( selectionFilter != null )
				{
					sb.append(";selection-filter=\"");
					sb.append(selectionFilter);
					sb.append("\"");
            }
				String[] languageStr = nativeCodeObj.getLanguage();
				if (languageStr != null && languageStr.length != 0) {
					for (int j = 0; j < languageStr.length; j++) {
						sb.append(";language=");
						sb.append(languageStr[j]);
                    }
                }

                // The comma goes only between clauses; the line separator and leading space make
                // the next clause a manifest continuation line.
                if (i < nativeCodes.size() - 1) {
                    sb.append(",");
                    sb.append(System.getProperty("line.separator"));
                    sb.append(" ");
                }
            }
            }
            // Finally, write the header
            bundle.setHeader("Bundle-NativeCode",  sb.toString());
        }
    }

    /**
     * setInput triggers the first parse; after that, the section listens for input contexts being
     * added or removed. Add is enabled only in bundle mode, where the section also listens to the
     * bundle model. Remove and Edit start disabled until something is selected.
     */
    public void initialize() {
        IPluginModelBase model = (IPluginModelBase) getPage().getModel();
        nativeCodeTable.setInput(model.getPluginBase());
        InputContextManager manager = getPage().getPDEEditor().getContextManager();
        if (manager != null) {
            manager.addInputContextListener(this);
        }
        if (isBundleMode()) {
            getBundleModel().addModelChangedListener(this);
            getTablePart().setButtonEnabled(0, true);
        } else {
            getTablePart().setButtonEnabled(0, false);
        }
        getTablePart().setButtonEnabled(1, false);
        getTablePart().setButtonEnabled(2, false);
    }

    public void modelChanged(IModelChangedEvent event) {
        // A WORLD_CHANGED event only marks the section stale, so the rebuild waits; any other
        // change rebuilds the table at once.
        if (event.getChangeType() == IModelChangedEvent.WORLD_CHANGED) {
            // Don't refresh the section now, just mark it stale.
            markStale();
        } else {
            refresh();
        }
    }

    /**
     * Setting the vector to null makes the viewer refresh parse the header again, so the table and
     * the vector reflect the header's current text rather than earlier edits.
     */
    public void refresh() {
        // Clean up first
    	nativeCodes = null;

        nativeCodeTable.refresh();
        super.refresh();
    }

    /**
     * Turning bundle mode on enables only Add and starts listening to the model. Turning it off
     * stops listening, disables every button, and empties both the viewer and the vector.
     */
    private void bundleModeChanged(IBundleModel model, boolean onOff) {
        if (onOff) {
            getTablePart().setButtonEnabled(0, true);
            getTablePart().setButtonEnabled(1, false);
            getTablePart().setButtonEnabled(2, false);
            model.addModelChangedListener(this);
        } else {
            model.removeModelChangedListener(this);
            getTablePart().setButtonEnabled(0, false);
            getTablePart().setButtonEnabled(1, false);
            getTablePart().setButtonEnabled(2, false);
            if (nativeCodes.size() > 0) {
                Object[] nativeCodeObejcts = nativeCodes.toArray();
                nativeCodeTable.remove(nativeCodeObejcts);
                nativeCodes.removeAllElements();
            }
        }
    }

    public void contextAdded(InputContext context) {
        // Only the "bundle-context" context matters, the same id that getBundleModel looks up.
        if (context.getId().equals("bundle-context")) {
            IBundleModel model = (IBundleModel) context.getModel();
            bundleModeChanged(model, true);
        }
    }

    public void contextRemoved(InputContext context) {
        if (context.getId().equals("bundle-context")) {
            IBundleModel model = (IBundleModel) context.getModel();
            bundleModeChanged(model, false);
        }
    }

    /**
     * Monitored files are ignored, and removal always reports false.
     */
    public void monitoredFileAdded(IFile monitoredFile) {
    }

    public boolean monitoredFileRemoved(IFile monitoredFile) {
        return false;
    }

    private boolean isBundleMode() {
        return getPage().getModel() instanceof IBundlePluginModelBase;
    }

    static class NativeCodeContentProvider extends DefaultTableProvider {

        final NativeCodeSection section;

        NativeCodeContentProvider(NativeCodeSection section) {
            this.section = section;
        }

        /**
         * Builds the vector lazily, so the first call after construction or after refresh parses
         * the header.
         */
        public Object[] getElements(Object obj) {
            // If there is no native codes built, create them now.
            if (section.nativeCodes == null) {
                createNativeCodeObjects();
            }
            return section.nativeCodes.toArray();
        }

        /**
         * The vector is assigned before any early return, so getElements gets an empty array when
         * the model has no bundle or no header. It also gets an empty array when parseHeader
         * fails, because the failure is logged before any clause is added.
         */
        private void createNativeCodeObjects() {
            // Create new library vector.
            section.nativeCodes = new Vector();
            BundlePluginBase pluginBase = section.getPluginBase();
            if (pluginBase == null) {
                return;
            }
            IBundle bundle = pluginBase.getBundle();
            if (bundle != null) {
                try {
                    String nativeCodeStr = bundle.getHeader(Constants.BUNDLE_NATIVECODE);

                    // Exit if header doesn't exist
                    if (nativeCodeStr == null || nativeCodeStr.trim().equals("")) {
                        return;
                    }
                    
                    // Get the array of native elements
                    ManifestElement[] nativeElements = ManifestElement.parseHeader(Constants.BUNDLE_NATIVECODE, nativeCodeStr);

                    // Each ManifestElement is one comma-separated clause of the header.
                    for (int i = 0; i < nativeElements.length; i++) {

                    	// Parse the native native filenames
                    	String nativeFileNameStr = nativeElements[i].getValue();
                        // A clause's value holds all of its paths joined by ";", for example
                        // lib/a.so;lib/b.so, and this splits them back into two file names; an
                        // empty value leaves fileNames null.
                        StringTokenizer tokens = new StringTokenizer(nativeFileNameStr, ";");
                        String[] fileNames = null;
                        
                        if ( tokens.countTokens() != 0) {
                        	fileNames = new String[tokens.countTokens()];
                        	int j = 0;
                        	while (tokens.hasMoreTokens()) {
                        		fileNames[j] = tokens.nextToken();
                        		j++;
                        	}
                        }

                        // getAttributes gathers every value of a repeated attribute, so a clause
                        // with two osname entries yields a two-element array; it returns null when
                        // the attribute is absent.
                        String [] osNames = nativeElements[i].getAttributes("osname");
                        String[] processors = nativeElements[i].getAttributes("processor");
                        String[] languages = nativeElements[i].getAttributes("language");
                        String osVersion = nativeElements[i].getAttribute("osversion");
                        String selectionFilter = nativeElements[i].getAttribute("selection-filter");
                        
                        //Create new native code object.
                        NativeCodeObject newNativeCode = new NativeCodeObject(processors, osNames, osVersion, selectionFilter, languages, fileNames);
                        // Insert into the vector
                        section.nativeCodes.add(newNativeCode);
                    }
                } catch (BundleException be) {
                    BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1015E"), be);
                }
            }
        }
    }


    /**
     * Column 0 shows the processor text, and any other column shows the OS-name text.
     */
    static class NativeCodeLabelProvider extends LabelProvider implements ITableLabelProvider {

        final NativeCodeSection section;

        NativeCodeLabelProvider(NativeCodeSection section) {
            this.section = section;
        }

        public String getColumnText(Object obj, int col) {
			if (col == 0) {
				return ((NativeCodeObject) obj).showProcessorString();
			} else {
				return ((NativeCodeObject) obj).showOsNameString();
			}
        }

        public Image getColumnImage(Object obj, int index) {
            return null;
        }

        /**
         * getText joins the processor and OS-name texts; the viewer's ViewerSorter sorts rows by
         * this string.
         */
        public String getText(Object element) {
			return (((NativeCodeObject) element).showProcessorString()) + 
			       (((NativeCodeObject) element).showOsNameString());
        }
    }

    /**
     * Builds the context menu from the editor contributor's actions.
     */
    protected void fillContextMenu(IMenuManager manager) {
        getPage().getPDEEditor().getContributor().contextMenuAboutToShow(manager);
    }

    /**
     * Stops listening to the bundle model if a bundle context still exists, then runs the base
     * class cleanup.
     */
    public void dispose() {
        IBundleModel bundleModel = getBundleModel();
        if (bundleModel != null)
            bundleModel.removeModelChangedListener(this);
        super.dispose();
    }

    /**
     * Returns null when the editor has no context manager or no "bundle-context" context.
     */
    IBundleModel getBundleModel() {
        InputContextManager manager = getPage().getPDEEditor().getContextManager();
        if (manager == null) {
            return null;
        }
        InputContext context = manager.findContext("bundle-context");
        return (context != null) ? (IBundleModel) context.getModel() : null;
    }

    /**
     * Sends the workbench Delete action to handleDelete and returns true to mark it handled; any
     * other action id returns false.
     */
    public boolean doGlobalAction(String actionId) {
        if (actionId.equals(ActionFactory.DELETE.getId())) {
            handleDelete();
            return true;
        }
        return false;
    }

}
