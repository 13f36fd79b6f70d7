package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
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
 *      
 * An abstract implementation of IWidgetFactory that is meant 
 * be extended. This class abstracts a lot of the process of
 * creating composites such as LabeledComposite, LabeledText, etc.    
 * Some of the basic widget constructs are meant to be implemented 
 * by subclasses.
 */
public abstract class AbstractWidgetFactory implements IWidgetFactory {

	public abstract Label createLabel(Composite composite, String label, GridData gridData); 
	public abstract Text createText(Composite composite, String label, GridData gridData); 
	public abstract Text createMultiText(Composite composite, String label, GridData gridData); 	
	public abstract Button createButton(Composite composite, String label, GridData gridData); 
	public abstract Button createCheck(Composite composite, String label, GridData gridData); 
	public abstract Button createRadio(Composite composite, String label, GridData gridData);
	public abstract Composite createSectionContainer(Composite parent, String label, String message, GridLayout gridLayout, GridData gridData);
	public abstract CCombo createCombo(Composite composite, String[] labels, GridData gridData); 	
    public abstract Table createTable(Composite parent,GridData data);
    public abstract Tree createTree(Composite parent, GridData data); 	
	public abstract Composite createComposite(Composite composite, GridLayout gridLayout, GridData gridData); 

	/**
	 * Plain viewers are built straight on the parent rather than through createTable or
	 * createTree, so they get no subclass styling or layout data.
	 */
	public TableViewer createTableViewer(Composite parent){
		return new TableViewer(parent);
	}

    public TreeViewer createTreeViewer(Composite parent){
        return new TreeViewer(parent);
    }
	
	/**
	 * Creates a LabeledComposite wrapping a new Label.
	 * This method simply constructs and returns a
	 * LabeledComposite and delegates the construction
	 * of its label. 
	 */	
	public LabeledComposite createLabeledComposite(Composite composite, String label) {
		// The label is always aligned to the start of its cell; the caller's GridData in the
		// composite methods only sizes the paired widget.
		Label plainText = createLabel(composite, label, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		return new LabeledComposite(plainText);
	}

	/**
	 * Creates a LabeledText argument that
	 * includes a Label and an associated editable Text. 
	 * 
	 * @return 	The labeledText that was created.
	 */	
	public LabeledText createLabeledText(Composite composite, String label, String text, GridData gridData) {
		// The label is created before the field in the same parent, so a two-column GridLayout on
		// that parent puts them side by side in this order.
		LabeledComposite labeledComposite = createLabeledComposite(composite, label);
		Text textField = createText(composite, text, gridData);
		return new LabeledText(labeledComposite, textField);
	}

	public LabeledLocation createLabeledLocation(Composite composite, String label, String text, GridData gridData) {
		Label plainText = createLabel(composite, label, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		// Text and Browse button share an inner two-column composite, so together they fill the
		// one cell next to the label; gridData sizes that composite, not the text.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 1;
		Composite textWithButton = createComposite(composite, layout, gridData);
		Text location = createText(textWithButton, text, new GridData(GridData.FILL_HORIZONTAL));
		// The button caption comes from the message bundle, so the label text can be translated.
		Button button = createButton(textWithButton, ESWEBuilderMessages.getString("Common.BrowseButton"), new GridData(GridData.HORIZONTAL_ALIGN_CENTER));  //$NON-NLS-1$

		LabeledComposite labeledComposite = new LabeledComposite(plainText);
		return new LabeledLocation(labeledComposite, location, button);
	}	

	/**
	 * Creates a LabeledCombo argument that
	 * includes a Label and an associated Combo. 
	 * 
	 * @return 	The labeledCombo that was created.
	 */	
	public LabeledCombo createLabeledCombo(Composite composite, String label, String[] list, GridData gridData) {
		// Same order as createLabeledText: label first, then the combo in the next cell.
		LabeledComposite labeledComposite = createLabeledComposite(composite, label);
		CCombo combo = createCombo(composite, list, gridData);		
		return new LabeledCombo(labeledComposite, combo);
	}

    public CheckboxTreeViewer createCheckboxTreeViewer(Composite parent){
        return new CheckboxTreeViewer(parent);
    }

    public CheckboxTableViewer createCheckboxTableViewer(Composite parent){
        // Built directly with a check style and border, so every subclass gets the same checkbox
        // table regardless of its createTable.
        Table table = new Table(parent,SWT.CHECK | SWT.BORDER);
        return new CheckboxTableViewer(table);
    }

	public static void main(String[] args) {
	}
}
