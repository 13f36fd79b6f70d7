/*
 * Adapts a server-tools runtime to a platform profile: the profile id lives as a string attribute
 * on the wrapped IRuntime, getProfile resolves it through the PlatformProfileRegistry singleton,
 * and validate and canAddModule report their results as IStatus values. initialize must run before
 * any other method, since each one reads the stored runtime.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IRuntimeDelegate;
import com.ibm.wtp.server.j2ee.IJ2EEModule;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Provides basic validation and access to a PVC Java runtime configuration.
 * 
 */
public class ExtensionServicesRuntime implements IRuntimeDelegate {
	/**
	 * Attribute key holding the profile id; it is read here with an empty-string default and
	 * written by the working-copy subclass.
	 */
	public final static String PROP_PROFILE = "platform-profile"; //$NON-NLS-1$
	protected IRuntime runtime;

	public void initialize(IRuntime runtime) {
		this.runtime = runtime;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	/**
	 * @see IRuntime#getName()
	 */
	public String getName() {
		return runtime.getName();
	}

	/**
	 * @see IRuntime#validate()
	 */
	public IStatus validate() {
		// Checks run in order and the first failure is returned: a null or empty name, then a name
		// clash (checked only for working copies), then the profile's own error status; passing
		// all three yields OK with an empty message.
		if (runtime.getName() == null || runtime.getName().length() == 0)
			return new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", IStatus.OK, ServerCoreMessages.getString("ExtensionServicesRuntime.nameEmpty"), null); //$NON-NLS-1$

		if (runtime.isWorkingCopy() && ServerUtil.isNameInUse(runtime))
			return new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", IStatus.OK, ServerCoreMessages.getString("ExtensionServicesRuntime.nameInUse"), null); //$NON-NLS-1$

		if (!getProfile().getErrorStatus().isOK())
			return getProfile().getErrorStatus();
		return new Status(IStatus.OK, "com.ibm.pvc.tools.web", IStatus.OK, "", null); //$NON-NLS-1$
	}

	/**
	 * @see IRuntime#dispose()
	 */
	public void dispose() {
		// do nothing
	}

	public PlatformProfile getProfile() {
		String id = runtime.getAttribute(PROP_PROFILE, "");
		return PlatformProfileRegistry.getInstance().getPlatformProfile(id);
	}

	public String getProfileId() {
		return runtime.getAttribute(PROP_PROFILE, "");
	}

	public IStatus canAddModule(IJ2EEModule mod) {
		// Only the exact strings 1.2, 1.3 and 1.4 pass; for example, 1.1 or 5.0 gets the
		// version-not-supported error. Both statuses carry IStatus.OK as their code.
		if (mod.getJ2EESpecificationVersion().equals("1.2") 
				|| mod.getJ2EESpecificationVersion().equals("1.3") 
				|| mod.getJ2EESpecificationVersion().equals("1.4"))
			return new Status(IStatus.OK, "com.ibm.pvc.tools.web", IStatus.OK, ServerCoreMessages.getString("ExtensionServicesRuntime.moduleCanBeAdded"), null); //$NON-NLS-1$
		else
			return new Status(IStatus.ERROR, "com.ibm.pvc.tools.web", IStatus.OK, ServerCoreMessages.getString("ExtensionServicesRuntime.j2eeVersionNotSupported"), null); //$NON-NLS-1$
	}

	
}
