// Stand-in for the installer runtime's event handed to a wizard bean.
package com.installshield.wizard;

public class WizardBeanEvent {
}
