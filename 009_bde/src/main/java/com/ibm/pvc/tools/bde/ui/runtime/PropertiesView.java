/*
 * View that lists property rows in a two-column table. createPartControl builds the table and
 * attaches the List content provider and the PropertyEntry label provider. Callers then use
 * changeEntry to show a List of entries and changeHeader to retitle the first column. Both calls
 * rely on createPartControl having already set the viewer.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class PropertiesView extends ViewPart {
	
	private TableViewer viewer;
	
	public PropertiesView() {
	}
	
	public void createPartControl(Composite parent) {
		viewer = multiColumnViewer(parent);
		viewer.setContentProvider(new PropertiesContentProvider());
		viewer.setLabelProvider(new PropertiesLabelProvider());
	}
	
	public void setFocus() {
	}
	
	public void changeHeader(String entry) {
		Table table = viewer.getTable();
		// Turns redraw off while the first column is renamed, so the table repaints once when
		// redraw is turned back on.
		table.setRedraw(false);
		table.getColumn(0).setText(entry);
		table.setRedraw(true);
	}
	
	public void changeEntry(List model) {
		viewer.setInput(model);
	}
	    
    private TableViewer multiColumnViewer(Composite parent) {
        int border = SWT.NULL;
        int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
        
        Table table = new Table(parent, border | style);
        TableLayout tran_table_layout = new TableLayout();
        table.setLayout(tran_table_layout);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        String[] headers =  { UIRuntimeMessages.getString("PropertiesView.Properties"),
        		 UIRuntimeMessages.getString("PropertiesView.Value")
        };
        // Column weights equal the header lengths, so headers of 10 and 5 characters split the
        // width 2:1; both columns stay resizable by the user.
        tran_table_layout.addColumnData(new ColumnWeightData(headers[0].length(), true));
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(headers[0]);
        column.setAlignment(SWT.LEFT);
        column.setResizable(true);
        
        tran_table_layout.addColumnData(new ColumnWeightData(headers[1].length(), true));
        column = new TableColumn(table, SWT.NONE);
        column.setText(headers[1]);
        column.setAlignment(SWT.LEFT);
        column.setResizable(true);
        
        return new TableViewer(table);
    }
    
}
