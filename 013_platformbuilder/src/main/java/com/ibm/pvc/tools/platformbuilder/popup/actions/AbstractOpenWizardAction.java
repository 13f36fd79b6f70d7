package com.ibm.pvc.tools.platformbuilder.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * An action delegate that opens a wizard in a dialog. Subclasses make the wizard.
 */
public abstract class AbstractOpenWizardAction extends AbstractActionDelegate
{
  /**
   * @return a new wizard, opened each time the action runs
   */
  protected abstract IWorkbenchWizard getWizard();

  /*
   * @see IActionDelegate#run(IAction)
   */
  public void run(IAction action)
  {
    IWorkbenchWizard wizard = getWizard();
    wizard.init(getWorkbench(), getSelection());
    WizardDialog dialog = new WizardDialog(getShell(), wizard);
    dialog.create();
    dialog.open();
  }
}
