// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.wizard.WizardFragment).
package com.ibm.wtp.server.ui.wizard;

import org.eclipse.swt.widgets.Composite;

/**
 * A part of a server or runtime wizard, declared in the extension point com.ibm.wtp.server.ui.wizardFragments for
 * a runtime or server type; the wizard shows its composite as a page, calls enter when the page is shown and exit
 * when it is left, and finishes only when every fragment is complete.
 */
public abstract class WizardFragment {

	private TaskModel taskModel;

	public boolean hasComposite() {
		return false;
	}

	public Composite createComposite(Composite parent, IWizardHandle handle) {
		return null;
	}

	public boolean isComplete() {
		return true;
	}

	public void enter() {
	}

	public void exit() {
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	public void setTaskModel(TaskModel taskModel) {
		this.taskModel = taskModel;
	}
}
