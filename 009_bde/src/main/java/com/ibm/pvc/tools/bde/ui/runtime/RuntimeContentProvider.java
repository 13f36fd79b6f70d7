/*
 * Tree content provider over a Model hierarchy that also listens for runtime events and refreshes
 * its TreeViewer. When the input changes it unsubscribes from every node of the old tree and
 * subscribes to every node of the new one, and each event then refreshes the affected part of the
 * tree. Top-level elements and children both come from Model.getChildren, so non-Model elements
 * show no children.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.IRuntimeEventListener;
import com.ibm.pvc.tools.bde.runtime.Model;
import com.ibm.pvc.tools.bde.runtime.RuntimeEvent;

import java.util.Iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the runtime's model elements.
 * 
 */
public class RuntimeContentProvider 
							implements ITreeContentProvider,  IRuntimeEventListener {
	
	private static Object[] EMPTY_ARRAY = new Object[0];
	
	protected TreeViewer viewer;
	
	public RuntimeContentProvider() {
		super();
	}
	
	public void dispose() {
	}
	
	/**
	 * Assumes the viewer is a TreeViewer and the inputs are Model trees; the casts fail otherwise.
	 */
	public void inputChanged(Viewer v, Object oldInput,	Object newInput) {
		viewer = (TreeViewer)v;
		if (oldInput != null)
			removeListenerFrom((Model) oldInput);
		if (newInput != null)
			addListenerTo((Model) newInput);
	}
	
	/**
	 * Walks the whole subtree recursively, touching only nodes that are present at the time of the
	 * call.
	 */
	protected void removeListenerFrom(Model node) {
		node.removeListener(this);
		Iterator it = node.getChildren().iterator();
		while (it.hasNext())
			removeListenerFrom((Model) it.next());
	}
	
	protected void addListenerTo(Model node) {
		node.addListener(this);
		Iterator it = node.getChildren().iterator();
		while (it.hasNext())
			addListenerTo((Model) it.next());
	}
	
	public Object[] getChildren(Object parent) {
		if (parent instanceof Model)
			return ((Model) parent).getChildren().toArray();
		return EMPTY_ARRAY;
	}
	
	public Object getParent(Object child) {
		if (child instanceof Model)
			return ((Model) child).getParent();
		return null;
	}
	
	public boolean hasChildren(Object parent) {
		if (getChildren(parent).length > 0)
			return true;
		return false;
	}
	
	public Object[] getElements(Object parent) {
		return getChildren(parent);
	}
	
	// IRuntimeEventListener
	
	public void add(RuntimeEvent event) {
		Model n = (Model) event.receiver();
		// Refreshes the receiver's parent so the added or removed node appears or disappears
		// there; the root has no shown parent, so it is refreshed itself. false leaves the labels
		// of existing items unchanged.
		if (!n.equals(BdePlugin.RuntimeRoot)) {
			Model parent = n.getParent();
			viewer.refresh(parent, false);	
		}
		else
			viewer.refresh(n, false);
	}
	
	public void remove(RuntimeEvent event) {
		this.add(event);
	}	
	
	public void replace(RuntimeEvent event) {
		Model n = (Model) event.receiver();
		viewer.refresh(n, false);
	}
	
	public void refresh(RuntimeEvent event) {
		Model n = (Model) event.receiver();
		// true also updates the labels of the refreshed items, unlike add, remove and replace.
		viewer.refresh(n, true);
	}
}
