package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdePlugin;

import org.eclipse.jface.wizard.Wizard;

/**
 * 
 * This is the wizard class is used for the creation of wizard pages to either
 * add or edit the configuration information for a storage server.
 */
public class AddStorageServerWizard extends Wizard {

	private AddStorageServerWizardPage addServerPage;
	private StorageServerEntry serverInfo;
	
	/**
	 * Create a new instance of this class to create a new storage server
	 * configuration entry.
	 */
	public AddStorageServerWizard ( ) {
		// The no-argument constructor sets the banner image and the add title; the edit
		// constructor chains here and then replaces the title.
		super ( );
		setDefaultPageImageDescriptor( BdePlugin.getImageDescriptor ( "wizban/esserver_wiz.gif" ));
		setWindowTitle( UIExportMessages.getString( "AddStorageServerWizard.AddServer.title")); //$NON-NLS-1$
	}
	
	/**
	 * Create a new instance of this class to edit an existing storage server
	 * configuration entry.
	 * @param info The server configuration information.
	 */
	public AddStorageServerWizard ( StorageServerEntry info ) {
		this();
		this.serverInfo = info;
		setWindowTitle( UIExportMessages.getString( "AddStorageServerWizard.EditServer.title")); //$NON-NLS-1$
	}

	/** 
	 * Perform the "Finish" operation.
	 */
	public boolean performFinish() {
		// In edit mode the page writes into the entry passed to the constructor, so the caller's
		// object is updated in place.
		boolean performedOK = addServerPage.finish();
		if ( performedOK )
			serverInfo = addServerPage.getServerInfo();
		// Reactivates the parent window, then returns focus to this wizard's shell; cancel does
		// the same.
		getShell().getParent().getShell().forceActive();
		getShell().forceFocus();
		return performedOK;
	}

	/**
	 * Perform the "Cancel" operation.  
	 */
	public boolean performCancel ( ) {
		// return focus to the wizard's parent shell
		getShell().getParent().getShell().forceActive();
		getShell().forceFocus();
		return true;
	}

	/** 
	 * Add the pages for this wizard.
	 */
	public void addPages ( ) {
		addServerPage = new AddStorageServerWizardPage();
		addPage ( addServerPage );
		if ( serverInfo != null ) {
			// The entry must reach the page here, before its controls are created, because
			// createControl fills the fields from it.
			addServerPage.setServerInfo ( serverInfo );
			addServerPage.setTitle ( UIExportMessages.getString( "AddStorageServerWizardPage.EditServer.title")); //$NON-NLS-1$
			addServerPage.setDescription ( UIExportMessages.getString( "AddStorageServerWizardPage.EditServer.description")); //$NON-NLS-1$
		} else {
			addServerPage.setTitle ( UIExportMessages.getString( "AddStorageServerWizardPage.AddServer.title")); //$NON-NLS-1$
			addServerPage.setDescription ( UIExportMessages.getString( "AddStorageServerWizardPage.AddServer.description")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Null after a cancelled add; in edit mode, the entry given to the constructor.
	 */
	public StorageServerEntry getServerInfo ( ) {
		return serverInfo;
	}
	
}
