/*
 * Shared base for action delegates contributed to editors, views, object menus and window menus.
 * Each entry point stores the workbench window and the current selection, then asks the isEnabled
 * hook whether the action should be enabled. Subclasses override that hook and use getSelection,
 * getShell and getWorkbench. The window getters depend on one of the init or setActive methods
 * having stored a window first.
 */
package com.ibm.pvc.tools.platformbuilder.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This Action Delegate need to be implemented by all the others ActionDelegates. This is used to register the selection
 * of a event.
 * 
 */
public abstract class AbstractActionDelegate implements IEditorActionDelegate,
    IObjectActionDelegate, IViewActionDelegate, IWorkbenchWindowActionDelegate
{
  private IWorkbenchWindow fWorkbenchWindow;

  /**
   * Holds the selection exactly as last reported; it is read through getSelection, which hides
   * non-structured values.
   */
  private ISelection fSelection;

  public AbstractActionDelegate()
  {
    super();
  }

  /*
   * @see IActionDelegate#selectionChanged(IAction, ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
    fSelection = selection;
    // The init methods pass a null action, so in that case the selection is only stored and no
    // enablement is set.
    if (action != null)
    {
      action.setEnabled(isEnabled(getSelection()));
    }
  }

  /**
   * Hook method to determine Action enablement.
   */
  protected boolean isEnabled(IStructuredSelection selection)
  {
    return true;
  }

  /*
   * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
   */
  public void setActiveEditor(IAction action, IEditorPart targetEditor)
  {
    // A null editor leaves the window and selection from the previous call in place.
    if (targetEditor == null)
      return;
    fWorkbenchWindow = targetEditor.getEditorSite().getWorkbenchWindow();
    selectionChanged(action, targetEditor.getEditorSite()
        .getSelectionProvider().getSelection());
  }

  /*
   * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
    fWorkbenchWindow = targetPart.getSite().getWorkbenchWindow();
    // Parts without a selection provider keep the previously stored selection.
    if (targetPart.getSite().getSelectionProvider() != null)
    {
      selectionChanged(action, targetPart.getSite().getSelectionProvider()
          .getSelection());
    }
  }

  /*
   * @see IViewActionDelegate#init(IViewPart)
   */
  public void init(IViewPart view)
  {
    fWorkbenchWindow = view.getSite().getWorkbenchWindow();
    selectionChanged(null, view.getSite().getSelectionProvider().getSelection());
  }

  /*
   * @see IActionDelegate#dispose()
   */
  public void dispose()
  {
    // do nothing
  }

  /*
   * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
   */
  public void init(IWorkbenchWindow window)
  {
    fWorkbenchWindow = window;
    selectionChanged(null, fWorkbenchWindow.getSelectionService()
        .getSelection());
  }

  protected IStructuredSelection getSelection()
  {
    if (fSelection instanceof IStructuredSelection)
      return (IStructuredSelection) fSelection;
    // A null or non-structured selection, such as a text selection, becomes an empty structured
    // selection, so subclasses never receive null.
    return new StructuredSelection();
  }

  protected Shell getShell()
  {
    return getWorkbenchWindow().getShell();
  }

  protected IWorkbench getWorkbench()
  {
    return getWorkbenchWindow().getWorkbench();
  }

  protected IWorkbenchWindow getWorkbenchWindow()
  {
    return fWorkbenchWindow;
  }
}
