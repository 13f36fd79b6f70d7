// Stand-in for the installer runtime's wizard action bean.
package com.installshield.wizard;

public class WizardAction {

	private Wizard wizard = new Wizard();

	public WizardAction() {
	}

	void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	public String resolveString(String s) {
		return wizard.resolveString(s);
	}

	public Object getService(String name) throws Exception {
		return wizard.getService(name);
	}

	public void logEvent(Object source, String type, String message) {
		wizard.logEvent(source, type, message);
	}

	/** Called when the wizard reaches this action; does nothing unless overridden. */
	public void execute(WizardBeanEvent evt) {
	}

	/** Called when the installer is built; does nothing unless overridden. */
	public void build(WizardBuilderSupport support) {
	}
}
