/*
 * Declares the widget building contract shared by the editor and wizard factories. One group of
 * methods makes a single SWT widget or JFace viewer in a parent with given layout data. A second
 * group assembles a label together with its input widgets. AbstractWidgetFactory implements the
 * second group by calling the first, so a concrete factory supplies the single widget methods.
 */
package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * A interface containing a set of methods to create 
 * SWT widgets.
 */
public interface IWidgetFactory {

	//
	// methods for simple widgets 
	//
	public Label createLabel(Composite composite, String label, GridData gridData); 
	public Text createText(Composite composite, String label, GridData gridData); 
	public Text createMultiText(Composite composite, String label, GridData gridData); 
	public Button createButton(Composite composite, String label, GridData gridData); 
	public Button createCheck(Composite composite, String label, GridData gridData); 
	public Button createRadio(Composite composite, String label, GridData gridData);
	/**
	 * Returns the composite that children go into; for the editor factory that is a section's
	 * client rather than the section itself.
	 */
	public Composite createSectionContainer(Composite parent, String label, String message, GridLayout gridLayout, GridData gridData);
	public CCombo createCombo(Composite composite, String[] labels, GridData gridData); 	
    public Table createTable(Composite table,GridData gridData);
    public Tree createTree(Composite composite, GridData gridData); 
	public Composite createComposite(Composite composite, GridLayout gridLayout, GridData gridData); 

    public TableViewer createTableViewer(Composite parent);
    public TreeViewer createTreeViewer(Composite parent);
			
		
	//
	// methods for creating a collection of widgets that comprise 'common' composites
	//
    public LabeledComposite createLabeledComposite(Composite composite, String label); 
	/**
	 * The label and the text are both added straight to composite, so in a grid layout they fill
	 * two adjacent cells.
	 */
	public LabeledText createLabeledText(Composite composite, String label, String text, GridData gridData); 
	/**
	 * Adds a label plus a nested two column composite that holds the text and a Browse button; the
	 * button fills the text from a dialog.
	 */
	public LabeledLocation createLabeledLocation(Composite composite, String label, String text, GridData gridData);
	public LabeledCombo createLabeledCombo(Composite composite, String label, String[] list, GridData gridData);

    public CheckboxTreeViewer createCheckboxTreeViewer(Composite parent);
    /**
     * The shown implementation builds its own checked, bordered Table instead of calling
     * createTable.
     */
    public CheckboxTableViewer createCheckboxTableViewer(Composite parent);
}
