/*
 * Imports a WAB jar as a new workspace project: WabImportMainPage chooses and checks the file, and
 * performFinish turns it into a project. Finish runs two blocking, non-cancellable steps in order.
 * First, a workspace operation creates the web project, converts it, applies the bundle's
 * application profile and copies the bundle contents in. Second, the project it created gets a
 * full build. Failures from either step come back as InvocationTargetException and are shown to
 * the user while the wizard stays open.
 */
package com.ibm.pvc.tools.web.ui.export;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.ConvertProjectToPluginOperation;
import com.ibm.pvc.tools.bde.project.ESConvertProjectOperation;
import com.ibm.pvc.tools.bde.project.ProjectSettings;
import com.ibm.pvc.tools.bde.ui.project.ApplicationProfileSelectionPage;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.WebProjectUpdate;
import com.ibm.pvc.tools.web.export.CreateWebProjectOperation;
import com.ibm.pvc.tools.web.export.WabImportOperation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class WabImportWizard  extends Wizard implements IImportWizard {

	private static String DIALOG_SETTINGS_KEY = "WabImportWizard"; //$NON-NLS-1$

	private IWorkbench workbench;
	/**
	 * Set by the first step of performFinish and read by the build step, so the build has to run
	 * after that step.
	 */
	IProject iproject;
	private IStructuredSelection selection;
	WabImportMainPage mainPage;
	private String newProjectName = null;
	private ApplicationProfileSelectionPage profilePage;
	
	public WabImportWizard() {
		super();
	}
	
	public void init(IWorkbench aWorkbench,
			IStructuredSelection currentSelection) {
		workbench = aWorkbench;
		selection = currentSelection;
		setWindowTitle(WizardMessages.getString("WabImportWizard.wintitle")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(WebPlugin.getImageDescriptor("wizban/wabimport_wiz.gif")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
        
		// Initialize page in which to specify application profile
		profilePage = new ApplicationProfileSelectionPage(new String[0]);
	}
	
	/*
	 * @see IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();        
		mainPage = new WabImportMainPage(workbench, selection);
		addPage(mainPage);
	}	
	

	// Returns the application profile contained in the selected bundle, or null if it has none
	final ApplicationProfile getApplicationProfile(){
		// Reads the ".applicationProfile" entry of the selected bundle. Returns null when the
		// entry is absent or any exception occurs, and closes the jar in finally either way.
		JarFile jarFile = null;
		try {
			ApplicationProfile appProfile = null;
			jarFile = new JarFile( mainPage.getBundleName() );
			JarEntry appProfEntry = jarFile.getJarEntry( ".applicationProfile" ); //$NON-NLS-1$
			if ( appProfEntry != null)
			{
				InputStream is = jarFile.getInputStream( appProfEntry );
				appProfile = new ApplicationProfile( is );
			}
			return appProfile;
		}
		catch (Exception e) {
			return null;
		}
	
		finally {
			if (jarFile!=null) {
				try {
					jarFile.close();
					} catch (IOException e) {
					// Ignore
				}
			}
		}
	}	

	/*
	 * @see IWizard#performFinish()
	 */
	public boolean performFinish() {
		this.mainPage.getNewProjectName();
		try {
			// With fork and cancelable both false, the operation runs in the UI thread without a
			// cancel button.
			getContainer().run(false, false, 
					new WorkspaceModifyOperation() {
						public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								// The project is created first with the name, context root and
								// servlet version from the page; its handle is then looked up by
								// the same name for the later steps.
								new CreateWebProjectOperation(
										mainPage.getNewProjectName(), mainPage.getContextRoot(), mainPage.getServletVersion(), monitor);
								iproject = WebPlugin.getWorkspace().getRoot().getProject(mainPage.getNewProjectName());
								// The conversion steps run as nested container runs, each
								// finishing before the next starts; the application profile passed
								// in is null when the bundle has none.
								getContainer().run(false, true, new ConvertProjectToPluginOperation(iproject, true));				
								ESConvertProjectOperation convertProjectOp = 	new ESConvertProjectOperation(iproject, 
									getApplicationProfile(),
									new ProjectSettings(true, true, 1));
												
								getContainer().run(false,  true,  convertProjectOp);				
								WabImportOperation wabImportOp = new WabImportOperation(iproject, mainPage.getBundleName());
								// Overwriting is switched on before the bundle contents are
								// imported into the new project.
								wabImportOp.setOverwrite(true);
								wabImportOp.doImport(getShell(), monitor);		
								new WebProjectUpdate(iproject).postCreateUpdate();
							} catch(Exception e) {
								// Wrapping any failure lets the catch below tell a CoreException
								// status apart from other errors.
								throw new InvocationTargetException(e);
							}
						}	
					}
			);
			// The build is a separate step after the workspace operation has finished, working on
			// the project handle that operation stored.
			getContainer().run(false, false, 
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								iproject.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
							} catch(Exception e) {
								throw new InvocationTargetException(e);
							}
						}	
					}
			);
		
		} catch (InterruptedException e) {
			// The operation was canceled by the user
			return true;
		} catch (InvocationTargetException e) {
			// A CoreException shows its own status in an error dialog; anything else is logged and
			// its message shown. Returning false keeps the wizard open.
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				ErrorDialog.openError(getShell(), null, null, ((CoreException)t).getStatus());	
			}
			else {
				WebPlugin.logError("Exception importing wab", t); //$NON-NLS-1$
				MessageDialog.openError(getShell(), WizardMessages.getString("WabImportWizard.unexpectedException"), t.getMessage()); //$NON-NLS-1$				
			}
			return false;
		}

		return true;
	}
}
