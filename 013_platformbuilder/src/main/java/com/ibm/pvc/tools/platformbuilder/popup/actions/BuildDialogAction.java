/*
 * Enables itself only when exactly one element is selected, and opens a BuildImageWizard built
 * from that selection. The latest selection is kept in the selected field and is also forwarded to
 * the wizard it last created.
 */
package com.ibm.pvc.tools.platformbuilder.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Opens the Wizard for the Build instance
 */

public class BuildDialogAction extends AbstractOpenWizardAction
{
  IStructuredSelection selected = null;

  BuildImageWizard biw = null;

  /**
   * constructor of the BuildDialogAction class
   */
  public BuildDialogAction()
  {
    super();
  }

  /*
   * @see AbstractOpenWizardAction#getWizard()
   */
  protected IWorkbenchWizard getWizard()
  {
    biw = new BuildImageWizard(selected);
    return biw;
  }

  protected boolean isEnabled(IStructuredSelection selection)
  {
    if (selected.isEmpty())
      return false;
    if (selected.size() == 1)
      return true;
    else
      return false;
  }
  
  public void selectionChanged(IAction action, ISelection selection)
  {
    selected = (IStructuredSelection) selection;
    // The wizard keeps its own copy of the selection, so that copy is refreshed here on every
    // change.
    if(biw!=null)
    	biw.selectedChanged(selected);
    if (action != null)
    {
      action.setEnabled(isEnabled(getSelection()));
    }
    
  }
 
}
