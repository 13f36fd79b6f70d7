// Stand-in for the J2EE tooling's server framework: the defined runtimes and servers.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IServer;

import java.util.LinkedHashMap;
import java.util.Map;

/** Runtimes and servers by id, as saved from their working copies during this session. */
public class ResourceManager {

	private final Map runtimes = new LinkedHashMap();
	private final Map servers = new LinkedHashMap();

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

	synchronized void add(Server server) {
		servers.put(server.getId(), server);
	}

	synchronized void remove(Server server) {
		servers.remove(server.getId());
	}
}
