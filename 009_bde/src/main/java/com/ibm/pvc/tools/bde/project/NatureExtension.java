package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A helper class for finding extension instances that are bound to project
 * natures through an Eclipse extension point.
 *
 * The extension point is read from the extension registry on every lookup.
 * 
 * <p>
 * This class is not expected to be subclassed by clients.
 * <p>
 *
 */
public class NatureExtension {

	private static final String NATURE_EXTENSION_ELEMENT = "NatureExtension";	  //$NON-NLS-1$
	private static final String NATURE_ATTR = "nature"; 						  //$NON-NLS-1$
	private static final String CLASS_ATTR = "class"; 							  //$NON-NLS-1$
	private static NatureExtension instance;
	
	private NatureExtension() {
		// singleton class
	}
	
	/**
	 * Return a NatureExtension instance.
	 * 
	 * @return NatureExtension
	 */
	static public NatureExtension getInstance() {
		// The instance is created on the first call and reused after that; the class holds no
		// state besides it.
		if (instance == null) {
			instance = new NatureExtension();
		}
		return instance;
	}

	/**
	 * Return an instance of an extension as specified by the nature and extension point.
	 * </p>
	 *
	 * @param project The project to compare the nature ids
	 * @param extensionPointId The extension point id used to find the extension that matches the nature
	 * @return Object the extension found to match nature id or null
	 */
	public Object getExtensionInstance(IProject project, String extensionPointId) {
		String[] natureIds;
		try {
			// If the description cannot be read, the error is logged and null is returned, the
			// same result as when no extension matches.
			natureIds = project.getDescription().getNatureIds();
		} catch (CoreException e) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0036E") + project.getName(), e);
			return null;
		}

		return getExtensionInstance(natureIds, extensionPointId);
	}

	/**
	 * Return an instance of an extension as specified by the nature and extension point.
	 * </p>
	 *
	 * @param natureIds The nature ids to look for
	 * @param extensionPointId extension point id used to find the extension that matches the nature
	 * @return Object the extension found to match nature id or null
	 */
	public Object getExtensionInstance(String[] natureIds, String extensionPointId) {

		// The registry is queried on every call. A null point means the extension point id is not
		// declared.
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);

		// the nature extension has not been defined, no services are defined
		if (point == null) {
			return null;
		}

		// natureIds must not be null; Arrays.asList throws NullPointerException on a null array.
		List natureList = Arrays.asList(natureIds);

		IExtension[] extensions = point.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (element.getName().equals(NATURE_EXTENSION_ELEMENT)) {
					String extNatureId = element.getAttributeAsIs(NATURE_ATTR);
					// The declared nature attribute is trimmed before comparison, but the
					// project's nature ids are compared as they are. The first matching element
					// wins, in registry order.
					if (extNatureId != null && natureList.contains(extNatureId.trim())) {
						Object instance = null;
						try {
							 // If creation fails, null is returned at once, and later matching
							 // elements are not tried.
							 instance = element.createExecutableExtension(CLASS_ATTR);
						} catch (CoreException e) {
							// creation failed, the error is logged and null is returned
							BdePlugin.logError(e.getMessage(), e);
						}
						return instance;
					}
				}
			}
		}
		return null;
	}
}
