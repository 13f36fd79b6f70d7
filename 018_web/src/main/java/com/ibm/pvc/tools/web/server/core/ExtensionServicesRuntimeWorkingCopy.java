/*
 * Editable form of the runtime. The setters write the profile id and the name through the working
 * copy, while the inherited getters still read the runtime set by the parent's initialize, so both
 * initialize methods must have been called.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.model.IRuntimeWorkingCopyDelegate;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExtensionServicesRuntimeWorkingCopy extends ExtensionServicesRuntime implements IRuntimeWorkingCopyDelegate  {

	protected IRuntimeWorkingCopy workingCopy;

	public void initialize(IRuntimeWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
	}

	/**
	 * @see IRuntimeWorkingCopyDelegate#setDefaults()
	 */
	public void setDefaults() {
		setProfileId("http://www.ibm.com/pvc/eswe/WCTEO/base"); //$NON-NLS-1$
	}

	/**
	 * @see IRuntimeWorkingCopyDelegate#handleSave(byte, IProgressMonitor)
	 */
	public void handleSave(byte kind, IProgressMonitor monitor) {
		// do nothing		
	}

	public void setProfile(PlatformProfile profile) {
		// Stores the profile's URI string as its id, the same value that getProfile later looks up
		// in the registry.
		workingCopy.setAttribute(PROP_PROFILE, profile.getURI().toString());
	}

	public void setProfileId(String id) {
		workingCopy.setAttribute(PROP_PROFILE, id);
	}

	public void setName(String name) {
		workingCopy.setName(name);
	}
}
