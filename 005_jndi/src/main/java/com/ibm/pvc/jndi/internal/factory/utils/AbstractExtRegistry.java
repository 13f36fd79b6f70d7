package com.ibm.pvc.jndi.internal.factory.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

/**
 * This class continuously monitors a given extension point for changes (the "changing"
 * of elements to the extension point registry, or the creating or removal of elements
 * to or from the extension point registry).  Whenever a change is detected, actions
 * are performed as defined by the subclass.
 */
public abstract class AbstractExtRegistry implements IRegistryChangeListener {
	
	/**
	 * Stays null until init() runs, so subclasses must call init() before reading it. Keys and
	 * values are defined by each subclass.
	 */
	protected Map registry;
	
	private final String _extensionNamespace;
	private final String _extensionName;
	private final String _elementName;

	/**
	 * Constructor
	 * 
	 * @param extensionNamespace namespace from within which the extension point is defined
	 * @param extensionName name of the extension point
	 * @param elementName name of the elements to process within the extension point
	 */
	public AbstractExtRegistry(String extensionNamespace, String extensionName, String elementName) {
		_extensionNamespace = extensionNamespace;
		_extensionName = extensionName;
		_elementName = elementName;
		// Change events are received from construction on, whether or not init() has run yet.
		Platform.getExtensionRegistry().addRegistryChangeListener(this);
			
	}

	/**
	 * Notification of a registry change for this extension point.  Whenever
	 * a change is detected, actions are performed as defined by the subclass.
	 * 
	 * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
	 */
	public synchronized void registryChanged(IRegistryChangeEvent event) {
		// Before init() the registry is not loaded yet; init() will read the current state.
		if (registry == null) {
			return;
		}
		IExtensionDelta[] data = event.getExtensionDeltas(_extensionNamespace, _extensionName);

		/* Iterations for each delta for the extension point */
		for (int i=0; i<data.length; i++) {
			IConfigurationElement[] elements = data[i].getExtension().getConfigurationElements();

			/* Iterations for each element within the extension */
			for (int j=0; j<elements.length; j++) {
				if (elements[j].getName().equals(_elementName)) {
					// Only ADDED and REMOVED deltas are handled; other kinds are ignored.
					if (data[i].getKind() == IExtensionDelta.ADDED) {
						addElement(elements[j]);
					} else if (data[i].getKind() == IExtensionDelta.REMOVED) {
						removeElement(elements[j]);
					}
				}
			}
		}
	}
	
	/**
	 * Subclass-defined method invoked when an element is removed from the extension point
	 * 
	 * @param element which was removed
	 */
	protected abstract void removeElement(IConfigurationElement element);
	
	/**
	 * Subclass-defined method invoked when an element is added to the extension point
	 * 
	 * @param element which was added
	 */
	protected abstract void addElement(IConfigurationElement element);
	
	/**
	 * The first occurrence of a request to this extension point will initialize all
	 * the extension point elements.  Subclasses will invoke this method to process
	 * all the entries for this extension point.
	 */
	protected synchronized void init() {
		// The null check makes loading happen once. Because the method is synchronized, concurrent
		// first calls do not load twice.
		if (registry == null) {
			registry = new HashMap();
			processExtensionRegistry();
		}
	}

	/**
	 * This method is invoked only once to read all entries for this extension point.
	 */
	private void processExtensionRegistry() {
		IExtensionPoint tableNamesExtensionPoint = Platform.getExtensionRegistry().getExtensionPoint(_extensionNamespace, _extensionName);
		tableNamesExtensionPoint.getExtensions();
		IConfigurationElement[] elements = tableNamesExtensionPoint.getConfigurationElements();
		for (int j=0; j<elements.length; j++) {
			if (elements[j].getName().equals(_elementName)) {
				addElement(elements[j]);
			}
		}
	}
}
