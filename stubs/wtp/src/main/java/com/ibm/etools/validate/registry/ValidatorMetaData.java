// Stand-in for the J2EE tooling's validator description (com.ibm.etools.validate.registry.ValidatorMetaData).
package com.ibm.etools.validate.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** A validator declared in the extension point com.ibm.wtp.j2ee.validators (attributes id, name). */
public class ValidatorMetaData {

	public static final String EXTENSION_POINT = "com.ibm.wtp.j2ee.validators"; //$NON-NLS-1$

	private final String uniqueName;
	private final String displayName;

	public ValidatorMetaData(String uniqueName, String displayName) {
		this.uniqueName = uniqueName;
		this.displayName = displayName;
	}

	/** Every declared validator. */
	public static ValidatorMetaData[] getValidators() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		List validators = new ArrayList();
		for (int i = 0; i < elements.length; i++)
			validators.add(new ValidatorMetaData(elements[i].getAttribute("id"), elements[i].getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$
		return (ValidatorMetaData[]) validators.toArray(new ValidatorMetaData[validators.size()]);
	}

	public String getValidatorUniqueName() {
		return uniqueName;
	}

	public String getValidatorDisplayName() {
		return displayName;
	}

	public boolean equals(Object other) {
		return other instanceof ValidatorMetaData && ((ValidatorMetaData) other).uniqueName.equals(uniqueName);
	}

	public int hashCode() {
		return uniqueName.hashCode();
	}
}
