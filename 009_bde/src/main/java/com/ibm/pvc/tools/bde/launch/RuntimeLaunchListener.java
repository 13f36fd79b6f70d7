/*
 * Watches Eclipse launches of the local WCTMERuntime configuration type and keeps the plugin's
 * runtime tree in step with them. When such a launch is added, its program arguments are made to
 * contain -console. When it changes, the listener drives the OSGi console of the javaw process
 * through its streams proxy: it installs two agent bundles, reads the web container port and polls
 * a start flag, then connects a ServletAgent on localhost and posts a Runtime node to the UI
 * thread. ConsoleOutputParser collects console output so the listener can wait for the "osgi> "
 * prompt and read property lines between commands. On termination, runtimes with the
 * configuration's name are removed on the UI thread.
 */
package com.ibm.pvc.tools.bde.launch;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.ServletAgent;
import com.ibm.pvc.tools.bde.ui.launch.UILaunchMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RuntimeLaunchListener implements ILaunchesListener2 {

	public void received(){
		System.out.println("receive");
	}
	
	/**
	 * For each launch of the runtime type, appends " -console" to the saved program arguments
	 * unless a whitespace-separated token already equals -console ignoring case. This lets the
	 * console commands written in launchesChanged reach an OSGi console. The change is saved
	 * through a working copy, and a CoreException from reading or saving skips that launch
	 * silently.
	 */
	public void launchesAdded(ILaunch[] launches){
		//	Is this server run config?
		if( launches.length > 0 ){
			for( int i = 0; i < launches.length; i++ ){
				ILaunch launch = launches[i];
				try {
					boolean find=false;
					ILaunchConfiguration thisLaunchConfig = launch.getLaunchConfiguration();
					if ( thisLaunchConfig.getType().getIdentifier().equalsIgnoreCase("com.ibm.pvc.tools.bde.launch.WCTMERuntime") ){
						String progarg = thisLaunchConfig.getAttribute("progargs", "");
						thisLaunchConfig.isWorkingCopy();
						
						//Does the progarg contains -console?		
						StringTokenizer st = new StringTokenizer( progarg ); 						
						while (st.hasMoreTokens() && (!find)){
							String arg = st.nextToken();
							if (arg.equalsIgnoreCase("-console")){
								find = true;
							}
						}
												
						if (!find ) {
							ILaunchConfigurationWorkingCopy wl = thisLaunchConfig.getWorkingCopy();
							wl.setAttribute("progargs", (progarg+" -console"));
							wl.doSave();
						}
						
					}
				} catch (CoreException thisEx){					
				}
			}
		}
	}
	
	public void launchesRemoved(ILaunch[] launches){
	}
	
	/**
	 * Set afresh for each matching launch in launchesChanged; they hold that launch's process list
	 * and the chosen javaw process.
	 */
	IProcess[] proes;
	IProcess   pro;
	
	/**
	 * Every change event of a runtime launch that has a javaw process runs the full console setup
	 * again, and the sleeps and polls inside can add up to several minutes on the calling thread.
	 */
	public void launchesChanged(ILaunch[] launches){
		ConsoleOutputParser cout = null;
		for( int i = 0; i < launches.length; i++ ){
			ILaunch launch = launches[i];
			ServletAgent Agent = null;
			String port = "";
			String hostname = "";
			String name = launch.getLaunchConfiguration().getName();
			try {
				if ( launch.getLaunchConfiguration().getType().getIdentifier().equalsIgnoreCase("com.ibm.pvc.tools.bde.launch.WCTMERuntime") ){
									
					proes = launch.getProcesses();
					pro = null;
					// Picks the last process whose label contains "javaw" after its first
					// character; indexOf > 0 excludes a label starting with it. If none match, no
					// console work is done for this launch.
					for( int j=0; j < proes.length ; j++ ){
						if ( proes[j].getLabel().indexOf("javaw") > 0 ){
							pro = proes[j];							
						}
					}	
									
					if ((pro != null) ) {
						cout = null;
						IStreamsProxy proxy = pro.getStreamsProxy();
						
						BdePlugin.getInstallURL();
						// Drops the first seven characters of the bundle location and uses the
						// rest as the directory prefix of the file: URLs for the two jars under
						// lib/.
						String controlURL=BdePlugin.getDefault().getBundle().getLocation().substring(7);
						
						// The parser is registered before any command is written, so output
						// following the install commands is captured.
						cout = new ConsoleOutputParser();
						proxy.getOutputStreamMonitor().addListener(cout);						
						try{
							//Installing OSGI Servlet bundle
							proxy.write("install \"file:"+controlURL+"lib/osgiagentservlet.jar\"\n");
							//Installing OSGI Startcheck bundle
							proxy.write("install \"file:"+controlURL+"lib/startcheck.jar\"\n");
							//Setting up the system startup flag
							proxy.write("setprop OSGiRuntimeStartComplete=false\n");
							
							// The start flag is forced to false first, so WaitRuntimeStart returns
							// true only after something in the runtime sets it to true.
							Thread.sleep(5000);							
							
							cout.waitPrompt(proxy);
							// Clearing the buffer before setprop leaves only the property listing
							// in it, so getProp cannot match text echoed by the install commands.
							cout.clean();
							proxy.write("setprop\n");
							cout.waitPrompt(proxy);
														
							//Get the port of the webcontainer.
							port = cout.getProp("webcontainer.port");							
							// port is null when no listed line contains webcontainer.port; the
							// connect and the duplicate check receive it as it is.
							cout.clean();																					
								Thread.sleep(5000);
							// The agent is contacted only after the runtime reports start
							// complete. On a timeout Agent stays null, and the cannot-be-shown
							// warning follows.
							if (WaitRuntimeStart (cout, proxy) ){
									Agent = ConnectToRuntime("localhost", port);								
							}						
						} catch(InterruptedException e){
							System.out.println("Interrupted Exception");
						} finally {
							// Removing the listener in finally stops collecting output for this
							// launch even when a write or a wait throws.
							proxy.getOutputStreamMonitor().removeListener(cout);
						}
						
						if ( Agent != null ) {
							// If a runtime with this name, or on localhost at this port, already
							// exists, or if the launch has terminated in the meantime, a warning
							// dialog is shown instead of a new node. Otherwise the agent is set on
							// the prebuilt Runtime before the UI thread adds it.
							if( !RuntimeExist(name, "localhost", port) && (!launch.isTerminated()) ){
								//	Use Runnable to acquire UI thread								
								Display display = Display.getDefault();
								CreateRuntime thisrt = new CreateRuntime(name, "localhost", port);
								display.asyncExec(thisrt);
								thisrt.getRuntime().setAgent(Agent);
								
							} else {
								BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2503W"), null);
								Display.getDefault().asyncExec(new showWarningDialog( new Status (IStatus.WARNING, "com.ibm.pvc.tools.bde", 102, UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_already_exist", name), null)));
							}							
						} else {
							Display.getDefault().asyncExec(new showWarningDialog( new Status (IStatus.WARNING, "com.ibm.pvc.tools.bde", 102 , UILaunchMessages.getString("RuntimeLaunchListener.WCT_EO_Runtime_cannot_be_shown"), null)));	
						}																		
					}
						
				}
			} catch (CoreException thisEx){					
				// Errors from a launch that was stopped during setup are neither logged nor shown.
				if( !launch.isTerminated() ) {
					BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2504W"), thisEx);
					Display.getDefault().asyncExec(new showWarningDialog( new Status (IStatus.WARNING, "com.ibm.pvc.tools.bde", 102 , thisEx.getMessage(), thisEx)));
				}				
			} catch (IOException thisEx){
				if( !launch.isTerminated() ) {
					BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2504W"), thisEx);
					Display.getDefault().asyncExec(new showWarningDialog( new Status (IStatus.WARNING, "com.ibm.pvc.tools.bde", 102 , thisEx.getMessage(), thisEx)));
				}				
			}
		}
	}
	
	//	Use this interface to activate UI code through Runnable
	private class showWarningDialog implements Runnable{
		/**
		 * Only the status message is displayed; its severity and exception are not.
		 */
		IStatus status;
		
	//	Just store the status
		public showWarningDialog(IStatus status){
			this.status = status;		
		}

	//	Pop up the warning message dialog
		public void run(){	
			//	Use message box
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, status.getMessage());
		}
	}
	
	/**
	 * Makes up to 15 attempts; each builds a new agent, sleeps 4 seconds and calls Fillin. Every
	 * IOException inside the loop, UnknownHostException included, counts as a failure, and after
	 * the 15th the method returns null (about 60 seconds of sleep). An interrupted sleep does not
	 * count. Only an UnknownHostException from the constructor before the loop reaches the caller.
	 */
	private ServletAgent ConnectToRuntime(String hostname, String port) throws java.io.IOException {
		ServletAgent Agent = null;
		
		try {
			
			Agent = new ServletAgent(hostname, port);
			
			int retry_count = 0;
			boolean connected = false;
			while ((connected == false) && (retry_count < 15)) {
				try {
					Agent = new ServletAgent(hostname, port);					
					Thread.sleep(4000);
					Agent.Fillin();
					connected = true;
				} catch (java.io.IOException e){
					++retry_count;					
				} catch (java.lang.InterruptedException e) {
					
				}
								

			}
			if (retry_count >= 15){
				// we can't connect to agent
				Agent = null;
			}
		} catch (UnknownHostException e){
			throw e;
		}
			
		return Agent;
	
	}

	
	/**
	 * Method to check if there exist any other Runtime with same name
	 */
	private boolean RuntimeExist(String name, String hostname, String port){
		// Same rule as the remote delegate: true on a name match or on a hostname and port match,
		// false once all children have been checked.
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
	 * Behaves like the delegate's CreateRuntime, except that a failure to open the runtime view is
	 * shown without being logged.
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
				ErrorDialog.openError(window.getShell(), null, null, e.getStatus());			
			}
						
		}
	
		public com.ibm.pvc.tools.bde.runtime.Runtime getRuntime(){
			return NewRemoteRuntime;
		}
	
		private com.ibm.pvc.tools.bde.runtime.Runtime NewRemoteRuntime;		
	}

	/**
	 * Every runtime whose name equals the terminated launch's configuration name gets its own
	 * removal runnable, posted to the UI thread like the additions.
	 */
	public void launchesTerminated(ILaunch[] launches){
		if( launches.length > 0 ){
			for( int i = 0; i < launches.length; i++ ){
				String name = launches[i].getLaunchConfiguration().getName();
				List RuntimeList = BdePlugin.RuntimeRoot.getChildren();
				Iterator it = RuntimeList.iterator();
				while (it.hasNext()) {
					com.ibm.pvc.tools.bde.runtime.Runtime child = (com.ibm.pvc.tools.bde.runtime.Runtime) it.next();
					if ( child.getName().equals(name) ) {
						Display.getDefault().asyncExec(new DeleteRuntime(child));
					}
				}	
			}
		}		
	}
	
	private class DeleteRuntime implements Runnable {
		public DeleteRuntime(com.ibm.pvc.tools.bde.runtime.Runtime child){
		runtime = child;
		}
		
		public void run(){
			BdePlugin.RuntimeRoot.remove(runtime);
		}
			
		private com.ibm.pvc.tools.bde.runtime.Runtime runtime = null;
	}
	
	/**
	 * Polls the start flag up to 20 times. Each round clears the buffer, lists properties, waits
	 * for the prompt and reads OSGiRuntimeStartComplete, treating a missing line as false; rounds
	 * are 5 seconds apart. Returns true only when the value reads true ignoring case, so it gives
	 * up after about 100 seconds of sleeps plus prompt waits.
	 */
	private boolean WaitRuntimeStart(ConsoleOutputParser cout, IStreamsProxy proxy) throws InterruptedException, IOException {
		String flag = "false";

		int retry_count = 0;
		while ( (flag.equalsIgnoreCase("false")) && (retry_count < 20) ) {
			cout.clean();
			proxy.write("setprop\n");
			proxy.write("\n");				
			cout.waitPrompt(proxy);
			flag = cout.getProp("OSGiRuntimeStartComplete");
			if (flag == null) {
				flag = "false";
			}
			if(flag.equalsIgnoreCase("true") ){
				break;
			}
			Thread.sleep(5000);
			++retry_count;
		}
		if( flag.equalsIgnoreCase("true") ) {
			return true;
		}
	
		return false;
	}

	/**
	 * Stream listener that keeps all output appended since the last clean; the listener's methods
	 * read it after waiting for the prompt.
	 */
	public class ConsoleOutputParser implements IStreamListener {

		public void streamAppended(String s, IStreamMonitor monitor) {
			consoleOutput.append(s);
		}
		
		public void clean(){
			int x = consoleOutput.length();
			if (x > 0){
				consoleOutput = consoleOutput.delete(0,x);
			}
		}

		/**
		 * Sends a newline each second until the buffer ends with the prompt, at most 20 times. A
		 * timeout returns normally, and callers read whatever output has arrived.
		 */
		public void waitPrompt(IStreamsProxy proxy) throws InterruptedException, IOException{
			int retry_count = 0;
				
			while (!isPrompt() && (retry_count < 20)){ 
				Thread.sleep(1000);
				proxy.write("\n");
				retry_count += 1;
			}
		
		}

		/**
		 * True only when the buffer ends exactly with "osgi> ": for "x\nosgi> " (length 8)
		 * lastIndexOf gives 2, and 2+6 equals 8. An empty buffer gives -1+6, so false.
		 */
		public boolean isPrompt(){
			int pos = consoleOutput.lastIndexOf("osgi> ");
			if ( (pos+6) == consoleOutput.length() ) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the text after the first "= " on the first line that contains key anywhere. For
		 * "webcontainer.port = 8080", pos2 is 18 and the result is "8080". Returns null when no
		 * line contains the key.
		 */
		public String getProp(String key) throws IOException{
			String line;
			
			sreader = new StringReader(consoleOutput.toString());
			breader = new BufferedReader(sreader);			
			
			while ((line = breader.readLine()) != null){
				int pos = line.indexOf(key);
				if (pos >= 0){
					int pos2 = line.indexOf("= ");
					return line.substring(pos2+2);
				} 
			}
			return null;
		}

		StringBuffer consoleOutput = new StringBuffer();
		StringReader sreader;
		BufferedReader breader;
	}

}
