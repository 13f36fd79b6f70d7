/*
 * Label provider for two-column tables of PropertyEntry rows, with no images in any column.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.runtime.PropertyEntry;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PropertiesLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	public PropertiesLabelProvider() {
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
        return null;
	}
	
	/**
	 * Column 1 shows the entry's value; every other index, here column 0, shows a space followed
	 * by LabelProvider.getText, which by default is the element's toString.
	 */
	public String getColumnText(Object element, int columnIndex) {
		PropertyEntry prop = (PropertyEntry)element;
		switch (columnIndex) {
        case 1:
        	return prop.getValue();
        default:
            return new StringBuffer(" ").append(getText(prop)).toString(); //$NON-NLS-1$
        }
	}
    public void dispose() {
        // nothing to do
    }
}
