package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import org.eclipse.swt.widgets.Label;

/**
 * A class for wrapping a Label. This class is meant
 * to be enclosed in a LabeledText so that clients don't 
 * have to manipulate the Label widget.
 */
public class LabeledComposite {

	private Label label;        
	       
	public LabeledComposite(Label label){
		this.label = label;
	}

	/**
	 * Greys only the caption; the paired widget is switched by its owner.
	 */
	public void setEnabled(boolean state){
		label.setEnabled(state);		
	}			
}
