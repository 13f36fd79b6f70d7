/*
 * Acts as the server delegate for a local runtime that is started through a workbench-style
 * launch. The selected J2EE and bundle project names live in server attributes, and those names
 * are turned into modules and into the launch configuration's workspace project list. The launch
 * delegate calls setupLaunch first, which picks the HTTP port and rewrites the VM arguments, and
 * then calls setProcess and setServerStarted. A debug-event listener on the tracked process calls
 * stopImpl when that process ends, and stop and terminate kill the process. Publishing copies
 * nothing: publishStart only offers to restart a server that is already running.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.launch.ArgumentList;
import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.ui.launch.CustomWorkbenchLauncherTabGroup;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.wtp.server.core.IServerState;
import com.ibm.wtp.server.core.ITask;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IModuleEvent;
import com.ibm.wtp.server.core.model.IModuleFactoryEvent;
import com.ibm.wtp.server.core.model.IMonitorableServer;
import com.ibm.wtp.server.core.model.IProjectModule;
import com.ibm.wtp.server.core.model.IPublisher;
import com.ibm.wtp.server.core.model.IServerDelegate;
import com.ibm.wtp.server.core.model.IStartableServer;
import com.ibm.wtp.server.core.model.IURLProvider;
import com.ibm.wtp.server.core.resources.IModuleResourceDelta;
import com.ibm.wtp.server.core.util.ProjectModule;
import com.ibm.wtp.server.core.util.SocketUtil;
import com.ibm.wtp.server.j2ee.IEJBModule;
import com.ibm.wtp.server.j2ee.IJ2EEModule;
import com.ibm.wtp.server.j2ee.IWebModule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.ui.launcher.LaunchPluginValidator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PvcServer implements IServerDelegate, IStartableServer, IMonitorableServer, IURLProvider {

	protected IServerState serverState;

	public static final String ID = "com.ibm.pvc.tools.web.server";
	public static final String ATTR_PROFILE = "profile";
	public static final String ATTR_PLUGINS = "extplugins";
	public static final String ATTR_J2EE_PROJECTS_LIST = "J2EESelectedProjects";
	public static final String ATTR_BUNDLE_PROJECTS_LIST = "BundleSelectedProjects";
	public static final String ATTR_HTTP_PORT = "HTTPPort";
	public static final int DEFAULT_HTTP_PORT = 8777;
	public static final String LOCAL_HOST = "localhost";
	/**
	 * Stays -1 until setupLaunch picks a port, and getModuleRootURL falls back to
	 * DEFAULT_HTTP_PORT while it is -1.
	 */
	protected int usedPort = -1;
	/**
	 * Attribute keys read by the launch delegate: URL holds an address to open in a browser, and
	 * PLUGIN holds one more bundle name to start on the runtime console.
	 */
	public static final String URL = "URL";
	public static final String PLUGIN = "PLUGIN";

	/**
	 * Set once by setProcess and cleared by stopImpl; the launch delegate's BrowserThread writes
	 * console commands to this process's streams.
	 */
	protected transient IProcess process;
	protected transient IDebugEventSetListener processListener;

	/**
	 * setupLaunch removes any argument with this prefix and appends a fresh one, so for port 8777
	 * the VM arguments end with -Dcom.ibm.pvc.webcontainer.port=8777.
	 */
	public static final String WC_PORT_ARG = "-Dcom.ibm.pvc.webcontainer.port=";

	public PvcServer() {
		super();
	}

	public void initialize(IServerState serverState) {
		this.serverState = serverState;		
	}

	public void dispose() {
	}

	protected ExtensionServicesRuntime getESRuntime() {
		// The cast requires the runtime's delegate to be an ExtensionServicesRuntime; any other
		// delegate throws ClassCastException.
		return (ExtensionServicesRuntime) serverState.getRuntime().getDelegate();
	}

	public IPublisher getPublisher(List kind, IModule module) {
		return null;
	}

	public void updateConfiguration() {
	}

	public void updateModule(IModule module,IModuleResourceDelta resourceDelta) {
	}

	/**
	 * When the server is running in run or debug mode, asks the user whether to restart and
	 * restarts in the same mode. The result is OK whatever the answer.
	 */
	public IStatus publishStart(IProgressMonitor monitor) {
		// state 2 = started, state 3 = started in debug mode
		if (serverState.getServerState() == IServerState.SERVER_STARTED ||  serverState.getServerState() == IServerState.SERVER_STARTED_DEBUG) {
			// syncExec blocks the publishing thread until the user closes the question dialog.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
							   "", ServerCoreMessages.getString("PvcServer.projectAddServerNeedsRestart"))) {
						if (serverState.getServerState() == IServerState.SERVER_STARTED_DEBUG) {
							serverState.restart(ILaunchManager.DEBUG_MODE);	
						} else {
							serverState.restart(ILaunchManager.RUN_MODE);
						}
					}
				}
			});
		}
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", 0, "", null);
	}

	public IStatus publishConfiguration(IProgressMonitor monitor) {
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", 0, "", null);
	}

	public IStatus publishStop(IProgressMonitor monitor) {
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", 0, "", null);
	}

	/**
	 * Only additions are checked and removals are always accepted; the first failing status is
	 * returned, and a null add array passes.
	 */
	public IStatus canModifyModules(IModule[] add, IModule[] remove) {
		if (add != null) {
			for (int i = 0; i < add.length; i++) {
				IStatus status = canAddModule(add[i]);
				if (status != null && !status.isOK())
					return status;
			}
		}
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", 0, ServerCoreMessages.getString("PvcServer.modulesCanBeModified"), null);
	}

	/**
	 * Can a module be added to this server?
	 */
	protected IStatus canAddModule(IModule module) {
		// Rejecting everything but web and EJB modules here means the IJ2EEModule cast below
		// cannot fail.
		if (!(module instanceof IWebModule) && !(module instanceof IEJBModule)) {
			return new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", 0, ServerCoreMessages.getString("PvcServer.onlyRunWebOrEJB"), null);
		}
		return getESRuntime().canAddModule((IJ2EEModule) module);
	}

	/**
	 * Return an array of the modules currently associated with this server.
	 * This array will be empty if no modules are associated with this server.
	 *	
	 */
	public IModule[] getModules() {
		// Each stored project name becomes a workspace project handle and then a module; a name
		// with no module is dropped, so the array can be shorter than the stored list.
		List list = new ArrayList();
		List projects = serverState.getAttribute(ATTR_J2EE_PROJECTS_LIST,new ArrayList());
		Iterator iterator = projects.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next().toString();
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project != null) {
				IProjectModule module = ServerUtil.getModuleProject(project);
				if (module != null) {
					list.add(module);
				}
			}
		}
		IModule[] array = new IModule[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Return the status of the given module.
	 *
	 */
	public byte getModuleState(IModule module) {
		// Gives the same value for every module, whatever the argument.
		return 2;
	}

	public ITask[] getRepairCommands(IModuleFactoryEvent[] factoryEvents, IModuleEvent[] moduleEvents) {
		return new ITask[0];
	}

	/**
	 * Return the child modules.
	 *
	 */
	public List getChildModules(IModule module) {
		return new ArrayList(0);
	}

	/**
	 * Return the parent module.
	 *
	 */
	public List getParentModules(IModule module) throws CoreException {
		// Modules that canAddModule rejects get null; an accepted module gets a one-element list
		// holding itself, so it counts as its own parent.
		IStatus status = canAddModule(module);
		if (status != null && !status.isOK())
			return null;

		List parentsHolder = new ArrayList();
		parentsHolder.add(module);
		return parentsHolder;
	}

	/**
	 * Fill in default attributes to the launch config.
	 */
	public void setLaunchDefaults(ILaunchConfigurationWorkingCopy workingCopy) {
		// The tab group is created with null arguments only so that its defaults can be written
		// without showing a dialog. The profile defaults are written after them, so where both set
		// the same attribute, the profile's value remains.
		CustomWorkbenchLauncherTabGroup tabGroup = new CustomWorkbenchLauncherTabGroup();
		tabGroup.createTabs(null, null);
		tabGroup.setDefaults(workingCopy);
		ProfileLaunchInformation.setDefaults(getProfileFromServerInfo(), workingCopy);
	}

	/* (non-Javadoc)
	 * @see com.ibm.wtp.server.core.model.IServerDelegate#setupLaunch(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setupLaunch(ILaunchConfigurationWorkingCopy workingCopy) {
		// The server is marked starting before the configuration is edited; if the launch's final
		// check then fails, the launch delegate resets it through stopImpl.
		serverState.setServerState(IServerState.SERVER_STARTING);

		try {
			String vmargs = workingCopy.getAttribute("vmargs","");
			// The old port argument is removed first, so repeated launches do not pile up, for
			// example "-Xmx256m -D...port=8777" becomes "-Xmx256m -D...port=<new port>".
			ArgumentList args = new ArgumentList(vmargs);
			args.removeArgumentStartsWith(WC_PORT_ARG);
			usedPort = findPort();
			args.addArgument(WC_PORT_ARG + usedPort);
			workingCopy.setAttribute("vmargs", args.getArguments());
		} catch (CoreException e) {
		}

		setLaunchProjectsFromServer(workingCopy);
	}

	public int getPort() {
		return usedPort;
	}

	protected int findPort() {
		// Prefers port 8777 and asks JDT for a free port only when 8777 is reported in use. The
		// port is only checked, not held open.
		if (!SocketUtil.isPortInUse(DEFAULT_HTTP_PORT)) {
			return DEFAULT_HTTP_PORT;
		}
		int launchPort = org.eclipse.jdt.launching.SocketUtil.findFreePort();
		return launchPort;
	}

	public void setLaunchProjectsFromServer(ILaunchConfigurationWorkingCopy workingCopy) {
		// Both attributes are lists of project names, as getModules reads them.
		List j2eeProjects = serverState.getAttribute(ATTR_J2EE_PROJECTS_LIST,new ArrayList());
		List bundleProjects = serverState.getAttribute(ATTR_BUNDLE_PROJECTS_LIST,new ArrayList());

		// Cleared first, so if getAffectedProjects throws, the method returns with an empty
		// "wsproject" attribute.
		workingCopy.setAttribute("wsproject", "");
		
	    IProject[] projects;
		try {
			projects = LaunchPluginValidator.getAffectedProjects(workingCopy);
		} catch (CoreException e) {
			return;
		}
		List nonMatchingProjects = new ArrayList();
		// Keeps only the affected projects that are in neither list. For example, with affected A,
		// B and C, A selected as J2EE and B as a bundle, "wsproject" gets the string built from
		// [C].
		for (int i = 0; i < projects.length; i++) {
			String projectName = projects[i].getName();
			if (!j2eeProjects.contains(projectName) && !bundleProjects.contains(projectName))
				nonMatchingProjects.add(projectName);
		}
		
		String listString = ProfileLaunchInformation.getStringFromList(nonMatchingProjects);
		
		workingCopy.setAttribute("wsproject", listString);
	}

	public void setServerStarted() {
		serverState.setServerState(IServerState.SERVER_STARTED);
	}

	public boolean isTerminateOnShutdown() {
		return false;
	}

	/**
	 * Later calls are ignored while a process is tracked. The listener waits for this process's
	 * TERMINATE event, removes itself and calls stopImpl.
	 */
	public void setProcess(IProcess theProcess) {
		if (process != null)
			return;
		process = theProcess;
		// The anonymous listener compares against this final copy, because stopImpl sets the
		// process field to null.
		final IProcess trackedProcess = theProcess;
		
		processListener = new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				if (events == null)
					return;
				
				int size = events.length;
				for (int i = 0; i < size; i++) {
					if (trackedProcess.equals(events[i].getSource()) && events[i].getKind() == DebugEvent.TERMINATE) {
						DebugPlugin.getDefault().removeDebugEventListener(this);
						stopImpl();
					}
				}
			}
		};
		
		DebugPlugin.getDefault().addDebugEventListener(processListener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.wtp.server.core.model.IServerDelegate#stop()
	 */
	public void stop() {
		terminate();
	}

	/**
	 * Called from launch configurations; ie- when the process stops, this method is called.
	 */
	protected void stopImpl() {
		// Clears the process and its listener only when a process is tracked, and always sets the
		// state to stopped. It is reached from the listener, from terminate, and from the launch
		// delegate when its final check fails.
		if (process != null) {
			process = null;
			DebugPlugin.getDefault().removeDebugEventListener(processListener);
			processListener = null;
		}
		serverState.setServerState(IServerState.SERVER_STOPPED);
	}

	/**
	 * Does nothing when the server is already stopped. Otherwise it kills a live process, logs a
	 * failed kill, and calls stopImpl either way.
	 */
	public void terminate() {
		// state 6 = stopped
		if (serverState.getServerState() == IServerState.SERVER_STOPPED)
			return;
		if (process != null && !process.isTerminated()) {
			try {
				process.terminate();
			} catch (DebugException e) {
				WebPlugin.logError("Error killing the server process", e);
			}
		}
		stopImpl();
	}

	public int getStartTimeout() {
		return 0;
	}

	public int getStopTimeout() {
		return 0;
	}

	public List getServerPorts() {
		return null;
	}

	public URL getModuleRootURL(IModule module) {
		URL url = null;
		try {
			String urlString;
			if (usedPort != -1)
				urlString = "http://" + LOCAL_HOST + ":" + usedPort + "/";
			else
				urlString = "http://" + LOCAL_HOST + ":" + DEFAULT_HTTP_PORT + "/";

			if (module instanceof IWebModule) {
				IWebModule webModule = (IWebModule) module;
				urlString += webModule.getContextRoot() + "/";
			} else if (module instanceof IEJBModule) {
				IEJBModule ejbModule = (IEJBModule) module;
			}
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			url = null;
		}
		return url;
	}
	
	/**
	 * Builds the profile from server attributes: the stored profile id selects the platform
	 * profile, and the stored plugin id string becomes a list of ids mapped to services.
	 */
	protected ApplicationProfile getProfileFromServerInfo() {
		PlatformProfile platformProfile = PlatformProfileRegistry.getInstance().getPlatformProfile(serverState.getAttribute(
				ATTR_PROFILE, ""));
		List list = ProfileLaunchInformation.getListFromIds(serverState.getAttribute(ATTR_PLUGINS, ""));
		List services = platformProfile.getApplicationServicesFromPluginIds(list);
		return new ApplicationProfile(platformProfile, services);		
	}
	
	/**
	 * Reads the profile from the server's launch configuration when one exists and otherwise from
	 * the attributes. Any exception is logged and gives null.
	 */
	public ApplicationProfile getProfile() {
		try {
			ILaunchConfiguration launch = serverState.getLaunchConfiguration(false);
			if (launch == null)
				return getProfileFromServerInfo();
			return ProfileLaunchInformation.getApplicationProfile(launch);
		} catch (Exception e) {
			WebPlugin.logWarning("Could not determine platform profile", e);
		}
		return null;
	}
	
	public List getProjects() {
		return new ArrayList();
	}

	public IStatus validate() {
		ApplicationProfile profile = getProfile();
		// A null profile counts as valid; only a profile that carries an error status fails
		// validation.
		if (profile != null && !profile.getErrorStatus().isOK())
			return profile.getErrorStatus();
		
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", 0, "", null);
	}
	
	/**
	 * Gives a bundle only for a ProjectModule whose project has a PDE plugin model, and null
	 * otherwise. The launch delegate uses it to build console start commands.
	 */
	protected static BundleDescription bundleFromModule(IModule module) {
		if (module instanceof ProjectModule) {
			IProject project = ((ProjectModule)module).getProject();
			if (project != null) {
				IPluginModelBase base = PDECore.getDefault().getModelManager().findModel(project);
				if (base != null)
					return base.getBundleDescription();
			}
		}
		return null;
	}
}
