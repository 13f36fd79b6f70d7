package com.ibm.pvc.tools.bde.ui.launch;

import com.ibm.pvc.tools.bde.BdePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This tab class provides a UI for the remote connect launcher configuration options
 * 
 */
public class RemoteConnectConfigurationTab extends AbstractLaunchConfigurationTab {
	protected Text hostnameText;
	protected Text portText;
	protected Image image = null;
	
	/**
	 * Listener used to update the tab when the hostname or port fields are modified
	 */
	protected ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent evt) {
			updateLaunchConfigurationDialog();
		}
	};
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return false;
	}

	/**
	 * See org.eclipse.debug.ui.ILaunchConfigurationTab for common usage of this method.
	 * 
	 * @return an image suitable to present to the user in the tab list.
	 */
	public Image getImage() {
		Object obj = null;
		if (image == null)
			image = BdePlugin.getImageDescriptor("cview16/client_log_view.gif").createImage(); //$NON-NLS-1$
		return image;
	}
	
	public void dispose() {
		if (image != null) {
			image.dispose();
			image = null;
		}
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite remDbg = new Composite(parent, SWT.NONE);
		remDbg.setLayout(new GridLayout());
		
		// This empty label only takes up a row of the single-column grid.
		Label label = new Label(remDbg, SWT.NONE);
		
		// create the hostname text entry control
		label = new Label(remDbg, SWT.NONE);
		label.setText(UILaunchMessages.getString("RemoteRuntimeConnectTab.label.hostname")); //$NON-NLS-1$
		// Both fields and their labels start disabled, and nothing in this class enables them.
		label.setEnabled(false);
		hostnameText = new Text(remDbg, SWT.BORDER);
		hostnameText.setEnabled(false);
		hostnameText.addModifyListener(listener);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A zero width hint stops long text from widening the tab. FILL_HORIZONTAL still stretches
		// the field to the available width.
		gd.widthHint = 0;
		hostnameText.setLayoutData(gd);
		
		// create the port text entry control
		label = new Label(remDbg, SWT.NONE);
		label.setText(UILaunchMessages.getString("RemoteRuntimeConnectTab.label.port")); //$NON-NLS-1$
		label.setEnabled(false);
		portText = new Text(remDbg, SWT.BORDER);
		portText.setEnabled(false);
		portText.addModifyListener(listener);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 0;
		portText.setLayoutData(gd);
		
		label = new Label(remDbg, SWT.NONE);
		
		// allow subclasses to create additional controls
		createExtraControls(remDbg);		

		setControl(remDbg);
	}
	
	/**
	 * Called when the tab is created in order for a subclass to create additional
	 * controls after the hostname and port controls are created.
	 */
	protected void createExtraControls(Composite parent) {}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		// The port is stored as a string, not as a number.
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", "8777"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			String hname = config.getAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", (String) null); //$NON-NLS-1$
			String pnum = config.getAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", (String) null); //$NON-NLS-1$
			// An absent attribute leaves the field's current text unchanged instead of clearing
			// it.
			if (hname != null) {
				hostnameText.setText(hname);
			}
			if (pnum != null) {
				portText.setText(pnum);
			}
		} catch (CoreException ce) {
			// A read failure shows in the dialog's error area, and the fields keep whatever was
			// set before the failure.
			setErrorMessage(ce.getMessage());
		}
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		String hname = hostnameText.getText().trim();
		String pnum = portText.getText().trim();
		// Blank or whitespace-only input becomes null, which removes the attribute instead of
		// storing an empty string.
		if (hname.length() == 0)
			hname = null;
		if (pnum.length() == 0)
			pnum = null;
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", hname); //$NON-NLS-1$
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", pnum); //$NON-NLS-1$
	}
	
	public String getName() {
		return UILaunchMessages.getString("RemoteRuntimeConnectTab.tab_name"); //$NON-NLS-1$
	}
}
