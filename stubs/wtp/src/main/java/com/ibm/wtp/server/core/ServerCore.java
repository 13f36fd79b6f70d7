// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.ServerCore).
package com.ibm.wtp.server.core;

import com.ibm.wtp.server.core.internal.ProjectProperties;
import com.ibm.wtp.server.core.internal.ResourceManager;
import com.ibm.wtp.server.core.internal.RuntimeType;
import com.ibm.wtp.server.core.internal.ServerType;
import com.ibm.wtp.server.core.model.ILaunchable;
import com.ibm.wtp.server.core.model.ILaunchableAdapterDelegate;
import com.ibm.wtp.server.core.model.IModuleObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** The server framework's entry: the declared runtime and server types, the defined runtimes and servers. */
public class ServerCore {

	public static final String PLUGIN_ID = "com.ibm.wtp.j2ee"; //$NON-NLS-1$

	private static final ResourceManager RESOURCE_MANAGER = new ResourceManager();
	private static final Map TARGET_HANDLERS = new HashMap();

	public static ResourceManager getResourceManager() {
		return RESOURCE_MANAGER;
	}

	static IConfigurationElement[] getElements(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.wtp.server.core." + point); //$NON-NLS-1$
	}

	public static IRuntimeType[] getRuntimeTypes() {
		IConfigurationElement[] elements = getElements("runtimeTypes"); //$NON-NLS-1$
		IRuntimeType[] types = new IRuntimeType[elements.length];
		for (int i = 0; i < elements.length; i++)
			types[i] = new RuntimeType(elements[i]);
		return types;
	}

	public static IRuntimeType findRuntimeType(String id) {
		IRuntimeType[] types = getRuntimeTypes();
		for (int i = 0; i < types.length; i++)
			if (types[i].getId().equals(id))
				return types[i];
		return null;
	}

	public static IServerType[] getServerTypes() {
		IConfigurationElement[] elements = getElements("serverTypes"); //$NON-NLS-1$
		IServerType[] types = new IServerType[elements.length];
		for (int i = 0; i < elements.length; i++)
			types[i] = new ServerType(elements[i]);
		return types;
	}

	public static IServerType findServerType(String id) {
		IServerType[] types = getServerTypes();
		for (int i = 0; i < types.length; i++)
			if (types[i].getId().equals(id))
				return types[i];
		return null;
	}

	/** The project's server settings: its runtime target. */
	public static ProjectProperties getProjectProperties(IProject project) {
		return new ProjectProperties(project);
	}

	/** Asks each launchableAdapters extension in turn; the first launchable given wins. */
	public static ILaunchable getLaunchable(IServer server, IModuleObject moduleObject) throws CoreException {
		IConfigurationElement[] elements = getElements("launchableAdapters"); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			ILaunchable launchable = ((ILaunchableAdapterDelegate) elements[i].createExecutableExtension("class")) //$NON-NLS-1$
					.getLaunchable(server, moduleObject);
			if (launchable != null)
				return launchable;
		}
		return null;
	}

	/**
	 * The runtime target handlers declared for the runtime type (attribute runtimeTypeIds, comma separated), one
	 * instance for each extension.
	 */
	public static synchronized List getRuntimeTargetHandlers(IRuntimeType type) throws CoreException {
		IConfigurationElement[] elements = getElements("runtimeTargetHandlers"); //$NON-NLS-1$
		List handlers = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			String[] ids = elements[i].getAttribute("runtimeTypeIds").split(","); //$NON-NLS-1$ //$NON-NLS-2$
			for (int j = 0; j < ids.length; j++)
				if (ids[j].trim().equals(type.getId())) {
					String id = elements[i].getAttribute("id"); //$NON-NLS-1$
					if (!TARGET_HANDLERS.containsKey(id))
						TARGET_HANDLERS.put(id, elements[i].createExecutableExtension("class")); //$NON-NLS-1$
					handlers.add(TARGET_HANDLERS.get(id));
				}
		}
		return handlers;
	}
}
