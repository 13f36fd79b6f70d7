/*
 * Imports one file from a remote storage server into a workspace folder. The page lists the known
 * servers from BdePlugin.fServerDelegateManager, and its add, edit and delete buttons change both
 * the table and that persisted list. Selecting a row writes a composed URL into the full URL
 * field. Every edit of the URL or folder field goes through handleEvent, which rechecks the URL
 * against the selected row and recomputes page completion. finish() then creates any missing
 * destination folders, asks before overwriting unless the option is checked, streams the URL into
 * a workspace file and gathers failures into a MultiStatus shown in an error dialog.
 */
package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSJarUtil;
import com.ibm.pvc.tools.bde.repository.StorageServerDelegate;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.util.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class FileStorageServerImportWizardPage extends WizardPage implements Listener {

	/**
	 * Workspace path shown in the folder field when the page opens, assigned by initWidgetValues.
	 */
	private String selectFolderPath;

	/**
	 * Code given to every error Status that finish() adds to fImportProblems.
	 */
	private static final int IMPORT_INTERNAL_ERROR = 3001;
	
	private IProject[] fProject;

	/**
	 * Replaced at the start of each finish() call and read by reportProblems to fill the error
	 * dialog.
	 */
	private MultiStatus fImportProblems;
	
	private TableViewer tableViewer;
	private Button fAddButton;
	private Button fDeleteButton;
	private Button fEditButton;
	
	private Text fFullUrlText;
	private Text fDirectoryText;
	private Button fBrowseButton;
	private Button overwriteExistingFilesButton;

	private String importUrl;
	private String pathEncoder;
	/**
	 * Header texts in display order; createSourceGroup pairs them by index with the pixel widths
	 * 100, 140, 60 and 220.
	 */
	private final String[] columnHeaders= {
		UIExportMessages.getString("FileStorageServerImportWizardPage.ServerName.column"), //$NON-NLS-1$
		UIExportMessages.getString("FileStorageServerImportWizardPage.Domain.column"), //$NON-NLS-1$
		UIExportMessages.getString("FileStorageServerImportWizardPage.Port.column"), //$NON-NLS-1$
		UIExportMessages.getString("FileStorageServerImportWizardPage.Path.column"), //$NON-NLS-1$
	};
	
public FileStorageServerImportWizardPage(IProject[] project, String selectFolderPath) {
		super("ImportBundles"); //$NON-NLS-1$
		this.fProject = project;
		// The page starts incomplete; handleEvent recomputes completion on every Modify event from
		// the URL and folder fields.
		this.setPageComplete(false);
		setTitle(UIExportMessages.getString("FileStorageServerImportWizardPage.title")); //$NON-NLS-1$
		setDescription(UIExportMessages.getString("FileStorageServerImportWizardPage.description")); //$NON-NLS-1$
		this.selectFolderPath = selectFolderPath;
	}
	
public void createControl(Composite parent) {
	
        Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		container.setFont(parent.getFont());
		
		// Order matters: the table viewer must exist before the target group's text fields, whose
		// Modify listener reads it, and initWidgetValues needs both groups because its setText on
		// the folder field already fires handleEvent.
		createSourceGroup(container);
		createTargetGroup(container);
		createOptionsGroup(container);
		initWidgetValues();
		setWidgetEnablements();

		setControl(container);
	}

private void createSourceGroup(Composite parent) {
	  
	PixelConverter converter= new PixelConverter(parent);
	Composite storageServerGroup = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	storageServerGroup.setLayout(layout);
	storageServerGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	  
	Label storageLabel = new Label(storageServerGroup, SWT.NONE);
	storageLabel.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.FileStorageServers.label")); //$NON-NLS-1$
	GridData storageLabelData = new GridData();
	storageLabelData.horizontalSpan = 2;
	storageLabel.setLayoutData(storageLabelData);
	
	Table table= new Table(storageServerGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	TableLayout tableLayout = new TableLayout();
	table.setLayout(tableLayout);
	table.setLinesVisible(true);
	table.setHeaderVisible(true);

	// Each ColumnPixelData is added before its TableColumn so the layout's column data lines up
	// index by index with the columns.
	tableLayout.addColumnData(new ColumnPixelData(100));
	TableColumn column= new TableColumn(table, SWT.NONE);
	column.setText(columnHeaders[0]);
	tableLayout.addColumnData(new ColumnPixelData(140));
	column= new TableColumn(table, SWT.NONE);
	column.setText(columnHeaders[1]);
	tableLayout.addColumnData(new ColumnPixelData(60));
	column= new TableColumn(table, SWT.NONE);
	column.setText(columnHeaders[2]);
	tableLayout.addColumnData(new ColumnPixelData(220));		
	column= new TableColumn(table, SWT.NONE);
	column.setText(columnHeaders[3]);

	tableViewer= new TableViewer(table);
	tableViewer.setContentProvider(new StorageServerContentProvider());
	tableViewer.setLabelProvider(new StorageServerLabelProvider());
	GridData gridData= new GridData(GridData.FILL_BOTH);
	// Leaves room for about six rows of text in the table before it scrolls.
	gridData.heightHint = converter.convertHeightInCharsToPixels(6);
	tableViewer.getTable().setLayoutData(gridData);
	// Choosing a row rebuilds the full URL text from that entry, which in turn fires the URL
	// field's Modify listener.
	tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			displayFullURL();
		}
	});

	
	Composite storageButtonPanel = new Composite(storageServerGroup, SWT.NONE);
	storageButtonPanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	GridLayout storageButtonLayout = new GridLayout();
	storageButtonLayout.marginHeight = 0;
	storageButtonLayout.marginWidth = 0;
	storageButtonPanel.setLayout(storageButtonLayout);
	fAddButton = new Button(storageButtonPanel, SWT.PUSH);
	fAddButton.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.AddServer.label")); //$NON-NLS-1$
	fAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	fAddButton.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			addServer();
		}
	});
	fDeleteButton = new Button(storageButtonPanel, SWT.PUSH);
	fDeleteButton.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.DeleteServer.label")); //$NON-NLS-1$
	fDeleteButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	fDeleteButton.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			deleteServer();
		}
	});
   	fEditButton = new Button(storageButtonPanel, SWT.PUSH);
	fEditButton.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.EditServer.label")); //$NON-NLS-1$
	fEditButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	fEditButton.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			editServer();
		}
	});
  }
	
