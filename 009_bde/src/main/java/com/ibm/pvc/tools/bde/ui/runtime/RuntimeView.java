/*
 * Eclipse view that shows the runtime tree rooted at BdePlugin.RuntimeRoot. createPartControl
 * builds a multi-select TreeViewer fed by RuntimeContentProvider and RuntimeLabelProvider, then
 * registers a context menu with named groups where contributed actions can be placed. setSorted
 * switches between sorting by name and the content provider's order; RuntimeViewControlJob calls
 * it from the sort button.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.Model;
import com.ibm.pvc.tools.bde.runtime.Runtime;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

/** 
 * RuntimeView is a view that shows all the runtime information.  
 */

public class RuntimeView extends ViewPart  {
	/**
	 * Has no compare override, so ViewerSorter's default orders elements by their label text.
	 */
	static class NameSorter extends ViewerSorter {
		final RuntimeView view;

		NameSorter(RuntimeView runtimeview) {
			view = runtimeview;
		}
	}

	private TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	private Action doubleClickAction;
	
	private Model root;
	private Runtime rt;
	private Runtime rt2;		
	private List bundles;	
	private List packages; 
	private List services;	
	private List r2bundles;	
	private List r2packages; 
	private List r2services;	

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */

	public void createPartControl(Composite parent) {

		
		// SWT.MULTI allows several runtimes to be selected, and the action delegates iterate over
		// all of them.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		drillDownAdapter = new DrillDownAdapter(viewer);
		viewer.setContentProvider(new RuntimeContentProvider());
		viewer.setLabelProvider(new RuntimeLabelProvider());
		// The input is the shared runtime root, which the disconnect action also changes by
		// removing runtimes.
		viewer.setInput(BdePlugin.RuntimeRoot);


		hookContextMenu();

		contributeToActionBars();
	}

/**
 * Needs createPartControl to have run first, since it uses the viewer; a null sorter brings back
 * the content provider's order.
 */
public void setSorted(boolean sorted) 
{
	if (!sorted) {
		viewer.setSorter(null);
	}
	else {
		viewer.setSorter(new NameSorter(this));
	}
}


	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, and the listener refills it, so fillContextMenu
		// runs every time the menu opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu with the viewer as selection provider lets other plug-ins' object
		// contributions add actions for the selected elements.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();

	}

	private void fillContextMenu(IMenuManager manager) {

		// These separators are named anchor groups where contributed actions are placed;
		// "additions" is the usual group for contributions without an explicit path.
		manager.add(new Separator("BundleGroup1"));
		manager.add(new Separator("RuntimeGroup1"));
		manager.add(new Separator("RuntimeGroup2"));
		manager.add(new Separator("additions"));		
		
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(new Separator("group1"));

	}


	/**
	 * Each double click calls doubleClickAction.run, so that field has to be set before the
	 * listener fires.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// A ViewPart must hand focus to a control when it is activated; the tree control takes it
		// here.
		viewer.getControl().setFocus();
	}
}
