package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

/**
 * A class for wrapping a CCombo that includes a
 * label. This class is meant to wrap a LabeledComposite
 * so that clients don't have to get references and worry about
 * a LabeledComposite.
 */
public class LabeledCombo{

	private LabeledComposite labeledComposite;	
	private CCombo combo;        
	       
	public LabeledCombo(LabeledComposite labeledComposite, CCombo combo) {		
		this.labeledComposite = labeledComposite; 
		this.combo = combo;	
	}
	
	public CCombo getCombo(){
		return combo; 
	}

	/**
	 * Label and combo are toggled together so they never show different states.
	 */
	public void setEnabled(boolean state){
		labeledComposite.setEnabled(state);
		combo.setEnabled(state);
    	combo.setBackground(combo.getDisplay().getSystemColor(state ? SWT.COLOR_WHITE : SWT.COLOR_WIDGET_LIGHT_SHADOW));
	}
	
	public String getTextValue(){
		// Never returns null; a missing text becomes the empty string.
		return (combo.getText() == null ? "" : combo.getText()); //$NON-NLS-1$
	}	
}
