/*
 * Imports into the current workbench selection. init stores the workbench and selection and
 * reduces the selected items to ES projects, kept for the page. addPages builds a single import
 * page only while the tracked HTTP service is active; otherwise it shows an error dialog and adds
 * no page. performFinish hands off to that page. init must run before addPages, which reads both
 * fWorkbench and selection.
 */
package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.ESModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

/**
 * This is the wizard class used for importing a bundle package from a file 
 * storage server.
 * 
 */
public class FileStorageServerImportWizard extends Wizard implements IImportWizard {

	private FileStorageServerImportWizardPage importPage;
	private IProject[] fProject;
	private IWorkbench fWorkbench;
	private IStructuredSelection selection;
	
	/**
	 * Perform the "Finish" operation.
	 */
	public boolean performFinish ( ) {
		// With no page added, returning true still lets the wizard close.
		if ( importPage == null )
			return true;
		return importPage.finish ( );
	}

	/**
	 * Initialize this wizard using the passed workbench and selection. 
	 */
	public void init ( IWorkbench workbench, IStructuredSelection selection ) {
		fWorkbench = workbench;
		this.selection = selection;
		fProject = getSelectedBundlepaths ( selection );
		// set up the images and titles
		setDefaultPageImageDescriptor ( BdePlugin.getImageDescriptor ( "wizban/esserver_import_wiz.gif" )); //$NON-NLS-1$
    setWindowTitle ( UIExportMessages.getString( 
        "FileStorageServerImportWizard.title" )); //$NON-NLS-1$
	}

	/**
	 * Add the pages for this wizard.
	 */
	public void addPages ( ) {
		if ( !BdePlugin.fHttpTracker.isHttpServiceActive ( )) {
			MessageDialog.openError ( fWorkbench.getActiveWorkbenchWindow ( ).getShell ( ), 
				UIExportMessages.getString ( "FileStorageServerImportWizard.errorDialog.title" ),  //$NON-NLS-1$
				UIExportMessages.getString ( "FileStorageServerImportWizard.errorDialog.HttpServiceError.message" )); //$NON-NLS-1$
			// Leaving without addPage gives the wizard zero pages, which performFinish tolerates
			// through its null check.
			return;
		}
    // derive the selected resource path from the list's string form
    Object selectedObject = IDE.computeSelectedResources( selection );
    // The name is cut from the list's string form. For "[P/demo]" (length 8), substring(3, 7)
    // gives "demo". For "[F/demo/src]" the result is "demo/src". For "[L/demo/src/a.txt]" the cut
    // ends at the last "/", giving "demo/src". Any other form passes through unchanged.
    String selectedName = selectedObject.toString();
    if(selectedName.startsWith("[P/"))  //$NON-NLS-1$
      selectedName = selectedName.substring(3,selectedName.length() -1);
    else if (selectedName.startsWith("[F/")) //$NON-NLS-1$
      selectedName = selectedName.substring(3,selectedName.length() -1);
    else if (selectedName.startsWith("[L/")) //$NON-NLS-1$
      selectedName = selectedName.substring(3,selectedName.lastIndexOf("/")); //$NON-NLS-1$

    importPage = new FileStorageServerImportWizardPage ( fProject, selectedName);
		addPage ( importPage );
		
	}

  /**
   * Return the ES projects contained in or owning the selected resources.
   */
  protected IProject[] getSelectedBundlepaths(IStructuredSelection selection) {
    ArrayList result = new ArrayList ();

    for ( Iterator iter = selection.iterator(); iter.hasNext(); ) {
      Object object = iter.next();
      IResource resource = null;
      if ( object instanceof IResource )
        resource = ( IResource ) object;
      // An adaptable object replaces any direct cast. A null adapter leaves resource null, so
      // neither branch below adds it.
      if ( object instanceof IAdaptable ) {
        IAdaptable adaptable = ( IAdaptable ) object;
        Object adapter = adaptable.getAdapter(resourceClass != null ? resourceClass : (resourceClass = class$ ("org.eclipse.core.resources.IResource")) );
        resource = ( IResource ) adapter;
      }
      // A project is kept only if ESModel accepts it. A folder contributes its owning project
      // under the same test, so selecting a project and one of its folders lists that project
      // twice.
      if ( resource instanceof IProject ) {
        IProject bundle = ( IProject ) resource ;
        if ( ESModel.isESProject( bundle ))
          result.add ( resource );
      } else if (( resource instanceof IFolder) && ESModel.isESProject( ( ( IFolder ) resource ).getProject ( ) )){
        result.add ( ( ( IFolder ) resource ).getProject ( ) );
    }
    }
    IProject[] bundles = new IProject[result.size()];
    result.toArray(bundles);
    return bundles;
  }

    /**
     * Filled lazily by the conditional at the getAdapter call, so the class is looked up once and
     * then reused. class$ turns a missing class into NoClassDefFoundError.
     */
    static Class resourceClass;

    static Class class$ ( String className ) {
      try {
        return Class.forName(className );
      } catch ( ClassNotFoundException ex ) {
        throw new NoClassDefFoundError ( ex.getMessage ( ) );
      }
    }

}