private void createTargetGroup(Composite parent) {
	  
	Composite targetGroup = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	// Three columns hold label, text field and button; the URL row has no button, so an empty
	// label fills its third cell and the folder row stays aligned.
	layout.numColumns = 3;
	targetGroup.setLayout(layout);
	targetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	  
	Label url = new Label(targetGroup, SWT.NONE);
	url.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.FullURL.label")); //$NON-NLS-1$
	url.setLayoutData(new GridData());
	  
	fFullUrlText = new Text(targetGroup, SWT.BORDER);
	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	fFullUrlText.setLayoutData(gridData );
	// Both text fields report to this page's handleEvent, which keeps page completion current.
	fFullUrlText.addListener(SWT.Modify, this);
	  
	new Label(targetGroup, SWT.NONE);

	Label destination = new Label(targetGroup, SWT.NONE);
	destination.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.IntoFolder.label")); //$NON-NLS-1$
	destination.setLayoutData(new GridData());
	
	fDirectoryText = new Text(targetGroup, SWT.BORDER);
	fDirectoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	fDirectoryText.addListener(SWT.Modify, this);
	
	fBrowseButton = new Button(targetGroup, SWT.PUSH);
	fBrowseButton.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.Browse.label"));
	fBrowseButton.addSelectionListener(new SelectionAdapter() {
		 public void widgetSelected(SelectionEvent e) {
			 showDestinationDialog();
		 }
	});

}

private void createOptionsGroup(Composite parent) {
	Composite optionsGroup = new Composite(parent, SWT.NONE);
	optionsGroup.setLayout(new GridLayout());
	optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	overwriteExistingFilesButton = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
	overwriteExistingFilesButton.setText(UIExportMessages.getString("FileStorageServerImportWizardPage.OverwriteExistingFilesWarning.label"));
}

private void setWidgetEnablements() {
	// Edit and delete need a row to act on, so both are enabled only while the table has at least
	// one item.
	fEditButton.setEnabled(tableViewer.getTable().getItemCount() != 0);
	fDeleteButton.setEnabled(tableViewer.getTable().getItemCount() != 0);
}

private void initWidgetValues() {
	fDirectoryText.setText(selectFolderPath);
	Vector servers = BdePlugin.fServerDelegateManager.getServerDelegateList();
	// Each delegate from index 1 onward becomes a table row; its int port is stored as a string
	// because the entries keep every field as text.
	for(int i=1;i<servers.size();i++) {
		StorageServerDelegate server = (StorageServerDelegate) servers.get(i);
		StorageServerEntry row = new StorageServerEntry();
		row.setServerName(server.getName());
		row.setDomain(server.getHost());
		row.setPort(new Integer(server.getPort()).toString());
		row.setPath(server.getPath());
		row.setProtocol(server.getProtocol());
		tableViewer.add(row);
	}
}

