package com.ibm.pvc.tools.platformbuilder.ui.widgetfactory;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A class for wrapping a LabeledLocation related widgets - a plainText
 * label, a "Browse..." button, and an editable text area for specifying the
 * file system path to a particular file or directory. 
 * This class is meant to be used by clients so that they
 * don't have to get references to the labeled widgets.
 */
public class LabeledLocation {

	private LabeledComposite labeledComposite;
	private Text textField;
	private Button browseButton;

	public static final int DIRECTORY = 0;
	public static final int FILE = 1;

	/**
	 * Chooses which dialog the Browse button opens; DIRECTORY is the default.
	 */
	private int style = DIRECTORY;

	public LabeledLocation(LabeledComposite labeledComposite, Text location, Button browseButton){
		this.labeledComposite = labeledComposite;
		this.textField = location;
		this.browseButton = browseButton;

		// The listener keeps the button's shell from construction time and uses it as the parent
		// of each dialog.
		this.browseButton.addSelectionListener(new BrowsListener(this.browseButton.getParent()));
	}	
    
	public Text getText(){
		return textField;
	}

	public void setEnabled(boolean state){
		labeledComposite.setEnabled(state);
		// Made read-only, not disabled. The background colour shows the state, and the button
		// follows it.
		textField.setEditable(state);
		if (state){
			textField.setBackground(textField.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		else{
			textField.setBackground(textField.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		}
		browseButton.setEnabled(state);
	}
	
	public String getTextValue(){
		return (textField.getText() == null ? "" : textField.getText()); //$NON-NLS-1$
	}
	
	private final class BrowsListener implements SelectionListener {

		Shell parentShell=null;

		public BrowsListener(Composite parent) {
			super();
			this.parentShell = parent.getShell();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			doEvent();
    	}
		public void widgetSelected(SelectionEvent event) {
			doEvent();
    	}
		
		private void doEvent(){
			if (FILE==style) {
				FileDialog fileDialog = new FileDialog(parentShell
						, SWT.MULTI);
				fileDialog.open();            			

				// Only the first chosen name is used, joined to the filter path with the platform
				// separator, e.g. /tmp and a.txt give /tmp/a.txt.
				String fileName = fileDialog.getFileName();
				String filePath = fileDialog.getFilterPath();

				// A null or empty name leaves the field unchanged, as after a cancel.
				if ((fileName != null) && (fileName.length() != 0)){
					getText().setText(filePath + File.separator + fileName);
				}
			}
			else if (DIRECTORY == style){
				DirectoryDialog dialog = new DirectoryDialog(parentShell);
				dialog.open();
				// The directory is read from the filter path; a null or empty path leaves the
				// field unchanged.
				String dirName = dialog.getFilterPath();

				if ((dirName != null) && (dirName.length() != 0)){
					getText().setText(dialog.getFilterPath());
				}
			}
		}
	}
}
