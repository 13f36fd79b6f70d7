/*
 * Launches the runtime for a PvcServer. It finds the server from the "server-id" attribute and
 * lets PvcServer write its port and project settings into a saved working copy. It then optionally
 * builds, runs the inherited final check and launches through the superclass. It then hands the
 * new process to the server and starts a BrowserThread, which waits for the URL to answer, types
 * bundle start commands into the process console, and waits again. A browser opens only when the
 * server has a URL attribute.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.launch.LocalWorkbenchLaunchConfigurationDelegate;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.model.IModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Launch configuration delegate for the PVC server.
 */
public class PvcServerLaunchConfigurationDelegate extends LocalWorkbenchLaunchConfigurationDelegate {

	public PvcServerLaunchConfigurationDelegate() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		// setupLaunch edits this working copy and doSave writes it back, so the super.launch call
		// below sees the new port argument and project list.
		ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();

		String serverId = configuration.getAttribute("server-id", (String) null);
		IServer server = ServerCore.getResourceManager().getServer(serverId);
		// With an unknown or missing server id the launch is only logged, and the server state is
		// left unchanged.
		if (server == null) {
			WebPlugin.logError("Launch configuration could not find server " + serverId, null);
			return;
		}

		PvcServer pvcServer = (PvcServer) server.getDelegate();
		pvcServer.setupLaunch(workingCopy);
		workingCopy.doSave();
		
		if (buildForLaunch(configuration, mode, monitor))
			ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);

		// The flag makes finalLaunchCheck run the inherited check only here, after setupLaunch has
		// saved its settings. When the debug framework calls it before launch, it returns true.
		ourLaunchCheck = true;
		boolean test = finalLaunchCheck(configuration, mode, monitor);
		ourLaunchCheck = false;
		
		if (!test) {
			// A failed check cancels the monitor and calls stopImpl, which moves the server out of
			// the starting state set by setupLaunch.
			monitor.setCanceled(true);
			pvcServer.stopImpl();
			return;
		}
		
		super.launch(configuration, mode, launch, monitor);

		try {
			// The runtime installs the server's workspace bundles without starting them: they are started on its
			// console once it answers, the bundle of a Run on Server URL too, and only that URL opens a browser.
			String address = server.getAttribute(PvcServer.URL, "");
			// For example, modules with bundles a.b and c.d plus a PLUGIN attribute x.y give
			// "start a.b\nstart c.d\nstart x.y\n".
			StringBuffer start = new StringBuffer();
			IModule[] modules = server.getModules();
			for (int i = 0; i < modules.length; i++) {
				BundleDescription bundle = PvcServer.bundleFromModule(modules[i]);
				if (bundle != null)
					start.append("start ").append(bundle.getSymbolicName()).append('\n'); //$NON-NLS-1$
			}
			if (server.getAttribute(PvcServer.PLUGIN, "").length() > 0)
				start.append("start ").append(server.getAttribute(PvcServer.PLUGIN, "")).append('\n'); //$NON-NLS-1$
			// The URL attribute is used when it is non-empty; otherwise the address is localhost
			// with the port chosen in setupLaunch. Only the first case opens a browser.
			URL url = new URL(address.length() > 0 ? address : "http://" + PvcServer.LOCAL_HOST + ":" + pvcServer.getPort() + "/");
			// The process is set before the thread starts, because the thread writes to this
			// process's console. Indexing [0] requires the launch to have at least one process.
			pvcServer.setProcess(launch.getProcesses()[0]);
			new BrowserThread(this, server, url, start.toString(), address.length() > 0).start();
		} catch (MalformedURLException e) {
			WebPlugin.logWarning("Could not display browser", e);
		} finally {
			// Runs even when the URL is malformed. The second setProcess call is ignored when the
			// try block already set the process.
			pvcServer.setServerStarted();
			pvcServer.setProcess(launch.getProcesses()[0]);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationDelegate#finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected boolean ourLaunchCheck = false;
	/**
	 * Returns true unless launch has set ourLaunchCheck, in which case it runs the inherited
	 * check.
	 */
	public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		if (ourLaunchCheck)
			return super.finalLaunchCheck(configuration, mode, monitor);
		return true;
	}

	/**
	 * Responsible for waiting for the server to respond and then pointing
	 * the browser to the URL.
	 */
	final static class BrowserThread extends Thread {
		/**
		 * Polls once a second, up to 40 times until the server accepts a connection, then waits 5
		 * seconds, then polls up to 20 more times until content can be read.
		 */
		private static final int BROWSER_LOOP_TIME = 1000;
		private static final int BROWSER_LOOP_MAX = 40;
		private static final int POST_CONNECT_LOOP_MAX = 20;
		private static final int POST_CONNECT_INITIAL_DELAY = 5000;

		final URL url;
		final PvcServerLaunchConfigurationDelegate delegate;
		private final IServer server;
		private final String startCommands;
		private final boolean browse;
		
		BrowserThread(PvcServerLaunchConfigurationDelegate PvcServerLaunchConfigurationDelegate, IServer server, URL url, final String startCommands, boolean browse) {
			this.delegate = PvcServerLaunchConfigurationDelegate;
			this.server = server;
			this.url = url;
			this.startCommands = startCommands;
			this.browse = browse;
		}

		/**
		 * The browser is opened through asyncExec because this is not the UI thread, and only when
		 * a URL attribute was given.
		 */
		public void run() {
			doConnectionAndTimedWait();
			if (!browse)
				return;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
					} catch (PartInitException e) {
						WebPlugin.logWarning("Could not display browser", e);
					}
				}
			});
		}

		/**
		 * The first loop ends on the first successful connect, or after 40 failures. It returns
		 * with no commands sent only if the server stops. After 40 failures the start commands are
		 * still sent.
		 */
		private void doConnectionAndTimedWait() {
			URLConnection connection;
			for (int connectCount = 0; connectCount < BROWSER_LOOP_MAX; connectCount++) {
				// state 6 = stopped
				if (server.getServerState() == IServer.SERVER_STOPPED)
					return;
				try {
					connection = (url.openConnection());
					connection.connect();
					break;
				} catch (IOException e) {
				}
				try {
					Thread.sleep(BROWSER_LOOP_TIME);
				} catch (InterruptedException intEx) {
				}
			}

			// the runtime's console (the launch has -console) starts the bundles
			try {
				((PvcServer) server.getDelegate()).process.getStreamsProxy().write(startCommands);
			} catch (IOException e) {
				WebPlugin.logWarning("Could not start the bundles: " + startCommands, e);
			}
			
			// now give it to PVC to fully initialize
			try {
				// The bundles were started on the console just above; this delay gives the runtime
				// time to start them before content is requested.
				Thread.sleep(POST_CONNECT_INITIAL_DELAY);
			} catch (InterruptedException intEx) {
			}
				
			// Now that connection has occurred, a better connection test
			// is to attempt to get the content of the connection.
			for (int count = 0; count < POST_CONNECT_LOOP_MAX; count++) {
				// Stops polling at once if the server was stopped in the meantime.
				if (server.getServerState() == IServer.SERVER_STOPPED)
					return;
				try {
					connection = url.openConnection();
					connection.connect();
					// Reading the content checks more than an accepted connection does; a returned
					// stream is closed so the connection is released.
					Object content = connection.getContent();
					if (content instanceof InputStream)
						((InputStream) content).close();
					break;
				} catch (IOException e) {
				}
				try {
					Thread.sleep(BROWSER_LOOP_TIME);
				} catch (InterruptedException intEx) {
				}
			}
		}
	}
}