final void displayFullURL() {
	TableItem tableItem = tableViewer.getTable().getSelection()[0];
	StorageServerEntry entry= (StorageServerEntry) tableItem.getData();
	entry.getServerName();
	String domain = entry.getDomain();
	String port = entry.getPort();
	String path = entry.getPath();
	if (path.indexOf("/")==0) {
        //  path begins with slash, remove it for the full url
    	path = path.replaceFirst("/"," ").trim();
    }
	String theProtocol = entry.getProtocol();
	
	String fullUrl = theProtocol+"://"+domain+":"+port+"/"+path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	fFullUrlText.setText(fullUrl);	
}

final void showDestinationDialog() {

	// The existing container, if any, becomes the dialog's initial selection; it is null when the
	// typed path does not exist.
	IPath newN = getSpecifiedContainer(getSpecifiedContainer(), 
									  UIExportMessages.getString("FileStorageServerImportWizardPage.destinationDialog.description"), //$NON-NLS-1$
									  UIExportMessages.getString("FileStorageServerImportWizardPage.destinationDialog.title")); //$NON-NLS-1$
	if (newN != null) {
		setErrorMessage(null);
		// Stored relative, for example "proj/dir"; getResourcePath makes it absolute again when it
		// reads the field.
		fDirectoryText.setText(newN.makeRelative().toString());
	}
}
private IPath getSpecifiedContainer(IContainer initialSelection, String message, String title) {

	ContainerSelectionDialog dialog = new ContainerSelectionDialog(
			getControl().getShell(), initialSelection, true, message);
	if (title != null)
		dialog.setTitle(title);
	dialog.showClosedProjects(false);
	dialog.open();
	Object[] result = dialog.getResult();
	// Only a single chosen path counts; a cancelled dialog gives no result and the method returns
	// null.
	if (result != null && result.length == 1)
		return (IPath) result[0];
	return null;
}

private IWorkspaceRoot getWorkspaceRoot() {
	return IDEWorkbenchPlugin.getPluginWorkspace().getRoot();
}

private IFolder getFolderHandle(IContainer parent, String folderName) {
	
	IPath folderPath = new Path(folderName);
	return parent.getFolder(folderPath);
}

private IFolder createFolder(IFolder folder) throws CoreException {
	
	boolean localInSync = true;
	// force is false and local is true, so the folder is created on disk and marked as in sync;
	// the call throws CoreException if it cannot be created.
	folder.create(false, localInSync, null);

	return folder;
}

/**
 * Returns the container for destPath, creating each missing folder along it. Example: "/proj/a/b"
 * with proj and a present walks root, proj, a and creates b. validateDirectoryGroup only accepts a
 * missing container whose first segment, the project, exists, so folders are only created beneath
 * a project.
 */
private IContainer createDestinationFolder(IPath destPath) throws CoreException {
	IFolder folder = null;
	// get the root
	IWorkspaceRoot root = getWorkspaceRoot();
	IContainer returnValue = null;
	
	// does the container already exist?  If so, just return the container.
	returnValue = (IContainer)root.findMember(destPath);
	if(returnValue != null)
		return returnValue;
		
	returnValue = root;
	// iterate through each of the segments, create folders if they don't exist
	for (int i = 0; i < destPath.segmentCount(); i++) {
		String destString = destPath.segment(i);
		IResource test = returnValue.findMember(destString);
		if (test != null) {
			// it exists!  Use it!
			returnValue = (IContainer)test;
		} else {
			// it doesn't exist, so we'll create one.
			folder = getFolderHandle(returnValue, destString);
			returnValue = createFolder(folder);
		}
	}
	return returnValue;
}

/**
 * Returns the container only if the typed path exists in the workspace, otherwise null; it serves
 * both as the dialog's initial selection and in validation.
 */
protected IContainer getSpecifiedContainer() {
	IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
	IPath path = getContainerFullPath();
	if (workspace.getRoot().exists(path))
		return (IContainer) workspace.getRoot().findMember(path);
	else
		return null;
}

/**
 * Accepts the workspace root itself, or any path the workspace reports as valid for a root,
 * project or folder; any other path gives null, which validateDirectoryGroup turns into the
 * "specify folder" message.
 */
