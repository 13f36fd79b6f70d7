/*
 * Turns each StorageServerEntry row into table cell text chosen by column index, with no images.
 * The content provider supplies the rows and this class fills four columns.
 */
package com.ibm.pvc.tools.bde.ui.export;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Creates the table cells for <code>StorageServerEntry</code> objects.
 * 
 */
public class StorageServerLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Every cell is text only.
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        // Stays null for any column index outside 0 to 3, so such cells get no text.
        String columnText = null;
        // The element must be a StorageServerEntry; anything else throws ClassCastException.
        StorageServerEntry entry = (StorageServerEntry)element;

        // The columns are ordered server name, domain, port, path. For example, index 2 returns
        // getPort().
        switch (columnIndex) {
            case 0:
                columnText = entry.getServerName();
                break;
            case 1:
                columnText = entry.getDomain();
                break;
            case 2:
            	columnText = entry.getPort();
                break;
            case 3:
            	columnText = entry.getPath();
                break;
        }

        return columnText;
    }

    /**
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
    }

}
