/*
 * Launches a remote runtime configuration: it reads the host name and port attributes, connects a
 * ServletAgent to that host, and adds a new Runtime node to the plugin's runtime tree. In debug
 * mode it first attaches the Java debugger through a VM connector. It then retries the agent
 * connection for a while, because the runtime may still be starting. The Runtime object is built
 * on the calling thread inside CreateRuntime and given its agent there, while opening the view and
 * inserting into the tree are posted to the UI thread. Duplicate names, duplicate host/port pairs
 * and connection failures are logged and raised as CoreExceptions carrying the status codes
 * declared here.
 */
package com.ibm.pvc.tools.bde.launch;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.runtime.ServletAgent;
import com.ibm.pvc.tools.bde.ui.launch.UILaunchMessages;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RemoteRuntimeLaunchDelegate extends AbstractJavaLaunchConfigurationDelegate {
	
	/**
	 * Status codes put into the Status objects of the CoreExceptions raised by launchTempRemove
	 * and ConnectRemoteDebug.
	 */
	public static final int ERR_REMOTE_LAUNCH_INTERNAL = 201;
	public static final int ERR_REMOTE_LAUNCH_EXIST = 202;
	public static final int ERR_EDMS_NOT_AVAILABLE = 202;
	
	public RemoteRuntimeLaunchDelegate() {
		super();
	}

	/*
	 * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// The whole launch is handled by launchTempRemove.
		launchTempRemove(configuration, mode, launch, monitor);
	}
	
	/**
	 * Runs the launch steps in order: read attributes, connect the agent, check for duplicates,
	 * create the tree node. Each step reports one unit of work, and a cancellation seen between
	 * steps returns without throwing and without creating a runtime.
	 */
	public void launchTempRemove(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
				
		String hostname = "";
		String port = "";
		// A null monitor is replaced so every later monitor call can run without null checks.
		if (monitor == null) {
			monitor= new NullProgressMonitor();
		}
		// In debug mode the debugger attaches before the servlet agent is contacted, and
		// ConnectRemoteDebug reports its own two units of work on the same monitor.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			monitor.beginTask(UILaunchMessages.getFormattedString("RemoteRuntimeLaunchConfigurationDelegate.Attaching_to_{0}...", configuration.getName()), 3);
			// check for cancellation
			if (monitor.isCanceled()) {
				return;
			}
			//Connect to remote debugger
			ConnectRemoteDebug(configuration, mode, launch, monitor);
		} else {
			monitor.beginTask(UILaunchMessages.getFormattedString("RemoteRuntimeLaunchConfigurationDelegate.Attaching_to_{0}...", configuration.getName()), 4);
			// check for cancellation
			if (monitor.isCanceled()) {
				return;
			}
			
		}
		
		String name = configuration.getName();	
		try {
			monitor.subTask(UILaunchMessages.getString("RemoteRuntimeLaunchConfigurationDelegate.Verifying_launch_attributes..."));
			// Both attributes default to null when absent and are passed as they are to
			// ServletAgent and to the duplicate check.
			hostname = configuration.getAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_hostname", (String)null);
			port = configuration.getAttribute("com.ibm.pvc.tools.bde.ui.launch.runtime_port", (String)null);
			monitor.worked(1);

			//Connect the servlet agent
			monitor.subTask(UILaunchMessages.getString("RemoteRuntimeLaunchConfigurationDelegate.Connecting_remote_runtime_servlet..."));
			ServletAgent Agent=null;
				// Each debug-mode attempt sleeps 2 seconds first. An IOException becomes a
				// CoreException once retry_count exceeds 10, so the 12th failure ends the loop
				// after about 24 seconds of sleeping. An interrupted sleep also uses up one
				// attempt. Outside debug mode, one failed attempt goes straight to the outer
				// IOException handler.
				if (mode.equals(ILaunchManager.DEBUG_MODE)){
					int retry_count = 0;
					while (Agent == null){
						try {
							Thread.sleep(2000);
							Agent = ConnectToRuntime(hostname, port);
						} catch (java.io.IOException e){
							if (retry_count > 10){	
								BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), e);
								Status status = new Status(Status.ERROR, "com.ibm.pvc.tools.bde", ERR_REMOTE_LAUNCH_INTERNAL , UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_connection_refuesd", new String[]{hostname, port}) , e);
								throw new CoreException(status);								
							}
						} catch (java.lang.InterruptedException e) {							
						}
						retry_count +=1;
					}					
				} else {
					Agent = ConnectToRuntime(hostname, port);
				}
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

			//Create the runtime tree node and connect to the Runtime
			monitor.subTask(UILaunchMessages.getString("RemoteRuntimeLaunchConfigurationDelegate.Creating_remote_runtime_tree_node...") );
			//Check if there exist any other Runtime with the same name
			if( RuntimeExist(name, hostname, port) ){
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0017E"), null);
				Status status = new Status(Status.ERROR, "com.ibm.pvc.tools.bde", ERR_REMOTE_LAUNCH_EXIST , UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_already_exist", name) , null);
				throw new CoreException(status);
			}

			// CreateRuntime builds its Runtime in its constructor, so getRuntime returns it at
			// once. The agent is set here on this thread even though the view opening and tree
			// insertion posted by asyncExec may not have run yet.
			Display display = Display.getDefault();
			CreateRuntime thisone = new CreateRuntime(name, hostname, port);
			display.asyncExec(thisone);
			thisone.getRuntime().setAgent(Agent);
						
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return;
			}
			monitor.done();		
			return;
		} catch (java.io.IOException e){
			CoreException thisException = null;

			// UnknownHostException is also how ServletAgent reports that the device management
			// service is not available, and how Runtime.setAgent reports a runtime that the server
			// does not know (CWPBD0018E). A host name that cannot be resolved falls into the
			// general branch.
			if( e.getClass().getName().equalsIgnoreCase("java.net.UnknownHostException") && (!DMSClientManager.getDefault().isServiceOK() || BdeLogMessages.getString("CWPBD0018E").equals(e.getMessage())) ){
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0018E"), null);
				Status status = new Status(Status.ERROR, "com.ibm.pvc.tools.bde", ERR_REMOTE_LAUNCH_EXIST, UILaunchMessages.getString("RemoteRuntimeLaunchDelegate.Required_plugin_not_available"), e);
				thisException = new CoreException(status);
			} else {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), e);
				Status status = new Status(Status.ERROR, "com.ibm.pvc.tools.bde", ERR_REMOTE_LAUNCH_INTERNAL, UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_connection_refuesd", new String[]{hostname, port}), e);
				thisException = new CoreException(status);
			}
			
			throw thisException;
		}
		
		
	}
	
	/**
	 * Runnable posted to the display thread. It opens the runtime view and adds the prebuilt
	 * Runtime to BdePlugin.RuntimeRoot; if the view cannot be opened, the error is logged and
	 * shown and the runtime is not added.
	 */
	private class CreateRuntime implements Runnable {
		String name;
		String hostname;
		String port;
		
		public CreateRuntime(String name, String hostname, String port){
			this.name = name;
			this.hostname = hostname;
			this.port = port;			
			this.NewRemoteRuntime = new com.ibm.pvc.tools.bde.runtime.Runtime(name, hostname, port);
		}
		
		public void run(){
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			try {
				page.showView("com.ibm.pvc.tools.bde.ui.runtime.RuntimeView");
				BdePlugin.RuntimeRoot.add(NewRemoteRuntime);				
			} catch (PartInitException e) {
			//	BDE Internal Error
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0015E"), e);
				ErrorDialog.openError(window.getShell(), null, null, e.getStatus());			
			}
						
		}
		
		public com.ibm.pvc.tools.bde.runtime.Runtime getRuntime(){
			return NewRemoteRuntime;
		}
		
		private com.ibm.pvc.tools.bde.runtime.Runtime NewRemoteRuntime;		
	}
		
	/**
	 * Method to check if there exist any other Runtime with same name
	 */
	private boolean RuntimeExist(String name, String hostname, String port){
		// Returns true as soon as a child of RuntimeRoot has the same name, or the same hostname
		// and port (the loop then ends with found set and reaches the final return true). It
		// returns false only after every child has been checked. Example: name "A" on h:80 against
		// a child "B" on h:80 gives true. Children are cast to Runtime, so the tree must hold only
		// Runtime objects.
		boolean found = false;
		Iterator it = BdePlugin.RuntimeRoot.getChildren().iterator();
		while ( ! found){
			if (!it.hasNext()){
				//Must not find any runtime with the same name or hostname/port
				return false;
			}
			com.ibm.pvc.tools.bde.runtime.Runtime child = (com.ibm.pvc.tools.bde.runtime.Runtime) it.next();
			if ( child.getName().equals(name) ) {
				return true;
			}
			if ( (child.getHostname().equals(hostname)) && (child.getPort().equals(port)) ) {
				found = true;
			}
		}
		
		return true;
	}
	
	/**
	 * Builds an agent and calls Fillin; an IOException from either propagates, and the caller
	 * decides whether to retry.
	 */
	private ServletAgent ConnectToRuntime(String hostname, String port) throws java.io.IOException {
		ServletAgent Agent = new ServletAgent(hostname, port);
		Agent.Fillin();
		return Agent;
	}

	/**
	 * Connects to the VM of this configuration via the connector set in the
	 * configuration, or the default connector if none is set.
	 * 
	 * @param configuration
	 * @param mode the mode this configuration is being launched in
	 * @param launch the associated launch object
	 * @param monitor progress monitor
	 * @exception CoreException if no connector is available or the connection fails
	 */
	public void ConnectRemoteDebug(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		monitor.subTask(UILaunchMessages.getString("RemoteRuntimeLaunchConfigurationDelegate.Verifying_launch_attributes..."));
		// get connector settings
		String connectorId= getVMConnectorId(configuration);
		IVMConnector connector= null;
		if (connectorId == null) {
			connector= JavaRuntime.getDefaultVMConnector();
		} else {
			connector= JavaRuntime.getVMConnector(connectorId);
		}
		if (connector == null) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), null);
			Status status = new Status(Status.ERROR, "com.ibm.pvc.tools.bde", ERR_REMOTE_LAUNCH_INTERNAL, UILaunchMessages.getString("RemoteRuntimeLaunchDelegate.Connector_not_specified"), null);
			throw new CoreException(status);
		}
		// Holds the connector's argument values; it is null when the configuration has none.
		Map map = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, (Map)null);
		
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}	
		monitor.worked(1);
		monitor.subTask(UILaunchMessages.getString("RemoteRuntimeLaunchConfigurationDelegate.Creating_source_locator..."));	
		
		// set default source locator
		setDefaultSourceLocator(launch, configuration);
		
		monitor.worked(1);
		
		// connect
		connector.connect(map, monitor, launch);	
		
	}
}