protected IPath getContainerFullPath() {
	IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
	IPath path = getResourcePath();
	
	if (path.equals(workspace.getRoot().getFullPath())) {
		return path;
	}

	if (workspace.validatePath(path.toString(), IResource.ROOT | IResource.PROJECT | IResource.FOLDER).isOK()) {
		return path;
	}
	return null;
}

protected IPath getResourcePath() {

	// An empty field stays an empty path; any other text is made absolute, so "proj/dir" becomes
	// "/proj/dir".
	String pathName = fDirectoryText.getText().trim();
	if (pathName.length() == 0) {
		return new Path(pathName);
	}
	return new Path(pathName).makeAbsolute();
}

private void addServer() {
	AddStorageServerWizard wizard = new AddStorageServerWizard();
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	WizardDialog dialog = new WizardDialog(shell, wizard);
	int ret = dialog.open();
	// 0 is the OK return code of WizardDialog.open; a cancel leaves the table and the persisted
	// list unchanged.
	if (ret == 0) {
		StorageServerEntry row = wizard.getServerInfo();		
		// The row goes into the table before the server is persisted, so if addRemoteServer fails
		// the row still shows and only a log entry records the failure.
		tableViewer.add(row);
		
		StorageServerDelegate server = new StorageServerDelegate(row.getServerName(), row.getDomain(), new Integer(row.getPort()).intValue(),
				                                                 row.getPath(), row.getProtocol());

		try {
			BdePlugin.fServerDelegateManager.addRemoteServer(server);
		}
		catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0049E"), e); //$NON-NLS-1$
		}

		setWidgetEnablements();
	}
}

private void deleteServer() {
	// remove selected connection from the table viewer
	int index = tableViewer.getTable().getSelectionIndex();
	if (index > -1) {	
		TableItem tableItem = tableViewer.getTable().getItem(index);
		StorageServerEntry entry= (StorageServerEntry) tableItem.getData();
		// The persisted delegate is looked up from the row's values before the row is removed,
		// because the entry is read from that table item.
		StorageServerDelegate server = BdePlugin.fServerDelegateManager.findServer(entry.getServerName(),entry.getDomain(), new Integer(entry.getPort()),entry.getPath(), entry.getProtocol());
		// The row leaves the table even if removing the persisted server then fails; the failure
		// is only logged.
		tableViewer.getTable().remove(index);
		// remove the entry from the persisted servers list
		try {
			BdePlugin.fServerDelegateManager.removeRemoteServer(server);
		}
		catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0050E"), e); //$NON-NLS-1$
		}
	}
	
	setWidgetEnablements();
}

private void editServer() {
    if (tableViewer.getTable().getSelectionIndex() < 0) {
        return;
    }
     // The original delegate is found before the wizard opens, since it is matched by the entry's
     // current values and is needed to remove the old persisted record.
     StorageServerDelegate origServer = null;
     int index = tableViewer.getTable().getSelectionIndex();
     TableItem tableItem = tableViewer.getTable().getSelection()[0];
     StorageServerEntry entry= (StorageServerEntry) tableItem.getData();
     origServer = BdePlugin.fServerDelegateManager.findServer(entry.getServerName(),entry.getDomain(), new Integer(entry.getPort()),entry.getPath(), entry.getProtocol());
	
	AddStorageServerWizard wizard = new AddStorageServerWizard(entry);
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	WizardDialog dialog = new WizardDialog(shell, wizard);
	int ret = dialog.open();
	if (ret == 0) {
		try {
			// delete the old persisted server info and add the updated info to the persisted list

			BdePlugin.fServerDelegateManager.removeRemoteServer(origServer);
			StorageServerEntry newRow = wizard.getServerInfo();
			tableViewer.update(newRow,null);
			StorageServerDelegate newServer = new StorageServerDelegate(newRow.getServerName(), newRow.getDomain(), new Integer(newRow.getPort()).intValue(),
                                                                        newRow.getPath(), newRow.getProtocol());
			BdePlugin.fServerDelegateManager.addRemoteServer(newServer);
		}
		catch (Exception e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0051E"), e); //$NON-NLS-1$
		}
	}
}

