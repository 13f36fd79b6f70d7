// Stand-in for the J2EE tooling's server framework: a defined server, or a working copy of one.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerType;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IServerDelegate;
import com.ibm.wtp.server.core.model.IServerWorkingCopyDelegate;
import com.ibm.wtp.server.core.model.IStartableServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * A server holds its name, runtime, attributes (strings and lists of strings) and run state, and starts through a
 * launch configuration of its type's launch configuration type whose attribute server-id names it. A working copy
 * holds its own copy of the name, runtime and attributes, and the type's working copy delegate; save puts them into
 * the original (only the attributes it changed), or defines a new server. The run state is the original's.
 */
public class Server implements IServerWorkingCopy {

	public static final String ATTR_SERVER_ID = "server-id"; //$NON-NLS-1$

	private final ServerType type;
	private final String id;
	private String name;
	private IRuntime runtime;
	private final Map attributes = new HashMap();
	/** A working copy's attributes as they were taken from the original or last saved. */
	private final Map base = new HashMap();
	private final Server original;
	private final boolean workingCopy;
	private IServerDelegate delegate;
	private byte state = SERVER_STOPPED;

	/** A working copy of the original, or of a new server when original is null. */
	Server(ServerType type, String id, IRuntime runtime, Server original) {
		this.type = type;
		this.id = id != null ? id : (original != null ? original.id : type.getId() + "." + System.currentTimeMillis()); //$NON-NLS-1$
		this.original = original;
		this.workingCopy = true;
		this.runtime = runtime;
		if (original != null) {
			name = original.name;
			this.runtime = original.runtime;
			copyAttributes(original.attributes, attributes);
			copyAttributes(original.attributes, base);
		}
	}

	/** The defined server that a new working copy becomes. */
	private Server(Server copy) {
		type = copy.type;
		id = copy.id;
		original = null;
		workingCopy = false;
		name = copy.name;
		runtime = copy.runtime;
		copyAttributes(copy.attributes, attributes);
	}

	private static void copyAttributes(Map from, Map to) {
		to.clear();
		for (java.util.Iterator it = from.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			to.put(entry.getKey(), copyValue(entry.getValue()));
		}
	}

	/** An attribute value as a copy holds it: a list of its own, or the same string. */
	private static Object copyValue(Object value) {
		return value instanceof List ? new ArrayList((List) value) : value;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The runtime the server runs on (a working copy's new runtime, once that is saved). */
	public void setRuntime(IRuntime runtime) {
		this.runtime = runtime;
	}

	public IServerType getServerType() {
		return type;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	public String getAttribute(String attribute, String defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof String ? (String) value : defaultValue;
	}

	public List getAttribute(String attribute, List defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof List ? new ArrayList((List) value) : defaultValue;
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public void setAttribute(String attribute, List value) {
		attributes.put(attribute, new ArrayList(value));
	}

	public boolean isWorkingCopy() {
		return workingCopy;
	}

	public IServer getOriginal() {
		return original;
	}

	public synchronized IServerDelegate getDelegate() {
		if (delegate == null) {
			try {
				delegate = (IServerDelegate) type.element.createExecutableExtension(workingCopy ? "workingCopyClass" : "class"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException e) {
				throw new IllegalStateException("server type " + type.getId() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			delegate.initialize(this);
			if (workingCopy)
				((IServerWorkingCopyDelegate) delegate).initialize(this);
		}
		return delegate;
	}

	public IServerWorkingCopyDelegate getWorkingCopyDelegate() {
		return workingCopy ? (IServerWorkingCopyDelegate) getDelegate() : null;
	}

	public IServerWorkingCopy getWorkingCopy() {
		return workingCopy ? this : new Server(type, id, runtime, this);
	}

	public IModule[] getModules() {
		return getDelegate().getModules();
	}

	public void modifyModules(IModule[] add, IModule[] remove) throws CoreException {
		IStatus status = getDelegate().canModifyModules(add, remove);
		if (status != null && status.getSeverity() == IStatus.ERROR)
			throw new CoreException(status);
		getWorkingCopyDelegate().modifyModules(add, remove);
	}

	public IServer save(IProgressMonitor monitor) throws CoreException {
		if (!workingCopy)
			return this;
		getWorkingCopyDelegate().handleSave(IServerWorkingCopyDelegate.PRE_SAVE, monitor);
		Server saved = original;
		if (saved == null) {
			saved = new Server(this);
			ServerCore.getResourceManager().add(saved);
		} else {
			saved.name = name;
			saved.runtime = runtime;
			// only the attributes this copy changed (another copy may have saved others meanwhile); the copy then
			// holds what the original holds
			for (java.util.Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Object value = entry.getValue();
				Object old = base.get(entry.getKey());
				if (value == null ? old != null : !value.equals(old))
					saved.attributes.put(entry.getKey(), copyValue(value));
			}
			copyAttributes(saved.attributes, attributes);
			copyAttributes(saved.attributes, base);
			ServerCore.getResourceManager().serverChanged();
		}
		getWorkingCopyDelegate().handleSave(IServerWorkingCopyDelegate.POST_SAVE, monitor);
		return saved;
	}

	public void delete() {
		ServerCore.getResourceManager().remove(original != null ? original : this);
	}

	public byte getServerState() {
		return original != null ? original.getServerState() : state;
	}

	public void setServerState(byte newState) {
		if (original != null)
			original.setServerState(newState);
		else if (state != newState) {
			state = newState;
			ServerCore.getResourceManager().serverChanged();
		}
	}

	public ILaunchConfiguration getLaunchConfiguration(boolean create) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType launchType = manager.getLaunchConfigurationType(type.getLaunchConfigurationTypeId());
		ILaunchConfiguration[] configurations = manager.getLaunchConfigurations(launchType);
		for (int i = 0; i < configurations.length; i++)
			if (id.equals(configurations[i].getAttribute(ATTR_SERVER_ID, (String) null)))
				return configurations[i];
		if (!create)
			return null;
		ILaunchConfigurationWorkingCopy copy = launchType.newInstance(null, manager.generateUniqueLaunchConfigurationNameFrom(
				name != null ? name : id));
		copy.setAttribute(ATTR_SERVER_ID, id);
		IServerDelegate serverDelegate = (original != null ? original : this).getDelegate();
		if (serverDelegate instanceof IStartableServer)
			((IStartableServer) serverDelegate).setLaunchDefaults(copy);
		return copy.doSave();
	}

	public ILaunch start(String mode, IProgressMonitor monitor) throws CoreException {
		return getLaunchConfiguration(true).launch(mode, monitor);
	}

	public void stop() {
		IServerDelegate serverDelegate = (original != null ? original : this).getDelegate();
		if (serverDelegate instanceof IStartableServer)
			((IStartableServer) serverDelegate).stop();
	}

	/** Stops the server, then (in the background, once it is stopped) starts it again. */
	public void restart(final String mode) {
		stop();
		new Job("Restarting " + name) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for (int i = 0; i < 100 && getServerState() != SERVER_STOPPED; i++)
						Thread.sleep(100);
					start(mode, monitor);
				} catch (Exception e) {
					return new Status(IStatus.ERROR, ServerCore.PLUGIN_ID, 0, "Could not restart " + name, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public String toString() {
		return "Server " + name + " (" + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
