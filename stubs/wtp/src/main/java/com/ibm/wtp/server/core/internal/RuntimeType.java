// Stand-in for the J2EE tooling's server framework: a runtimeTypes extension.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntimeType;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;

import org.eclipse.core.runtime.IConfigurationElement;

/** Attributes id, name, class (IRuntimeDelegate), workingCopyClass (IRuntimeWorkingCopyDelegate). */
public class RuntimeType implements IRuntimeType {

	final IConfigurationElement element;

	public RuntimeType(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public IRuntimeWorkingCopy createRuntime(String id) {
		Runtime runtime = new Runtime(this, id, null);
		runtime.getWorkingCopyDelegate().setDefaults();
		return runtime;
	}

	public boolean equals(Object other) {
		return other instanceof RuntimeType && ((RuntimeType) other).getId().equals(getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}
}
