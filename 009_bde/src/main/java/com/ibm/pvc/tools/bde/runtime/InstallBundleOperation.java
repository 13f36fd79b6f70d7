/*
 * Turns a bundle built by a jar or JXE create operation into an install on devices. The operation
 * writes the file to the staging location, and its name is joined to the local repository's DMS
 * URL. The server client then registers the bundle under that URL and schedules an install job for
 * the named runtimes, and matching runtime models are refreshed on the UI thread.
 */
package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.dms.DMSJarUtil;
import com.ibm.pvc.tools.bde.dms.IDMSClientListener;
import com.ibm.pvc.tools.bde.dms.ServerClient;
import com.ibm.pvc.tools.bde.repository.StorageServerDelegate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;

public class InstallBundleOperation implements IDMSClientListener {

	private ServerClient agent;
	private StorageServerDelegate localServer;	
	private List runtimelist;
		
	public InstallBundleOperation() {
		init();	
	}
	
	/**
	 * The client is keyed by host joined with port, so the local repository must be fetched first;
	 * this object becomes that client's listener.
	 */
	private void init() {
		localServer = BdePlugin.fServerDelegateManager.getLocalRepository();
		agent = DMSClientManager.getDefault().getServerClient(localServer.getHost() + localServer.getPort());
		agent.setAgentListener(this);
		runtimelist = BdePlugin.RuntimeRoot.getChildren();
	}
		
	public void installJar(final CreateJarBundleOperation operation, final String[] runtimes, boolean startImmediately)
		throws FileNotFoundException, InvocationTargetException, InterruptedException, IOException, CoreException {
			// Must run first: it fills in the export file name, bundle name and version read
			// below. A base URL B and file F give B/F before encoding.
			operation.generateJarBundleData();
			
			String url = DMSJarUtil.encodeURLStringWithUTF8(localServer.getInternalURLforDMS() + "/" + operation.getExportFileName());
			long uuid = agent.createBundle(operation.getBundleName(), operation.getBundleVersion(), url);
			agent.installBundleJob(uuid, runtimes);
			
			// syncExec blocks until the UI thread has refreshed each runtime whose device name
			// exactly equals one requested; break stops a runtime refreshing twice when a name
			// repeats.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					for (int i = 0; i < runtimelist.size(); i++) {
						Runtime runtime = (Runtime)runtimelist.get(i);
						for (int j = 0; j < runtimes.length; j++) {
							if (runtime.getDeivceName().equals(runtimes[j])) {
								runtime.refresh();
								break;
							}
						}
					}
				}
			});
	}
		
	public void installJxe(final CreateJxeBundleOperation operation, final String[] runtimes, boolean startImmediately) throws InvocationTargetException, InterruptedException, IOException, FileNotFoundException {
		operation.generateJxeBundleData();

		String url = DMSJarUtil.encodeURLStringWithUTF8(localServer.getInternalURLforDMS() + "/" + operation.getExportFileName());
		
		long uuid = agent.createBundle(operation.getBundleName(), operation.getBundleVersion(), url);
		agent.installBundleJob(uuid, runtimes);
		
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				for (int i = 0; i < runtimelist.size(); i++) {
					Runtime runtime = (Runtime)runtimelist.get(i);
					for (int j = 0; j < runtimes.length; j++) {
						if (runtime.getDeivceName().equals(runtimes[j])) {
							runtime.refresh();
							break;
						}
					}
				}
			}
		});	
	}

	public void processChange(boolean b, long ticket, String errmsg) {
	}
	
	// Returns the bundle staging directory
	public static IPath getBundleStagingDirectory(){
		// Created on first use if absent; both create operations fall back to it when no export
		// location was set.
		IPath workingDir = BdePlugin.getDefault().getStateLocation().append("workingDir"); 
		if(!workingDir.toFile().exists())
			workingDir.toFile().mkdir();
		return workingDir;
	}
}
