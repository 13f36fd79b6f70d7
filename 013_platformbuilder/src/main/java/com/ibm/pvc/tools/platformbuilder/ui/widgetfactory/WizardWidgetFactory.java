/*
 * Builds plain SWT widgets for wizard pages, using bordered text fields and combos and a Group for
 * each section, with no form toolkit involved. One shared instance is handed out by getInstance,
 * and the private constructor keeps other classes from making more. The class holds no per-widget
 * state, so the same instance can serve every page. The labeled helpers come from
 * AbstractWidgetFactory and call the methods defined here.
 */
package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class WizardWidgetFactory extends AbstractWidgetFactory {
		
	/**
	 * Filled lazily by getInstance; because it is public, other code can also read or replace it.
	 */
	public static WizardWidgetFactory instance = null;
	
	private WizardWidgetFactory(){
	}
	
	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized IWidgetFactory getInstance(){
		if (instance == null) {
			instance = new WizardWidgetFactory();
			return instance;
		}	
		return instance;
	}


	/**
	 * Unlike the editor factory, the Group is both the returned container and the widget that
	 * takes gridLayout and gridData.
	 */
	public Composite createSectionContainer(Composite parent, String label, String description, GridLayout gridLayout, GridData gridData){
		Group group = new Group(parent,SWT.NULL);
		group.setText(label);
		group.setLayout(gridLayout);
		group.setLayoutData(gridData);
		return group;
	}	
	
	public Label createLabel(Composite parent,String labelMessage,GridData gridData){
		Label label = new Label (parent, SWT.NONE);
		label.setText(labelMessage);
		label.setLayoutData(gridData);
		return label;
	}
	
	/**
	 * The text argument must not be null, since SWT's Text.setText rejects null.
	 */
	public Text createText(Composite parent,String text,GridData gridData){
		Text textField = new Text(parent, SWT.SINGLE | SWT.BORDER);			
		textField.setText(text);
		textField.setLayoutData(gridData);
		
		return textField;
	}
	
	public Button createButton(Composite parent,String label,GridData gridData){
		Button button = new Button(parent,SWT.NONE);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}
	
	public Button createCheck(Composite parent,String label,GridData gridData){
		Button button = new Button(parent,SWT.CHECK);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}

	public Table createTable(Composite parent,GridData gridData){
		Table table = new Table(parent,SWT.NONE);
		table.setLayoutData(gridData);					
		return table;
	}

	public Tree createTree(Composite parent,GridData gridData){
		Tree tree = new Tree(parent,SWT.NONE);
		tree.setLayoutData(gridData);		
		return tree;
	}
	
	public Composite createComposite(Composite parent,GridLayout gridLayout,GridData gridData){
		Composite composite = new Composite(parent,SWT.NONE);		
		composite.setLayout(gridLayout);
		composite.setLayoutData(gridData);
		return composite;	
	}
	
	public CCombo createCombo(Composite parent, String[] comboItems, GridData gridData){
       
		// Not editable, so the value is limited to comboItems; the white background is set here,
		// and LabeledCombo.setEnabled swaps it for a grey shade when disabled.
		CCombo combo = new CCombo(parent, SWT.BORDER);		
		combo.setItems(comboItems);
		combo.setEditable(false);
		combo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		combo.setLayoutData(gridData);
				
		return combo;
	}	

	public Text createMultiText(Composite parent,String text,GridData gridData){
		Text textField = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);			
		textField.setText(text);
		textField.setLayoutData(gridData);
		
		return textField;
	}
	
	/**
	 * SWT treats radio buttons that share a parent as one group, so only one of them can be
	 * selected at a time.
	 */
	public Button createRadio(Composite parent,String label,GridData gridData){
		Button button = new Button(parent,SWT.RADIO);
		button.setText(label);
		button.setLayoutData(gridData);
		return button;
	}
}
