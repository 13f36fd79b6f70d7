/*
 * Extends the remote connect tab with debug settings: a port field, a hidden checkbox for allowing
 * VM termination, and a read-only combo of the VM connectors known to the Java runtime.
 * createExtraControls builds these widgets, initializeFrom fills them from the configuration, and
 * performApply writes them back. performApply stores the port both under a plugin attribute and in
 * the connect map, together with the host name and fixed proxy values. The combo items follow the
 * order of the connectors array, so a combo index maps directly to a connector.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RemoteDebugConfigurationTab extends RemoteConnectConfigurationTab {
	protected Text debugPortText;
	protected Button allowVmTermination;
	protected Combo connectorCombo;
	/**
	 * Fetched once per tab instance. The combo items are built from this array in the same order,
	 * and performApply indexes into it with the combo's selection index, so the two must stay
	 * aligned.
	 */
	protected IVMConnector[] connectors = JavaRuntime.getVMConnectors();

	/**
	 * Keys of the ATTR_CONNECT_MAP attribute. performApply writes all four, while initializeFrom
	 * reads only the port.
	 */
	protected static final String PORT_KEY = "port"; //$NON-NLS-1$
	protected static final String HOSTNAME_KEY = "hostname"; //$NON-NLS-1$
	protected static final String PROXY_VM = "proxyvm"; //$NON-NLS-1$
	protected static final String PROXY_OPTIONS = "proxy_options"; //$NON-NLS-1$

	protected void createExtraControls(Composite parent) {
		// debug port

		Label debugNumberLabel = new Label(parent, SWT.NONE);
		debugNumberLabel.setText(UILaunchMessages.getString("RemoteRuntimeDebugTab.Debug_Port__#__1")); //$NON-NLS-1$
		debugNumberLabel.setEnabled(false);
		debugPortText = new Text(parent, SWT.BORDER);
		// The port field is created disabled, yet performApply still reads and saves its text.
		debugPortText.setEnabled(false);

		debugPortText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Port edits are reported to the listener inherited from the connect tab.
		debugPortText.addModifyListener(listener);

		// hidden option
		allowVmTermination = new Button(parent, SWT.CHECK);
		allowVmTermination.setText(UILaunchMessages.getString("RemoteRuntimeDebugTab.Allow_termination_of_remote_VM_2")); //$NON-NLS-1$
		allowVmTermination.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// The checkbox is invisible but still saved: performApply stores its selection as
		// ATTR_ALLOW_TERMINATE, which setDefaults sets to false.
		allowVmTermination.setVisible(false);

		// create a dummy label to pad out this tab
		new Label(parent, SWT.NONE);

		Label connectorLabel = new Label(parent, SWT.NONE);
		connectorLabel.setText(UILaunchMessages.getString("RemoteRuntimeDebugTab.Connection_type__3")); //$NON-NLS-1$
		connectorLabel.setEnabled(false);
		connectorCombo = new Combo(parent, SWT.READ_ONLY);
		connectorCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		connectorCombo.setEnabled(false);

		// Combo entries are the connector display names in array order. For example, connectors
		// [A, B] give items [name of A, name of B], so combo item 1 stands for connectors[1].
		String[] namesArray = new String[connectors.length];

		for (int i = 0; i < connectors.length; i++) {
			namesArray[i] = connectors[i].getName();
		}

		connectorCombo.setItems(namesArray);
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {

		super.setDefaults(config);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false);
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		super.initializeFrom(configuration);
		try {

			// When no connect map is stored, the port field keeps its current text.
			Map connectMap = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, (Map) null);
			if (connectMap != null) {
				String debugPort = (String) connectMap.get(PORT_KEY);
				debugPortText.setText(debugPort);
			}

			boolean termination = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false);
			allowVmTermination.setSelection(termination);

			// When no connector is stored, this falls back to the default connector's identifier.
			// Setting the read-only combo's text to that connector's name selects the matching
			// item.
			String identifier = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR, JavaRuntime.getDefaultVMConnector().getIdentifier());
			connectorCombo.setText(JavaRuntime.getVMConnector(identifier).getName());
		} catch (CoreException e) {
			// A CoreException from any attribute read skips the remaining fields and is logged.
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0063E"), e); //$NON-NLS-1$
		}
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {

		super.performApply(config);

		String debug_port = debugPortText.getText().trim();
		// A blank or whitespace-only port is stored as null, which removes the attribute from the
		// working copy instead of saving an empty string.
		if (debug_port.length() == 0) {
			debug_port = null;
		}
		config.setAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_debug_port", debug_port); //$NON-NLS-1$

		Map map;
		try {
			// The method starts from the existing map so that other entries survive, or from a new
			// Hashtable when none is stored. The port written into the map is the untrimmed text,
			// unlike the attribute above.
			map = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, new Hashtable());
			if (map != null) {
				map.put(PORT_KEY, debugPortText.getText());
				map.put(HOSTNAME_KEY, hostnameText.getText());
				map.put(PROXY_VM, "Default"); //$NON-NLS-1$
				map.put(PROXY_OPTIONS, new String());
				config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, map);
			}
		} catch (CoreException e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0064E"), e); //$NON-NLS-1$
		}

		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, allowVmTermination.getSelection());
		// The selected index picks the connector at the same position in connectors, and that
		// connector's identifier is saved.
		int index = connectorCombo.getSelectionIndex();
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR, connectors[index].getIdentifier());

	}

	public String getName() {
		return UILaunchMessages.getString("RemoteRuntimeDebugTab.tab_name"); //$NON-NLS-1$
	}

}
