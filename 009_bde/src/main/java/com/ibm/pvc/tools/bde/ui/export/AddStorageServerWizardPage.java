package com.ibm.pvc.tools.bde.ui.export;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This is the wizard page used for the configuration of server settings.
 * 
 */
public class AddStorageServerWizardPage extends WizardPage implements Listener {
  
	/** Default Protocol for new storage server. */
  private final String[] SERVER_DEFAULT_PROTOCOL = { "http" }; //$NON-NLS-1$

  private Text    fServerNameText;
  private Text    fDomainText;
  private Text    fPortText;  
  private Text    fPathText;  
  private Combo   fProtocolCombo;  
   
  private StorageServerEntry serverInfo;
  
  private String fServerName;
  private String fDomain;
	private String fPort;
	private String fPath;
  private String fProtocol;
   
	/**
  * Create a new instance of this class.
  */
  public AddStorageServerWizardPage ( ) {
  	super ( "AddStorageServer" );
  	// Finish stays disabled until a Modify event on name, domain or port runs the validators.
  	setPageComplete ( false );
  }

  /** 
  * Create the wizard page for this wizard page.
  * @param parent The parent composite
  */
  public void createControl ( Composite parent ) {
  	Composite container = new Composite ( parent, SWT.NONE );
  	container.setLayout ( new GridLayout ( ) );
  	createInfoGroup ( container );
  	// Runs after createInfoGroup has added the Modify listeners, so setText on the stored values
  	// fires them and an edited entry can be complete at once. SWT's setText rejects null, so every
  	// entry field must be non-null here.
  	setEditWidgetValues ( );
  	setControl ( container );
  }
  
  /**
   * Create a group to handle the server configuration fields.
   * @param parent The parent container.
   */
  private void createInfoGroup ( Composite parent ) {
  	
  	// container
  	Composite container = new Composite ( parent, SWT.NONE );
  	// Two columns: each label sits left of its field, one row per setting.
  	container.setLayout ( new GridLayout ( 2, false ) );
  	container.setLayoutData ( new GridData ( GridData.FILL_HORIZONTAL ));
  	
  	// type
 	  Label typeLabel = new Label ( container, SWT.NONE );
 	  typeLabel.setText ( UIExportMessages.getString( "AddStorageServerWizardPage.ServerName.label")); //$NON-NLS-1$
    typeLabel.setAlignment ( SWT.RIGHT );
 	  fServerNameText = new Text ( container, SWT.BORDER );
 	  fServerNameText.setLayoutData ( new GridData ( GridData.FILL_HORIZONTAL ));
 	  
  	// domain
 	  Label domainLabel = new Label ( container, SWT.NONE );
 	  domainLabel.setLayoutData ( new GridData ( GridData.HORIZONTAL_ALIGN_END ));
 	  domainLabel.setText ( UIExportMessages.getString( "AddStorageServerWizardPage.Domain.label")); //$NON-NLS-1$
 	  fDomainText = new Text ( container, SWT.BORDER );
 	  fDomainText.setLayoutData ( new GridData ( GridData.FILL_HORIZONTAL ));
 	  
  	// port
 	  Label portLabel = new Label ( container, SWT.NONE );
 	  portLabel.setLayoutData ( new GridData ( GridData.HORIZONTAL_ALIGN_END ));
 	  portLabel.setText ( UIExportMessages.getString( "AddStorageServerWizardPage.Port.label")); //$NON-NLS-1$
 	  fPortText = new Text ( container, SWT.BORDER );
 	  fPortText.setLayoutData ( new GridData ( GridData.FILL_HORIZONTAL ));
 	  
  	// path
 	  Label pathLabel = new Label ( container, SWT.NONE );
 	  pathLabel.setLayoutData ( new GridData ( GridData.HORIZONTAL_ALIGN_END ));
 	  pathLabel.setText ( UIExportMessages.getString( "AddStorageServerWizardPage.Path.label")); //$NON-NLS-1$
 	  fPathText = new Text ( container, SWT.BORDER );
 	  fPathText.setLayoutData ( new GridData ( GridData.FILL_HORIZONTAL ));
 	  
  	// protocol
 	  Label protocolLabel = new Label ( container, SWT.NONE );
 	  protocolLabel.setLayoutData ( new GridData ( GridData.HORIZONTAL_ALIGN_END ));
 	  protocolLabel.setText ( UIExportMessages.getString( "AddStorageServerWizardPage.Protocol.label")); //$NON-NLS-1$
 	  fProtocolCombo = new Combo ( container, SWT.BORDER );
 	  fProtocolCombo.setItems ( SERVER_DEFAULT_PROTOCOL );
 	  // The combo holds only the default protocol list, with its first item selected for a new
 	  // server.
 	  fProtocolCombo.select ( 0 );
 	  
 	  // add validation and page completion listeners
 	  fServerNameText.addListener ( SWT.Modify, this );
 	  fDomainText.addListener ( SWT.Modify, this );
 	  fPortText.addListener ( SWT.Modify, this );
  }
  
