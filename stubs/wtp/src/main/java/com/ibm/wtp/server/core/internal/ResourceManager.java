// Stand-in for the J2EE tooling's server framework: the defined runtimes and servers.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtimes and servers by id, as saved from their working copies during this session. Listeners run when a server
 * is added, saved, removed or changes state.
 */
public class ResourceManager {

	private final Map runtimes = new LinkedHashMap();
	private final Map servers = new LinkedHashMap();
	private final List listeners = new ArrayList();

	public synchronized IRuntime[] getRuntimes() {
		return (IRuntime[]) runtimes.values().toArray(new IRuntime[runtimes.size()]);
	}

	public synchronized IRuntime getRuntime(String id) {
		return (IRuntime) runtimes.get(id);
	}

	public synchronized IServer[] getServers() {
		return (IServer[]) servers.values().toArray(new IServer[servers.size()]);
	}

	public synchronized IServer getServer(String id) {
		return id == null ? null : (IServer) servers.get(id);
	}

	synchronized void add(Runtime runtime) {
		runtimes.put(runtime.getId(), runtime);
	}

	synchronized void remove(Runtime runtime) {
		runtimes.remove(runtime.getId());
	}

	void add(Server server) {
		synchronized (this) {
			servers.put(server.getId(), server);
		}
		serverChanged();
	}

	void remove(Server server) {
		synchronized (this) {
			servers.remove(server.getId());
		}
		serverChanged();
	}

	public synchronized void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	void serverChanged() {
		Runnable[] all;
		synchronized (this) {
			all = (Runnable[]) listeners.toArray(new Runnable[listeners.size()]);
		}
		for (int i = 0; i < all.length; i++)
			all[i].run();
	}
}
