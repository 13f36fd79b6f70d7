/*
 * Supplies a JFace structured viewer with its rows by turning a List input into an array, and
 * keeps the first viewer it is attached to.
 */
package com.ibm.pvc.tools.bde.ui.export;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides content for the storage server table.
 * 
 */
public class StorageServerContentProvider implements IStructuredContentProvider {

    /**
     * Set once, on the first inputChanged call, and never replaced afterwards.
     */
    private StructuredViewer viewer;

    public StorageServerContentProvider() {
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        // The input must be a java.util.List: any other type throws ClassCastException and null
        // throws NullPointerException. Rows keep the list's order.
        return ((List)inputElement).toArray();
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        // Only the first viewer is kept, so later calls with another viewer leave the field
        // unchanged.
        if (viewer == null)
            viewer = (StructuredViewer)v;
    }

}
