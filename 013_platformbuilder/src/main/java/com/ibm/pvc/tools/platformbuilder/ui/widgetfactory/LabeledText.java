package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * A class for wrapping a LabeledText related widgets - a plainText
 * label, and an editable text area for specifying input. 
 * This class is meant to be used by clients so that they
 * don't have to get references to the labeled widgets.
 */
public class LabeledText {

	private LabeledComposite labeledComposite;	
	private Text text;        
	       
	public LabeledText(LabeledComposite labeledComposite, Text text){
		
		this.labeledComposite = labeledComposite; 
		this.text = text;	
	}
	
	public Text getText(){
		return text; 
	}

	public void setEnabled(boolean state){
		labeledComposite.setEnabled(state);
		// Read-only rather than disabled, so the text can still be selected and copied; the grey
		// background marks the state.
		text.setEditable(state);
		if (state){
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		else{
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		}
	}
	
	public String getTextValue(){
		// Never returns null; a missing text becomes the empty string.
		return (text.getText() == null ? "" : text.getText()); //$NON-NLS-1$
	}	
}
