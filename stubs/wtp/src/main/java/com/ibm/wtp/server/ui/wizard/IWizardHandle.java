// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.wizard.IWizardHandle).
package com.ibm.wtp.server.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;

/** The wizard page that shows a fragment's composite. */
public interface IWizardHandle {
	void setTitle(String title);

	void setDescription(String description);

	void setImageDescriptor(ImageDescriptor image);

	/** type is one of IMessageProvider's NONE, INFORMATION, WARNING, ERROR. */
	void setMessage(String message, int type);

	/** Refreshes the wizard's buttons and messages. */
	void update();
}
