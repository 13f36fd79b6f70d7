/*
 * Keeps a lazily built cache drawn from one extension point of the Eclipse extension registry,
 * covering only elements with one configured name. Subclasses decide what the map holds through
 * addElement and removeElement. The first call to init scans the extension point once. After that,
 * registryChanged applies added and removed extensions, so the map follows plugins as they come
 * and go.
 */
package com.ibm.pvc.txncontainer.internal.eclipse;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public abstract class AbstractExtRegistry
		implements IRegistryChangeListener {

	protected Map registry;
	private final String _extensionNamespace;
	private final String _extensionName;
	private final String _elementName;

	public AbstractExtRegistry(String extensionNamespace, String extensionName, String elementName) {
		_extensionNamespace = extensionNamespace;
		_extensionName = extensionName;
		_elementName = elementName;
		// Registering in the constructor means deltas can arrive before init has run.
		// registryChanged drops those deltas, because the later full scan reads the current state
		// anyway.
		Platform.getExtensionRegistry().addRegistryChangeListener(this);
	}

	public synchronized void registryChanged(IRegistryChangeEvent event) {
		if (registry == null) {
			return;
		}
		// Only deltas for this namespace and extension point are fetched. Within each delta,
		// elements whose name differs from the configured element name are passed over.
		IExtensionDelta[] deltas = event.getExtensionDeltas(_extensionNamespace, _extensionName);
		for (int i = 0; i < deltas.length; i++) {
			IConfigurationElement[] elements = deltas[i].getExtension().getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				if (elements[j].getName().equals(_elementName)) {
					if (deltas[i].getKind() == IExtensionDelta.ADDED) {
						addElement(elements[j]);
					} else if (deltas[i].getKind() == IExtensionDelta.REMOVED) {
						removeElement(elements[j]);
					}
				}
			}
		}
	}

	protected abstract void removeElement(IConfigurationElement element);

	protected abstract void addElement(IConfigurationElement element);

	// first time called when the registry is queried, synchronized method, and
	// all
	// other methods must also be synchronized
	protected synchronized void init() {
		if (registry == null) {
			registry = new HashMap();
			processExtensionRegistry();
		}
	}

	private void processExtensionRegistry() {
		IExtensionRegistry extRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extRegistry.getExtensionPoint(_extensionNamespace, _extensionName);
		extensionPoint.getExtensions();
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		for (int j = 0; j < elements.length; j++) {

			if (elements[j].getName().equals(_elementName)) {
				addElement(elements[j]);
			}
		}
	}
}
