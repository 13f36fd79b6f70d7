/*
 * Lets the user pick a WAB jar, checks it, and derives the project name and context root that the
 * import wizard reads back. Every edit, selection or focus gain on the file combo runs
 * verifyFinish, which calls validateImportFile and then projectExist. Finish is enabled only when
 * the jar opens, has a websrc.zip entry and a Bundle-SymbolicName header, and no workspace project
 * of that name exists. validateImportFile fills the jarFile, newProjectName and contextRootName
 * fields, so getNewProjectName and getContextRoot give useful results only after a successful
 * check. The browse button fills the combo through a file dialog filtered to jar files.
 */
package com.ibm.pvc.tools.web.ui.export;

import com.ibm.pvc.tools.web.WebPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.help.WorkbenchHelp;

public class WabImportMainPage extends WizardPage implements Listener {
	private Button addSourceZipFileBtn = null;		// "Add ..." button
	private Label LabelOne = null;
	/**
	 * Context root taken from the webapp.context key in WEB-INF/wab.properties, with a leading
	 * slash removed; null when the bundle has no such file or key.
	 */
	private String contextRootName = null;
	/**
	 * Set from the bundle's Bundle-SymbolicName header on each check, and used both as the project
	 * name and as the default context root.
	 */
	private String newProjectName = null;
	private Text TextOne = null;
	private IProjectProvider provider;
	private String selectedBundle = null;
	/**
	 * Jar opened by validateImportFile and closed again in its finally block; getManifestEntry
	 * reads it, so it has to be called while the jar is still open, as validateImportFile does.
	 */
	private JarFile jarFile = null;

	private Combo importFileCombo;
	private Button sourceBrowseButton;
	private String browseButtonFilter;

	private static final String WAB_PROPERTIES = "WEB-INF/wab.properties"; //$NON-NLS-1$
	private static final String WEBAPP_CONTEXT = "webapp.context"; //$NON-NLS-1$

	public WabImportMainPage(IWorkbench workbench, IStructuredSelection selection) {
		super("WabImportMainPage"); //$NON-NLS-1$

		setTitle(WizardMessages.getString("WabImportMainPage.title")); //$NON-NLS-1$
		setDescription(WizardMessages.getString("WabImportMainPage.description")); //$NON-NLS-1$
		// Finish stays disabled until verifyFinish accepts a file.
		setPageComplete(false);
	}

	protected boolean isMetaTypeSupported(Object type) {
		return false;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		Group mainGroup = new Group(container, SWT.NULL);
		mainGroup.setText(WizardMessages.getString("WabImportMainPage.importBundle")); //$NON-NLS-1$

		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainGroup.setLayout(mainLayout);
		mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createSourceGroup(mainGroup);
		
		mainGroup.setFocus();
		setControl(container);
		
		WorkbenchHelp.setHelp(getControl(), "com.ibm.pvc.tools.web.doc.Wab_Import_Wizard_Main_Page_Context"); //$NON-NLS-1$
	}
	/**
	 * Builds a three-column row: a label, a combo that grows horizontally, and the browse button.
	 * Each combo listener calls verifyFinish, so the page state follows the typed or chosen path
	 * at once.
	 */
	protected void createSourceGroup(Composite parent) {
		// source specification group
		Composite fileSelectionGroup = new Composite(parent, SWT.NONE);
		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 3;
		fileSelectionGroup.setLayout(fileSelectionLayout);
		fileSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// bundle name label and combo
		Label label = new Label(fileSelectionGroup, SWT.NONE);
		label.setText(WizardMessages.getString("WabImportMainPage.wabFile")); //$NON-NLS-1$
		importFileCombo = new Combo(fileSelectionGroup, SWT.DROP_DOWN | SWT.BORDER);
		importFileCombo.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				verifyFinish();
			}

