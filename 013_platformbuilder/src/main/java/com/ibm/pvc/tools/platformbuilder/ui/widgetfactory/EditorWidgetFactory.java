/*
 * Builds Eclipse Forms styled widgets by creating them through the FormToolkit passed to the
 * constructor, so their look matches the owning form. Each method makes one widget in the given
 * parent, attaches the given GridData and returns it. The labeled helpers inherited from
 * AbstractWidgetFactory call these methods in turn. Text fields and combos get a border tag, and
 * then their parent is asked to paint borders; flat widgets get a visible frame this way.
 */
package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class EditorWidgetFactory extends AbstractWidgetFactory {
	
	/**
	 * Set once in the constructor and used by every creation method except createMultiText.
	 */
	private FormToolkit toolkit ;
	
	public EditorWidgetFactory(FormToolkit toolkit){
		this.toolkit = toolkit;
	}
	public Label createLabel(Composite parent,String label,GridData gridData){
		
		Label newLabel = toolkit.createLabel(parent,label,SWT.NONE);
		newLabel.setLayoutData(gridData);
		return newLabel;		
	}
	
	public Text createText(Composite parent, String label, GridData gridData){
		Text newText = toolkit.createText(parent, label, SWT.FLAT | SWT.SINGLE);
		// This key and value are what FormToolkit.paintBordersFor looks for on a parent's
		// children; without them the flat text field would get no drawn border.
		newText.setData("FormWidgetFactory.drawBorder", "textBorder");
		newText.setLayoutData(gridData);
    	// Asks the toolkit to paint borders for the tagged children of the parent, which now
    	// include the new text field.
    	toolkit.paintBordersFor(parent);		
		return newText;
	}

	public Text createMultiText(Composite parent, String label, GridData gridData){
		return null;		
	}

	public Button createButton(Composite parent, String label, GridData gridData){
		Button button = toolkit.createButton(parent,label,SWT.FLAT | SWT.PUSH);
		button.setLayoutData(gridData);
		return button;		
	}
	
	public Button createCheck(Composite parent, String label, GridData gridData){
		Button check = toolkit.createButton(parent,label,SWT.FLAT | SWT.CHECK);
		check.setLayoutData(gridData);
		return check;		
	}

	public Button createRadio(Composite parent, String label, GridData gridData){
		Button check = toolkit.createButton(parent,label,SWT.FLAT | SWT.RADIO);
		check.setLayoutData(gridData);
		return check;		
	}
	
	/**
	 * Returns the section's client composite, not the Section, so callers add their children to
	 * the client; gridData places the section in parent while gridLayout arranges the client.
	 */
	public Composite createSectionContainer(Composite parent, String label, String description, GridLayout gridLayout,GridData gridData){
		Section section = toolkit.createSection(parent,Section.DESCRIPTION | ExpandableComposite.TITLE_BAR);
    	section.setText(label);
    	section.setDescription(description);
    	section.setLayoutData(gridData);
    	// Adds a separator line under the title bar.
    	toolkit.createCompositeSeparator(section);
    	
    	Composite client = toolkit.createComposite(section);
    	client.setLayout(gridLayout);    	
    	// Making the composite the section's client lets the section lay it out below the title
    	// and description.
    	section.setClient(client);    	
		return client;
	}

	public CCombo createCombo(Composite parent, String[] comboItems, GridData gridData){
        // Created with its own constructor rather than through the toolkit, so the border tag and
        // white background below are set by hand.
        CCombo combo = new CCombo(parent, SWT.FLAT);	
        combo.setData("FormWidgetFactory.drawBorder","textBorder");
		combo.setItems(comboItems);
		combo.setLayoutData(gridData);
 		
		// Read only, so the shown value can only be one of comboItems.
		combo.setEditable(false);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
 		
    	toolkit.paintBordersFor(parent);		
		return combo;
	}
	
    public Table createTable(Composite parent,GridData gridData){
    	Table table = toolkit.createTable(parent,SWT.FLAT);
    	table.setLayoutData(gridData);
    	return table;
    }    
    
    public Tree createTree(Composite parent, GridData gridData){
    	Tree tree = toolkit.createTree(parent,SWT.FLAT);
    	tree.setLayoutData(gridData);
    	return tree;
    }
    
    public Composite createComposite(Composite parent, GridLayout gridLayout, GridData gridData){
    	Composite composite = toolkit.createComposite(parent,SWT.NONE);
    	composite.setLayout(gridLayout);
    	composite.setLayoutData(gridData);
    	return composite;    	
    }
    
	public static void main(String[] args) {
	}
}