public void handleEvent(Event e) {
	Widget source = e.widget;
	if (source == fFullUrlText) {
		// The check applies only while a row is selected and the event comes from the URL field;
		// folder field edits skip straight to the completion check.
		if (tableViewer.getTable().getSelectionIndex() > -1) {
			TableItem tableItem = tableViewer.getTable().getSelection()[0];
			StorageServerEntry entry= (StorageServerEntry) tableItem.getData();
			try {
			    URL selectedUrl = new URL(entry.getProtocol(), entry.getDomain(), new Integer(entry.getPort()).intValue(), "");				
			    URL thisUrl = new URL(getFullURL().substring(0,getFullURL().lastIndexOf("/")+1));
			    if (!(new URL(thisUrl.getProtocol(), thisUrl.getHost(), thisUrl.getPort(), "").equals (selectedUrl)))
			    	tableViewer.getTable().deselectAll();
			}
			catch (MalformedURLException ex) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0052E"), ex);				
			}
		}
	}
	// Completion is recomputed on every event, whatever its source.
	setPageComplete(checkPageCompletion());
}

private String getFullURL() {
	return fFullUrlText.getText().trim();
}

private String getDirectoryPath() {
	return fDirectoryText.getText().trim();
}
private boolean isOverwriteWithoutWarning() {
	return overwriteExistingFilesButton.getSelection();
}

private boolean validateTargetGroup() {
	
	// An empty or all-blank URL field leaves the page incomplete without setting any message.
	if (getFullURL() == null || getFullURL().length() == 0) {
		return false;
	}
	return true;
}

private boolean validateDirectoryGroup() {
	IPath path = getContainerFullPath();
	if (path == null) {
		setMessage(UIExportMessages.getString("FileStorageServerImportWizardPage.Message.specifyFolder")); //$NON-NLS-1$
		return false;	
	}
	
	IContainer container = getSpecifiedContainer();
	if (container == null) {
		IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
		// Keeps only the first segment, so for "/proj/a/b" it tests "/proj"; a missing container
		// is accepted when its project exists, because finish() creates the folders below it.
		IPath containerPath = path.removeLastSegments(path.segmentCount() - 1);
		if (workspace.getRoot().exists(containerPath)) {
			return true;
		}
		else {
			setErrorMessage(UIExportMessages.getString("FileStorageServerImportWizardPage.Message.projectNotExist")); //$NON-NLS-1$
			return false;
		}
	}
	if (!container.isAccessible()) {
		setErrorMessage(UIExportMessages.getString("FileStorageServerImportWizardPage.Message.folderMustBeAccessible")); //$NON-NLS-1$
		return false;
	}
	// An accessible container with no file system location is reported as an undefined path
	// variable when it is linked, otherwise as not existing.
	if (container.getLocation() == null) {
		if (container.isLinked())
			setErrorMessage(UIExportMessages.getString("FileStorageServerImportWizardPage.Message.undefinedPathVariable")); //$NON-NLS-1$
		else
			setErrorMessage(UIExportMessages.getString("FileStorageServerImportWizardPage.Message.containerNotExist")); //$NON-NLS-1$
		return false;
	}
	setErrorMessage(null);
	return true;
}

private boolean checkPageCompletion() {
	// The URL check runs first; when it fails, the folder check and its messages are skipped
	// because of short-circuit evaluation.
	if (validateTargetGroup() && validateDirectoryGroup()) {
		return true;
	}
	return false;
}

private boolean showOverwriteWarningDialog(final Shell parent, final String title, final String message) {
	final Display display = parent.getDisplay();
	// With no usable display the question cannot be asked, and the method returns false, which
	// finish() treats as a refusal to overwrite.
	if (display == null || display.isDisposed()) {
		return false;
	}
	// A one-element array carries the answer out of the Runnable, since the anonymous class can
	// only read final locals; syncExec runs the dialog on the UI thread and waits for it.
	final boolean[] result = new boolean[1];
	display.syncExec(new Runnable() {
		public void run() {
			result[0] = MessageDialog.openQuestion(parent, title, message);
		}
	});
	return result[0];
}

private void reportProblems() {
	ErrorDialog.openError(
		getShell(),
		UIExportMessages.getString("FileStorageServerImportWizardPage.dialog.title"), //$NON-NLS-1$
		null,	// no special message
		fImportProblems,
		IStatus.ERROR);
}