			public void focusLost(FocusEvent e) {
			}
		});
		importFileCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				verifyFinish();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		importFileCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				verifyFinish();
			}
		});

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		importFileCombo.setLayoutData(data);

		// bundle name browse button
		sourceBrowseButton = new Button(fileSelectionGroup, SWT.PUSH);
		sourceBrowseButton.setText(WizardMessages.getString("WabImportMainPage.browse")); //$NON-NLS-1$
		// This page is the Listener, so handleEvent receives the button's selection events.
		sourceBrowseButton.addListener(SWT.Selection, this);
		sourceBrowseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	}

	public void handleEvent(Event e) {
		// The browse button is the only widget registered with this listener, so events from
		// anything else are ignored.
		if (e.widget == sourceBrowseButton)
			handleSourceBrowseButtonPressed();
	}
    
	protected void handleSourceBrowseButtonPressed() {
        String fileName = queryFileToImport();
        if (fileName != null) {
            // Choosing the path already shown does nothing. Otherwise the path is appended as a
            // new item and selected, so getBundleName returns it through the selection index.
            // Setting the text and the focus also fires the modify and focus listeners, which run
            // verifyFinish again.
            if(!fileName.equals(importFileCombo.getText())){
                importFileCombo.setText(fileName);
                importFileCombo.add(fileName);
                importFileCombo.deselectAll();
                importFileCombo.select(importFileCombo.getItemCount()-1);
                importFileCombo.setFocus();
            }
        }
	}
	
	/**
	 * On failure the error message set by validateImportFile or projectExist stays visible; on
	 * success it is cleared and the normal description is restored.
	 */
	public void verifyFinish(){
		  
		if (validateImportFile()) {
			if (this.projectExist())
				this.setPageComplete(false);
			else {
				setErrorMessage(null);
				setDescription(WizardMessages.getString("WabImportMainPage.description"));
				this.setPageComplete(true);
			}
		} else
			this.setPageComplete(false);
	}

	/*
	* Returns the name of the bundle to import
	* @return String
	*/
	public String getBundleName() {
		String fileName = null;
		// A selected item takes precedence over typed text. With no selection, empty text becomes
		// null, so an empty combo makes validateImportFile return false without setting any error
		// message.
		int sel = importFileCombo.getSelectionIndex();
		if (sel != -1)
			fileName = importFileCombo.getItem(sel);
		else {
			fileName = importFileCombo.getText();
			if(fileName != null)
				if(fileName.equals(""))
					fileName = null;
		}
		return fileName;
	}
	
	public String getNewProjectName(){
	  return this.newProjectName;  
	}

	public String getContextRoot() {
		// Example: webapp.context "/shop" gives "shop"; with no wab.properties, the context root
		// equals the bundle's symbolic name.
		if (contextRootName != null) {
			return contextRootName;
		}
		// Default context root is the project name
		return this.newProjectName;
	}

	public String getServletVersion() {
		return "2.4"; //$NON-NLS-1$
	}

	public boolean projectExist()
	{
	 	IProject projectHandle = null;
	 	try {
	 		projectHandle = WebPlugin.getWorkspace().getRoot().getProject(this.getNewProjectName());
	 	}
	 	catch (NullPointerException e) {
			return false;
		}

	 	// Only an existing project sets the error message, which verifyFinish then leaves on
	 	// screen.
	 	if (projectHandle.exists()) {
	 		setErrorMessage(WizardMessages.getString("WabImportMainPage.projectExists"));
	 		return true;
	 	} else
	 		return false;
	}
	
	/**
	 * @return true if <filename> is a valid WAB; false otherwise
	 */
	public boolean validateImportFile() {
		String message = null;
		String fname = getBundleName();
		
		// A null name returns false without touching the error message, so any earlier message
		// stays.
		if (fname == null) return false;
			
		File f = new File(fname);
		
		if (!f.exists()) {
			message = WizardMessages.getString("WabImportMainPage.wabDoesNotExist"); //$NON-NLS-1$
		}
		else {
			try {
				// Kept in the field so that getManifestEntry, called below while the jar is open,
				// can read its manifest.
				jarFile = new JarFile( f );
				
				// A valid WAB contains websrc.zip
				if (jarFile.getEntry("websrc.zip") == null) { //$NON-NLS-1$
					message = WizardMessages.getString("WabImportMainPage.invalidBundle"); //$NON-NLS-1$
				}
				else {
					// The trimmed symbolic name becomes the project name; a missing header is
					// reported as an invalid bundle.
					this.newProjectName = getManifestEntry( "Bundle-SymbolicName" ); //$NON-NLS-1$
					if (this.newProjectName == null) {
						message = WizardMessages.getString("WabImportMainPage.invalidBundle"); //$NON-NLS-1$
					}
					// Reset before wab.properties is read, so a value from a previously checked
					// jar is not carried over.
					contextRootName = null;
					ZipEntry wabProps = jarFile.getEntry(WAB_PROPERTIES);
					if (wabProps != null) {
						Properties p = new Properties();
						p.load(jarFile.getInputStream(wabProps));
						contextRootName = p.getProperty(WEBAPP_CONTEXT);
						// Only one leading slash is dropped: "/shop" becomes "shop", and "//shop"
						// becomes "/shop".
						if ( contextRootName != null && contextRootName.startsWith("/") ) {
							//remove leading /
							contextRootName = contextRootName.substring(1);
						}
					}

				}
					   	
			} catch (IOException e) {
				// A failure to open the jar or to read wab.properties produces the same
				// invalid-bundle message.
				message = WizardMessages.getString("WabImportMainPage.invalidBundle"); //$NON-NLS-1$
			}
			finally {
				// Closing in finally releases the file whether or not the check passed; the field
				// still refers to the closed instance afterwards.
				if (jarFile!=null) {
					try {
						jarFile.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}
		}
		// A null message means every check passed; otherwise the message is shown and the page is
		// refused.
		if (message == null)
			return true;
		else {
			setErrorMessage(message);
			return false;
		}
	}
	
	/**
	 * Returns the trimmed main-section attribute from jarFile's manifest. It returns null when no
	 * jar has been opened, the jar has no manifest, the header is absent, or reading fails, in
	 * which case the stack trace is printed.
	 */
	public String getManifestEntry( String name ) {
		String value = null;
		if ( jarFile!=null ) {
			try {
				Manifest manifest = jarFile.getManifest();
				if (manifest != null) {
					value = manifest.getMainAttributes().getValue(name);
					if (value != null)
						value = value.trim();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	
    protected String queryFileToImport(){
    // The dialog opens in the folder of the current combo text: for example, "C:\wabs\app.jar"
    // with separator "\" gives filter path "C:\wabs". Text without a separator leaves the dialog's
    // default folder. Returns null when the dialog is cancelled.
    FileDialog fileDialog = new FileDialog(importFileCombo.getShell(),SWT.OPEN);
    fileDialog.setFilterExtensions(new String[] {this.getBrowseButtonFilter()});
    String oldSelectedFileName = importFileCombo.getText();
    int lastIndex = oldSelectedFileName.lastIndexOf(File.separator);
    if(lastIndex != -1){
        String path = oldSelectedFileName.substring(0, lastIndex);
        fileDialog.setFilterPath(path);
    }
    String selectedFileName = fileDialog.open();

    if (selectedFileName != null){
        return selectedFileName;
    }else{
        return null;
    }
}
	
	public String getBrowseButtonFilter() {
	    // Defaults lazily to "*.jar", so the dialog lists jar files.
	    if (browseButtonFilter == null)
	        browseButtonFilter = "*.jar";
	      return browseButtonFilter;
	}

	public Button getAddSourceZipFileBtn() {
		return addSourceZipFileBtn;
	}

	public Combo getImportFileCombo() {
		return importFileCombo;
	}
}
