package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

/**
 * This is the wizard class used for creating a file storage server and exporting
 * a bundle package to the server.
 * 
 */
public class FileStorageServerExportWizard extends Wizard implements IExportWizard {

	private FileStorageServerExportWizardPage exportServerPage;
	private IProject[] fProject;
	private IWorkbench fWorkbench;
	private IStructuredSelection selection;
	
	private static final String WIZARD_SECTION = "FileStorageServerExportWizard"; //$NON-NLS-1$
	
	/**
	 * Create a new instance of this class.
	 */
	public FileStorageServerExportWizard ( ) {
		// Reuses the plugin's settings section of this name, creating it on first use, so the
		// page's settings persist between runs.
		IDialogSettings masterSettings = BdePlugin.getDefault ( ).getDialogSettings ( );
		IDialogSettings wizardSettings = masterSettings.getSection ( WIZARD_SECTION );
		if ( wizardSettings == null )
			wizardSettings = masterSettings.addNewSection ( WIZARD_SECTION );
		setDialogSettings ( wizardSettings );
	}

	/**
	 * Perform the Finish operation.
	 */
	public boolean performFinish ( ) {
		// Returns whatever the page reports, or true when no page was added; this wizard saves no settings itself.
		if ( exportServerPage == null )
			return true;
		return exportServerPage.finish ( );
	}

	/**
	 * Initializes this wizard using the passed workbench and selection. This
	 * method is called after the no argument constructor and before other
	 * methods are called.
	 */
	public void init ( IWorkbench workbench, IStructuredSelection selection ) {
		fWorkbench = workbench;
		// convert the current selection to a selection of resources
		this.selection = selection;
    // Turns the selection into workspace resources; if none are found, the original selection is
    // kept for both the project lookup and the page.
    List resources = IDE.computeSelectedResources ( selection );
    if ( !resources.isEmpty ( ) )
      this.selection = new StructuredSelection ( resources );
		fProject = getSelectedBundlepaths ( this.selection);
		// set up the images and titles
		setDefaultPageImageDescriptor ( BdePlugin.getImageDescriptor ( "wizban/esserver_export_wiz.gif" )); //$NON-NLS-1$
		setWindowTitle ( UIExportMessages.getString ( "FileStorageServerExportWizard.title" )); //$NON-NLS-1$
	}

	/**
	 * Add the page for this wizard.
	 */
	public void addPages ( ) {
		// Without an active HTTP service an error dialog is shown and no page is added.
		if ( !BdePlugin.fHttpTracker.isHttpServiceActive ( )) {
			MessageDialog.openError ( fWorkbench.getActiveWorkbenchWindow ( ).getShell ( ), 
				UIExportMessages.getString ( "FileStorageServerExportWizard.errorDialog.title" ),  //$NON-NLS-1$
				UIExportMessages.getString ( "FileStorageServerExportWizard.errorDialog.HttpServiceError.message" )); //$NON-NLS-1$
			return;

		}
		exportServerPage = new FileStorageServerExportWizardPage ( fProject, selection );
		addPage ( exportServerPage );
	}
 
	/**
	 * Get the list of selected Bundle project paths from the selection.
	 */
  protected IProject[] getSelectedBundlepaths ( IStructuredSelection selection ) {
  	// No project-type filter here: every selected project and every owner of a selected folder is
  	// kept, duplicates included.
  	ArrayList<IProject> result = new ArrayList<IProject>();
  	for ( Iterator<?> iter = selection.iterator(); iter.hasNext(); ) {
  		Object object = iter.next();
  		IResource resource = null;
  		if ( object instanceof IResource )
  			resource = ( IResource ) object;
  		// For an adaptable object the adapter result replaces the direct cast; a null adapter
  		// drops the object.
  		if ( object instanceof IAdaptable ) {
  			IAdaptable adaptable = ( IAdaptable ) object;
  			Object adapter = adaptable.getAdapter ( resourceClass != null ? resourceClass : (resourceClass = class$ ("org.eclipse.core.resources.IResource")) );
        resource = ( IResource ) adapter;
  		}
  		if ( resource instanceof IProject )
  			result.add ( ( IProject ) resource );
  		else if ( resource instanceof IFolder )
  			result.add ( ( ( IFolder ) resource ).getProject ( ) );
  	}
    IProject[] bundles = new IProject[result.size ( ) ];
  	result.toArray ( bundles );
  	return bundles;
  }
  
  // cached IResource class used for adapter lookup
  static Class resourceClass;
  /**
   * Resolves the IResource class by name; resourceClass caches it after the first call. A missing
   * class surfaces as NoClassDefFoundError.
   */
  static Class class$ ( String className ) {
    try {
      return Class.forName ( className );
    } catch ( ClassNotFoundException ex ) {
      throw new NoClassDefFoundError ( ex.getMessage ( ) );
    }
  }

}
