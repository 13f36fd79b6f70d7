/*
 * Content provider that expects the viewer input to be a java.util.List and turns its elements
 * into rows; the viewer from the first inputChanged call is kept in a field.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public class PropertiesContentProvider implements IStructuredContentProvider {
	private StructuredViewer viewer;
	
	public void inputChanged(Viewer v, Object oldInput,	Object newInput) {
		if (viewer==null)
			viewer = (StructuredViewer)v;
	}
	
	public Object[] getElements(Object parent) {
		List elements = (List) parent;
		return elements.toArray();
	}
	
	public void dispose() {

	}
}