public boolean finish() {
	
	// A fresh OK MultiStatus for each attempt; each error Status added below raises its severity
	// to ERROR.
	fImportProblems =
		new MultiStatus("com.ibm.pvc.tools.bde", IStatus.OK, UIExportMessages.getString("FileStorageServerImportWizardPage.dialog.import_failed.message"), null); //$NON-NLS-1$ //$NON-NLS-2$
		
		URL path = null;
		DataInputStream in = null;
	try {
		String url = getFullURL();
	    url = DMSJarUtil.encodeURLStringWithUTF8(url);
		path = new URL(url);
		// the next line is to find out the filename in the url
		String urlPath = fFullUrlText.getText().trim();
		String filename = urlPath.substring(urlPath.lastIndexOf("/")+1,urlPath.length());
		IContainer destFolder = createDestinationFolder(getContainerFullPath());	
		
        if (!isOverwriteWithoutWarning()) {
        	// check if file already exists.  If so make sure we warn before we overwrite it...
        	java.io.File existing = destFolder.getLocation().append(filename).toFile();
			if(existing.exists()) {
				// it exists!  Ask user if they wish to overwrite
				String title = UIExportMessages.getString("FileStorageServerImportWizardPage.confirmReplace.title"); //$NON-NLS-1$
				String msg = UIExportMessages.getFormattedString("FileStorageServerImportWizardPage.confirmReplace.message", filename); //$NON-NLS-1$
				if(!showOverwriteWarningDialog(getShell(), title, msg)) {
				    // user doesn't want to replace, so we return now.
				    throw new Exception();
				}
			}
		}
			// make the filepath expected by fileDestFile
			IPath filePath = destFolder.getFullPath();
			// The file handle is built from the workspace root using the destination folder's full
			// path plus the file name.
			IFile fileDestFile = ((IContainer)getWorkspaceRoot()).getFile(filePath.append(filename)); 	
			try {
			    in = new DataInputStream(path.openStream());
			}
			catch (FileNotFoundException fileNotFoundEx) {
				// A missing remote file is rethrown as a new FileNotFoundException, so its own
				// catch below reports it with the URL's file part.
				throw new FileNotFoundException();
			}			
			if (fileDestFile != null) 
			    fileDestFile.delete(true, null);          // got to delete the file first, once the download is open
			fileDestFile.create(in, true, null);
	}
	catch (MalformedURLException e) {
		BdePlugin.logError(BdeLogMessages.getString("CWPBD0052E"), e);
		Throwable t = e.fillInStackTrace();
		fImportProblems.add(
			new Status(
				IStatus.ERROR,
				"com.ibm.pvc.tools.bde", //$NON-NLS-1$
				IMPORT_INTERNAL_ERROR,	
				UIExportMessages.getString("FileStorageServerImportWizardPage.Status_Message.UnknownProtocol"),  //$NON-NLS-1$
				t));
	}
	catch (CoreException e) {
		BdePlugin.logError(BdeLogMessages.getString("CWPBD0061E"), e); 
		Throwable t = e.fillInStackTrace();
		fImportProblems.add(
			new Status(
				IStatus.ERROR,
				"com.ibm.pvc.tools.bde", //$NON-NLS-1$
				IMPORT_INTERNAL_ERROR,
				t.getLocalizedMessage(),
				t));
	}	
	catch (FileNotFoundException e) {
		BdePlugin.logError(BdeLogMessages.getString("CWPBD0062E"), e);
		Throwable t = e.fillInStackTrace();
		fImportProblems.add(
			new Status(
				IStatus.ERROR,
				"com.ibm.pvc.tools.bde", //$NON-NLS-1$
				IMPORT_INTERNAL_ERROR,
				UIExportMessages.getFormattedString("FileStorageServerImportWizardPage.Status_Message.FileNotFound", path.getFile()),  //$NON-NLS-1$
				t));		
	}
	catch (IOException e) {
		BdePlugin.logError(BdeLogMessages.getString("CWPBD0055E"), e);
		Throwable t = e.fillInStackTrace();
		fImportProblems.add(
			new Status(
				IStatus.ERROR,
				"com.ibm.pvc.tools.bde", //$NON-NLS-1$
				IMPORT_INTERNAL_ERROR,
				t.getLocalizedMessage(),
				t));
	}
	catch (Exception e) {
		BdePlugin.logError(BdeLogMessages.getString("CWPBD0056E"), e);
		return false;
	}
			
	finally {
        try {
        	if (in != null) {
        	    in.close();
           }
        } catch (IOException e) {}
	}
	// Only error statuses are ever added, so any collected problem shows the dialog and makes
	// finish() return false.
	if (!fImportProblems.isOK()) {
		reportProblems();
		if (fImportProblems.getSeverity() == IStatus.ERROR) {
			return false;
		} 
		return true;
	}
	return true;	
 }
}
