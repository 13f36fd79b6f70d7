// Stand-in for the installer runtime's build-time support handed to a wizard bean.
package com.installshield.wizard;

public interface WizardBuilderSupport {

	/** Makes the named service available to the bean when the installer runs. */
	public void putRequiredService(String name);
}
