/*
 * Builds an export wizard page where the user checks workspace files and folders, picks a storage
 * server from a table filled from BdePlugin.fServerDelegateManager, and uploads the checked files
 * to the URL in a text field. createControl wires the widgets: a table selection writes the URL
 * text, and every change of that text runs handleEvent, which may clear the table selection and
 * sets page completion from the URL being non-empty. The Add, Delete and Edit buttons keep the
 * table rows and the manager's server list in step. finish needs createControl to have run; it
 * recreates fExportProblems, flattens the checked resources into file and destination pairs,
 * uploads each pair and shows any collected statuses.
 */
package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.repository.StorageServerDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.util.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.TypeFilteringDialog;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.ide.dialogs.ResourceTreeAndListGroup;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Wizard page that registers itself as the Modify listener of the URL text, so its handleEvent
 * runs on each keystroke and each programmatic setText.
 */
public class FileStorageServerExportWizardPage extends WizardPage implements
        Listener {
    
    /**
     * Selection passed in by the wizard; when non-null, createControl pre-checks its resources in
     * the resource group.
     */
    private IStructuredSelection initialResourceSelection; 
    /**
     * Status code put on every error Status that finish builds from a caught exception.
     */
    private static final int EXPORT_INTERNAL_ERROR = 4001;
    
    private IProject[] fProject = null;
    /**
     * Problems of one export run, created fresh at the start of finish;
     * getSelectedFilePathStructure and exportChildren add to it on CoreException, so they must
     * only run after finish has created it.
     */
    private MultiStatus fExportProblems;
    /**
     * Tree and list of workspace resources whose white-checked items are the export input.
     */
    ResourceTreeAndListGroup resourceGroup;
    
    
    // options group
    private Button overwriteExistingFilesButton;
    /**
     * The two radios decide the destination path of each file: this one keeps the full workspace
     * path, the other keeps only the path below the checked item.
     */
    private Button createCompletedDirectoryButton;
    private Button createSelectionOnlyButton;
    
    /**
     * Rows are StorageServerEntry objects added one by one with add, not through an input object.
     */
    private TableViewer tableViewer;
    private Button fAddButton;
    private Button fDeleteButton; 
    private Button fEditButton;
    /**
     * Holds the upload target; finish parses it as a URL and validateTargetGroup only requires it
     * to be non-blank.
     */
    private Text fFullUrlText;    

    /**
     * File extensions chosen in the type dialog; passed back to that dialog as its initial
     * selection and replaced only when the dialog returns a result.
     */
    private List selectedTypes = new ArrayList();
    
    private List tableData = new ArrayList();
    /**
     * Order must match the column index used when the table columns are built: name, domain, port,
     * path.
     */
    private final String [] columnHeaders = { 
            UIExportMessages.getString("FileStorageServerExportWizardPage.ServerName.column"), //$NON-NLS-1$
            UIExportMessages.getString("FileStorageServerExportWizardPage.Domain.column"), //$NON-NLS-1$
            UIExportMessages.getString("FileStorageServerExportWizardPage.Port.column"), //$NON-NLS-1$
            UIExportMessages.getString("FileStorageServerExportWizardPage.Path.column") //$NON-NLS-1$
    }; 

    public FileStorageServerExportWizardPage(IProject[] project, IStructuredSelection sel) {
        super("FileStorageServerExport"); //$NON-NLS-1$
        fProject = project;
        initialResourceSelection = sel;
        // The page stays incomplete until handleEvent sees a non-empty URL.
        setPageComplete(false);
        setTitle(UIExportMessages.getString("FileStorageServerExportWizardPage.title")); //$NON-NLS-1$
        setDescription(UIExportMessages.getString("FileStorageServerExportWizardPage.description")); //$NON-NLS-1$
    }

    /**
     * Builds the page top to bottom. The order matters: setupBasedOnInitialSelections needs
     * resourceGroup from createResourceGroup, and setWidgetEnablements reads the row count that
     * initWidgetValues has just added.
     */
    public void createControl(Composite parent) {
            
        Composite composite= new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setFont(parent.getFont());

        createResourceGroup(composite);
        createButtonsGroup(composite);
        createTargetsGroup (composite);        
        createOptionsGroup(composite);
        
        if (initialResourceSelection != null)
            setupBasedOnInitialSelections();

        initWidgetValues ();
        setWidgetEnablements();        
        setControl(composite);
    }
    
    /**
     * Creates the checkbox tree and file list; the roots are the open projects of the workspace,
     * and a closed project is left out of the roots.
     */
    private void createResourceGroup (Composite parent) {
        List initialSelection = new ArrayList();
        
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        
        for (int i=0; i<projects.length; i++) {
            if (projects[i].isOpen())
                initialSelection.add(projects[i]);
        }
        
        // The tree provider keeps only folder and project members and the list provider only
        // files, so folders appear in the tree and their files in the list beside it.
        resourceGroup = new ResourceTreeAndListGroup(
                parent,                                   //parent control
                initialSelection,                         //initial root selection
                getResourceProvider(IResource.FOLDER | IResource.PROJECT),   //tree content provider
                WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(),     //tree label provider
                getResourceProvider(IResource.FILE),   //list content provider
                WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(),     //list label provider
                SWT.NONE,                                 //style
                DialogUtil.inRegularFontMode(parent))     //use height hint
        {
            private CheckboxTreeViewer treeViewer;

            public CheckboxTreeViewer getTreeViewer() {
                return treeViewer;
            }
        };      
    }
    
    /**
     * Setup this widget's state based on the initial selections the user made in the UI.
     */
    protected void setupBasedOnInitialSelections ()
    {
        // A file is checked in the list and any other resource in the tree; an element that is not
        // an IResource fails the cast, the exception is swallowed and that element is skipped.
        Iterator resources = initialResourceSelection.iterator();
        
        while (resources.hasNext())
        {
            try {
                IResource next = (IResource) resources.next();
                if (next.getType() == IResource.FILE) {
                    resourceGroup.initialCheckListItem(next);
                }
                else {
                    resourceGroup.initialCheckTreeItem(next);
                }
            }
            catch (Exception e) {} // empty catch ok
        }
    }    
    
    /**
     * Row of three push buttons: choose file types, check all, uncheck all.
     */
    private void createButtonsGroup (Composite parent)
    {
        Composite buttonsGroup = new Composite (parent, SWT.NONE);
        buttonsGroup.setFont(parent.getFont());

        GridLayout layout = new GridLayout();
        // The count starts at 3 and each of the three buttons below adds one, ending at 6
        // equal-width columns for three buttons.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = true;
        buttonsGroup.setLayout(layout);
        buttonsGroup.setLayoutData(new GridData(
        		GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.VERTICAL_ALIGN_FILL));
        
        // select type button
        ((GridLayout) buttonsGroup.getLayout()).numColumns++;
        Button selectTypesButton = new Button(buttonsGroup, SWT.PUSH);
        selectTypesButton.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        selectTypesButton.setData(new Integer(20));        
        selectTypesButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.selectTypes.label")); //$NON-NLS-1$        
        SelectionAdapter listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectTypesButtonPressed();
            }
        };
        selectTypesButton.addSelectionListener(listener);
        
        // select all button
        ((GridLayout) buttonsGroup.getLayout()).numColumns++;
        Button selectButton = new Button(buttonsGroup, SWT.PUSH);
        selectButton.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        // The dialog button id is kept in the widget data; the button's action is the listener
        // below, which checks every item through resourceGroup.
        selectButton.setData(new Integer(IDialogConstants.SELECT_ALL_ID));
        selectButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.selectAll.label")); //$NON-NLS-1$
        listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resourceGroup.setAllSelections(true);
            }
        };
        selectButton.addSelectionListener(listener);

        // deselect all button
        ((GridLayout) buttonsGroup.getLayout()).numColumns++;
        Button deselectButton = new Button(buttonsGroup, SWT.PUSH);
        deselectButton.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        deselectButton.setData(new Integer(IDialogConstants.DESELECT_ALL_ID));        
        deselectButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.deselectAll.label")); //$NON-NLS-1$
        listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resourceGroup.setAllSelections(false);
            }
        };
        deselectButton.addSelectionListener(listener);
    }
    
    /**
     * Builds a two-column area with a label spanning both columns, the server table on the left
     * and the Add, Delete and Edit buttons stacked on the right, followed by a separate URL row.
     */
    private void createTargetsGroup (Composite parent) {
        
    	PixelConverter converter= new PixelConverter(parent);
        Composite composite = new Composite (parent, SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(
                GridData.FILL_BOTH));
        
        Label l = new Label (composite, SWT.NONE);
        l.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.FileStorageServers.label")); //$NON-NLS-1$
        GridData data = new GridData();
        data.horizontalSpan = 2;
        l.setLayoutData(data);
        
        {        	
	        // Fixed pixel widths of the four columns, in columnHeaders order, added to the
	        // TableLayout in the same order.
	        int headerPixelWidth = 100;
	        int domainPixelWidth = 140;
	        int portPixelWidth = 60;
	        int pathPixelWidth = 220;
	        
	        // SWT.SINGLE allows one selected row at most, which displayFullURL and editServer rely
	        // on when they read only the first selected item.
	        Table table = new Table (composite,
	                SWT.SINGLE
	                | SWT.FULL_SELECTION
	                | SWT.V_SCROLL
	                | SWT.H_SCROLL
	                | SWT.BORDER); 
	        
	        TableLayout tableLayout = new TableLayout();
	        table.setLayout(tableLayout);
	        table.setLinesVisible(true);
	        table.setHeaderVisible(true);

	        ColumnPixelData column0Layout = new ColumnPixelData(headerPixelWidth);
	        tableLayout.addColumnData(column0Layout);
	        TableColumn col0 = new TableColumn (table, SWT.NONE);
	        col0.setText(columnHeaders[0]); 

	        ColumnPixelData column1Layout = new ColumnPixelData(domainPixelWidth);
	        tableLayout.addColumnData(column1Layout);
	        TableColumn col1 = new TableColumn (table, SWT.NONE);
	        col1.setText(columnHeaders[1]); 
	        
	        ColumnPixelData column2Layout = new ColumnPixelData(portPixelWidth);
	        tableLayout.addColumnData(column2Layout);
	        TableColumn col2 = new TableColumn (table, SWT.NONE);
	        col2.setText(columnHeaders[2]); 	        

	        ColumnPixelData column3Layout = new ColumnPixelData(pathPixelWidth);
	        tableLayout.addColumnData(column3Layout);
	        TableColumn col3 = new TableColumn (table, SWT.NONE);
	        col3.setText(columnHeaders[3]); 	        

	        tableViewer = new TableViewer (table);
	        tableViewer.setContentProvider(new StorageServerContentProvider ());
	        tableViewer.setLabelProvider(new StorageServerLabelProvider());

	        data = new GridData(GridData.FILL_BOTH);
	        // The table is given about 12 text lines of height, converted to pixels with the
	        // parent's font.
	        data.heightHint = converter.convertHeightInCharsToPixels(12);
	        
	        tableViewer.getTable().setLayoutData(data);
	        // Selecting a row rebuilds the URL text from that row, which in turn fires handleEvent
	        // through the Modify listener.
	        tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                displayFullURL();
	            }
	        });
        }

        // Server buttons
        {
	        Composite buttonComposite = new Composite(composite, SWT.NONE);
	        buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	        GridLayout bcLayout = new GridLayout();
	        bcLayout.marginHeight = 0;
	        bcLayout.marginWidth = 0;
	        buttonComposite.setLayout(bcLayout);
	        
	        fAddButton = new Button (buttonComposite, SWT.PUSH);
	        fAddButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.AddServer.label")); //$NON-NLS-1$	 
	        fAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        fAddButton.addListener(SWT.Selection, new Listener () {
	            public void handleEvent(Event e) {
	                addServer();
	            }
	        });        
	             
	        fDeleteButton = new Button (buttonComposite, SWT.PUSH);
	        fDeleteButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.DeleteServer.label")); //$NON-NLS-1$	 
	        fDeleteButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        fDeleteButton.addListener(SWT.Selection, new Listener () {
	            public void handleEvent(Event e) {
	                deleteServer();
	            }
	        });  
	        
	        fEditButton = new Button (buttonComposite, SWT.PUSH);
	        fEditButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.EditServer.label")); //$NON-NLS-1$	 
	        fEditButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        fEditButton.addListener(SWT.Selection, new Listener () {
	            public void handleEvent(Event e) {
	                editServer();
	            }
	        }); 
        }
        
        // Location group
        {
	        // Created on parent rather than on the two-column composite, so the URL row sits below
	        // the table and buttons at full width.
	        Composite locationGroup = new Composite (parent, SWT.NONE);
	        layout = new GridLayout();
	        layout.numColumns = 2;
	        locationGroup.setLayout(layout);
	        locationGroup.setLayoutData(new GridData(
	                GridData.FILL_HORIZONTAL));
	        
	        l = new Label (locationGroup, SWT.NONE);
	        l.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.FullURL.label")); //$NON-NLS-1$
	        fFullUrlText = new Text (locationGroup, SWT.BORDER);
	        fFullUrlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        // The page itself is the Modify listener, so every edit runs handleEvent and
	        // recomputes page completion.
	        fFullUrlText.addListener(SWT.Modify, this);
        }        
    }
    
    /**
     * Create the export options specification widgets.
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    private void createOptionsGroup(Composite parent) {
        // Radio buttons in the same group exclude each other; the selection-only radio starts
        // selected, so by default destinations are relative to the checked item.
        Group optionsGroup = new Group(parent, SWT.NONE);
        optionsGroup.setLayout(new GridLayout());
        optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        optionsGroup.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.OptionsGroup.label")); //$NON-NLS-1$
        
        // create directory structure radios
        createSelectionOnlyButton = new Button (optionsGroup, SWT.RADIO | SWT.LEFT);
        createSelectionOnlyButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.CreateSelectedFolderOnly.label")); //$NON-NLS-1$
        createSelectionOnlyButton.setSelection(true);
        
        createCompletedDirectoryButton = new Button(optionsGroup, SWT.RADIO | SWT.LEFT);
        createCompletedDirectoryButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.CreateCompleteFolderStructure.label")); //$NON-NLS-1$
        createCompletedDirectoryButton.setSelection(false);

        // overwrite existing files check box
        overwriteExistingFilesButton = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
        overwriteExistingFilesButton.setText(UIExportMessages.getString("FileStorageServerExportWizardPage.OverwriteExistingFiles.label")); //$NON-NLS-1$                
    }
    
    /**
     * Edit and Delete are enabled only while the table has at least one row; addServer and
     * deleteServer call this after changing the row count.
     */
    private void setWidgetEnablements ()
    {
        fEditButton.setEnabled (tableViewer.getTable().getItemCount() != 0);
        fDeleteButton.setEnabled (tableViewer.getTable().getItemCount() != 0);
    }
    
    // The first entry of the server delegate list is skipped.
    private void initWidgetValues () 
    {           
        // Each remaining delegate becomes a table row with its int port turned into a String,
        // since StorageServerEntry keeps the port as text.
        Vector lst = BdePlugin.fServerDelegateManager.getServerDelegateList();
                
        for(int i = 1; i < lst.size(); i++) {
            StorageServerDelegate del = (StorageServerDelegate)lst.get(i);
            StorageServerEntry entry = new StorageServerEntry ();
            entry.setServerName (del.getName());
            entry.setDomain(del.getHost());
            entry.setPort(new Integer(del.getPort()).toString());
            entry.setPath (del.getPath());
            entry.setProtocol (del.getProtocol());
                        
            tableViewer.add(entry);
        }            
    }
    
    /**
     * Rebuilds the URL from the one selected row as protocol, "://", domain, ":", port, "/" and
     * path. A single leading slash of the path is turned into a space and trimmed away, so a path
     * "/up" becomes "up" and the port and path are joined by exactly one slash.
     */
    final void displayFullURL ()    
    {
        StorageServerEntry entry = (StorageServerEntry) tableViewer.getTable().getSelection()[0].getData();
    
        String protocol = "";
        String domain = "";
        String port = "";
        String path = "";
        
        entry.getServerName();
        domain = entry.getDomain();
        port = entry.getPort();
        path = entry.getPath();

        if (path.indexOf("/")==0)
           path = path.replaceFirst("/"," ").trim();
        
        protocol = entry.getProtocol();
        String url = protocol + "://" + domain + ":" + port + "/" + path;
        // setText fires the Modify listener, so handleEvent sees a URL that matches the selected
        // row and keeps the selection.
        fFullUrlText.setText(url);
    }
    
    /**
     * Opens the add-server wizard modally on the workbench shell; only an OK result changes
     * anything.
     */
    private void addServer() 
    {
        AddStorageServerWizard wizard= new AddStorageServerWizard ();
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();      
        WizardDialog dialog= new WizardDialog(shell, wizard);
        int result= dialog.open();
        
        if (result == WizardDialog.OK) {
            StorageServerEntry entry = wizard.getServerInfo();
            // The row is added before the delegate is registered; if addRemoteServer throws, the
            // exception is logged and the row stays in the table.
            tableViewer.add(entry);
            
            // The port text is turned into an int for the delegate.
            StorageServerDelegate del = new StorageServerDelegate (entry.getServerName(), entry.getDomain(), new Integer(entry.getPort()).intValue(), entry.getPath(), entry.getProtocol());
                                 
            try {
                BdePlugin.fServerDelegateManager.addRemoteServer(del);
            } catch (Exception e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0049E"),e);
            }
            setWidgetEnablements();            
        }
    }
    
    /**
     * Removes the selected row and its matching delegate; with nothing selected the index is -1
     * and only the button states are refreshed.
     */
    private void deleteServer ()
    {
        int index = tableViewer.getTable().getSelectionIndex();
        
        if (index > -1) {
            
            StorageServerEntry entry = (StorageServerEntry) tableViewer.getTable().getItem(index).getData();   
            
            // The delegate is looked up by all five values of the row (name, domain, port, path,
            // protocol) before the row is removed, because the row's data is needed for the
            // lookup.
            StorageServerDelegate del = BdePlugin.fServerDelegateManager.findServer(
                    entry.getServerName(),
                    entry.getDomain(),
                    new Integer(entry.getPort()),
                    entry.getPath(),
                    entry.getProtocol());
                      
            // The row is removed through the SWT table by index, and the manager is updated
            // afterwards; a failure there is logged and the row stays removed.
            tableViewer.getTable().remove(index);            
            try {
                BdePlugin.fServerDelegateManager.removeRemoteServer(del);
            } 
            catch (Exception e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0050E"),e);
            }
        }
        
        setWidgetEnablements();
    }
    
    /**
     * Edits the selected server through the same wizard, preset with the row's entry; with no
     * selection it returns at once.
     */
    private void editServer ()
    {
        if (tableViewer.getTable().getSelectionIndex() < 0)
            return;
        
        int index = tableViewer.getTable().getSelectionIndex();        
        StorageServerEntry entry = (StorageServerEntry) tableViewer.getTable().getSelection()[0].getData();
        
        // The original delegate is found from the entry's values before the wizard opens, so the
        // lookup uses the values as they were before editing.
        StorageServerDelegate originalDel = BdePlugin.fServerDelegateManager.findServer(
                entry.getServerName(),
                entry.getDomain(),
                new Integer(entry.getPort()),
                entry.getPath(),
                entry.getProtocol());
        
        AddStorageServerWizard wizard= new AddStorageServerWizard (entry);
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();      
        WizardDialog dialog= new WizardDialog(shell, wizard);
        int result= dialog.open();
        
        // On OK the old delegate is removed and a new one built from the edited values is added,
        // inside one try, so any exception from either step is only logged. On cancel neither the
        // table nor the manager changes.
        if (result == WizardDialog.OK) {
            try {
                BdePlugin.fServerDelegateManager.removeRemoteServer(originalDel);
                StorageServerEntry modifiedEntry = wizard.getServerInfo();
                // Passing null as the properties refreshes every label of the row that shows
                // modifiedEntry.
                tableViewer.update(modifiedEntry, null);
                
                StorageServerDelegate del = new StorageServerDelegate (
                        modifiedEntry.getServerName(),
                        modifiedEntry.getDomain(),
                        new Integer(modifiedEntry.getPort()).intValue(),
                        modifiedEntry.getPath(),
                        modifiedEntry.getProtocol());
                
                BdePlugin.fServerDelegateManager.addRemoteServer(del);
            }
            catch (Exception e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0051E"),e);
            }
        }
    }

    /**
     * Returns a content provider for resources that returns as children
     * only the members whose type matches the given resource type mask.
     */
    private ITreeContentProvider getResourceProvider(final int resourceType) {
        // Children are chosen by a bit mask: with IResource.FOLDER | IResource.PROJECT, 2 | 4
        // gives 6; a file member has type 1 and 1 & 6 is 0, so it is left out, while a folder
        // gives 2 & 6 = 2 and is kept.
        return new WorkbenchContentProvider() {
            public Object[] getChildren(Object element) {
                if (element instanceof IContainer) {
                    IResource[] members = null;
                    try {
                        members = ((IContainer) element).members();
                    } catch (CoreException e) {
                        // A container whose members cannot be read shows no children instead of
                        // failing.
                        return new Object[0];
                    }

                    ArrayList directoryChildren = new ArrayList();
                    for (int i = 0; i < members.length; i++) {
                        if ((members[i].getType() & resourceType)>0 ) {
                            directoryChildren.add(members[i]);
                        }
                    }
                    return directoryChildren.toArray();
                }
                // The root input is the ArrayList of open projects built in createResourceGroup;
                // its elements become the top-level tree items.
                if (element instanceof ArrayList) {
                    return ((ArrayList) element).toArray();
                }
                return new Object[0];
            }
        };
    }
    
    /**
     *	Allows the user to select the type to export
     */
    final void selectTypesButtonPressed() {
        Object[] selectedTypes = getResourceTypesToExport();
        if (selectedTypes != null) {
            // The array is copied into a new list, replacing the previous one rather than adding
            // to it.
            this.selectedTypes = new ArrayList(selectedTypes.length);
            for (int i = 0; i < selectedTypes.length; i++) {
                this.selectedTypes.add(selectedTypes[i]);
            }
        } else {
            return;
        }
        updateSelectionsBasedOnSelectedTypes();
    }
    
    /**
     *	Answer the array of resources extension that represent the types the
     *	receiver will export
     */
    protected Object[] getResourceTypesToExport() {
        // The dialog opens with the current extension list pre-selected and returns null when it
        // is cancelled.
        TypeFilteringDialog dialog = new TypeFilteringDialog(getContainer().getShell(), getSelectedTypesToExport());
        dialog.open(); // blocks until it closes
        return dialog.getResult();
    }
    
    /**
     * @return a collection with the String file extensions that will be exported (those that the 
     * exporter can handle). null means unspecified, export everything
     */
    private List getSelectedTypesToExport(){
        return this.selectedTypes;
    }
    
    /**
     * 	Updates the selection and checked states of the file the tree and list based
     * 	on the selected export types.
     */
    private void updateSelectionsBasedOnSelectedTypes() {
		// Rechecks the resources so that only files with a selected extension stay checked. Each
		// checked file that matches is grouped under its parent container; each checked container
		// is walked in depth by the overload below. The map of container to file list is then
		// handed to resourceGroup.updateSelections, all inside a busy cursor.
		final Runnable runnable = new Runnable() {
	        public void run() {
		        Map selectedFiles = new Hashtable();
		        List allWhiteCheckedItems = FileStorageServerExportWizardPage.this.resourceGroup.getAllWhiteCheckedItems();
		        Iterator resources = allWhiteCheckedItems.iterator();
		        while(resources.hasNext()){
		            IResource currentResource = (IResource)resources.next();
		            if(currentResource.getType() == IResource.FILE){
		                if(isExportableExtension(currentResource.getName())){	            
		                    // A fresh list is used for a parent not seen yet; for a known parent
		                    // the existing list is reused, so matching files of one folder
		                    // accumulate under one key.
		                    List selectedFileList = new ArrayList();    
		                    IContainer parent = currentResource.getParent();
		                    if (selectedFiles.containsKey(parent)){
		                        selectedFileList = (List)selectedFiles.get(parent);
		                    }
		                    selectedFileList.add(currentResource);
		                    selectedFiles.put(parent,selectedFileList);
		                }
		            }else{
		            	// A checked resource that is not a file is treated as a container, and all
		            	// of its matching descendants are collected.
		            	FileStorageServerExportWizardPage.this.updateSelectionsBasedOnSelectedTypes(selectedFiles,(IContainer)currentResource);		                
		            }
		        }
		        FileStorageServerExportWizardPage.this.resourceGroup.updateSelections(selectedFiles);
	        }
		};
		// showWhile runs the work synchronously on the UI thread and shows the busy cursor until
		// it returns.
		BusyIndicator.showWhile(getShell().getDisplay(), runnable);
	}
    /**
     * Collects the exportable files of the given container and of its
     * subcontainers into the map, keyed by their container.
     */

    private void updateSelectionsBasedOnSelectedTypes(Map selectedFiles,
            IContainer currentContainer) {
        // Walks one container recursively: subcontainers are visited first as they appear, and the
        // container gets a map entry only when at least one of its direct files matches.
        List newSelectedFiles = new ArrayList();
        boolean addedFiles = false;
        IResource[] members = null;
        try{
            members = currentContainer.members();
        }catch(CoreException e){
            // A container whose members cannot be read is skipped along with everything below it.
            return;
        }
        for(int i = 0; i < members.length; i++){
            IResource currentResource = members[i];
            if(currentResource.getType() == IResource.FILE){
                if(isExportableExtension(currentResource.getName())){
                    addedFiles = true;
                    newSelectedFiles.add(currentResource);			                    
                }
            }else{
            	updateSelectionsBasedOnSelectedTypes(selectedFiles,(IContainer)currentResource);
            }
        }
        if(addedFiles){
            // put replaces any list already stored for this container, for example files added for
            // it by the single-file branch of the runnable.
            selectedFiles.put(currentContainer,newSelectedFiles);
        }
    }
    /**
     * 
     * @param fileName will be checked if its ends in any of the selected extensions
     * @return true if the fileName ends with one of the extensions that is to be exported
     */
    private boolean isExportableExtension(String fileName) {
        // The extension is the text after the last dot and is compared ignoring case: "Plugin.XML"
        // gives "XML" and matches "xml", "archive.tar.gz" gives "gz", and a name without a dot
        // such as "README" never matches.
        if (this.selectedTypes == null) {
            return true;
        }
        
        int lastDotPos = fileName.lastIndexOf(".");
        if(lastDotPos == -1){
            return false;
        }
        String extension = fileName.substring(lastDotPos+1);	        
        Iterator selectedExtensions = this.selectedTypes.iterator();
        while (selectedExtensions.hasNext()) {
            if (extension.equalsIgnoreCase((String)selectedExtensions.next())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the resources that are checked in the resource group.
     */
    private List getWhiteCheckedSelections () {
        return resourceGroup.getAllWhiteCheckedItems();         
    }
    
    /**
     * Handles events for widgets in this page. When the full URL text changes
     * and no longer points to the server selected in the table, the table
     * selection is cleared. The page completion is updated afterwards.
     */    
    public void handleEvent(Event e) {
        
        // Only edits of the URL text are checked; for any event the page completion is recomputed
        // at the end.
        if (e.widget == fFullUrlText) {
            if (tableViewer.getTable().getSelectionIndex() > -1) {
            
                StorageServerEntry entry = (StorageServerEntry) tableViewer.getTable().getSelection()[0].getData();  
                try {
                    URL selectedServerURL = new URL (entry.getProtocol (), entry.getDomain (), new Integer(entry.getPort()).intValue(), "");
                    URL currentURL = new URL (getFullURL().substring(0,getFullURL().lastIndexOf("/")+1));                               
                    URL currentServerURL = new URL (currentURL.getProtocol(), currentURL.getHost(), currentURL.getPort(), "");
                    
                    if (!currentServerURL.equals(selectedServerURL))
                            tableViewer.getTable().deselectAll();                
                }
                catch (MalformedURLException err) {
                    BdePlugin.logError(BdeLogMessages.getString("CWPBD0052E"),err);
                }            
            }  
        }  

        setPageComplete(checkPageCompletion());
    }
    /**
     * Trimmed, so a URL of only spaces counts as empty for validation.
     */
    private String getFullURL () {
        return fFullUrlText.getText().trim (); 
    }
    
    private boolean isOverwriteExistingFiles () {
        return overwriteExistingFilesButton.getSelection();
    }
    
    private boolean isCreateSelectionOnly () {
        return createSelectionOnlyButton.getSelection();
    }  


    /**
     * Validates data in the target group.
     * @return <code>true</code> if the page data is valid, otherwise <code>false</code>
     */
    private boolean validateTargetGroup () {
        // Only emptiness is checked here; a malformed URL is found when finish parses it.
        if (getFullURL().length() == 0)
            return false;  
        return true;
    }  
    
    /**
     * Returns if the page is complete or not based on the page's validation methods.
     * @return <code>true</code> if the page is complete, otherwise <code>false</code>
     */
    private boolean checkPageCompletion () {
        // Page completion depends only on the URL text, not on whether any resource is checked;
        // finish handles the case where nothing is checked.
        return validateTargetGroup();
    }       
    
    /**
     * Return the resource files and their files path.
     * @param List resources
     * @return List with a list of the resource File dest file path with the following form:
     *  list[i][0] = File
     *  list[i][1] = FileDestination
     */
    private List getSelectedFilePathStructure (List resources) {        
        // Flattens the checked resources into two-element lists of the local File and its
        // destination. A checked file keeps its full workspace path, such as "/Proj/src/A.java",
        // or just its name "A.java" in selection-only mode. A checked container is expanded by
        // exportChildren starting from the container's own name.
        List fileResources = new ArrayList ();
        
        for(Iterator resourcesToExport = resources.iterator();resourcesToExport.hasNext();) {
            IResource currentResource = (IResource)resourcesToExport.next();
            if (currentResource.getType() == IResource.FILE) {
                List file = new ArrayList ();
                file.add (currentResource.getLocation().toFile()); // The file
                
                if (!isCreateSelectionOnly()) 
                    file.add(currentResource.getFullPath().toString()); // The destination file path
                else
                    file.add(currentResource.getName());
                
                fileResources.add(file);
            }
            else {
                try {                                        
                    // A container whose members cannot be read adds its CoreException status to
                    // fExportProblems, and the other resources are still processed.
                    exportChildren(((IContainer)currentResource).members(), new Path(currentResource.getName()), fileResources);                   
                } catch (CoreException e) {
                    fExportProblems.add(e.getStatus());
                }  
            }
        }
        return fileResources;        
    }

    /**
     * Recursive helper that appends a two-element list for each accessible file below the given
     * resources; inaccessible resources are skipped with their whole subtree. In selection-only
     * mode the destination is an IPath built from the checked container's name, such as
     * "src/pkg/A.java" for a file in folder pkg of checked folder src; otherwise it is the full
     * workspace path string. finish calls toString on it, so both forms work.
     */
    protected void exportChildren(IResource[] resources, IPath path, List results) {
        
        for(int i=0;i<resources.length;i++) {
 
            IResource currentResource = resources[i];
            
            if (!currentResource.isAccessible()) 
                continue;
            
            if (currentResource.getType() == IResource.FILE) {
                List fileResource = new ArrayList ();
                fileResource.add (currentResource.getLocation().toFile()); // The file     
                
                if (!isCreateSelectionOnly()) 
                    fileResource.add(currentResource.getFullPath().toString()); // The destination file path
                else
                    fileResource.add(path.append(currentResource.getName()));
                
                results.add(fileResource);
            }
            else {
                try {                                        
                    // Each folder level appends its name to the path handed down, which keeps the
                    // relative structure under the checked container.
                    exportChildren(((IContainer)currentResource).members(), path.append(currentResource.getName()), results);                   
                } 
                catch (CoreException e) {
                    fExportProblems.add(e.getStatus());
                }  
            }                       
        }        
    }
    
    /**
     * Shows the children of fExportProblems in one error dialog, with no message of its own beyond
     * the status.
     */
    private void reportProblems () {
        ErrorDialog.openError(getShell(),
                UIExportMessages.getString("FileStorageServerExportWizardPage.dialog.title"), //$NON-NLS-1$
                null, // no special message 
                fExportProblems,
                IStatus.ERROR);
    }
    
    /**
     * Uploads the checked resources to the storage server given by the full URL.
     * @return <code>true</code> if the export completed without errors, otherwise <code>false</code>
     */
    public boolean finish () {
        
        // A new MultiStatus per run keeps problems of an earlier finish from being reported again;
        // it starts OK and its severity rises to the highest severity of the statuses added.
        fExportProblems = new MultiStatus("com.ibm.pvc.tools.bde", 
                IStatus.OK,
                UIExportMessages.getString("FileStorageServerExportWizardPage.dialog.import_failed.message"), //$NON-NLS-1$
                null);                
        
        List resourcesToExport = getWhiteCheckedSelections(); 
        
        // With nothing checked an information dialog is shown and false is returned without
        // uploading.
        if (resourcesToExport.size() > 0) {            
            
            List resources = getSelectedFilePathStructure (resourcesToExport);           
            File currentFile= null;
            
            try {
                // The delegate is built from the parsed URL with no name; the first slash of the
                // path is removed, so a path "/up" becomes "up", and a URL without a port passes
                // -1 as the port.
                URL url = new URL (getFullURL());
                String protocol = url.getProtocol();
                String domain = url.getHost();
                int port = url.getPort();
                String path = url.getPath().replaceFirst("/","");
                StorageServerDelegate del = new StorageServerDelegate (null, domain, port, path, protocol);     
                
                // Files are uploaded in list order; any exception leaves the loop, so the files
                // after the failing one are not uploaded while the earlier ones stay on the
                // server.
                for(int idx = 0;idx < resources.size(); idx++) {
                    // File and destination.
                    List resource = (List)resources.get(idx);                                    
                    // currentFile is set before its stream is opened, so the FileNotFoundException
                    // message names the file that failed.
                    currentFile = (File)resource.get(0);
                    String destination = resource.get(1).toString();
                    del.uploadFile(new FileInputStream(currentFile),destination,isOverwriteExistingFiles());                                  
                }
            }
            catch (MalformedURLException err) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0052E"),err);
                Throwable fillInStackTrace = err.fillInStackTrace();
                fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", EXPORT_INTERNAL_ERROR,
                        UIExportMessages.getString("FileStorageServerExportWizardPage.Status_Message.UnknownProtocol"),fillInStackTrace)); //$NON-NLS-1$
            }  
            catch (FileNotFoundException err) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0053E"),err);
                Throwable fillInStackTrace = err.fillInStackTrace();
                fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", EXPORT_INTERNAL_ERROR,
                        UIExportMessages.getFormattedString("FileStorageServerExportWizardPage.Status_Message.FileNotFound",currentFile.getName()),fillInStackTrace)); //$NON-NLS-1$
            } 
            catch (UnknownHostException err) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0054E"),err);
                Throwable fillInStackTrace = err.fillInStackTrace();
                fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", EXPORT_INTERNAL_ERROR,
                        UIExportMessages.getString("FileStorageServerExportWizardPage.Status_Message.UnknownHost"),fillInStackTrace)); //$NON-NLS-1$
            }   
            catch (IOException err) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0055E"),err);
                Throwable fillInStackTrace = err.fillInStackTrace();
                // For a general I/O failure the exception's own localized message becomes the
                // status text.
                fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", EXPORT_INTERNAL_ERROR,
                        fillInStackTrace.getLocalizedMessage(),fillInStackTrace)); 
            }
            catch (Exception err) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0056E"),err);
                Throwable fillInStackTrace = err.fillInStackTrace();
                fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", EXPORT_INTERNAL_ERROR,
                        fillInStackTrace.getLocalizedMessage(),fillInStackTrace));                 
            }
            
            // report the problems, if any
            if (!fExportProblems.isOK()) {           
                // Every status added by the catch blocks has ERROR severity and makes the result
                // false; with only statuses of lower severity, collected while flattening the
                // resources, the problems are still shown but true is returned.
                reportProblems();                
                return fExportProblems.getSeverity() != IStatus.ERROR;
            }
            else {
                 return true;
            }
        }
        else {            
            MessageDialog.openInformation((getContainer()).getShell(), 
                    UIExportMessages.getString("FileStorageServerExportWizardPage.informationDialog.title"), //$NON-NLS-1$
                    UIExportMessages.getString("FileStorageServerExportWizardPage.imformationDialog.description")); //$NON-NLS-1$
            return false;
        }
    }     
}