  /**
   * Set the values of the widgets based on the stored server information.
   */
  private void setEditWidgetValues ( ) {
 	  if ( serverInfo != null ) {
 	  	setServerName ( serverInfo.getServerName ( ));
 	  	setDomain ( serverInfo.getDomain ( ));
 	  	setPort ( serverInfo.getPort ( ));
 	  	setPath ( serverInfo.getPath ( ));
 	  	setProtocol ( serverInfo.getProtocol ( ));
 	  }
  }
  
  /** 
   * Perform validation for server name.
   * @return True if successful, false otherwise.
   */
  private boolean validateServerName ( ) {
  	// An empty trimmed name fails without setting an error message; Finish just stays disabled.
  	if ( getServerName ( ).length ( ) == 0 )
  		return false;
  	setErrorMessage ( null );
  	return true;
  }
  
  /** 
   * Perform validation for domain name.
   * @return True if successful, false otherwise.
   */
  private boolean validateDomainName ( ) {
  	// Empty after trimming fails without a message. A name ending in "." fails with a message:
  	// "example.com." is rejected, "example.com" accepted. The dot test reads the trimmed text.
  	if ( getDomain ( ).length ( ) == 0 )
  		return false;
  	// Check if the last character is a "."
		if ( getDomain ( ).lastIndexOf ( "." ) == getDomain ( ).length ( ) - 1 ) { //$NON-NLS-1$
			setErrorMessage ( UIExportMessages.getFormattedString( 
					"AddStorageServerWizardPage.Message.domainNameError",
					fDomainText.getText ( )));
			return false;
		}
  	setErrorMessage ( null );
  	return true;
  }
  
  /** 
   * Perform validation for port value.
   * @return True if successful, false otherwise.
   */
  private boolean validatePort ( ) {
  	// An empty port fails without a message; otherwise only ASCII digits pass, e.g. "8080" is
  	// accepted while "80a" and "-1" are rejected.
  	if ( getPort ( ).equals ( "" )) //$NON-NLS-1$
  		return false;
  	if ( !isNumericalString ( getPort ( ))) {
  		setErrorMessage ( UIExportMessages.getString( "AddStorageServerWizardPage.Message.portMustBeNumerical")); //$NON-NLS-1$
    	return false;
  	}
  	setErrorMessage ( null );
  	return true;
  }
  
  /**
   * Get the entered server name.
   * @return The server name.
   */
  private String getServerName ( ) {
  	// The getters trim, so surrounding spaces are never stored and a blank field counts as empty.
  	return fServerNameText.getText ( ).trim ( );
  }
  
  /**
   * Set the provided server name.
   * @param serverName The server name.
   */
  private void setServerName ( String serverName ) {
  	fServerNameText.setText ( serverName );
  }
  
  /**
   * Get the entered domain name.
   * @return The domain name.
   */
  private String getDomain ( ) {
  	return fDomainText.getText ( ).trim ( );
  }
  
