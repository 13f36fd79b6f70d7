package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.CommonProjectModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This is the wizard class used for creating a JXE bundle package.
 * 
 */
public class BundlePackageExportWizard extends Wizard implements IExportWizard {

	private BundlePackageExportWizardPage exportJxePackagePage;
	private IProject[] fProject;
	private IWorkbenchWindow workbenchWindow;
	private IStructuredSelection selection;

	private static final String STORE_SECTION = "BundlePackageExportWizard"; //$NON-NLS-1$

	/**
	 * Create a new instance of this class.
	 */
	public BundlePackageExportWizard ( ) {
		// Reuses the plugin's settings section of this name, creating it on first use, so the
		// page's saved values come back on the next run.
		IDialogSettings masterSettings = BdePlugin.getDefault ( ).getDialogSettings ( );
		IDialogSettings wizardSettings = masterSettings.getSection ( STORE_SECTION );
		if ( wizardSettings == null )
			wizardSettings = masterSettings.addNewSection ( STORE_SECTION );
		setDialogSettings ( wizardSettings );
	}

	/**
	 * Perform the Finish operation.
	 */
	public boolean performFinish() {
		// Settings are saved only after a successful finish, so a failed export leaves the stored
		// values unchanged.
		boolean finished = exportJxePackagePage.finish();
		if ( finished )  // save the settings so we have them next time
			exportJxePackagePage.saveSettings();
		return finished;
	}

	/**
	 * Initializes this wizard using the passed workbench and selection. This
	 * method is called after the no argument constructor and before other
	 * methods are called.
	 */
	public void init ( IWorkbench workbench, IStructuredSelection selection ) {
		workbenchWindow = workbench.getActiveWorkbenchWindow ( );
		this.selection = selection;
		// Computed once here; addPages hands this array to the page.
		fProject =  getSelectedBundlepaths ( selection );
		setDefaultPageImageDescriptor ( BdePlugin.getImageDescriptor ( "wizban/bundle_export_wiz.gif" ));
		setWindowTitle( UIExportMessages.getString ( "BundlePackageExportWizard.title" )); //$NON-NLS-1$
	}

	/**
	 * Add the pages for this wizard.
	 */
	public void addPages ( ) {
		exportJxePackagePage = new BundlePackageExportWizardPage ( fProject );
		addPage ( exportJxePackagePage );
	}
  
  // This returns the proper filtered list based on type of export project
  IProject[] getSelectedBundlepaths ( IStructuredSelection selection ) {
  	// Keeps a project selected directly or through one of its folders, only when getCommonProject
  	// returns non-null for it. Files and other objects are skipped. A project reached twice, e.g.
  	// through two of its folders, is added twice.
  	ArrayList result = new ArrayList ();

  	for ( Iterator iter = selection.iterator(); iter.hasNext(); ) {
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
  		if ( resource instanceof IProject ) {
        IProject bundle = ( IProject ) resource ;
        if ( CommonProjectModel.getCommonProject ( bundle ) != null)
  			  result.add ( resource );
  		} else if ( resource instanceof IFolder ) {
        IProject bundle = ( ( IFolder ) resource ).getProject ( );
        if ( CommonProjectModel.getCommonProject ( bundle ) != null)
          result.add ( ( ( IFolder ) resource ).getProject ( ) );
      }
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