  /**
   * Set the provided domain name.
   * @param domain The domain name.
   */
  private void setDomain ( String domain ) {
  	fDomainText.setText ( domain );
  }
  
  /**
   * Get the entered port number.
   * @return The port number.
   */
  private String getPort ( ) {
  	return fPortText.getText ( ).trim ( );
  }
  
  /**
   * Set the provided port number.
   * @param port The port number.
   */
  private void setPort ( String port ) {
  	fPortText.setText ( port );
  }
  
  /**
   * Get the entered path.
   * @return The path.
   */
  private String getPath ( ) {
  	return fPathText.getText ( ).trim ( );
  }
  
  /**
   * Set the provided path value.
   * @param path The path value.
   */
  private void setPath ( String path ) {
  	fPathText.setText ( path );
  }
  
  /**
   * Get the selected protocol.
   * @return The protocol.
   */
  private String getProtocol ( ) {
  	return fProtocolCombo.getText ( ).trim ( );
  }
  
  /**
   * Select a protocol based on the provided name.
   * @param protocol The protocol to select.
   */
  private void setProtocol ( String protocol ) {
		// Matching ignores case, so "HTTP" selects "http". An unknown protocol keeps -1, which
		// SWT's select ignores, leaving the current selection.
		int selectionIndex = -1;
		for ( int i = 0; i < SERVER_DEFAULT_PROTOCOL.length; i++ ) {
			if ( protocol.equalsIgnoreCase ( SERVER_DEFAULT_PROTOCOL[i] )) {
				selectionIndex = i;
				break;
			}
		}
  	fProtocolCombo.select ( selectionIndex );
  }
  
  /**
   * After finish, the entry holding the entered values; before it, the entry set for editing or
   * null.
   */
  public StorageServerEntry getServerInfo ( ) {
  	return serverInfo;
  }
  
  public void setServerInfo ( StorageServerEntry serverInfo ) {
  	this.serverInfo = serverInfo;
  }
  
	/**
	 * Only name, domain and port fire this, so editing path or protocol never re-runs validation.
	 */
	public void handleEvent(Event e) {
		// The validators run in the order name, domain, port and stop at the first failure, so
		// only the first failing field can set or clear the error message.
		setPageComplete ( checkPageCompletion ( ));
	}
	
	/**
	 * Verify all the fields for this wizard page and update the error 
	 * message every time validation criteria was not satisfied.
	 * @return True if page is complete, else false.
	 */
	private boolean checkPageCompletion ( ) {
		// test for field data completeness
 		if ( validateServerName ( ) && 
  			 validateDomainName ( ) && 
  			 validatePort ( )) {
			// if everything is fine, we get here
 			return true;
		}
		return false;
	}
	
	/**
	 * An empty string returns true; callers must reject empty input first, as validatePort does.
	 */
	boolean isNumericalString ( String theString ) {
		boolean isNumber;

		isNumber = true;
		char[] theChars = theString.toCharArray ( );
		String testString = "0123456789"; //$NON-NLS-1$
		for ( int i = 0; i < theChars.length; i++ ) {
			char aChar = theChars[i];
			if ( testString.indexOf ( aChar ) < 0 ) {
				isNumber = false;
				break;
			}
		}
		return isNumber;
	}
	
  /**
   * Called to perform the finish operation in the wizard container.
   * @return True if finish was performed successfully, else false.
   */
  public boolean finish ( ) {
		// Always returns true. Without an entry a new one is created; otherwise the existing entry
		// is overwritten field by field.
		boolean entryCreated = true;
  	// create a new server entry if necessary
  	if ( serverInfo == null )
  		serverInfo = new StorageServerEntry ( );

  	serverInfo.setServerName ( getServerName ( ));
  	serverInfo.setDomain ( getDomain ( ));
  	serverInfo.setPort ( getPort ( ));
  	serverInfo.setPath ( getPath ( ));
  	serverInfo.setProtocol ( getProtocol ( ));
		return entryCreated;
  }  	

}
